/*
 * Gathers file and image helpers: making the app's folders at the ConstValue paths, creating a
 * named JPEG file for a cropped image, rotating bitmaps, turning EXIF orientation into degrees,
 * writing bitmaps to the cache folder, copying by streams, and finding MediaStore file paths.
 * createSaveCropFile creates the default and share folders itself, so it does not depend on
 * makeDefaultFolder having run first. copyFile opens the source and delegates the byte copy to
 * copyToFile. The class keeps no fields, and its instance methods read only ConstValue and
 * CurData.
 */
package kr.co.pelriza.pelriza.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kr.co.pelriza.pelriza.config.ConstValue;
import kr.co.pelriza.pelriza.model.CurData;

public class PhotoUtil {
    /**
     * mkdir creates only the last path level, and its result is ignored, so a folder whose parent
     * is missing stays absent without any error.
     */
    public void makeDefaultFolder() {
        String defaultFolder = ConstValue.getDefaultFolder();
        File directory_publics = new File(defaultFolder);
        if (!directory_publics.exists())
            directory_publics.mkdir();
        File directory_thumb = new File(ConstValue.THUMBNAIL_DIR);
        if (!directory_thumb.exists())
            directory_thumb.mkdir();
        File nomedia_thumb = new File(ConstValue.THUMBNAIL_DIR + File.separator + ".nomedia");
        if (!nomedia_thumb.exists())
            nomedia_thumb.mkdir();
        File directory_cache = new File(ConstValue.CACHE_DIR);
        if (!directory_cache.exists())
            directory_cache.mkdir();
        File nomedia_cache = new File(ConstValue.CACHE_DIR + File.separator + ".nomedia");
        if (!nomedia_cache.exists())
            nomedia_cache.mkdir();
        File directory_share = new File(ConstValue.SHARE_DIR);
        if (!directory_share.exists())
            directory_share.mkdir();
        File nomedia_share = new File(ConstValue.SHARE_DIR + File.separator + ".nomedia");
        if (!nomedia_share.exists())
            nomedia_share.mkdir();
    }

    /**
     * Returns a File in SHARE_DIR named from the user mid, the current child's cidx when present,
     * and the current millisecond time. An IOException is caught here and shown as a toast, so the
     * File is returned even when nothing was created on disk.
     */
    public File createSaveCropFile(Context context) throws IOException {
        // Create an image file name
        final String fileName = (CurData.getCurchild() == null || CurData.getCurchild().getCidx() == null)?(CurData.getUser().getMid() + "_" + String.valueOf(System.currentTimeMillis()) + ".jpg"):(CurData.getUser().getMid() + "_" + CurData.getCurchild().getCidx() + "_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
        // For example, mid 7 and cidx 3 at millisecond 1000 give 7_3_1000.jpg; with no child or no
        // cidx, the same values give 7_1000.jpg.
        File sharefile = new File(ConstValue.SHARE_DIR + File.separator + fileName);
        try {
            String defaultFolder = ConstValue.getDefaultFolder();
            File directory_publics = new File(defaultFolder);
            if (!directory_publics.exists())
                directory_publics.mkdir();
            File directory_share = new File(ConstValue.SHARE_DIR);
            if (!directory_share.exists())
                directory_share.mkdir();

            // mkdirs is a second attempt that also creates missing parent folders when the
            // single-level mkdir above failed.
            if (!directory_share.exists()) {
                Log.i("fileCacheItem 없음", "파일 상위 디렉토리 생성");
                directory_share.mkdirs();
            }
            // An existing file of the same name is kept and only logged, not truncated.
            if (!sharefile.exists()) {
                sharefile.createNewFile();
            } else {
                Log.i("file 존재", sharefile.getAbsolutePath());
            }
        } catch (IOException e) {
            Log.e("", "사진 크롭이미지 생성실패", e);
            Toast.makeText(context, "사진 이미지 생성실패", Toast.LENGTH_LONG).show();
        }

        return sharefile;
    }

    /*
     * Rotates the bitmap by the given degrees; returns null on failure.
     */
    public Bitmap rotate(Bitmap in, float angle) {
        Matrix mat = new Matrix();
        // postRotate turns about the origin. createBitmap with this matrix sizes the result to the
        // rotated bounds, so 90 or 270 degrees swap width and height.
        mat.postRotate(angle);
        try {

            return Bitmap.createBitmap(in, 0, 0, in.getWidth(), in.getHeight(), mat, true);
        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
            return null;
        } catch (OutOfMemoryError ofe) {
            ofe.printStackTrace();
            ofe.getMessage();
            return null;
        } catch (Throwable e) {
            e.printStackTrace();
            e.getMessage();
            return null;
        }
    }

    /**
     * Queries the DATA column for the given URI, or for the whole external images table when the
     * URI is null, sorted newest first. Returns the first row's path, or null when the cursor is
     * null or empty.
     */
    private String getRealPathFromURI(Context context, Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Uri imgUri = contentUri != null ? contentUri : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(imgUri, proj, null, null, "date_modified desc");
        if (cursor == null || cursor.getCount() < 1) {
            return null;
        }
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(column_index);
        if (cursor != null) {
            cursor.close();
        }
        return path;
    }
    /**
     * Only the three rotate tags map to 90, 180 or 270 degrees. Every other tag, including normal
     * and flipped ones, gives 0.
     */
    public int exifOrientationToDegrees(int exifOrientation)
    {
        if( exifOrientation == ExifInterface.ORIENTATION_ROTATE_90 )
        { return 90; }
        else if( exifOrientation == ExifInterface.ORIENTATION_ROTATE_180 )
        {  return 180; }
        else if( exifOrientation == ExifInterface.ORIENTATION_ROTATE_270 )
        { return 270;  }
        return 0;
    }
    /*********************
     * 파일 유틸리티 함수*
     **********************/
    public static String saveBitmapToJpeg(Context context, Bitmap bitmap, String name) {
        // The file becomes CACHE_DIR/name.jpg, so name "a" gives a.jpg. createNewFile leaves an
        // existing file in place, and FileOutputStream then overwrites its contents.
        String ex_storage = ConstValue.CACHE_DIR;
        File file = null;
        //file 이름 상관없고 jpg로 강제저장한다는 뜻
        String file_name = name + ".jpg";
        file = new File(ex_storage, file_name);

        FileOutputStream out = null;

        try {
            file.createNewFile();
            out = new FileOutputStream(file);

            // Compress into jpeg format image at 90% quality
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // IO errors are only printed, so this path is returned even when writing failed.
        return file.getAbsolutePath();
    }
    /**
     * 새로 카피
     */
    public static boolean copyFile(File srcFile, File dstFile) {
        // The finally block closes the input stream whether or not the copy succeeded. An
        // IOException from opening or closing it yields false.
        boolean result = false;
        try {
            InputStream in = new FileInputStream(srcFile);
            try {
                result = copyToFile(in, dstFile);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            result = false;
        }
        return result;

    }

    public static boolean copyToFile(InputStream inputStream, File destFile) {
        try {
            // The destination is created or truncated. The caller's input stream is left open,
            // while the output is closed in finally.
            OutputStream out = new FileOutputStream(destFile);
            try {
                byte[] buffer = new byte[4096];
                int bytesRead;
                // read returns -1 at end of stream, which ends the loop. A 0-byte read writes
                // nothing and loops again.
                while ((bytesRead = inputStream.read(buffer)) >= 0) {
                    out.write(buffer, 0, bytesRead);
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return false;
        }
        return true;
    }
    public static String getFilePathFromDocumentUri(final Context context, final Uri uri)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        }
        return null;
    }
    /**
     * Treats the URI's last path segment as a MediaStore image _ID and returns that row's DATA
     * path. For example, a URI ending in /1234 queries _ID=1234. Returns null when no row matches
     * or the query yields no cursor.
     */
    public static String getFilePathFromUriSegment(final Context context, final Uri uri){
        String content = "";
        String selection = MediaStore.Images.Media._ID + "=?";
        String[] projection = { MediaStore.Images.Media.DATA };
        // The segment is passed as a bound argument to the ? placeholder rather than pasted into
        // the selection text.
        String[] selectionArgs = { uri.getLastPathSegment() };

        Cursor c = context.getContentResolver().
                query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);

        if (c != null && c.moveToFirst()) {
            int index = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            content = c.getString(index);
        } else {
            content = null;
        }

        if (c != null) {
            c.close();
        }
        return content;
    }
}

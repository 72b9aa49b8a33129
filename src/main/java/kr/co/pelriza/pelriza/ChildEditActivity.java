/*
 * Lists the signed-in user's child profiles from the server and lets the user delete, rename or
 * re-photo each one. onCreate reads the stored user parameters and access key, hides the system
 * bars and calls getChilds, whose Retrofit callback fills childList and builds the RecyclerView
 * adapter. showAlert, delChild, uploadPhoto and editChild take a row position into childList. A
 * photo edit runs in a fixed order: uploadPhoto records the row and opens the gallery,
 * onActivityResult crops the pick into a file and shows it in the row, and editChild sends the
 * name and that file as a multipart request. Delete and edit share the bprogress flag, and when
 * they succeed they also update the app-wide current child held by CurData.
 */
package kr.co.pelriza.pelriza;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nhn.android.naverlogin.OAuthLogin;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;

import kr.co.pelriza.pelriza.adapter.ChildEditListAdapter;
import kr.co.pelriza.pelriza.config.ConstValue;
import kr.co.pelriza.pelriza.fragment.ProtectDlg;
import kr.co.pelriza.pelriza.model.ChildObj;
import kr.co.pelriza.pelriza.model.CurData;
import kr.co.pelriza.pelriza.model.WrapReturnObj;
import kr.co.pelriza.pelriza.util.APIClient;
import kr.co.pelriza.pelriza.util.ApiInterface;
import kr.co.pelriza.pelriza.util.EtcUtility;
import kr.co.pelriza.pelriza.util.PermissionChecker;
import kr.co.pelriza.pelriza.util.PhotoUtil;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChildEditActivity extends AppCompatActivity {

    private static OAuthLogin mOAuthLoginInstance;
    /**
     * Created only when the server returns a non-empty list, so it is null until then; delChild
     * and editChild call notifyDataSetChanged on it after a success.
     */
    private ChildEditListAdapter adapter;

    /**
     * The server's list as returned; row positions index into it, and delChild removes entries
     * from it in place.
     */
    private List<ChildObj> childList;
    /**
     * Both values come from splitting the stored access string in onCreate.
     */
    private String mID;
    private String mAccessKey;
    private String mErrMsg = null;
    private HashMap<String, String> mPostParam = new HashMap<>();
    /**
     * Filled by EtcUtility.getUserParam in onCreate and passed as the parameter map for the list
     * and delete calls.
     */
    HashMap<String, String> mUserParam = new HashMap<>();

    /**
     * Set in onCreate from the screen's aspect ratio or the tablet resource flag.
     */
    boolean isTaller = false;

    // UI Component
    private static final String[] PERMISSIONS_READWRITE_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    PermissionChecker checker;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private View decorView;
    private int uiOption;

    private ImageButton mBtnClose;
    private Button mBtnAdd;

    //Retrofit
    private ApiInterface apiInterface;

    /**
     * Row whose photo is being picked, or -1 for none; editChild compares it with its own position
     * to decide whether photoPath belongs to the row being saved.
     */
    int curpos;
    ChildEditListAdapter.ViewHolder curholder;
    /**
     * Absolute path of the crop output file; an empty string means no photo is pending. It is
     * cleared on a cancelled result, on a failed crop launch and after a successful edit.
     */
    public String photoPath = "";
    /**
     * The user parameters as multipart bodies, filled in onCreate and sent with editchild.
     */
    HashMap<String, RequestBody> mUserRB = new HashMap<>();
    int mIsMember = 0;

    /**
     * True while a delete or edit request is in flight; each callback path clears it, and both
     * methods return early while it is set.
     */
    boolean bprogress;

    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        setContentView(R.layout.activity_child_edit);

        EtcUtility etcUtility = new EtcUtility();
        mIsMember = etcUtility.getUserParam(this, mUserParam);
        etcUtility.getUserRB(this, mUserRB);

        // A null key means no stored login, so the user is sent to LoginActivity and this screen
        // closes before any view is set up.
        String access = EtcUtility.getAccessKey(context);
        if(access == null){
            startActivity(new Intent(context, LoginActivity.class));
            finish();
            return;
        }

        // The key is split on commas, with the first part used as the ID and the second as the
        // key; "abc,xyz" gives mID "abc" and mAccessKey "xyz".
        String[] mAccess = access.split(",");
        mID = mAccess[0];
        mAccessKey = mAccess[1];

        //phone type check
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        float scrHeight = metrics.heightPixels;
        float scrWidth = metrics.widthPixels;
        // Height divided by width. In portrait, 1920x1080 gives 1.78 and stays false, while
        // 1024x768 gives 1.33 and sets isTaller. In landscape, 1080/1920 gives 0.56 and stays
        // false, while 768/1024 gives 0.75 and sets it.
        float ratio = scrHeight / scrWidth;
        if(scrHeight > scrWidth) {
            if(ratio<1.5) isTaller=true;
        }
        if(scrHeight < scrWidth) {
            if(ratio>0.7f) isTaller=true;
        }
        boolean isTablet = getResources().getBoolean (R.bool.isTablet);

        if(isTablet) {
            //tablet
            isTaller=true;
        }

        // Force the entire app to render in immersive mode and hide the navigation bar.
        decorView = getWindow().getDecorView();
        // Starts from the current visibility flags so existing bits are kept, and adds each flag
        // only on the API level that defines it.
        uiOption = getWindow().getDecorView().getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= 14) {
            uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // Hide navigation bar.
        }
        if (Build.VERSION.SDK_INT >= 16) {
            uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN; // Hide status bar.
        }
        if (Build.VERSION.SDK_INT >= 19) {
            uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        decorView.setSystemUiVisibility(uiOption);

        // View Initialized
        mBtnClose = findViewById(R.id.btnClose);
        mBtnClose.setOnClickListener(onButtonClick);
        mBtnAdd = findViewById(R.id.btnAdd);
        mBtnAdd.setOnClickListener(onButtonClick);

        // No row has a pending photo yet.
        curpos = -1;
        checker = new PermissionChecker(this);

        bprogress = false;

        this.context = this;
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        // Starts the asynchronous load; the list appears only when the callback sets the adapter.
        getChilds();
    }

    public void getChilds() {
        //check network status
        if(!ConstValue.isConnected(this)){
            Toast.makeText(this, "\ub124\ud2b8\uc6cc\ud06c \uc5f0\uacb0\uc0c1\ud0dc\uac00 \uc88b\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.\n\uc778\ud130\ub137 \uc5f0\uacb0\uc0c1\ud0dc\ub97c \ud655\uc778\ud558\uc2dc\uace0 \ub2e4\uc2dc \uc2dc\ub3c4\ud574 \uc8fc\uc138\uc694. \n.", Toast.LENGTH_LONG).show();
            return;
        }
        // Each success replaces childList and builds a new adapter, which also recreates every row
        // view. An empty or null body creates no adapter, so the RecyclerView keeps whatever
        // adapter it already had.
        apiInterface = APIClient.getApiClient().create(ApiInterface.class);
        Call<List<ChildObj>> userCall = apiInterface.childlist(mUserParam);
        userCall.enqueue(new Callback<List<ChildObj>>() {
            @Override
            public void onResponse(Call<List<ChildObj>> call, Response<List<ChildObj>> response) {
                if (response.isSuccessful()){
                    childList = response.body();
                    if(childList != null && childList.size() > 0){
                        adapter = new ChildEditListAdapter(childList, context);
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // HTTP errors are only logged, and nothing is shown to the user.
                    Log.d("\uc544\uc774\ubd88\ub7ec\uc624\uae30 \uc5d0\ub7ec", response.message());
                }
            }

            @Override
            public void onFailure(Call<List<ChildObj>> call, Throwable t) {
                Log.d("\uc544\uc774\ubd88\ub7ec\uc624\uae30 \uc5d0\ub7ec", t.toString());
            }
        });
    }

    public void showAlert(int pos){
        // Confirmation before a delete; it cannot be dismissed by back or an outside tap, and only
        // the positive button calls delChild with the captured position.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        alertDialogBuilder.setTitle("\uc544\uc774 \uc815\ubcf4 \uc0ad\uc81c");
        alertDialogBuilder.setMessage("\uc544\uc774\uac00 \ud559\uc2b5\ud55c \ub2e8\uc5b4, \ud034\uc988 \uc815\ub2f5 \ub0b4\uc5ed, \uc2dc\uccad \ubaa9\ub85d \ub4f1\uc758 \uc815\ubcf4\uac00 \uc0ad\uc81c\ub418\uba70, \ub2e4\uc2dc\ub294 \ubcf5\uad6c\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4. \uc815\ub9d0 \uc0ad\uc81c\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?").setCancelable(false).setPositiveButton("\uc0ad\uc81c", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                delChild(pos);
            }
        }).setNegativeButton("\ucde8\uc18c", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = alertDialogBuilder.create();
        LayoutInflater inflater = getLayoutInflater();
        alertDialogBuilder.setView(inflater.inflate(R.layout.dialog_confirm, null));

        alert.show();
    }

    public void delChild(int pos){
        //check network status
        if(!ConstValue.isConnected(this)){
            Toast.makeText(this, "\ub124\ud2b8\uc6cc\ud06c \uc5f0\uacb0\uc0c1\ud0dc\uac00 \uc88b\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.\n\uc778\ud130\ub137 \uc5f0\uacb0\uc0c1\ud0dc\ub97c \ud655\uc778\ud558\uc2dc\uace0 \ub2e4\uc2dc \uc2dc\ub3c4\ud574 \uc8fc\uc138\uc694. \n.", Toast.LENGTH_LONG).show();
            return;
        }

        // The busy check comes after the network check, so an offline tap shows the toast even
        // while another request is pending.
        if(bprogress) return;
        bprogress = true;
        ApiInterface apiInterface = APIClient.getApiClient().create(ApiInterface.class);
        // The child index is read now, but pos is used again in the callback, so childList must
        // keep the same order until the response arrives.
        Call<WrapReturnObj> delCall = apiInterface.delchild(mUserParam, childList.get(pos).getCidx());
        delCall.enqueue(new Callback<WrapReturnObj>() {
            @Override
            public void onResponse(Call<WrapReturnObj> call, Response<WrapReturnObj> response) {
                // Only a body with rscode 1 counts as a deletion; an empty body or any other code
                // takes the failure branch.
                if (response.body() != null && response.body().rscode == 1){
                    ChildObj childObj = childList.get(pos);
                    // If the deleted child is the current one, the first other child in list order
                    // becomes current. For example, with cidx values 5, 7 and 9 and a current
                    // child of 7, deleting 7 makes 5 current; deleting the only child clears the
                    // current child.
                    if(CurData.getCurchild() != null && CurData.getCurchild().getCidx() != null) {
                        if (CurData.getCurchild().getCidx().intValue() == childObj.getCidx().intValue()) {
                            if (childList.size() > 1) {
                                // select the first remaining child as the current one
                                for (ChildObj obj : childList) {
                                    if (obj.getCidx().intValue() != childObj.getCidx().intValue()) {
                                        CurData.setCurchild(obj);
                                        break;
                                    }
                                }
                            } else {
                                CurData.setCurchild(null);
                            }
                        }
                    }
                    // Removed only after the current-child update, then the whole list is redrawn,
                    // since positions after pos shift down by one.
                    childList.remove(pos);
                    adapter.notifyDataSetChanged();
                    bprogress = false;
                } else {
                    // The flag is reset before the toast so the user can retry at once.
                    bprogress = false;
                    Toast toast = Toast.makeText(context, "\uc11c\ubc84\uc5f0\uacb0\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.\n\ub098\uc911\uc5d0 \ub2e4\uc2dc \uc2dc\ub3c4\ud558\uc5ec \uc8fc\uc138\uc694.", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }

            @Override
            public void onFailure(Call<WrapReturnObj> call, Throwable t) {
                // Transport failures also release the flag and show a longer toast.
                bprogress = false;
                if (t instanceof SocketTimeoutException) {
                    Log.d("retro fail:", getLocalClassName() + ":" + t.getMessage());
                } else {
                    Log.d("retro fail:", getLocalClassName() + ":" + t.getMessage());
                }
                Toast.makeText(ChildEditActivity.this, "\uc11c\ubc84\uc5f0\uacb0\uc774 \uc6d0\ud65c\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4. \ub098\uc911\uc5d0 \ub2e4\uc2dc \uc2dc\ub3c4\ud558\uc138\uc694.", Toast.LENGTH_LONG).show();
            }
        });
    }

    // Permission check.
    private void startPermissionsActivity(String[] permissions){
        PermissionsActivity.startActivityForResult(this, 0, permissions);
    }

    public void uploadPhoto(ChildEditListAdapter.ViewHolder holder, int pos){
        // Without storage permission it only opens the permission screen with request code 0 and
        // returns, so the user has to tap again after granting.
        if (checker.lacksPermissions(PERMISSIONS_READWRITE_STORAGE)) {
            startPermissionsActivity(PERMISSIONS_READWRITE_STORAGE);
        } else {
            // The row and its holder are saved before the gallery opens so the crop result can be
            // shown in that row and matched by editChild.
            curpos = pos;
            curholder = holder;
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Request code 1112 marks the gallery pick in onActivityResult.
            startActivityForResult(intent, 1112);
        }
    }

    /**
     * pUrl is the content URI of the picked image, and cropURI is the file URI the crop activity
     * writes to.
     */
    public Uri pUrl;
    public Uri cropURI;
    File cropFile;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        PhotoUtil photoUtil = new PhotoUtil();

        // Only successful results go through the switch: 1112 is the gallery pick and 1113 is the
        // crop.
        if (resultCode == RESULT_OK) {
            switch(requestCode){
                case 1112:
                    try {
                        // If the file cannot be created, cropFile keeps its earlier value, which
                        // may be null, and photoPath is updated only when a file exists.
                        cropFile = photoUtil.createSaveCropFile(context);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    if (cropFile != null) {
                        cropURI = Uri.fromFile(cropFile);
                        photoPath = cropFile.getAbsolutePath();
                    }
                    pUrl = data.getData();
                    try {
                        // This asks for a square 200x200 crop. With return-data false, the image
                        // is written to the EXTRA_OUTPUT file rather than returned in the intent.
                        // If no activity handles this action, no 1113 result follows and the empty
                        // crop file is dropped, so no edit uploads it.
                        Intent cropIntent = new Intent("com.android.camera.action.CROP");
                        cropIntent.setDataAndType(pUrl, "image/*");
                        cropIntent.putExtra("crop", "true");
                        cropIntent.putExtra("aspectX", 1);
                        cropIntent.putExtra("aspectY", 1);
                        cropIntent.putExtra("outputX", 200);
                        cropIntent.putExtra("outputY", 200);
                        cropIntent.putExtra("return-data", false);
                        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, cropURI);
                        startActivityForResult(cropIntent, 1113);
                    }
                    catch (ActivityNotFoundException anfe) {
                        // Without a crop activity, clearing the path keeps editChild from sending
                        // a photo for this row.
                        photoPath = "";
                    }
                    break;
                case 1113:
                    ExifInterface ei = null;
                    try {
                        // Without readable EXIF data, the image is treated as having normal
                        // orientation, which maps to zero degrees of rotation.
                        ei = new ExifInterface(photoPath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    int orientation = photoUtil.exifOrientationToDegrees(ei == null ? ExifInterface.ORIENTATION_NORMAL : ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
                    // Decodes the cropped file and shows the rotated bitmap, or the unrotated one
                    // when rotate returns null.
                    Bitmap bmp = BitmapFactory.decodeFile(photoPath);
                    Bitmap rotated = photoUtil.rotate(bmp, orientation);
                    // The row is updated only when uploadPhoto has recorded one.
                    if(curpos>-1 && curholder!=null) {
                        if (rotated != null) {
                            curholder.mImgPhoto.setImageBitmap(rotated);
                        } else {
                            curholder.mImgPhoto.setImageBitmap(bmp);
                        }

                        // Marks the holder as carrying a new photo.
                        curholder.needPhotoedit = true;
                    }
                    break;
            }
        }
        // A cancelled pick or crop reloads the list from the server, which rebuilds the adapter
        // and the row views, and drops the crop file, which a cancelled crop leaves empty.
        if(resultCode == RESULT_CANCELED){
            photoPath = "";
            getChilds();
        }
    }

    /**
     * Hides the keyboard first, then drops the call while another request is pending. A name equal
     * to the stored one with no photo picked for this row counts as "no change" and sends nothing.
     */
    public void editChild(int pos, String cname, ChildEditListAdapter.ViewHolder holder){
        // Hides the soft keyboard for any focused view before the checks, so it closes even when
        // the call returns early.
        View v = this.getCurrentFocus();
        if ( v != null )
        {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        if(bprogress) return;
        //check network status
        if(!ConstValue.isConnected(this)){
            Toast.makeText(this, "\ub124\ud2b8\uc6cc\ud06c \uc5f0\uacb0\uc0c1\ud0dc\uac00 \uc88b\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.\n\uc778\ud130\ub137 \uc5f0\uacb0\uc0c1\ud0dc\ub97c \ud655\uc778\ud558\uc2dc\uace0 \ub2e4\uc2dc \uc2dc\ub3c4\ud574 \uc8fc\uc138\uc694. \n.", Toast.LENGTH_LONG).show();
            return;
        }
        // For example, if the stored name "Mina" is unchanged and a photo was picked for row 1,
        // saving row 0 counts as no change because pos differs from curpos.
        if(cname.equals(childList.get(pos).getChildname()) && (photoPath.equals("") || pos != curpos)) {
            Toast.makeText(this, "\uc218\uc815\uc0ac\ud56d\uc774 \uc5c6\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Runs after the no-change check, so it applies only to a changed name or a pending photo;
        // an empty name or a one-letter name such as "A" gets the length toast and no request.
        if (!TextUtils.isEmpty(cname) && cname.length()>=2) {
            bprogress = true;
            MultipartBody.Part body = null;
            // The photo part is built only when a cropped file path is set for this row (curpos,
            // recorded by uploadPhoto); otherwise body stays null.
            if (!photoPath.equals("") && pos == curpos) {
                File file = new File(photoPath);
                // The cropped file is sent under the form field "photo", with its own file name.
                RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                body = MultipartBody.Part.createFormData("photo", file.getName(), requestFile);
            }

            // The text parts are the CSRF constant, the child's index and the new name.
            RequestBody csrf = RequestBody.create(MediaType.parse("text/plain"), ConstValue.CSRF_KEY);
            RequestBody cidx = RequestBody.create(MediaType.parse("text/plain"), childList.get(pos).getCidx().toString());
            RequestBody cnameBody = RequestBody.create(MediaType.parse("text/plain"), cname);

            ApiInterface apiInterface = APIClient.getApiClient().create(ApiInterface.class);
            Call<WrapReturnObj<String>> editCall = apiInterface.editchild(mUserRB, csrf, cidx, cnameBody, body);
            editCall.enqueue(new Callback<WrapReturnObj<String>>() {
                @Override
                public void onResponse(Call<WrapReturnObj<String>> call, Response<WrapReturnObj<String>> response) {
                    WrapReturnObj<String> rObj = response.body();
                    // A success updates the local row, and it also updates the current child when
                    // its cidx matches.
                    if(rObj != null && rObj.rscode == 1){
                        ChildObj childObj = childList.get(pos);
                        childList.get(pos).setChildname(cname);
                        if(CurData.getCurchild() != null && childObj != null) {
                            if (CurData.getCurchild().getCidx().intValue() == childObj.getCidx().intValue()) {
                                CurData.getCurchild().setChildname(cname);
                                // A data string of five characters or fewer leaves the current
                                // child's photo unchanged.
                                if(rObj.data != null){
                                    String newPhoto = rObj.data;
                                    if(newPhoto.length()>5){
                                        CurData.getCurchild().setPhoto(newPhoto);
                                    }
                                }
                            }
                        }
                        // Clearing the path means the next edit of any row sends no photo unless a
                        // new one is picked.
                        photoPath = "";
                        adapter.notifyDataSetChanged();
                        // The flag is released before the reload, and getChilds then rebuilds the
                        // list from the server's state.
                        bprogress = false;
                        getChilds();
                        Toast.makeText(context, "\uc544\uc774\uc815\ubcf4\uac00 \uc218\uc815\ub418\uc5c8\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
                    } else {
                        // An empty body or an rscode other than 1 releases the flag and shows the
                        // failure toast.
                        bprogress = false;
                        Toast.makeText(context, "\uc11c\ubc84\uc5f0\uacb0\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.\n\ub098\uc911\uc5d0 \ub2e4\uc2dc \uc2dc\ub3c4\ud558\uc5ec \uc8fc\uc138\uc694.", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<WrapReturnObj<String>> call, Throwable t) {
                    // A transport failure releases the flag, logs the message and shows a longer
                    // toast.
                    bprogress = false;
                    if (t instanceof SocketTimeoutException) {
                        Log.d("retro fail:", getLocalClassName() + ":" + t.getMessage());
                    } else {
                        Log.d("retro fail:", getLocalClassName() + ":" + t.getMessage());
                    }
                    Toast.makeText(ChildEditActivity.this, "\uc11c\ubc84\uc5f0\uacb0\uc774 \uc6d0\ud65c\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4. \ub098\uc911\uc5d0 \ub2e4\uc2dc \uc2dc\ub3c4\ud558\uc138\uc694.", Toast.LENGTH_LONG).show();
                }
            });
        } else {
            Toast.makeText(this, "\uc774\ub984\uc740 2\uc790 \uc774\uc0c1\uc785\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
        }
    }

    private View.OnClickListener onButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.btnClose:
                    finish();
                    break;
                case R.id.btnAdd:
                    // With three or more children listed the add dialog does not open; a size of 3
                    // is blocked by 3 > 2, while a size of 2 opens it. A null list, before
                    // loading, also opens it.
                    if(childList != null && childList.size()>2){
                        Toast.makeText(context, "\uc544\uc774 \ucd94\uac00\ub294 \ucd5c\ub300 3\uba85\uae4c\uc9c0 \uac00\ub2a5\ud569\ub2c8\ub2e4.", Toast.LENGTH_LONG).show();

                        return;
                    }

                    // Opens the add flow as a ProtectDlg fragment with these arguments.
                    ProtectDlg dlg = ProtectDlg.newInstance("1", 1, 1);
                    dlg.show(getSupportFragmentManager(), "Protect");
                    break;

            }
        }
    };

    public void showModalDialog(String title, String msg){
        // Shows the dialog_confirm layout with the given title and message, with the cancel button
        // hidden and the confirm button dismissing the dialog.
        final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
        dialog.setContentView(R.layout.dialog_confirm);
        dialog.show();
        TextView head = dialog.findViewById(R.id.title);
        head.setText(title);
        TextView cont = dialog.findViewById(R.id.content);
        cont.setText(msg);
        Button btn = dialog.findViewById(R.id.bt_cancel);
        btn.setVisibility(View.GONE);
        btn = dialog.findViewById(R.id.bt_confirm);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }

    public void showDialog(String msg, final boolean bExit){
        // Message dialog whose single OK button only dismisses it.
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AlertDialogTheme);
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setNegativeButton(getString(R.string.global_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.show();
    }

}

/*
 * Collects a child's name, gender, birth date and optional photo, checks them, and posts them as a
 * multipart request that registers the child for the logged-in user. onCreate restores whocall and
 * color from the launching intent or from saved state, and sends a user who is not logged in to
 * LoginActivity. onResume rebuilds the view references and listeners each time the screen returns.
 * A photo goes from a gallery pick (1112) to a crop (1113), after which photoPath names the
 * cropped file that is shown and later uploaded. The bprogress flag is set before the request and
 * cleared in every callback branch, and validateInfo refuses while it is set, so a second save
 * cannot start during a request.
 */
package kr.co.pelriza.pelriza;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import kr.co.pelriza.pelriza.config.ConstValue;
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

// 자녀 등록 Activity
public class ChildRegisterActivity extends AppCompatActivity {
    private static final String ARG_PARAM1 = "whocall";
    private static final String ARG_PARAM2 = "param2";

    private static final String TAG = "ChildReg";


    Context context;
    private static final int CAMERA_CODE = 1111;
    /**
     * Both storage permissions are checked before the gallery opens; if either is missing,
     * PermissionsActivity is launched with request code 0 instead of the gallery.
     */
    private static final String[] PERMISSIONS_READWRITE_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
                                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Color index sent to the server as text; initUI forces it into 0..5, so a passed value of 7
     * becomes 1.
     */
    Integer mColor;

    /**
     * True only while the add-child request is in flight; validateInfo returns false while it is
     * set.
     */
    private boolean bprogress;
    PermissionChecker checker;

    /**
     * Created when an image is picked, and handed to the crop screen as its output target through
     * cropURI.
     */
    File cropFile;
    public Uri cropURI;
    public Uri pUrl;
    /**
     * Stays empty until a crop result arrives; while it is empty, registerChild sends no photo
     * part.
     */
    public String photoPath = "";

    private String mWhocall;
    private String mParam2;

    private CircleImageView mImgPhoto;
    private ImageView mImgCamera;
    private EditText mEdtName;
    private RadioGroup mRadioGender;
    private TextView mTxtBirth;
    private TextView mTxtSave;
    private TextView mTxtCancel;

    /**
     * Filled by getUserRB with the user's request parts and sent unchanged with every addchild
     * call.
     */
    HashMap<String, RequestBody> mUserRB = new HashMap<>();
    /**
     * Result of getUserRB; a value below 1 is treated as not logged in.
     */
    int mIsMember = 0;                              // 로그인 여부


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_register);
        context = this;
        // savedInstanceState is null on a first launch, so the values come from the intent; after
        // recreation they come from onSaveInstanceState.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                mWhocall = null;
                mColor = 1;
            } else {
                mWhocall = extras.getString("whocall");
                // Bundle.getInt returns 0 when the key is absent, and 0 passes the range check in
                // initUI.
                mColor = extras.getInt("color");
            }
        } else {
            mWhocall = (String) savedInstanceState.getSerializable("whocall");
            mColor = (Integer) savedInstanceState.getSerializable("color");
        }

        mIsMember =  new EtcUtility().getUserRB(this,mUserRB);    // User 로그인 여부 확인

        // The login screen is started and this one finished, so it does not stay behind on the
        // back stack without a user.
        if (mIsMember < 1 || CurData.getUser() == null) {
            //로그인이 되어있지 않으면 로그인 화면을 호출한다.
            startActivity(new Intent(ChildRegisterActivity.this, LoginActivity.class));
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("whocall", mWhocall);
        outState.putSerializable("color", mColor);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initUI();
    }

    protected void initUI() {
      // Runs on every onResume, including the return from the gallery, crop and permission
      // screens, so views and listeners are bound again each time.
      checker = new PermissionChecker(this);

        bprogress = false;
        // A null or out-of-range color falls back to 1 before it can reach registerChild.
        if( mColor == null || ( mColor < 0 || mColor > 5 ) ){
            mColor = 1;
        }

        mImgPhoto = findViewById(R.id.imgPhoto);
        mImgCamera = findViewById(R.id.imgCamera);

        mEdtName = findViewById(R.id.edtName);
        mRadioGender = findViewById(R.id.radioGender);
        mTxtBirth = findViewById(R.id.txtBirth);
        mTxtSave = findViewById(R.id.txtSave);
        mTxtCancel = findViewById(R.id.txtCancel);

        mImgCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checker.lacksPermissions(PERMISSIONS_READWRITE_STORAGE)) {
                    startPermissionsActivity(PERMISSIONS_READWRITE_STORAGE);
                } else {
                    // 저장소 권한 있음 - 갤러리에서 사진 선택
                    Intent intentGallery = new Intent(Intent.ACTION_PICK);
                    intentGallery.setType("image/*");
                    intentGallery.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // The result arrives in onActivityResult under 1112, which then starts the
                    // crop step.
                    startActivityForResult(intentGallery, 1112);
                }
            }
        });

        mTxtBirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDatePicker();
            }
        });

        // 아기 정보 저장 (전송)
        mTxtSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if( !validateInfo() ) return;
                registerChild();
            }
        });

        mTxtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void startPermissionsActivity(String[] permissions) {
        PermissionsActivity.startActivityForResult(this, 0, permissions);
    }

    // 날짜 선택 Dialog 열기
    public void openDatePicker(){
        // The dialog opens on today's date.
        final Calendar c = Calendar.getInstance();
        c.setTime(new Date());

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        Calendar cal = Calendar.getInstance();
                        // DatePicker passes a zero-based month and Calendar.set takes the same, so
                        // a month value of 0 is formatted as "01".
                        cal.set(year,month,day);
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                        String formattedDate = df.format(cal.getTime());
                        mTxtBirth.setText(formattedDate);
                    }
                },c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));
        // Days after today cannot be picked, so a future birth date cannot be entered.
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        datePickerDialog.show();
    }

    // 아이 이름, 성별, 생년월일 Valid 검사
    private boolean validateInfo() {
        // Rejects silently while a request is running; no dialog is shown.
        if(bprogress){
            return false;
        }
        String name = mEdtName.getText().toString().trim();
        String sBirth = mTxtBirth.getText().toString().trim();

        // The trimmed name must have at least 2 characters, so "A " fails.
        if( TextUtils.isEmpty(name) || name.length() < 2 ) {
            showDialog("아이 이름은 2자 이상입니다" ,false );
            return false;
        }

        if( mRadioGender.getCheckedRadioButtonId() == -1 ){
            showDialog("아이 성별을 입력해 주세요" ,false );
            return false;
        }

        // Accepts only text at least as long as yyyy-MM-dd (10 characters), so anything shorter
        // than a picked date fails.
        if( TextUtils.isEmpty(sBirth ) || sBirth.length() < 10 ){
            showDialog("아이 생년월일을 입력해 주세요" ,false );
            return false;
        }

      return true;
   }

    // 아이 등록
    private void registerChild() {
        // genderM maps to "1" and any other checked button to "2"; validateInfo has already
        // ensured a button is checked.
        String mGender = (mRadioGender.getCheckedRadioButtonId() == R.id.genderM) ? "1":"2";

        MultipartBody.Part body = null;

        // The photo part is built only when a crop has set photoPath; otherwise null is passed in
        // its place.
        if( !photoPath.equals("") ) {
            File file = new File(photoPath);
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            // The server receives the file under the form field "photo", with the file's own name.
            body = MultipartBody.Part.createFormData("photo", file.getName(), requestFile);
        }

        RequestBody name = RequestBody.create(MediaType.parse("text/plain"), mEdtName.getText().toString().trim());
        RequestBody email = RequestBody.create(MediaType.parse("text/plain"), CurData.getUser().getMemail());
        RequestBody gender = RequestBody.create(MediaType.parse("text/plain"), mGender);
        RequestBody birth = RequestBody.create(MediaType.parse("text/plain"), mTxtBirth.getText().toString().trim());
        RequestBody color = RequestBody.create(MediaType.parse("text/plain"),""+ mColor );

        // This check runs after the bodies are built but before bprogress is set, so after this
        // toast the user can press save again.
        if (!ConstValue.isConnected(this) ) {
            Toast.makeText(this, "네트워크 연결상태가 좋지 않습니다.\n" +
                    "인터넷 연결상태를 확인하시고 다시 시도해 주세요. \n.", Toast.LENGTH_LONG).show();
            return;
        }

        // 아이 등록
        bprogress = true;
        // The API client is created per request, and enqueue delivers the response through the
        // callback below.
        ApiInterface apiInterface = APIClient.getApiClient().create(ApiInterface.class);
        Call<WrapReturnObj<ChildObj>> addCall = apiInterface.addchild( mUserRB, email, name, gender, birth, body , color );
        addCall.enqueue(new Callback<WrapReturnObj<ChildObj>>() {
            @Override
            public void onResponse(Call<WrapReturnObj<ChildObj>> call, Response<WrapReturnObj<ChildObj>> response) {
                if( response.isSuccessful() ) {
                    WrapReturnObj<ChildObj> resultObj = response.body();
                    // rscode 1 means success: the returned child becomes the current child and the
                    // screen closes.
                    if( resultObj != null && resultObj.rscode == 1 ) {
                        bprogress = false;
                        CurData.setCurchild(resultObj.data);
                        finish();
                    }else{
                        bprogress = false;
                        // Shows the server's msg, or nothing after the prefix when the body is
                        // null.
                        Toast.makeText(ChildRegisterActivity.this, "아이등록 실패:" + (resultObj == null ? "" : resultObj.msg), Toast.LENGTH_LONG).show();
                    }
                }else{
                    bprogress = false;
                    Toast.makeText(ChildRegisterActivity.this,"아이등록 추가에 실패하였습니다.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<WrapReturnObj<ChildObj>> call, Throwable t) {
                Toast.makeText(ChildRegisterActivity.this,"아이등록 추가에 실패하였습니다.", Toast.LENGTH_LONG).show();
                bprogress = false;
            }
        });
    }

    //이미지결과 받기
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results are processed, and only codes 1112 and 1113 are handled among them.
        super.onActivityResult(requestCode, resultCode, data);
        PhotoUtil pUtil = new PhotoUtil();

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1112:
                    try {
                        // The crop target file is created before the crop screen opens. photoPath
                        // points at it only once the crop has written it (1113), so a cancelled
                        // or missing crop keeps the photo chosen before, and registerChild uploads
                        // whatever file is at that path.
                        cropFile = pUtil.createSaveCropFile(ChildRegisterActivity.this);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }

                    // If creating the file failed, cropURI keeps its earlier value, which may be
                    // null.
                    if(  cropFile != null ){
                        cropURI = Uri.fromFile(cropFile);
                    }

                    // Uri of the image chosen in the gallery, used as the crop source.
                    pUrl = data.getData();
                    try {
                        // Asks the crop screen for a square 200x200 image written to cropURI
                        // rather than returned in the result intent.
                        Intent intent = new Intent("com.android.camera.action.CROP");
                        intent.setDataAndType(pUrl, "image/*");
                        intent.putExtra("crop", "true");
                        intent.putExtra("aspectX", 1);
                        intent.putExtra("aspectY", 1);
                        intent.putExtra("outputX", 200);
                        intent.putExtra("outputY", 200);
                        intent.putExtra("return-data", false);
                        intent.putExtra( MediaStore.EXTRA_OUTPUT, cropURI);
                        // If no activity handles the crop action, the exception is swallowed and
                        // no 1113 result comes back, so the shown photo is unchanged.
                        startActivityForResult(intent, 1113);
                    }catch (ActivityNotFoundException e1 ){
                    }
                    break;

                case 1113:
                    if(  cropFile != null ){
                        // From here on, photoPath names the cropped file that registerChild will
                        // upload.
                        photoPath = cropFile.getAbsolutePath();
                    }
                    Log.d("파일경로 2:",photoPath);

                    // 사진의 회전 정보를 읽는다
                    ExifInterface exif = null;
                    try {
                        exif = new ExifInterface( photoPath );
                    } catch (IOException e) {
                        e.printStackTrace();
                    };

                    // An unreadable file or a missing tag counts as normal orientation, which
                    // yields no rotation.
                    int exifOrientation = exif == null ? ExifInterface.ORIENTATION_NORMAL : exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
                    // The EXIF orientation is turned into degrees so the preview is drawn upright.
                    int exifDegree = pUtil.exifOrientationToDegrees(exifOrientation);

                    try {
                        // decodeFile returns null for a file it cannot decode, and the preview is
                        // then left as it was.
                        Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
                        if( bitmap != null ) {
                            Bitmap rotated = pUtil.rotate(bitmap, exifDegree);
                            if ( rotated != null ) {
                                mImgPhoto.setImageBitmap(rotated);
                            }
                        }
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        String message =  e.getMessage();
                    } catch (IllegalArgumentException ie){
                        ie.printStackTrace();
                        String message = ie.getMessage();
                    } catch (Exception ee){
                        ee.printStackTrace();
                        String message = ee.getMessage();
                    }
                    break;
            }
        }else {
            // A non-OK result for request code 200 is passed back to the caller as the result
            // code, and this screen closes.
            if (requestCode == 200) {
                setResult(requestCode); //결과 코드 설정
                finish(); //액티비티 종료
            }
        }
    }

    // AlertDialog 생성
    private void showDialog(String message, boolean bClosePage) {
        // Uses the context stored in onCreate and shows a single close button that only dismisses
        // the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setMessage(message);
        builder.setNegativeButton(getString(R.string.global_close), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
        });

        builder.show();
    }

}

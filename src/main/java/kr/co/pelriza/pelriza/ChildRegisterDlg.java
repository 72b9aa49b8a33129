/*
 * Collects a child's name, gender, birth date and an optional cropped photo, then posts them as
 * one multipart request and stores the returned child as the current one in CurData. onCreate
 * loads the member's request bodies into mUserRB, and sends anyone who is not a member, or who has
 * no current user, to the login screen. For the photo, the camera icon starts a gallery pick
 * (1112) from the host activity. The ActivityResultEvent subscriber, registered from onViewCreated
 * to onDestroyView, forwards such results into onActivityResult, which starts a crop (1113) and
 * then sets photoPath and shows a rotated preview. validateInfo and registerChild share bprogress,
 * so no second request starts while one is pending.
 */
package kr.co.pelriza.pelriza;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.squareup.otto.Subscribe;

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
import kr.co.pelriza.pelriza.util.ActivityResultEvent;
import kr.co.pelriza.pelriza.util.ApiInterface;
import kr.co.pelriza.pelriza.util.BusProvider;
import kr.co.pelriza.pelriza.util.EtcUtility;
import kr.co.pelriza.pelriza.util.PermissionChecker;
import kr.co.pelriza.pelriza.util.PhotoUtil;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChildRegisterDlg extends DialogFragment {

    private static final String TAG = "ChildReg";
    private static final String ARG_PARAM1 = "whocall";
    private static final String ARG_PARAM2 = "param2";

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
     * pUrl is the picked image's content URI and cropURI is the file URI the crop writes to.
     * photoPath stays empty until a crop has finished, and registerChild reads that as "no photo".
     */
    public Uri pUrl;
    public String photoPath = "";
    public Uri cropURI;
    private static final int CAMERA_CODE = 1111;
    private static final String[] PERMISSIONS_READWRITE_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    PermissionChecker checker;
    /**
     * A new crop file is created on every successful pick; its path is copied into photoPath only
     * when the crop result arrives.
     */
    File cropFile;
    /**
     * True from just before the request is enqueued until one of its callbacks runs; validateInfo
     * refuses to save while it is set.
     */
    private boolean bprogress;
    /**
     * Filled by getUserRB in onCreate and passed as the first argument of addchild.
     */
    HashMap<String, RequestBody> mUserRB = new HashMap<>();
    /**
     * Return value of getUserRB; any value below 1 is treated as not logged in.
     */
    int mIsMember = 0;

    /**
     * The arguments go into a Bundle so they survive fragment recreation; STYLE_NO_TITLE drops the
     * dialog's title bar.
     */
    public static ChildRegisterDlg newInstance(String param1, String param2) {
        ChildRegisterDlg frag = new ChildRegisterDlg();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        frag.setArguments(args);
        frag.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mWhocall = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // The user check runs before any view exists, so a non-member never sees the form: login
        // is started and the dialog is dismissed.
        mIsMember = new EtcUtility().getUserRB(getActivity(), mUserRB);
        if (mIsMember < 1 || CurData.getUser() == null) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.child_register_dlg, container);

        checker = new PermissionChecker(getActivity());
        // Reset on every view creation, so a recreated view never starts out locked.
        bprogress = false;
        mImgPhoto = view.findViewById(R.id.imgPhoto);
        mImgCamera = view.findViewById(R.id.imgCamera);
        mEdtName = view.findViewById(R.id.edtName);
        mRadioGender = view.findViewById(R.id.radioGender);
        mTxtBirth = view.findViewById(R.id.txtBirth);
        mTxtSave = view.findViewById(R.id.txtSave);
        mTxtCancel = view.findViewById(R.id.txtCancel);

        mImgCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When permissions are missing, only the permission screen opens. The user must
                // tap again after granting, because the pick is not started here.
                if (checker.lacksPermissions(PERMISSIONS_READWRITE_STORAGE)) {
                    startPermissionsActivity(PERMISSIONS_READWRITE_STORAGE);
                } else {

                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    intent.setData(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // Started from the activity rather than the fragment, so its 1112 result
                    // reaches this fragment through the bus subscriber below.
                    getActivity().startActivityForResult(intent, 1112);
                }
            }
        });

        mTxtBirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDatePicker();
            }
        });

        mTxtSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // validateInfo also returns false while a request is pending, so repeated taps
                // cannot send duplicate registrations.
                if (!validateInfo()) {
                    return;
                }
                registerChild();
            }
        });

        mTxtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registration is paired with the unregister in onDestroyView. Result events are therefore
        // handled only while the views they update exist.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onDestroyView() {

        BusProvider.getInstance().unregister(this);
        super.onDestroyView();
    }

    private boolean validateInfo() {
        if (bprogress) {
            return false;
        }
        String name = mEdtName.getText().toString().trim();
        String birth = mTxtBirth.getText().toString().trim();

        // The name is trimmed first, so " a " is rejected and "ab" passes.
        if (TextUtils.isEmpty(name) || name.length() < 2) {

            showDialog("아이 이름은 2자 이상입니다", false);
            return false;
        }

        // openDatePicker writes yyyy-MM-dd, which is exactly 10 characters; a field that has never
        // been picked is shorter and is rejected.
        if (TextUtils.isEmpty(birth) || birth.length() < 10) {

            showDialog("아이 생년월일을 입력해 주세요", false);
            return false;
        }
        return true;
    }

    private void registerChild() {

        String gender;
        // The genderM button maps to "1". Any other id, including -1 when nothing is checked, maps
        // to "2".
        if (mRadioGender.getCheckedRadioButtonId() == R.id.genderM) {
            gender = "1";
        } else {
            gender = "2";
        }
        MultipartBody.Part body = null;

        // photoPath stays empty until a crop has written its file. Until then body is null and no
        // photo file is attached.
        if (!photoPath.equals("")){
            File imgfile = new File(photoPath);
            // The photo is streamed from the cropped file as the form part named "photo", using
            // the file's own name.
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), imgfile);
            body = MultipartBody.Part.createFormData("photo", imgfile.getName(), requestFile);
        }

        RequestBody name = RequestBody.create(MediaType.parse("text/plain"), mEdtName.getText().toString().trim());
        RequestBody cmemail = RequestBody.create(MediaType.parse("text/plain"), CurData.getUser().getMemail());
        RequestBody genderRB = RequestBody.create(MediaType.parse("text/plain"), gender);
        RequestBody birth = RequestBody.create(MediaType.parse("text/plain"), mTxtBirth.getText().toString());
        // cctype is always sent as "1".
        RequestBody cctype = RequestBody.create(MediaType.parse("text/plain"), "1");

        // The connectivity check runs before bprogress is set, so an offline attempt leaves the
        // form unlocked for a retry.
        if (!ConstValue.isConnected(getActivity())) {

            Toast.makeText(getActivity(), "네트워크 연결상태가 좋지 않습니다.\n" +
                    "인터넷 연결상태를 확인하시고 다시 시도해 주세요. \n.", Toast.LENGTH_LONG).show();
            return;
        }
        bprogress = true;
        ApiInterface mApiService = APIClient.getApiClient().create(ApiInterface.class);
        mApiService.addchild(mUserRB, cmemail, name, genderRB, birth, body, cctype).enqueue(new Callback<WrapReturnObj<ChildObj>>() {
            @Override
            public void onResponse(Call<WrapReturnObj<ChildObj>> call, Response<WrapReturnObj<ChildObj>> response) {
                if (response.isSuccessful()) {

                    WrapReturnObj paramObj = response.body();
                    // rscode 1 means success; any other code, or an empty body, shows the server's
                    // msg (or nothing after the colon) in a toast.
                    if (paramObj != null && paramObj.rscode == 1) {

                        bprogress = false;
                        // The registered child returned by the server becomes the current child
                        // for the rest of the app.
                        CurData.setCurchild((ChildObj) paramObj.data);
                        // A dialog cancelled while the request was in flight is gone already.
                        if (getDialog() != null) getDialog().dismiss();
                    } else {
                        bprogress = false;
                        // The fragment may already be detached when the callback runs, so the
                        // toast is shown only while an activity is attached.
                        if (getActivity() != null) Toast.makeText(getActivity(), "아이등록 실패:" + (paramObj == null ? "" : paramObj.msg), Toast.LENGTH_LONG).show();
                    }
                } else {
                    bprogress = false;
                    if (getActivity() != null) Toast.makeText(getActivity(), "아이등록 추가에 실패하였습니다.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<WrapReturnObj<ChildObj>> call, Throwable t) {
                if (getActivity() != null) Toast.makeText(getActivity(), "아이등록 추가에 실패하였습니다.", Toast.LENGTH_LONG).show();
                bprogress = false;
            }
        });
    }

    /**
     * Shows the message with a single close button that only dismisses the alert; bExit has no
     * effect here.
     */
    private void showDialog(String message, boolean bExit) {

        AlertDialog.Builder alldlg = new AlertDialog.Builder(
                getActivity(), R.style.AlertDialogTheme);
        // AlertDialog 셋팅
        alldlg
                .setMessage(message)
                .setNegativeButton(getString(R.string.global_close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // 아무런 작업도 하지 않고 Dialog만 닫기.
                        dialog.dismiss();
                    }
                });
        // 다이얼로그 보여주기
        alldlg.show();
    }

    private void startPermissionsActivity(String[] permission) {
        // The permission screen is started from the host activity with request code 0.
        PermissionsActivity.startActivityForResult(getActivity(), 0, permission);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume: it stretches the dialog window to fill the screen and locks it to
        // landscape.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        getDialog().getWindow().setAttributes(params);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        PhotoUtil photoUtil = new PhotoUtil();

        // Only RESULT_OK is handled, so a cancelled pick or crop leaves the previous photo and
        // photoPath unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1112: {       //이미지 선택

                    try {
                        // photoPath is set only when result 1113 arrives, so a crop that never
                        // runs leaves the photo chosen before, not this empty file.
                        cropFile = photoUtil.createSaveCropFile(getActivity());
                    }catch(IOException e){
                        e.printStackTrace();
                    }

                    // If the file could not be created, cropURI keeps its previous value, or null
                    // on the first pick.
                    if(cropFile != null){
                        cropURI = Uri.fromFile(cropFile);
                    }

                    pUrl = data.getData();

                    try{
                        // Requests a square (1:1) crop scaled to 200x200. return-data is false, so
                        // the image is written to cropURI instead of being returned in the result
                        // intent.
                        Intent intent = new Intent("com.android.camera.action.CROP");
                        intent.setDataAndType(pUrl, "image/*");
                        intent.putExtra("crop", "true");
                        intent.putExtra("aspectX", 1);
                        intent.putExtra("aspectY", 1);
                        intent.putExtra("outputX", 200);
                        intent.putExtra("outputY", 200);
                        intent.putExtra("return-data", false);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropURI);
                        // Started from the fragment itself, so its 1113 result comes straight back
                        // to this method.
                        startActivityForResult(intent, 1113);
                    }catch(ActivityNotFoundException ex){

                    }
                }break;
                case 1113: {            //이미지를 보여준다.

                    if(cropFile != null){
                        // photoPath is set before decoding, so the cropped file is uploaded even
                        // if the preview below fails.
                        photoPath = cropFile.getAbsolutePath();
                    }
                    ExifInterface exif = null;

                    try {
                        exif = new ExifInterface(photoPath);
                    }catch(IOException e){
                        e.printStackTrace();
                    }
                    // If the EXIF data cannot be read, the photo is treated as ORIENTATION_NORMAL.
                    int exifOrientation = exif == null ? ExifInterface.ORIENTATION_NORMAL : exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);
                    int exifDegree = photoUtil.exifOrientationToDegrees(exifOrientation);
                    try {
                        // The whole file is decoded. Decode and rotate errors, including
                        // OutOfMemoryError, are caught so that a failed preview cannot crash the
                        // dialog.
                        Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
                        if(bitmap != null){
                            Bitmap rotated = photoUtil.rotate(bitmap, exifDegree);
                            if(rotated != null) {
                                mImgPhoto.setImageBitmap(rotated);
                            }
                        }
                    }catch(OutOfMemoryError e){
                        e.printStackTrace();
                        e.getMessage();
                    }catch(IllegalArgumentException e){
                        e.printStackTrace();
                        e.getMessage();
                    }catch(Exception e){
                        e.printStackTrace();
                        e.getMessage();
                    }
                }break;
            }
        }
    }

    @Subscribe
    public void onActivityResult(ActivityResultEvent activityResultEvent) {
        onActivityResult(
                activityResultEvent.getRequestCode(),
                activityResultEvent.getResultCode(),
                activityResultEvent.getData());
    }

    public void openDatePicker() {

        // The picker opens on today's date, and setMaxDate below stops any future birth date from
        // being chosen.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar cal = Calendar.getInstance();
                        // monthOfYear is 0-based, as Calendar.set expects; the MM pattern prints
                        // it 1-based, so 2 becomes "03".
                        cal.set(year, monthOfYear, dayOfMonth);
                        String strDate = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
                        mTxtBirth.setText(strDate);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        datePickerDialog.show();
    }
}

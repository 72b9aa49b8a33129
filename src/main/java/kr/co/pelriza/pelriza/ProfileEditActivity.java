/*
 * Lets the signed-in user view and edit their profile: it loads the profile from the server, lets
 * the user change name and password, and requires an SMS code check before a phone number change.
 * onCreate splits the stored access key into id and key, sets an immersive window, binds the
 * views, then calls readProfile, which fills the fields and records mOldPhone and mOldPhonecode as
 * the saved baseline. Save runs validateInfo and then updateProfile. The phone-send link uses a
 * server-sent code for country code 82 and Firebase phone auth for any other code, and both paths
 * open PhoneAuthDlg with the verification value. updateProfilePhone stores the new number on the
 * server and moves the baseline forward. Every server call shares mPostParam and mErrMsg and
 * resets both before building its request.
 */
package kr.co.pelriza.pelriza;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.hbb20.CountryCodePicker;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import kr.co.pelriza.pelriza.fragment.PhoneAuthDlg;
import kr.co.pelriza.pelriza.model.PhoneCertObj;
import kr.co.pelriza.pelriza.model.UserObj;
import kr.co.pelriza.pelriza.model.WrapReturnObj;
import kr.co.pelriza.pelriza.util.APIClient;
import kr.co.pelriza.pelriza.util.ApiInterface;
import kr.co.pelriza.pelriza.util.EtcUtility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileEditActivity extends AppCompatActivity {
    /**
     * Holds the activity itself, so utility calls, toasts and callbacks all use the activity as
     * their context.
     */
    Context context;
    private ApiInterface apiInterface;

    /**
     * Filled from the first part of the comma-separated stored key, with mAccessKey taken from the
     * second part; every profile request sends both.
     */
    private String mID;
    private String mAccessKey;
    /**
     * Reset to null before each request. The failure branches fall back to the generic error
     * string only while it is still null, so a message set earlier is kept.
     */
    private String mErrMsg = null;
    /**
     * Shared request body. Each request clears it before adding its own keys, so a password put
     * here by updateProfile is not sent again by a later phone or profile request.
     */
    private HashMap<String, String> mPostParam = new HashMap<>();

    private View decorView;
    private int uiOption;
    /**
     * True for near-square screens and tablets. For example, 1080x1440 gives a ratio of 1.33,
     * under 1.5, so it is true; 1080x1920 gives 1.78, so it stays false.
     */
    boolean isTaller = false;

    private ImageButton mBtnClose;
    private Button mBtnSave;
    private TextView mTxtEmail;
    private TextView mTxtSns;
    private EditText mEdtName;

    CountryCodePicker ccp;
    private EditText mEdtPhone;
    private TextView mTxtPhoneSend;
    /**
     * The old values are the server's saved phone and country code. mNewPhone is the number from
     * the latest send attempt. mVerifyCode holds either the server's certify number (code 82) or
     * the Firebase verification id (other codes).
     */
    private String mOldPhonecode = "", mOldPhone = "", mNewPhone = "", mVerifyCode = "";

    private LinearLayout mLayPasswd, mLayRePasswd;
    private EditText mEdtPasswd;
    private EditText mEdtRePasswd;

    /**
     * Set while a profile request is in flight and cleared on every outcome of readProfile,
     * updateProfile and updateProfilePhone.
     */
    boolean bprogress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_profile_edit);

        String accessKey = EtcUtility.getAccessKey(context);
        // With no stored key there is no user to edit, so the method opens the login screen and
        // returns before any view is bound.
        if(accessKey == null) {
            Intent intent = new Intent(context, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        // Expects the form "id,key"; keys[0] becomes the user id and keys[1] the access key.
        String[] keys = accessKey.split(",");
        mID = keys[0];
        mAccessKey = keys[1];

        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(this.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        float height = displaymetrics.heightPixels;
        float width = displaymetrics.widthPixels;
        float ratio = height / width;
        // In portrait, a height/width ratio under 1.5 counts as tall. In landscape, a ratio over
        // 0.7 counts, so 1920x1080 (0.56) does not.
        if(height>width && ratio<1.5f) {
            isTaller = true;
        }
        if(height<width && ratio>0.7f) {
            isTaller = true;
        }
        if(getResources().getBoolean(R.bool.isTablet)) {
            isTaller = true;
        }

        decorView = getWindow().getDecorView();
        // Starts from the current visibility flags so that existing flags are kept. Each version
        // check then adds only a flag that exists from that API level: hide-navigation from 14,
        // fullscreen from 16 and sticky immersive from 19.
        uiOption = getWindow().getDecorView().getSystemUiVisibility();
        if(Build.VERSION.SDK_INT >= 14){
            uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if(Build.VERSION.SDK_INT >= 16){
            uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if(Build.VERSION.SDK_INT >= 19){
            uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        decorView.setSystemUiVisibility(uiOption);

        mBtnClose = findViewById(R.id.btnClose);
        mBtnClose.setOnClickListener(onButtonClick);

        mBtnSave = findViewById(R.id.btnSave);
        mBtnSave.setOnClickListener(onButtonClick);

        mTxtEmail = findViewById(R.id.txtEmail);
        mTxtSns = findViewById(R.id.txtSns);
        mEdtName = findViewById(R.id.edtName);

        ccp = findViewById(R.id.ccp);
        String country = EtcUtility.getUserCountry(context);
        // Defaults to Korea when no country is stored. Only KR switches the picker to Korean;
        // every other country gets English.
        if(country == null) country = "KR";
        ccp.setCountryForNameCode(country);
        if(country.equals("KR"))
            ccp.changeDefaultLanguage(CountryCodePicker.Language.KOREAN);
        else
            ccp.changeDefaultLanguage(CountryCodePicker.Language.ENGLISH);

        mEdtPhone = findViewById(R.id.edtPhone);
        mTxtPhoneSend = findViewById(R.id.txtPhoneSend);
        mTxtPhoneSend.setOnClickListener(onButtonClick);

        mLayPasswd = findViewById(R.id.layPasswd);
        mLayRePasswd = findViewById(R.id.layRePasswd);
        mEdtPasswd = findViewById(R.id.edtPasswd);
        mEdtRePasswd = findViewById(R.id.edtRePasswd);

        // Called last because its callback writes into the views bound above.
        readProfile();

    }

    /**
     * Posts the user id and access key to the profile endpoint. When rscode is 1 it fills the
     * name, email, login provider and phone, and sets the picker from the stored country code. Any
     * other rscode, an HTTP error or a network failure shows a dialog that keeps the screen open.
     */
    public void readProfile() {
        bprogress = true;
        mPostParam.clear();
        mErrMsg = null;

        mPostParam.put("user_id",  mID);
        mPostParam.put("access_key", mAccessKey);
        apiInterface = APIClient.getApiClient().create(ApiInterface.class);
        apiInterface.profile(mPostParam).enqueue(new Callback<WrapReturnObj<UserObj>>() {
            @Override
            public void onResponse(Call<WrapReturnObj<UserObj>> call, Response<WrapReturnObj<UserObj>> response) {
                if (response.isSuccessful()) {
                    WrapReturnObj reObj = response.body();
                    if (reObj.rscode == 1) {
                        final UserObj obj = (UserObj)reObj.data;
                        if(obj!=null) {
                            mEdtName.setText(obj.getMname());                                              // 이름
                            mTxtEmail.setText(obj.getMemail());                                            // 이메일주소

                            // Maps the login provider to a label; any value other than the three
                            // listed providers, including an empty one, leaves the label blank.
                            mTxtSns.setText("");
                            String msns = obj.getMsns();
                            switch (msns) {
                                case "naver":
                                    mTxtSns.setText("Naver 로그인");
                                    break;
                                case "facebook":
                                    mTxtSns.setText("Facebook 로그인");
                                    break;
                                case "kakao":
                                    mTxtSns.setText("Kakao 로그인");
                                    break;
                                default:
                                    mTxtSns.setText("");
                                    break;
                            }
                            // An account with any provider value hides both password rows, so the
                            // password fields stay empty and validateInfo skips its password
                            // checks.
                            if(!msns.equals("")) {
                                mLayPasswd.setVisibility(View.GONE);
                                mLayRePasswd.setVisibility(View.GONE);
                            }

                            // Recorded before the field is filled. validateInfo and both send
                            // methods compare the current input against this baseline.
                            mOldPhone = obj.getMphone();
                            mEdtPhone.setText(obj.getMphone());                                             // 전화번호
                            mOldPhonecode  = obj.getMphonecode();
                            // A missing or empty code becomes 82, so the picker and the baseline
                            // both point at Korea.
                            if(mOldPhonecode == null || mOldPhonecode.equals("")) mOldPhonecode = "82";
                            ccp.setCountryForPhoneCode(Integer.parseInt(mOldPhonecode));
                        }
                        bprogress = false;
                    }
                    else {
                        mErrMsg = reObj.msg;
                        showDialog(mErrMsg, false);
                        bprogress = false;
                    }
                }
                else {
                    // A failed HTTP status gives no server message, so the generic error string is
                    // used unless mErrMsg was already set.
                    if(mErrMsg == null) {
                        mErrMsg = getString(R.string.global_occur_error);
                    }
                    showDialog(mErrMsg ,false);
                    bprogress = false;
                }
            }

            @Override
            public void onFailure(Call<WrapReturnObj<UserObj>> call, Throwable t) {
                if(mErrMsg == null) {
                    mErrMsg = getString(R.string.global_occur_error);
                }
                showDialog(mErrMsg ,false);
                bprogress = false;
            }
        });
    }

    /**
     * Routes the close, save and phone-send taps; every other view id is ignored.
     */
    private View.OnClickListener onButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnClose: {
                    Intent intent = new Intent(ProfileEditActivity.this, SettingActivity.class);
                    // CLEAR_TOP returns to an existing SettingActivity, removing the activities
                    // above it, and finish() then closes this screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    break;
                }

                case R.id.btnSave: {
                    EtcUtility.hideKeyboard(context);
                    // Saving stops at the first failed check. updateProfile runs only when every
                    // check passes.
                    if(!validateInfo()) return;
                    updateProfile();
                    break;
                }

                case R.id.txtPhoneSend: {
                    if(!validatePhoneInfo()) return;

                    // Korean numbers get a code generated by this app's own server; every other
                    // country code goes through Firebase phone verification.
                    if(ccp.getSelectedCountryCode().equals("82"))
                        sendPhoneVerificationCode();
                    else
                        sendPhoneVerificationOverseaCode();
                    break;
                }
            }
        }
    };

    /**
     * Starts Firebase phone verification for a non-82 country code. The number must differ from
     * the baseline in number or country code, and neither value may be empty; each rule that fails
     * stops the method with a toast or a dialog.
     */
    public void sendPhoneVerificationOverseaCode() {
        mNewPhone = mEdtPhone.getText().toString().trim();
        if(mOldPhone.equals(mNewPhone) && mOldPhonecode.equals(ccp.getSelectedCountryCode())) {
            Toast.makeText(context, "변경된 핸드폰 번호가 없습니다.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (ccp.getSelectedCountryCode().isEmpty()) {
            showDialog("국가를 선택해 주세요.", false);
            return;
        }
        if (mNewPhone.isEmpty()) {
            showDialog("휴대 전화번호가 필요합니다.", false);
            return;
        }
        // Rebuilds the callbacks before each request, so the new onCodeSent uses the current
        // input.
        setUpVerificatonCallbacks();

        // Builds the full number as a plus sign, the country code and the digits; for example, +1
        // and 5551234 give "+15551234". The SMS wait is 60 seconds, and passing this activity ties
        // the callbacks to its lifecycle.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                ccp.getSelectedCountryCodeWithPlus() + mNewPhone,
                60 ,
                TimeUnit.SECONDS,
                this,
                verificationCallbacks
        );
    }

    private PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks;
    /**
     * Kept from onCodeSent; no code in this class reads it.
     */
    private PhoneAuthProvider.ForceResendingToken resendToken;

    private void setUpVerificatonCallbacks() {
        verificationCallbacks =
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(
                            PhoneAuthCredential credential) {

                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {

                        // Only invalid-credential and too-many-requests failures show a toast; any
                        // other failure gives no visible feedback.
                        if (e instanceof FirebaseAuthInvalidCredentialsException) {
                            Toast.makeText(context, "Invalid credential: "
                                    + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        } else if (e instanceof FirebaseTooManyRequestsException) {
                            Toast.makeText(context, "SMS Quota exceeded.",
                                    Toast.LENGTH_SHORT).show();
                        }

                    }
                    @Override
                    public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                        // The Firebase verification id replaces any earlier code and is passed to
                        // the dialog as the value to check against.
                        mVerifyCode = verificationId;
                        resendToken = token;
                        // The dialog receives mode 2, the display number with the plus code, the
                        // verification value and an empty string.
                        PhoneAuthDlg alertDialog = PhoneAuthDlg.newInstance(2, ccp.getSelectedCountryCodeWithPlus() + " " + mEdtPhone.getText().toString().trim(), mVerifyCode, "");
                        alertDialog.show(getSupportFragmentManager(), "PhoneAuth");
                    }
                };
    }

    /**
     * The Korean path: it runs the same no-change, country and empty checks as the Firebase path,
     * then posts only the phone number to phonecert. When rscode is 1 it opens the same dialog
     * with the server's certify number.
     */
    private void sendPhoneVerificationCode() {
        mNewPhone = mEdtPhone.getText().toString().trim();
        if(mOldPhone.equals(mNewPhone) && mOldPhonecode.equals(ccp.getSelectedCountryCode())) {
            Toast.makeText(context, "변경된 핸드폰 번호가 없습니다.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (ccp.getSelectedCountryCode().isEmpty()) {
            showDialog("국가를 선택해 주세요.", false);
            return;
        }
        if (mNewPhone.isEmpty()) {
            showDialog("휴대 전화번호가 필요합니다.", false);
            return;
        }
        mPostParam.clear();
        mErrMsg = null;

        mPostParam.put("phone", mNewPhone);
        apiInterface = APIClient.getApiClient().create(ApiInterface.class);

        apiInterface.phonecert(mPostParam).enqueue(new Callback<WrapReturnObj<PhoneCertObj>>() {
            @Override
            public void onResponse(Call<WrapReturnObj<PhoneCertObj>> call, Response<WrapReturnObj<PhoneCertObj>> response) {
                if (response.isSuccessful()) {
                    WrapReturnObj reObj = response.body();
                    PhoneCertObj pObj = (PhoneCertObj)reObj.data;
                    // The certify number is stored whenever data is present, even if the rscode
                    // check below fails, so mVerifyCode may change without a dialog being shown.
                    if (pObj != null) mVerifyCode = pObj.getCertifyNumber();

                    if (reObj.rscode == 1) {
                        PhoneAuthDlg alertDialog = PhoneAuthDlg.newInstance(2, ccp.getSelectedCountryCodeWithPlus() + " " + mNewPhone, mVerifyCode, "");
                        alertDialog.show(getSupportFragmentManager(), "PhoneAuth");
                    }
                    else {
                        mErrMsg = reObj.msg;
                        showDialog(mErrMsg, false);
                    }
                }
                else {
                    if(mErrMsg == null) {
                        mErrMsg = getString(R.string.global_occur_error);
                    }
                    showDialog(mErrMsg ,false);
                }
            }
            @Override
            public void onFailure(Call<WrapReturnObj<PhoneCertObj>> call, Throwable t) {
                if(mErrMsg == null) {
                    mErrMsg = getString(R.string.global_occur_error);
                }
                showDialog(mErrMsg ,false);
            }
        });
    }

    /**
     * Sends the name and, only when the trimmed password is not empty, the password. The phone
     * number is never sent here; phone changes go through updateProfilePhone instead.
     */
    public void updateProfile() {
        bprogress = true;
        mPostParam.clear();
        mErrMsg = null;

        mPostParam.put("user_id",  mID);
        mPostParam.put("access_key", mAccessKey);
        mPostParam.put("name", mEdtName.getText().toString().trim());
        if(mEdtPasswd.getText().toString().trim().length() > 0)
            mPostParam.put("password", mEdtPasswd.getText().toString().trim());
        apiInterface = APIClient.getApiClient().create(ApiInterface.class);
        apiInterface.changeprofile(mPostParam).enqueue(new Callback<WrapReturnObj<UserObj>>() {
            @Override
            public void onResponse(Call<WrapReturnObj<UserObj>> call, Response<WrapReturnObj<UserObj>> response) {
                if (response.isSuccessful()) {
                    WrapReturnObj reObj = response.body();
                    if (reObj.rscode == 1) {
                        final UserObj obj = (UserObj) reObj.data;
                        final String messge = reObj.msg;
                        // A non-empty success message is shown with exit enabled, so pressing OK
                        // leaves the screen. With an empty message the screen stays open and no
                        // dialog appears.
                        if(!messge.equals("")) {
                            showDialog(messge ,true);
                        }
                        bprogress = false;
                    }
                    else {
                        mErrMsg = reObj.msg;
                        showDialog(mErrMsg, false);
                        bprogress = false;
                    }
                }
                else {
                    if(mErrMsg == null) {
                        mErrMsg = getString(R.string.global_occur_error);
                    }
                    showDialog(mErrMsg ,false);
                    bprogress = false;
                }
            }

            @Override
            public void onFailure(Call<WrapReturnObj<UserObj>> call, Throwable t) {
                if(mErrMsg == null) {
                    mErrMsg = getString(R.string.global_occur_error);
                }
                showDialog(mErrMsg ,false);
                bprogress = false;
            }
        });
    }

    /**
     * Sends the current phone number and picker country code to the same changeprofile endpoint
     * used for name and password.
     */
    public void updateProfilePhone() {
        bprogress = true;
        mPostParam.clear();
        mErrMsg = null;

        mPostParam.put("user_id",  mID);
        mPostParam.put("access_key", mAccessKey);
        mPostParam.put("phone", mEdtPhone.getText().toString().trim());
        mPostParam.put("phonecode", ccp.getSelectedCountryCode());
        apiInterface = APIClient.getApiClient().create(ApiInterface.class);
        apiInterface.changeprofile(mPostParam).enqueue(new Callback<WrapReturnObj<UserObj>>() {
            @Override
            public void onResponse(Call<WrapReturnObj<UserObj>> call, Response<WrapReturnObj<UserObj>> response) {
                if (response.isSuccessful()) {
                    WrapReturnObj reObj = response.body();
                    if (reObj.rscode == 1) {
                        final UserObj obj = (UserObj) reObj.data;
                        // A success moves the baseline to the verified number, so validateInfo's
                        // phone check passes on the next save and a repeated send shows the
                        // no-change toast.
                        mOldPhonecode = ccp.getSelectedCountryCode();
                        mOldPhone = mEdtPhone.getText().toString().trim();
                        bprogress = false;
                    }
                    else {
                        mErrMsg = reObj.msg;
                        showDialog(mErrMsg, false);
                        bprogress = false;
                    }
                }
                else {
                    if(mErrMsg == null) {
                        mErrMsg = getString(R.string.global_occur_error);
                    }
                    showDialog(mErrMsg ,false);
                    bprogress = false;
                }
            }

            @Override
            public void onFailure(Call<WrapReturnObj<UserObj>> call, Throwable t) {
                if(mErrMsg == null) {
                    mErrMsg = getString(R.string.global_occur_error);
                }
                showDialog(mErrMsg ,false);
                bprogress = false;
            }
        });
    }

    /**
     * Shows a one-button message. When bExit is true, OK dismisses the dialog and then calls
     * onBackPressed, which closes the screen after a successful save.
     */
    private void showDialog(String msg, final boolean bExit) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme);

        alertDialog.setMessage(msg);
        alertDialog.setNegativeButton(getString(R.string.global_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if(bExit == true)
                            onBackPressed();
                    }
                });
        alertDialog.show();
    }

    /**
     * Runs the checks in order and stops at the first failure with its dialog: the name must be
     * non-empty and at least 2 characters, the phone must match the baseline, and a password, if
     * present, must pass its rules.
     */
    private boolean validateInfo() {
        String name = mEdtName.getText().toString().trim();
        String passwd = mEdtPasswd.getText().toString().trim();
        String repasswd = mEdtRePasswd.getText().toString().trim();
        String phone = mEdtPhone.getText().toString().trim();

        if (TextUtils.isEmpty(name)) {
            showDialog(getString(R.string.error_enter_name) ,false);
            return false;
        }
        if (name.length() < 2) {
            showDialog("이름은 2자 이상입니다." ,false);
            return false;
        }

        String phoneCode = ccp.getSelectedCountryCode();
        // A changed number or country code blocks saving until verification has succeeded and
        // updateProfilePhone has moved the baseline to the new values.
        if((!mOldPhone.equals(phone)) || (!mOldPhonecode.equals(phoneCode))) {
            showDialog("연락처를 변경하실 경우 휴대폰 인증을 해 주세요." ,false);
            return false;
        }
        // The password rules apply only when at least one of the two password fields has text, so
        // leaving both empty keeps the current password.
        if (!TextUtils.isEmpty(passwd) || !TextUtils.isEmpty(repasswd)) {
            if (TextUtils.isEmpty(passwd) && !isPasswordValid(passwd)) {
                showDialog(getString(R.string.error_invalid_password), false);
                return false;
            }
            // The trimmed length must be between 8 and 20. For example, 7 characters fail, 8 pass,
            // 20 pass and 21 fail.
            if(passwd.length() < 8 || passwd.length() > 20) {
                showDialog(getString(R.string.error_minimum_password) ,false);
                return false;
            }
            if (TextUtils.isEmpty(repasswd)) {
                showDialog(getString(R.string.error_invalid_pwdconfirm) ,false);
                return false;
            }
            // Comparison is exact and case-sensitive, done after both values have been trimmed.
            if (!passwd.equals(repasswd)) {
                showDialog(getString(R.string.error_dont_match_pw), false);
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true for 8 or more characters; for example, "abcdefgh" passes and "abcdefg" fails.
     */
    private boolean isPasswordValid(String password) {
        return password.length() > 7;
    }

    /**
     * Runs before either send method. It checks only that a country is selected and the number is
     * not empty; the no-change check happens inside the send methods.
     */
    private boolean validatePhoneInfo() {
        String phone = mEdtPhone.getText().toString().trim();

        if (ccp.getSelectedCountryCode().isEmpty()) {
            showDialog("국가를 선택해 주세요.", false);
            return false;
        }

        if (TextUtils.isEmpty(phone)) {
            showDialog("휴대폰번호를 확인하세요." ,false);
            return false;
        }
        return true;
    }

}

/*
 * Starts password recovery by checking that the user controls a phone number, then hands off to
 * PhoneAuthActivity with target 4 and the entered email and phone. The send button runs
 * validateInfo and then branches on the picker's country code. For "82", findpassword_phonecert
 * returns a certify number, which becomes the code passed on. Any other code first calls
 * findpassword_phonecert_oversea, and only on rscode 1 starts a Firebase SMS verification whose
 * onCodeSent callback passes the verification id instead. Both paths share mPostParam, mErrMsg and
 * mVerifyCode, close this screen after launching the next one, and report problems through
 * showDialog.
 */
package kr.co.pelriza.pelriza;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.hbb20.CountryCodePicker;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import kr.co.pelriza.pelriza.model.PhoneCertObj;
import kr.co.pelriza.pelriza.model.WrapReturnObj;
import kr.co.pelriza.pelriza.util.APIClient;
import kr.co.pelriza.pelriza.util.AndroidBug5497Workaround;
import kr.co.pelriza.pelriza.util.ApiInterface;
import kr.co.pelriza.pelriza.util.EtcUtility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FindPasswordActivity extends AppCompatActivity {

    /**
     * Set to the activity in onCreate; the async Retrofit and Firebase callbacks use it for
     * dialogs, toasts and intents.
     */
    Context context;

    private CountryCodePicker ccp;
    private ImageButton mBtnClose;
    private ImageView mImgSend;
    private EditText mEdtEmail, mEdtPhone;
    private View decorView;
    private int uiOption;

    private ApiInterface apiInterface;
    boolean isTaller = false;
    /**
     * mVerifyCode holds the server's certify number on the "82" path and the Firebase verification
     * id on every other path; either way it goes out as the "code" extra.
     */
    private String mPhoneNumber = "", mEmail = "", mVerifyCode = "";
    /**
     * Reset to null before each request, so only a reply with rscode other than 1 fills it with
     * the server's msg; HTTP errors and network failures fall back to global_occur_error.
     */
    private String mErrMsg = null;
    /**
     * Reused by both requests and cleared first each time, so a "phonecode" key left from an
     * overseas attempt is not sent with a later domestic one.
     */
    private HashMap<String, String> mPostParam = new HashMap<>();

    private String sHp = "";

    private boolean mPhoneAuth = false;

    /**
     * Built by setUpVerificatonCallbacks, which must run before verifyPhoneNumber so the callbacks
     * passed in are not null; resendToken is filled later by onCodeSent.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks;
    private PhoneAuthProvider.ForceResendingToken resendToken;
    private FirebaseAuth fbAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        setContentView(R.layout.activity_findpassword);

        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        float height = metrics.heightPixels;
        float width = metrics.widthPixels;
        // Portrait screens with a height/width ratio under 1.5 count as taller: 2048x1536 gives
        // 1.33, so true, while 1920x1080 gives 1.78, so false. Landscape screens need a ratio over
        // 0.7: 1536/2048 = 0.75 is true.
        if(((height / width) < 1.5f) && height > width){
            isTaller = true;
        }
        if(((height / width) > 0.7f) && height < width){
            isTaller = true;
        }
        boolean ret = getResources().getBoolean(R.bool.isTablet);    //태블릿이면 긴화면
        if(ret){
            isTaller = true;
        }
        decorView = getWindow().getDecorView();
        // Starts from the current flags and ORs in the new ones so existing bits survive; each
        // flag is added only on the API level that introduced it.
        uiOption = getWindow().getDecorView().getSystemUiVisibility();  //현재 설정데이터 읽음
        if (Build.VERSION.SDK_INT >= 14) {
            uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= 16) {
            uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= 19) {
            uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        decorView.setSystemUiVisibility(uiOption);  //네비게이션버튼 제거

        mBtnClose = findViewById(R.id.btnClose);
        mBtnClose.setOnClickListener(onButtonClick);

        mImgSend = findViewById(R.id.imgSend);
        mImgSend.setOnClickListener(onButtonClick);

        mEdtEmail = findViewById(R.id.edtEmail);
        ccp = findViewById(R.id.ccp);
        String country = EtcUtility.getUserCountry(context);
        // Falls back to KR when no country can be found; the picker shows Korean only for KR and
        // English for everything else.
        if(country==null) country = "KR";
        ccp.setCountryForNameCode(country);

        if(country.equals("KR")) {
            ccp.changeDefaultLanguage(CountryCodePicker.Language.KOREAN);
        }else {
            ccp.changeDefaultLanguage(CountryCodePicker.Language.ENGLISH);
        }

        mEdtPhone = findViewById(R.id.edtPhone);

        AndroidBug5497Workaround.assistActivity(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the soft keyboard as the screen is torn down, just as the close button does before
        // finishing.
        EtcUtility.hideKeyboard(context);
    }

    /**
     * Overseas path. It rechecks country and phone, sends phonecode, phone and email to the
     * server, and asks Firebase for an SMS only after the server answers rscode 1.
     */
    private void sendPhoneVerificationOverseaCode() {

        mPhoneNumber = mEdtPhone.getText().toString().trim();
        mEmail = mEdtEmail.getText().toString().trim();

        if(ccp.getSelectedCountryCode().isEmpty()) {
            showDialog("국가를 선택해 주세요.", false);
            return;
        }

        if (mPhoneNumber.isEmpty()) {
            showDialog("휴대 전화번호가 필요합니다.", false);
            return;
        }

        mPostParam.clear();
        mErrMsg = null;
        mPostParam.put("phonecode", ccp.getSelectedCountryCode());
        mPostParam.put("phone", mPhoneNumber);
        mPostParam.put("email", mEmail);
        apiInterface = APIClient.getApiClient().create(ApiInterface.class);
        apiInterface.findpassword_phonecert_oversea(mPostParam).enqueue(new Callback<WrapReturnObj<PhoneCertObj>>() {
            @Override
            public void onResponse(Call<WrapReturnObj<PhoneCertObj>> call, Response<WrapReturnObj<PhoneCertObj>> response) {
                if (response.isSuccessful()) {
                    WrapReturnObj result = response.body();
                    int rscode = result.rscode;
                    if (rscode == 1) {
                        PhoneCertObj obj = (PhoneCertObj) result.data;

                        //phone auth create object and callback
                        setUpVerificatonCallbacks();
                        // Builds an E.164-style number with no space, for example "+1" +
                        // "5551234567" gives "+15551234567". The code times out after 60 seconds,
                        // and the activity scopes the callbacks to this screen.
                        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                                ccp.getSelectedCountryCodeWithPlus() + mPhoneNumber,
                                60,
                                TimeUnit.SECONDS,
                                FindPasswordActivity.this,
                                verificationCallbacks);

                    } else {
                        mErrMsg = result.msg;
                        showDialog(mErrMsg, false);
                    }
                } else {
                    // mErrMsg was reset when the request started, so this always shows the generic
                    // error string for a non-2xx response.
                    if (mErrMsg == null) {
                        mErrMsg = getString(R.string.global_occur_error);
                    }
                    showDialog(mErrMsg, false);
                }
            }

            @Override
            public void onFailure(Call<WrapReturnObj<PhoneCertObj>> call, Throwable t) {
                if (mErrMsg == null) {
                    mErrMsg = getString(R.string.global_occur_error);
                }
                showDialog(mErrMsg, false);
            }
        });
    }

    /**
     * Only onCodeSent moves the flow on. A failure shows a toast for bad credentials or an
     * exceeded SMS quota; other exception types show nothing.
     */
    private void setUpVerificatonCallbacks() {

        verificationCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    Toast.makeText(context, "Invalid credential: "
                            + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    Toast.makeText(context, "SMS Quota exceeded.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCodeSent(String verificationId,
                                   PhoneAuthProvider.ForceResendingToken token) {

                // Keeps the Firebase verification id as the code for the next screen, and keeps
                // the token for a possible resend.
                mVerifyCode = verificationId;
                resendToken = token;

                Intent intent = new Intent(context, PhoneAuthActivity.class);
                intent.putExtra("target", 4);
                // The display number has a space after the prefix, for example "+44 7700900123",
                // unlike the unspaced number given to Firebase.
                intent.putExtra("phonenumber", ccp.getSelectedCountryCodeWithPlus() + " " + mEdtPhone.getText().toString().trim());
                intent.putExtra("code", mVerifyCode);
                intent.putExtra("email", mEdtEmail.getText().toString().trim());
                // CLEAR_TOP reuses a PhoneAuthActivity already in the back stack by clearing the
                // activities above it. The finish below removes this screen, so Back does not
                // return to it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                finish();
            }
        };
    }

    /**
     * Domestic path. It does no checks of its own and relies on validateInfo having run first. The
     * server creates the certify number and returns it in the response.
     */
    private void sendPhoneVerificationCode() {
        mPhoneNumber = mEdtPhone.getText().toString().trim();
        mEmail = mEdtEmail.getText().toString().trim();

        mPostParam.clear();
        mErrMsg = null;
        mPostParam.put("phone", mPhoneNumber);
        mPostParam.put("email", mEmail);
        apiInterface = APIClient.getApiClient().create(ApiInterface.class);
        apiInterface.findpassword_phonecert(mPostParam).enqueue(new Callback<WrapReturnObj<PhoneCertObj>>() {
            @Override
            public void onResponse(Call<WrapReturnObj<PhoneCertObj>> call, Response<WrapReturnObj<PhoneCertObj>> response) {
                if (response.isSuccessful()) {
                    WrapReturnObj result = response.body();
                    // Logs the HTTP status at error level on every successful response, including
                    // those with rscode other than 1.
                    Log.e("TAG", "response code: " + response.code());
                    int rscode = result.rscode;
                    if (rscode == 1) {
                        PhoneCertObj obj = (PhoneCertObj) result.data;
                        // The server-issued number becomes the expected code handed to
                        // PhoneAuthActivity.
                        mVerifyCode = obj.getCertifyNumber();

                        Intent intent = new Intent(context, PhoneAuthActivity.class);
                        intent.putExtra("target", 4);
                        intent.putExtra("phonenumber", ccp.getSelectedCountryCodeWithPlus() + " " + mEdtPhone.getText().toString().trim());
                        intent.putExtra("code", mVerifyCode);
                        intent.putExtra("email", mEdtEmail.getText().toString().trim());
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                        finish();
                    } else {
                        mErrMsg = result.msg;
                        showDialog(mErrMsg, false);
                    }
                } else {
                    if (mErrMsg == null) {
                        mErrMsg = getString(R.string.global_occur_error);
                    }
                    showDialog(mErrMsg, false);
                }
            }

            @Override
            public void onFailure(Call<WrapReturnObj<PhoneCertObj>> call, Throwable t) {
                if (mErrMsg == null) {
                    mErrMsg = getString(R.string.global_occur_error);
                }
                showDialog(mErrMsg, false);
            }
        });

    }

    /**
     * Checks run in a fixed order: empty email, missing '@', the full address pattern, country,
     * then phone. Only the first failure shows a dialog. For example, "abc" fails the '@' check,
     * while "a@b" passes it but fails Patterns.EMAIL_ADDRESS, which needs a dot in the domain.
     */
    private boolean validateInfo() {
        String email = mEdtEmail.getText().toString().trim();
        String phone = mEdtPhone.getText().toString().trim();

        if (TextUtils.isEmpty(email)) {
            showDialog(getString(R.string.error_enter_email), false);
            return false;
        }
        if (!isEmailValid(email)) {
            showDialog(getString(R.string.error_invalid_email), false);
            return false;
        }

        // Check for a valid email address.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showDialog(getString(R.string.error_invalid_email), false);
            return false;
        }

        if(ccp.getSelectedCountryCode().isEmpty()) {
            showDialog("국가를 선택해 주세요.", false);
            return false;
        }

        if (TextUtils.isEmpty(phone)) {
            showDialog("휴대폰 번호를 확인하세요.", false);
            return false;
        }

        return true;
    }

    private boolean isEmailValid(String email) {
        return email.contains("@");
    }

    /**
     * Shows msg with a single close button that only dismisses the dialog; the activity stays
     * open, so the user can correct input and try again.
     */
    private void showDialog(String msg, boolean isFinish) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setMessage(msg);
        builder.setNegativeButton(getString(R.string.global_close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private View.OnClickListener onButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Close hides the keyboard before finishing so it does not linger over the previous
            // screen.
            if (id == R.id.btnClose) {
                EtcUtility.hideKeyboard(context);
                finish();
            } else if (id == R.id.imgSend) {

                EtcUtility.hideKeyboard(context);

                // Validation stops the request before any network call, so neither send method
                // starts with an empty email or phone.
                if (!validateInfo()) {
                    return;
                }
                // "82" is South Korea's calling code and goes through the server-issued code.
                // Every other code goes through the server check followed by a Firebase SMS.
                if (ccp.getSelectedCountryCode().equals("82")) {
                    sendPhoneVerificationCode();
                } else {
                    sendPhoneVerificationOverseaCode();
                }
            }
        }
    };

}

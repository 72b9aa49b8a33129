/*
 * Lets a user recover their account ID by phone number. onCreate sets up a full-screen layout, a
 * country code picker and a phone field. Tapping send validates the input and then branches on the
 * calling code: for "82" the server's findid_phonecert call returns a certification number and
 * email directly; for any other code findid_phonecert_oversea returns the email, and Firebase
 * phone verification then supplies a verification ID. Both paths put the display number, the code
 * and the email into PhoneAuthActivity with target 3 and close this screen. The fields
 * mPhoneNumber, mEmail, mVerifyCode, mErrMsg and mPostParam are overwritten on each send.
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

public class FindIdActivity extends AppCompatActivity {

    private ApiInterface apiInterface;
    Context context;
    private CountryCodePicker ccp;
    private View decorView;
    private int uiOption;
    boolean isTaller = false;

    private ImageButton mBtnClose;
    private EditText mEdtPhone;
    private ImageView mImgSend;

    private String mPhoneNumber = "";
    private String mEmail = "";
    private String mVerifyCode = "";
    /**
     * Null means no server message has been received for the current request, so the failure paths
     * fall back to the generic error string; each send resets it to null first.
     */
    private String mErrMsg = null;
    /**
     * Reused for every request and cleared before each one, so the overseas "phonecode" key is not
     * left over when a domestic request follows.
     */
    private HashMap<String, String> mPostParam = new HashMap<>();

    private FirebaseAuth fbAuth;
    /**
     * Filled from onCodeSent together with mVerifyCode.
     */
    private PhoneAuthProvider.ForceResendingToken resendToken;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks;

    private String sHp = "";
    private boolean mPhoneAuth = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        setContentView(R.layout.activity_findid);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        float screenHeight = displayMetrics.heightPixels;
        float screenWidth = displayMetrics.widthPixels;
        float ratio = screenHeight / screenWidth;

        // Height/width ratio rule: a 1024x768 portrait screen gives about 1.33, below 1.5, so it
        // counts as taller, while 1920x1080 gives about 1.78 and stays false; a tablet resource
        // flag forces true either way.
        if (screenHeight > screenWidth && ratio < 1.5f) isTaller = true;
        if (screenHeight < screenWidth && ratio > 0.7f) isTaller = true;
        if (getResources().getBoolean(R.bool.isTablet)) isTaller = true;

        decorView = getWindow().getDecorView();
        // Starts from the current visibility bits and ORs in each flag only on API levels that
        // define it; sticky immersive mode lets the bars show briefly on swipe and then hide
        // again.
        uiOption = getWindow().getDecorView().getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= 14) uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if (Build.VERSION.SDK_INT >= 16) uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= 19) uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOption);

        mBtnClose = findViewById(R.id.btnClose);
        mBtnClose.setOnClickListener(onButtonClick);
        mImgSend = findViewById(R.id.imgSend);
        mImgSend.setOnClickListener(onButtonClick);

        ccp = findViewById(R.id.ccp);
        String sCountry = EtcUtility.getUserCountry(context);
        // Falls back to "KR" when country detection returns null, so neither setCountryForNameCode
        // nor the equals check below gets null.
        if (sCountry == null) sCountry = "KR";
        ccp.setCountryForNameCode(sCountry);
        // The picker uses Korean only for the KR default; every other country gets English.
        if (sCountry.equals("KR")) ccp.changeDefaultLanguage(CountryCodePicker.Language.KOREAN);
        else ccp.changeDefaultLanguage(CountryCodePicker.Language.ENGLISH);
        mEdtPhone = findViewById(R.id.edtPhone);

        AndroidBug5497Workaround.assistActivity(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the soft keyboard as the screen goes away so it does not stay open over the next
        // screen.
        EtcUtility.hideKeyboard(context);
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        EtcUtility.hideKeyboard(context);
    }

    private View.OnClickListener onButtonClick = new View.OnClickListener() {
        public void onClick(View v) {
            // Both buttons share this listener and are told apart by view ID.
            switch (v.getId()) {
                case R.id.btnClose:
                    EtcUtility.hideKeyboard(context);
                    FindIdActivity.this.finish();
                    break;
                case R.id.imgSend:
                    EtcUtility.hideKeyboard(context);
                    // validateInfo already shows its own dialog on failure, so the click just
                    // stops here.
                    if (!validateInfo()) return;

                    // The calling code is compared without the plus sign: "82" takes the
                    // server-only path, and every other code takes the Firebase path.
                    if (ccp.getSelectedCountryCode().equals("82"))
                        sendPhoneVerificationCode();
                    else
                        sendPhoneVerificationOverseaCode();

                    break;
            }
        }
    };

    private void sendPhoneVerificationOverseaCode() {
        // Repeats the empty checks from validateInfo against a freshly trimmed copy of the field.
        mPhoneNumber = mEdtPhone.getText().toString().trim();

        if (ccp.getSelectedCountryCode().isEmpty()) {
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

        apiInterface = APIClient.getApiClient().create(ApiInterface.class);
        Call<WrapReturnObj<PhoneCertObj>> call = apiInterface.findid_phonecert_oversea(mPostParam);
        call.enqueue(new Callback<WrapReturnObj<PhoneCertObj>>() {
            @Override
            public void onResponse(Call<WrapReturnObj<PhoneCertObj>> call, Response<WrapReturnObj<PhoneCertObj>> response) {
                if (response.isSuccessful()) {
                    WrapReturnObj<PhoneCertObj> retObj = response.body();

                    // An rscode of 1 means the number was matched; any other value shows the
                    // server's msg text instead.
                    if (retObj.rscode == 1) {
                        PhoneCertObj certObj = retObj.data;
                        mEmail = certObj.getEmail();
                        // The callbacks must be built before verifyPhoneNumber, because that call
                        // receives the verificationCallbacks field.
                        setUpVerificatonCallbacks();

                        // The number is the plus-prefixed calling code joined directly to the
                        // typed digits with no space, unlike the display string passed on later;
                        // 60 seconds is the timeout given to Firebase.
                        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                                ccp.getSelectedCountryCodeWithPlus() + mPhoneNumber,
                                60,
                                TimeUnit.SECONDS,
                                FindIdActivity.this,
                                verificationCallbacks);

                    } else {
                        // The server's own message is kept in mErrMsg and shown unchanged.
                        mErrMsg = retObj.msg;
                        showDialog(mErrMsg, false);
                    }
                } else {
                    // With no server message recorded for this request, an HTTP error or transport
                    // failure shows the generic error string.
                    if (mErrMsg == null)
                        mErrMsg = getString(R.string.global_occur_error);
                    showDialog(mErrMsg, false);
                }
            }

            @Override
            public void onFailure(Call<WrapReturnObj<PhoneCertObj>> call, Throwable t) {
                if (mErrMsg == null)
                    mErrMsg = getString(R.string.global_occur_error);
                showDialog(mErrMsg, false);
            }
        });
    }

    /**
     * Rebuilt on every overseas send. Only onCodeSent moves the flow forward; failures show at
     * most a toast.
     */
    private void setUpVerificatonCallbacks() {
        verificationCallbacks =
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential credential) {
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {

                        // Only these two exception types produce a toast; any other
                        // FirebaseException leaves the screen unchanged.
                        if (e instanceof FirebaseAuthInvalidCredentialsException) {
                            // Invalid request
                            Toast.makeText(context, "Invalid credential: "
                                    + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        } else if (e instanceof FirebaseTooManyRequestsException) {
                            // SMS quota exceeded
                            Toast.makeText(context, "SMS Quota exceeded.", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCodeSent(String verificationId,
                                           PhoneAuthProvider.ForceResendingToken token) {

                        // On this path the "code" extra carries the Firebase verification ID,
                        // whereas the domestic path puts the server's certification number there.
                        mVerifyCode = verificationId;
                        resendToken = token;

                        Intent intentP = new Intent(FindIdActivity.this.context, PhoneAuthActivity.class);
                        intentP.putExtra("target", 3);
                        // The display form has a space between code and number, for example "+82 "
                        // followed by the typed digits.
                        intentP.putExtra("phonenumber", ccp.getSelectedCountryCodeWithPlus() + " " +  mEdtPhone.getText().toString().trim());
                        intentP.putExtra("code", mVerifyCode);
                        intentP.putExtra("email", mEmail);
                        // CLEAR_TOP together with finish() keeps this screen out of the back stack
                        // once the code has been sent.
                        intentP.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intentP);
                        finish();
                    }
                };
    }

    /**
     * Domestic request: only the phone number is posted, with no phonecode key.
     */
    private void sendPhoneVerificationCode() {
        mPhoneNumber = mEdtPhone.getText().toString().trim();

        if (ccp.getSelectedCountryCode().isEmpty()) {
            showDialog("국가를 선택해 주세요.", false);
            return;
        }
        if (mPhoneNumber.isEmpty()) {
            showDialog("휴대 전화번호가 필요합니다.", false);
            return;
        }

        mPostParam.clear();
        mErrMsg = null;
        mPostParam.put("phone", mPhoneNumber);

        apiInterface = APIClient.getApiClient().create(ApiInterface.class);
        Call<WrapReturnObj<PhoneCertObj>> call = apiInterface.findid_phonecert(mPostParam);
        call.enqueue(new Callback<WrapReturnObj<PhoneCertObj>>() {
            @Override
            public void onResponse(Call<WrapReturnObj<PhoneCertObj>> call, Response<WrapReturnObj<PhoneCertObj>> response) {
                if (response.isSuccessful()) {
                    WrapReturnObj<PhoneCertObj> retObj = response.body();
                    if (retObj.rscode == 1) {
                        PhoneCertObj certObj = retObj.data;
                        // The certification number comes straight from the server, so no Firebase
                        // step is involved on this path.
                        mVerifyCode = certObj.getCertifyNumber();
                        mEmail = certObj.getEmail();

                        Intent intentP = new Intent(FindIdActivity.this.context, PhoneAuthActivity.class);
                        intentP.putExtra("target", 3);
                        intentP.putExtra("phonenumber", ccp.getSelectedCountryCodeWithPlus() + " " +  mEdtPhone.getText().toString().trim());
                        intentP.putExtra("code", mVerifyCode);
                        intentP.putExtra("email", mEmail);
                        intentP.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intentP);
                        finish();

                    } else {
                        mErrMsg = retObj.msg;
                        showDialog(mErrMsg, false);
                    }
                } else {
                    // Falls back to the generic error text when the response is not successful.
                    if (mErrMsg == null)
                        mErrMsg = getString(R.string.global_occur_error);
                    showDialog(mErrMsg, false);
                }
            }

            @Override
            public void onFailure(Call<WrapReturnObj<PhoneCertObj>> call, Throwable t) {
                if (mErrMsg == null)
                    mErrMsg = getString(R.string.global_occur_error);
                showDialog(mErrMsg, false);
            }
        });
    }

    /**
     * Returns true only when a country code is selected and the trimmed phone text is non-empty; a
     * field holding only spaces fails the check.
     */
    private boolean validateInfo() {
        String sPhone =  mEdtPhone.getText().toString().trim();

        if (ccp.getSelectedCountryCode().isEmpty()) {
            showDialog("국가를 선택해 주세요.", false);
            return false;
        }
        if (TextUtils.isEmpty(sPhone)) {
            showDialog("휴대폰 번호를 확인하세요.", false);
            return false;
        }

        return true;
    }

    /**
     * Shows the message in a themed dialog with a single close button that just dismisses it.
     */
    private void showDialog(String sMessage, boolean bError) {
        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        alert_confirm.setMessage(sMessage);
        alert_confirm.setNegativeButton(getString(R.string.global_close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alert_confirm.show();
    }
}

/*
 * Runs the phone-number step of sign-up: it reads the sign-up data passed in, lets the user pick a
 * country and enter a number, and requests a verification code. Tapping send checks the input,
 * then branches on the dialing code. Korea goes to the server's phonecert call, which returns the
 * code directly. Other countries go to the server's overseas check and then Firebase phone auth,
 * whose onCodeSent callback supplies the verification ID. Both paths open PhoneAuthActivity for
 * result, and a successful result forwards the sign-up data plus the phone number to
 * JoinEmailActivity.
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

public class JoinPhoneActivity extends AppCompatActivity {
	Context mContext;

	private View decorView;
	private int uiOption;
	private ImageButton mBtnClose;
	private ApiInterface apiInterface;

	/**
	 * Request code used to launch PhoneAuthActivity; onActivityResult moves on only when it
	 * matches and the result is RESULT_OK.
	 */
	private int REQUEST_AUTH = 3000;
	boolean isTaller = false;

	/**
	 * mVerifyCode holds the server-issued certify number on the domestic path and the Firebase
	 * verification ID on the overseas path; either one is sent to PhoneAuthActivity as "code".
	 */
	private String mPhoneNumber = "", mVerifyCode = "";
	/**
	 * Reset to null before each request, so the failure handlers fall back to the generic error
	 * string unless a server message was stored.
	 */
	private String mErrMsg = null;
	private HashMap<String, String> mPostParam = new HashMap<>();

	private CountryCodePicker ccp;
	private EditText mEdtPhone;
	private ImageView mImgSend;

	private String sHp = "";
	private boolean mPhoneAuth = false;

	/**
	 * Sign-up fields copied from the launching intent in onCreate and passed on unchanged to
	 * JoinEmailActivity; each stays null if its extra was not supplied.
	 */
	private String mSns = "";
    private String mSnsId = "";
    private String mSnsToken = "";
    private String mName = "";
    private String mEmail = "";
    private HashMap<String, String> mChild = new HashMap<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		setContentView(R.layout.activity_joinphone);
		AndroidBug5497Workaround.assistActivity(this);

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(metrics);
		float heightPixels = metrics.heightPixels;
		float widthPixels = metrics.widthPixels;
		float ratio = heightPixels/widthPixels;
		// Marks screens that are close to square, or tablets, as taller. Portrait 1280x1024 gives
		// a ratio of 1.25 < 1.5, so it is true; 1920x1080 gives 1.78, so it is false. Landscape
		// 1024/1280 = 0.8 > 0.7 is true.
		if(heightPixels > widthPixels && ratio < 1.5f) isTaller = true;
		if(heightPixels < widthPixels && ratio > 0.7f) isTaller = true;
		if(getResources().getBoolean(R.bool.isTablet)) isTaller = true;

		decorView = getWindow().getDecorView();
		// Hide both the navigation bar and the status bar.
		// SYSTEM_UI_FLAG_FULLSCREEN is only available on Android 4.1 and higher, but as
		// a general rule, you should design your app to hide the status bar whenever you
		// hide the navigation bar.
		uiOption = getWindow().getDecorView().getSystemUiVisibility();
		// Each flag is OR-ed onto the current visibility only on API levels that define it, so
		// older devices keep the flags they support.
		if (Build.VERSION.SDK_INT >= 14) {
			uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; //for hidenavigation bar
		}

		if (Build.VERSION.SDK_INT >= 16) {
			uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN; //for fullscreen
		}

		if (Build.VERSION.SDK_INT >= 19) {
			uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY; //for sticky mode, 4.4 later
		}

		decorView.setSystemUiVisibility(uiOption);

		Intent mIntent = getIntent();

        mSns = mIntent.getStringExtra("sns");
        mSnsId = mIntent.getStringExtra("sns_id");
        mSnsToken = mIntent.getStringExtra("sns_token");
        mName = mIntent.getStringExtra("name");
        mEmail = mIntent.getStringExtra("email");
        // Unchecked cast of the serialized map; it is null when no "child" extra was put.
        mChild = (HashMap<String, String>) mIntent.getSerializableExtra("child");

		mBtnClose = findViewById(R.id.btnClose);
		mBtnClose.setOnClickListener(onButtonClick);

		mImgSend = findViewById(R.id.imgSend);
		mImgSend.setOnClickListener(onButtonClick);

		ccp = findViewById(R.id.ccp);
		// Falls back to "KR" when the device country is unknown. KR also switches the picker to
		// Korean; any other country uses English.
		String country = EtcUtility.getUserCountry(mContext);
		if(country == null) country = "KR";
		ccp.setCountryForNameCode(country);

		if(country.equals("KR")) {
			ccp.changeDefaultLanguage(CountryCodePicker.Language.KOREAN);
		} else {
			ccp.changeDefaultLanguage(CountryCodePicker.Language.ENGLISH);
		}

		mEdtPhone = findViewById(R.id.edtPhone);

		AndroidBug5497Workaround.assistActivity(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * One listener serves both the close button and the send image, dispatching on the clicked
	 * view's id.
	 */
	private View.OnClickListener onButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btnClose :
				finish();
				break;

			case R.id.imgSend :
				EtcUtility.hideKeyboard(mContext);

				if( !validateInfo() ) return;

				// "82" is Korea's dialing code. Only that code takes the server SMS path; every
				// other code takes the overseas server check followed by Firebase.
				if(ccp.getSelectedCountryCode().equals("82")) {
					sendPhoneVerificationCode();
				} else {
					sendPhoneVerificationOverseaCode();
				}
				break;
			}
		}
	};

	private void sendPhoneVerificationOverseaCode() {
		mPhoneNumber = mEdtPhone.getText().toString().trim();

		if( ccp.getSelectedCountryCode().isEmpty() ) {
			showDialog("국가를 선택해 주세요.", false);
			return;
		}

		if( mPhoneNumber.isEmpty() ) {
			showDialog("휴대 전화번호가 필요합니다.", false);
			return;
		}

		mPostParam.clear();
		mErrMsg = null;

		mPostParam.put("phonecode", ccp.getSelectedCountryCode());
		mPostParam.put("phone", mPhoneNumber);


		// A new Retrofit service proxy is built for every request from the shared client.
		apiInterface = APIClient.getApiClient().create(ApiInterface.class);

		apiInterface.findid_phonecert_oversea(mPostParam).enqueue(new Callback<WrapReturnObj<PhoneCertObj>>() {
			@Override
			public void onResponse(retrofit2.Call<WrapReturnObj<PhoneCertObj>> call, Response<WrapReturnObj<PhoneCertObj>> response) {
				if (response.isSuccessful()) {

					WrapReturnObj<PhoneCertObj> result = response.body();

					// An rscode of 1 means success; any other value shows the server's msg in a
					// dialog.
					if (result.rscode == 1) {

						PhoneCertObj phonecertobj = result.data;

						// This must run before verifyPhoneNumber, because the
						// verificationCallbacks field is read as an argument in that call.
						setUpVerificatonCallbacks();

						// The number is the plus-prefixed dialing code joined directly to the
						// typed digits, e.g. "+1" + "5551234" gives "+15551234". Firebase gets a
						// 60-second timeout, and the callbacks are bound to this activity.
						PhoneAuthProvider.getInstance().verifyPhoneNumber(
								ccp.getSelectedCountryCodeWithPlus() + mPhoneNumber,        // Phone number to verify
								60,                 // Timeout duration
								TimeUnit.SECONDS,   // Unit of timeout
								JoinPhoneActivity.this,               // Activity (for callback binding)
								verificationCallbacks);           // OnVerificationStateChangedCallbacks
					} else {
						mErrMsg = result.msg;
						showDialog(mErrMsg, false);
					}

				} else {
					if( mErrMsg == null ) mErrMsg = getString(R.string.global_occur_error);
					showDialog(mErrMsg, false);
				}

			}

			@Override
			public void onFailure(retrofit2.Call<WrapReturnObj<PhoneCertObj>> call, Throwable t) {
				if( mErrMsg == null ) mErrMsg = getString(R.string.global_occur_error);
				showDialog(mErrMsg, false);
			}
		});
	}


	private PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks;
	private PhoneAuthProvider.ForceResendingToken resendToken;

	private void setUpVerificatonCallbacks() {
		verificationCallbacks =
				new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
					// Instant or auto-retrieved verification does nothing here; the flow continues
					// only through onCodeSent.
					@Override
					public void onVerificationCompleted(PhoneAuthCredential credential) {

					}

					@Override
					public void onVerificationFailed(FirebaseException e) {
						// Only invalid-credential and quota errors show a toast. Other Firebase
						// failures show nothing.
						if (e instanceof FirebaseAuthInvalidCredentialsException) {
							Toast.makeText(mContext, "Invalid credential: " + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
						} else if (e instanceof FirebaseTooManyRequestsException) {

							Toast.makeText(mContext, "SMS Quota exceeded.", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
						// The verification ID stands in as the "code" for PhoneAuthActivity. The
						// resend token is kept in a field.
						mVerifyCode = verificationId;
						resendToken = token;
						Intent intent = new Intent(mContext, PhoneAuthActivity.class);
						intent.putExtra("target", 1);
						// The displayed number puts a space after the dialing code, e.g. "+44
						// 7700900123", unlike the unspaced form sent to Firebase.
						intent.putExtra("phonenumber", ccp.getSelectedCountryCodeWithPlus() + " " + mEdtPhone.getText().toString().trim());
						intent.putExtra("code", mVerifyCode);
						intent.putExtra("email", "");
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(intent, REQUEST_AUTH);
					}
				};
	}


	private void sendPhoneVerificationCode() {
        mPhoneNumber = mEdtPhone.getText().toString().trim();

		if( ccp.getSelectedCountryCode().isEmpty() ) {
			showDialog("국가를 선택해 주세요.", false);
			return;
		}

        if( mPhoneNumber.isEmpty() ) {
            showDialog("휴대 전화번호가 필요합니다.", false);
            return;
        }

        mPostParam.clear();
        mErrMsg = null;

		mPostParam.put("phone", mPhoneNumber);
		// The user agent travels as a form parameter in the same map as the phone number, not as
		// an HTTP header.
		mPostParam.put("User-Agent", EtcUtility.getUserAgent(this));

        apiInterface = APIClient.getApiClient().create(ApiInterface.class);

        apiInterface.phonecert(mPostParam).enqueue(new Callback<WrapReturnObj<PhoneCertObj>>() {
            @Override
            public void onResponse(retrofit2.Call<WrapReturnObj<PhoneCertObj>> call, Response<WrapReturnObj<PhoneCertObj>> response) {
                if (response.isSuccessful()) {

                    WrapReturnObj<PhoneCertObj> result = response.body();

                    if (result.rscode == 1) {

						PhoneCertObj phonecertobj = result.data;
						// The domestic server returns the certification number itself, which
						// PhoneAuthActivity receives as the code to check against.
						mVerifyCode = phonecertobj.getCertifyNumber();

						Intent intent = new Intent(mContext, PhoneAuthActivity.class);
						intent.putExtra("target", 1);
						intent.putExtra("phonenumber", ccp.getSelectedCountryCodeWithPlus() + " " + mEdtPhone.getText().toString().trim());
						intent.putExtra("code", mVerifyCode);
						intent.putExtra("email", "");
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(intent, REQUEST_AUTH);

					} else {
                        mErrMsg = result.msg;
						showDialog(mErrMsg, false);
					}

				} else {
					if( mErrMsg == null ) mErrMsg = getString(R.string.global_occur_error);
					showDialog(mErrMsg, false);
				}

			}

			@Override
			public void onFailure(retrofit2.Call<WrapReturnObj<PhoneCertObj>> call, Throwable t) {
				if( mErrMsg == null ) mErrMsg = getString(R.string.global_occur_error);
				showDialog(mErrMsg, false);
			}
		});
	}

	/**
	 * Runs before either send path. It returns false and shows a dialog when no country is
	 * selected or the trimmed number is empty.
	 */
	private boolean validateInfo() {
		String phoneNo = mEdtPhone.getText().toString().trim();

		if( ccp.getSelectedCountryCode().isEmpty() ) {
			showDialog("국가를 선택해 주세요.", false);
			return false;
		}

		if( TextUtils.isEmpty(phoneNo) ) {
			showDialog("휴대폰 번호를 확인하세요.", false);
			return false;
		}

		return true;
	}

	/**
	 * Builds a themed dialog with a single close button that only dismisses the dialog. The
	 * isFinish argument is not read.
	 */
	private void showDialog(String message, final boolean isFinish) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.AlertDialogTheme);
		builder.setMessage(message);

		builder.setNegativeButton(getString(R.string.global_close), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed verification leaves the user on this screen so they can retry.
		if(requestCode == REQUEST_AUTH && resultCode == RESULT_OK) {
			Intent intent = new Intent(mContext, JoinEmailActivity.class);

			intent.putExtra("sns", mSns);
			intent.putExtra("sns_id", mSnsId);
			intent.putExtra("sns_token", mSnsToken);
			intent.putExtra("name", mName);
			intent.putExtra("email", mEmail);
			intent.putExtra("child", mChild);
			// The phone is sent without its dialing code, which travels separately as "phonecode"
			// with no plus sign, e.g. "82".
			intent.putExtra("phone", mEdtPhone.getText().toString().trim());
			intent.putExtra("phonecode", ccp.getSelectedCountryCode());

			startActivity(intent);
		}

	}
}

/*
 * Checks a verification code that the user types, with a 60-second limit, and then continues to
 * whichever screen the caller chose. The caller passes the phone number, a code value, an email
 * and a target number. Numbers starting with +82 are checked by comparing the typed text with the
 * passed code. Any other number uses the passed code as a Firebase verification ID and signs in
 * with the resulting credential. On success authSuccess stops the timer and, after a short delay,
 * returns a result, shows a success dialog or opens password reset, depending on the target.
 */
package kr.co.pelriza.pelriza;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import kr.co.pelriza.pelriza.fragment.DialogSuccessFragment;
import kr.co.pelriza.pelriza.util.AndroidBug5497Workaround;
import kr.co.pelriza.pelriza.util.EtcUtility;

public class PhoneAuthActivity extends AppCompatActivity {

    Context context;
    private View decorView;
    private int uiOption;
    boolean isTaller = false;
    private TextView mTxtPhoneNumber, mTxtRequest;
    private EditText mEdtAuthNumber;
    private ImageView mImgSend;
    /**
     * Decides what authSuccess does: 1 and 2 return RESULT_OK to the caller, 3 shows the success
     * dialog, 4 opens password reset; defaults to 3 when the intent has no value.
     */
    private int mTarget = 3;
    private CountDownTimer countDownTimer;
    private String mPhoneNumber = "";
    /**
     * Holds either the expected code itself (for +82 numbers) or the verification ID handed to
     * PhoneAuthProvider.
     */
    private String mCode = "";
    private String mEmail = "";
    private FirebaseAuth fbAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        setContentView(R.layout.activity_phoneauth);
        AndroidBug5497Workaround.assistActivity(this);

        fbAuth = FirebaseAuth.getInstance();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        float height = displayMetrics.heightPixels;
        float width = displayMetrics.widthPixels;
        // Flags screens close to square: a 1600x1200 portrait display gives 1.33, below 1.5, and a
        // landscape display counts when height/width exceeds 0.7; tablets always count.
        float h_w_rate = height / width;
        if (height > width && h_w_rate < 1.5f) {
            isTaller = true;
        }
        if (height < width && h_w_rate > 0.7f) {
            isTaller = true;
        }
        if (getResources().getBoolean(R.bool.isTablet)) {
            isTaller = true;
        }

        decorView = getWindow().getDecorView();
        uiOption = getWindow().getDecorView().getSystemUiVisibility();

        // Each flag is added only on API levels that define it, and together they give an
        // immersive full-screen window with hidden navigation.
        if (Build.VERSION.SDK_INT >= 14) {
            uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        if (Build.VERSION.SDK_INT >= 16) {
            uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        if (Build.VERSION.SDK_INT >= 19) {
            uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        decorView.setSystemUiVisibility(uiOption);

        Intent intent = getIntent();
        mTarget = intent.getIntExtra("target", 3);
        mPhoneNumber = intent.getStringExtra("phonenumber");
        mCode = intent.getStringExtra("code");
        mEmail = intent.getStringExtra("email");

        mTxtPhoneNumber = findViewById(R.id.txtPhoneNumber);
        mTxtPhoneNumber.setText(mPhoneNumber + " 님께 전송 완료");
        mEdtAuthNumber = findViewById(R.id.edtAuthNumber);
        mTxtRequest = findViewById(R.id.txtRequest);
        mImgSend = findViewById(R.id.imgSend);
        mImgSend.setOnClickListener(onButtonClick);

        // Ticks once a second for 60 seconds; if no code is accepted before it ends, onFinish
        // closes the screen.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows the remaining seconds as two digits, for example 45300 ms gives 45 and
                // "45", and the span on characters 0–2 colours only those digits.
                String text = String.format(Locale.getDefault(), "%02d", TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60) + "초 후 새 인증번호를 요청하세요";
                Spannable styledText = new SpannableString(text);
                styledText.setSpan(new ForegroundColorSpan(Color.parseColor("#ffcc33")), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mTxtRequest.setText(styledText, TextView.BufferType.SPANNABLE);
            }

            @Override
            public void onFinish() {
                finish();
            }
        }.start();

    }

    @Override
    protected void onDestroy() {
        // Stops the timer so no further tick or finish call reaches a destroyed activity.
        countDownTimer.cancel();
        super.onDestroy();
    }


    private View.OnClickListener onButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.imgSend) {
                // The keyboard is hidden before any dialog is shown, so it does not cover the
                // message.
                EtcUtility.hideKeyboard(context);

                String strCode = mEdtAuthNumber.getText().toString().trim();
                if (TextUtils.isEmpty(strCode)) {
                    showDialog(getString(R.string.error_invalid_certno), false);
                    return;
                }

                // For +82 numbers the code is checked locally against the value passed in the
                // intent, and no network call is made.
                if (mPhoneNumber.startsWith("+82")) {
                    if (!strCode.equals(mCode)) {
                        showDialog(getString(R.string.error_dont_match_verifycode), false);
                    } else {
                        authSuccess();
                    }
                } else {
                    PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mCode, strCode);
                    fbAuth.signInWithCredential(credential).addOnCompleteListener(PhoneAuthActivity.this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                authSuccess();
                            } else {
                                Exception exception = task.getException();
                                // Only an invalid-credential failure shows the mismatch dialog;
                                // any other failed sign-in leaves the screen unchanged.
                                if (exception instanceof FirebaseAuthInvalidCredentialsException) {
                                    showDialog(getString(R.string.error_dont_match_verifycode), false);
                                }
                            }
                        }
                    });
                }
            }
        }
    };

    private void authSuccess() {
        // Cancelled first so that the countdown's onFinish cannot close the screen during the 500
        // ms delay or while the success dialog is up.
        countDownTimer.cancel();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mTarget == 1) {
                    Intent intent = new Intent();
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else if (mTarget == 2) { // 프로필수정시
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                } else if (mTarget == 3) {
                    DialogSuccessFragment successDialog = new DialogSuccessFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("mEmail", mEmail);
                    bundle.putString("mType", "Email");
                    successDialog.setArguments(bundle);
                    // The dialog fragment is laid over the whole content view and added to the
                    // back stack, so Back removes it and leaves this activity open.
                    getSupportFragmentManager().beginTransaction().add(android.R.id.content, successDialog).addToBackStack(null).commit();
                } else if (mTarget == 4) {
                    // Keeps only the part after the first space, so "+1 123456789" sends
                    // "123456789" to the reset screen.
                    String strPhoneNumber = mPhoneNumber.split(" ")[1];
                    Intent intent = new Intent(context, ResetPasswordActivity.class);
                    intent.putExtra("email", mEmail);
                    intent.putExtra("phone", strPhoneNumber);
                    startActivity(intent);
                    finish();
                }
            }
        }, 500);
    }

    private void showDialog(String content, boolean showclose) {
        // The showclose argument does not change the dialog; it always has a single close button
        // that only dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setMessage(content);
        builder.setNegativeButton(getString(R.string.global_close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

}

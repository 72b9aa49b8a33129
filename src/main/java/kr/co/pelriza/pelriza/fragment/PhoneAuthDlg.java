/*
 * Checks an SMS verification code that the user types into a dialog which closes by itself after
 * 60 seconds. newInstance packs the arguments, onCreate reads them back, and onCreateView builds
 * the view and starts the countdown. The send button's listener checks the typed code. A match
 * leads to authSuccess, which after half a second may tell the host to save the phone and then
 * dismisses; a mismatch shows an alert and leaves the dialog open.
 */
package kr.co.pelriza.pelriza.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import kr.co.pelriza.pelriza.ProfileEditActivity;
import kr.co.pelriza.pelriza.R;
import kr.co.pelriza.pelriza.util.EtcUtility;

/**
 * Dialog twin of PhoneAuthActivity: the user types the SMS code within 60 s. "+82" numbers are
 * checked against the server's code, others through Firebase with code as the verification id.
 * On success with target 2 the host ProfileEditActivity saves the new phone number.
 */
public class PhoneAuthDlg extends DialogFragment {

    private static final String ARG_PARAM1 = "target";
    private static final String ARG_PARAM2 = "phonenumber";
    private static final String ARG_PARAM3 = "code";
    private static final String ARG_PARAM4 = "email";

    /**
     * Default 2 is also the fallback in onCreate, so without arguments a success still triggers
     * the profile-phone update when the host is ProfileEditActivity.
     */
    private int mTarget = 2;
    private String mPhoneNumber = "";
    /**
     * For +82 numbers this is the code the server sent; for other numbers it is the Firebase
     * verification id, passed as the first argument to getCredential.
     */
    private String mCode = "";

    Context context;
    private TextView mTxtPhoneNumber, mTxtRequest, mTxtSend;
    private EditText mEdtAuthNumber;
    private CountDownTimer countDownTimer;
    private FirebaseAuth fbAuth;

    public PhoneAuthDlg() {
        // Required empty public constructor
    }

    public static PhoneAuthDlg newInstance(int target, String phonenumber, String code, String email) {
        PhoneAuthDlg fragment = new PhoneAuthDlg();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, target);
        args.putString(ARG_PARAM2, phonenumber);
        args.putString(ARG_PARAM3, code);
        args.putString(ARG_PARAM4, email);
        fragment.setArguments(args);
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTarget = getArguments().getInt(ARG_PARAM1, 2);
            mPhoneNumber = getArguments().getString(ARG_PARAM2, "");
            mCode = getArguments().getString(ARG_PARAM3, "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_phone_auth, container, false);
        // Kept for showDialog, which builds its AlertDialog from this view context.
        context = view.getContext();
        fbAuth = FirebaseAuth.getInstance();

        mTxtPhoneNumber = view.findViewById(R.id.txtPhoneNumber);
        mTxtPhoneNumber.setText(mPhoneNumber + " 님께 전송 완료");
        mEdtAuthNumber = view.findViewById(R.id.edtAuthNumber);
        mTxtRequest = view.findViewById(R.id.txtRequest);
        mTxtSend = view.findViewById(R.id.txtSend);
        mTxtSend.setOnClickListener(onButtonClick);

        // Ticks once a second for 60 s; when it runs out the dialog is dismissed, so the user has
        // to ask for a new code.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Seconds left modulo 60, zero-padded: with 45,300 ms left, toSeconds gives 45, so
                // the text starts with "45"; those two characters are what the next line colours.
                String text = String.format(Locale.getDefault(), "%02d", TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60) + "초 후 새 인증번호를 요청하세요";
                Spannable styledText = new SpannableString(text);
                // Span 0 to 2 covers exactly the two digits and relies on the %02d format above.
                styledText.setSpan(new ForegroundColorSpan(Color.parseColor("#ffcc33")), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mTxtRequest.setText(styledText, TextView.BufferType.SPANNABLE);
            }

            @Override
            public void onFinish() {
                // The state-loss variant is used because the timer can fire after the host has
                // saved its state, when a plain dismiss would throw.
                dismissAllowingStateLoss();
            }
        }.start();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops the timer along with the view, so no tick touches mTxtRequest after the view is
        // gone and onFinish does not dismiss a torn-down dialog.
        countDownTimer.cancel();
        super.onDestroyView();
    }

    private View.OnClickListener onButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EtcUtility.hideKeyboard(getActivity());

            // Blank input after trimming shows the invalid-number alert without checking anything.
            String strCode = mEdtAuthNumber.getText().toString().trim();
            if (TextUtils.isEmpty(strCode)) {
                showDialog(getString(R.string.error_invalid_certno));
                return;
            }

            // Korean numbers compare locally against the code from the server; every other number
            // goes through Firebase.
            if (mPhoneNumber.startsWith("+82")) {
                if (!strCode.equals(mCode)) {
                    showDialog(getString(R.string.error_dont_match_verifycode));
                } else {
                    authSuccess();
                }
            } else {
                // mCode serves as the verification id and the typed text as the SMS code.
                PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mCode, strCode);
                // The listener is bound to the activity, so it is dropped if the activity stops
                // before Firebase answers.
                fbAuth.signInWithCredential(credential).addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            authSuccess();
                        } else if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                            // Only an invalid-credential error shows the mismatch alert; other
                            // failures leave the dialog as it was, with no message.
                            showDialog(getString(R.string.error_dont_match_verifycode));
                        }
                    }
                });
            }
        }
    };

    private void authSuccess() {
        // Posts the work to run 500 ms later; the dialog may be detached by then, which the check
        // below allows for.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // instanceof also rejects a null activity, so a detached dialog skips the update
                // but still dismisses.
                if (mTarget == 2 && getActivity() instanceof ProfileEditActivity) { // 프로필수정시
                    ((ProfileEditActivity) getActivity()).updateProfilePhone();
                }
                dismissAllowingStateLoss();
            }
        }, 500);
    }

    private void showDialog(String content) {
        // Uses the context saved in onCreateView, so it only works once the view has been created.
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

/*
 * Shows a full-screen dialog that asks for the product of two random one-digit numbers before
 * letting the user continue. newInstance packs the caller tag, flag and color into arguments,
 * which onCreate reads back. onCreateView picks the factors, keeps their product in mResultInt,
 * and wires one shared listener to the ten digit keys plus delete and close. The listener takes a
 * tens digit and then a units digit. The second digit locks the keypad and calls sendCalculator,
 * which clears the entry either way and, on a correct answer, acts on the flag and dismisses.
 */
package kr.co.pelriza.pelriza.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import java.util.HashMap;
import java.util.Random;

import kr.co.pelriza.pelriza.ChildMainActivity;
import kr.co.pelriza.pelriza.ChildRegisterActivity;
import kr.co.pelriza.pelriza.R;
import kr.co.pelriza.pelriza.SettingActivity;
import kr.co.pelriza.pelriza.util.ApiInterface;
import kr.co.pelriza.pelriza.util.EtcUtility;

public class ProtectDlg extends DialogFragment {
    /**
     * Argument keys shared by newInstance (writer) and onCreate (reader); both must use the same
     * strings.
     */
    private static final String ARG_PARAM1 = "whocall";
    private static final String ARG_PARAM2 = "flag";
    private static final String ARG_PARAM3 = "color";

    private String mWhocall;
    /**
     * Chooses the action after a correct answer: 1 opens child registration, 5 opens settings, 6
     * fetches videos; any other value only resets the entry and leaves the dialog open.
     */
    private Integer mFlag;
    private Integer mColor;

    /**
     * Filled by EtcUtility.getUserParam in onCreateView.
     */
    HashMap<String, String> mUserParam = new HashMap<String, String>();

    private TextView mTxtNumber1;
    private TextView mTxtNumber2;
    private TextView mTxtResult1;
    private TextView mTxtResult2;

    private Button mBtn0, mBtn1, mBtn2, mBtn3, mBtn4, mBtn5, mBtn6, mBtn7, mBtn8, mBtn9;

    private ImageButton mBtnDel;
    private ImageButton mBtnClose;

    private ImageView mImgKey;
    private LinearLayout mLayAnswer;

    /**
     * Expected two-digit product, set in onCreateView and recomputed from the shown factors after
     * a correct answer.
     */
    private int mResultInt = 0;
    private String mResult = "";
    /**
     * mResult1 holds the tens digit and mResult2 the units digit; an empty string means that digit
     * has not been entered yet.
     */
    private String mResult1 = "";
    private String mResult2 = "";

    Context context;
    View view;

    private ApiInterface apiInterface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        // Bundle.getInt returns 0 for a missing key, so an absent flag acts like an unhandled one.
        if (getArguments() != null) {
            mWhocall = getArguments().getString(ARG_PARAM1);
            mFlag = getArguments().getInt(ARG_PARAM2);
            mColor = getArguments().getInt(ARG_PARAM3);
        }
    }

    /**
     * Builds the dialog with its arguments in a Bundle, so onCreate can read them back even when
     * the fragment is recreated.
     */
    public static ProtectDlg newInstance(String whocall, Integer flag, Integer color) {
        ProtectDlg fragment = new ProtectDlg();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, whocall);
        args.putInt(ARG_PARAM2, flag);
        args.putInt(ARG_PARAM3, color);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.activity_protect, container, false);

        // The host activity; sendCalculator uses it for the toast and, for flag 6, casts it to
        // ChildMainActivity.
        context = getActivity();

        EtcUtility eutil = new EtcUtility();
        eutil.getUserParam(context, mUserParam);

        Random rnd = new Random();
        // first number 2 ~ 9; second number chosen so the product has two digits
        int firstNum = rnd.nextInt(8)+2;
        int secondNum = 0;
        // Each case sets the smallest second factor that keeps the product at 10 or more, so the
        // answer is always two digits. For 3, nextInt(6)+4 gives 4 to 9 and products 12 to 27. The
        // largest product is 9 times 9, which is 81. Since firstNum is 2 to 9, the default case
        // never runs.
        switch (firstNum){
            case 2:
                secondNum = rnd.nextInt(5)+5;
                break;
            case 3:
                secondNum = rnd.nextInt(6)+4;
                break;
            case 4:
            case 5:
            case 6:
                secondNum = rnd.nextInt(7)+3;
                break;
            case 7:
            case 8:
            case 9:
                secondNum = rnd.nextInt(8)+2;
                break;
            default:
                secondNum = 9;
                break;
        }
        mResultInt = firstNum * secondNum;

        mImgKey = view.findViewById(R.id.imgKey);
        mLayAnswer = view.findViewById(R.id.layAnswer);

        // The key image stays visible until the first digit is typed; then the answer row replaces
        // it.
        mImgKey.setVisibility(View.VISIBLE);
        mLayAnswer.setVisibility(View.GONE);

        // A single listener instance serves every button and dispatches on the view id.
        CalcOnClickListener calcOnClickListener = new CalcOnClickListener();

        mBtnDel = view.findViewById(R.id.btnDel);
        mBtnDel.setOnClickListener(calcOnClickListener);
        mBtnClose = view.findViewById(R.id.btnClose);
        mBtnClose.setOnClickListener(calcOnClickListener);

        mTxtNumber1 = view.findViewById(R.id.txtNumber1);
        mTxtNumber1.setText(firstNum +"");
        mTxtNumber2 = view.findViewById(R.id.txtNumber2);
        mTxtNumber2.setText(secondNum +"");

        mTxtResult1 = view.findViewById(R.id.txtResult1);
        mTxtResult2 = view.findViewById(R.id.txtResult2);

        mBtn0 = view.findViewById(R.id.btn0);
        mBtn0.setOnClickListener(calcOnClickListener);
        mBtn1 = view.findViewById(R.id.btn1);
        mBtn1.setOnClickListener(calcOnClickListener);
        mBtn2 = view.findViewById(R.id.btn2);
        mBtn2.setOnClickListener(calcOnClickListener);
        mBtn3 = view.findViewById(R.id.btn3);
        mBtn3.setOnClickListener(calcOnClickListener);
        mBtn4 = view.findViewById(R.id.btn4);
        mBtn4.setOnClickListener(calcOnClickListener);
        mBtn5 = view.findViewById(R.id.btn5);
        mBtn5.setOnClickListener(calcOnClickListener);
        mBtn6 = view.findViewById(R.id.btn6);
        mBtn6.setOnClickListener(calcOnClickListener);
        mBtn7 = view.findViewById(R.id.btn7);
        mBtn7.setOnClickListener(calcOnClickListener);
        mBtn8 = view.findViewById(R.id.btn8);
        mBtn8.setOnClickListener(calcOnClickListener);
        mBtn9 = view.findViewById(R.id.btn9);
        mBtn9.setOnClickListener(calcOnClickListener);

        return view;
    }

    public class CalcOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.btnDel:
                    // Delete removes the most recent digit: the units digit if present, otherwise
                    // the tens digit. With both empty, it only re-enables the keys.
                    if(!mResult2.equals("")) {
                        mTxtResult2.setText("");
                        mResult2 = "";
                    } else if(!mResult1.equals("")) {
                        mTxtResult1.setText("");
                        mResult1 = "";
                    }
                    // Makes sure the digit keys accept input again after a deletion.
                    numberClickTrue();

                    break;
                case R.id.btnClose:
                    dismiss();
                    break;
                case R.id.btn0:
                case R.id.btn1:
                case R.id.btn2:
                case R.id.btn3:
                case R.id.btn4:
                case R.id.btn5:
                case R.id.btn6:
                case R.id.btn7:
                case R.id.btn8:
                case R.id.btn9:
                    mImgKey.setVisibility(View.GONE);
                    mLayAnswer.setVisibility(View.VISIBLE);

                    // The digit entered is the button's own label text, read by looking the button
                    // up in the dialog view.
                    Button btn = view.findViewById(v.getId());
                    String number = btn.getText().toString();

                    // For a product of 56, pressing 5 then 6 gives mResult1 "5" and mResult2 "6".
                    if(mResult1.equals("")) {
                        mTxtResult1.setText(number);
                        mResult1 = number;
                    } else {
                        mTxtResult2.setText(number);
                        mResult2 = number;
                        // Locks the keypad before checking, so extra taps cannot add a third digit
                        // while the answer is judged.
                        numberClickFalse();
                        sendCalculator();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void numberClickFalse() {
        mBtn0.setClickable(false);
        mBtn1.setClickable(false);
        mBtn2.setClickable(false);
        mBtn3.setClickable(false);
        mBtn4.setClickable(false);
        mBtn5.setClickable(false);
        mBtn6.setClickable(false);
        mBtn7.setClickable(false);
        mBtn8.setClickable(false);
        mBtn9.setClickable(false);
    }
    public void numberClickTrue() {
        mBtn0.setClickable(true);
        mBtn1.setClickable(true);
        mBtn2.setClickable(true);
        mBtn3.setClickable(true);
        mBtn4.setClickable(true);
        mBtn5.setClickable(true);
        mBtn6.setClickable(true);
        mBtn7.setClickable(true);
        mBtn8.setClickable(true);
        mBtn9.setClickable(true);
    }

    public void sendCalculator() {
        // Joins the digits as text, so "5" and "6" give 56. A leading zero, such as "0" then "7",
        // parses to 7 and can never match a two-digit product.
        mResult = mResult1 + mResult2;
        int resultInt = Integer.parseInt(mResult);

        // On a wrong answer, both digits are cleared and the keypad is restored. The same question
        // stays on screen for another try.
        if(mResultInt != resultInt) {
            Toast.makeText(context, "정답 입력이 잘못되었습니다.\n다시 한번 입력해 주세요.", Toast.LENGTH_SHORT).show();
            mTxtResult2.setText("");
            mResult2 = "";
            mTxtResult1.setText("");
            mResult1 = "";
            mImgKey.setVisibility(View.VISIBLE);
            mLayAnswer.setVisibility(View.GONE);
            numberClickTrue();
        } else {
            mResult = "";
            // The factors shown are unchanged, so this yields the same product. A later attempt
            // (for an unhandled flag) checks against the same answer.
            mResultInt = Integer.parseInt(mTxtNumber1.getText().toString()) * Integer.parseInt(mTxtNumber2.getText().toString());
            mResult2 = "";
            mResult1 = "";
            mTxtResult1.setText("");
            mTxtResult2.setText("");
            mImgKey.setVisibility(View.VISIBLE);
            mLayAnswer.setVisibility(View.GONE);
            numberClickTrue();

            Intent intent;
            if(mFlag == 1) {
                intent = new Intent(getActivity(), ChildRegisterActivity.class);
                intent.putExtra("whocall", mWhocall);
                intent.putExtra("color", mColor);
                // Request code 200. The result returns to this fragment's onActivityResult, and
                // the dialog is dismissed right after the launch.
                startActivityForResult(intent, 200);
                dismiss();
            } else if(mFlag == 5) {
                intent = new Intent(getActivity(), SettingActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing SettingActivity in the task and
                // closes the activities above it, instead of stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                dismiss();
            } else if(mFlag == 6) {
                ((ChildMainActivity)context).fetchVideos(3, "pc");
                // For flag 6, the host activity, which must be a ChildMainActivity for the cast
                // above, fetches videos with arguments 3 and "pc" before the dialog closes.
                dismiss();
            }
        }
    }
}

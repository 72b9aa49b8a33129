/*
 * Blocks leaving this screen until the user answers a multiplication question, then lets them
 * extend or end a countdown timer. Tapping imgSolve builds a calculator dialog with two random
 * factors. Digit buttons fill a two-character answer held in mResult1 and mResult2, and the second
 * digit triggers sendCalculator. A correct answer opens a timer dialog. There the seekbar value,
 * kept in mSeekResult, is either saved to the pref.pelriza preferences and passed to
 * SettingActivity's timer, or the timer is cancelled and the stored settings are reset. The digit,
 * delete and close handling all rely on views bound in showCalculatorDialog, so that dialog must
 * be built first.
 */
package kr.co.pelriza.pelriza;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Random;

public class ProtectingActivity extends AppCompatActivity{

    /**
     * Set in onCreate and used as the context for both dialogs and every toast in this class.
     */
    static Context mContext;

    private int mSettingType = 0;

    /**
     * mResult1 and mResult2 hold the first and second typed digit and stay empty until typed;
     * mResult is their concatenation, built only when the answer is checked.
     */
    private String mResult1 = "", mResult2 = "", mResult = "";
    /**
     * mResultInt is the expected product of the shown factors; mSeekResult is the chosen number of
     * minutes, which starts at 1 and is kept across timer dialogs while the activity lives.
     */
    private int mResultInt = 0, mSeekResult = 1;
    private Dialog dlcalculator, dlseekbar;
    private TextView mTxtNumber1, mTxtNumber2, mTxtResult1, mTxtResult2;
    private Button mBtn0, mBtn1, mBtn2, mBtn3, mBtn4, mBtn5, mBtn6, mBtn7, mBtn8, mBtn9;
    private LinearLayout mLayAnswer;
    private ImageButton mBtnDel, mBtnClose;
    private ImageView mImgKey;
    private ImageButton mImgSolve;
    /**
     * One listener serves imgSolve and every button in the calculator dialog; the digit, delete
     * and close cases use fields bound in showCalculatorDialog, so they only work after that
     * dialog exists.
     */
    private View.OnClickListener onButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.imgSolve:

                    showCalculatorDialog();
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

                    // The first digit swaps the key image for the answer row; a wrong answer in
                    // sendCalculator swaps them back.
                    mImgKey.setVisibility(View.GONE);
                    mLayAnswer.setVisibility(View.VISIBLE);

                    // The digit comes from the button's own label, found in the calculator dialog
                    // by the clicked id.
                    Button btn = dlcalculator.findViewById(v.getId());
                    String digit = btn.getText().toString();

                    // An empty first slot takes the digit; otherwise this is the second digit, so
                    // the answer is complete, further digits are blocked and it is checked at
                    // once. Typing 4 then 2 gives 42.
                    if (mResult1.equals("")) {
                        mTxtResult1.setText(digit);
                        mResult1 = digit;
                    } else {
                        mTxtResult2.setText(digit);
                        mResult2 = digit;

                        numberClickFalse();
                        sendCalculator();
                    }
                    break;

                case R.id.btnDel:

                    // Delete removes the last typed digit, the second before the first, and always
                    // re-enables the digit buttons that a complete answer disabled.
                    if (!mResult2.equals("")) {
                        mTxtResult2.setText("");
                        mResult2 = "";
                    } else {
                        if (!mResult1.equals("")) {
                            mTxtResult1.setText("");
                            mResult1 = "";
                        }
                    }

                    numberClickTrue();
                    break;

                case R.id.btnClose:

                    dlcalculator.dismiss();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protecting);

        mContext = this;

        mImgSolve = findViewById(R.id.imgSolve);
        mImgSolve.setOnClickListener(onButtonClick);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is reported as handled, and the empty onBackPressed override keeps the back
        // action from closing this screen, so only the timer dialog buttons finish it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            super.onKeyDown(keyCode, event);
            return true;
        } else
            return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showCalculatorDialog() {

        // Each tap builds a fresh dialog and rebinds every view field, so the fields always point
        // at the latest calculator.
        dlcalculator = new Dialog(mContext, R.style.CustomDialogTheme);
        dlcalculator.setContentView(R.layout.activity_protect);
        dlcalculator.show();

        Random rnd = new Random();
        // The first factor is 2 to 9, and each case raises the second factor's lower bound so
        // every product is between 10 and 81, always two digits to match the two answer slots. For
        // example, 2 pairs with 5 to 9 (10 to 18) and 7 pairs with 2 to 9 (14 to 63).
        int randomNumber1 = rnd.nextInt(8) + 2;
        int randomNumber2;

        switch(randomNumber1) {

            case 2:
                randomNumber2 = rnd.nextInt(5) + 5;
                break;
            case 3:
                randomNumber2 = rnd.nextInt(6) + 4;
                break;
            case 4:
            case 5:
            case 6:
                randomNumber2 = rnd.nextInt(7) + 3;
                break;
            case 7:
            case 8:
            case 9:
                randomNumber2 = rnd.nextInt(8) + 2;
                break;
            default:
                randomNumber2 = 9;
                break;
        }

        mResultInt = randomNumber1 * randomNumber2;
        // A new question starts with no digit typed, whatever a closed calculator left.
        mResult1 = "";
        mResult2 = "";

        mImgKey = dlcalculator.findViewById(R.id.imgKey);
        mLayAnswer = dlcalculator.findViewById(R.id.layAnswer);

        // The key image shows until the first digit is typed, and the answer row stays hidden
        // until then.
        mImgKey.setVisibility(View.VISIBLE);
        mLayAnswer.setVisibility(View.GONE);

        mBtnDel = dlcalculator.findViewById(R.id.btnDel);
        mBtnDel.setOnClickListener(onButtonClick);
        mBtnClose = dlcalculator.findViewById(R.id.btnClose);
        mBtnClose.setOnClickListener(onButtonClick);

        mTxtNumber1 = dlcalculator.findViewById(R.id.txtNumber1);
        mTxtNumber1.setText(randomNumber1 + "");
        mTxtNumber2 = dlcalculator.findViewById(R.id.txtNumber2);
        mTxtNumber2.setText(randomNumber2 + "");

        mTxtResult1 = dlcalculator.findViewById(R.id.txtResult1);
        mTxtResult2 = dlcalculator.findViewById(R.id.txtResult2);

        mBtn0 = dlcalculator.findViewById(R.id.btn0);
        mBtn0.setOnClickListener(onButtonClick);
        mBtn1 = dlcalculator.findViewById(R.id.btn1);
        mBtn1.setOnClickListener(onButtonClick);
        mBtn2 = dlcalculator.findViewById(R.id.btn2);
        mBtn2.setOnClickListener(onButtonClick);
        mBtn3 = dlcalculator.findViewById(R.id.btn3);
        mBtn3.setOnClickListener(onButtonClick);
        mBtn4 = dlcalculator.findViewById(R.id.btn4);
        mBtn4.setOnClickListener(onButtonClick);
        mBtn5 = dlcalculator.findViewById(R.id.btn5);
        mBtn5.setOnClickListener(onButtonClick);
        mBtn6 = dlcalculator.findViewById(R.id.btn6);
        mBtn6.setOnClickListener(onButtonClick);
        mBtn7 = dlcalculator.findViewById(R.id.btn7);
        mBtn7.setOnClickListener(onButtonClick);
        mBtn8 = dlcalculator.findViewById(R.id.btn8);
        mBtn8.setOnClickListener(onButtonClick);
        mBtn9 = dlcalculator.findViewById(R.id.btn9);
        mBtn9.setOnClickListener(onButtonClick);
    }

    // 계산기 결과 확인
    public void sendCalculator() {

        // Both digits are set when this runs, so the parse sees a two-digit string such as 42 and
        // the check is a plain integer compare with mResultInt.
        mResult = mResult1 + mResult2;
        int typedAnswer = Integer.parseInt(mResult);

        // A wrong answer clears both digits and their views, restores the key image and re-enables
        // input; the question and its product stay the same.
        if (mResultInt != typedAnswer) {
            Toast.makeText(mContext, "정답 입력이 잘못되었습니다.\n다시 한번 입력해 주세요.", Toast.LENGTH_SHORT).show();
            mTxtResult2.setText("");
            mResult2 = "";
            mTxtResult1.setText("");
            mResult1 = "";

            mImgKey.setVisibility(View.VISIBLE);
            mLayAnswer.setVisibility(View.GONE);

            numberClickTrue();
        } else {

            // 정답 입력 성공후 초기화
            mResult = "";
            mResultInt = 0;
            mResult2 = "";
            mResult1 = "";

            // The calculator dialog stays open underneath, and every way out of the timer dialog
            // dismisses it as well.
            showSeekbarDialog();
        }
    }

    private void showSeekbarDialog() {

        dlseekbar = new Dialog(mContext, R.style.CustomDialogTheme);
        dlseekbar.setContentView(R.layout.dialog_timer_setting);
        dlseekbar.show();

        RelativeLayout layDialog = dlseekbar.findViewById(R.id.layDialog);
        final TextView mTxtResult = dlseekbar.findViewById(R.id.txtResult);
        SeekBar timeSeek = dlseekbar.findViewById(R.id.seekbar);
        // The seekbar and its label start from the last chosen minutes, which is 1 on first use.
        timeSeek.setProgress(mSeekResult);
        mTxtResult.setText(mSeekResult + " 분");

        // Tapping the dialog's outer layout closes both dialogs without saving anything or
        // touching the timer.
        layDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlseekbar.dismiss();
                // The solved calculator closes too; solving again asks a new question.
                dlcalculator.dismiss();
            }
        });

        timeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Progress 0 and 61 are skipped, so the previous value stays in both the label and
                // mSeekResult.
                if (progress != 0 && progress != 61) {
                    mTxtResult.setText(progress + " 분");
                    mSeekResult = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        TextView title = dlseekbar.findViewById(R.id.title);
        title.setText("시간 완료!");
        TextView content = dlseekbar.findViewById(R.id.content);
        content.setText("시간을 추가하거나 종료해 주세요.");
        Button dialogButton = dlseekbar.findViewById(R.id.bt_cancel);
        dialogButton.setText("타이머 종료");
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ending the timer cancels SettingActivity's countdown if one exists, finishes
                // this screen, and stores SettingType 0 with SeekResult reset to 1; commit writes
                // synchronously.
                if(SettingActivity.SettingCountDownTimer != null) SettingActivity.SettingCountDownTimer.cancel();

                finish();

                SharedPreferences prefs =getSharedPreferences("pref.pelriza", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("SettingType", 0);
                editor.putInt("SeekResult", 1);
                editor.commit();

                mSettingType = 0;
                dlseekbar.dismiss();
                dlcalculator.dismiss();
            }
        });
        Button dialogConfirm = dlseekbar.findViewById(R.id.bt_confirm);
        dialogConfirm.setText("확인");
        dialogConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Confirming saves SettingType 1 and the chosen minutes, finishes this screen and
                // starts SettingActivity's timer with the minutes times 60, so 5 minutes passes
                // 300.
                Toast.makeText(mContext, "타이머가 " +mSeekResult + "분 설정되었습니다.", Toast.LENGTH_LONG).show();

                SharedPreferences prefs =KireApplication.getAppContext().getSharedPreferences("pref.pelriza",MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("SettingType", 1);
                editor.putInt("SeekResult", mSeekResult);
                editor.commit();

                finish();
                mSettingType = 1;

                //타이머
                ((SettingActivity)SettingActivity.context).startTimer(mSeekResult * 60);
                dlcalculator.dismiss();
                dlseekbar.dismiss();
            }
        });
    }

    /**
     * Called once the second digit is in, so no third digit can be typed before the check.
     */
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

    /**
     * Undoes numberClickFalse after a delete or a wrong answer, so a new answer can be typed.
     */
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

    @Override
    public void onBackPressed() {
    }
}

/*
 * Collects a parent name and up to three children's names, genders and birth dates during sign-up,
 * then hands them on to JoinPhoneActivity. The SNS values and email from the starting intent are
 * passed through unchanged. The parent name field is prefilled from that intent. Each birth view
 * opens one shared date picker, and mChildOrder tells the picker callback which row to fill, so it
 * must be set before the dialog opens. The add button reveals child rows one at a time, and only
 * once the last visible row has a name and a birth date.
 */
package kr.co.pelriza.pelriza;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import kr.co.pelriza.pelriza.util.AndroidBug5497Workaround;
import kr.co.pelriza.pelriza.util.EtcUtility;

public class JoinNameActivity extends AppCompatActivity {
    Context context;
    /**
     * Set in onCreate for tablets and for screens whose aspect ratio falls inside the thresholds
     * below.
     */
    boolean isTaller=false;

    private ImageButton mBtnClose;
    private ImageView mImgSend;
    private TextView mTxtAlert;
    private EditText mEdtName, mEdtChildName1, mEdtChildName2, mEdtChildName3;
    private LinearLayout mLayChild1, mLayChild2, mLayChild3;
    private TextView mTxtAdd;
    private RadioGroup mRadioGender1, mRadioGender2, mRadioGender3;
    private TextView mTxtBirth1, mTxtBirth2, mTxtBirth3;

    /**
     * Row number (1 to 3) that the next picked date is written into. Each birth view's listener
     * sets it just before calling openDatePicker; any other value falls back to row 1.
     */
    private int mChildOrder = 1;
    /**
     * Reused on every send and cleared first. It is always filled with nine keys (childname,
     * childsex and childbirth, each suffixed 1 to 3), including rows that are still hidden.
     */
    private HashMap<String, String> mChildPostParam = new HashMap<>();

    /**
     * Empty defaults remain when the starting intent lacks the matching extra.
     */
    private String mSns = "";
    private String mSnsId = "";
    private String mSnsToken = "";
    private String mName = "";
    private String mEmail = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_joinname);

        //@즉,측 하단 네비바와 키패드가 겹치는문제 해결.
        //전체화면-키패드
        AndroidBug5497Workaround.assistActivity(this);

        DisplayMetrics dm = new DisplayMetrics();

        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        float height = dm.heightPixels;//화면의 세로 픽셀
        float width = dm.widthPixels;//화면의 가로 픽셀
        // Height-to-width ratio. Portrait 1536x2048 gives 1.33, under 1.5, so the screen counts as
        // taller. Landscape 2048x1536 gives 0.75, over 0.7, so it counts too. A typical 1080x1920
        // phone gives 1.78 and does not.
        float ratio = height/width;//화면의 세로 픽셀이 가로보다 큰경우(태블릿,)
        if (height > width && ratio < 1.5F) {
            isTaller =true;
        }
        //화면의 가로 픽셀이 세로보다 큰경우
        if (height < width && ratio > 0.7F) {
            isTaller =true;
        }
        // The tablet resource flag sets isTaller regardless of the ratio tests above.
        if (getResources().getBoolean(R.bool.isTablet)) {
            isTaller = true;
        }


        View decorView = getWindow().getDecorView();
        // Adds hide-navigation, fullscreen and sticky-immersive flags to the current flags. The
        // SDK checks match the API levels where each flag first exists. With sticky immersive, a
        // swipe shows the bars only briefly instead of clearing the flags.
        int uiOption = getWindow().getDecorView().getSystemUiVisibility();
        if(Build.VERSION.SDK_INT >= 14) {
            uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        }
        if (Build.VERSION.SDK_INT >= 16) {
            uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= 19) {
            uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        decorView.setSystemUiVisibility(uiOption);

        // Each extra overwrites its default only when present, so a partial intent still leaves
        // usable empty strings.
        Intent intent = getIntent();
        if (intent.hasExtra("sns")) {
            mSns = intent.getStringExtra("sns");
        }
        if (intent.hasExtra("sns_id")) {
            mSnsId = intent.getStringExtra("sns_id");
        }
        if (intent.hasExtra("name")) {
            mName = intent.getStringExtra("name");
        }
        if (intent.hasExtra("email")) {
            mEmail = intent.getStringExtra("email");
        }
        if (intent.hasExtra("sns_token")) {
            mSnsToken = intent.getStringExtra("sns_token");
        }

        mBtnClose = findViewById(R.id.btnClose);
        mBtnClose.setOnClickListener(onButtonClick);
        mImgSend = findViewById(R.id.imgSend);
        mImgSend.setOnClickListener(onButtonClick);
        mTxtAlert = findViewById(R.id.txtAlert);
        mEdtName = findViewById(R.id.edtName);
        // Prefills the parent name from the SNS-provided name, which the user may edit before
        // sending.
        mEdtName.setText(mName);
        mLayChild1 = findViewById(R.id.layChild1);
        mLayChild2 = findViewById(R.id.layChild2);
        mLayChild3 = findViewById(R.id.layChild3);
        mEdtChildName1 = findViewById(R.id.edtChildName1);
        mEdtChildName2 = findViewById(R.id.edtChildName2);
        mEdtChildName3 = findViewById(R.id.edtChildName3);
        mRadioGender1 = findViewById(R.id.radioGender1);
        mRadioGender2 = findViewById(R.id.radioGender2);
        mRadioGender3 = findViewById(R.id.radioGender3);
        mTxtBirth1 = findViewById(R.id.txtBirth1);
        // mChildOrder must be assigned before openDatePicker, because the dialog callback reads it
        // later to choose the target text view.
        mTxtBirth1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChildOrder = 1;
                openDatePicker();
            }
        });
        mTxtBirth2 = findViewById(R.id.txtBirth2);
        mTxtBirth2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChildOrder = 2;
                openDatePicker();
            }
        });
        mTxtBirth3 = findViewById(R.id.txtBirth3);
        mTxtBirth3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChildOrder = 3;
                openDatePicker();
            }
        });
        mTxtAdd = findViewById(R.id.txtAdd);
        mTxtAdd.setOnClickListener(onButtonClick);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Shared by the close, send and add views and dispatched on view id.
     */
    private View.OnClickListener onButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imgSend:
                    // Hides the keyboard before validation, so an error written to mTxtAlert is
                    // not covered.
                    EtcUtility.hideKeyboard(context);

                    if (!validateInfo()) {
                        return;
                    }

                    // Gender is "1" only when the male button is checked. Otherwise it is "2",
                    // which also covers an unchecked group on a hidden row, since validateInfo
                    // checks gender only for visible rows.
                    String child1Gender = "2";
                    if (mRadioGender1.getCheckedRadioButtonId() == R.id.genderM1) {
                        child1Gender = "1";
                    }

                    String child2Gender = "2";
                    if (mRadioGender2.getCheckedRadioButtonId() == R.id.genderM2) {
                        child2Gender = "1";
                    }

                    String child3Gender = "2";
                    if (mRadioGender3.getCheckedRadioButtonId() == R.id.genderM3) {
                        child3Gender = "1";
                    }

                    // Clearing first keeps values from an earlier send from carrying over.
                    mChildPostParam.clear();
                    mChildPostParam.put("childname1", mEdtChildName1.getText().toString().trim());
                    mChildPostParam.put("childsex1", child1Gender);
                    mChildPostParam.put("childbirth1", mTxtBirth1.getText().toString().trim());

                    mChildPostParam.put("childname2", mEdtChildName2.getText().toString().trim());
                    mChildPostParam.put("childsex2", child2Gender);
                    mChildPostParam.put("childbirth2", mTxtBirth2.getText().toString().trim());

                    mChildPostParam.put("childname3", mEdtChildName3.getText().toString().trim());
                    mChildPostParam.put("childsex3", child3Gender);
                    mChildPostParam.put("childbirth3", mTxtBirth3.getText().toString().trim());

                    Intent intent = new Intent(context, JoinPhoneActivity.class);
                    intent.putExtra("sns", mSns);
                    intent.putExtra("sns_id", mSnsId);
                    intent.putExtra("sns_token", mSnsToken);
                    intent.putExtra("name", mEdtName.getText().toString().trim());
                    intent.putExtra("email", mEmail);
                    // HashMap is Serializable, so the whole map travels as one serializable extra.
                    intent.putExtra("child", mChildPostParam);
                    // This activity is not finished here, so Back from the next screen returns to
                    // this form with its entries kept.
                    startActivity(intent);

                    break;
                case R.id.txtAdd:
                    // Checks run from row 3 downward, so the highest visible row decides what
                    // happens. For example, with rows 1 and 2 visible, row 2's name and birth are
                    // checked and row 3 is shown. Gender is not checked here; validateInfo checks
                    // it on send.
                    if (mLayChild3.getVisibility() == View.VISIBLE) {
                        mTxtAlert.setText("아이는 3명 까지만 등록 가능합니다.");
                    } else if (mLayChild2.getVisibility() == View.VISIBLE) {
                        String child2Name = mEdtChildName2.getText().toString().trim();
                        String child2Birth = mTxtBirth2.getText().toString().trim();
                        // Names must be at least 2 characters after trimming. A picked date is
                        // always 10 characters, such as 2020-03-05, so a shorter birth text means
                        // no date was chosen.
                        if (TextUtils.isEmpty(child2Name) || child2Name.length() < 2) {
                            mTxtAlert.setText("아이 이름은 2자 이상입니다");
                            return;
                        }
                        if (TextUtils.isEmpty(child2Birth) || child2Birth.length() < 10) {
                            mTxtAlert.setText("아이 생년월일을 입력해 주세요");
                            return;
                        }
                        mLayChild3.setVisibility(View.VISIBLE);
                    } else if (mLayChild1.getVisibility() == View.VISIBLE) {
                        String child1Name = mEdtChildName1.getText().toString().trim();
                        String child1Birth = mTxtBirth1.getText().toString().trim();
                        if (TextUtils.isEmpty(child1Name) || child1Name.length() < 2) {
                            mTxtAlert.setText("아이 이름은 2자 이상입니다");
                            return;
                        }
                        if (TextUtils.isEmpty(child1Birth) || child1Birth.length() < 10) {
                            mTxtAlert.setText("아이 생년월일을 입력해 주세요");
                            return;
                        }
                        mLayChild2.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.btnClose:
                    EtcUtility.hideKeyboard(context);
                    finish();
                    break;
            }
        }
    };

    /**
     * Runs the checks in screen order. The first failure writes its message to mTxtAlert and
     * returns false, so only one message shows at a time. Checks for a row are skipped while that
     * row is hidden.
     */
    private boolean validateInfo() {
        String parentName = mEdtName.getText().toString().trim();
        String child1Name = mEdtChildName1.getText().toString().trim();
        String child1Birth = mTxtBirth1.getText().toString().trim();
        String child2Name = mEdtChildName2.getText().toString().trim();
        String child2Birth = mTxtBirth2.getText().toString().trim();
        String child3Name = mEdtChildName3.getText().toString().trim();
        String child3Birth = mTxtBirth3.getText().toString().trim();

        // The parent name is required whatever the child rows show.
        if (TextUtils.isEmpty(parentName) || parentName.length() < 2) {
            mTxtAlert.setText("부모 이름은 2자 이상입니다");
            return false;
        }
        if (mLayChild1.getVisibility() == View.VISIBLE && (TextUtils.isEmpty(child1Name) || child1Name.length() < 2)) {
            mTxtAlert.setText("아이 이름은 2자 이상입니다");
            return false;
        }
        if (mLayChild1.getVisibility() == View.VISIBLE && mRadioGender1.getCheckedRadioButtonId() == -1) {
            mTxtAlert.setText("아이 성별을 입력해 주세요");
            return false;
        }
        if (mLayChild1.getVisibility() == View.VISIBLE && (TextUtils.isEmpty(child1Birth) || child1Birth.length() < 10)) {
            mTxtAlert.setText("아이 생년월일을 입력해 주세요");
            return false;
        }
        if (mLayChild2.getVisibility() == View.VISIBLE && (TextUtils.isEmpty(child2Name) || child2Name.length() < 2)) {
            mTxtAlert.setText("아이 이름은 2자 이상입니다");
            return false;
        }
        // Duplicate names are compared after trimming and are case-sensitive. Row 2 is checked
        // against row 1, and row 3 against both.
        if (mLayChild2.getVisibility() == View.VISIBLE && child1Name.equals(child2Name)) {
            mTxtAlert.setText("같은 이름의 자녀가 있습니다");
            return false;
        }
        if (mLayChild2.getVisibility() == View.VISIBLE && mRadioGender2.getCheckedRadioButtonId() == -1) {
            mTxtAlert.setText("아이 성별을 입력해 주세요");
            return false;
        }
        if (mLayChild2.getVisibility() == View.VISIBLE && (TextUtils.isEmpty(child2Birth) || child2Birth.length() < 10)) {
            mTxtAlert.setText("아이 생년월일을 입력해 주세요");
            return false;
        }
        if (mLayChild3.getVisibility() == View.VISIBLE && (TextUtils.isEmpty(child3Name) || child3Name.length() < 2)) {
            mTxtAlert.setText("아이 이름은 2자 이상입니다");
            return false;
        }
        if (mLayChild3.getVisibility() == View.VISIBLE && child2Name.equals(child3Name)) {
            mTxtAlert.setText("같은 이름의 자녀가 있습니다");
            return false;
        }
        if (mLayChild3.getVisibility() == View.VISIBLE && child1Name.equals(child3Name)) {
            mTxtAlert.setText("같은 이름의 자녀가 있습니다");
            return false;
        }
        if (mLayChild3.getVisibility() == View.VISIBLE && mRadioGender3.getCheckedRadioButtonId() == -1) {
            mTxtAlert.setText("아이 성별을 입력해 주세요");
            return false;
        }
        if (mLayChild3.getVisibility() == View.VISIBLE && (TextUtils.isEmpty(child3Birth) || child3Birth.length() < 10)) {
            mTxtAlert.setText("아이 생년월일을 입력해 주세요");
            return false;
        }
        return true;
    }

    /**
     * Opens on today's date and writes the chosen date into the birth view picked by mChildOrder.
     */
    public void openDatePicker() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        /*
         * Initiate DatePicker dialog
         */
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar cal = Calendar.getInstance();
                // DatePicker months are 0-based like Calendar's, so they pass straight through.
                // Picking 5 March 2020 gives month 2 and the text "2020-03-05".
                cal.set(year, month, dayOfMonth);

                // The yyyy-MM-dd pattern always gives 10 characters, which is the length the birth
                // checks in this class require.
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd"); //final format
                String fDate = fmt.format(cal.getTime());

                switch (mChildOrder) {
                    case 1:
                        mTxtBirth1.setText(fDate);
                        break;
                    case 2:
                        mTxtBirth2.setText(fDate);
                        break;
                    case 3:
                        mTxtBirth3.setText(fDate);
                        break;
                    // Any order outside 1 to 3 writes to row 1.
                    default:
                        mTxtBirth1.setText(fDate);
                        break;
                }

            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        // Caps the picker at the current time, so future birth dates cannot be chosen.
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime()); //Set max date as todays date & time
        datePickerDialog.show();
    }
}

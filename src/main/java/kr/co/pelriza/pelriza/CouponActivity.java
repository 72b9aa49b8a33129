/*
 * Lets a logged-in user type a coupon code and redeem it on the server. onCreate splits the stored
 * access key into user id and key, works out the isTaller flag from the screen ratio, hides the
 * system bars and wires both buttons to one click listener. Send hides the keyboard, checks that
 * the code is not blank, then regcoupon posts it. On success the current user's payed_st is set to
 * 2 and a success fragment shows the server's message; otherwise an alert shows the server's
 * message or a generic error.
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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

import kr.co.pelriza.pelriza.fragment.DialogSuccessFragment;
import kr.co.pelriza.pelriza.model.CurData;
import kr.co.pelriza.pelriza.model.WrapReturnObj;
import kr.co.pelriza.pelriza.util.APIClient;
import kr.co.pelriza.pelriza.util.ApiInterface;
import kr.co.pelriza.pelriza.util.EtcUtility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CouponActivity extends AppCompatActivity {

    private ImageButton mBtnClose;
    private TextView mTxtSend;
    private EditText mEdtCoupon;

    /**
     * mID and mAccessKey are the two halves of the stored access key, split at the comma in
     * onCreate and sent with every coupon request.
     */
    private String mID = null;
    private String mAccessKey = null;
    /**
     * Screen-shape flag. Portrait 1920x1080 gives 1.78, not below 1.5, so it stays false;
     * 2048x1536 gives 1.33, so it becomes true. Landscape 1536x2048 gives 0.75, above 0.7, so it
     * becomes true. A tablet resource forces it true.
     */
    boolean isTaller = false;
    private Context mContext = null;
    /**
     * Cleared at the start of each request, so a failed HTTP call falls back to the generic error
     * string rather than an older server message.
     */
    private String mErrMsg = null;
    private boolean mRet = true;
    /**
     * Reused for each request and cleared before it is filled.
     */
    private HashMap<String, String> mPostParam = new HashMap<>();
    boolean bprogress = false;
    HashMap<String, String> mUserParam = new HashMap<>();
    private int mIsMember = 0;

    private View decorView;
    private int uiOption;
    private ApiInterface apiInterface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        mContext = this;

        mIsMember = new EtcUtility().getUserParam(this, mUserParam);
        String accessKey = EtcUtility.getAccessKey(mContext);
        // Without an access key the login screen is started and the rest of setup is skipped.
        if (accessKey == null){
            startActivity(new Intent(mContext, LoginActivity.class));
            return;
        }
        // The key is expected to hold at least one comma: the part before it is the user id and
        // the part after it is the access key.
        String[] keys = accessKey.split(",");
        mID = keys[0];
        mAccessKey = keys[1];

        DisplayMetrics dm = new DisplayMetrics();

        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);

        float h = dm.heightPixels;
        float w = dm.widthPixels;
        float ratio = h / w;
        if (h > w && ratio < 1.5f)
            isTaller = true;
        if (h < w && ratio > 0.7f)
            isTaller = true;
        if (getResources().getBoolean(R.bool.isTablet))
            isTaller = true;

        decorView = getWindow().getDecorView();
        uiOption = getWindow().getDecorView().getSystemUiVisibility();
        // Each flag is added only on an API level that supports it. Immersive sticky lets the user
        // swipe the bars in briefly and hides them again afterwards.
        if (Build.VERSION.SDK_INT >= 14) {
            uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; //hide navi bar
        }
        if (Build.VERSION.SDK_INT >= 16) {
            uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN; //hide status bar.
        }
        if (Build.VERSION.SDK_INT >= 19) {
            uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;//만약 사용자가 상태바와 네비게이션 바를 당길경우, (이때, 어플리케이션에 손가락이 닿는 경우 hide 상태로 다시 변경)
        }
        decorView.setSystemUiVisibility(uiOption);

        mBtnClose = findViewById(R.id.btnClose);
        mBtnClose.setOnClickListener(onButtonClick);

        mTxtSend = findViewById(R.id.txtSend);
        mTxtSend.setOnClickListener(onButtonClick);

        mEdtCoupon = findViewById(R.id.edtCoupon);
    }

    /**
     * One listener serves both buttons and dispatches on the clicked view's id.
     */
    private View.OnClickListener onButtonClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnClose:
                    finish();
                    break;
                case R.id.txtSend:
                    EtcUtility.hideKeyboard(mContext);

                    if (!validateInfo()) {
                        return;
                    }

                    regcoupon();
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void regcoupon() {

        // Marks a request as pending; every callback path resets it.
        bprogress = true;
        mPostParam.clear();
        mErrMsg = null;
        mPostParam.put("user_id", mID);
        mPostParam.put("access_key", mAccessKey);
        mPostParam.put("coupon_code", mEdtCoupon.getText().toString().trim());
        // m_os is always "G".
        mPostParam.put("m_os", "G");

        apiInterface = APIClient.getApiClient().create(ApiInterface.class);
        apiInterface.regcoupon(mPostParam).enqueue(new Callback<WrapReturnObj>() {
            @Override
            public void onResponse(Call<WrapReturnObj> call, Response<WrapReturnObj> response) {
                if (response.isSuccessful()) {
                    WrapReturnObj data = response.body();
                    // rscode 1 means the coupon was accepted; payed_st is then set to 2 on the
                    // locally cached user.
                    if (data.rscode == 1){
                        CurData.getUser().setPayed_st(2);

                        String msg = data.msg;
                        // With an empty server message no success screen is shown, although the
                        // local user has already been updated.
                        if (!msg.equals("")){

                            DialogSuccessFragment fragment = new DialogSuccessFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("mType", "Coupon");
                            bundle.putString("mMsg", msg);
                            fragment.setArguments(bundle);
                            // The success fragment is added over the activity's content and put on
                            // the back stack, so Back removes it.
                            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).addToBackStack(null).commit();
                        }
                        bprogress = false;

                    } else {

                        mErrMsg = data.msg;
                        showDialog(mErrMsg, false);
                        bprogress = false;
                    }
                } else {
                    // Non-2xx responses and transport failures both show the generic error,
                    // because mErrMsg was cleared when the request started.
                    if (mErrMsg == null) {
                        mErrMsg = getString(R.string.global_occur_error);
                    }
                    showDialog(mErrMsg, false);
                    bprogress = false;
                }
            }

            @Override
            public void onFailure(Call<WrapReturnObj> call, Throwable t) {
                if (mErrMsg == null) {
                    mErrMsg = getString(R.string.global_occur_error);
                }
                showDialog(mErrMsg, false);
                bprogress = false;
            }
        });
    }

    /**
     * When bExit is true, closing the alert also performs a back press.
     */
    private void showDialog(String message, final boolean bExit) {

        AlertDialog.Builder alldlg = new AlertDialog.Builder(
                CouponActivity.this, R.style.AlertDialogTheme);
        // AlertDialog 셋팅
        alldlg
                .setMessage(message)
                .setNegativeButton(getString(R.string.global_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // 아무런 작업도 하지 않고 Dialog만 닫기.
                        dialog.dismiss();

                        if (bExit) {
                            onBackPressed();
                        }
                    }
                });
        // 다이얼로그 보여주기
        alldlg.show();
    }

    /**
     * The code is trimmed first, so input made only of spaces counts as empty and is rejected.
     */
    private boolean validateInfo() {

        String coupon = mEdtCoupon.getText().toString().trim();

        if (TextUtils.isEmpty(coupon)) {

            showDialog("코드를 입력해 주세요", false);
            return false;
        }
        return true;
    }
}

/*
 * Collects a password for sign-up, merges it with the profile, child and SNS values passed in the
 * launching Intent, and posts all of it to the join API through Retrofit. onCreate copies the
 * Intent extras into fields, starts an asynchronous FCM token fetch and builds a consent line
 * whose two clickable spans open a WebView dialog with the terms or privacy page. The save button
 * runs validateInfo and then retroSignup. A successful join stores the user and calls userLogin,
 * whose default-child request then replaces the task with ChildMainActivity; errors surface
 * through showDialog or the log.
 */
package kr.co.pelriza.pelriza;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.kakao.ad.common.json.CompleteRegistration;
import com.kakao.ad.tracker.KakaoAdTracker;

import java.util.HashMap;

import kr.co.pelriza.pelriza.config.ConstValue;
import kr.co.pelriza.pelriza.model.ChildObj;
import kr.co.pelriza.pelriza.model.CurData;
import kr.co.pelriza.pelriza.model.UserObj;
import kr.co.pelriza.pelriza.model.WrapReturnObj;
import kr.co.pelriza.pelriza.util.APIClient;
import kr.co.pelriza.pelriza.util.AndroidBug5497Workaround;
import kr.co.pelriza.pelriza.util.ApiInterface;
import kr.co.pelriza.pelriza.util.EtcUtility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JoinPasswordActivity extends AppCompatActivity {
    private Context context;

    /**
     * Set in onCreate from the screen aspect ratio or the tablet resource flag.
     */
    boolean isTaller = false;
    /**
     * Cleared at the start of each retroSignup call and filled from the server message when the
     * join is rejected.
     */
    private String mErrMsg = null;
    private boolean mRet = true;

    /**
     * Reused across submissions; retroSignup clears it before refilling, so keys from an earlier
     * attempt never leak into the next request.
     */
    private HashMap<String, String> mPostParam = new HashMap<String, String>();
    private String mSns = "", mSnsId= "", mSnsToken = "";
    private String mName = "", mEmail = "", mPhone = "", mPhonecode = "";
    /**
     * Stays empty until the instance-id task succeeds, so a join sent before then carries an empty
     * m_did.
     */
    private String mFcmToken = "";

    private HashMap<String, String> mChild = new HashMap<String, String>();
    /**
     * Each child slot keeps its default unless onCreate finds a long enough value in the child
     * extra; the sex fields default to "2".
     */
    private String mChildName1 = "", mChildSex1 = "2", mChildBirth1 = "";
    private String mChildName2 = "", mChildSex2 = "2", mChildBirth2 = "";
    private String mChildName3 = "", mChildSex3 = "2", mChildBirth3 = "";

    private View decorView;
    private int                 uiOption;

    private FirebaseAuth        fbAuth;
    private FirebaseAnalytics   mFirebaseAnalytics;
    private ApiInterface        apiInterface;

    private ImageButton         mBtnClose;
    private EditText            mEdtPassword, mEdtRePassword;
    private TextView            mTxtJoinAgree;
    private LinearLayout        mLaySave;

    /**
     * Order matters: the layout must be set before the findViewById calls, and the child map must
     * come from the Intent before the slot fields are read from it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;

        setContentView(R.layout.activity_joinpassword);
        AndroidBug5497Workaround.assistActivity(this);

        // Example: a 1080x1920 portrait screen gives ratio 1.78, which is not below 1.5, so
        // isTaller stays false; a 1024x1280 screen gives 1.25 and sets it. Landscape needs
        // height/width above 0.7, so 1920x1080 (0.5625) does not qualify.
        DisplayMetrics metrics = new DisplayMetrics();
        
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        float ftall = metrics.heightPixels;
        float fwide = metrics.widthPixels;
        float fratio = (ftall / fwide);
        if( ftall > fwide && fratio < 1.5f) isTaller = true;
        if( ftall < fwide && fratio > 0.7f) isTaller = true;

        // The tablet resource flag sets isTaller regardless of the measured ratio.
        if( getResources().getBoolean(R.bool.isTablet)) isTaller = true;

        decorView = getWindow().getDecorView();
        // Starts from the current visibility bits and ORs in each flag only on SDK levels that
        // define it, then applies them together.
        uiOption = getWindow().getDecorView().getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= 14) uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if (Build.VERSION.SDK_INT >= 16) uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= 19) uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOption);

        fbAuth = FirebaseAuth.getInstance();
        // Asynchronous: the listener is bound to this activity and writes mFcmToken whenever the
        // token arrives, which may be after the user has already submitted.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        mFcmToken = instanceIdResult.getToken();
                    }
                });

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Intent intent = getIntent();
        mSns = intent.getStringExtra("sns");
        mSnsId = intent.getStringExtra("sns_id");
        mSnsToken = intent.getStringExtra("sns_token");
        mName = intent.getStringExtra("name");
        mEmail = intent.getStringExtra("email");
        mPhone = intent.getStringExtra("phone");
        mPhonecode = intent.getStringExtra("phonecode");

        // Each child value is accepted only if present and, for names and birth dates, at least 2
        // and 10 characters long respectively; otherwise the field keeps its default.
        mChild = (HashMap<String, String>) intent.getSerializableExtra("child");
        String value = mChild.get("childname1");
        if (value != null && value.length() >= 2) mChildName1 = value;
        value = mChild.get("childsex1");
        if (value != null) mChildSex1 = value;
        value = mChild.get("childbirth1");
        if (value != null && value.length() >= 10) mChildBirth1 = value;
        value = mChild.get("childname2");
        if (value != null && value.length() >= 2) mChildName2 = value;
        value = mChild.get("childsex2");
        if (value != null) mChildSex2 = value;
        value = mChild.get("childbirth2");
        if (value != null && value.length() >= 10) mChildBirth2 = value;
        value = mChild.get("childname3");
        if (value != null && value.length() >= 2) mChildName3 = value;
        value = mChild.get("childsex3");
        if (value != null) mChildSex3 = value;
        value = mChild.get("childbirth3");
        if (value != null && value.length() >= 10) mChildBirth3 = value;

        mBtnClose = findViewById(R.id.btnClose);
        mBtnClose.setOnClickListener(onButtonClick);

        mEdtPassword = findViewById(R.id.edtPassword);
        mEdtRePassword = findViewById(R.id.edtRePassword);

        mTxtJoinAgree = findViewById(R.id.txtJoinAgree);

        // Span ranges are counted back from the current end right after each append: "서비스 약관" is 6
        // characters and "개인정보 취급방침" is 9, which is why the offsets are 6 and 9. Changing either
        // text means changing its offset.
        SpannableStringBuilder ssb = new SpannableStringBuilder("‘가입 및 동의’를 누르시면, ");
        ssb.append("서비스 약관");
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                showDocDialog(1);
            }
        }, ssb.length()-6, ssb.length(), 0);
        ssb.append(" 및 ");
        ssb.append("개인정보 취급방침");
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                showDocDialog(2);
            }
        }, ssb.length()-9, ssb.length(), 0);
        ssb.append("에 동의하시게 됩니다.");
        // LinkMovementMethod is what routes touches on the text to the ClickableSpan onClick
        // handlers; without it the spans would only draw underlined.
        mTxtJoinAgree.setMovementMethod(LinkMovementMethod.getInstance());
        mTxtJoinAgree.setText(ssb, TextView.BufferType.SPANNABLE);

        mLaySave = findViewById(R.id.laySave);
        mLaySave.setOnClickListener(onButtonClick);
    }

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

    /**
     * Shared by the close button and the save layout, dispatching on the clicked view id.
     */
    private View.OnClickListener onButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnClose:
                    finish();
                    break;
                case R.id.laySave:
                    // The keyboard is hidden before validation so any error dialog is not covered.
                    EtcUtility.hideKeyboard(context);
                    // Validation stops the flow here; retroSignup runs only after both password
                    // fields pass.
                    if (!validateInfo()) return;
                    retroSignup();
                    break;
            }
        }
    };

    /**
     * Builds the join request from the stored fields and sends it asynchronously; the outcome is
     * handled entirely in the callback.
     */
    public void retroSignup() {
        String passwd = "";
        // With no SNS provider the typed password is sent; for an SNS join the SNS id is sent as
        // the password instead.
        if( mSns.equals("")) {
            passwd = mEdtPassword.getText().toString().trim();
        } else {
            passwd = mSnsId;
        }

        //----------------------------------------------------------------------------------------------------------------------------- 입력문자 모두 처리
        mPostParam.clear();
        // Reset so the callbacks can tell whether this request produced a server message.
        mErrMsg = null;
        mPostParam.put("name", mName);
        mPostParam.put("email", mEmail);
        mPostParam.put("phone", mPhone);
        mPostParam.put("phonecode", mPhonecode);
        mPostParam.put("password", passwd);
        mPostParam.put("childname1", mChildName1);
        mPostParam.put("childsex1", mChildSex1);
        mPostParam.put("childbirth1", mChildBirth1);
        mPostParam.put("childname2", mChildName2);
        mPostParam.put("childsex2", mChildSex2);
        mPostParam.put("childbirth2", mChildBirth2);
        mPostParam.put("childname3", mChildName3);
        mPostParam.put("childsex3", mChildSex3);
        mPostParam.put("childbirth3", mChildBirth3);
        mPostParam.put("sns", mSns);
        mPostParam.put("sns_id", mSnsId);
        mPostParam.put("sns_token", mSnsToken);
        mPostParam.put("m_os", "G"); //디바이스의 정보(os구분 G:안드로이드)
        // Whatever mFcmToken holds at this moment is sent, including the empty string if the token
        // has not arrived yet.
        mPostParam.put("m_did", mFcmToken); //디바이스의 정보(FCM Token)
        mPostParam.put("user_agent", EtcUtility.getUserAgent(this));

        //----------------------------------------------------------------------------------------------------------------------------- 데이터 Upload
        apiInterface = APIClient.getApiClient().create(ApiInterface.class);
        Call<WrapReturnObj<UserObj>> call = apiInterface.joinmember(mPostParam);
        // Callback은 비동기식
        call.enqueue(new Callback<WrapReturnObj<UserObj>>() {
            @Override
            public void onResponse(Call<WrapReturnObj<UserObj>> call, Response<WrapReturnObj<UserObj>> response) {

                if (response.isSuccessful()) {
                    WrapReturnObj result = response.body();
                    UserObj object = (UserObj) result.data;
                    // An rscode of 1 is the only accepted outcome; any other value shows the
                    // server message from result.msg.
                    if( result.rscode == 1) {
                        // Id, token, name and email are persisted first, then name, phone and
                        // token are blanked on the object before it becomes the current user in
                        // CurData.
                        EtcUtility.updateUserInfo(context, object.getMid(), object.getMtoken(), object.getMname(), object.getMemail());
                        object.setMname("");
                        object.setMphone("");
                        object.setMtoken("");
                        CurData.setUser(object);
                        Toast.makeText(context, getString(R.string.signup_save_completed), Toast.LENGTH_LONG).show();
                        // Starts the default-child request; the ad and analytics events below are
                        // sent while that request is still in flight.
                        userLogin();
                        CompleteRegistration completeRegistration = new CompleteRegistration();
                        completeRegistration.tag = "Tag";
                        KakaoAdTracker.getInstance().sendEvent(completeRegistration);
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.METHOD, "sign_up");
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
                    } else {
                        mErrMsg = result.msg;
                        showDialog(mErrMsg, false);
                    }
                } else {
                    // Because mErrMsg was cleared before the request, a non-successful HTTP status
                    // always shows the generic error string.
                    if (mErrMsg == null) mErrMsg = getString(R.string.global_occur_error);
                    showDialog(mErrMsg, false);
                }
            }

            @Override
            public void onFailure(Call<WrapReturnObj<UserObj>> call, Throwable t) {
                // Network or parsing failures also fall back to the generic error, and the user
                // stays on this screen to retry.
                if (mErrMsg == null) mErrMsg = getString(R.string.global_occur_error);
                showDialog(mErrMsg, false);
            }
        });
    }

    /**
     * Navigation only happens through setDefaultChild, so if CurData does not report a logged-in
     * user after a successful join, the activity stays open.
     */
    public void userLogin() {
        if (CurData.IsUserLogin() ) {
            setDefaultChild();
        }
    }

    //----------------------------------------------------------------------------------------------------------------------------- 기본등록 아이 선택
    public void setDefaultChild() {
        HashMap<String, String> postParam = new HashMap<String, String>();
        EtcUtility util = new EtcUtility();
        util.getUserParam(context, postParam);

        //----------------------------------------------------------------------------------------------------------------------------- 데이터 Upload
        ApiInterface apiInterface = APIClient.getApiClient().create(ApiInterface.class);
        Call<WrapReturnObj<ChildObj>> call = apiInterface.defaultchild(postParam, 0);
        // Callback은 비동기식
        call.enqueue(new Callback<WrapReturnObj<ChildObj>>() {
            @Override
            public void onResponse(Call<WrapReturnObj<ChildObj>> call, Response<WrapReturnObj<ChildObj>> response) {
                if (response.isSuccessful()) {
                    WrapReturnObj result = response.body();
                    if( result.rscode == 1) {
                        ChildObj object = (ChildObj) result.data;
                        if (object != null) {
                            CurData.setCurchild(object);
                        }
                    } else {
                        Log.d("기본선택 아이", result.msg);
                    }
                } else {
                    Log.d("기본선택 아이", response.message());
                }

                // Reached after any HTTP response, success or not, so a missing default child
                // still leads to the main screen; the combined flags clear the back stack so this
                // join flow cannot be returned to.
                Intent intent = new Intent(getApplicationContext(), ChildMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(Call<WrapReturnObj<ChildObj>> call, Throwable t) {
                Log.d("기본선택 아이", t.toString());
            }
        });
    }

    /**
     * Shows a one-button alert; when isFinish is true the button also triggers back navigation,
     * though every call in this activity passes false.
     */
    private void showDialog(String strMsg, boolean isFinish) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setMessage(strMsg);         // 메세지 설정	
        builder.setNegativeButton(getString(R.string.global_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if( isFinish) onBackPressed();
            }
        });

        // 다이얼로그 생성	
        AlertDialog alertDialog = builder.create();

        // 다이얼로그 보여주기	
        alertDialog.show();
    }

    /**
     * Checks run in order and stop at the first failure. An empty password hits the first branch,
     * since an empty string also fails isPasswordValid; a length outside 8 to 20 hits the second,
     * e.g. 7 or 21 characters; then the confirmation must be non-empty and equal to the password.
     */
    private boolean validateInfo() {
        String pw = mEdtPassword.getText().toString().trim();
        String cofirmpw = mEdtRePassword.getText().toString().trim();

        if (TextUtils.isEmpty(pw) && !isPasswordValid(pw)) {
            showDialog(getString(R.string.error_invalid_password), false);
            return false;

        } else if (pw.length() < 8 || pw.length() > 20){
            showDialog(getString(R.string.error_minimum_password), false);
            return false;

        } else if (TextUtils.isEmpty(cofirmpw)) {
            showDialog(getString(R.string.error_invalid_pwdconfirm), false);
            return false;
        }

        if (!pw.equals(cofirmpw)) {
            showDialog(getString(R.string.error_dont_match_pw), false);
            return false;
        }

        return true;
    }

    /**
     * True for eight or more characters.
     */
    private boolean isPasswordValid(String password) {
        return password.length() > 7;
    }

    /**
     * Opens a full-screen dialog with a WebView; nMode 1 loads the provision page and 2 the
     * privacy page, and any other value leaves the title and page unset.
     */
    private void showDocDialog(int nMode) {

        final Dialog dlg = new Dialog(this);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.dialog_document);
        dlg.setCancelable(true);

        // The layout params are copied from the dialog window, widened to MATCH_PARENT and applied
        // only after show(), which is the point at which they take effect on the shown window.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        if(dlg.getWindow() != null) params.copyFrom(dlg.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        TextView titleText = dlg.findViewById(R.id.doc_title);

        final WebView webView = dlg.findViewById(R.id.webview);
        LinearLayout llBottom = dlg. findViewById(R.id.lbottom);

        webView.setWebViewClient(new MyWebViewClient());

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true); // <- Sets whether the database storage API is enabled.
        webSettings.setMinimumFontSize(1);
        webSettings.setMinimumLogicalFontSize(1);

        if( nMode == 1) {
            titleText.setText("이용약관");
            webView.loadUrl(ConstValue.WEB_BASE_URL + ConstValue.PROVISION);
        } else if( nMode == 2) {
            titleText.setText("개인정보 취급방침");
            webView.loadUrl(ConstValue.WEB_BASE_URL + ConstValue.PRIVACY);
        }

        // Both the close icon and the accept button only dismiss the dialog; accepting records
        // nothing.
        ImageButton closeButton = dlg.findViewById(R.id.bt_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        Button okButton = dlg.findViewById(R.id.bt_accept);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        dlg.show();
        dlg.getWindow().setAttributes(params);
    }

    /**
     * Keeps navigation inside the dialog WebView for URLs without "http" anywhere in them by
     * loading them directly and reporting the load as handled; other URLs get the default
     * WebViewClient handling.
     */
    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if( !url.contains("http")) {
                view.loadUrl(url);
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
    }
}

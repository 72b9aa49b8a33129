/*
 * Collects and checks the email step of member signup, then either hands off to the password
 * screen or, for social sign-in users, registers the account directly. onCreate reads the signup
 * data passed in the Intent (SNS identity, name, phone, child details) into fields, and shows one
 * of two layouts depending on whether an SNS provider was given. A tap on the send icon validates
 * the email and asks the server whether it can be used, forwarding everything to
 * JoinPasswordActivity. A tap on save (SNS layout only) validates, posts the full join request,
 * stores the returned user, fetches the default child and restarts the task at ChildMainActivity.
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
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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

public class JoinEmailActivity extends AppCompatActivity {

    /**
     * Set in onCreate when the screen is close to square: a portrait height/width ratio below 1.5
     * (e.g. 1024/768 = 1.33), a landscape ratio above 0.7 (e.g. 768/1024 = 0.75), or any device
     * flagged as a tablet; 1920/1080 = 1.78 leaves it false.
     */
    boolean isTaller = false;
    Context context;

    private EditText mEdtEmail;
    private ImageView mImgSend;

    private LinearLayout mLaySns;
    private LinearLayout mLayGeneral;
    private TextView mTxtJoinAgree;
    private LinearLayout mLaySave;

    private FirebaseAuth fbAuth;
    /**
     * Filled asynchronously by the instance-id listener in onCreate, so a signup sent before that
     * callback arrives posts an empty device id.
     */
    private String mFcmToken = "";

    /**
     * An empty value here selects the general (email/password) layout in onCreate; any other value
     * selects the SNS layout with the save button.
     */
    private String mSns = "";
    private String mSnsId = "";
    private String mSnsToken = "";
    private String mName = "";
    private String mEmail = "";
    private String mPhone = "";
    private String mPhonecode = "";
    /**
     * Replaced by the Intent's child map in onCreate and forwarded unchanged to the password
     * screen; its entries are also copied into the per-child fields below.
     */
    private HashMap<String, String> mChild = new HashMap<String, String>();
    private String mChildName1 = "";
    /**
     * Each child's sex defaults to "2" and is kept when the child map has no matching key.
     */
    private String mChildSex1 = "2";
    private String mChildBirth1 = "";
    private String mChildName2 = "";
    private String mChildSex2 = "2";
    private String mChildBirth2 = "";
    private String mChildName3 = "";
    private String mChildSex3 = "2";
    private String mChildBirth3 = "";

    private ApiInterface apiInterface;
    /**
     * Reset to null before each request so the failure paths in retroSignup fall back to the
     * generic error string unless the server supplied a message.
     */
    private String mErrMsg = null;
    private boolean mRet = true;
    /**
     * Shared request body for both API calls; each call clears it first so keys from the other
     * request are not sent.
     */
    private HashMap<String, String> mPostParam = new HashMap<String, String>();
    private View decorView;
    private int uiOption;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_joinemail);

        AndroidBug5497Workaround.assistActivity(this);

        // Screen size is read from the application's default display in raw pixels to compute
        // height/width for the isTaller test.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        float screenHeight = metrics.heightPixels;
        float screenWidth = metrics.widthPixels;
        float ratio = screenHeight / screenWidth;
        if(screenHeight > screenWidth && ratio < 1.5F) {
            isTaller = true;
        }
        if(screenHeight < screenWidth && ratio > 0.7F) {
            isTaller = true;
        }
        if(getResources().getBoolean(R.bool.isTablet)) {
            isTaller = true;
        }

        decorView = getWindow().getDecorView();
        uiOption = getWindow().getDecorView().getSystemUiVisibility();
        // Starts from the current visibility flags and adds hide-navigation, fullscreen and sticky
        // immersive mode, each only on the API level that introduced it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        decorView.setSystemUiVisibility(uiOption);

        fbAuth  = FirebaseAuth.getInstance();
        // The listener is tied to this activity, so the token is stored into mFcmToken only while
        // the activity is alive.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(JoinEmailActivity.this, new OnSuccessListener<InstanceIdResult>() {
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
        // The Intent must carry the "child" map and the "sns" string, since both are dereferenced
        // below without a null check.
        mChild = (HashMap<String, String>) intent.getSerializableExtra("child");
        mPhone = intent.getStringExtra("phone");
        mPhonecode = intent.getStringExtra("phonecode");

        // A child name shorter than two characters is ignored and the field keeps its empty
        // default.
        String childname1 = mChild.get("childname1");
        if(childname1 != null && childname1.length() >= 2) {
            mChildName1 = childname1;
        }
        String childsex1 = mChild.get("childsex1");
        if(childsex1 != null) {
            mChildSex1 = childsex1;
        }
        String childbirth1 = mChild.get("childbirth1");
        // A birth value is taken only when it has at least 10 characters; shorter values leave the
        // field empty.
        if(childbirth1 != null && childbirth1.length() >= 10) {
            mChildBirth1 = childbirth1;
        }
        String childname2 = mChild.get("childname2");
        if(childname2 != null && childname2.length() >= 2) {
            mChildName2 = childname2;
        }
        String childsex2 = mChild.get("childsex2");
        if(childsex2 != null) {
            mChildSex2 = childsex2;
        }
        String childbirth2 = mChild.get("childbirth2");
        if(childbirth2 != null && childbirth2.length() >= 10) {
            mChildBirth2 = childbirth2;
        }
        String childname3 = mChild.get("childname3");
        if(childname3 != null && childname3.length() >= 2) {
            mChildName3 = childname3;
        }
        String childsex3 = mChild.get("childsex3");
        if(childsex3 != null) {
            mChildSex3 = childsex3;
        }
        String childbirth3 = mChild.get("childbirth3");
        if(childbirth3 != null && childbirth3.length() >= 10) {
            mChildBirth3 = childbirth3;
        }

        mImgSend = findViewById(R.id.imgSend);
        mImgSend.setOnClickListener(onButtonClick);

        mEdtEmail = findViewById(R.id.edtEmail);
        mEdtEmail.setText(mEmail);

        mLaySns = findViewById(R.id.laySns);
        mLayGeneral = findViewById(R.id.layGeneral);
        // An empty sns string means a general signup, which only continues through the send icon;
        // SNS users get the agreement text and the save button instead.
        if(mSns.equals("")) {
            mLayGeneral.setVisibility(View.VISIBLE);
            mLaySns.setVisibility(View.GONE);
        }
        else {
            mLayGeneral.setVisibility(View.GONE);
            mLaySns.setVisibility(View.VISIBLE);
            mTxtJoinAgree = findViewById(R.id.txtJoinAgree);
            SpannableStringBuilder ssb = new SpannableStringBuilder("\u2018가입 및 동의\u2019를 누르시면, ");
            ssb.append("서비스 약관");
            // The clickable span covers the last 6 characters just appended, the six characters of
            // the terms label including its space, and opens the terms document.
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(true);
                }
                @Override
                public void onClick(View view) {
                    showDocDialog(1);
                }
            }, ssb.length()-6, ssb.length(), 0);
            ssb.append(" 및 "); ssb.append("개인정보 취급방침");
            // The span covers the last 9 characters, exactly the privacy label (4 + space + 4),
            // and opens the privacy document.
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(true);
                }
                @Override
                public void onClick(View view) {
                    showDocDialog(2);
                }
            }, ssb.length()-9, ssb.length(), 0);
            ssb.append("에 동의하시게 됩니다.");
            // Without LinkMovementMethod the text view does not forward touches to the
            // ClickableSpans, so the links would not respond.
            mTxtJoinAgree.setMovementMethod(LinkMovementMethod.getInstance());
            mTxtJoinAgree.setText(ssb, TextView.BufferType.SPANNABLE);

            mLaySave = findViewById(R.id.laySave);
            mLaySave.setOnClickListener(onButtonClick);
        }
    }

    /**
     * One listener serves both buttons; each path hides the keyboard and stops at the first failed
     * email check before any network call.
     */
    private View.OnClickListener onButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.imgSend:
                    EtcUtility.hideKeyboard(context);
                    if(!validateInfo()) { return; }
                    existEmailCheck();
                    break;
                case R.id.laySave:
                    EtcUtility.hideKeyboard(context);
                    if(!validateInfo()) { return; }
                    retroSignup();
                    break;
            }
        }
    };

    /// 이메일 존재 여부 확인 ///
    public void existEmailCheck() {
        // mRet is set false here and not read again in this class.
        mPostParam.clear();
        mErrMsg = null;
        mRet = false;
        mPostParam.put("email", mEdtEmail.getText().toString().trim());

        // A new ApiInterface is created per request from the shared Retrofit client.
        apiInterface = APIClient.getApiClient().create(ApiInterface.class);
        Call<WrapReturnObj<UserObj>> call = apiInterface.exist_emailcheck(mPostParam);
        call.enqueue(new Callback<WrapReturnObj<UserObj>>() {
            @Override
            public void onResponse(Call<WrapReturnObj<UserObj>> call, Response<WrapReturnObj<UserObj>> response) {
                if(response.isSuccessful()) {
                    WrapReturnObj result = response.body();
                    // rscode 1 means the email is available and the user moves to the password
                    // step with all collected data; any other code shows the server's message and
                    // stays here.
                    if(result.rscode == 1) {
                        Intent intent = new Intent(context, JoinPasswordActivity.class);
                        intent.putExtra("sns", mSns);
                        intent.putExtra("sns_id", mSnsId);
                        intent.putExtra("sns_token", mSnsToken);
                        intent.putExtra("name", mName);
                        intent.putExtra("email", mEdtEmail.getText().toString().trim());
                        intent.putExtra("phone", mPhone);
                        intent.putExtra("phonecode", mPhonecode);
                        intent.putExtra("child", mChild);
                        startActivity(intent);
                    }
                    else {
                        showDialog(result.msg, false);
                    }
                }
            }
            @Override
            public void onFailure(Call<WrapReturnObj<UserObj>> call, Throwable t) {

            }
        });
    }

    /// 신규등록 ///
    public void retroSignup() {
        String password = mSnsId;

        mPostParam.clear();
        mErrMsg = null;
        // The body carries the profile, all three child slots (empty strings when unset), the SNS
        // identity and device details.
        mPostParam.put("name", mName);
        mPostParam.put("email", mEdtEmail.getText().toString().trim());
        mPostParam.put("phone", mPhone);
        mPostParam.put("phonecode", mPhonecode);
        mPostParam.put("password", password);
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

        // m_did is the FCM token, which is still an empty string if the token callback has not run
        // yet.
        mPostParam.put("m_os", "G");
        mPostParam.put("m_did", mFcmToken);
        mPostParam.put("user_agent", EtcUtility.getUserAgent(context));

        apiInterface = APIClient.getApiClient().create(ApiInterface.class);
        Call<WrapReturnObj<UserObj>> call = apiInterface.joinmember(mPostParam);
        call.enqueue(new Callback<WrapReturnObj<UserObj>>() {
            @Override
            public void onResponse(Call<WrapReturnObj<UserObj>> call, Response<WrapReturnObj<UserObj>> response) {
                if(response.isSuccessful()) {
                    WrapReturnObj result = response.body();
                    UserObj joinobj = (UserObj) result.data;
                    if(result.rscode == 1) {
                        // Persists id, token, name and email through EtcUtility before blanking
                        // name, phone and token on the object kept in CurData.
                        EtcUtility.updateUserInfo(context, joinobj.getMid(), joinobj.getMtoken(), joinobj.getMname(), joinobj.getMemail());
                        joinobj.setMname("");
                        joinobj.setMphone("");
                        joinobj.setMtoken("");
                        CurData.setUser(joinobj);

                        Toast.makeText(context, getString(R.string.signup_save_completed), Toast.LENGTH_LONG).show();

                        // userLogin only queues another request, so the Kakao and Firebase sign-up
                        // events below are sent before the default-child response arrives.
                        userLogin(); //자동로그인처리
                        //카카오 애널리틱스
                        CompleteRegistration cRegi = new CompleteRegistration();
                        cRegi.tag = "Tag";
                        KakaoAdTracker.getInstance().sendEvent(cRegi); //cRegi 전환(회원가입) 이벤트 발송
                        //파이어베이스 애널리틱스
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.METHOD, "sign_up");
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
                    }
                    else {
                        mErrMsg = result.msg;
                        showDialog(mErrMsg, false);
                    }
                }
                else {
                    // A non-2xx response shows the generic error, since mErrMsg was reset to null
                    // when this request started.
                    if (mErrMsg == null) {
                        mErrMsg = getString(R.string.global_occur_error);
                    }
                    showDialog(mErrMsg, false);
                }
            }
            @Override
            public void onFailure(Call<WrapReturnObj<UserObj>> call, Throwable t) {
                if (mErrMsg == null) {
                    mErrMsg = getString(R.string.global_occur_error);
                }
                showDialog(mErrMsg, false);
            }
        });
    }

    public void userLogin() {
        // The default-child lookup and the move to the main screen happen only if CurData reports
        // a logged-in user.
        if(CurData.IsUserLogin()) {
            setDefaultChild();
        }
    }

    public void setDefaultChild() {
        HashMap<String, String> map = new HashMap<>();
        EtcUtility eUtil = new EtcUtility();
        // getUserParam fills the map with the stored user's request parameters before the
        // default-child call.
        eUtil.getUserParam(JoinEmailActivity.this, map);

        ApiInterface api = APIClient.getApiClient().create(ApiInterface.class);
        Call<WrapReturnObj<ChildObj>> call = api.defaultchild(map, 0);
        call.enqueue(new Callback<WrapReturnObj<ChildObj>>() {
            @Override
            public void onResponse(Call<WrapReturnObj<ChildObj>> call, Response<WrapReturnObj<ChildObj>> response) {
                if (response.isSuccessful()) {
                    WrapReturnObj<ChildObj> result = response.body();
                    if(result.rscode == 1) {
                        ChildObj childobj = result.data;
                        if(childobj != null) {
                            CurData.setCurchild(childobj);
                        }
                    }
                    else {
                        Log.d("기본선택 아이", result.msg);
                    }
                }
                else {
                    Log.d("기본선택 아이", response.message());
                }
                // Navigation runs for any HTTP response, successful or not; only onFailure leaves
                // the user on this screen.
                Intent intent = new Intent(getApplicationContext(),ChildMainActivity.class);
                // CLEAR_TASK with NEW_TASK starts ChildMainActivity in a fresh task, so Back
                // cannot return to the signup screens.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK); //실행시에 이 태스크를 초기화 해라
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
     * The dialog has a single close button that only dismisses it; vlFinishChk does not change its
     * behavior.
     */
    private void showDialog(String vlMsg, boolean vlFinishChk) {
        AlertDialog.Builder mDialog = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        mDialog.setMessage(vlMsg);
        mDialog.setNegativeButton(getString(R.string.global_close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mDialog.show();
    }

    private boolean validateInfo() {
        String email = mEdtEmail.getText().toString().trim();
        // Checks run from cheapest to strictest: empty, then missing '@', then the platform email
        // pattern; the first failure shows its dialog and stops.
        if(TextUtils.isEmpty(email)) {
            showDialog("이메일 주소를 입력하세요.", false);
            return false;
        }
        if(!isEmailValid(email)) {
            showDialog(getString(R.string.error_invalid_email), false);
            return false;
        }
        // An address such as "a@b" passes the '@' check but fails here, because
        // Patterns.EMAIL_ADDRESS needs a dotted domain.
        if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showDialog(getString(R.string.error_invalid_email), false);
            return false;
        }
        return true;
    }

    /// Email Validator ///
    private boolean isEmailValid(String email) {
        return email.contains("@");
    }

    /// 서비스약관 팝업 ///
    private void showDocDialog(int vlSelgun) {
        // Shows the terms (1) or privacy (2) page full screen in a WebView; any other selector
        // leaves the title and page empty.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_document);
        dialog.setCancelable(true);
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();

        // The dialog's current window attributes are copied so only width and height are
        // overridden.
        if(dialog.getWindow() != null) {
            lpWindow.copyFrom(dialog.getWindow().getAttributes());
        }

        lpWindow.width = WindowManager.LayoutParams.MATCH_PARENT;
        lpWindow.height = WindowManager.LayoutParams.MATCH_PARENT;

        TextView vDocTitle	= dialog.findViewById(R.id.doc_title);
        WebView vWVDocument = dialog.findViewById(R.id.webview);
        LinearLayout vButton	= dialog.findViewById(R.id.lbottom);

        vWVDocument.setWebViewClient(new MyWebViewClient());
        WebSettings webSettings = vWVDocument.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // Minimum font sizes of 1 let the page's own small text render without being enlarged.
        webSettings.setMinimumFontSize(1);
        webSettings.setMinimumLogicalFontSize(1);

        if(vlSelgun == 1) {
            vDocTitle.setText("이용약관");
            // Both pages are loaded from ConstValue's web base URL joined with the page path.
            vWVDocument.loadUrl(ConstValue.WEB_BASE_URL + ConstValue.PROVISION);
        }
        else if(vlSelgun == 2) {
            vDocTitle.setText("개인정보 취급방침");
            vWVDocument.loadUrl(ConstValue.WEB_BASE_URL + ConstValue.PRIVACY);
        }

        ImageButton vBtClose = dialog.findViewById(R.id.bt_close);
        vBtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        // Accept and close both only dismiss the dialog; no acceptance is recorded.
        Button vBtAccept = dialog.findViewById(R.id.bt_accept);
        vBtAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        dialog.show();
        // The full-screen size is applied after show(), once the dialog's window has been created.
        dialog.getWindow().setAttributes(lpWindow);
    }

    /**
     * URLs containing "http" go to the default WebViewClient handling; any other URL is loaded
     * directly in the same view and reported as handled.
     */
    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.contains("http")) {
                return super.shouldOverrideUrlLoading(view, url);
            } else {
                view.loadUrl(url);
                return true;
            }
        }
    }

}

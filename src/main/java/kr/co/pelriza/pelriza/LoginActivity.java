/*
 * Shows a login screen that signs a user in with email and password or through Naver, Facebook or
 * Kakao. Each social path copies the provider's profile into the shared mSns* fields and calls
 * retroSNSLogin, which posts them to the server's login endpoint. A server rscode of 3, or a
 * network failure, leads to existSNSEmailCheck, which either opens the sign-up screen carrying
 * that profile or shows the server's message. Email login runs validateInfo and then retroLogin.
 * Either successful login stores the user, puts it in CurData and calls userLogin, which loads the
 * default child and opens ChildMainActivity.
 */
package kr.co.pelriza.pelriza;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.kakao.auth.AuthType;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;
import com.kakao.util.exception.KakaoException;
import com.kakao.util.helper.log.Logger;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import kr.co.pelriza.pelriza.config.ConstValue;
import kr.co.pelriza.pelriza.model.ChildObj;
import kr.co.pelriza.pelriza.model.CurData;
import kr.co.pelriza.pelriza.model.UserObj;
import kr.co.pelriza.pelriza.model.WrapReturnObj;
import kr.co.pelriza.pelriza.util.APIClient;
import kr.co.pelriza.pelriza.util.AndroidBug5497Workaround;
import kr.co.pelriza.pelriza.util.ApiInterface;
import kr.co.pelriza.pelriza.util.DbOpenHelper;
import kr.co.pelriza.pelriza.util.EtcUtility;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The form fields, the social login objects and the request state below are all instance state
 * shared by every login path on this screen.
 */
public class LoginActivity  extends AppCompatActivity {
    private EditText mEdtEmail, mEdtPassword;
    private ImageView mImgNaver, mImgFacebook, mImgKakao;
    private LinearLayout mLaySignup, mLayLogin, mLayFindLogin;

    /**
     * Whichever social callback completes last fills these; mSns stays "" until one does, and both
     * SNS request methods refuse to run in that case. mFcmToken arrives asynchronously, so a login
     * sent before it arrives carries "" as m_did.
     */
    private String mSns = "", mSnsEmail = "", mSnsName = "", mSnsId = "", mSnsToken="", mFcmToken="";
    /**
     * Set to false when an SNS request starts and back to true only when retroSNSLogin gets a user
     * back.
     */
    private boolean mRet = true;

    /**
     * Static, so every instance of this screen shares one Naver OAuth object; initNaverData
     * re-initialises it on each onCreate.
     */
    private static OAuthLogin mOAuthLoginInstance;
    private CallbackManager mFacebookCallbackManager;
    private LoginCallback mFacebookLoginCallback;

    private Context mContext = null;
    private ApiInterface apiInterface;
    private String mErrMsg = null;
    /**
     * One map reused by retroLogin, retroSNSLogin and existSNSEmailCheck; each clears it first, so
     * keys such as email or sns_id from an earlier request are never sent again. setDefaultChild
     * builds its own map instead.
     */
    private HashMap<String, String> mPostParam = new HashMap<String, String>();
    private FirebaseAnalytics mFirebaseAnalytics;
    private DbOpenHelper mDbOpenHelper;
    SessionCallback kakaocallback;
    /**
     * Set to true when a request starts and back to false when its response or failure arrives.
     */
    boolean bprogress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        AndroidBug5497Workaround.assistActivity(this);

        mContext = this;
        bprogress = false;

        // The listener is bound to this activity, so the Tasks API drops it when the activity
        // stops and a late token is then never stored.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        mFcmToken = instanceIdResult.getToken();
                    }
                });
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // This manager only delivers the Facebook result if onActivityResult forwards to it.
        mFacebookCallbackManager = CallbackManager.Factory.create();
        mFacebookLoginCallback = new LoginCallback();

        // Must run after mContext is set, because initNaverData passes mContext to the Naver SDK.
        initNaverData();

        kakaocallback = new SessionCallback();

        mEdtEmail = findViewById(R.id.edtEmail);
        mEdtPassword = findViewById(R.id.edtPassword);
        mEdtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Action id 0 is EditorInfo.IME_NULL, which arrives when Enter fires the action
                // instead of an IME button. Returning false leaves the default editor handling in
                // place.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == 0) {
                    EtcUtility.hideKeyboard(mContext);
                    if(!validateInfo()) return  false;
                    retroLogin();
                }
                return false;
            }
        });

        mLayLogin = findViewById(R.id.layLogin);
        mLayLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EtcUtility.hideKeyboard(mContext);
                if(!validateInfo()) return ;
                retroLogin();
            }
        });

        mImgNaver = findViewById(R.id.imgNaver);
        mImgNaver.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login result comes back to mOAuthLoginHandler, not to onActivityResult.
                mOAuthLoginInstance.startOauthLoginActivity(LoginActivity.this, mOAuthLoginHandler);
            }
        });

        mImgFacebook = findViewById(R.id.imgFacebook);
        mImgFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager loginManager = LoginManager.getInstance();
                // The result returns later through onActivityResult, so registering the callback
                // after starting the login still catches it.
                loginManager.logInWithReadPermissions(LoginActivity.this, Arrays.asList("public_profile",
                        "email"));
                loginManager.registerCallback(mFacebookCallbackManager, mFacebookLoginCallback);
            }
        });

        mImgKakao = findViewById(R.id.imgKakao);
        mImgKakao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding the same callback object again on each click is the reason onDestroy
                // removes it. When a stored session is openable, checkAndImplicitOpen tries to
                // restore it; open through KakaoTalk is then called anyway, and either success
                // ends in SessionCallback.onSessionOpened.
                Session.getCurrentSession().addCallback(kakaocallback);
                if (Session.getCurrentSession().isOpenable()) {
                    Session.getCurrentSession().checkAndImplicitOpen();
                }
                Session.getCurrentSession().open(AuthType.KAKAO_TALK, LoginActivity.this);
            }
        });

        mLayFindLogin = findViewById(R.id.layFindLogin);
        mLayFindLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, FindLoginActivity.class);
                startActivity(intent);
            }
        });

        mLaySignup = findViewById(R.id.laySignup);
        mLaySignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, JoinNameActivity.class);
                startActivity(intent);
            }
        });

        // The database helper is opened here and kept for the life of the activity.
        mDbOpenHelper = new DbOpenHelper(this);
        mDbOpenHelper.open();

        // Runs at startup, so a user CurData already reports as logged in goes straight on to the
        // child screen.
        userLogin();
    }

    @Override
    protected  void onDestroy() {
        super.onDestroy();
        // Drops the Kakao callback so the session no longer calls back into a destroyed activity.
        Session.getCurrentSession().removeCallback(kakaocallback);
    }

    private void initNaverData() {
        mOAuthLoginInstance = OAuthLogin.getInstance();
        mOAuthLoginInstance.showDevelopersLog(true);
        // Registers the app with the Naver SDK using the client id, secret and name from
        // ConstValue.
        mOAuthLoginInstance.init(mContext, ConstValue.OAUTH_CLIENT_ID, ConstValue.OAUTH_CLIENT_SECRET, ConstValue.OAUTH_CLIENT_NAME);
    }

    /**
     * startOauthLoginActivity() 호출시 인자로 넘기거나, OAuthLoginButton 에 등록해주면 인증이 종료되는 걸 알 수 있다.
     */
    @SuppressLint("HandlerLeak")
    private OAuthLoginHandler mOAuthLoginHandler = new OAuthLoginHandler() {
        // On success the profile request is handed to RequestApiTask; on failure no message is
        // shown to the user.
        @Override
        public void run(boolean success) {
            if (success) {
                String accessToken = mOAuthLoginInstance.getAccessToken(mContext);
                String refreshToken = mOAuthLoginInstance.getRefreshToken(mContext);
                long expiresAt = mOAuthLoginInstance.getExpiresAt(mContext);
                String tokenType = mOAuthLoginInstance.getTokenType(mContext);

                new RequestApiTask().execute();
            } else {
                String errorCode = mOAuthLoginInstance.getLastErrorCode(mContext).getCode();
                String errorDesc = mOAuthLoginInstance.getLastErrorDesc(mContext);
            }
        }
    };

    /**
     * Fetches the Naver profile off the main thread because requestApi does blocking network I/O;
     * onPostExecute then parses the result on the main thread.
     */
    private class RequestApiTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {
            String url = "https://openapi.naver.com/v1/nid/me";
            String at = mOAuthLoginInstance.getAccessToken(mContext);
            return mOAuthLoginInstance.requestApi(mContext, at, url);
        }

        protected void onPostExecute(String content) {
            try {
                // Expects JSON with a "resultcode" string and a nested "response" object. A
                // missing key throws JSONException, which is only printed, so no login starts and
                // no message appears.
                JSONObject loginResult = new JSONObject(content);
                String resultcode = loginResult.getString("resultcode");
                JSONObject loginResultJSON = new JSONObject(loginResult.getString("response"));

                // Only a resultcode of "00" counts as success; any other code shows a failure
                // toast.
                if (resultcode.equals("00")) {
                    mSns = "naver";

                    mSnsEmail = loginResultJSON.getString("email");
                    mSnsName = loginResultJSON.getString("name");
                    mSnsId = loginResultJSON.getString("id");
                    // The current access token is read back from the SDK and sent as sns_token.
                    mSnsToken = mOAuthLoginInstance.getAccessToken(mContext);
                    retroSNSLogin();
                }
                else
                {
                    Toast.makeText(mContext, "네이버 로그인에 실패하였습니다.  잠시후 다시 시도해 주세요!!", Toast.LENGTH_SHORT).show();
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives Kakao session events; a session that opens leads to a profile request and then to
     * retroSNSLogin.
     */
    private class SessionCallback implements ISessionCallback {

        @Override
        public void onSessionOpened() {
            // Asks only for the nickname, the profile image and the account email.
            List<String> keys = new ArrayList<>();
            keys.add("properties.nickname");
            keys.add("properties.profile_image");
            keys.add("kakao_account.email");
            UserManagement.getInstance().me(keys, new MeV2ResponseCallback() {
                @Override
                public void onSessionClosed(ErrorResult errorResult) {

                }

                @Override
                public void onFailure(ErrorResult errorResult) {
                    Toast.makeText(mContext, "카카오 로그인에 실패하였습니다.  잠시후 다시 시도해 주세요!!", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(MeV2Response result) {
                    mSns = "kakao";
                    // The email is null when the account does not share it; mSnsEmail then keeps
                    // its earlier value, which is "" on a fresh screen.
                    if(result.getKakaoAccount().getEmail() != null)
                        mSnsEmail = result.getKakaoAccount().getEmail();
                    mSnsName = result.getNickname();
                    // The numeric id becomes a string by concatenation, so 12345 turns into
                    // "12345".
                    mSnsId = ""+ result.getId();
                    mSnsToken = Session.getCurrentSession().getTokenInfo().getAccessToken();
                    retroSNSLogin();
                }
            });
        }

        @Override
        public void onSessionOpenFailed(KakaoException exception) {
            if(exception != null) {
                // Failures to open a session are only logged; the user sees nothing.
                Logger.e(exception);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Facebook manager sees every result first. Kakao returns true when the result is its
        // own, and then the superclass is skipped.
        mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        if (Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data)) {
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    // 페이스북 SDK 로그인 콜백 리스너
    public class LoginCallback implements FacebookCallback<LoginResult> {
        @Override
        public void onSuccess(LoginResult result) {
            Log.e("Callback :: ", "onSuccess");
            // Get user profile
            requestMe(result.getAccessToken());
        }

        @Override
        public void onCancel() {
            Log.e("Callback :: ", "onCancel");
        }

        @Override
        public void onError(FacebookException error) {
            Log.e("Callback :: ", "onError : " + error.getMessage());
        }

        /**
         * Requests the Graph "me" profile for the given token and, on success, fills the SNS
         * fields and calls retroSNSLogin.
         */
        public void requestMe(AccessToken token) {
            GraphRequest graphRequest = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject object, GraphResponse response) {
                    // A Graph error shows a failure toast and stops here.
                    if (response.getError() != null) {
                        // 예외 처리
                        Toast.makeText(mContext, "페이스북 로그인에 실패하였습니다.  잠시후 다시 시도해 주세요!!", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            mSns = "facebook";
                            // Email is optional, but name and id are read with getString, so a
                            // missing one throws JSONException and no login is sent.
                            if(object.has("email")) {
                                mSnsEmail = object.getString("email");
                            }
                            mSnsName = object.getString("name");
                            mSnsId = object.getString("id");
                            mSnsToken = token.getToken();
                            retroSNSLogin();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            Bundle bundle = new Bundle();
            // Five fields are requested, but only id, name and email are read in the callback.
            bundle.putString("fields", "id,name,email,gender,birthday");
            graphRequest.setParameters(bundle);
            graphRequest.executeAsync();
        }
    }

    /**
     * Logs in with the stored social profile. The provider id is sent both as sns_id and as the
     * password field.
     */
    public void retroSNSLogin() {
        bprogress = true;
        if (mSns.equals("")) {
            showDialog("정상적이지 않은 방법으로 로그인을 시도하였습니다. 올바른 방법으로 다시 로그인해 주세요", false);
            return ;
        }
        mPostParam.clear();
        mErrMsg = null;
        mRet = false;     // Login 상태
        mPostParam.put("sns", mSns);
        mPostParam.put("sns_id", mSnsId);
        mPostParam.put("sns_token", mSnsToken);
        mPostParam.put("password", mSnsId);
        mPostParam.put("m_did", mFcmToken);
        mPostParam.put("user_agent", EtcUtility.getUserAgent(this));

        // A new Retrofit service is created on each call from the shared API client.
        apiInterface = APIClient.getApiClient().create(ApiInterface.class);
        Call<WrapReturnObj<UserObj>> dataCall = apiInterface.login(mPostParam);
        dataCall.enqueue(new Callback<WrapReturnObj<UserObj>>() {
            @Override
            public void onResponse(Call<WrapReturnObj<UserObj>> call, Response<WrapReturnObj<UserObj>> response) {
                if(response.isSuccessful()) {
                    WrapReturnObj<UserObj> obj = response.body();
                    // rscode 1 means a user came back; any code other than 1 or 3 shows the
                    // server's msg in a dialog.
                    if (obj.rscode == 1) {
                        UserObj userObj = obj.data;
                        if (userObj != null) {
                            Log.e("TAG", "response login");
                            // Saves id, token, name and email through EtcUtility first, then
                            // blanks name, phone and token on the object stored in CurData, so the
                            // in-memory user does not hold them.
                            EtcUtility.updateUserInfo(mContext, userObj.getMid(), userObj.getMtoken(), userObj.getMname(), userObj.getMemail());
                            mRet = true;

                            userObj.setMname("");
                            userObj.setMphone("");
                            userObj.setMtoken("");
                            CurData.setUser(userObj);
                            userLogin();
                        }
                        bprogress = false;

                    } else if(obj.rscode == 3) {    // SNS Login 인데, 이메일 로그인이 없을때, 회원등록
                        bprogress = false;
                        existSNSEmailCheck();

                    } else {
                        showDialog(obj.msg, false);
                        bprogress = false;
                    }
                } else {
                    // An HTTP error status ends the request without any message.
                    bprogress = false;
                }
            }

            @Override
            public void onFailure(Call<WrapReturnObj<UserObj>> call, Throwable t) {
                // A network failure is also treated as a possible new user and goes on to the
                // email check.
                bprogress = false;
                existSNSEmailCheck();
            }
        });
    }

    /**
     * Asks the server whether this social identity and email can still sign up; the answer decides
     * between the sign-up screen and an error dialog.
     */
    public void existSNSEmailCheck() {
        bprogress = true;
        if (mSns.equals("")) {
            showDialog("정상적이지 않은 방법으로 로그인을 시도하였습니다. 올바른 방법으로 다시 로그인해 주세요", false);
            return ;
        }
        mPostParam.clear();
        mErrMsg = null;
        mRet = false;     // Login 상태
        mPostParam.put("sns", mSns);
        mPostParam.put("sns_id", mSnsId);
        mPostParam.put("sns_token", mSnsToken);
        mPostParam.put("email", mSnsEmail);

        apiInterface = APIClient.getApiClient().create(ApiInterface.class);
        Call<WrapReturnObj<UserObj>> dataCall = apiInterface.exist_sns_emailcheck(mPostParam);
        dataCall.enqueue(new Callback<WrapReturnObj<UserObj>>() {
            @Override
            public void onResponse(Call<WrapReturnObj<UserObj>> call, Response<WrapReturnObj<UserObj>> response) {
                if(response.isSuccessful()) {
                    WrapReturnObj<UserObj> obj = response.body();
                    bprogress = false;
                    if (obj.rscode == 1) {  // Success --> 아직 회원가입 하지 않음. 회원가입 페이지로 이동한다.
                        // Finishing before starting the sign-up screen removes this screen from
                        // the back stack; the extras carry the social profile to pre-fill the
                        // sign-up form.
                        finish();
                        Intent intent = new Intent(mContext, JoinNameActivity.class);
                        intent.putExtra("sns", mSns);
                        intent.putExtra("sns_id", mSnsId);
                        intent.putExtra("name", mSnsName);
                        intent.putExtra("email", mSnsEmail);
                        intent.putExtra("sns_token", mSnsToken);
                        startActivity(intent);
                    } else {    // 이미 이메일 Account 로 가입되어 있다.
                        showDialog(obj.msg, false);
                    }
                } else {
                    bprogress = false;
                }
            }

            @Override
            public void onFailure(Call<WrapReturnObj<UserObj>> call, Throwable t) {
                bprogress = false;
            }
        });
    }


    /**
     * Passes when the email is non-empty and contains '@' and the password is non-empty. For
     * example, "a@b" with "123" passes, while "a@b" with an empty password shows the invalid
     * password dialog.
     */
    private boolean validateInfo() {
        String strEmail = mEdtEmail.getText().toString();
        String strPassword = mEdtPassword.getText().toString();

        // Email 주소가 비어 있는 경우
        if(TextUtils.isEmpty(strEmail)) {
            showDialog("이메일을 입력하세요.", false);
            return false;
        } else if(!isEmailValid(strEmail)) {
            showDialog(getString(R.string.error_invalid_email), false);
            return false;
        } else if(!TextUtils.isEmpty(strPassword) || isPasswordValid(strPassword)) {
            return true;
        } else {
            showDialog(getString(R.string.error_invalid_password), false);
            return false;
        }
    }

    private boolean isEmailValid(String email) {
        // Only checks for an '@', so "a@" passes.
        return email.contains("@");
    }

    private boolean isPasswordValid(String password) {
        // True for 8 or more characters.
        return password.length() > 7;
    }

    /**
     * Sends the trimmed email and password with the device token and user agent; mSns is left as
     * it was.
     */
    public void retroLogin() {
        bprogress = true;
        mPostParam.clear();
        mErrMsg = null;
        mPostParam.put("email", mEdtEmail.getText().toString().trim());
        mPostParam.put("password", mEdtPassword.getText().toString().trim());
        mPostParam.put("m_did", mFcmToken);
        mPostParam.put("user_agent", EtcUtility.getUserAgent(this));

        apiInterface = APIClient.getApiClient().create(ApiInterface.class);
        Call<WrapReturnObj<UserObj>> dataCall = apiInterface.login(mPostParam);
        dataCall.enqueue(new Callback<WrapReturnObj<UserObj>>() {
            @Override
            public void onResponse(Call<WrapReturnObj<UserObj>> call, Response<WrapReturnObj<UserObj>> response) {
                if(response.isSuccessful()) {
                    WrapReturnObj<UserObj> obj = response.body();
                    // rscode 1 with a user follows the same store-and-blank steps as the SNS
                    // login; other codes show the server's msg, and HTTP errors or network
                    // failures show a generic failure dialog.
                    if (obj.rscode == 1) {
                        UserObj userObj = obj.data;
                        if (userObj != null) {
                            EtcUtility.updateUserInfo(mContext, userObj.getMid(), userObj.getMtoken(), userObj.getMname(), userObj.getMemail());
                            userObj.setMname("");
                            userObj.setMphone("");
                            userObj.setMtoken("");
                            CurData.setUser(userObj);
                            userLogin();
                        }
                        bprogress = false;

                    } else {
                        showDialog(obj.msg, false);
                        bprogress = false;
                    }
                } else {
                    showDialog("로그인 실패", false);
                    bprogress = false;
                }
            }

            @Override
            public void onFailure(Call<WrapReturnObj<UserObj>> call, Throwable t) {
                showDialog("로그인 실패", false);
                bprogress = false;
            }
        });
    }

    /**
     * Moves on only when CurData reports a logged-in user, but the analytics login event is logged
     * on every call, including the startup call from onCreate.
     */
    public void userLogin() {
        if(CurData.IsUserLogin()) {
            setDefaultChild();
        }
        Bundle bundle = new Bundle();
        // The METHOD parameter is given the LOGIN event name itself.
        bundle.putString(FirebaseAnalytics.Param.METHOD, FirebaseAnalytics.Event.LOGIN);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
    }


    /**
     * Asks the server for the user's default child using the stored user parameters, then opens
     * the child main screen.
     */
    public void setDefaultChild() {
        HashMap<String, String> postParam = new HashMap<String, String>();
        EtcUtility etcUtil = new EtcUtility();
        etcUtil.getUserParam(mContext, postParam);
        ApiInterface apiInterface = APIClient.getApiClient().create(ApiInterface.class);
        Call<WrapReturnObj<ChildObj>> dataCall = apiInterface.defaultchild(postParam, 0);
        dataCall.enqueue(new Callback<WrapReturnObj<ChildObj>>() {
            @Override
            public void onResponse(Call<WrapReturnObj<ChildObj>> call, Response<WrapReturnObj<ChildObj>> response) {
                if(response.isSuccessful()) {
                    WrapReturnObj<ChildObj> obj = response.body();
                    if (obj.rscode == 1) {
                        ChildObj defaultObj = obj.data;
                        if (defaultObj != null) {
                            CurData.setCurchild(defaultObj);
                        }
                    }
                }
                // Navigation happens on any HTTP response, even when no child is returned.
                // Finishing stops the back button from returning here, and RESULT_OK reaches a
                // caller that started this screen for a result.
                LoginActivity.this.setResult(RESULT_OK);
                Intent intent = new Intent(LoginActivity.this, ChildMainActivity.class);
                LoginActivity.this.startActivity(intent);
                LoginActivity.this.finish();
            }

            @Override
            public void onFailure(Call<WrapReturnObj<ChildObj>> call, Throwable t) {
            }
        });
    }

    // Alert Dialog
    private void showDialog( String msg, boolean bcancel ) {
        // Shows a dialog with one close button that only dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setMessage(msg);
        builder.setNegativeButton(getString(R.string.global_close), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void hideKeyboard() {
        // Hides the soft keyboard for the focused view and does nothing when no view has focus.
        View v = getCurrentFocus();
        if (v != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

}

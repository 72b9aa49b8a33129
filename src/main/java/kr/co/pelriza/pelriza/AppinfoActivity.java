/*
 * Shows the app-info screen, which only opens when a stored access key exists and otherwise goes
 * to LoginActivity. The window is put in immersive full-screen mode, and four rows either open a
 * WebView dialog with a policy document or ask to confirm withdrawal. Withdrawal posts the user id
 * and access key through Retrofit. On success it logs out of the matching social login SDK, then
 * wipes CurData, the stored user info and the default SharedPreferences before sending the user to
 * a fresh login task. Links inside the document WebView are handled by MyWebViewClient, which can
 * hand intent: URLs to other apps.
 */
package kr.co.pelriza.pelriza;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.nhn.android.naverlogin.OAuthLogin;

import java.net.URISyntaxException;
import java.util.HashMap;

import kr.co.pelriza.pelriza.config.ConstValue;
import kr.co.pelriza.pelriza.model.CurData;
import kr.co.pelriza.pelriza.model.WrapReturnObj;
import kr.co.pelriza.pelriza.util.APIClient;
import kr.co.pelriza.pelriza.util.ApiInterface;
import kr.co.pelriza.pelriza.util.EtcUtility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 앱 정보 화면
 */
public class AppinfoActivity extends AppCompatActivity {

    /**
     * Reset to null at the start of each withdraw request; the error branches fill it with the
     * generic error string only while it is still null.
     */
    private String mErrMsg = null;
    private View decorView;
    /**
     * Built from the decor view's current visibility flags so that existing flags are kept and the
     * immersive flags are ORed on top.
     */
    private int uiOption;
    private ImageButton mBtnClose;
    private LinearLayout mLayPrivacy, mLayProvision, mLayLicense, mLayWithdraw;

    /**
     * Request code checked in onActivityResult, where a RESULT_OK from the child is passed on to
     * this activity's caller.
     */
    public static int REQ_RELOAD = 5;

    /* API Client */
    private ApiInterface apiInterface;
    /**
     * Reused for every request and cleared first in goWithdraw, so keys from an earlier call never
     * leak into a new one.
     */
    private HashMap<String, String> mPostParam = new HashMap<>();
    /**
     * The two comma-separated parts of the stored access key, sent as user_id and access_key.
     */
    private String mID, mAccessKey;

    /**
     * Holds this activity, for use by the anonymous callbacks and intents that cannot use this
     * directly.
     */
    Context context;

    /* 화면 비율 구분 */
    boolean isTaller = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        setContentView(R.layout.activity_appinfo);

        String sAccessKey = EtcUtility.getAccessKey(context);
        if( sAccessKey == null ) {
            startActivity(new Intent(context, LoginActivity.class) );
            finish();
            return;
        }
        // Expects the form "id,key"; for example "abc,123" gives mID "abc" and mAccessKey "123",
        // while a value without a comma fails when index 1 is read.
        String[] accessParts = sAccessKey.split(",");
        mID = accessParts[0];
        mAccessKey = accessParts[1];


        /* - 화면 비율 확인 - */

        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displaymetrics);

        final float height = displaymetrics.heightPixels;
        final float width  = displaymetrics.widthPixels;
        // For example, a 1200x1600 portrait screen gives 1.33, which is below 1.5, so isTaller
        // becomes true, while 1080x1920 gives 1.78 and stays false. A 1600x1200 landscape screen
        // gives 0.75, above 0.7, so it counts as taller.
        final float rateHW = height / width;

        // 세로 화면, 비율 1.5 미만
        if (height > width && rateHW < 1.5) isTaller = true;

        // 가로 화면, 비율 0.7 초과
        if (height < width && rateHW > 0.7) isTaller = true;

        // 태블릿
        if (getResources().getBoolean(R.bool.isTablet)) isTaller = true;

        /* 화면크기 끝 */

        decorView = getWindow().getDecorView();
        uiOption = getWindow().getDecorView().getSystemUiVisibility();

        // Each flag is added only on the API level that introduced it, so older devices never get
        // flags they do not know.
        if (android.os.Build.VERSION.SDK_INT >= 14) {
            uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= 16) {
            uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= 19) {
            uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        decorView.setSystemUiVisibility(uiOption);

        mBtnClose = findViewById(R.id.btnClose);
        mLayPrivacy = findViewById(R.id.layPrivacy);
        mLayProvision = findViewById(R.id.layProvision);
        mLayLicense = findViewById(R.id.layLicense);
        mLayWithdraw = findViewById(R.id.layWithdraw);

        // All five views share one listener, which picks the action by view id.
        mBtnClose.setOnClickListener(onButtonClick);
        mLayPrivacy.setOnClickListener(onButtonClick);
        mLayProvision.setOnClickListener(onButtonClick);
        mLayLicense.setOnClickListener(onButtonClick);
        mLayWithdraw.setOnClickListener(onButtonClick);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes and results leave this activity's result unset.
        if( requestCode == AppinfoActivity.REQ_RELOAD ) {
            if( resultCode == Activity.RESULT_OK ) {
                setResult(Activity.RESULT_OK, null);
            }
        }
    }

    /**
     * Keeps link navigation inside the dialog's WebView, except for intent: URLs, which are turned
     * into Intents for other apps.
     */
    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (url.toLowerCase().startsWith("intent:")) {
                Intent intent = null;
                try {
                    intent = Intent.parseUri(url, 0);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing the component and selector, together with the browsable category,
                    // means the Intent can only reach activities through their browsable intent
                    // filters, not an explicit target named in the URL.
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startActivity(intent);
                } catch (ActivityNotFoundException | URISyntaxException e) {
                    // If parseUri threw, intent is still null, so doFallback returns false and the
                    // WebView loads the URL itself.
                    return doFallback(view, intent);
                }
            } else {
                view.loadUrl(url);
            }

            return true;
        }
    }
    /**
     * docType 1 shows the privacy policy, 2 the terms and 3 open-source licenses; any other value
     * shows the dialog with no title text and no page loaded.
     */
    private void showDocDialog(int docType) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_document);
        dialog.setCancelable(true);
        // Copies the dialog's current window attributes and then widens them to full screen; they
        // are applied only after show().
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        if (dialog.getWindow() != null) {
            params.copyFrom(dialog.getWindow().getAttributes());
        }
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;


        TextView mDocTitle = dialog.findViewById(R.id.doc_title);
        WebView mWebView = dialog.findViewById(R.id.webview);
        LinearLayout mLayBottom = dialog.findViewById(R.id.lbottom);

        mWebView.setWebViewClient(new MyWebViewClient());

        WebSettings webSettings = mWebView.getSettings();                   // WebView의 웹세팅을얻어온다.
        // JavaScript and DOM/database storage are turned on so the web documents can run their
        // scripts and keep storage.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // A minimum of 1 lets the page render fonts as small as it specifies.
        webSettings.setMinimumFontSize(1);
        webSettings.setMinimumLogicalFontSize(1);

        if( docType == 1 ) {
            mDocTitle.setText("개인정보 취급방침");
            mWebView.loadUrl(ConstValue.WEB_BASE_URL + ConstValue.PRIVACY);
        } else if( docType == 2 ) {
            mDocTitle.setText("이용약관");
            mWebView.loadUrl(ConstValue.WEB_BASE_URL + ConstValue.PROVISION);
        } else if( docType == 3 ) {
            mDocTitle.setText("오픈소스 라이선스");
            mWebView.loadUrl(ConstValue.WEB_BASE_URL + ConstValue.OPENLICENSE);
        }

        ImageButton btClose = dialog.findViewById(R.id.bt_close);
        btClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }

        });


        // The accept button only dismisses, just like the close button; nothing is recorded.
        Button btAccept = dialog.findViewById(R.id.bt_accept);
        btAccept.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }

        });

        dialog.show();
        // Applies the full-screen size to the dialog window after it is shown.
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Views are looked up after show(). Cancel only dismisses the dialog, and confirm dismisses it
     * and then starts the withdraw request.
     */
    private void showWithdrawDialog(String title, String content, boolean isT) {
        final Dialog dialog = new Dialog(AppinfoActivity.this, R.style.CustomDialogTheme);

        dialog.setContentView(R.layout.dialog_confirm);
        dialog.show();

        TextView tvTitle = dialog.findViewById(R.id.title);
        TextView tvContent = dialog.findViewById(R.id.content);

        tvTitle.setText( title );
        tvContent.setText( content );

        Button btCancel = dialog.findViewById(R.id.bt_cancel);
        btCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }

        });

        Button btConfirm = dialog.findViewById(R.id.bt_confirm);
        btConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                goWithdraw();
            }
        });

    }

    /**
     * Close ends the activity, the three document rows map to docType 1 to 3, and the withdraw row
     * asks for confirmation first.
     */
    private View.OnClickListener onButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch( view.getId() ) {
                case R.id.btnClose :
                    finish();
                    break;
                case R.id.layPrivacy :
                    showDocDialog(1);
                    break;
                case R.id.layProvision :
                    showDocDialog(2);
                    break;
                case R.id.layLicense :
                    showDocDialog(3);
                    break;
                case R.id.layWithdraw :
                    showWithdrawDialog("예시앱 탈퇴", "예시앱 회원을 탈퇴하시겠습니까?\n탈퇴하면 사용자가 설정한 모든 정보가 사라지고, 복구가 불가능합니다.\n또한 예시앱을 재가입해도 자동으로 복구되지 않습니다.\n그래도 탈퇴하시겠습니까?", false);
                    break;
            }
        }
    };

    /**
     * Runs asynchronously, and the result is reported only through showDialog. An exit dialog
     * follows only when the server answers with rscode 1.
     */
    public void goWithdraw() {
        mPostParam.clear();
        mErrMsg = null;
        mPostParam.put("user_id", mID );
        mPostParam.put("access_key", mAccessKey );

        // A new Retrofit service proxy is created from the shared client for each request.
        apiInterface = APIClient.getApiClient().create(ApiInterface.class);
        Call<WrapReturnObj> call = apiInterface.withdraw(mPostParam);
        call.enqueue(new Callback<WrapReturnObj>() {
            @Override
            public void onResponse(Call<WrapReturnObj> call, Response<WrapReturnObj> response) {
                if( response.isSuccessful() ) {
                    WrapReturnObj obj = response.body();
                    Log.e("TAG", "response: " + new Gson().toJson( response.body() ) );

                    // An rscode of 1 means the withdrawal succeeded. Any other value shows the
                    // server's msg and leaves every local login state untouched.
                    if (obj.rscode == 1) {
                        // The social logout is chosen by comparing the user's msns string with
                        // "kakao", "naver" and "facebook"; any other value skips SDK logout but
                        // local data is still cleared below.
                        if( CurData.getUser().getMsns().toString().equals("kakao") ) {
                            UserManagement.getInstance().requestLogout(new LogoutResponseCallback() {
                                @Override
                                public void onCompleteLogout() {
                                }
                            });
                        }
                        if( CurData.getUser().getMsns().toString().equals("naver") ) {
                            // The Naver SDK is initialised with the configured client values
                            // before logout, and the instance is kept in the static field.
                            mOAuthLoginInstance = OAuthLogin.getInstance();
                            mOAuthLoginInstance.showDevelopersLog(true);
                            mOAuthLoginInstance.init(context, ConstValue.OAUTH_CLIENT_ID, ConstValue.OAUTH_CLIENT_SECRET, ConstValue.OAUTH_CLIENT_NAME );
                            mOAuthLoginInstance.logout(context);
                        }
                        if( CurData.getUser().getMsns().toString().equals("facebook")) {
                            LoginManager.getInstance().logOut();
                        }

                        // 모든 로그인 변수를 초기화한다.
                        CurData.setUser(null);
                        CurData.setCurchild(null);
                        EtcUtility.deleteUserInfo(context);

                        // 마지막으로 SharedPreferences 를 초기화
                        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.clear();
                        editor.commit();

                        // exit is true here, so closing this dialog restarts at the login screen.
                        showDialog("예시앱 회원을 탈퇴하셨습니다.",true);

                    } else {
                        mErrMsg = obj.msg;
                        showDialog(mErrMsg, false);
                    }
                } else {
                    // Non-2xx HTTP responses show the generic error message.
                    if (mErrMsg == null) mErrMsg = getString(R.string.global_occur_error);
                    showDialog(mErrMsg, false);
                }
            }

            @Override
            public void onFailure(Call<WrapReturnObj> call, Throwable t) {
                // Network or conversion failures end here with the generic error message.
                if( mErrMsg == null ) mErrMsg = getString(R.string.global_occur_error);
                showDialog(mErrMsg, false);
            }
        });
    }


    public boolean doFallback(WebView webView, Intent intent) {
        if ( intent == null )                                                       return false;
        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
        if ( fallbackUrl != null ) {
            webView.loadUrl(fallbackUrl);
            return true;
        }

        Intent marketIntent = null;
        String packageName = intent.getPackage();
        if ( packageName != null ) {
            marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            startActivity(marketIntent);
            return true;
        }

        return false;
    }

    /**
     * Shows one close button. When exit is true it starts LoginActivity with NEW_TASK |
     * CLEAR_TASK, which drops the whole back stack, and then finishes this activity.
     */
    private void showDialog(String message, final boolean exit) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AppinfoActivity.this, R.style.AlertDialogTheme);
        alertDialogBuilder.setMessage(message);

        alertDialogBuilder.setNegativeButton(getString(R.string.global_close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if( exit ) {
                    //로그인 화면으로 간다.
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
                    startActivity( intent );

                    finish();
                }
            }
        });

        alertDialogBuilder.show();
    }

    /* Naver Login */
    private static OAuthLogin mOAuthLoginInstance;
}

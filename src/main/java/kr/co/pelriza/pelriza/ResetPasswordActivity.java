/*
 * Lets a user set a new password and sends it with the email and phone passed in the launching
 * intent. Tapping imgSend hides the keyboard and runs validateInfo; only if that passes does it
 * call updateProfile, which posts the trimmed password through the forgetpasswd API call. Every
 * outcome ends in showDialog, and only a successful reply with a non-empty message makes its OK
 * button leave the screen.
 */
package kr.co.pelriza.pelriza;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import java.util.HashMap;

import kr.co.pelriza.pelriza.model.UserObj;
import kr.co.pelriza.pelriza.model.WrapReturnObj;
import kr.co.pelriza.pelriza.util.APIClient;
import kr.co.pelriza.pelriza.util.AndroidBug5497Workaround;
import kr.co.pelriza.pelriza.util.ApiInterface;
import kr.co.pelriza.pelriza.util.EtcUtility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResetPasswordActivity extends AppCompatActivity {

    private View decorView;
    private int uiOption;

    private Context context;
    private ApiInterface apiInterface;

    private EditText mEdtPassword,mEdtRePassword;
    private ImageView mImgSend;
    /**
     * True when the screen is close to square or the device is a tablet, worked out in onCreate.
     */
    boolean isTaller = false;

    private String mEmail = "";
    private String mPhone = "";
    private String mErrMsg = null;
    private boolean mRet = true;

    /**
     * Cleared and refilled on every request, so values from an earlier attempt never remain.
     */
    private HashMap<String, String> mPostParam = new HashMap<String, String>();
    /**
     * Set true when a request starts and false on every reply and failure path.
     */
    boolean bprogress = false;

    @Override
    public void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_resetpassword);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager)this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        float w=displayMetrics.widthPixels;
        float h=displayMetrics.heightPixels;
        // Portrait screens under a 1.5 height-to-width ratio and landscape ones over 0.7 count as
        // taller. For example, 1200x1600 gives 1.33 and qualifies, while 1080x1920 gives 1.78 and
        // does not.
        if(h>w && h/w<1.5f)
            isTaller = true;
        else if(h<w && h/w>0.7f)
            isTaller = true;

        if (getResources().getBoolean(R.bool.isTablet))
            isTaller = true;
        decorView = getWindow().getDecorView();
        // Starts from the current flags and adds hide-navigation, fullscreen and sticky immersive
        // only on the API levels that define them.
        uiOption = getWindow().getDecorView().getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= 14)
            uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if (Build.VERSION.SDK_INT >= 16)
            uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= 19)
            uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOption);

        Intent intent = getIntent();
        // Missing extras leave email and phone as empty strings, which are still sent.
        if (intent.hasExtra("email"))
            mEmail = intent.getStringExtra("email");
        if (intent.hasExtra("phone"))
            mPhone = intent.getStringExtra("phone");

        mEdtPassword = findViewById(R.id.edtPassword);
        mEdtRePassword = findViewById(R.id.edtRePassword);

        mImgSend = findViewById(R.id.imgSend);
        mImgSend.setOnClickListener(onButtonClick);

        AndroidBug5497Workaround.assistActivity(this);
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

    private View.OnClickListener onButtonClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.imgSend:
                    EtcUtility.hideKeyboard(context);
                    if (!validateInfo()) {
                        return;
                    }
                    updateProfile();
                    break;

                default:
                    break;

            }
        }
    };

    public void updateProfile() {

        bprogress = true;
        mPostParam.clear();

        // Clearing the old message makes HTTP errors and network failures fall back to the generic
        // error string instead of an earlier server message.
        mErrMsg = null;
        mPostParam.put("email", mEmail);
        mPostParam.put("phone", mPhone);
        mPostParam.put("password", mEdtPassword.getText().toString().trim());

        apiInterface = APIClient.getApiClient().create(ApiInterface.class);

        Call<WrapReturnObj<UserObj>> call = apiInterface.forgetpasswd(mPostParam);
        call.enqueue(new Callback<WrapReturnObj<UserObj>>() {
            @Override
            public void onResponse(Call<WrapReturnObj<UserObj>> call, Response<WrapReturnObj<UserObj>> response) {

                if (response.isSuccessful()) {
                    WrapReturnObj resultObj = response.body();
                    Log.e("TAG", "response: " + new Gson().toJson(response.body()));
                    // An rscode of 1 means success, and the reply's message is shown with exit
                    // enabled; an empty message shows nothing and leaves the user on this screen.
                    if (resultObj.rscode == 1) {

                        UserObj userObj = (UserObj) resultObj.data;
                        String msg = resultObj.msg;
                        if (!msg.equals("")) {
                            showDialog(msg, true);
                        }
                        bprogress = false;

                    } else {
                        // Any other code shows the server's message and keeps the screen open for
                        // another try.
                        mErrMsg = resultObj.msg;
                        showDialog(mErrMsg, false);

                        bprogress = false;
                    }
                } else {
                    if (mErrMsg == null)
                        mErrMsg = getString(R.string.global_occur_error);

                    showDialog(mErrMsg, false);

                    bprogress = false;
                }
            }

            @Override
            public void onFailure(Call<WrapReturnObj<UserObj>> call, Throwable t) {

                if (mErrMsg == null)
                    mErrMsg = getString(R.string.global_occur_error);

                showDialog(mErrMsg, false);
                bprogress = false;
            }
        });
    }

    private void showDialog(String msg, final boolean bExit) {

        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        alert.setMessage(msg);

        alert.setNegativeButton(getString(R.string.global_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // When bExit is set, the user is sent back through the default back handling,
                // which this class does not change.
                if (bExit)
                    ResetPasswordActivity.this.onBackPressed();
            }
        });
        alert.show();
    }

    private boolean validateInfo() {

        // Checks run in order and stop at the first failure: empty password, length outside 8 to
        // 20, empty confirmation, then mismatch. A 7-character entry such as abc1234 fails at the
        // length check.
        String password = mEdtPassword.getText().toString().trim();
        String rePassword = mEdtRePassword.getText().toString().trim();

        // An empty password is caught here because it is also too short for isPasswordValid; any
        // non-empty password goes on to the length check.
        if (TextUtils.isEmpty(password) && (!isPasswordValid(password))) {

            showDialog(getString(R.string.error_invalid_password), false);
            return false;
        }
        if (password.length() < 8 || password.length() > 20) {

            showDialog(getString(R.string.error_minimum_password), false);
            return false;
        }

        if (TextUtils.isEmpty(rePassword)) {

            showDialog(getString(R.string.error_invalid_pwdconfirm), false);
            return false;
        }
        if (!password.equals(rePassword)) {

            showDialog(getString(R.string.error_dont_match_pw), false);
            return false;
        }
        return true;
    }

    private boolean isPasswordValid(String password) {

        // Accepts 8 or more characters.
        return (password.length() > 7);
    }
}

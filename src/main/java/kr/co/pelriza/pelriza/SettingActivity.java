/*
 * Settings screen that checks for a stored access key, links menu rows to other screens, keeps a
 * push-notification switch in step with the server, logs the user out and runs an app-lock
 * countdown. onCreate splits the stored key into a user id and an access key. readPush, pushSave
 * and goLogOut all send these through the shared mPostParam map, which each of them clears before
 * filling. The timer dialog reads and changes mSettingType and mSeekResult and saves them to the
 * "pref.pelriza" preferences. It starts a CountDownTimer held in a static field, whose onFinish
 * either opens ProtectingActivity or writes a preference flag, depending on whether the
 * application reports being in the foreground.
 */
package kr.co.pelriza.pelriza;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.kakao.plusfriend.PlusFriendService;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.util.exception.KakaoException;
import com.nhn.android.naverlogin.OAuthLogin;

import java.util.HashMap;

import kr.co.pelriza.pelriza.config.ConstValue;
import kr.co.pelriza.pelriza.model.CurData;
import kr.co.pelriza.pelriza.model.PushSettingObj;
import kr.co.pelriza.pelriza.model.WrapReturnObj;
import kr.co.pelriza.pelriza.util.APIClient;
import kr.co.pelriza.pelriza.util.ApiInterface;
import kr.co.pelriza.pelriza.util.EtcUtility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingActivity extends AppCompatActivity {
    /**
     * Set to this activity in onCreate, so it points at the most recently created instance.
     * Intents, dialogs and the timer's onFinish all use it.
     */
    public static Context context;
    /**
     * Request code matched in onActivityResult; results that carry any other code are ignored.
     */
    public static int REQ_RELOAD = 5;
    /**
     * Reset to null at the start of each goLogOut. It then holds the server's message or the
     * generic error string.
     */
    private String mErrMsg = null;
    private Dialog dlseekbar;
    private ImageButton mBtnClose;
    private LinearLayout mLaySubscribe, mLayParents, mLayChild, mLayTimer, mLayKakao, mLayApp, mLayLogout;
    private SwitchCompat mSwitchPush;
    private ApiInterface apiInterface;
    /**
     * Request body shared by readPush, pushSave and goLogOut; each clears it and puts in its own
     * keys before enqueueing.
     */
    private HashMap<String, String> mPostParam = new HashMap<>();
    private View decorView;
    private int uiOption;
    /**
     * Flags sent as noti_1 and noti_2, holding "Y" or "N". Only readPush ever changes mPushNoti2,
     * so pushSave sends back the value it loaded.
     */
    private String mPushNoti1 = "N";
    private String mPushNoti2 = "N";
    /**
     * Timer state: 0 means no timer set and 1 means a timer is running. The dialog's title,
     * message and button labels are chosen from it.
     */
    private int mSettingType = 0;
    /**
     * Minutes picked on the seek bar. It starts at 1 and is reset to 30 when the saved state is
     * stale.
     */
    private int mSeekResult = 1;
    /**
     * Whole minutes left, refreshed on each tick. For example, 1,799,500 ms left gives mSec 1799
     * and mLeftMin 29.
     */
    int mLeftMin = 1;
    /**
     * Static, so a single countdown is shared by every instance of this activity and keeps running
     * after one is destroyed.
     */
    static CountDownTimer SettingCountDownTimer;
    private String mID, mAccessKey;
    private TextView mTxtLogout;
    private static OAuthLogin mOAuthLoginInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_setting);

        // The key is stored as "id,key". With no stored key, the screen hands off to LoginActivity
        // and returns, so none of the setup below runs.
        String access_key = EtcUtility.getAccessKey(context);
        if (access_key == null) {
            Intent intent = new Intent(context, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        } else {
            // For example, "u1,abc" splits into mID "u1" and mAccessKey "abc".
            String aAccessKey[] = access_key.split(",");
            mID = aAccessKey[0];
            mAccessKey = aAccessKey[1];
        }

        DisplayMetrics metrics= new DisplayMetrics();
        WindowManager windowManager=(WindowManager)(this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // isTaller is set when the screen is close to square. A 1024x768 portrait screen gives
        // 1.33, below 1.5, so it is true. A 1920x1080 screen gives 1.78 in portrait and 0.56 in
        // landscape, so it stays false.
        float hight = metrics.heightPixels;
        float width = metrics.widthPixels;

        if(hight>width){
            if((hight/width)<1.5){ isTaller = true;}
        }
        if(hight<width){
            if((hight/width)>0.7){ isTaller = true;}
        }
        // Devices whose resources mark them as a tablet are always treated as taller, whatever
        // their ratio.
        if(getResources().getBoolean(R.bool.isTablet)){isTaller = true;}

        // Hides the navigation and status bars in sticky immersive mode. Each flag is added only
        // on the API level that introduced it.
        decorView = getWindow().getDecorView();
        uiOption = getWindow().getDecorView().getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= 14) {
            uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        if (Build.VERSION.SDK_INT >= 16){
            uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        if (Build.VERSION.SDK_INT >= 19){
            uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        decorView.setSystemUiVisibility(uiOption);

        // commit writes synchronously, so "settinginfo" is already stored by the time the layout
        // is wired.
        SharedPreferences pref = KireApplication.getAppContext().getSharedPreferences("pref.pelriza", MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("settinginfo", "2");
        edit.commit();

        mBtnClose = findViewById(R.id.btnClose);
        mLaySubscribe = findViewById(R.id.laySubscribe);
        mLayParents = findViewById(R.id.layParents);
        mLayChild = findViewById(R.id.layChild);
        mLayTimer = findViewById(R.id.layTimer);
        mLayKakao = findViewById(R.id.layKakao);
        mLayApp = findViewById(R.id.layApp);
        mLayLogout = findViewById(R.id.layLogout);
        mTxtLogout = findViewById(R.id.txtLogout);

        // Every row except logout shares onButtonClick. Logout gets its own listener below because
        // its action depends on the login state.
        mBtnClose.setOnClickListener(onButtonClick);
        mLaySubscribe.setOnClickListener(onButtonClick);
        mLayParents.setOnClickListener(onButtonClick);
        mLayChild.setOnClickListener(onButtonClick);
        mLayTimer.setOnClickListener(onButtonClick);
        mLayKakao.setOnClickListener(onButtonClick);
        mLayApp.setOnClickListener(onButtonClick);


        mSwitchPush = findViewById(R.id.switchPush);
        // Turning the switch on sets "Y". Turning it off opens a confirmation dialog. pushSave
        // runs at the end of every call with whatever mPushNoti1 holds at that moment. setChecked
        // calls from readPush and from the dialog also land here whenever they change the state.
        mSwitchPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Starts from "N" so that only the checked branch yields "Y".
                mPushNoti1 = "N";
                if (isChecked == true)
                    mPushNoti1 = "Y";
                else {
                    AlertDialog.Builder alertDlg = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
                    alertDlg.setMessage("알림을 OFF로 전환하면 키리콘에서 제공하는 안내를 실시간으로 받으실 수 없어요.\n알림을 끄시겠어요?");
                    alertDlg.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The switch is off here, so setChecked(true) changes its state. The
                            // listener then runs again with isChecked true and sends "Y".
                            mPushNoti1 = "Y";
                            mSwitchPush.setChecked(true);
                        }
                    });

                    alertDlg.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            mPushNoti1 = "N";
                            // The switch is already off, so setChecked(false) changes nothing and
                            // the listener is not called again.
                            mSwitchPush.setChecked(false);
                        }
                    });

                    alertDlg.show();
                }
                pushSave();
            }
        });

        // The label and action are chosen once, from the login state when the screen is created.
        if (CurData.IsUserLogin() == true) {
            mTxtLogout.setText("로그아웃");
            mLayLogout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLogoutDialog("로그아웃", "로그아웃하시겠습니까?", false);
                }
            });
        } else {
            mTxtLogout.setText("로그인");
            mLayLogout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        }

        readPush();

    }


    /**
     * Sends the id and key. Only a successful response with rscode 1 copies both flags and updates
     * the switch. Any other response, or a network failure, leaves the fields and the switch as
     * they were.
     */
    public void readPush() {
        mPostParam.clear();
        mPostParam.put("user_id", mID);
        mPostParam.put("access_key", mAccessKey);

        apiInterface = APIClient.getApiClient().create(ApiInterface.class);
        apiInterface.pushsetting(mPostParam).enqueue(new Callback<WrapReturnObj<PushSettingObj>>() {
            @Override
            public void onResponse(Call<WrapReturnObj<PushSettingObj>> call, Response<WrapReturnObj<PushSettingObj>> response) {
                if (response.isSuccessful()) {
                    WrapReturnObj res = response.body();
                    if (res.rscode == 1) {
                        PushSettingObj push = (PushSettingObj)res.data;
                        mPushNoti1 = push.getPushNoti1();
                        mPushNoti2 = push.getPushNoti2();
                        // Any value other than "Y", including an empty one, turns the switch off.
                        if (mPushNoti1.equals("Y"))
                            mSwitchPush.setChecked(true);
                        else
                            mSwitchPush.setChecked(false);
                    }
                }

            }

            @Override
            public void onFailure(Call<WrapReturnObj<PushSettingObj>> call, Throwable t) {

            }
        });

    }

    /**
     * Sends the current flags. The response body is read but not checked, and failures are
     * ignored, so nothing in the interface reflects the result.
     */
    public void pushSave() {
        mPostParam.clear();
        mPostParam.put("user_id", mID);
        mPostParam.put("access_key", mAccessKey);
        mPostParam.put("noti_1", mPushNoti1);
        mPostParam.put("noti_2", mPushNoti2);

        apiInterface = APIClient.getApiClient().create(ApiInterface.class);
        apiInterface.pushsettingmodify(mPostParam).enqueue(new Callback<WrapReturnObj<PushSettingObj>>() {
            @Override
            public void onResponse(Call<WrapReturnObj<PushSettingObj>> call, Response<WrapReturnObj<PushSettingObj>> response) {
                if (response.isSuccessful()) {
                    WrapReturnObj res = response.body();
                }

            }

            @Override
            public void onFailure(Call<WrapReturnObj<PushSettingObj>> call, Throwable t) {

            }
        });

    }

    /**
     * Sends the id, key, device id and "G" as m_os. When rscode is 1, it signs out of the provider
     * recorded in the user's msns, clears the user state and restarts at LoginActivity. Otherwise
     * the error text is only kept in mErrMsg.
     */
    public void goLogOut() {
        mPostParam.clear();

        mErrMsg = null;
        mPostParam.put("user_id", mID);
        mPostParam.put("access_key", mAccessKey);
        mPostParam.put("device_id", EtcUtility.getDeviceId(this));
        mPostParam.put("m_os", "G");

        apiInterface = APIClient.getApiClient().create(ApiInterface.class);
        apiInterface.logout(mPostParam).enqueue(new Callback<WrapReturnObj>() {
            @Override
            public void onResponse(Call<WrapReturnObj> call, Response<WrapReturnObj> response) {
                if (response.isSuccessful()) {
                    WrapReturnObj res = response.body();
                    // Logs the whole response body as JSON at error level.
                    Log.e("TAG", "response: "+ new Gson().toJson(response.body()));

                    if (res.rscode == 1) {
                        // 카카오 전용 로그아웃
                        if (CurData.getUser().getMsns().toString().equals("kakao")) {
                            // The callback body is empty, so the local clean-up below goes ahead
                            // without waiting for the provider's logout to finish.
                            UserManagement.getInstance().requestLogout(new LogoutResponseCallback() {
                                @Override
                                public void onCompleteLogout() {
                                }
                            });
                        }
                        // 네이버 전용 로그아웃
                        if (CurData.getUser().getMsns().toString().equals("naver")) {
                            // The provider's login instance must be initialised with the client
                            // id, secret and name before logout can be called on it.
                            mOAuthLoginInstance = OAuthLogin.getInstance();
                            mOAuthLoginInstance.showDevelopersLog(true);
                            mOAuthLoginInstance.init(context, ConstValue.OAUTH_CLIENT_ID, ConstValue.OAUTH_CLIENT_SECRET, ConstValue.OAUTH_CLIENT_NAME);
                            mOAuthLoginInstance.logout(context);
                        }
                        // 페이스북 전용 로그아웃
                        if (CurData.getUser().getMsns().toString().equals("facebook")) {
                            LoginManager.getInstance().logOut();
                        }
                        // The in-memory user and child are cleared before the stored data.
                        // NEW_TASK with CLEAR_TASK then removes this activity and every earlier
                        // one, so Back cannot return to a signed-in screen.
                        CurData.setUser(null);
                        CurData.setCurchild(null);
                        EtcUtility.deleteUserInfo(context);
                        EtcUtility.deleteRestInfo((context));
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } else {
                        mErrMsg = res.msg;
                    }
                } else {
                    // Fills mErrMsg only if it is still empty. goLogOut resets it to null first,
                    // so an HTTP error ends with the generic string.
                    if (mErrMsg == null)
                        mErrMsg = getString(R.string.global_occur_error);
                }
            }

            @Override
            public void onFailure(Call<WrapReturnObj> call, Throwable t) {
                // A network failure ends the same way as an HTTP error: mErrMsg holds the generic
                // string.
                if (mErrMsg == null)
                    mErrMsg = getString(R.string.global_occur_error);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQ_RELOAD && resultCode == RESULT_OK) {
            // No data intent is passed up; the parent gets only the result code.
            this.setResult(RESULT_OK, null);        // 부모에게 다시 로딩 쿼리 전달
        }
    }

    /**
     * Computed once in onCreate from the screen ratio or the tablet resource.
     */
    boolean isTaller = false;
    /**
     * One listener sends each row to its action by view id. With CLEAR_TOP, if the target activity
     * is already in the task, the activities above it are closed and it is reused. Close goes back
     * to MainActivity and also finishes this screen.
     */
    private View.OnClickListener onButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.laySubscribe:
                    Intent intent = new Intent(context, PaymentActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                case R.id.layParents:
                    intent = new Intent(context, ProfileEditActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                case R.id.layChild:
                    intent = new Intent(context, ChildEditActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                case R.id.layTimer:
                    showSeekbarDialog();
                    break;
                case R.id.layKakao:
                    kakao_channel();
                    break;
                case R.id.layApp:
                    intent = new Intent(context, AppinfoActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                case R.id.btnClose:
                    intent = new Intent(SettingActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    };

    /**
     * Opens the channel chat. A KakaoException is shown as a long toast, and the screen stays as
     * it was.
     */
    private void kakao_channel() {
        try {
            PlusFriendService.getInstance().chat(this, "_CHANNEL_ID");

        } catch (KakaoException e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the shared confirm layout with the given title and text. Cancel only closes the
     * dialog. Confirm closes it and then starts goLogOut.
     */
    private void showLogoutDialog(String title, String content, boolean showCancel) {
        final Dialog d = new Dialog(this, R.style.CustomDialogTheme);
        d.setContentView(R.layout.dialog_confirm);
        d.show();

        TextView mTitle = d.findViewById(R.id.title);
        TextView mContent = d.findViewById(R.id.content);

        mTitle.setText(title);
        mContent.setText(content);

        Button btnCancel = d.findViewById(R.id.bt_cancel);
        Button btnConfirm = d.findViewById(R.id.bt_confirm);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                goLogOut();
            }
        });
    }

    /**
     * A new dialog is built on every call and stored in dlseekbar, so the listeners below close
     * the dialog currently showing.
     */
    private void showSeekbarDialog(){
        dlseekbar = new Dialog(context, R.style.CustomDialogTheme);
        dlseekbar.setContentView(R.layout.dialog_timer_setting);
        dlseekbar.show();

        RelativeLayout mlayDialog = dlseekbar.findViewById(R.id.layDialog);

        final TextView mTxtSeekResult = dlseekbar.findViewById(R.id.txtResult);
        SeekBar mSeekBar = dlseekbar.findViewById(R.id.seekbar);

        // Timer state was saved as running but no timer exists anymore: reset to default
        if (mSettingType == 1 && SettingCountDownTimer == null) {
            mSettingType = 0;
            mSeekResult = 30;
        }
        // Before any change the bar shows 1, the starting value of mSeekResult, or 30 after the
        // stale-state reset.
        mSeekBar.setProgress(mSeekResult);


        mTxtSeekResult.setText(mSeekResult+" 분");

        // Tapping the outer layout closes the dialog without changing the timer or the saved
        // state.
        mlayDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlseekbar.dismiss();
            }
        });



        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Positions 0 and 61 are skipped, so the label and mSeekResult keep the last other
                // value. Dragging from 5 down to 0 leaves 5.
                if(progress==0 || progress == 61 ){
                }
                else {
                    mTxtSeekResult.setText(progress + " 분");
                    mSeekResult = progress;
                }
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        // For any state other than 0 or 1, the title and message keep the text from the layout.
        if (mSettingType == 0) {
            TextView mTitle = dlseekbar.findViewById(R.id.title);
            mTitle.setText("타이머 설정");
            TextView mContent = dlseekbar.findViewById(R.id.content);
            mContent.setText("시간이 다 되면, 앱이 잠깁니다.");
        } else if (mSettingType == 1) {
            TextView mTitle = dlseekbar.findViewById(R.id.title);
            mTitle.setText("타이머 작동중");
            TextView mContent = dlseekbar.findViewById(R.id.content);
            mContent.setText("타이머를 재설정하시겠습니까?");
        }

        Button btnCancel = dlseekbar.findViewById(R.id.bt_cancel);
        btnCancel.setText(mSettingType == 0 ? "취소" : (mSettingType == 1) ? "타이머 정지" : "Cancel");
        // Cancel stops any existing countdown in either state. The saved state is reset to 0 only
        // when a timer was marked as running, and the chosen minutes are kept.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlseekbar.dismiss();
                // cancel
                if (SettingCountDownTimer != null) {
                    SettingCountDownTimer.cancel();
                }
                if (mSettingType == 1) {
                    SharedPreferences.Editor edit = getSharedPreferences("pref.pelriza", MODE_PRIVATE).edit();
                    edit.putInt("SettingType", 0);
                    edit.putInt("SeekResult", mSeekResult);
                    edit.commit();
                    mSettingType = 0;
                }
            }
        });

        Button btnConfirm = dlseekbar.findViewById(R.id.bt_confirm);
        btnConfirm.setText(mSettingType == 0 ? "확인" : (mSettingType == 1) ? "업데이트" : "타이머 시작");
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 확인
                if (mSettingType == 0) {
                    // In state 0 this starts a timer and moves to state 1. In state 1 it saves the
                    // same keys with a reset message. Either way the preferences hold state 1 and
                    // the chosen minutes.
                    Toast.makeText(context, "타이머가 " + mSeekResult + "분 설정되었습니다.", Toast.LENGTH_LONG).show();

                    SharedPreferences pref = KireApplication.getAppContext().getSharedPreferences("pref.pelriza", MODE_PRIVATE);
                    SharedPreferences.Editor edit = pref.edit();
                    edit.putInt("SettingType", 1);
                    edit.putInt("SeekResult", mSeekResult);
                    edit.commit();
                    mSettingType = 1;
                } else if (mSettingType == 1) {
                    Toast.makeText(context, "타이머가 " + mSeekResult + "분 재설정되었습니다.", Toast.LENGTH_LONG).show();

                    SharedPreferences pref = KireApplication.getAppContext().getSharedPreferences("pref.pelriza", MODE_PRIVATE);
                    SharedPreferences.Editor edit = pref.edit();
                    edit.putInt("SettingType", 1);
                    edit.putInt("SeekResult", mSeekResult);
                    edit.commit();
                    mSettingType = 1;
                }

                // Minutes become seconds here. For example, 30 gives 1800 seconds, which
                // startTimer turns into a 1,800,000 ms countdown. This runs for both the first
                // start and the update, after any running timer has been cancelled.
                // The old countdown is cancelled before startTimer replaces the static
                // reference. Without this, two timers would run and both would reach onFinish.
                if (SettingCountDownTimer != null) {
                    SettingCountDownTimer.cancel();
                }
                startTimer(mSeekResult * 60);

                // The dialog is closed only after the new countdown has started.
                dlseekbar.dismiss();

            }
        });

    }

    /**
     * Seconds left, as of the most recent tick.
     */
    long mSec = 0;
    public void startTimer(long sec) {
        // The countdown runs for sec × 1000 ms in total and ticks once per second.
        SettingCountDownTimer = new CountDownTimer(sec * 1000, 1000) {  //sec 초, 1000 = 1초 interval
            public void onTick(long millisUntilFinished) {
                // Integer division drops the part of a second that remains.
                mSec = millisUntilFinished/1000;
                mLeftMin = (int)(mSec / 60);

            }

            public void onFinish() {
                // Resets the state on the instance that started the timer. context may by then
                // point to a newer instance.
                mSettingType = 0;
                ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
                activityManager.getRunningTasks(1);

                // If the application is not a KireApplication, the end of the countdown only
                // resets mSettingType. Otherwise, in the foreground it opens ProtectingActivity
                // through the static context, and in the background it commits TimerSetting = 1.
                if (getApplication() instanceof KireApplication) {
                    if (((KireApplication) getApplication()).isForground()) {
                        Intent intent = new Intent(context, ProtectingActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    } else {
                        // 앱 실행중이 아니므로 Shared Pref에 TimerSetting 값 1을 넣는다.
                        SharedPreferences pref = KireApplication.getAppContext().getSharedPreferences("pref.pelriza", MODE_PRIVATE);
                        SharedPreferences.Editor edit = pref.edit();
                        edit.putInt("TimerSetting", 1);
                        edit.commit();
                    }
                }
            }
        }.start();
    }


}

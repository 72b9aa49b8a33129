/*
 * Menu screen from which the user picks either ID recovery or password recovery. Each choice
 * starts FindIdActivity or FindPasswordActivity with CLEAR_TOP and then closes this menu, and the
 * close button simply finishes it. onCreate applies the same full-screen flags and the same
 * taller-screen check as the recovery screens.
 */
package kr.co.pelriza.pelriza;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

public class FindLoginActivity extends AppCompatActivity {
    Context context;
    boolean isTaller = false;
    private View decorView;
    private int uiOption;

    private ImageButton mBtnClose;
    private LinearLayout mLayFindId, mLayFindPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_findlogin);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        float screenHeight = displayMetrics.heightPixels;
        float screenWidth = displayMetrics.widthPixels;
        float ratio = screenHeight / screenWidth;

        // Same rule as the recovery screens: a portrait ratio under 1.5, a landscape ratio over
        // 0.7, or the tablet resource flag sets isTaller.
        if (screenHeight > screenWidth && ratio < 1.5f) isTaller = true;
        if (screenHeight < screenWidth && ratio > 0.7f) isTaller = true;
        if (getResources().getBoolean(R.bool.isTablet)) isTaller = true;

        decorView = getWindow().getDecorView();
        uiOption = getWindow().getDecorView().getSystemUiVisibility();
        // Hides the navigation and status bars with sticky immersive mode, adding each flag only
        // on API levels that support it.
        if (Build.VERSION.SDK_INT >= 14) uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if (Build.VERSION.SDK_INT >= 16) uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= 19) uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOption);

        mBtnClose = findViewById(R.id.btnClose);
        mLayFindId = findViewById(R.id.layFindId);
        mLayFindPassword = findViewById(R.id.layFindPassword);

        mBtnClose.setOnClickListener(onButtonClick);
        mLayFindId.setOnClickListener(onButtonClick);
        mLayFindPassword.setOnClickListener(onButtonClick);
    }

    private View.OnClickListener onButtonClick = new View.OnClickListener() {
        public void onClick(View v) {
            // The close button and both menu rows share this listener and are told apart by view
            // ID.
            switch (v.getId()) {
                case R.id.btnClose:
                    FindLoginActivity.this.finish();
                    break;
                case R.id.layFindId:
                    Intent intentF = new Intent(FindLoginActivity.this.context, FindIdActivity.class);
                    // Finishing after the start means pressing back on the recovery screen does
                    // not return to this menu.
                    intentF.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intentF);
                    finish();
                    break;
                case R.id.layFindPassword:
                    Intent intentP = new Intent(FindLoginActivity.this.context, FindPasswordActivity.class);
                    intentP.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intentP);
                    finish();
                    break;
            }
        }
    };


}

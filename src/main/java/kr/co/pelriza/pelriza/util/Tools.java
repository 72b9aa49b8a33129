/*
 * Sets the status bar colour of an activity's window; the one-argument form uses R.color.colorBtn.
 */
package kr.co.pelriza.pelriza.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import kr.co.pelriza.pelriza.R;

public class Tools {

    public static void setSystemBarColor(Activity act) {
        setSystemBarColor(act, R.color.colorBtn);
    }

    public static void setSystemBarColor(Activity act, @ColorRes int color) {
        Window window = act.getWindow();
        // The system-bar-background flag must be on and translucent status off for
        // setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(ContextCompat.getColor(act, color));
    }
}

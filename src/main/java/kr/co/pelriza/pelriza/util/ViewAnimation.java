package kr.co.pelriza.pelriza.util;

import android.view.View;

public class ViewAnimation {

    /**
     * A quick fade-out followed by a fade-in (under half a second in all).
     */
    public static void fadeOutIn(final View view) {
        view.animate().cancel();
        view.animate().alpha(0f).setDuration(150).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.animate().alpha(1f).setDuration(300);
            }
        });
    }
}

// Stand-in for Naver login com.nhn.android.naverlogin.OAuthLoginHandler: a main-looper Handler told the sign-in outcome.
package com.nhn.android.naverlogin;

import android.os.Handler;
import android.os.Looper;

public abstract class OAuthLoginHandler extends Handler {
    public OAuthLoginHandler() {
        super(Looper.getMainLooper());
    }

    public abstract void run(boolean success);
}

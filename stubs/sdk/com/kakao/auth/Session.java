// Stand-in for Kakao SDK v1 com.kakao.auth.Session: open() signs in as system property stubs.kakao.account = "id,nickname[,email]" (id numeric), read at open; unset fails.
package com.kakao.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.kakao.auth.authorization.accesstoken.AccessToken;
import com.kakao.util.exception.KakaoException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session {
    private static final Session current = new Session();
    final List<ISessionCallback> callbacks = new ArrayList<>();
    private String account;
    private AccessToken token;

    public static Session getCurrentSession() {
        return current;
    }

    public void addCallback(ISessionCallback callback) {
        if (!callbacks.contains(callback)) callbacks.add(callback);
    }

    public void removeCallback(ISessionCallback callback) {
        callbacks.remove(callback);
    }

    // Tokens here never expire, so a session is never half open (openable).
    public boolean isOpenable() {
        return false;
    }

    public boolean checkAndImplicitOpen() {
        return false;
    }

    public void open(AuthType authType, Activity activity) {
        String a = account = System.getProperty("stubs.kakao.account");
        token = a == null ? null : new AccessToken("kakao-" + UUID.randomUUID());
        Handler main = new Handler(Looper.getMainLooper());
        for (ISessionCallback cb : callbacks) {
            main.post(() -> {
                if (a != null) cb.onSessionOpened();
                else cb.onSessionOpenFailed(new KakaoException("no Kakao account signed in (stubs.kakao.account unset)"));
            });
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public AccessToken getTokenInfo() {
        return token;
    }

    /** The signed-in "id,nickname[,email]", or null when closed. */
    public String getAccount() {
        return account;
    }

    public void close() {
        token = null;
        account = null;
    }
}

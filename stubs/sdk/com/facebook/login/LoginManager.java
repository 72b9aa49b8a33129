// Stand-in for Facebook SDK com.facebook.login.LoginManager: signs in as system property stubs.facebook.account = "id,name[,email]", read at logInWithReadPermissions; unset fails (onError).
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String account = System.getProperty("stubs.facebook.account");
        AccessToken token = account == null ? null : new AccessToken("facebook-" + UUID.randomUUID(), account);
        // The outcome goes to the callback registered by the time it is delivered.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback == null) return;
            if (token == null) callback.onError(new FacebookException("no Facebook account signed in (stubs.facebook.account unset)"));
            else callback.onSuccess(new LoginResult(token));
        });
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logOut() {
    }
}

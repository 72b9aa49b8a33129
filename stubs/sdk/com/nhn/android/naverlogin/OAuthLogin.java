// Stand-in for Naver login com.nhn.android.naverlogin.OAuthLogin: signs in as system property stubs.naver.account = "id,name[,email]", read at startOauthLoginActivity; unset fails.
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;

import com.nhn.android.naverlogin.data.OAuthErrorCode;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class OAuthLogin {
    private static final OAuthLogin instance = new OAuthLogin();
    private String[] account;
    private String accessToken, refreshToken;
    private long expiresAt;
    private OAuthErrorCode lastError = OAuthErrorCode.NONE;

    public static OAuthLogin getInstance() {
        return instance;
    }

    public void showDevelopersLog(boolean show) {
    }

    public void init(Context context, String clientId, String clientSecret, String clientName) {
    }

    public void startOauthLoginActivity(Activity activity, OAuthLoginHandler handler) {
        String value = System.getProperty("stubs.naver.account");
        logout(activity);
        if (value != null) {
            account = value.split(",", 3);
            accessToken = "naver-" + UUID.randomUUID();
            refreshToken = "naver-refresh-" + UUID.randomUUID();
            expiresAt = System.currentTimeMillis() / 1000 + 3600;
        } else {
            lastError = OAuthErrorCode.CLIENT_USER_CANCEL;
        }
        boolean ok = value != null;
        handler.post(() -> handler.run(ok));
    }

    public void logout(Context context) {
        account = null;
        accessToken = refreshToken = null;
        expiresAt = 0;
        lastError = OAuthErrorCode.NONE;
    }

    public String getAccessToken(Context context) {
        return accessToken;
    }

    public String getRefreshToken(Context context) {
        return refreshToken;
    }

    public long getExpiresAt(Context context) {
        return expiresAt;
    }

    public String getTokenType(Context context) {
        return accessToken == null ? null : "bearer";
    }

    public OAuthErrorCode getLastErrorCode(Context context) {
        return lastError;
    }

    public String getLastErrorDesc(Context context) {
        return lastError == OAuthErrorCode.NONE ? "" : "no Naver account signed in (stubs.naver.account unset)";
    }

    // The profile API (v1/nid/me): the signed-in account for its own token, otherwise an authentication failure.
    public String requestApi(Context context, String token, String url) {
        Map<String, Object> reply = new HashMap<>();
        if (accessToken == null || !accessToken.equals(token)) {
            reply.put("resultcode", "024");
            reply.put("message", "Authentication failed");
            return new JSONObject(reply).toString();
        }
        Map<String, Object> profile = new HashMap<>();
        profile.put("id", account[0]);
        if (account.length > 1) profile.put("name", account[1]);
        if (account.length > 2) profile.put("email", account[2]);
        reply.put("resultcode", "00");
        reply.put("message", "success");
        reply.put("response", new JSONObject(profile));
        return new JSONObject(reply).toString();
    }
}

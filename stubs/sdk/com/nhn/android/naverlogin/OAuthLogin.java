// Stand-in for Naver login com.nhn.android.naverlogin.OAuthLogin: signs in as system property stubs.naver.account = "id,name[,email]", read at startOauthLoginActivity; unset fails.
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;

import com.nhn.android.naverlogin.data.OAuthErrorCode;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps the signed-in account and a random token in memory. init and showDevelopersLog ignore
 * their arguments, and requestApi answers locally instead of calling Naver's server.
 */
public class OAuthLogin {
    private static final OAuthLogin instance = new OAuthLogin();
    private String[] account;
    private String accessToken;

    public static OAuthLogin getInstance() {
        return instance;
    }

    public void showDevelopersLog(boolean show) {
    }

    public void init(Context context, String clientId, String clientSecret, String clientName) {
    }

    public void startOauthLoginActivity(Activity activity, OAuthLoginHandler handler) {
        String value = System.getProperty("stubs.naver.account");
        account = value == null ? null : value.split(",", 3);
        accessToken = value == null ? null : "naver-" + UUID.randomUUID();
        handler.post(() -> handler.run(value != null));
    }

    public void logout(Context context) {
        account = null;
        accessToken = null;
    }

    public String getAccessToken(Context context) {
        return accessToken;
    }

    /**
     * The real SDK returns the stored refresh token and expiry. Here they are always null and 0.
     */
    public String getRefreshToken(Context context) {
        return null;
    }

    public long getExpiresAt(Context context) {
        return 0;
    }

    public String getTokenType(Context context) {
        return "bearer";
    }

    // Read only after a failed sign-in, and the only failure here is an unset account.
    public OAuthErrorCode getLastErrorCode(Context context) {
        return OAuthErrorCode.CLIENT_USER_CANCEL;
    }

    public String getLastErrorDesc(Context context) {
        return "no Naver account signed in (stubs.naver.account unset)";
    }

    // The profile API (v1/nid/me): the signed-in account for its own token, otherwise an authentication failure.
    public String requestApi(Context context, String token, String url) {
        Map<String, Object> reply = new HashMap<>(), profile = new HashMap<>();
        boolean ok = token != null && token.equals(accessToken);
        if (ok) {
            profile.put("id", account[0]);
            if (account.length > 1) profile.put("name", account[1]);
            if (account.length > 2) profile.put("email", account[2]);
            reply.put("response", new JSONObject(profile));
        }
        reply.put("resultcode", ok ? "00" : "024");
        return new JSONObject(reply).toString();
    }
}

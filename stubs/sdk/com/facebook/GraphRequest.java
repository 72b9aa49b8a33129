// Stand-in for Facebook SDK com.facebook.GraphRequest: the "me" request answers the token's account (id, name, email if given).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class GraphRequest {
    private final AccessToken token;
    private final GraphJSONObjectCallback callback;

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    /**
     * Ignores the parameters, so requested fields do not narrow the answer.
     */
    public void setParameters(Bundle parameters) {
    }

    /**
     * Answers on the main thread from the token's own account.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            Map<String, Object> me = new HashMap<>();
            me.put("id", token.account[0]);
            if (token.account.length > 1) me.put("name", token.account[1]);
            if (token.account.length > 2) me.put("email", token.account[2]);
            callback.onCompleted(new JSONObject(me), new GraphResponse());
        });
    }
}

/*
 * Registers this device's push token with the app server. onTokenRefresh reads the current
 * Firebase Instance ID token and passes it to sendRegistrationToServer.
 * FirebaseMessagingService.onNewToken also calls that method, on a fresh instance with its own
 * context. Nothing is sent when no access key is stored. Otherwise the user id, access key, OS
 * code "G", token and user agent go out through the device_update call, and the reply is only
 * logged.
 */
package kr.co.pelriza.pelriza.fcm;

import android.content.Context;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.gson.Gson;

import java.util.HashMap;

import kr.co.pelriza.pelriza.model.WrapReturnObj;
import kr.co.pelriza.pelriza.util.APIClient;
import kr.co.pelriza.pelriza.util.ApiInterface;
import kr.co.pelriza.pelriza.util.EtcUtility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;


public class FirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "FirebaseIIDService";

    private String mID = null;
    private String mAccessKey = null;
    private ApiInterface apiInterface;

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String recent_token = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + recent_token);

        // If you want to send messages to this application instance or
        // manage this apps subscriptions on the server side, send the
        // Instance ID token to your app server.
        sendRegistrationToServer(this, recent_token);
    }

    /********************************************************************************
     * Server Send GCM Register Data for Push Message
     * Called for onTokenRefresh and for FirebaseMessagingService.onNewToken, which passes its own
     * context.
     *******************************************************************************/
    void sendRegistrationToServer(Context context, String regId) {

        // The stored key is read as "id,key": it is split on commas, element 0 is the user id and
        // element 1 the access key, so a value with no comma makes keys[1] throw.
        String accessKey = EtcUtility.getAccessKey(context);
        if (accessKey != null)
        {
            String keys[] = accessKey.split(",");
            mID = keys[0];
            mAccessKey = keys[1];

            // These keys are the field names the device_update call sends; the token goes in
            // "m_did".
            HashMap<String, String> pushparam = new HashMap<>();
            pushparam.clear();
            pushparam.put("user_id", mID);
            pushparam.put("access_key", mAccessKey);
            pushparam.put("m_os", "G");
            pushparam.put("m_did", regId);
            pushparam.put("user_agent", EtcUtility.getUserAgent(context));


            Log.e("TAG", "user_id: " + mID);
            Log.e("TAG", "regId: " + regId);
            Log.e("TAG", "User-Agent: " + EtcUtility.getUserAgent(context));

            apiInterface = APIClient.getApiClient().create(ApiInterface.class);
            Call<WrapReturnObj> device_update = apiInterface.device_update(pushparam);
            // enqueue runs the request off the calling thread and returns at once, and the
            // callbacks run later; a failed or unsuccessful reply changes nothing here.
            device_update.enqueue(new Callback<WrapReturnObj>() {
                @Override
                public void onResponse(Call<WrapReturnObj> call, Response<WrapReturnObj> response) {
                    if (response.isSuccessful()) {
                        WrapReturnObj retObj = response.body();
                        Gson gson = new Gson();
                        Log.e("TAG", "response: " + gson.toJson(response.body()));
                    }
                }

                @Override
                public void onFailure(Call<WrapReturnObj> call, Throwable t) {
                }
            });
        }
    }
}

/*
 * Sends an initial-history log entry for the current child to the server through an asynchronously
 * queued Retrofit call. The request goes out only when the device is connected or no context was
 * given, the log type is at least 1, and a current child exists. User parameters are first filled
 * into the map field by EtcUtility. The reply's result code is read but drives nothing further.
 */
package kr.co.pelriza.pelriza.util;

import android.content.Context;

import java.util.HashMap;

import kr.co.pelriza.pelriza.config.ConstValue;
import kr.co.pelriza.pelriza.model.CurData;
import kr.co.pelriza.pelriza.model.WrapReturnObj;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InitialHistory {
    Context context = null;
    ApiInterface apiInterface;
    /**
     * Kept as a field, so the same map object is handed to getUserParam on every call of this
     * instance.
     */
    HashMap<String, String> mUserParam = new HashMap<String, String>();
    int mIsMember = 0;

    public InitialHistory(Context context) {
        this.context = context;
    }

    /** Sends an initial history entry of the given log type for the current child. */
    public void retroInitialhistory(int logtype) {
        // A null context skips the connectivity check instead of stopping the request.
        if (this.context != null && !ConstValue.isConnected(this.context)) {
            return;
        }
        if (logtype < 1) {
            return;
        }
        if (CurData.getCurchild() == null) {
            return;
        }
        // The membership value is stored, but no membership check follows here.
        mIsMember = new EtcUtility().getUserParam(context, mUserParam);
        apiInterface = APIClient.getApiClient().create(ApiInterface.class);
        Call<WrapReturnObj> call = apiInterface.initialhistory(mUserParam, ConstValue.CSRF_KEY, logtype, CurData.getCurchild().getCidx());
        call.enqueue(new Callback<WrapReturnObj>() {
            @Override
            public void onResponse(Call<WrapReturnObj> call, Response<WrapReturnObj> response) {
                if (response.isSuccessful()) {
                    response.body().rscode.intValue();
                }
            }

            @Override
            public void onFailure(Call<WrapReturnObj> call, Throwable t) {
            }
        });
    }
}

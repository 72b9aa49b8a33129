package kr.co.pelriza.pelriza.util;

import android.content.Context;

import java.util.HashMap;

import kr.co.pelriza.pelriza.config.ConstValue;
import kr.co.pelriza.pelriza.model.CurData;
import kr.co.pelriza.pelriza.model.WrapReturnObj;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SaveHistory {
    Context context = null;
    ApiInterface apiInterface;
    HashMap<String, String> mUserParam = new HashMap<String, String>();
    int mIsMember = 0;

    public SaveHistory(Context context) {
        this.context = context;
    }

    /** Reports a video playback error for members only. */
    public void putErrorVideo(int uidx, String vodinfo) {
        // A uidx below 1 is rejected before any network or membership check.
        if (uidx < 1) {
            return;
        }
        if (this.context != null && !ConstValue.isConnected(this.context)) {
            return;
        }
        mIsMember = new EtcUtility().getUserParam(context, mUserParam);
        // Only members report errors, meaning getUserParam returned 1 or more. Guests return
        // without sending anything.
        if (mIsMember < 1) {
            return;
        }
        // Without a current child or its id, 0 is sent as cidx.
        int cidx = CurData.getCurchild()==null || CurData.getCurchild().getCidx()==null ? 0 : CurData.getCurchild().getCidx().intValue();
        apiInterface = APIClient.getApiClient().create(ApiInterface.class);
        Call<WrapReturnObj> call = apiInterface.puterrvideo(mUserParam, cidx, uidx, vodinfo);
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

    /** Saves a history entry for the current child and bumps its unread count on success. */
    public void retroSavehistory(int logtype) {
        // The guards run in this order: connectivity, log type, current child, membership. Any one
        // of them failing sends nothing.
        if (this.context != null && !ConstValue.isConnected(this.context)) {
            return;
        }
        if (logtype < 1) {
            return;
        }
        if (CurData.getCurchild() == null) {
            return;
        }
        mIsMember = new EtcUtility().getUserParam(context, mUserParam);
        if (mIsMember < 1) {
            return;
        }
        apiInterface = APIClient.getApiClient().create(ApiInterface.class);
        Call<WrapReturnObj> call = apiInterface.savehistory(mUserParam, ConstValue.CSRF_KEY, logtype, CurData.getCurchild().getCidx());
        call.enqueue(new Callback<WrapReturnObj>() {
            @Override
            public void onResponse(Call<WrapReturnObj> call, Response<WrapReturnObj> response) {
                if (response.isSuccessful()) {
                    // An rscode of 1 marks success, and only then is the unread count raised.
                    Integer rscode = response.body().rscode;
                    if (rscode == 1 && CurData.getCurchild() != null) {
                        // CurData is read again when the response arrives. The count goes to
                        // whichever child is current at that moment, which may differ from the
                        // child the request was sent for; with none current, nothing is counted.
                        CurData.getCurchild().setUnreadAdd();
                    }
                }
            }

            @Override
            public void onFailure(Call<WrapReturnObj> call, Throwable t) {
            }
        });
    }
}

// Stand-in for Kakao SDK v1 com.kakao.usermgmt.UserManagement: me() answers the open session's account; requestLogout closes it.
package com.kakao.usermgmt;

import android.os.Handler;
import android.os.Looper;

import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;

import java.util.List;

/**
 * me() reports the account held by the local Session instead of asking Kakao's server, and it
 * never calls onFailure.
 */
public class UserManagement {
    private static final UserManagement instance = new UserManagement();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static UserManagement getInstance() {
        return instance;
    }

    public void me(List<String> propertyKeys, MeV2ResponseCallback callback) {
        String account = Session.getCurrentSession().getAccount();
        main.post(() -> {
            if (account == null) callback.onSessionClosed(new ErrorResult());
            else callback.onSuccess(new MeV2Response(account.split(",", 3)));
        });
    }

    public void requestLogout(LogoutResponseCallback callback) {
        Session.getCurrentSession().close();
        main.post(callback::onCompleteLogout);
    }
}

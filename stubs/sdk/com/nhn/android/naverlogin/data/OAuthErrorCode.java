// Stand-in for Naver login com.nhn.android.naverlogin.data.OAuthErrorCode.
package com.nhn.android.naverlogin.data;

public enum OAuthErrorCode {
    CLIENT_USER_CANCEL;

    public String getCode() {
        return "user_cancel";
    }
}

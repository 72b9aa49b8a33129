// Stand-in for Naver login com.nhn.android.naverlogin.data.OAuthErrorCode.
package com.nhn.android.naverlogin.data;

public enum OAuthErrorCode {
    NONE(""), CLIENT_USER_CANCEL("user_cancel");

    private final String code;

    OAuthErrorCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

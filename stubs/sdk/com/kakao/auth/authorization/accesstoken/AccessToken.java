// Stand-in for Kakao SDK v1 com.kakao.auth.authorization.accesstoken.AccessToken.
package com.kakao.auth.authorization.accesstoken;

public class AccessToken {
    private final String accessToken;

    public AccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}

// Stand-in for Facebook SDK com.facebook.AccessToken: a token that carries its account "id,name[,email]".
package com.facebook;

public class AccessToken {
    private final String token;
    final String[] account;

    public AccessToken(String token, String account) {
        this.token = token;
        this.account = account.split(",", 3);
    }

    public String getToken() {
        return token;
    }
}

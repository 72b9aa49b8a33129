// Stand-in for Kakao SDK v1 com.kakao.usermgmt.response.MeV2Response, built from "id,nickname[,email]".
package com.kakao.usermgmt.response;

import com.kakao.usermgmt.response.model.UserAccount;

/**
 * Holds split account text, not a parsed Kakao API reply.
 */
public class MeV2Response {
    private final String[] account;

    public MeV2Response(String[] account) {
        this.account = account;
    }

    public long getId() {
        return Long.parseLong(account[0].trim());
    }

    public String getNickname() {
        return account.length > 1 ? account[1] : null;
    }

    public UserAccount getKakaoAccount() {
        return new UserAccount(account.length > 2 ? account[2] : null);
    }
}

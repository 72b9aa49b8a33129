// Stand-in for Kakao com.kakao.plusfriend.PlusFriendService: chat() accepts the call and does nothing.
package com.kakao.plusfriend;

import android.content.Context;

public class PlusFriendService {
    private static final PlusFriendService instance = new PlusFriendService();

    public static PlusFriendService getInstance() {
        return instance;
    }

    public void chat(Context context, String plusFriendId) {
    }
}

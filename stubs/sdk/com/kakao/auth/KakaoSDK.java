// Stand-in for Kakao SDK v1 com.kakao.auth.KakaoSDK: init accepts the adapter; a new app starts with no session callbacks.
package com.kakao.auth;

public class KakaoSDK {
    public static void init(KakaoAdapter adapter) {
        Session.getCurrentSession().callbacks.clear();
    }
}

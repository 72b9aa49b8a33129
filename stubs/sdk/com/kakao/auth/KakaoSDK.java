// Stand-in for Kakao SDK v1 com.kakao.auth.KakaoSDK: init accepts the adapter and does nothing.
package com.kakao.auth;

public class KakaoSDK {
    public static void init(KakaoAdapter adapter) {
    }
}

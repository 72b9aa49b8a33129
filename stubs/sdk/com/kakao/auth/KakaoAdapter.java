// Stand-in for Kakao SDK v1 com.kakao.auth.KakaoAdapter: an empty base for the app's adapter.
package com.kakao.auth;

public abstract class KakaoAdapter {
}

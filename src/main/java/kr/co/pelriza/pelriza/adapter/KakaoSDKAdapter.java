/*
 * Subclasses the Kakao SDK's KakaoAdapter and adds no members of its own.
 */
package kr.co.pelriza.pelriza.adapter;

import com.kakao.auth.KakaoAdapter;

public class KakaoSDKAdapter extends KakaoAdapter {
}

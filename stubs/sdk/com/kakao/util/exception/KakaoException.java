// Stand-in for Kakao SDK v1 com.kakao.util.exception.KakaoException (unchecked, as in the SDK).
package com.kakao.util.exception;

public class KakaoException extends RuntimeException {
    public KakaoException(String message) {
        super(message);
    }
}

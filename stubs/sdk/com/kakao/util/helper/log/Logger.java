// Stand-in for Kakao SDK v1 com.kakao.util.helper.log.Logger: e() writes to android.util.Log.
package com.kakao.util.helper.log;

import android.util.Log;

public class Logger {
    public static void e(Throwable t) {
        Log.e("KakaoSDK", String.valueOf(t.getMessage()), t);
    }
}

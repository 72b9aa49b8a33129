/*
 * Holds app-wide settings: server addresses, web page paths, client identifiers, folders on
 * external storage, rest-break timings in milliseconds and the labels for the eight
 * multiple-intelligence scores, plus helpers for the storage root and network state. The address
 * fields are mutable statics, each computed once at class load from the one before it.
 */
package kr.co.pelriza.pelriza.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;

public class ConstValue {

    /**
     * Server root, ending in "/". Set -Dpelriza.server to use another server; tests may also
     * reassign the three address fields.
     */
    public static String BASE_URL = System.getProperty("pelriza.server", "http://127.0.0.1:18080/");
    public static String WEB_BASE_URL = BASE_URL;
    /**
     * Built from WEB_BASE_URL at class load, so reassigning BASE_URL or WEB_BASE_URL later leaves
     * this value as it was; it ends in "/" so a photo file name can be appended directly.
     */
    public static String CHILD_PHOTO_URL = WEB_BASE_URL + "userfolder/child_img/";

    // 웹 문서 (WEB_BASE_URL 기준)
    public static final String PROVISION = "page/provision";
    public static final String PRIVACY = "page/privacy";
    public static final String OPENLICENSE = "page/openlicense";

    // Local placeholders, not real keys.
    public static final String CSRF_KEY = "local-csrf";
    public static final String OAUTH_CLIENT_ID = "local-naver-client";
    public static final String OAUTH_CLIENT_SECRET = "local-naver-secret";
    public static final String OAUTH_CLIENT_NAME = "펠리자";

    /**
     * Fixed at class load from getDefaultFolder, giving <external storage>/pelriza/thumbnail; the
     * cache and share folders follow the same pattern.
     */
    public static final String THUMBNAIL_DIR = getDefaultFolder() + File.separator + "thumbnail";
    public static final String CACHE_DIR = getDefaultFolder() + File.separator + "cache";
    public static final String SHARE_DIR = getDefaultFolder() + File.separator + "share";

    // 휴식 영상 기준 (ms)
    public static final int FIRST_ROUNDTIME = 30 * 60 * 1000;
    /**
     * 20 × 60 × 1000 = 1,200,000 ms, i.e. 20 minutes; the first round above is 1,800,000 ms and
     * the gap 600,000 ms.
     */
    public static final int ANNUAL_ROUNDTIME = 20 * 60 * 1000;
    public static final int REST_GAPTIME = 10 * 60 * 1000;

    // 다중지능 약칭, VideoObj의 mistring 자리 순서 (m1..m8)
    public static final String[] arrMiAb = {"언어", "논리", "공간", "신체", "음악", "대인", "자기", "자연"};

    public static String getDefaultFolder() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "pelriza";
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both report false.
        NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}

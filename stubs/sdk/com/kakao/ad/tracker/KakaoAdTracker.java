// Stand-in for Kakao com.kakao.ad.tracker.KakaoAdTracker: accepts init and events, sends nothing.
package com.kakao.ad.tracker;

import android.content.Context;

import com.kakao.ad.common.json.Event;

public class KakaoAdTracker {
    private static final KakaoAdTracker instance = new KakaoAdTracker();
    private static boolean initialized;

    public static boolean isInitialized() {
        return initialized;
    }

    public static KakaoAdTracker getInstance() {
        return instance;
    }

    public void init(Context context, String trackId) {
        // The track id is ignored; any value initializes.
        initialized = true;
    }

    public void sendEvent(Event event) {
    }

    public void sendInAppPurchaseData(String originalJson) {
    }
}

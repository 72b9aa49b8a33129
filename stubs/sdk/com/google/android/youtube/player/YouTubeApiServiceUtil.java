// Stand-in for YouTube Android Player API com.google.android.youtube.player.YouTubeApiServiceUtil: the service is always there.
package com.google.android.youtube.player;

import android.content.Context;

public class YouTubeApiServiceUtil {
    public static YouTubeInitializationResult isYouTubeApiServiceAvailable(Context context) {
        return YouTubeInitializationResult.SUCCESS;
    }
}

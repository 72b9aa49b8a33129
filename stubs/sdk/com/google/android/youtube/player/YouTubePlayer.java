// Stand-in for YouTube Android Player API com.google.android.youtube.player.YouTubePlayer (the members the app uses).
package com.google.android.youtube.player;

public interface YouTubePlayer {
    /**
     * This stub sets the flag to 1, where the YouTube player API gives it 8 and uses 1 for
     * FULLSCREEN_FLAG_CONTROL_ORIENTATION.
     */
    int FULLSCREEN_FLAG_CUSTOM_LAYOUT = 1;

    void loadVideo(String videoId);

    void play();

    void pause();

    void seekToMillis(int milliSeconds);

    int getCurrentTimeMillis();

    int getDurationMillis();

    void release();

    void setPlayerStyle(PlayerStyle style);

    void addFullscreenControlFlag(int flag);

    void setFullscreen(boolean fullscreen);

    void setPlaybackEventListener(PlaybackEventListener listener);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    /**
     * The API's DEFAULT style is missing here.
     */
    enum PlayerStyle { MINIMAL, CHROMELESS }

    enum ErrorReason { USER_DECLINED_RESTRICTED_CONTENT }

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean isFullscreen);
    }
}

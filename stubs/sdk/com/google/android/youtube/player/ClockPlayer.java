// Stand-in for the YouTube player engine: every video plays LENGTH_MS (60 s) by the main looper's clock (SystemClock.uptimeMillis, Handler.postDelayed).
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

class ClockPlayer implements YouTubePlayer {
    static final int LENGTH_MS = 60000;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable end = this::end;
    private PlaybackEventListener playback;
    private PlayerStateChangeListener state;
    private String videoId;
    private boolean playing, released;
    private int position;
    private long startedAt;

    @Override
    public void loadVideo(String videoId) {
        if (released) throw new IllegalStateException("This YouTubePlayer has been released");
        main.removeCallbacksAndMessages(null);
        this.videoId = videoId;
        playing = false;
        position = 0;
        // Loading completes at once, with no onBuffering calls, unlike the real player, which
        // reports buffering while fetching.
        main.post(() -> {
            if (state != null) {
                state.onLoading();
                state.onLoaded(videoId);
                state.onVideoStarted();
            }
            play();
        });
    }

    @Override
    public void play() {
        if (videoId == null || playing || released) return;
        if (position >= LENGTH_MS) position = 0;
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        main.postDelayed(end, LENGTH_MS - position);
        main.post(() -> {
            if (playback != null) playback.onPlaying();
        });
    }

    @Override
    public void pause() {
        if (!playing) return;
        position = getCurrentTimeMillis();
        playing = false;
        main.removeCallbacks(end);
        main.post(() -> {
            if (playback != null) playback.onPaused();
        });
    }

    @Override
    public void seekToMillis(int milliSeconds) {
        if (videoId == null || released) return;
        int to = Math.max(0, Math.min(milliSeconds, LENGTH_MS));
        position = to;
        if (playing) {
            startedAt = SystemClock.uptimeMillis();
            main.removeCallbacks(end);
            main.postDelayed(end, LENGTH_MS - to);
        }
        main.post(() -> {
            if (playback != null) playback.onSeekTo(to);
        });
    }

    private void end() {
        position = LENGTH_MS;
        playing = false;
        if (playback != null) playback.onStopped();
        if (state != null) state.onVideoEnded();
    }

    @Override
    public int getCurrentTimeMillis() {
        if (!playing) return position;
        return (int) Math.min(LENGTH_MS, position + SystemClock.uptimeMillis() - startedAt);
    }

    @Override
    public int getDurationMillis() {
        return videoId == null ? 0 : LENGTH_MS;
    }

    // A released player stops (onStopped) and refuses loadVideo with IllegalStateException.
    @Override
    public void release() {
        if (released) return;
        position = getCurrentTimeMillis();
        released = true;
        playing = false;
        main.removeCallbacksAndMessages(null);
        PlaybackEventListener last = playback;
        if (last != null) main.post(last::onStopped);
    }

    @Override
    public void setPlayerStyle(PlayerStyle style) {
    }

    @Override
    public void addFullscreenControlFlag(int flag) {
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
    }

    @Override
    public void setPlaybackEventListener(PlaybackEventListener listener) {
        playback = listener;
    }

    @Override
    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        state = listener;
    }
}

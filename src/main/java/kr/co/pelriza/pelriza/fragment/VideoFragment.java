/*
 * Wraps the YouTube Android player in a fragment that reports playback to its host activity.
 * setState must run before onCreate: it supplies the context used there for Firebase and builds
 * the playback and state-change listeners, which onInitializationSuccess installs on the player.
 * setVideoId stores a video with its index and position and loads it once a player exists. While
 * playing, a 100 ms handler loop asks the host to refresh the current time. At video start the
 * fragment records history, sends ad-tracker and Firebase events and may fetch a quiz from the
 * server, which is handed to the host when the video ends.
 */
package kr.co.pelriza.pelriza.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragmentX;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kakao.ad.common.json.ViewContent;
import com.kakao.ad.tracker.KakaoAdTracker;

import java.util.HashMap;

import kr.co.pelriza.pelriza.KireApplication;
import kr.co.pelriza.pelriza.VideoActivity;
import kr.co.pelriza.pelriza.model.CurData;
import kr.co.pelriza.pelriza.model.SuddenNewQuizQuestionObj;
import kr.co.pelriza.pelriza.model.WrapReturnObj;
import kr.co.pelriza.pelriza.util.APIClient;
import kr.co.pelriza.pelriza.util.ApiInterface;
import kr.co.pelriza.pelriza.util.EtcUtility;
import kr.co.pelriza.pelriza.util.InitialHistory;
import kr.co.pelriza.pelriza.util.SaveHistory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoFragment extends YouTubePlayerSupportFragmentX implements YouTubePlayer.OnInitializedListener {
    /**
     * Argument key read in onCreate; a stored value above 0 selects the chromeless player style,
     * while 0 or a missing argument selects the minimal style.
     */
    public static String PLAYSTYLE = "playStyle";
    /**
     * Stays -1 until setVideoId runs, and is passed back to the host with showVideoPause and
     * chkVideoEnd.
     */
    public int viewpos = -1;
    /**
     * Only the value 1 turns on the history writes and the quiz fetch at start and end of a video.
     */
    public int relatedtype = 1;
    private String videoId;
    boolean bControlMode = false;
    /**
     * Set to 1 by setVideoId and to 0 by close; onPaused reports a pause to the host only while it
     * is 1.
     */
    int iphaseShow = 1;
    HashMap<String, String> mUserParam = new HashMap<>();
    private int mIsMember = 0;
    ApiInterface apiInterface;
    /**
     * True while a quiz request is outstanding; suddenQuiz starts no second request until a
     * callback clears it.
     */
    private boolean bSuddenQuiz = false;
    /**
     * The quiz fields are reset to 0 and "" when a request starts and are filled only by a valid
     * server reply.
     */
    private int mQuizIdx = 0;
    private String mQuizQuestion = "";
    private int mQuizAnswer = 0;
    private String mQuizUrl = "";
    private int mQuizVidx = 0;
    private int mQuizDifficulty = 0;

    private int vidx;
    private int playStyle = 0;
    /**
     * When this is 4, context is never cast to VideoActivity and all host calls are skipped; any
     * other value requires context to be a VideoActivity.
     */
    private int who;
    private FirebaseAnalytics mFirebaseAnalytics;

    private Context context;
    private Handler mHandler = null;
    private RecyclerView rv;
    YouTubePlayer.PlaybackEventListener mPbackListener;
    YouTubePlayer.PlayerStateChangeListener mPlayerStateChangeListener;


    public VideoFragment() {
    }

    /**
     * The play style goes into the arguments Bundle so onCreate can read it again when the
     * fragment manager recreates the fragment.
     */
    public static VideoFragment newInstance(int _playStyle) {
        VideoFragment fragment = new VideoFragment();
        Bundle args = new Bundle();
        args.putInt(PLAYSTYLE, _playStyle);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playStyle = 0;
        if (getArguments() != null) {
            playStyle = getArguments().getInt(PLAYSTYLE, 0);
        }

        // Starts asynchronous player setup; the result arrives in onInitializationSuccess or
        // onInitializationFailure.
        initialize(KireApplication.getGoogleApiKey(), this);


        // Uses the context stored by setState, which is why setState has to be called before the
        // fragment is created.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.context);
        mHandler = new Handler();
    }

    /**
     * The listeners built here capture who and read vidx, viewpos and relatedtype at event time,
     * so later setVideoId calls are seen without rebuilding them.
     */
    public void setState( Context context, int who) {
        this.context = context;
        this.who = who;

        mPbackListener = new YouTubePlayer.PlaybackEventListener() {
            @Override
            public void onPlaying() {
                // Starts the 100 ms refresh loop that keeps the host's time display moving.
                mHandler.postDelayed(runnable, 100);
                if( who != 4 ) ((VideoActivity)VideoFragment.this.context).displayCurrentTime();
            }

            @Override
            public void onPaused() {
                // Stopping the loop freezes the host's time display at the paused position.
                mHandler.removeCallbacks(runnable);
                if( iphaseShow == 1 && who != 4 ) ((VideoActivity)VideoFragment.this.context).showVideoPause(vidx, viewpos);


            }

            @Override
            public void onStopped() {
                mHandler.removeCallbacks(runnable);
            }

            @Override
            public void onBuffering(boolean b) {
            }

            @Override
            public void onSeekTo(int i) {
                // A seek also restarts the loop, so the displayed time follows the new position.
                mHandler.postDelayed(runnable, 100);
            }
        };

        mPlayerStateChangeListener = new YouTubePlayer.PlayerStateChangeListener() {
            @Override
            public void onLoading() {
            }

            @Override
            public void onLoaded(String s) {
                if( who != 4 ) ((VideoActivity)VideoFragment.this.context).goneViewEnd();
            }

            @Override
            public void onAdStarted() {
            }

            @Override
            public void onVideoStarted() {
                // A vidx of 0 or less skips history, the quiz fetch and all tracking events.
                if( vidx > 0 ) {
                    if( who != 4 ) ((VideoActivity)VideoFragment.this.context).displayCurrentTime();
                    if( relatedtype == 1 ) {
                        InitialHistory initialhistory= new InitialHistory(VideoFragment.this.context);
                        initialhistory.retroInitialhistory(vidx);

                        EtcUtility et = new EtcUtility();
                        // getUserParam fills mUserParam, which suddenQuiz later sends; the quiz is
                        // fetched only when it returns above 0 and a current child with an index
                        // exists.
                        mIsMember = et.getUserParam(VideoFragment.this.context, mUserParam);

                        if (CurData.getCurchild() != null && mIsMember > 0 && CurData.getCurchild().getCidx() != null) {
                            suddenQuiz(vidx);
                        }
                    }
                    ViewContent content = new ViewContent();
                    content.tag = "Tag";
                    // The ad-tracker event and the Firebase event both identify the video by vidx
                    // as a string.
                    content.content_id = "" + vidx;
                    KakaoAdTracker.getInstance().sendEvent(content);

                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, "" + vidx);
                    params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "video");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                }
            }

            @Override
            public void onVideoEnded() {
                if( vidx > 0 ) {
                    if (relatedtype == 1) {
                        SaveHistory savehistory = new SaveHistory(VideoFragment.this.context);
                        savehistory.retroSavehistory(vidx);
                    }
                }

                // If the quiz request is still pending or failed, these are the reset values (0 and
                // ""). A quiz fetched for another video (this one skipped it) goes with index 0.
                if( who != 4 ) ((VideoActivity)VideoFragment.this.context).chkVideoEnd(vidx, viewpos, player.getDurationMillis(), mQuizVidx == vidx ? mQuizIdx : 0, mQuizQuestion, mQuizAnswer, mQuizUrl, mQuizVidx, mQuizDifficulty);
            }

            @Override
            public void onError(YouTubePlayer.ErrorReason errorReason) {
                if( vidx > 0 ) {
                    // Only a declined restricted-content error is recorded as an error video, with
                    // both the server index and the YouTube id.
                    if (errorReason == YouTubePlayer.ErrorReason.USER_DECLINED_RESTRICTED_CONTENT) {
                        SaveHistory savehistory = new SaveHistory(VideoFragment.this.context);
                        savehistory.putErrorVideo(vidx, videoId);
                    }
                }
                if( who != 4 ) {
                    // Any error is shown to the host as the pause screen for this video.
                    if( vidx > 0 ) ((VideoActivity)VideoFragment.this.context).showVideoPause(vidx, viewpos);
                }
            }
        };


    }

    /**
     * A null videoId changes only iphaseShow. If the player is not ready yet, the stored id is
     * loaded in onInitializationSuccess; after close() it is only stored.
     */
    public void setVideoId(String videoId, int vidx, int viewpos, int relatedtype) {
        this.iphaseShow = 1;
        if( videoId != null ) {
            this.videoId = videoId;
            this.vidx = vidx;
            this.viewpos = viewpos;
            this.relatedtype = relatedtype;
            // player is null before initialization succeeds, after it fails and after close.
            if (this.player != null ) {
                try {
                    this.player.loadVideo(this.videoId);
                } catch (IllegalStateException alreadyReleasedException) {
                    // A released player throws here; reinitializing lets onInitializationSuccess
                    // load the id already stored above.
                    initialize(KireApplication.getGoogleApiKey(), this);
                }
            }
        }
    }


    /**
     * Same result as getCurrentTimeMillis: the player position in milliseconds, or 0 when there is
     * no player.
     */
    public int getCurTimeMills(){
        if( player != null ) return player.getCurrentTimeMillis();
        return 0;
    }


    public int getCurrentTimeMillis()
    {
        if( player != null ) {
            return player.getCurrentTimeMillis();
        }
        return 0;
    }

    public int getDurationMillis()
    {
        if( player != null ) {
            return player.getDurationMillis();
        }
        return 0;
    }

    /**
     * istep is a relative offset in milliseconds: at 30000 a step of -5000 seeks to 25000 and
     * leaves the video paused. Requires a live player.
     */
    public void seekTo( int istep )
    {
        int inowtime =  player.getCurrentTimeMillis();
        player.seekToMillis(inowtime + istep);
        player.pause();
    }

    public void seekToMillis( int timemills )
    {
        player.seekToMillis(timemills);
    }

    /**
     * Stops the time-refresh loop without releasing the player.
     */
    public void handlerclose() {
        mHandler.removeCallbacks(runnable);
    }
    public void close()
    {
        this.iphaseShow = 0;
        if( player != null ) {
            player.release();
            // As after a failed initialization: the accessors return 0, and pause/play do nothing.
            player = null;
        }
    }

    public void pause()
    {
        if( player != null ) player.pause();
    }
    public void play()
    {
        if( player != null ) player.play();
    }

    /**
     * Assigned in onInitializationSuccess; every accessor and control checks it for null, except
     * seekTo and seekToMillis.
     */
    private YouTubePlayer player;

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        this.player = player;
        if (player != null)
        {
            try {
                if (playStyle > 0) {
                    player.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
                } else {
                    player.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
                }
                // FULLSCREEN_FLAG_CUSTOM_LAYOUT makes the app, not the player, handle layout
                // changes when fullscreen toggles.
                player.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);

                if( who != 4 ) ((VideoActivity)VideoFragment.this.context).displayCurrentTime();
                player.setPlaybackEventListener(mPbackListener);
                player.setPlayerStateChangeListener(mPlayerStateChangeListener);

                // Start buffering
                if (!wasRestored && this.videoId != null) {
                    // A restored player keeps its own video, so the stored id is loaded only into
                    // a fresh player.
                    player.loadVideo(videoId);
                    player.setFullscreen(true);
                }

            } catch (IllegalStateException alreadyReleasedException) {
                initialize(KireApplication.getGoogleApiKey(), this);
            }
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        player = null;
    }

    @Override
    public void onDestroy()
    {
        // close may already have released the player and set it to null, so the release is
        // guarded.
        if( player != null ) player.release();
        super.onDestroy();
    }

    /**
     * Reposts itself every 100 ms until removeCallbacks is called from onPaused, onStopped or
     * handlerclose.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if( who != 4 ) ((VideoActivity)VideoFragment.this.context).displayCurrentTime();
            mHandler.postDelayed(this, 100);
        }
    };

    public void suddenQuiz( int _vidx )
    {
        if( bSuddenQuiz == false ) {
            bSuddenQuiz = true;
            mQuizIdx = 0;
            mQuizQuestion = "";
            mQuizAnswer = 0;
            mQuizUrl = "";
            mQuizVidx = 0;
            mQuizDifficulty = 0;

            apiInterface = APIClient.getApiClient().create(ApiInterface.class);

            // The request uses mUserParam as filled in onVideoStarted, plus the current child
            // index, so CurData must still hold a child with an index at this point.
            apiInterface.suddennewquiz(mUserParam, CurData.getCurchild().getCidx(), _vidx ).enqueue(new Callback<WrapReturnObj<SuddenNewQuizQuestionObj>>() {
                @Override
                public void onResponse(Call<WrapReturnObj<SuddenNewQuizQuestionObj>> call, Response<WrapReturnObj<SuddenNewQuizQuestionObj>> response) {
                    if (response.isSuccessful()) {
                        WrapReturnObj wrap = response.body();
                        if (wrap.rscode == 1) {
                            SuddenNewQuizQuestionObj cs = (SuddenNewQuizQuestionObj) wrap.data;
                            // A reply counts only with a nonzero sidx and both question and answer
                            // present; otherwise the fields keep their reset values.
                            if (cs != null && cs.sidx != 0 && cs.question != null && cs.answer != null) {
                                mQuizIdx = cs.sidx;
                                mQuizQuestion = cs.question;
                                mQuizAnswer = cs.answer;
                                mQuizUrl = cs.url;
                                // Tags the quiz with its video: if it was fetched for video 12 and
                                // video 15 then ends, onVideoEnded passes index 0.
                                mQuizVidx = _vidx;
                                mQuizDifficulty = cs.difficulty;
                            }
                        }
                    }
                    // Cleared on every response, successful or not, so the next video start can
                    // fetch again.
                    bSuddenQuiz = false;
                }

                @Override
                public void onFailure(Call<WrapReturnObj<SuddenNewQuizQuestionObj>> call, Throwable t) {
                    bSuddenQuiz = false;
                }
            });
        }
    }
}

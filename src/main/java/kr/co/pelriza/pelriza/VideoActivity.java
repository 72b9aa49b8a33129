/*
 * Hosts a YouTube player fragment and the overlay shown when a video pauses or ends. A video
 * starts from the intent extras in onStart. watchVideo first asks the server whether the current
 * child may watch it, then either plays it or offers payment. The fragment calls back into
 * chkVideoPause, chkVideoEnd and showVideoPause, which run the rest-round bookkeeping in checkRest
 * and the end overlay, including prev/next, replay, skip and a 3-second auto-advance. Two lists
 * are kept: the list passed in the intent, used while mcurRelatedType is 1, and a paged
 * related-video list fetched from the server, used in any other mode.
 */
package kr.co.pelriza.pelriza;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import kr.co.pelriza.pelriza.adapter.KireRelatedVideoAdapter;
import kr.co.pelriza.pelriza.config.ConstValue;
import kr.co.pelriza.pelriza.fragment.SuddenNewQuizDlg;
import kr.co.pelriza.pelriza.fragment.SuddenNewQuizEnDlg;
import kr.co.pelriza.pelriza.fragment.VideoFragment;
import kr.co.pelriza.pelriza.model.CurData;
import kr.co.pelriza.pelriza.model.RestChildObj;
import kr.co.pelriza.pelriza.model.SuddenNewQuizQuestionObj;
import kr.co.pelriza.pelriza.model.VideoListWrap;
import kr.co.pelriza.pelriza.model.VideoObj;
import kr.co.pelriza.pelriza.model.WrapReturnObj;
import kr.co.pelriza.pelriza.util.APIClient;
import kr.co.pelriza.pelriza.util.ApiInterface;
import kr.co.pelriza.pelriza.util.DbOpenHelper;
import kr.co.pelriza.pelriza.util.EtcUtility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 유튜브 동영상 시청화면(관련동영상 포함) 구성 클래스
 */
public class VideoActivity extends AppCompatActivity implements YouTubePlayer.OnFullscreenListener, DialogInterface.OnDismissListener {
    /**
     * Request codes matched against requestCode in onActivityResult: GO_LIST closes the screen,
     * GO_NEXT and GO_PREV step through the list of the current mode, GO_RELATED switches to the
     * related list, and VIEW_END shows the end overlay.
     */
    public static final int GO_LIST = 71;
    public static final int GO_NEXT = 72;
    public static final int GO_PREV = 73;
    public static final int GO_RELATED = 74;
    /**
     * Passed as the request code of the YouTube recovery dialog opened by checkYouTubeApi.
     */
    private static final int RECOVERY_DIALOG_REQUEST = 1;
    public static final int VIEW_END = 70;
    Context context;
    /**
     * Filled from the "listOfvideo" extra in onStart and indexed by curVideopos while
     * mcurRelatedType is 1.
     */
    List<VideoObj> listOfvideo = new ArrayList<>();
    /**
     * Replaced wholesale by each getSearchVideoRelated response and extended by loadMore_related;
     * indexed by curVideoRelatedpos when mcurRelatedType is not 1.
     */
    List<VideoObj> listOfvideoRelated = new ArrayList<>();
    private View decorView;
    /**
     * System UI flags built once in onCreate and re-applied to the player view by layout()
     * whenever the fullscreen state changes.
     */
    private int uiOption;
    /**
     * nextRunnable calls watchVideoNext; showVideoEnd posts it 3000 ms ahead, and every overlay
     * button, back, onDestroy, stopRunnable and a triggered rest round remove it so a choice
     * already made is not overridden.
     */
    Handler nextHandler;
    Runnable nextRunnable;
    private View videoBox;
    VideoFragment videoFragment;
    /**
     * Starts true, so the layout() call in onCreate sizes the video box to fill its parent before
     * any fullscreen callback arrives.
     */
    private boolean isFullscreen = true;
    ApiInterface apiInterface;
    RecyclerView recyclerViewRelated;
    KireRelatedVideoAdapter adapterRelated;

    /**
     * Set from the isTablet resource and handed to each related-video adapter.
     */
    boolean isTaller = false;

    RelativeLayout viewend;
    HashMap<String, String> mUserParam = new HashMap<>();
    /**
     * Result of getUserParam; 0 sends the user to LoginActivity, and every server call here is
     * gated on a positive value.
     */
    private int mIsMember = 0;
    /**
     * 1 selects the intent list; GO_RELATED sets 10, and any value other than 1 makes watchVideo,
     * watchVideoNext, showVideoEnd and showBtnPrevNext work on listOfvideoRelated.
     */
    public int mcurRelatedType = 1;

    /**
     * -1 means no position yet; onStart, watchVideo(int), the VIEW_END and GO_RELATED results
     * overwrite it.
     */
    int curVideopos = -1;

    int curVideoRelatedpos = -1;
    LottieAnimationView coinOnly;
    int mcurViewMode =0;
    int vsCnt = 0;
    SuddenNewQuizDlg sddialog;
    SuddenNewQuizEnDlg sdendialog;

    /**
     * Paging state for the related list: 10 rows per page, total pages derived from the server row
     * count, and the current page reset to 1 by each new search and advanced by loadMore_related.
     */
    int perpage_related = 10;
    int totpage_related = 0;
    int curpage_related = 1;


    int totrowcnt_related = 0;


    private LinearLayout mLaySeekbar;
    private SeekBar mSeekBar;
    private TextView mPlayTimeTextView;

    private  DbOpenHelper mDbOpenHelper;

    /**
     * Tap counter shared by both skip buttons; it returns to 0 after a single-tap seek fires or a
     * double tap is handled.
     */
    private int doubleClickFlag = 0;
    private final long CLICK_DELAY = 250;
    /**
     * Created with the activity, so it posts to the main looper; it only ever holds the delayed
     * single-tap skip runnables.
     */
    private final Handler skipHandler = new Handler();

    /**
     * This class only sets it to 1, in chkVideoEnd, so at most one quiz dialog is raised from
     * there per activity instance.
     */
    public int bQuizCheck = 0;
    /**
     * True while a suddenQuiz request is in flight; both callbacks clear it, which blocks
     * overlapping requests.
     */
    private boolean bSuddenQuiz = false;
    /**
     * The mQuiz fields hold the last complete question returned by suddenQuiz and keep their old
     * values when a response is incomplete.
     */
    private int mQuizIdx = 0;
    private String mQuizQuestion = "";
    private int mQuizAnswer = 0;
    private String mQuizUrl="";
    private int mQuizVidx=0;
    private int mQuizDifficulty = 0;
    /**
     * From the "relatedvideo" extra (default 1); only 1 lets the overlays fetch related videos,
     * and it is passed on to the fragment in playVideo.
     */
    private int mRelatedVideo = 1;

    /**
     * Maps the bar's 0–100 progress to a position in the video. fromUser is not checked, so the
     * programmatic setProgress(0) in watchVideo also seeks the player to 0.
     */
    SeekBar.OnSeekBarChangeListener mVideoSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Example: a duration of 200000 ms at progress 25 gives 200000 * 25 / 100 = 50000 ms.
            long curPosition = videoFragment.getDurationMillis() * progress  / 100;
            videoFragment.seekToMillis((int)curPosition);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        context = this;
        decorView = getWindow().getDecorView();
        // Starts from the current visibility flags and adds hide-navigation, fullscreen and sticky
        // immersive only on API levels that define them.
        uiOption = getWindow().getDecorView().getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        decorView.setSystemUiVisibility(uiOption);
        if (getResources().getBoolean(R.bool.isTablet)) {
            isTaller = true;
        }
        // mUserParam is handed to getUserParam here and is then sent with every API call in this
        // class.
        mIsMember = new EtcUtility().getUserParam(this,mUserParam);
        if (mIsMember == 0) {
            Intent it = new Intent(this,LoginActivity.class);
            startActivity(it);
            finish();
        }
        // The fragment must be found here; layout(), the seek bar listener and every overlay
        // button call into it.
        videoFragment  = (VideoFragment) getSupportFragmentManager().findFragmentById(R.id.video_frag);
        mLaySeekbar = findViewById(R.id.laySeekbar);
        mPlayTimeTextView = findViewById(R.id.play_time);
        mSeekBar = findViewById(R.id.video_seekbar);
        mSeekBar.setOnSeekBarChangeListener(mVideoSeekBarChangeListener);
        recyclerViewRelated = findViewById(R.id.gridview_related);
        // Related videos scroll horizontally under the player.
        LinearLayoutManager mLayoutManagerRelated = new LinearLayoutManager(this);
        mLayoutManagerRelated.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerViewRelated.setLayoutManager (mLayoutManagerRelated);
        coinOnly = findViewById(R.id.coinOnly);
        viewend = findViewById(R.id.viewend);
        listOfvideoRelated = new ArrayList<>();
        nextHandler = new Handler();
        nextRunnable = new Runnable() {
            @Override
            public void run() {
                watchVideoNext();
            }
        };

        videoBox = findViewById(R.id.video_box);
        // Sizes the player before the YouTube service check so the fragment view already has its
        // layout params.
        layout();
        checkYouTubeApi();
        videoFragment.setState(this, 1);

    }

    @Override
    protected void onStart() {
        // Reads the extras on every start; chkVideoPause removes "videoId" once a rest round is
        // due, so returning to this screen afterwards does not replay the video.
        Intent i = getIntent();
        String videoId = i.getStringExtra("videoId");


        if (videoId != null && !videoId.equals("")) {
            int vidx = i.getIntExtra("vidx", 0);
            int pos = i.getIntExtra("pos", 0);
            mRelatedVideo = i.getIntExtra("relatedvideo", 1);
            listOfvideo = (List<VideoObj>) i.getSerializableExtra("listOfvideo");
            curVideopos = pos;

            // The position is stored before watchVideo so the prev/next checks on the overlay use
            // the video just started.
            watchVideo(videoId, vidx, pos);
        }
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        // Cancels a pending auto-advance before closing, so watchVideoNext cannot run against a
        // finishing activity.
        if (nextHandler != null && nextRunnable != null) {
            nextHandler.removeCallbacks(nextRunnable);
        }
        videoFragment.handlerclose();
        videoFragment.close();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onResume() {
        if(getApplication() instanceof KireApplication ){
            SharedPreferences pref = getSharedPreferences("pref.pelriza", MODE_PRIVATE);
            int nTimerSetting = pref.getInt("TimerSetting", 0);

            // A TimerSetting of 1 shows the lock screen and is reset to 0, as in ChildMainActivity.
            if (nTimerSetting == 1) {
                startActivity(new Intent(this, ProtectingActivity.class));

                // Same preference file as above (mode 0 is MODE_PRIVATE), opened through the
                // application context.
                final SharedPreferences prefs = KireApplication.getAppContext().getSharedPreferences("pref.pelriza", 0); //0 - for private mode
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("TimerSetting", 0);
                // commit writes synchronously, so the reset is stored before onResume continues.
                editor.commit();
            }
        }

        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case VIEW_END:
                // The returned position goes into the field for the current mode, then
                // showVideoEnd runs with isPause 0 and schedules the auto-advance.
                if (data != null && data.hasExtra("vidx") && data.hasExtra("pos")) {
                    int viewend_vidx = data.getIntExtra("vidx", 0);
                    int viewend_pos = data.getIntExtra("pos", -1);

                    if (mcurRelatedType == 1) {
                        curVideopos = viewend_pos;
                    } else {
                        curVideoRelatedpos = viewend_pos;
                    }
                    Log.d("비디오위치", "viewend받음:" + viewend_pos + "현재:" + curVideopos);
                    showVideoEnd(viewend_vidx, viewend_pos, 0);
                }
                break;
            case GO_LIST:
                videoFragment.close();
                viewend.setVisibility(View.GONE);
                setResult(RESULT_OK);
                finish();
                break;
            case GO_NEXT:
                watchVideoNext();
                break;
            case GO_PREV:
                watchVideoPrev();
                break;
            case GO_RELATED:
                Log.d("러닝타임","GO_RELATED");
                // The mode changes before watchVideo so the position indexes listOfvideoRelated;
                // watchVideo then also records it in curVideoRelatedpos. The mode changes even
                // when no "pos" extra comes back.
                mcurRelatedType = 10;
                if (data != null && data.hasExtra("pos")) {
                    int viewend_pos = data.getIntExtra("pos", -1);
                    viewend.setVisibility(View.GONE);
                    curVideopos = viewend_pos;
                    watchVideo(curVideopos);
                }
                break;
        }

    }



    /**
     * Builds the pause overlay. It refreshes the related list with isPause 1, shows a play icon,
     * hides the auto-next text, shows the skip buttons and never posts the auto-advance runnable.
     */
    public void showVideoPause(final int vidx,final int pos) {

        // Related videos are fetched only for members, for a real vidx, and when the intent
        // allowed related videos.
        if (mIsMember > 0 && vidx>0 && mRelatedVideo == 1) {
            getSearchVideoRelated(vidx,1);
        }
        ImageView btn_reload = findViewById(R.id.btn_reload);
        btn_reload.setImageResource(R.drawable.video_btn_play);
        ImageButton btn_x = findViewById(R.id.btn_x);
        ImageView btn_close = findViewById(R.id.btn_close);
        ImageView btn_prev = findViewById(R.id.btn_prev);
        ImageView btn_next = findViewById(R.id.btn_next);
        TextView txtAutoNext = findViewById(R.id.txtAutoNext);
        ConstraintLayout btn_skipprev = findViewById(R.id.btn_skipprev);
        ConstraintLayout btn_skipnext = findViewById(R.id.btn_skipnext);
        txtAutoNext.setVisibility(View.INVISIBLE);
        btn_prev.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                viewend.setVisibility(View.GONE);
                watchVideoPrev();
            }

        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                viewend.setVisibility(View.GONE);
                watchVideoNext();
            }

        });

        // showBtnPrevNext at the end of this method sets both buttons again from the stored
        // position and the current mode.
        if(pos < 0) {
            btn_prev.setVisibility(View.GONE);
            btn_next.setVisibility(View.GONE);
        }
        // Resumes the paused video in place instead of reloading it.
        btn_reload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                viewend.setVisibility(View.GONE);
                videoFragment.play();
            }

        });
        btn_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                videoFragment.close();
                viewend.setVisibility(View.GONE);
                setResult(RESULT_OK);
                finish();
            }

        });

        // 한 번 누르면 30초, 두 번 누르면 60초 이동
        btn_skipprev.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // One counter is shared by both skip buttons. The first tap schedules the 30 s
                // seek after CLICK_DELAY (250 ms). A second tap inside that window cancels it,
                // seeks 60 s at once and resets the counter.
                doubleClickFlag += 1;
                final Runnable r = new Runnable() {
                    public void run() {
                        doubleClickFlag = 0;
                        viewend.setVisibility(View.GONE);
                        videoFragment.seekTo(-30000);
                    }
                };

                if (doubleClickFlag == 1) {
                    skipHandler.postDelayed(r, CLICK_DELAY);
                } else if (doubleClickFlag == 2) {
                    // Clears everything on skipHandler, which here is only the pending 30 s
                    // runnable from the first tap.
                    skipHandler.removeCallbacksAndMessages(null);
                    doubleClickFlag = 0;
                    viewend.setVisibility(View.GONE);
                    videoFragment.seekTo(-60000);
                }

            }

        });

        btn_skipnext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same scheme as skip-back, moving forward 30 s or 60 s. Because the counter is
                // shared, a tap on skip-back followed within 250 ms by skip-forward cancels the
                // back seek and jumps forward 60 s.
                doubleClickFlag += 1;
                final Runnable r = new Runnable() {
                    public void run() {
                        doubleClickFlag = 0;
                        viewend.setVisibility(View.GONE);
                        videoFragment.seekTo(30000);
                    }
                };


                if (doubleClickFlag == 1) {
                    skipHandler.postDelayed(r, CLICK_DELAY);
                } else if (doubleClickFlag == 2) {
                    skipHandler.removeCallbacksAndMessages(null);
                    doubleClickFlag = 0;
                    viewend.setVisibility(View.GONE);
                    videoFragment.seekTo(60000);
                }
            }

        });
        // Unlike btn_close, this closes without setting RESULT_OK.
        btn_x.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                videoFragment.close();
                finish();
            }

        });
        // The skip buttons appear only on the pause overlay; showVideoEnd hides them.
        btn_skipprev.setVisibility(View.VISIBLE);
        btn_skipnext.setVisibility(View.VISIBLE);
        showBtnPrevNext();
        viewend.setVisibility(View.VISIBLE);
        viewend.bringToFront();
    }

    /**
     * Shows time remaining, not time played: a duration of 125000 ms at 5000 ms gives 120000 ms,
     * shown as "02:00".
     */
    public void displayCurrentTime() {
        if (videoFragment == null) return;

        int timeLeft = videoFragment.getDurationMillis() - videoFragment.getCurrentTimeMillis();

        mPlayTimeTextView.setText(formatTime(timeLeft));
    }

    /**
     * Hours are shown only when non-zero: 3723000 ms is 3723 s, 62 min and 1 h, giving "1:02:03";
     * 59000 ms gives "00:59".
     */
    private String formatTime(int millis) {
        int seconds = millis / 1000;
        int minutes = seconds / 60;
        int hours = minutes / 60;

        return (hours == 0 ? "" : hours + ":") + String.format("%02d:%02d", minutes % 60, seconds % 60);
    }

    /**
     * Going back exists only in the intent-list mode; in related mode it always shows the
     * no-previous-video toast.
     */
    public void watchVideoPrev() {
        if (mcurRelatedType == 1) {
            int curPrev = curVideopos - 1;
            if (curPrev > -1 && curPrev < listOfvideo.size()) {
                watchVideo(curPrev);
            } else {
                // The overlay is hidden only in the intent-list mode; in related mode it stays up
                // behind the toast.
                viewend.setVisibility(View.GONE);
                Toast.makeText(context, "재생할 이전 동영상이 없습니다.", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, "재생할 이전 동영상이 없습니다.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * At the end of the intent list the activity finishes, which also ends a pending auto-advance
     * chain; at the end of the related list only a toast is shown.
     */
    public void watchVideoNext() {
        if (mcurRelatedType == 1) {
            int curNext = curVideopos + 1;
            if (curNext >= 0 && listOfvideo.size() > curNext) {
                Log.d("비디오위치", "watchVideoNext: 다음 포지션" + curNext);
                watchVideo(curNext);
            } else {
                Toast.makeText(context, "재생할 다음 동영상이 없습니다.", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            int curNext = curVideoRelatedpos + 1;
            if (curNext >= 0 && listOfvideoRelated.size() > curNext) {
                watchVideo(curNext);
            } else {
                Toast.makeText(context, "재생할 다음 동영상이 없습니다.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Cancels an auto-advance posted by showVideoEnd without touching the overlay.
     */
    public void stopRunnable() {
        if (nextHandler != null && nextRunnable != null) {
            nextHandler.removeCallbacks(nextRunnable);
        }
    }

    /**
     * pos must be a valid index into the list for the current mode, or get throws. It is recorded
     * in curVideopos or curVideoRelatedpos.
     */
    public void watchVideo(int pos) {
        if (mcurRelatedType == 1) {
            curVideopos = pos;
            Log.d("비디오위치", "watchVideo:" + pos + "현재:" + curVideopos);
            // The id and vIdx come from the list item, and pos travels on to the fragment through
            // playVideo.
            watchVideo(listOfvideo.get(pos).videoId, listOfvideo.get(pos).vIdx, pos);
        }else {
            curVideoRelatedpos = pos;
            watchVideo(listOfvideoRelated.get(pos).videoId, listOfvideoRelated.get(pos).vIdx, pos);
        }
    }
    public void goneViewEnd() {
        viewend.setVisibility(View.GONE);
    }

    /**
     * Plays only when the user is a member, vidx is positive and videoId is non-null; otherwise
     * only the seek bar is reset. The server check decides between playVideo and the payment
     * dialog, and a failed call leaves the current screen with a toast.
     */
    public void watchVideo(String videoId, int vidx, int pos) {

        Log.d("비디오위치", "공통 watchVideo:" + pos + "현재:" + curVideopos);
        // This fires the seek bar listener, which seeks the player to position 0.
        mSeekBar.setProgress(0);
        if (mIsMember > 0 && vidx > 0 && videoId != null) {
            // Without a current child no viewing is recorded, so the screen closes before any
            // request.
            if(CurData.getCurchild() == null) {
                Toast.makeText(context, "아이를 등록하지 않으면 영상을 시청하실 수 없습니다.", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            int cidx = CurData.getCurchild().getCidx();
            ApiInterface apiinterface = APIClient.getApiClient().create(ApiInterface.class);
            Call<WrapReturnObj<Integer>> call = apiinterface.checkhistory(mUserParam, vidx, cidx);
            call.enqueue(new Callback<WrapReturnObj<Integer>>() {
                @Override
                public void onResponse(Call<WrapReturnObj<Integer>> call, Response<WrapReturnObj<Integer>> response) {
                    if (response.isSuccessful()) {
                        WrapReturnObj<Integer> wroj = response.body();
                        if (wroj != null) {
                            // The returned data becomes the user's payment state; checkRest reads
                            // it later and tracks rest rounds only while it is positive.
                            CurData.getUser().setPayed_st((int) wroj.data);

                            if (wroj.rscode > 0) {

                                playVideo(videoId, vidx, pos);
                            } else {
                                // The player is hidden so the payment dialog is not shown over a
                                // playable video.
                                videoBox.setVisibility(View.GONE);
                                showModalDialog();
                            }
                        }
                    } else {
                        Toast.makeText(context, "접속이 원활하지 않습니다.", Toast.LENGTH_LONG).show();
                    }

                }

                @Override
                public void onFailure(Call<WrapReturnObj<Integer>> call, Throwable t) {
                    Toast.makeText(context, "접속이 원활하지 않습니다.", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Both buttons close this screen; the positive one first opens PaymentActivity with CLEAR_TOP,
     * which removes activities above an existing PaymentActivity in the task.
     */
    private void showModalDialog() {
        final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
        dialog.setContentView(R.layout.dialog_paynoti);
        TextView content = dialog.findViewById(R.id.content);
        Button pos_btn = dialog.findViewById(R.id.pbutton);
        Button neg_btn = dialog.findViewById(R.id.nbutton);


        pos_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(context, PaymentActivity.class);
                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(it);

                dialog.dismiss();
                finish();
            }
        });
        neg_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();

    }

    /**
     * Hides the coin animation, shows the video box and raises it above viewend, then hands the
     * id, index, position and related flag to the fragment.
     */
    public void playVideo(String videoId, int vidx, int pos) {
        coinOnly.setVisibility(View.GONE);
        videoBox.setVisibility(View.VISIBLE);
        videoFragment.setVideoId(videoId, vidx, pos, mRelatedVideo);

        videoBox.bringToFront();
    }


    private void checkYouTubeApi() {
        // A recoverable error shows the YouTube service dialog; any other non-success result only
        // shows a toast built from the error_player format string.
        YouTubeInitializationResult errorReason = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(this);
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        } else if (errorReason != YouTubeInitializationResult.SUCCESS) {
            String errorMessage =
                    String.format(getString(R.string.error_player), errorReason.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Calling this has side effects: checkRest uploads the runtime and updates the stored rest
     * data. A positive round means a rest is due; the "videoId" extra is then removed and true is
     * returned. A time of 0 skips the check entirely.
     */
    public boolean chkVideoPause(int vidx, int pos) {
        int videotime = videoFragment.getCurTimeMills();

        if (videotime > 0) {
            int restRound = checkRest(videotime);
            if (restRound > 0) { // 휴식할 동영상이라면.
                getIntent().removeExtra("videoId");
                return true;
            }
        }
        return false;
    }

    /**
     * A quiz is offered only when the index is positive, the question and URL are non-null and no
     * quiz was raised before. The overlay then gets isPause 1, so no auto-advance is posted and
     * the auto-next text stays hidden while the dialog is open.
     */
    public void chkVideoEnd(int vidx, int pos, int nextcoin, int nquestion_m_idx, String nquestion, int nanswer, String vUrl, int nDifficulty, int isPause ) {
        if(nquestion_m_idx > 0 && nquestion != null && vUrl !=null  && bQuizCheck == 0) {

            bQuizCheck = 1;
            sddialog = SuddenNewQuizDlg.newInstance(nquestion_m_idx, nquestion, nanswer, vUrl,nDifficulty,isPause,pos);
            sddialog.show(getSupportFragmentManager(), "SuddenNewQuiz");
            showVideoEnd(vidx, pos, 1);
        } else {
            showVideoEnd(vidx, pos, 0);
        }
    }

    /**
     * Skipped while offline, for non-members and without a current child; the server's reply is
     * read but does not change anything here.
     */
    public void addRuntime(int videotime) {
        if (context != null) {
            if (!ConstValue.isConnected(context)) {
                return;
            }
        }
        if (mIsMember >= 1) {
            if(CurData.getCurchild() != null) {
                apiInterface = APIClient.getApiClient().create(ApiInterface.class);
                Call<WrapReturnObj> call = apiInterface.add_runtime(mUserParam, CurData.getCurchild().getCidx(), videotime);
                call.enqueue(new Callback<WrapReturnObj>() {
                    @Override
                    public void onResponse(Call<WrapReturnObj> call, Response<WrapReturnObj> response) {
                        if (response.isSuccessful()) {
                            WrapReturnObj wrapRetObj = response.body();
                            int rescode = wrapRetObj.rscode;

                        }

                    }

                    @Override
                    public void onFailure(Call<WrapReturnObj> call, Throwable t) {
                    }
                });
            }
        }
    }
    /**
     * Returns -1 when no rest is due, otherwise the new rest round number (1 or more). Only
     * subscribed members with a current child are tracked; everyone else gets -1 with nothing
     * recorded. Each tracked call also uploads the runtime and rewrites the stored round,
     * accumulated runtime and last-watch time.
     */
    public int checkRest(int videoRuntime) {
        int retRsCode = -1;
        if (mIsMember > 0) {
            if (CurData.getUser().getPayed_st() > 0 ) { // 구독중
                if (CurData.getCurchild() != null && CurData.getCurchild().getCidx() != null) {
                    addRuntime(videoRuntime);
                    int db_curRestCount = 0;

                    int db_curTotRuntime = 0;
                    int curTotRuntime = 0;
                    int limit_runtime = ConstValue.FIRST_ROUNDTIME;

                    // The rest row is read while the helper is open; the helper is closed again
                    // straight after.
                    mDbOpenHelper = new DbOpenHelper(this);
                    mDbOpenHelper.open();
                    RestChildObj dbRest = EtcUtility.getRestInfo(this);
                    mDbOpenHelper.close();
                    String db_setdate = "";
                    long db_timestamp = 0;

                    if (dbRest != null) {
                        db_curRestCount = dbRest.restRound;
                        db_curTotRuntime = dbRest.roundRuntime;
                        db_setdate = dbRest.lastWatchTimeStr;
                        db_timestamp = dbRest.lastWatchTime;
                    }

                    // The formatter uses the device's default time zone, and its first 10
                    // characters are the yyyy-MM-dd part used for the same-day test.
                    SimpleDateFormat std = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date currentTime = new Date();
                    String currentStr = std.format(currentTime);
                    long currentLong = currentTime.getTime();


                    boolean timeConfirm = false;
                    // With no stored row db_setdate stays empty, fails the length test and takes
                    // the new-day branch below.
                    if (db_setdate.length() > 7 && db_setdate.substring(0, 10).compareTo(currentStr.substring(0, 10)) == 0) { // 동일한 날이면

                        timeConfirm = true;

                        if (db_curRestCount > 0) { // 2차 이상은 ANNUAL_ROUNDTIME 적용
                            limit_runtime =  ConstValue.ANNUAL_ROUNDTIME;
                        }
                    }

                    // Same day: the accumulated runtime continues or restarts. Different day: this
                    // playback alone is compared with the first-round limit.
                    if (timeConfirm) {

                        if (db_curRestCount >= 5) { // 같은 날 휴식 횟수가 5회 이상이면 -1 반환
                            retRsCode = -1;
                        } else {

                            // The elapsed time since the last save, less this playback's runtime,
                            // approximates the idle gap before this playback began; a gap within
                            // REST_GAPTIME continues the current round, and a longer one starts
                            // counting afresh.
                            long gapTime = currentLong - db_timestamp  - (videoRuntime);
                            if (gapTime <=  ConstValue.REST_GAPTIME) {
                                curTotRuntime = db_curTotRuntime + videoRuntime;

                            } else {
                                curTotRuntime = videoRuntime;

                            }
                            Log.d("휴식영상 ", "이번 회 누적시간: " + curTotRuntime);
                            if (curTotRuntime > limit_runtime) {
                                Log.d("휴식영상 ", "1. 몇번째:" + db_curRestCount + "나옴 ");
                                // Crossing the limit starts a new round. The stored runtime resets
                                // to 0 and the pending auto-advance is cancelled, so the caller
                                // can show the rest instead of the next video.
                                db_curRestCount += 1;
                                retRsCode = db_curRestCount;
                                EtcUtility.updateRestInfo(this, db_curRestCount, 0, currentStr, currentLong);
                                if (nextHandler != null && nextRunnable != null) {
                                    nextHandler.removeCallbacks(nextRunnable);
                                }


                            } else {
                                Log.d("휴식영상 ", "2. 현재 라운드:" + db_curRestCount + "안 나옴 ");

                                // Below the limit only the accumulated runtime and time are saved;
                                // -1 is passed as the round here, where the other branches pass an
                                // explicit count.
                                EtcUtility.updateRestInfo(this, -1, curTotRuntime, currentStr, currentLong);
                            }

                        }

                    } else {

                        // Example: with no stored row and videoRuntime above FIRST_ROUNDTIME,
                        // round 1 is stored with runtime 0 and 1 is returned; below it, round 0 is
                        // stored with the runtime and -1 is returned.
                        if (videoRuntime > limit_runtime) {
                            EtcUtility.updateRestInfo(this, 1, 0, currentStr, currentLong);
                            retRsCode = 1;
                            Log.d("휴식영상 ", "3.  나옴 ");
                            Log.d("휴식영상 ", "이번 회 누적시간: 0" + " 몇번째:1" + " 갭타입:" + limit_runtime);
                        } else {
                            EtcUtility.updateRestInfo(this, 0, videoRuntime, currentStr, currentLong);
                            retRsCode = -1;
                            Log.d("휴식영상 ", "4. 안 나옴 ");
                            Log.d("휴식영상 ", "이번 회 누적시간: " + videoRuntime + " 몇번째:" + "0");
                        }

                    }
                }
            }
        }


        return retRsCode;
    }


    /**
     * Builds the end overlay. A negative pos closes the screen. The item is marked viewed and the
     * related list refreshed. The skip buttons are hidden and the reload icon shown, and when
     * isPause is 0 the auto-next text appears and watchVideoNext is scheduled for 3000 ms later.
     */
    public void showVideoEnd(int vidx, int pos, int isPause) {

        Log.d("비디오위치", " showVideoEnd: " + pos + "현재:" + curVideopos);

        if (pos < 0) {
            viewend.setVisibility(View.GONE);
            finish();
            return ;
        }

        if (mcurRelatedType == 1) {
            if (pos > -1 && pos < listOfvideo.size()) {
                // The viewed check stops a replayed or revisited video from raising the child's
                // view count twice.
                if (listOfvideo.get(pos).getViewst() != 1) {
                    listOfvideo.get(pos).setViewst(1);
                    if(CurData.getCurchild() != null) {
                        CurData.getCurchild().addLViewCnt();
                    }
                }
            }
        } else {
            if (pos > -1 && pos < listOfvideoRelated.size()) {
                if (listOfvideoRelated.get(pos).getViewst() != 1) {
                    listOfvideoRelated.get(pos).setViewst(1);
                    if(CurData.getCurchild() != null) {
                        CurData.getCurchild().addLViewCnt();
                    }
                }
            }
        }

        if (mIsMember > 0 && vidx>0 && mRelatedVideo == 1) {
            getSearchVideoRelated(vidx,0);
        }

        LottieAnimationView coinDrop = findViewById(R.id.coinDrop);
        TextView txtAutoNext = findViewById(R.id.txtAutoNext);
        if(isPause== 0) {
            txtAutoNext.setVisibility(View.VISIBLE);
        } else {
            txtAutoNext.setVisibility(View.INVISIBLE);
        }

        ImageView btn_reload = findViewById(R.id.btn_reload);
        ImageButton btn_x = findViewById(R.id.btn_x);
        ImageView btn_close = findViewById(R.id.btn_close);
        ImageView btn_prev = findViewById(R.id.btn_prev);
        ImageView btn_next = findViewById(R.id.btn_next);

        // Unlike the pause overlay, reload here restarts the video through play().
        btn_reload.setImageResource(R.drawable.video_btn_reload);
        ConstraintLayout btn_skipprev = findViewById(R.id.btn_skipprev);
        ConstraintLayout btn_skipnext = findViewById(R.id.btn_skipnext);
        btn_skipprev.setVisibility(View.GONE);
        btn_skipnext.setVisibility(View.GONE);
        // Every button first removes the pending auto-advance and hides the coin animation, so the
        // 3 s timer cannot fire after the user has chosen.
        btn_prev.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                nextHandler.removeCallbacks(nextRunnable);
                coinOnly.setVisibility(View.GONE);
                viewend.setVisibility(View.GONE);
                watchVideoPrev();
            }

        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                nextHandler.removeCallbacks(nextRunnable);
                coinOnly.setVisibility(View.GONE);
                viewend.setVisibility(View.GONE);
                watchVideoNext();
            }

        });
        btn_reload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                nextHandler.removeCallbacks(nextRunnable);
                coinOnly.setVisibility(View.GONE);
                viewend.setVisibility(View.GONE);
                videoFragment.play();
            }

        });
        btn_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                nextHandler.removeCallbacks(nextRunnable);
                coinOnly.setVisibility(View.GONE);
                viewend.setVisibility(View.GONE);
                videoFragment.close();
                setResult(RESULT_OK);
                finish();
            }

        });

        btn_x.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                nextHandler.removeCallbacks(nextRunnable);
                coinOnly.setVisibility(View.GONE);
                viewend.setVisibility(View.GONE);
                videoFragment.close();
                finish();
            }

        });

        showBtnPrevNext();
        viewend.setVisibility(View.VISIBLE);
        viewend.bringToFront();
        // 3초 후 다음 동영상 자동 재생
        if (mcurRelatedType == 1) {
            // Only a valid current position schedules the advance; watchVideoNext then checks the
            // next index itself and finishes at the end of the list.
            if (curVideopos >= 0 && curVideopos < listOfvideo.size()) {
                if(isPause== 0) {
                    nextHandler.postDelayed(nextRunnable, 3000);
                }
            }
        }
        else {
            if (curVideoRelatedpos >= -1) {

                // In related mode the advance is scheduled whenever the related list has any
                // items.
                if(listOfvideoRelated.size() > 0) {
                    if(isPause== 0) {
                        nextHandler.postDelayed(nextRunnable, 3000);
                    }
                }
            }

        }

    }

    /**
     * In the intent-list mode each button shows only when the neighbouring item exists and has a
     * non-empty videoId; for example, at position 0 of 3 items prev hides and next depends on item
     * 1. In related mode prev is always hidden and next shows whenever the list has items.
     */
    public void showBtnPrevNext() {
        ImageView btn_prev = findViewById(R.id.btn_prev);
        ImageView btn_next = findViewById(R.id.btn_next);


        if (mcurRelatedType == 1) {
            int curPrev = curVideopos - 1;
            if (curPrev > -1 && curPrev < listOfvideo.size() && !listOfvideo.get(curPrev).videoId.equals("")) {
                btn_prev.setVisibility(View.VISIBLE);
            } else {
                btn_prev.setVisibility(View.GONE);
            }
            int curNext = curVideopos + 1;
            // curNext > 0 also hides next while curVideopos is still -1.
            if (curNext > 0 && curNext < listOfvideo.size() && !listOfvideo.get(curNext).videoId.equals("")) {
                btn_next.setVisibility(View.VISIBLE);
            } else {
                btn_next.setVisibility(View.GONE);
            }
        } else {
            btn_prev.setVisibility(View.GONE);
            int curNext = curVideoRelatedpos + 1;
            if (curNext >= 0 && listOfvideoRelated.size() > 0) {
                btn_next.setVisibility(View.VISIBLE);
            } else {
                btn_next.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onFullscreen(boolean fullscreen) {
        isFullscreen = fullscreen;
        layout();

    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {

    }


    /**
     * Both branches reset the translation, stretch the fragment view and re-apply the immersive
     * flags; only fullscreen also resizes videoBox. isBottomMargin is false there, so no gravity
     * is applied.
     */
    private void layout() {
        if (isFullscreen) {
            videoBox.setTranslationY(0);
            setLayoutSize(videoFragment.getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            setLayoutSizeAndGravity(videoBox, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.LEFT, false);
            videoFragment.getView().setSystemUiVisibility(uiOption);
        } else {
            videoBox.setTranslationY(0);
            setLayoutSize(videoFragment.getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            videoFragment.getView().setSystemUiVisibility(uiOption);
        }
    }

    /**
     * Changes the view's existing LayoutParams in place, so the view must already have params;
     * setLayoutParams then requests a new layout.
     */
    public static void setLayoutSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * ViewGroup.LayoutParams.MATCH_PARENT equals -1, so passing it for a size leaves that
     * dimension unchanged. Gravity is set only when isBottomMargin is true, which requires
     * FrameLayout.LayoutParams for the cast.
     */
    public static void setLayoutSizeAndGravity(View view, int width, int height, int gravity, boolean isBottomMargin) {

        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (width != -1)
            params.width = width;

        if (height != -1)
            params.height = height;

        if (isBottomMargin)
            ((FrameLayout.LayoutParams) params).gravity = gravity;
        view.setLayoutParams(params);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A runnable still posted on nextHandler would otherwise call watchVideoNext after the
        // activity is gone.
        if (nextHandler != null && nextRunnable != null) {
            nextHandler.removeCallbacks(nextRunnable);
        }

    }

    /**
     * Loads page 1 of videos related to vidx and replaces the related list and its adapter;
     * isPause is passed to the adapter and to later page loads. Offline it only shows a toast, and
     * a failed call leaves the old list in place.
     */
    public void getSearchVideoRelated(int vidx,final int isPause) {
        if (!ConstValue.isConnected(this)) {
            Toast.makeText(this, "네트워크 연결상태가 좋지 않습니다.\n인터넷 연결상태를 확인하시고 다시 시도해 주세요. \n.", Toast.LENGTH_LONG).show();
            return;
        }
        apiInterface = APIClient.getApiClient().create(ApiInterface.class);
        curpage_related = 1;
        int isLike = 2;

        Call<WrapReturnObj<VideoListWrap<List<VideoObj>>>> call = apiInterface.related_search(mUserParam, mIsMember, vidx, curpage_related, perpage_related, isLike);
        totrowcnt_related = 0;
        if (call != null) {
            call.enqueue(new Callback<WrapReturnObj<VideoListWrap<List<VideoObj>>>>() {

                @Override
                public void onResponse(Call<WrapReturnObj<VideoListWrap<List<VideoObj>>>> call, Response<WrapReturnObj<VideoListWrap<List<VideoObj>>>> response) {
                    WrapReturnObj<VideoListWrap<List<VideoObj>>> videolist;
                    if (response.isSuccessful()) {
                        videolist = response.body();
                        if (videolist.rscode == 1) {
                            VideoListWrap<List<VideoObj>> listWrap = videolist.data;
                            totrowcnt_related = listWrap.rowcnt;
                            // Pages round up: 23 rows at 10 per page give 2 full pages plus 1, so
                            // 3 pages.
                            totpage_related = totrowcnt_related / perpage_related;
                            if ((totrowcnt_related % perpage_related > 0)) {
                                totpage_related += 1;
                            }
                            // The list object is replaced, so any position kept in
                            // curVideoRelatedpos now refers to the new list.
                            listOfvideoRelated = listWrap.list;
                            adapterRelated = new KireRelatedVideoAdapter(listOfvideoRelated, context, 1, isTaller, isPause);

                            adapterRelated.setLoadMoreListener(new KireRelatedVideoAdapter.OnLoadMoreListener() {
                                @Override
                                public void onLoadMore() {
                                    // The load is posted so it runs after the current RecyclerView
                                    // pass, since loadMore_related inserts a row into the adapter
                                    // immediately.
                                    recyclerViewRelated.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (curpage_related < totpage_related) {
                                                loadMore_related(vidx, isPause);
                                            }


                                        }
                                    });
                                }
                            });
                            recyclerViewRelated.setAdapter(adapterRelated);
                            adapterRelated.notifyDataSetChanged();


                        }

                    }

                }

                @Override
                public void onFailure(Call<WrapReturnObj<VideoListWrap<List<VideoObj>>>> call, Throwable t) {

                    if (t instanceof SocketTimeoutException) {   // 소켓 타임 아웃이면


                    } else {   // 그냥 에러면

                    }

                }


            });
        }
    }


    /**
     * Appends the next related page. A placeholder VideoObj(1) is added as the last row while
     * loading, and the page counter is advanced before the request. Every outcome removes the
     * placeholder, and any outcome that adds no videos rolls the counter back.
     */
    public void loadMore_related(int vidx, final int isPause) {
        if (!ConstValue.isConnected(this)) {
            Toast.makeText(this, "네트워크 연결상태가 좋지 않습니다.\n인터넷 연결상태를 확인하시고 다시 시도해 주세요. \n.", Toast.LENGTH_LONG).show();
            return;

        }
        listOfvideoRelated.add(new VideoObj(1));
        adapterRelated.notifyItemInserted(listOfvideoRelated.size() - 1);
        apiInterface = APIClient.getApiClient().create(ApiInterface.class);
        curpage_related += 1;
        int isLike = 2;
        Call<WrapReturnObj<VideoListWrap<List<VideoObj>>>> call = apiInterface.related_search(mUserParam, mIsMember, vidx, curpage_related, perpage_related, isLike);

        if (call != null) {
            call.enqueue(new Callback<WrapReturnObj<VideoListWrap<List<VideoObj>>>>() {

                @Override
                public void onResponse(Call<WrapReturnObj<VideoListWrap<List<VideoObj>>>> call, Response<WrapReturnObj<VideoListWrap<List<VideoObj>>>> response) {
                    WrapReturnObj<VideoListWrap<List<VideoObj>>> videolist;
                    // The body is checked for null before rscode, so an empty successful response
                    // takes the rollback branch.
                    if (response.isSuccessful() && response.body() != null && response.body().rscode == 1) {
                        listOfvideoRelated.remove(listOfvideoRelated.size() - 1);
                        videolist = response.body();
                        VideoListWrap<List<VideoObj>> listWrap = videolist.data;
                        int rowcnt = listWrap.rowcnt;
                        List<VideoObj> lovideo = listWrap.list;
                        // An empty page means the end was reached, so the adapter stops asking for
                        // more.
                        if (lovideo.size() < 1) {
                            curpage_related--;
                            adapterRelated.setMoreDataAvailable(false);
                            adapterRelated.notifyDataChanged();

                        } else {
                            listOfvideoRelated.addAll(lovideo);
                            adapterRelated.notifyDataChanged();
                        }
                    } else {
                        curpage_related--;
                        listOfvideoRelated.remove(listOfvideoRelated.size() - 1);
                        // With 10 items plus the placeholder at index 10, removal leaves size 10,
                        // which is the index reported as removed.
                        adapterRelated.notifyItemRemoved(listOfvideoRelated.size());
                    }

                }

                @Override
                public void onFailure(Call<WrapReturnObj<VideoListWrap<List<VideoObj>>>> call, Throwable t) {

                    curpage_related--;
                    listOfvideoRelated.remove(listOfvideoRelated.size() - 1);
                    adapterRelated.notifyItemRemoved(listOfvideoRelated.size());
                    if (t instanceof SocketTimeoutException) {   // 소켓 타임 아웃이면


                    } else {   // 그냥 에러면

                    }

                }


            });
        }
    }

    /**
     * Requests a quiz question for the current child and vidx unless a request is already running;
     * a current child must exist, since its cidx is read before the call. Fields are stored only
     * when sidx is non-zero and question and answer are present.
     */
    public void suddenQuiz(final int vidx) {

        if(bSuddenQuiz == false) {
            bSuddenQuiz = true;
            apiInterface = APIClient.getApiClient().create(ApiInterface.class);
            Call<WrapReturnObj<SuddenNewQuizQuestionObj>> call = apiInterface.suddennewquiz(mUserParam,CurData.getCurchild().getCidx(), vidx);

            call.enqueue(new Callback<WrapReturnObj<SuddenNewQuizQuestionObj>>() {

                @Override
                public void onResponse(Call<WrapReturnObj<SuddenNewQuizQuestionObj>> call, Response<WrapReturnObj<SuddenNewQuizQuestionObj>> response) {

                    if (response.isSuccessful()) {
                        WrapReturnObj<SuddenNewQuizQuestionObj> mcObj = response.body();
                        if (mcObj.rscode == 1) {
                            SuddenNewQuizQuestionObj question = mcObj.data;
                            if(question != null) {
                               if(question.sidx != 0 && question.question != null && question.answer !=null) {
                                   mQuizIdx = question.sidx;
                                   mQuizQuestion = question.question;
                                   mQuizAnswer = question.answer;
                                   mQuizUrl = question.url;
                                   mQuizVidx = vidx;
                                   mQuizDifficulty = question.difficulty;
                               }
                            }
                        }

                    }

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

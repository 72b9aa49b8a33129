/*
 * Shows a full-screen O/X quiz dialog. It plays the question's audio clip from a URL, takes a
 * single answer, logs it to the server, plays a result animation and then closes itself.
 * `newInstance` packs the quiz values into the fragment arguments, `onCreate` reads them into the
 * `mParam` fields, and `onCreateView` copies them into the `mQuiz` fields and wires the buttons,
 * players and animations. An answer plays the right or wrong sound and calls `suddenQuizLog`; when
 * the cornchip or wrong animation ends, the question player is stopped and released and the dialog
 * is dismissed. `onDismiss` then hands control back to the hosting `VideoActivity` with the quiz's
 * vidx and pos.
 */
package kr.co.pelriza.pelriza.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;

import java.io.IOException;
import java.util.HashMap;

import kr.co.pelriza.pelriza.R;
import kr.co.pelriza.pelriza.VideoActivity;
import kr.co.pelriza.pelriza.model.CurData;
import kr.co.pelriza.pelriza.model.WrapReturnObj;
import kr.co.pelriza.pelriza.util.APIClient;
import kr.co.pelriza.pelriza.util.ApiInterface;
import kr.co.pelriza.pelriza.util.EtcUtility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SuddenNewQuizDlg extends DialogFragment {
    private static final String ARG_PARAM1 = "idx";
    private static final String ARG_PARAM2 = "question";
    private static final String ARG_PARAM3 = "answer";
    private static final String ARG_PARAM4 = "url";
    private static final String ARG_PARAM5 = "vidx";
    private static final String ARG_PARAM6 = "difficulty";
    private static final String ARG_PARAM7 = "pos";

    /**
     * Raw argument values read in `onCreate`, kept as `Integer` objects until `onCreateView`
     * unboxes them into the `mQuiz` fields below; they stay null when no arguments were set.
     */
    private Integer mParam1;
    private String mParam2;
    private Integer mParam3;
    private String mParam4;
    private Integer mParam5;
    private Integer mParam6;
    private Integer mParam7;

    private ImageButton mBtnO;
    private ImageButton mBtnX;
    private TextView mTxtQuestion;
    private TextView mTxtLevel;
    private AudioManager mAudioManager;

    /**
     * Filled by `EtcUtility.getUserParam` in `onCreateView` and sent with every log request.
     */
    HashMap<String, String> mUserParam = new HashMap<>();

    View view;
    private ApiInterface apiInterface;
    Context context;

    /**
     * True while a log request is in flight; `suddenQuizLog` returns early while it is set, and
     * every callback path clears it.
     */
    boolean bprogress;
    MediaPlayer mp_quiz_right, mp_quiz_wrong, mp_quiz_cornchip;
    /**
     * Plays the question clip from `mQuizUrl`; it is released in `onDestroy` and also when either
     * result animation ends.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();

    private Dialog dlvolume;

    private int mQuizIdx = 0;
    private int mQuizVidx = 0;
    private String mQuizQuestion = "";
    private String mQuizUrl = "";
    private int mQuizAnswer = 0;
    /**
     * Set to 1 by the first tap on O or X, whether the answer was right or wrong, so any later tap
     * on either button returns at once.
     */
    private int mQuizCorrect = 0;
    private int mQuizDifficulty = 0;
    private int mPos = 0;

    private LottieAnimationView CornchipAni;
    private LottieAnimationView QuizWrongAni;
    private LottieAnimationView btnSound;
    private LottieAnimationView btnSoundOn;

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // An `IllegalStateException` from the transaction, such as a commit after the activity's
        // state was saved, is swallowed, so the dialog is then simply not shown.
        try {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(this, tag);
            ft.commit();
        }catch (IllegalStateException ex){
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here, before the dialog is created, so that the translucent full-screen no-title
        // theme applies to it.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        if (getArguments() != null) {
            mParam1 = getArguments().getInt(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            mParam3 = getArguments().getInt(ARG_PARAM3);
            mParam4 = getArguments().getString(ARG_PARAM4);
            mParam5 = getArguments().getInt(ARG_PARAM5);
            mParam6 = getArguments().getInt(ARG_PARAM6);
            mParam7 = getArguments().getInt(ARG_PARAM7);
        }
    }

    /**
     * The arguments map in order to idx, question, answer, url, vidx, difficulty and pos; `putInt`
     * unboxes each `Integer`.
     */
    public static SuddenNewQuizDlg newInstance(Integer param1, String param2, Integer param3, String param4, Integer param5, Integer param6, Integer param7) {
        SuddenNewQuizDlg fragment = new SuddenNewQuizDlg();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putInt(ARG_PARAM3, param3);
        args.putString(ARG_PARAM4, param4);
        args.putInt(ARG_PARAM5, param5);
        args.putInt(ARG_PARAM6, param6);
        args.putInt(ARG_PARAM7, param7);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.dialog_new_quiz, container, false);
        bprogress = false;

        context = getActivity();
        // Fills `mUserParam` with the user values that `suddenQuizLog` sends.
        new EtcUtility().getUserParam(context, mUserParam);

        // 정답/오답/cornchip 효과음 준비
        mp_quiz_right = MediaPlayer.create(context, R.raw.quiz_right);
        // `MediaPlayer.create` returns null when a player cannot be built, which is why every
        // later `start` of these three players is null-checked.
        mp_quiz_wrong = MediaPlayer.create(context, R.raw.quiz_wrong);
        mp_quiz_cornchip = MediaPlayer.create(context, R.raw.quiz_cornchip);
        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        // 전달 받은 값 읽어오기
        mQuizIdx = mParam1;
        mQuizQuestion = mParam2;
        mQuizAnswer = mParam3;
        mQuizUrl = mParam4;
        mQuizVidx = mParam5;
        mQuizDifficulty = mParam6;
        mPos = mParam7;

        // The stream type must be set before preparing to take effect, so this call precedes
        // `setDataSource` and `prepareAsync`.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        try {
            // On an `IOException` the error is only printed and the player is left without a
            // source.
            mediaPlayer.setDataSource(mQuizUrl);
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // prepareAsync() readies the clip at mQuizUrl off the main thread, and onPrepared below
            // starts it. A source that could not be set leaves the player idle: this is only
            // printed, and the player stays unprepared.
            mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        mTxtQuestion = view.findViewById(R.id.txtQuestion);
        mTxtQuestion.setText(mQuizQuestion);
        mTxtLevel = view.findViewById(R.id.txtLevel);
        // A difficulty of 3, for example, is shown as "Lv 3".
        mTxtLevel.setText("Lv " + mQuizDifficulty);

        mBtnO = view.findViewById(R.id.btnO);
        mBtnX = view.findViewById(R.id.btnX);
        CornchipAni = view.findViewById(R.id.cornchip);
        QuizWrongAni = view.findViewById(R.id.quizwrongani);
        btnSound = view.findViewById(R.id.btnSound);
        // Frame 0.5 is the idle state of the sound button; `soundanistart` ramps it from 0.5 to
        // 1.0 and `onCompletion` ramps it from 0.0 back to 0.5.
        btnSound.setProgress(0.5f);
        btnSoundOn = view.findViewById(R.id.btnSoundOn);

        // The clip starts by itself as soon as `prepareAsync` finishes, together with the button
        // animation.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                soundanistart();

                mediaPlayer.start();
            }
        });

        // When the clip ends, the looping speaker animation is stopped and hidden, and `btnSound`
        // is animated from 0.0 back to its idle 0.5 over 800 ms.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                btnSoundOn.loop(false);
                btnSoundOn.pauseAnimation();
                btnSoundOn.setVisibility(View.GONE);

                ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 0.5f).setDuration(800);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        btnSound.setProgress((Float) animation.getAnimatedValue());
                    }
                });
                animator.start();
            }
        });

        btnSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stopped `MediaPlayer` must be prepared again before `start`, so a clip that is
                // still playing is stopped and synchronously re-prepared, which makes the next
                // `start` replay it from the beginning.
                if(mediaPlayer.isPlaying()){
                    mediaPlayer.stop();
                    try {
                        mediaPlayer.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                soundanistart();

                // A player whose clip has already completed also restarts from the beginning on
                // `start`.
                mediaPlayer.start();

                // A music-stream volume of 0, 1 or 2 opens the volume dialog; 3 or more does not.
                if (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < 3)
                    showVolumeDialog();
            }
        });

        mBtnO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (mQuizCorrect == 1) {
                    return;
                }

                mQuizCorrect = 1;

                // O is the right answer only when `mQuizAnswer` is 1. A right answer plays the
                // right sound, logs choice 1 with result 1, and one second later shows the
                // cornchip animation, whose end listener closes the dialog. A wrong answer shows
                // the wrong animation at once and logs result 0.
                if (mQuizAnswer == 1) {
                    if(SuddenNewQuizDlg.this.mp_quiz_right != null)
                        SuddenNewQuizDlg.this.mp_quiz_right.start();

                    suddenQuizLog(mQuizIdx, 1, 1);

                    // The no-argument `Handler` binds to the looper of the current thread, which
                    // is the main thread inside a click handler, so the view work in `run` happens
                    // on the UI thread.
                    new Handler().postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            // Nothing is played once the dialog has been closed.
                            if (!isAdded()) return;
                            CornchipAni.setVisibility(View.VISIBLE);
                            CornchipAni.playAnimation();

                            if(SuddenNewQuizDlg.this.mp_quiz_cornchip != null)
                                SuddenNewQuizDlg.this.mp_quiz_cornchip.start();
                        }
                    }, 1000);
                } else {
                    QuizWrongAni.setVisibility(View.VISIBLE);
                    QuizWrongAni.playAnimation();

                    if(SuddenNewQuizDlg.this.mp_quiz_wrong != null)
                        SuddenNewQuizDlg.this.mp_quiz_wrong.start();

                    suddenQuizLog(mQuizIdx, 1, 0);
                }
            }
        });

        mBtnX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (mQuizCorrect == 1) {
                    return;
                }

                mQuizCorrect = 1;

                // Mirrors the O button with choice 0; X is right only when `mQuizAnswer` is 0. For
                // example, answer 1 with a tap on X logs choice 0 and result 0.
                if (mQuizAnswer == 0) {
                    if(SuddenNewQuizDlg.this.mp_quiz_right != null)
                        SuddenNewQuizDlg.this.mp_quiz_right.start();

                    suddenQuizLog(mQuizIdx, 0, 1);

                    new Handler().postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            // Nothing is played once the dialog has been closed.
                            if (!isAdded()) return;
                            CornchipAni.setVisibility(View.VISIBLE);
                            CornchipAni.playAnimation();

                            if(SuddenNewQuizDlg.this.mp_quiz_cornchip != null)
                                SuddenNewQuizDlg.this.mp_quiz_cornchip.start();
                        }
                    }, 1000);
                } else {
                    QuizWrongAni.setVisibility(View.VISIBLE);
                    QuizWrongAni.playAnimation();

                    if(SuddenNewQuizDlg.this.mp_quiz_wrong != null)
                        SuddenNewQuizDlg.this.mp_quiz_wrong.start();

                    suddenQuizLog(mQuizIdx, 0, 0);
                }
            }
        });

        CornchipAni.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.e("Animation:", "start");
            }

            // Ending the cornchip animation is what closes the dialog after a right answer: the
            // question clip is stopped and released, then `dismiss` triggers `onDismiss`.
            @Override
            public void onAnimationEnd(Animator animation) {
                Log.e("Animation:", "end");

                mediaPlayer.stop();
                mediaPlayer.release();

                SuddenNewQuizDlg.this.dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Log.e("Animation:", "cancel");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                Log.e("Animation:", "repeat");
            }
        });

        QuizWrongAni.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.e("Animation:", "start");
            }

            // Same closing path after a wrong answer, driven by the end of the wrong animation.
            @Override
            public void onAnimationEnd(Animator animation) {
                Log.e("Animation:", "end");

                mediaPlayer.stop();
                mediaPlayer.release();

                SuddenNewQuizDlg.this.dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Log.e("Animation:", "cancel");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                Log.e("Animation:", "repeat");
            }
        });

        return this.view;
    }

    /**
     * Ramps `btnSound` from 0.5 to 1.0 over 500 ms only when the question player is not already
     * playing. Then, after 300 ms, it shows `btnSoundOn` and loops it until `onCompletion` stops
     * it.
     */
    private void soundanistart(){
        if(!mediaPlayer.isPlaying()){
            ValueAnimator animator = ValueAnimator.ofFloat(0.5f, 1.0f).setDuration(500);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    btnSound.setProgress((Float) animation.getAnimatedValue());
                }
            });
            animator.start();
        }

        btnSoundOn.postDelayed(new Runnable() {
            @Override
            public void run() {
                btnSoundOn.setVisibility(View.VISIBLE);
                btnSoundOn.loop(true);
                btnSoundOn.playAnimation();
            }
        }, 300);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The question player is released unconditionally; the three effect players are
        // null-checked because `MediaPlayer.create` may have returned null.
        mediaPlayer.release();
        if (mp_quiz_right != null) mp_quiz_right.release();
        if (mp_quiz_wrong != null) mp_quiz_wrong.release();
        if (mp_quiz_cornchip != null) mp_quiz_cornchip.release();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        FragmentActivity activity = getActivity();
        // Only a host that implements `OnDismissListener` is cast to `VideoActivity`. Its
        // `bQuizCheck` is reset to 0 and `showVideoEnd` is called with this quiz's vidx and pos
        // and a final 0.
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((VideoActivity) activity).bQuizCheck = 0;
            ((VideoActivity)getActivity()).showVideoEnd(mQuizVidx, mPos, 0);
        }
    }

    /**
     * Enqueues an asynchronous Retrofit call carrying `mUserParam`, `mQuizIdx`, `mQuizVidx`, the
     * choice (1 for O, 0 for X), the result (1 right, 0 wrong) and the current child's cidx. The
     * response body is not read; success, HTTP error and network failure all just clear
     * `bprogress`. Tapping O when the answer is 1, for example, sends choice 1 and result 1.
     */
    public void suddenQuizLog(final int quiz, final int q1_choice, final int q1_result) {
        if (bprogress) {
            return;
        }

        bprogress = true;

        apiInterface = APIClient.getApiClient().create(ApiInterface.class);
        // The request reads the current child from `CurData` at send time.
        Call<WrapReturnObj> call = apiInterface.suddennewquizlog(mUserParam, mQuizIdx, mQuizVidx, q1_choice, q1_result, CurData.getCurchild().getCidx());
        call.enqueue(new Callback<WrapReturnObj>() {
            @Override
            public void onResponse(Call<WrapReturnObj> call, Response<WrapReturnObj> response) {
                if(response.isSuccessful()) {
                    bprogress = false;
                } else {
                    bprogress = false;
                }
            }

            @Override
            public void onFailure(Call<WrapReturnObj> call, Throwable t) {
                bprogress = false;
            }
        });
    }

    /**
     * Builds a new volume dialog on each call, with a title and a message saying that the media
     * volume is low. A seek bar is bound to the music stream, and tapping the background layout,
     * cancel or confirm dismisses it.
     */
    private void showVolumeDialog() {
        dlvolume = new Dialog(context, R.style.CustomDialogTheme);
        dlvolume.setContentView(R.layout.dialog_volume);
        dlvolume.show();

        RelativeLayout layDialog = dlvolume.findViewById(R.id.layDialog);
        TextView txTitle = dlvolume.findViewById(R.id.txtTitle);
        TextView txtContent = dlvolume.findViewById(R.id.txtContent);
        SeekBar sbMusic = dlvolume.findViewById(R.id.seekbar);

        // The bar's range matches the stream's own volume steps, so each bar position maps
        // directly to a stream volume level.
        sbMusic.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        // The progress is set before the change listener is attached, so this initial value does
        // not write the volume back.
        sbMusic.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        txTitle.setText("미디어 볼륨");
        txtContent.setText("현재 미디어 볼륨이 너무 작아서 사운드가 들리지 않을 수 있습니다.\n\n미디어 볼륨을 좀 더 높혀 주세요.");

        layDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlvolume.dismiss();
            }
        });

        sbMusic.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each move writes the volume straight away; flag 0 means no system volume UI is
                // shown.
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        Button btn1 = dlvolume.findViewById(R.id.bt_cancel);
        btn1.setText("취소");
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlvolume.dismiss();
            }
        });

        Button btn2 = dlvolume.findViewById(R.id.bt_confirm);
        btn2.setText("확인");
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlvolume.dismiss();
            }
        });
    }
}

/*
 * Shows a full-screen quiz dialog that plays a spoken question from a URL and animates a sound
 * button and a record button. When the record button is tapped, it logs a response to the server
 * once. Three seconds later it plays reward sounds and a cornchip animation, and the end of that
 * animation closes the dialog. Arguments travel from newInstance through a Bundle, are read in
 * onCreate, and are copied into the mQuiz fields in onCreateView, which builds every player,
 * animation and listener. The shared mediaPlayer is driven by the prepare, completion,
 * sound-button and animation-end callbacks. If media volume is below 3, tapping the sound button
 * opens a volume dialog.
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
import kr.co.pelriza.pelriza.model.CurData;
import kr.co.pelriza.pelriza.model.WrapReturnObj;
import kr.co.pelriza.pelriza.util.APIClient;
import kr.co.pelriza.pelriza.util.ApiInterface;
import kr.co.pelriza.pelriza.util.EtcUtility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SuddenNewQuizEnDlg extends DialogFragment {
    Context context;
    View view;

    /**
     * Filled by EtcUtility.getUserParam in onCreateView and sent as the user part of each log
     * request in suddenQuizLog.
     */
    HashMap<String, String> mUserParam = new HashMap<>();

    private ApiInterface apiInterface;
    private LottieAnimationView btnRec;
    private LottieAnimationView btnSound;
    private LottieAnimationView btnSoundOn;
    private LottieAnimationView CornchipAni;

    private LottieAnimationView kireSound;

    private TextView mTxtQuestion;
    private TextView mTxtLevel;

    /**
     * The question player, created with the fragment; onCreateView gives it the URL and prepares
     * it asynchronously.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();

    private AudioManager mAudioManager;

    private Dialog dlvolume;

    // Store instance variables
    private Integer mParam1;
    private String mParam2;
    private Integer mParam3;
    private String mParam4;
    private Integer mParam5;
    private Integer mParam6;

    /**
     * Bundle keys written by newInstance and read back in onCreate; the mParam fields only carry
     * those values until onCreateView copies them.
     */
    private static final String ARG_PARAM1 = "idx";
    private static final String ARG_PARAM2 = "question";
    private static final String ARG_PARAM3 = "answer";
    private static final String ARG_PARAM4 = "url";
    private static final String ARG_PARAM5 = "vidx";
    private static final String ARG_PARAM6 = "difficulty";



    private int mQuizIdx = 0;
    private int mQuizVidx = 0;
    private String mQuizQuestion = "";
    private String mQuizUrl = "";
    private int mQuizAnswer = 0;
    /**
     * Stays 0 until the record button is first tapped, then becomes 1, which blocks any further
     * log request or reward playback.
     */
    private int mQuizCorrect = 0;
    private int mQuizDifficulty = 0;

    /**
     * Commits the add directly; an IllegalStateException, such as a commit after the host saved
     * its state, is swallowed, so the dialog simply does not appear.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try
        {
            final FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commit();
        }
        catch( IllegalStateException e)
        {

        }
    }

    /**
     * Created in onCreateView with MediaPlayer.create, which returns null when a player cannot be
     * built, hence the null checks before start and release.
     */
    MediaPlayer mp_quiz_right;
    MediaPlayer mp_quiz_wrong;
    MediaPlayer mp_quiz_cornchip;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; values
     * arrive through the arguments Bundle instead.
     */
    public SuddenNewQuizEnDlg() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        // Without arguments the mParam Integers stay null and unboxing them in onCreateView
        // throws, so the dialog must be created through newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getInt(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            mParam3 = getArguments().getInt(ARG_PARAM3);
            mParam4 = getArguments().getString(ARG_PARAM4);
            mParam5 = getArguments().getInt(ARG_PARAM5);
            mParam6 = getArguments().getInt(ARG_PARAM6);
        }
    }

    /**
     * The Integer parameters are unboxed by putInt, so passing null for any of them throws a
     * NullPointerException here.
     */
    public static SuddenNewQuizEnDlg newInstance(Integer idx, String question, Integer answer, String url, Integer vidx, Integer difficulty) {
        SuddenNewQuizEnDlg fragment = new SuddenNewQuizEnDlg();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, idx);
        args.putString(ARG_PARAM2, question);
        args.putInt(ARG_PARAM3, answer);
        args.putString(ARG_PARAM4, url);
        args.putInt(ARG_PARAM5, vidx);
        args.putInt(ARG_PARAM6, difficulty);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.dialog_new_quiz_en, container, false);

        context = getActivity();

        // 사용자 파라미터 가져오기
        EtcUtility etcUtil = new EtcUtility();
        etcUtil.getUserParam(context, mUserParam);

        mp_quiz_right = MediaPlayer.create(context, R.raw.quiz_right);
        mp_quiz_wrong = MediaPlayer.create(context, R.raw.quiz_wrong);
        mp_quiz_cornchip = MediaPlayer.create(context, R.raw.quiz_cornchip);

        mAudioManager = (AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);

        // Unboxed copies used by the rest of the dialog; for example difficulty 3 is shown as "Lv
        // 3".
        mQuizIdx = mParam1;
        mQuizQuestion = mParam2;
        mQuizAnswer = mParam3;
        mQuizUrl = mParam4;
        mQuizVidx = mParam5;
        mQuizDifficulty = mParam6;

        // The stream type is set before the data source, while the player is still idle.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mediaPlayer.setDataSource(mQuizUrl);
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // prepareAsync() readies the URL off the main thread, and onPrepared below starts it. A
            // source that could not be set leaves the player idle, which is only printed.
            mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        mTxtQuestion = view.findViewById(R.id.txtQuestion);
        mTxtQuestion.setText(mQuizQuestion);

        mTxtLevel = view.findViewById(R.id.txtLevel);
        mTxtLevel.setText("Lv " + mQuizDifficulty);

        // WR - 녹화 애니메이션
        btnRec = view.findViewById(R.id.btnRec);

        // Idle loop for the record button: progress 0 to 0.5 over 2 s, run once plus 10 restarts,
        // so about 22 s of the first half of the Lottie file.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 0.5f)
                .setDuration(2000);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(10);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                btnRec.setProgress((Float) animation.getAnimatedValue());
            }
        });

        animator.start();

        CornchipAni = view.findViewById(R.id.cornchip);

        btnSound = view.findViewById(R.id.btnSound);
        // Frame 0.5 is the idle look; soundanistart sweeps 0.5 to 1 for playing, and completion
        // sweeps 0 to 0.5 back to idle.
        btnSound.setProgress(0.5f);
        btnSoundOn = view.findViewById(R.id.btnSoundOn);
        kireSound = view.findViewById(R.id.kireSound);

        // Playback starts on its own once preparation finishes; soundanistart runs first, while
        // isPlaying is still false, so the button sweep always runs here.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                soundanistart();
                mediaPlayer.start();
            }
        });


        // Stops and hides the looping indicator that soundanistart turned on, then returns
        // btnSound to its idle frame over 800 ms.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                btnSoundOn.loop(false);
                btnSoundOn.pauseAnimation();
                btnSoundOn.setVisibility(View.GONE);

                ValueAnimator animator = ValueAnimator.ofFloat(0f, 0.5f).setDuration(800);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        btnSound.setProgress((float) animation.getAnimatedValue());
                    }
                });
                animator.start();
            }
        });

        // Replays the question; start on a completed player plays it again from the beginning. A
        // music volume of 0, 1 or 2 also opens the volume dialog.
        btnSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                soundanistart();

                mediaPlayer.start();

                int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                int boundary = 3;
                if (volume < boundary) {
                    showVolumeDialog();
                }

            }
        });

        // Switches the record animation to its second half, 0.5 to 1.0, and does so even after an
        // answer, because the mQuizCorrect guard comes after it.
        btnRec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ValueAnimator animator = ValueAnimator.ofFloat(0.5f, 1.0f)
                        .setDuration(2000);
                animator.setRepeatMode(ValueAnimator.RESTART);
                animator.setRepeatCount(10);

                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        btnRec.setProgress((Float) animation.getAnimatedValue());
                    }
                });

                animator.start();

                // 이미 퀴즈를 풀었으면..
                if( mQuizCorrect == 1)
                    return;

                // 퀴즈 정답 응답
                suddenQuizLog(mQuizIdx, 0, 1);

                //
                // 정답 사운드 처리
                //
                final Handler handler = new Handler();
                // The reward is delayed 3000 ms after the tap, and the log request has already
                // been sent by then.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // Nothing is played once the dialog has been closed.
                        if (!isAdded()) return;

                        if( mp_quiz_right != null)
                            mp_quiz_right.start();

                        CornchipAni.setVisibility(View.VISIBLE);
                        CornchipAni.playAnimation();

                        if( mp_quiz_cornchip != null)
                            mp_quiz_cornchip.start();
                    }
                }, 3000); // 3초 뒤에 정답 사운드

                // Set right after posting, not inside the Runnable, so a second tap within the 3 s
                // delay also returns at the guard.
                mQuizCorrect = 1;
            }
        });

        // The end of the cornchip animation stops and releases the question player and closes the
        // dialog; in this class the dialog closes on its own only through this path.
        CornchipAni.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                Log.e("Animation:", "start");
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                Log.e("Animation:", "end");

                // 애니메이션 완전히 종료되면 다이얼로그 자동으로 닫기
                mediaPlayer.stop();
                mediaPlayer.release();
                dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                Log.e("Animation:", "cancel");
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                Log.e("Animation:", "repeat");
            }
        });


        return view;
    }


    /**
     * Shows the playing state. The 0.5 to 1 sweep runs only when nothing is playing, so a tap
     * during playback does not restart it. The looping indicator is shown 300 ms after every call.
     */
    private void soundanistart() {

        if (!mediaPlayer.isPlaying()) {
            ValueAnimator animator = ValueAnimator.ofFloat(0.5f, 1f).setDuration(500);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    btnSound.setProgress((float) animation.getAnimatedValue());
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
        },300);

    }


    /**
     * Releases the question player and each of the three feedback players that were created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mediaPlayer.release();
        if (mp_quiz_right != null) mp_quiz_right.release();
        if (mp_quiz_wrong != null) mp_quiz_wrong.release();
        if (mp_quiz_cornchip != null) mp_quiz_cornchip.release();
    }

    /**
     * Passes the dismissal on to the hosting activity when it implements OnDismissListener, so the
     * host can react when the quiz closes.
     */
    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        final FragmentActivity activity = getActivity();

        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }

    }


    //
    // 기습퀴즈 응답 처리하기
    //
    public void suddenQuizLog(int quiz_idx, int type, int result) {

        apiInterface = APIClient.getApiClient().create(ApiInterface.class);

        Call<WrapReturnObj> update = apiInterface.suddennewquizlog(mUserParam, mQuizIdx, mQuizVidx, type, result, CurData.getCurchild().getCidx());
        update.enqueue(new Callback<WrapReturnObj>() {
            @Override
            public void onResponse(Call<WrapReturnObj> call, final Response<WrapReturnObj> response) {
                if (!response.isSuccessful()) {
                    return;
                }
            }

            @Override
            public void onFailure(Call<WrapReturnObj> call, Throwable t) {
            }
        });
    }


    /**
     * Each call builds a new Dialog and stores it in dlvolume, so the buttons below always dismiss
     * the dialog from that call.
     */
    private void showVolumeDialog() {

        dlvolume = new Dialog(context, R.style.CustomDialogTheme);
        dlvolume.setContentView(R.layout.dialog_volume);
        dlvolume.show();

        RelativeLayout layDialog = dlvolume.findViewById(R.id.layDialog);
        TextView txtTitle = dlvolume.findViewById(R.id.txtTitle);
        TextView txtContent = dlvolume.findViewById(R.id.txtContent);

        SeekBar seekbar = dlvolume.findViewById(R.id.seekbar);

        // The seekbar range matches the music stream's own scale, which differs between devices,
        // so its positions map one to one onto volume steps.
        final int maxvolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        final int currentvolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        seekbar.setMax(maxvolume);
        // The starting position is set before the change listener is attached, so opening the
        // dialog does not write the volume back.
        seekbar.setProgress(currentvolume);

        txtTitle.setText("미디어 볼륨");
        txtContent.setText("현재 미디어 볼륨이 너무 작아서 사운드가 들리지 않을 수 있습니다.\n\n미디어 볼륨을 좀 더 높혀 주세요.");

        // 화면 빈곳 클릭시
        layDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlvolume.dismiss();
            }
        });


        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Applies each change at once with no flags, so the system volume panel does not
                // appear; the cancel button therefore does not undo a change already made.
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        Button cancel = dlvolume.findViewById(R.id.bt_cancel);
        cancel.setText("취소");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlvolume.dismiss();
            }
        });

        Button ok = dlvolume.findViewById(R.id.bt_confirm);
        ok.setText("확인");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlvolume.dismiss();
            }
        });
    }

}

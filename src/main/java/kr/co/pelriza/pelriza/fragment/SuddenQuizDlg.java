/*
 * Shows a full-screen true/false quiz dialog that reads one question aloud with Android
 * text-to-speech and records which of the O or X buttons the user picked. newInstance packs the
 * quiz index, question and answer into arguments, onCreate unpacks them, and onCreateView copies
 * them into the mQuiz fields, creates the players, starts TTS setup and wires the buttons. About
 * 1.5 s after the view is built, the sound button is clicked from code so the question is spoken,
 * and the progress listener drives the button's Lottie frames during speech. The first O or X tap
 * stops speech, plays the result sound and animation, sends a log request through Retrofit and
 * then plays a delayed cornchip effect. TTS and the three MediaPlayers are released from the close
 * button or onDestroy.
 */
package kr.co.pelriza.pelriza.fragment;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;

import java.util.HashMap;
import java.util.Locale;

import kr.co.pelriza.pelriza.R;
import kr.co.pelriza.pelriza.model.CurData;
import kr.co.pelriza.pelriza.model.WrapReturnObj;
import kr.co.pelriza.pelriza.util.APIClient;
import kr.co.pelriza.pelriza.util.ApiInterface;
import kr.co.pelriza.pelriza.util.EtcUtility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Must be created through newInstance, because onCreateView unboxes mParam1 and mParam3, which
 * stay null when no arguments were set.
 */
public class SuddenQuizDlg extends DialogFragment {

    View view;
    LottieAnimationView btnSound;

    // TTS 생성
    private TextToSpeech tts;
    /**
     * Holds the setLanguage return code from onInit. It stays 0 until the engine finishes
     * initialising, and 0 matches neither LANG_MISSING_DATA nor LANG_NOT_SUPPORTED, so an early
     * tap is not treated as unsupported.
     */
    int result;

    Context context;

    /**
     * Filled by EtcUtility.getUserParam in onCreateView and passed as it stands to the
     * suddenquizlog request.
     */
    HashMap<String, String> mUserParam = new HashMap<>();
    private Dialog dlvolume;
    private AudioManager mAudioManager;
    private ApiInterface apiInterface;

    /**
     * Bundle keys shared by newInstance and onCreate; if the two sides used different strings, the
     * arguments would read back as defaults.
     */
    private static final String ARG_PARAM1 = "idx";
    private static final String ARG_PARAM2 = "question";
    private static final String ARG_PARAM3 = "answer";

    private int mQuizIdx = 0;
    private String mQuizQuestion = "";
    /**
     * 1 makes O the right choice and 0 makes X the right choice, so any other value, such as 2,
     * scores both buttons as wrong.
     */
    private int mQuizAnswer = 0;
    /**
     * Set to 1 by the first O or X tap, right or wrong, and checked at the top of both handlers so
     * only one answer is shown and logged.
     */
    private int mQuizCorrect = 0;


    private Integer mParam1;
    private String mParam2;
    private Integer mParam3;

    MediaPlayer mp_quiz_right, mp_quiz_wrong, mp_quiz_cornchip;

    @Override
    public void show(FragmentManager manager, String tag) {
        // If commit throws IllegalStateException, as it does once the host's state has been saved,
        // the dialog is not shown and no crash follows.
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commit();
        }
        catch (IllegalStateException e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses a translucent full-screen theme with no title bar, so the quiz layout covers the
        // whole screen.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        if (getArguments() != null) {
            // A missing key gives 0 for the two ints and null for the question.
            mParam1 = getArguments().getInt(ARG_PARAM1, 0);
            mParam2 = getArguments().getString(ARG_PARAM2);
            mParam3 = getArguments().getInt(ARG_PARAM3, 0);
        }
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     *
     * @return A new instance of fragment SuddenQuizDlg.
     */
    public static SuddenQuizDlg newInstance(Integer idx, String q, Integer a) {
        SuddenQuizDlg quizdialog = new SuddenQuizDlg();
        Bundle args = new Bundle();
        // putInt takes an int, so a null idx or a is unboxed here and throws NullPointerException.
        args.putInt(ARG_PARAM1, idx);
        args.putString(ARG_PARAM2, q);
        args.putInt(ARG_PARAM3, a);
        quizdialog.setArguments(args);
        return quizdialog;


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.dialog_quiz, container, false);

        // The host activity serves as context for the players, the volume dialog and user
        // parameter lookup.
        context = getActivity();

        EtcUtility eu = new EtcUtility();
        eu.getUserParam(context, mUserParam);

        // MediaPlayer.create returns null when a player cannot be built, which is why every start
        // call is null-checked.
        mp_quiz_right = MediaPlayer.create(context, R.raw.quiz_right);
        mp_quiz_wrong = MediaPlayer.create(context, R.raw.quiz_wrong);
        mp_quiz_cornchip = MediaPlayer.create(context, R.raw.quiz_cornchip);

        mAudioManager = (AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);

        // The engine initialises asynchronously: tts exists at once, but result is set only when
        // onInit runs.
        InitialTTS();

        // Unboxing mParam1 and mParam3 throws NullPointerException if onCreate found no arguments.
        mQuizIdx = mParam1;
        mQuizQuestion = mParam2;
        mQuizAnswer = mParam3;

        ImageButton btnClose = view.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping, shutting down and nulling tts means a later sound-button tap skips
                // speech and onDestroy does not shut it down again.
                if (tts != null) {
                    tts.stop();
                    tts.shutdown();
                    tts = null;
                }

                releaseSounds();

                dismiss();
            }
        });

        ConstraintLayout breakoutQuiz = view.findViewById(R.id.breakoutQuiz);

        btnSound = view.findViewById(R.id.btnSound);
        // Frame 0.5 is the idle pose. Speech start animates 0.5 to 1 over 500 ms, and speech end
        // animates 0 back to 0.5 over 800 ms.
        btnSound.setProgress(0.5f);

        LottieAnimationView btnSoundOn = view.findViewById(R.id.btnSoundOn);

        //읽기 시작, 끝 리스너
        UtteranceProgressListener processListener = new UtteranceProgressListener() {
            @Override
            public void onStart(String s) {
                // Progress callbacks arrive off the main thread, so view changes are posted to the
                // UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.5f, 1f).setDuration(500);
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                btnSound.setProgress((Float) valueAnimator.getAnimatedValue());
                            }
                        });
                        valueAnimator.start();

                        // The looping indicator appears 300 ms into the button animation and is
                        // hidden again in onDone.
                        btnSoundOn.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                btnSoundOn.setVisibility(View.VISIBLE);
                                btnSoundOn.loop(true);
                                btnSoundOn.playAnimation();
                            }
                        }, 300);
                    }
                });
            }

            @Override
            public void onDone(String s) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnSoundOn.loop(false);
                        btnSoundOn.pauseAnimation();
                        btnSoundOn.setVisibility(View.GONE);

                        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 0.5f).setDuration(800);
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                btnSound.setProgress((Float) valueAnimator.getAnimatedValue());
                            }
                        });
                        valueAnimator.start();
                    }
                });
            }

            @Override
            public void onError(String s) {

            }
        };

        btnSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Either code means Korean voice data is unavailable, so the quiz closes instead
                // of speaking.
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    //해당 단말기에서 음성 지원 안함
                    Toast.makeText(getActivity(), "해당 단말기에서는 손가락 퀴즈가 지원되지 않습니다.", Toast.LENGTH_SHORT).show();
                    dismiss();
                } else {
                    //해당 단말기에서 음성 지원

                    if (tts != null && processListener != null) {
                        // The listener is attached before each speak call so onStart and onDone
                        // reach this dialog's views.
                        tts.setOnUtteranceProgressListener(processListener);

                        // Both paths pass the quiz index as the utterance id; the progress
                        // listener only reports utterances that carry an id.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            ttsGreater21(mQuizQuestion);
                        } else {
                            ttsUnder20(mQuizQuestion);
                        }

                        // The volume check runs on every tap, so a music-stream level below 3 can
                        // open the volume dialog more than once.
                        if (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < 3) {
                            showVolumeDialog();
                        }
                    }
                }
            }
        });


        LottieAnimationView rstRightAni = view.findViewById(R.id.rstRightAni);
        LottieAnimationView rstWrongAni = view.findViewById(R.id.rstWrongAni);
        LottieAnimationView leftCornchipAni = view.findViewById(R.id.leftCornchipAni);
        LottieAnimationView rightCornchipAni = view.findViewById(R.id.rightCornchipAni);
        LottieAnimationView btnO = view.findViewById(R.id.btnO);

        // The O and X idle animations start at once, independent of speech.
        btnO.playAnimation();

        LottieAnimationView btnX = view.findViewById(R.id.btnX);
        btnX.playAnimation();

        LottieAnimationView btnMotionO = view.findViewById(R.id.btnMotionO);
        LottieAnimationView btnMotionX = view.findViewById(R.id.btnMotionX);

        btnO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores any tap after the first answer.
                if (mQuizCorrect == 1) {
                    return;
                }

                //O, X 버튼 눌러도 읽기 중단되도록
                if (tts != null) {
                    // Stops speech so it does not continue over the result sounds.
                    tts.stop();
                    tts.shutdown();
                    tts = null;
                }

                // Hides the question area and both buttons, then plays the motion for the chosen
                // button in their place.
                breakoutQuiz.setVisibility(View.GONE);
                btnO.setVisibility(View.GONE);
                btnX.setVisibility(View.GONE);
                btnMotionO.setVisibility(View.VISIBLE);
                btnMotionO.playAnimation();

                // Example: with mQuizAnswer 1, tapping O logs choice 1, correct 1; with
                // mQuizAnswer 0, it logs choice 1, correct 0.
                if (mQuizAnswer == 1) {
                    if (mp_quiz_right != null) {
                        mp_quiz_right.start();
                    }
                    suddenQuizLog(mQuizIdx, 1, 1);
                    rstRightAni.playAnimation();
                } else {
                    if (mp_quiz_wrong != null) {
                        mp_quiz_wrong.start();
                    }
                    suddenQuizLog(mQuizIdx, 1, 0);
                    rstWrongAni.playAnimation();
                }

                // The cornchip effect starts 1.5 s after the answer, on the right side for O.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rightCornchipAni.setVisibility(View.VISIBLE);
                        rightCornchipAni.playAnimation();
                        if (mp_quiz_cornchip != null) {
                            mp_quiz_cornchip.start();
                        }
                    }
                }, 1500);

                // Clicks run on the main thread, so no second tap can be handled before this latch
                // is set.
                mQuizCorrect = 1;
            }
        });

        btnX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mQuizCorrect == 1) {
                    return;
                }

                //O, X 버튼 눌러도 읽기 중단되도록
                if (tts != null) {
                    tts.stop();
                    tts.shutdown();
                    tts = null;
                }

                breakoutQuiz.setVisibility(View.GONE);
                btnO.setVisibility(View.GONE);
                btnX.setVisibility(View.GONE);
                btnMotionX.setVisibility(View.VISIBLE);
                btnMotionX.playAnimation();

                // Mirror of the O handler: X is right when mQuizAnswer is 0 and is logged with
                // choice 0.
                if (mQuizAnswer == 0) {
                    if (mp_quiz_right != null) {
                        mp_quiz_right.start();
                    }
                    suddenQuizLog(mQuizIdx, 0, 1);
                    rstRightAni.playAnimation();
                } else {
                    if (mp_quiz_wrong != null) {
                        mp_quiz_wrong.start();
                    }
                    suddenQuizLog(mQuizIdx, 0, 0);
                    rstWrongAni.playAnimation();
                }

                // For X, the cornchip effect plays on the left side after the same 1.5 s delay.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        leftCornchipAni.setVisibility(View.VISIBLE);
                        leftCornchipAni.playAnimation();
                        if (mp_quiz_cornchip != null) {
                            mp_quiz_cornchip.start();
                        }
                    }
                }, 1500);

                mQuizCorrect = 1;
            }
        });

        // Speaks the question automatically 1.5 s after the view is built by clicking the sound
        // button, which also runs the language and volume checks.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (btnSound != null) {
                    btnSound.performClick();
                }
            }
        }, 1500);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // tts is already null here if the close button or an answer shut it down.
        if (tts !=null) {
            tts.stop();
            tts.shutdown();
        }

        // Repeated calls do nothing more, because each player is nulled after release.
        releaseSounds();
    }

    /**
     * Releases the answer sounds once, from the close button or at destroy. Nulled, they are
     * skipped by the cornchip effect still pending after an answer.
     */
    private void releaseSounds() {
        if (mp_quiz_right != null) {
            mp_quiz_right.release();
            mp_quiz_right = null;
        }
        if (mp_quiz_wrong != null) {
            mp_quiz_wrong.release();
            mp_quiz_wrong = null;
        }
        if (mp_quiz_cornchip != null) {
            mp_quiz_cornchip.release();
            mp_quiz_cornchip = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        FragmentActivity activity = getActivity();
        // Lets a host activity that implements OnDismissListener react however the quiz was
        // closed.
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener)activity).onDismiss(dialog);
        }
    }

    /**
     * Creates the engine and sets it up in onInit: Korean language, a slower rate, or a toast and
     * dismissal on failure.
     */
    public void InitialTTS(){
        // TTS를 생성하고 OnInitListener로 초기화 리스너를 해줍니다.
        tts = new TextToSpeech(getActivity(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if(status == TextToSpeech.SUCCESS){
                    // The return code is kept in result and checked by the sound button before
                    // speaking.
                    result = tts.setLanguage(Locale.KOREAN);

                    // 0.9 is slightly slower than the normal rate of 1.0.
                    tts.setSpeechRate((float)0.9);
                } else {
                    // Engine failure closes the quiz with the same message used when Korean is
                    // unsupported.
                    Toast.makeText(getActivity(), "해당 단말기에서는 손가락 퀴즈가 지원되지 않습니다.", Toast.LENGTH_SHORT).show();
                    dismiss();
                }
            }
        });
    }

    /**
     * The older speak overload takes the utterance id in a parameter map. QUEUE_FLUSH drops
     * anything still being spoken, so a repeated tap restarts the question.
     */
    private void ttsUnder20(String text) {
        HashMap<String, String> map = new HashMap<>();
        map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "" + mQuizIdx);

        tts.speak(text, TextToSpeech.QUEUE_FLUSH, map);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void ttsGreater21(String text) {
        String utteranceId = ""+mQuizIdx;
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
    }

    /**
     * choice is the pressed button (1 = O, 0 = X) and correct is 1 when it matched the answer. The response
     * and any failure are not acted on.
     */
    public void suddenQuizLog(int idx, int choice, int correct) {
        // A new ApiInterface is built on each call and stored in the field.
        apiInterface = APIClient.getApiClient().create(ApiInterface.class);
        // The request sends the user params, quiz index, choice, correct flag and the id from
        // CurData.getCurchild().
        Call<WrapReturnObj> returnCall = apiInterface.suddenquizlog(mUserParam, mQuizIdx, choice, correct, CurData.getCurchild().getCidx());

        // The call runs asynchronously, so the dialog's animations do not wait for it.
        returnCall.enqueue(new Callback<WrapReturnObj>() {
            @Override
            public void onResponse(Call<WrapReturnObj> call, Response<WrapReturnObj> response) {
                response.isSuccessful();
            }

            @Override
            public void onFailure(Call<WrapReturnObj> call, Throwable t) {
            }
        });
    }

    private void showVolumeDialog() {
        // Each call builds a new Dialog and replaces the earlier reference in dlvolume.
        dlvolume = new Dialog(context, R.style.CustomDialogTheme);
        dlvolume.setContentView(R.layout.dialog_volume);
        dlvolume.show();

        RelativeLayout layDialog = dlvolume.findViewById(R.id.layDialog);
        TextView txtTitle = dlvolume.findViewById(R.id.txtTitle);
        TextView txtContent = dlvolume.findViewById(R.id.txtContent);
        SeekBar seekbar = dlvolume.findViewById(R.id.seekbar);

        // The range runs from 0 to the stream's maximum and starts at the current level; the
        // listener is attached afterwards, so this initial value is not written back.
        seekbar.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        seekbar.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        txtTitle.setText("미디어 볼륨");
        String message = "현재 미디어 볼륨이 너무 작아서 사운드가 들리지 않을 수 있습니다.\n\n미디어 볼륨을 좀 더 높혀 주세요.";
        txtContent.setText(message);

        // Tapping the dialog's outer layout also closes it.
        layDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlvolume.dismiss();
            }
        });

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each move sets the music volume at once with no flags, so no system volume UI
                // appears and closing by any button keeps the new level.
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        Button bt_cancel = dlvolume.findViewById(R.id.bt_cancel);
        bt_cancel.setText("취소");
        // Cancel only closes the dialog; volume already changed by the slider stays as it is.
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlvolume.dismiss();
            }
        });

        Button bt_confirm = dlvolume.findViewById(R.id.bt_confirm);
        bt_confirm.setText("확인");
        bt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlvolume.dismiss();
            }
        });
    }

}

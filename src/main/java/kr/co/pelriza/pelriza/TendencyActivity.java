/*
 * Runs a temperament questionnaire for the currently selected child: it fetches the questions from
 * the server, shows one per page in a ViewPager, and uploads the answers grouped by category once
 * the last question is answered. The counters curqcnt (1-based) and curdataIdx (0-based) always
 * move together and track the shown page, while showfullcount holds the total used for the
 * progress display and for detecting the end. Tapping an answer stores that button's tag on the
 * question object and calls nextStep, which requires an answer before findNextQuestion either
 * advances the pager or calls saveTendency. In onCreate, the user parameters are loaded before the
 * question request uses them, and the views are bound before the network callback fills them. A
 * successful save sets result code 100, and onDestroy sets RESULT_CANCELED when no save succeeded.
 */
package kr.co.pelriza.pelriza;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import kr.co.pelriza.pelriza.config.ConstValue;
import kr.co.pelriza.pelriza.model.ChildObj;
import kr.co.pelriza.pelriza.model.ComChildObj;
import kr.co.pelriza.pelriza.model.CurData;
import kr.co.pelriza.pelriza.model.TendencyJudgeObj;
import kr.co.pelriza.pelriza.model.TendencyQuestionObj;
import kr.co.pelriza.pelriza.model.WrapReturnObj;
import kr.co.pelriza.pelriza.util.APIClient;
import kr.co.pelriza.pelriza.util.ApiInterface;
import kr.co.pelriza.pelriza.util.EtcUtility;
import kr.co.pelriza.pelriza.util.ViewAnimation;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TendencyActivity extends AppCompatActivity {
    private Context context;
    private Toolbar toolbar;
    private ViewPager viewPager;
    private TextView cate, qcount;
    private TextView txtcenter;
    /**
     * One-based number of the question on screen, shown in the "step of" text and on the progress
     * bar; it always equals curdataIdx + 1.
     */
    private int curqcnt = 1;
    /**
     * Zero-based index into tQuestionList and the ViewPager page that matches curqcnt.
     */
    private int curdataIdx = 0;
    /**
     * Set while a save request is in flight so a second saveTendency call only shows a wait
     * message instead of sending again.
     */
    boolean bProgress;
    private ProgressBar progressBar;
    /**
     * Total number of questions. It starts at 33 in onCreate for the initial layout and is
     * replaced by the list size once the questions arrive.
     */
    private int showfullcount = 0;
    private QuizViewPagerAdapter quizViewPagerAdapter;
    private List<TendencyQuestionObj> tQuestionList;
    /**
     * Becomes true only after the server confirms the save; onDestroy reads it to decide whether
     * to report cancellation.
     */
    boolean bSaveSurvey = false;
    ProgressBar loadingProgressBar; // 로틴이 돌아가는 것을 표시
    private Handler mHandler = new Handler();
    private Runnable mRunnable;
    /**
     * Filled by EtcUtility in onCreate and sent with the question request.
     */
    HashMap<String, String> mUserParam = new HashMap<>();
    /**
     * Request-body form of the user data, sent with the save request.
     */
    HashMap<String, RequestBody> mUserRB = new HashMap<>();
    /**
     * Return value of getUserParam; anything below 1 closes the screen before any layout is set.
     */
    int mIsMember = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // context is assigned before super.onCreate so the early-exit toast below can use it.
        context = this;
        bProgress = false;
        super.onCreate(savedInstanceState);
        // Every later step reads the current child (toolbar title, question request, save
        // payload), so without one the screen leaves at once.
        if (CurData.getCurchild() == null) {
            Toast toast = Toast.makeText(context, "아이정보가 없어 검사를 진행할 수 없습니다.", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            onBackPressed();
            return;
        }
        EtcUtility etcutility = new EtcUtility();
        mIsMember = etcutility.getUserParam(TendencyActivity.this, mUserParam);
        etcutility.getUserRB(TendencyActivity.this, mUserRB);
        // Returning here skips setContentView, so no view lookups or requests happen for a
        // non-member.
        if (mIsMember < 1) {
            finish();
            return;
        }
        setContentView(R.layout.activity_tendency);
        loadingProgressBar = findViewById(R.id.progress_bar);
        loadingProgressBar.setVisibility(View.VISIBLE);
        // Placeholder count used by initComponent for the page limit, progress maximum and initial
        // "1 of 33" text before the real list size is known.
        showfullcount = 33;
        //set toolbar
        initToolbar();
        initComponent();
        // Asynchronous. The loading indicator made visible above stays on until the callback hides
        // it, and the intro dialog below is shown meanwhile.
        retroGetQuestions(1, this);
        String contentstr = "기질은 유전적으로 결정되며 잘 변하지 않습니다.";
        contentstr += "\n아이의 성격은 기질과 주변 환경 (양육 태도, 물리적 환경 등)과의 상호작용으로 이루어지므로 우리 아이의 기질에 대한 이해는 매우 중요합니다.";
        contentstr += "\n(ex, 활동성이 높은 아이에게 차분한 행동을 강요하는 것은 아이의 성격에 부정적 영향을 줌)";
        showDialog(contentstr, false);
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(CurData.getCurchild().getChildname() + " 기질검사하기");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Binds the pager, labels and progress bar and wires the back and next areas to backStep and
     * nextStep. It must run before retroGetQuestions, whose callback writes to these views.
     */
    private void initComponent() {
        viewPager = findViewById(R.id.view_pager);
        // Keeping this many pages on each side alive means answered pages are not destroyed and
        // re-inflated as the user moves, so their highlighted buttons stay as tapped.
        viewPager.setOffscreenPageLimit(showfullcount);
        cate = findViewById(R.id.cate);
        qcount = findViewById(R.id.txtcount);
        txtcenter = findViewById(R.id.txtcenter);
        progressBar = findViewById(R.id.progress);
        // The maximum is taken from showfullcount at this point, which is 33 when called from
        // onCreate.
        progressBar.setMax(showfullcount);
        progressBar.setProgress(curqcnt);
        progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorBtn), PorterDuff.Mode.SRC_IN);
        LinearLayout layout_previous, layout_next;
        layout_previous = findViewById(R.id.lyt_back);
        layout_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backStep(1);
            }
        });
        layout_next = findViewById(R.id.lyt_next);
        layout_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextStep();
            }
        });
        // step_of is formatted with the current number and the total, for example 1 and 33 before
        // loading.
        String tmpstr = String.format(getString(R.string.step_of), curqcnt, showfullcount);
        qcount.setText(tmpstr);
        txtcenter.setText(tmpstr);
    }

    /**
     * Requests the question list for the given category and the current child's id and birth date.
     * On rscode 1 with a non-null list it installs a new adapter and resets the position to the
     * first question. Otherwise it shows the server message or a connection error.
     */
    public void retroGetQuestions(int category, final Context context) {
        ChildObj curchild = CurData.getCurchild();
        if (curchild == null) {
            loadingProgressBar.setVisibility(View.GONE);
            return;
        }
        if (!ConstValue.isConnected(this)) {
            Toast.makeText(this, "네트워크 연결상태가 좋지 않습니다.\n인터넷 연결상태를 확인하시고 다시 시도해 주세요. \n.", Toast.LENGTH_LONG).show();
            return;
        }
        APIClient.getApiClient().create(ApiInterface.class).tendency(mUserParam, curchild.getCidx(), curchild.getBirthdate(), category, 2).enqueue(new Callback<WrapReturnObj<List<TendencyQuestionObj>>>() {
            @Override
            public void onResponse(Call<WrapReturnObj<List<TendencyQuestionObj>>> call,
                                   Response<WrapReturnObj<List<TendencyQuestionObj>>> response) {
                if (response.isSuccessful()) {
                    WrapReturnObj result = response.body();
                    // rscode 1 marks success; any other code carries a message in msg that is
                    // shown to the user.
                    if (result.rscode == 1) {
                        tQuestionList = (List<TendencyQuestionObj>) result.data;
                        if (tQuestionList != null) {
                            // set question data
                            quizViewPagerAdapter = new QuizViewPagerAdapter(tQuestionList, context);
                            viewPager.setAdapter(quizViewPagerAdapter);
                            quizViewPagerAdapter.notifyDataSetChanged();
                            // Resetting both counters together keeps curqcnt == curdataIdx + 1 on
                            // the fresh adapter, whose first page is index 0.
                            curqcnt = 1;
                            curdataIdx = 0;
                            // From here on, findNextQuestion compares curqcnt with the real list
                            // size, so a 30-question list triggers the save on question 30.
                            showfullcount = tQuestionList.size();
                            setStatus(tQuestionList.get(0).getSubname());
                        }
                        loadingProgressBar.setVisibility(View.GONE);
                    } else {
                        loadingProgressBar.setVisibility(View.GONE);
                        Toast toast = Toast.makeText(context, result.msg, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } else {
                    loadingProgressBar.setVisibility(View.GONE);
                    Toast toast = Toast.makeText(context, "서버연결에 실패하였습니다.\n나중에 다시 시도하여 주세요.", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }

            @Override
            public void onFailure(Call<WrapReturnObj<List<TendencyQuestionObj>>> call, Throwable t) {
                loadingProgressBar.setVisibility(View.GONE);
                Toast toast = Toast.makeText(context, "서버연결에 실패하였습니다. 나중에 다시 시도하여 주세요.", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * Refreshes the category label, progress bar and both counter texts, then briefly shows the
     * centred counter. With curqcnt 5 and showfullcount 30, both texts get step_of formatted with
     * 5 and 30.
     */
    private void setStatus(String disp) {
        cate.setText(disp);
        progressBar.setProgress(curqcnt);
        String tmpstr = String.format(getString(R.string.step_of), curqcnt, showfullcount);
        qcount.setText(tmpstr);
        txtcenter.setText(tmpstr);
        txtcenter.setVisibility(View.VISIBLE);
        ViewAnimation.fadeOutIn(txtcenter);
        // Cancelling the previous hide task first means quick successive moves do not hide the new
        // counter early; only the latest one hides it, 1000 ms after the last call.
        mHandler.removeCallbacks(mRunnable);
        mRunnable = new Runnable() {
            @Override
            public void run() {
                // set text visible gone
                txtcenter.setVisibility(View.GONE);
            }
        };
        mHandler.postDelayed(mRunnable, 1000);
    }

    /**
     * Builds one page per question, each with a question text and five answer buttons. The adapter
     * keeps its own reference to the list passed in, so answers written here are the ones
     * saveTendency later reads.
     */
    public class QuizViewPagerAdapter extends PagerAdapter {
        private Context context;
        private LayoutInflater inflater;
        AppCompatSeekBar seekBarScale;
        private List<TendencyQuestionObj> tQuestionList;

        public QuizViewPagerAdapter(List<TendencyQuestionObj> alist, Context context) {
            this.tQuestionList = alist;
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            final TendencyQuestionObj curobj = tQuestionList.get(position);
            View view = inflater.inflate(R.layout.item_tendency, container, false);
            TextView question = view.findViewById(R.id.question);
            question.setText(curobj.question);
            // Button ids are read as R.id.toggle01 plus 0 to 4, so the five toggle ids must be
            // consecutive in the generated resources.
            final AppCompatButton[] buttons = new AppCompatButton[5];
            for (int i = 0; i < buttons.length; i++) {
                buttons[i] = view.findViewById(R.id.toggle01 + i);
                buttons[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Every button on this page goes back to the grey outline first, so only
                        // the tapped one stays highlighted.
                        for (int i = 0; i < buttons.length; i++) {
                            buttons[i].setBackgroundResource(R.drawable.btn_rounded_grey_outline);
                            buttons[i].setTextColor(Color.DKGRAY);
                        }
                        // The stored answer is the tapped button's tag as a string; saveTendency
                        // later parses it as an integer, so each tag must be numeric.
                        tQuestionList.get(position).setAns(view.getTag().toString());
                        view.setBackgroundResource(R.drawable.btn_rounded_amber);
                        ((Button) view).setTextColor(Color.WHITE);
                        // Answering advances automatically; nextStep finds the answer just stored
                        // and moves on or saves.
                        TendencyActivity.this.nextStep();
                    }
                });
            }
            // The page view is inserted at an index equal to its position in the container.
            container.addView(view, position);
            return view;
        }

        @Override
        public int getCount() {
            return tQuestionList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View v, Object object) {
            return v == object;
        }
    }

    /**
     * Splits the numeric answers into five tables by category code ("ad", "ac", "ph", "re", "em"),
     * each keyed by question idx, and posts them with the child's data. Every outcome except the
     * local network check finishes the screen.
     */
    private void saveTendency() {
        if (bProgress) {
            Toast.makeText(context, "처리 중입니다.\n잠시 기다려 주세요.", Toast.LENGTH_SHORT).show();
        } else {
            bProgress = true;
            loadingProgressBar.setVisibility(View.VISIBLE);
            Hashtable<Integer, Integer> ad01Answers = new Hashtable<Integer, Integer>();
            Hashtable<Integer, Integer> ac01Answers = new Hashtable<Integer, Integer>();
            Hashtable<Integer, Integer> ph01Answers = new Hashtable<Integer, Integer>();
            Hashtable<Integer, Integer> re01Answers = new Hashtable<Integer, Integer>();
            Hashtable<Integer, Integer> em01Answers = new Hashtable<Integer, Integer>();
            ad01Answers.clear();
            ac01Answers.clear();
            ph01Answers.clear();
            re01Answers.clear();
            em01Answers.clear();
            TendencyQuestionObj curobj;
            int anscnt = 0;
            for (int i = 0; i < tQuestionList.size(); i++) {
                curobj = tQuestionList.get(i);
                // Only answers that parse to a value above zero are sent; a non-numeric answer
                // would throw from parseInt here.
                if (curobj.ans != null && !curobj.ans.equals("") && Integer.parseInt(curobj.ans) > 0) {
                    if (curobj.getCate().equals("ad")) {
                        // Hashtable keys are question idx values, so two questions sharing an idx
                        // in one category keep only the later answer.
                        ad01Answers.put(curobj.idx, Integer.parseInt(curobj.ans));
                    } else if (curobj.getCate().equals("ac")) {
                        ac01Answers.put(curobj.idx, Integer.parseInt(curobj.ans));
                    } else if (curobj.getCate().equals("ph")) {
                        ph01Answers.put(curobj.idx, Integer.parseInt(curobj.ans));
                    } else if (curobj.getCate().equals("re")) {
                        re01Answers.put(curobj.idx, Integer.parseInt(curobj.ans));
                    } else if (curobj.getCate().equals("em")) {
                        em01Answers.put(curobj.idx, Integer.parseInt(curobj.ans));
                    }
                    // The count covers every positive answer, including one whose category matches
                    // none of the five codes and so is not placed in any table.
                    anscnt++;
                }
            }
            final ComChildObj updatecurchild = new ComChildObj(CurData.getCurchild().getCidx(), CurData.getCurchild().getChildname(), CurData.getCurchild().getBirthdate(), CurData.getCurchild().upst);
            TendencyJudgeObj saveobj = new TendencyJudgeObj(anscnt, ad01Answers, ac01Answers, ph01Answers, re01Answers, em01Answers);
            // The network is checked after the payload is built; on failure the busy flag and
            // loader are reset so the user can retry with the same answers.
            if (!ConstValue.isConnected(this)) {
                Toast.makeText(this, "네트워크 연결상태가 좋지 않습니다.\n인터넷 연결상태를 확인하시고 다시 시도해 주세요. \n.", Toast.LENGTH_LONG).show();
                loadingProgressBar.setVisibility(View.GONE);
                bProgress = false;
                return;
            }
            APIClient.getApiClient().create(ApiInterface.class).savetendency(mUserRB, updatecurchild, saveobj).enqueue(new Callback<WrapReturnObj>() {
                @Override
                public void onResponse(Call<WrapReturnObj> call, Response<WrapReturnObj> response) {
                    if (response.isSuccessful()) {
                        WrapReturnObj result = response.body();
                        if (result.rscode == 1) {
                            loadingProgressBar.setVisibility(View.GONE);
                            Toast.makeText(context, "검사 결과가 저장되었습니다.", Toast.LENGTH_SHORT).show();
                            bProgress = false;
                            bSaveSurvey = true;
                            // Code 100 tells the calling screen that a result was saved.
                            setResult(100);
                            finish();
                        } else {
                            loadingProgressBar.setVisibility(View.GONE);
                            Toast toast = Toast.makeText(context, "오류가 있습니다." + result.msg, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            bProgress = false;
                            finish();
                        }
                    } else {
                        loadingProgressBar.setVisibility(View.GONE);
                        Toast toast = Toast.makeText(context, "서버연결 오류가 있습니다.\n나중에 다시 시도하세요.", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        bProgress = false;
                        finish();
                    }
                }

                @Override
                public void onFailure(Call<WrapReturnObj> call, Throwable t) {
                    loadingProgressBar.setVisibility(View.GONE);
                    Toast toast = Toast.makeText(context, "서버연결 오류가 있습니다.\n나중에 다시 시도하세요.", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    bProgress = false;
                    finish();
                }
            });
        }
    }

    /**
     * Moves to the next page, or saves once the last question is answered. On question 12 of 30,
     * curqcnt becomes 13, curdataIdx becomes 12, and the pager scrolls to page 12.
     */
    private void findNextQuestion() {
        // Even moving between pages is blocked while offline, as the final step needs the network.
        if (!ConstValue.isConnected(this)) {
            Toast.makeText(this, "네트워크 연결상태가 좋지 않습니다.\n인터넷 연결상태를 확인하시고 다시 시도해 주세요. \n.", Toast.LENGTH_LONG).show();
            return;
        }
        // Equality with the total marks the last question; curqcnt never exceeds showfullcount
        // because it only grows while they differ.
        if (curqcnt != showfullcount) {
            curqcnt++;
            curdataIdx++;
            viewPager.setCurrentItem(curdataIdx, true);
            setStatus(tQuestionList.get(curdataIdx).getSubname());
        } else {
            saveTendency();   // save
        }
    }

    private void nextStep() {
        // Both the next button and an answer tap come here. The current question must have a
        // non-empty answer before moving on. Before the questions load there is no page.
        if (tQuestionList == null) return;
        if (tQuestionList.get(curdataIdx).getAns() != null && !tQuestionList.get(curdataIdx).getAns().equals("")) {
            findNextQuestion();
        } else {
            Toast toast = Toast.makeText(context, "문항을 선택해 주세요.\n\n뒤로가기 한 경우\n문항을 다시 선택해 주셔야합니다.", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Steps back one page, keeping both counters in step. On the first page (curdataIdx 0) it only
     * shows a toast.
     */
    private void backStep(int ptype) {
        if (curdataIdx < 1) {
            Toast toast = Toast.makeText(context, "이전 검사항목이 없습니다.", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            curqcnt = curqcnt - 1;
            curdataIdx = curdataIdx - 1;
            viewPager.setCurrentItem(curdataIdx, true);
            setStatus(tQuestionList.get(curdataIdx).getSubname());
        }
    }

    /**
     * The toolbar's up arrow closes the screen; any other item just shows its title. Both cases
     * still go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else {
            Toast.makeText(context, item.getTitle(), Toast.LENGTH_SHORT).show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the message with a single OK button that closes the dialog; it is used for the
     * introduction text at start-up.
     */
    private void showDialog(String message, boolean cancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(TendencyActivity.this, R.style.AlertDialogTheme);
        builder.setMessage(message);
        builder.setNegativeButton(getString(R.string.global_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 비정상중단 알림
        if (!bSaveSurvey) {
            setResult(RESULT_CANCELED);
        }
    }
}

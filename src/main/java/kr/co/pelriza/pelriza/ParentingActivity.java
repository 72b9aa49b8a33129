/*
 * Runs a parenting-attitude questionnaire for the currently selected child. onCreate checks that a
 * child and a member login exist, builds the toolbar and pager, and calls retroGetQuestions, which
 * fetches the questions and hands the list to QuizViewPagerAdapter as one page per question.
 * Tapping an answer writes a code into the shared question objects and advances through nextStep
 * and findNextQuestion. The back and next controls move curqcnt and curdataIdx together, and
 * setStatus redraws the progress. On the last question saveParenting groups the answers by code
 * and posts them, then opens ParentingResultActivity with the server's result and closes this
 * screen.
 */
package kr.co.pelriza.pelriza;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import java.util.regex.Pattern;

import kr.co.pelriza.pelriza.config.ConstValue;
import kr.co.pelriza.pelriza.model.ChildObj;
import kr.co.pelriza.pelriza.model.ComChildObj;
import kr.co.pelriza.pelriza.model.CurData;
import kr.co.pelriza.pelriza.model.ParentingJudgeObj;
import kr.co.pelriza.pelriza.model.ParentingQuestionObj;
import kr.co.pelriza.pelriza.model.WrapReturnObj;
import kr.co.pelriza.pelriza.util.APIClient;
import kr.co.pelriza.pelriza.util.ApiInterface;
import kr.co.pelriza.pelriza.util.EtcUtility;
import kr.co.pelriza.pelriza.util.ViewAnimation;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ParentingActivity extends AppCompatActivity {
    private Context context;
    ProgressBar loadingProgressBar;

    /**
     * Questions from the server. The adapter holds this same list, so answers set on its pages are
     * read here by nextStep and saveParenting. It stays null until the first successful load.
     */
    private List<ParentingQuestionObj> pQuestionList;

    private ViewPager viewPager;
    private QuizViewPagerAdapter quizViewPagerAdapter;
    private ProgressBar progressBar;
    private TextView txtcenter;
    /**
     * Pending task that hides txtcenter, kept so setStatus can cancel it before posting a new one.
     */
    private Runnable mRunnable;


    /**
     * 1-based number of the question on screen. It is reset, raised and lowered together with
     * curdataIdx, so it is always curdataIdx + 1.
     */
    private int curqcnt = 1;
    private int curdataIdx = 0;
    /**
     * Total question count. It is 20 until the questions arrive and then the size of the loaded
     * list; findNextQuestion saves when curqcnt reaches it.
     */
    private int showfullcount = 0;
    /**
     * Set only after the server confirms the save; onDestroy reports RESULT_CANCELED while it is
     * still false.
     */
    boolean bSaveSurvey = false;

    /**
     * Blocks a second save request while one is in flight; every outcome of saveParenting clears
     * it again.
     */
    boolean bProgress;

    private Handler mHandler = new Handler();

    HashMap<String,String> mUserParam = new HashMap<>();
    HashMap<String, RequestBody> mUserRB = new HashMap<>();
    /**
     * Value returned by getUserParam; below 1 the activity finishes before any layout is set.
     */
    int mIsMember = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = ParentingActivity.this;
        bProgress = false;

        super.onCreate(savedInstanceState);

        // With no selected child there is nothing to ask about, so the screen leaves before the
        // layout is inflated.
        if(CurData.getCurchild() == null) {
            Toast toast = Toast.makeText(context,"아이정보가 없어 검사를 진행할 수 없습니다.",Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
            this.onBackPressed();
            return;
        }

        EtcUtility tUtil = new EtcUtility();
        // Fills mUserParam for the question request and mUserRB for the save request.
        mIsMember = tUtil.getUserParam(this, mUserParam);
        tUtil.getUserRB(this,mUserRB);
        if(mIsMember <1) {
            this.finish();
            return;
        }
        setContentView(R.layout.activity_parenting);

        loadingProgressBar = findViewById(R.id.progress_bar);
        loadingProgressBar.setVisibility(View.VISIBLE);

        // Gives the progress bar and step text a range before the real count is known.
        showfullcount = 20;

        initToolbar();

        initComponent();

        //DB에서 해당 설문문항들을 얻어온다.
        retroGetQuestions(1, this);

        String dlg_Stg = "이 검사는 당신이 자녀와의 관계에서 어떤 유형의 부모인지를 알아보기 위한 것 입니다.\n\n부모가 자녀와 상호작용을 하는 방식은 자녀의 성격, 의사소통방식, 나아가 아이의 현재 및 미래의 삶에 영향을 미치게 됩니다.\n\n부모 양육태도는 아이의 삶을 좌우할 수 있는 중요한 요소이므로, 이를 진단하고 살펴보는 것은 매우 중요합니다.\n\n주어진 각각의 상황에서 당신이 어떤 반응을 보이는지, 혹은 아직 겪어보지 않은 상황이라면 어떠한 반응을 보일 것 같은지 예상하여 보기 중에서 선택해주시면 됩니다.";
        // The introduction appears over the pager while the questions load, and its OK button only
        // closes it.
        showDialog(dlg_Stg, false);
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(CurData.getCurchild().getChildname() + " 부모양육태도 검사");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initComponent() {
        viewPager = findViewById(R.id.view_pager);
        // Keeps pages alive within showfullcount of the current one, so with 20 questions or fewer
        // no page is rebuilt and its highlighted answer stays.
        viewPager.setOffscreenPageLimit(showfullcount);

        txtcenter = findViewById(R.id.txtcenter);
        progressBar = findViewById(R.id.progress);

        progressBar.setMax(showfullcount);
        progressBar.setProgress(1);
        progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorBtn), PorterDuff.Mode.SRC_IN);

        findViewById(R.id.lyt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backStep(1);
            }
        });

        findViewById(R.id.lyt_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextStep();
            }
        });

        // step_of takes the current number and the total, for example 1 and 20 at start.
        String stg_step = String.format(getString(R.string.step_of), curqcnt, showfullcount);

        txtcenter.setText(stg_step);
    }

    /**
     * Loads the question set for the given step. On success it replaces the adapter and resets
     * navigation to the first question.
     */
    public void retroGetQuestions(final int step, final Context context) {
        final ChildObj curchild = CurData.getCurchild();

        if(curchild == null) {
            loadingProgressBar.setVisibility(View.GONE);
            return;
        }

        if (ConstValue.isConnected(this) == false) {
            Toast.makeText(this, "네트워크 연결상태가 좋지 않습니다.\n인터넷 연결상태를 확인하시고 다시 시도해 주세요. \n.", Toast.LENGTH_LONG).show();
            return;
        }

        ApiInterface apiService = APIClient.getApiClient().create(ApiInterface.class);
        Call<WrapReturnObj<List<ParentingQuestionObj>>> call = apiService.parenting(mUserParam,
                                                                                    curchild.getCidx(),
                                                                                    curchild.getBirthdate(),
                                                                                    step);
        call.enqueue(new Callback<WrapReturnObj<List<ParentingQuestionObj>>>() {
            @Override
            public void onResponse(Call<WrapReturnObj<List<ParentingQuestionObj>>> call, Response<WrapReturnObj<List<ParentingQuestionObj>>> response) {
                WrapReturnObj<List<ParentingQuestionObj>> result = response.body();

                // rscode 1 marks success; any other code or an empty body leads to the error
                // toast.
                if(result != null && result.rscode == 1) {
                    pQuestionList = result.data;
                    if(pQuestionList != null) {
                        quizViewPagerAdapter = new QuizViewPagerAdapter(pQuestionList, context);
                        viewPager.setAdapter(quizViewPagerAdapter);
                        quizViewPagerAdapter.notifyDataSetChanged();
                        curqcnt = 1;
                        curdataIdx = 0;
                        // From here on the step text and the last-question check in
                        // findNextQuestion use the loaded size.
                        showfullcount = pQuestionList.size();
                        setStatus();
                    }
                    loadingProgressBar.setVisibility(View.GONE);
                }
                else {
                    loadingProgressBar.setVisibility(View.GONE);
                    Toast toast = Toast.makeText(context,"서버연결에 실패하였습니다.\n나중에 다시 시도하여 주세요.",Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
            }

            @Override
            public void onFailure(Call<WrapReturnObj<List<ParentingQuestionObj>>> call, Throwable t) {
                loadingProgressBar.setVisibility(View.GONE);
                Toast toast = Toast.makeText(context,"서버연결에 실패하였습니다. 나중에 다시 시도하여 주세요.",Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * Shows the step text for one second after each move: the text fades in, then a delayed task
     * hides it.
     */
    private void setStatus() {
        progressBar.setProgress(curqcnt);

        String stg_step = String.format(getString(R.string.step_of), curqcnt, showfullcount);

        txtcenter.setText(stg_step);
        txtcenter.setVisibility(View.VISIBLE);
        ViewAnimation.fadeOutIn(txtcenter);

        // Removing the earlier task first stops quick moves from hiding the new text early, so
        // each move gets its own full second.
        mHandler.removeCallbacks(mRunnable);
        mRunnable = new Runnable() {
            @Override
            public void run() {
                txtcenter.setVisibility(View.GONE);
            }
        };

        mHandler.postDelayed(mRunnable, 1000);
    }

    /**
     * Groups the answers by code and posts them with the child's data. It is reached from
     * findNextQuestion when the last question is answered.
     */
    private void saveParenting() {
        if (ParentingActivity.this.bProgress) {
            Toast.makeText(context, "처리 중입니다.\n잠시 기다려 주세요.", Toast.LENGTH_SHORT).show();
            return;
        }
        ParentingActivity.this.bProgress = true;

        loadingProgressBar.setVisibility(View.VISIBLE);

        // One table per answer code, keyed by question idx; for example, answers A on questions 3
        // and 7 give {3:A, 7:A} in the first table.
        Hashtable<Integer, String> sAnsTblType1 = new Hashtable<>();
        Hashtable<Integer, String> sAnsTblType2 = new Hashtable<>();
        Hashtable<Integer, String> sAnsTblType3 = new Hashtable<>();

        sAnsTblType1.clear();
        sAnsTblType2.clear();
        sAnsTblType3.clear();
        int anscnt = 0;

        for(ParentingQuestionObj item : pQuestionList) {
            if (item.ans != null &&
                    !item.ans.equals("")) {
                if(item.getAns().equals("A")) {
                    sAnsTblType1.put(item.idx, item.ans);
                }
                else if(item.getAns().equals("B")) {
                    sAnsTblType2.put(item.idx, item.ans);
                }
                else if(item.getAns().equals("C")) {
                    sAnsTblType3.put(item.idx, item.ans);
                }
                // Counts every non-empty answer, so an answer whose code is not A, B or C is
                // counted but placed in no table.
                ++anscnt;
            }
        }

        // Snapshot of the current child, including upst, sent along with the answers.
        ComChildObj curchild = new ComChildObj(CurData.getCurchild().getCidx(),
                                               CurData.getCurchild().getChildname(),
                                               CurData.getCurchild().getBirthdate(),
                                               CurData.getCurchild().upst);

        ParentingJudgeObj pJudgeObj = new ParentingJudgeObj(anscnt,
                                                            sAnsTblType1,
                                                            sAnsTblType2,
                                                            sAnsTblType3);

        if (ConstValue.isConnected(this) == false) {
            Toast.makeText(this, "네트워크 연결상태가 좋지 않습니다.\n인터넷 연결상태를 확인하시고 다시 시도해 주세요. \n.", Toast.LENGTH_LONG).show();
            loadingProgressBar.setVisibility(View.GONE);
            ParentingActivity.this.bProgress = false;
            return;
        }

        ApiInterface apiService =
                APIClient.getApiClient().create(ApiInterface.class);

        Call<WrapReturnObj> call =
                apiService.saveparenting(mUserRB,curchild,pJudgeObj);
        call.enqueue(new Callback<WrapReturnObj>() {
            @Override
            public void onResponse(Call<WrapReturnObj> call, Response<WrapReturnObj> response) {
                // Every outcome other than a stored result shows a toast and finishes the screen,
                // so the survey has to be started again.
                if(response.isSuccessful()) {
                    WrapReturnObj result = response.body();
                    if(result.rscode == 1) {
                        loadingProgressBar.setVisibility(View.GONE);
                        Toast.makeText(context, "검사 결과가 저장되었습니다.",Toast.LENGTH_SHORT).show();
                        ParentingActivity.this.bProgress = false;
                        bSaveSurvey = true;
                        // 100 tells the caller that the result was stored; data holds the style the
                        // server judged (A, B or C), which the result screen explains.
                        setResult(100);
                        // String.valueOf turns result.data into text, so a null arrives as "null".
                        startActivity(new Intent(context, ParentingResultActivity.class).putExtra("parenting_result", String.valueOf(result.data)));
                        ParentingActivity.this.finish();
                    }
                    else {
                        loadingProgressBar.setVisibility(View.GONE);
                        Toast toast = Toast.makeText(context,"오류가 있습니다." + result.msg,Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                        ParentingActivity.this.bProgress = false;
                        ParentingActivity.this.finish();
                    }
                }
                else {
                    loadingProgressBar.setVisibility(View.GONE);
                    Toast toast = Toast.makeText(context,"서버연결 오류가 있습니다.\n나중에 다시 시도하세요.",Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                    ParentingActivity.this.bProgress = false;
                    ParentingActivity.this.finish();
                }
            }

            @Override
            public void onFailure(Call<WrapReturnObj> call, Throwable t) {
                loadingProgressBar.setVisibility(View.GONE);
                Toast toast = Toast.makeText(context,"서버연결 오류가 있습니다.\n나중에 다시 시도하세요.",Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
                ParentingActivity.this.bProgress = false;
                ParentingActivity.this.finish();
            }
        });
    }

    /**
     * Moves one page forward, or on the last question starts the save instead of moving.
     */
    private void findNextQuestion() {
        // Checked first, so without a connection the user can neither move forward nor save.
        if (ConstValue.isConnected(this) == false) {
            Toast.makeText(this, "네트워크 연결상태가 좋지 않습니다.\n인터넷 연결상태를 확인하시고 다시 시도해 주세요. \n.", Toast.LENGTH_LONG).show();
            return;
        }

        // curqcnt is 1-based: with 20 questions the save starts when question 20 is answered,
        // while curdataIdx is 19.
        if(curqcnt == showfullcount) {
            //요기는 마지막이라는 이야기다.
            saveParenting();
            return;
        }
        ++curqcnt;
        ++curdataIdx;

        viewPager.setCurrentItem(curdataIdx, true);

        setStatus();
    }

    private void nextStep() {
        // Moving forward requires an answer on the current page. The same check runs when an
        // answer button is tapped. Before the questions load there is no page.
        if(pQuestionList == null) return;
        // An answer counts when it is a non-empty code, and only a tap on an answer button sets
        // one.
        if(pQuestionList.get(curdataIdx).getAns() != null &&
           !pQuestionList.get(curdataIdx).getAns().equals("")) {
            findNextQuestion();
            return;
        }
        else {
            Toast toast = Toast.makeText(context,
                    "문항을 선택해 주세요.\n\n뒤로가기 한 경우\n문항을 다시 선택해 주셔야합니다." ,
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }
    }

    /**
     * Steps one page back and refuses on the first page, where curdataIdx is 0.
     */
    private void backStep(int step) {
       if (curdataIdx < 1) {
            Toast toast = Toast.makeText(context,"이전 검사항목이 없습니다.",Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
            return;
        }

        --curqcnt;
        --curdataIdx;
        viewPager.setCurrentItem(curdataIdx, true);

        setStatus();
    }


    /**
     * Builds one page per question with its text and three answer buttons. It shares the question
     * list with the activity, which is how the chosen answers reach saveParenting.
     */
    public class QuizViewPagerAdapter extends PagerAdapter {
        AppCompatSeekBar seekBarScale;
        private Context context;
        private LayoutInflater inflater;
        private List<ParentingQuestionObj> pQuestionList;

        public QuizViewPagerAdapter(List<ParentingQuestionObj> pQuestionList, Context context) {
            this.pQuestionList = pQuestionList;
            this.context = context;
            inflater = LayoutInflater.from(context);
        }
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final ParentingQuestionObj item = pQuestionList.get(position);
            View view = inflater.inflate(R.layout.item_parenting, container, false);

            TextView question = view.findViewById(R.id.question);

            question.setText(item.question);

            final AppCompatButton[] answerButtons = new AppCompatButton[3];
            // Each answer field holds a code and a label: the label goes on the button, and the
            // code is stored when that button is chosen.
            String[] answers = {item.answer_01,item.answer_02, item.answer_03};

            for (int i = 0; i < answerButtons.length; i++) {
                // Relies on the three answer button ids following answer_1 in order.
                answerButtons[i] = view.findViewById(R.id.answer_1 + i);
                // each answer is stored as "code||label"
                final String[] parts = answers[i].split(Pattern.quote("||"));

                // For example, "A||Talk it over" splits into ["A", "Talk it over"]; index 1 is
                // shown here and index 0 is kept for the click.
                answerButtons[i].setText(parts[1]);

                answerButtons[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // All three buttons are reset first, so only the tapped one stays
                        // highlighted when the answer changes.
                        for (int i = 0; i < answerButtons.length; i++) {
                            answerButtons[i].setBackgroundResource(R.drawable.btn_rounded_grey_outline);
                            answerButtons[i].setTextColor(Color.DKGRAY);
                        }

                        // Writes into the shared list, where nextStep and saveParenting read it.
                        pQuestionList.get(position).setAns(parts[0]);

                        v.setBackgroundResource(R.drawable.btn_rounded_amber);
                        ((Button) v).setTextColor(Color.WHITE);

                        // Choosing an answer also moves forward, and on the last question this
                        // starts the save.
                        nextStep();
                    }
                });
            }

            container.addView(view, position);

            return view;
        }
        @Override
        public int getCount() {
            return pQuestionList.size();
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem returned; isViewFromObject matches pages by
            // that same view.
            container.removeView((View) object);
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    //네비게이션 아이템 클릭 시
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen without saving, and other items only show their
        // title.
        if(item.getItemId() == android.R.id.home) {
            finish();
        } else {
            Toast.makeText(context, item.getTitle(), Toast.LENGTH_SHORT).show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the message with a single OK button that just closes the dialog.
     */
    private void showDialog(String stg_page, boolean iscancel) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(this,R.style.AlertDialogTheme);
        dlg.setMessage(stg_page);
        dlg.setNegativeButton(getString(R.string.global_ok),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        dlg.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Reports cancellation unless the save succeeded; after a successful save setResult(100)
        // has already been called.
        if (!bSaveSurvey) {
            setResult(RESULT_CANCELED);
        }
    }
}

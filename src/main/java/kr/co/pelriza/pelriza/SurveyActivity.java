/*
 * Runs a child questionnaire as a paged quiz and posts a scored summary to the server. onCreate
 * picks one of three modes from the "surveyst" extra, builds the toolbar and pager, then loads
 * questions through Retrofit. The callbacks fill sQuestionList (and, for mode 1, the
 * per-subcategory quotas in sQCntList) and hand it to QuizViewPagerAdapter. Each answer on a page
 * is written into that shared list and then calls nextStep, which moves curdataIdx to the next
 * page, or in mode 1 to a page chosen by subcategory and difficulty level. Once curqcnt reaches
 * showfullcount, saveSurvey tallies the answers, sends them, and the activity finishes.
 */
package kr.co.pelriza.pelriza;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.net.SocketTimeoutException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import kr.co.pelriza.pelriza.config.ConstValue;
import kr.co.pelriza.pelriza.model.ChildObj;
import kr.co.pelriza.pelriza.model.ComChildObj;
import kr.co.pelriza.pelriza.model.CurData;
import kr.co.pelriza.pelriza.model.SurveyCateCount;
import kr.co.pelriza.pelriza.model.SurveyJudgeObj;
import kr.co.pelriza.pelriza.model.SurveyQuestionObj;
import kr.co.pelriza.pelriza.model.SurveyWrap;
import kr.co.pelriza.pelriza.model.WrapReturnObj;
import kr.co.pelriza.pelriza.util.APIClient;
import kr.co.pelriza.pelriza.util.ApiInterface;
import kr.co.pelriza.pelriza.util.EtcUtility;
import kr.co.pelriza.pelriza.util.ViewAnimation;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SurveyActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private Context context;

    private TextView cate;
    private TextView qcount;
    private TextView txtcenter;

    /**
     * Number of questions in the loaded list and the upper bound of findNextComm's forward scan;
     * it is 68 until a response replaces it with the list size, and initComponent reads that early
     * value as the offscreen page limit.
     */
    private int fullcount = 0;
    /**
     * 1-based count of questions the user has reached in this session; it drives the progress bar
     * and the "n of m" text, and reaching showfullcount triggers the save.
     */
    private int curqcnt = 1;
    /**
     * Index into sQuestionList of the page on screen; in mode 1 it can skip pages, so it does not
     * track curqcnt one to one.
     */
    private int curdataIdx = 0;
    /**
     * Number of questions the user answers before saving: 24 in mode 1, otherwise the loaded list
     * size (68 or 30 until the list arrives).
     */
    private int showfullcount = 0;
    private QuizViewPagerAdapter quizViewPagerAdapter;
    private ProgressBar progressBar;

    /**
     * Per category and subcategory quota (qcnt) with a running answered count (curcateqcnt); only
     * getInitialSurvey fills it, so only the mode-1 navigation paths can read it.
     */
    private List<SurveyCateCount> sQCntList;
    /**
     * Questions shown by the pager; answers are stored on these objects, so the adapter, the
     * navigation methods and saveSurvey all read and write the same list.
     */
    private List<SurveyQuestionObj> sQuestionList;
    /**
     * Set once the server accepts the results, so onDestroy does not overwrite result 100 with a
     * cancellation.
     */
    boolean bSaveSurvey = false;

    /**
     * Filled by EtcUtility with the user's request parameters; mUserParam goes with the question
     * requests, mUserRB with the save request.
     */
    HashMap<String, String> mUserParam = new HashMap<String, String>();
    HashMap<String, RequestBody> mUserRB = new HashMap<String, RequestBody>();
    /**
     * Return value of getUserParam; below 1 the activity finishes before any layout is set.
     */
    int mIsMember = 0;
    ProgressBar loadingProgressBar;
    int surveyst;
    /**
     * Guards saveSurvey against a second submission while one request is still pending.
     */
    boolean bProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // context is assigned before the child check because the toast in that branch needs it.
        context = SurveyActivity.this;
        bProgress = false;
        super.onCreate(savedInstanceState);
        // Without a selected child nothing can be loaded, so the activity backs out right away.
        if(CurData.getCurchild() == null) {
            Toast toast = Toast.makeText(context, "아이정보가 없어 검사를 진행할 수 없습니다.", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            onBackPressed();
        }
        else {
            EtcUtility etcUtility = new EtcUtility();
            mIsMember = etcUtility.getUserParam(this, mUserParam);
            etcUtility.getUserRB(this, mUserRB);

            if(mIsMember < 1) {
                finish();
            }
            else {
                surveyst = getIntent().getIntExtra("surveyst", 0);
                setContentView(R.layout.activity_survey);
                loadingProgressBar = findViewById(R.id.progress_bar);
                loadingProgressBar.setVisibility(View.VISIBLE);
                fullcount = 68;
                // The user-facing total depends on the mode: 24 for mode 1, 68 for mode 2 and 30
                // for any other value.
                if(surveyst == 1)
                    showfullcount = 24;
                else if(surveyst == 2)
                    showfullcount = 68;
                else
                    showfullcount = 30;
                // Order matters: initComponent reads showfullcount set above, and the callbacks
                // started by initData use the views that initComponent looks up.
                initToolbar();
                initComponent();
                initData();
            }
        }
    }

    /**
     * Mode 1 uses the level-based survey endpoint; every other mode fetches a flat list by
     * category code, "mi" for mode 2 and "pt" otherwise.
     */
    private void initData() {
        if(surveyst == 1)
            getInitialSurvey(1, this);
        else if(surveyst == 2)
            getSurveyQuestions(1, this, "mi");
        else
            getSurveyQuestions(1, this, "pt");
    }

    /**
     * Linear search for the quota entry whose category and subcategory both match; returns -1 when
     * none does.
     */
    public int findIdxByCate(String cate, String subcate)
    {
        for(int idx=0; idx<sQCntList.size(); idx++)
        {
            if(sQCntList.get(idx).getCate().equals(cate) && sQCntList.get(idx).getSubcate().equals(subcate))
                return idx;
        }
        return -1;
    }

    /**
     * Loads the mode-1 question set together with its quota list, then shows the first page.
     */
    public void getInitialSurvey(int st, Context mctx) {
        ChildObj mCurChild = CurData.getCurchild();
        if(mCurChild == null) {
            loadingProgressBar.setVisibility(View.GONE);
            return;
        }

        // Fixed at 24 here, independent of how many questions the server returns; only fullcount
        // below becomes the list size.
        showfullcount = 24;
        if(!ConstValue.isConnected(this)) {
            Toast.makeText(this, "네트워크 연결상태가 좋지 않습니다.\n인터넷 연결상태를 확인하시고 다시 시도해 주세요. \n.", Toast.LENGTH_LONG).show();
            return;
        }
        APIClient.getApiClient().create(ApiInterface.class)
                .survey(mUserParam, mCurChild.getCidx(), mCurChild.getBirthdate(), st, 2).enqueue(new Callback<WrapReturnObj<SurveyWrap<List<SurveyQuestionObj>>>>() {
            @Override
            public void onResponse(Call<WrapReturnObj<SurveyWrap<List<SurveyQuestionObj>>>> call, Response<WrapReturnObj<SurveyWrap<List<SurveyQuestionObj>>>> response) {
                WrapReturnObj result = response.body();

                // A missing body or an rscode other than 1 is handled as a server failure.
                if(result != null && result.rscode ==1) {
                    // snum carries the quotas and data the questions; both come out of the same
                    // wrapper.
                    sQCntList = ((SurveyWrap<List<SurveyQuestionObj>>)result.data).snum;
                    sQuestionList = ((SurveyWrap<List<SurveyQuestionObj>>)result.data).data;
                    if(sQuestionList != null) {
                        // A fresh adapter is built for each response, replacing any earlier pages.
                        quizViewPagerAdapter = new QuizViewPagerAdapter(sQuestionList, context);
                        viewPager.setAdapter(quizViewPagerAdapter);
                        quizViewPagerAdapter.notifyDataSetChanged();
                        // Counters restart at the first page so navigation begins at index 0 with
                        // a count of 1.
                        curqcnt = 1;
                        curdataIdx = 0;
                        fullcount = sQuestionList.size();
                        setStatus(sQuestionList.get(0).getSubname());
                    }
                    loadingProgressBar.setVisibility(View.GONE);
                }
                else {
                    loadingProgressBar.setVisibility(View.GONE);
                    Toast toast = Toast.makeText(context, "서버연결에 실패하였습니다.\n나중에 다시 시도하여 주세요.", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }

            @Override
            public void onFailure(Call<WrapReturnObj<SurveyWrap<List<SurveyQuestionObj>>>> call, Throwable t) {
                loadingProgressBar.setVisibility(View.GONE);
                if(t instanceof SocketTimeoutException)
                    Toast.makeText(SurveyActivity.this, "서버연결이 원활하지 않습니다. 나중에 다시 시도하세요.", Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(SurveyActivity.this, "서버연결이 원활하지 않습니다. 나중에 다시 시도하세요.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Loads a flat question list for the given category code; here the user-facing total becomes
     * the list size, so every question is asked in order.
     */
    public void getSurveyQuestions(int st, Context mctx, String cate) {
        ChildObj mCurChild = CurData.getCurchild();
        if(mCurChild == null) {
            loadingProgressBar.setVisibility(View.GONE);
            return;
        }
        if(!ConstValue.isConnected(this)) {
            Toast.makeText(this, "네트워크 연결상태가 좋지 않습니다.\n인터넷 연결상태를 확인하시고 다시 시도해 주세요. \n.", Toast.LENGTH_LONG).show();
            return;
        }

        APIClient.getApiClient().create(ApiInterface.class)
                .surveymi(mUserParam, mCurChild.getCidx(), mCurChild.getBirthdate(), st, cate, 2).enqueue(new Callback<WrapReturnObj<List<SurveyQuestionObj>>>() {

            @Override
            public void onResponse(Call<WrapReturnObj<List<SurveyQuestionObj>>> call, Response<WrapReturnObj<List<SurveyQuestionObj>>> response) {
                if(response.isSuccessful()) {
                    WrapReturnObj result = response.body();

                    // With a code other than 1 the server's own msg text is shown.
                    if(result.rscode ==1) {
                        sQuestionList = (List<SurveyQuestionObj>)(result.data);
                        if(sQuestionList != null) {
                            quizViewPagerAdapter = new QuizViewPagerAdapter(sQuestionList, context);
                            viewPager.setAdapter(quizViewPagerAdapter);
                            quizViewPagerAdapter.notifyDataSetChanged();
                            curqcnt = 1;
                            curdataIdx = 0;
                            fullcount = sQuestionList.size();
                            // Unlike mode 1, the number of questions asked equals the number
                            // loaded.
                            showfullcount = fullcount;
                            setStatus(sQuestionList.get(0).getSubname());
                        }
                        loadingProgressBar.setVisibility(View.GONE);
                    }
                    else {
                        loadingProgressBar.setVisibility(View.GONE);
                        Toast toast = Toast.makeText(context, result.msg, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
                else {
                    loadingProgressBar.setVisibility(View.GONE);
                    Toast toast = Toast.makeText(context, "서버연결에 실패하였습니다.\n나중에 다시 시도하여 주세요.", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }

            @Override
            public void onFailure(Call<WrapReturnObj<List<SurveyQuestionObj>>> call, Throwable t) {
                loadingProgressBar.setVisibility(View.GONE);
                Toast toast = Toast.makeText(context, "서버연결에 실패하였습니다. 나중에 다시 시도하여 주세요.", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * The title suffix differs by mode; the child name comes from CurData, which onCreate has
     * already checked for null.
     */
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(surveyst == 1)
            getSupportActionBar().setTitle(CurData.getCurchild().getChildname() + " 검사하기");
        else if(surveyst == 2)
            getSupportActionBar().setTitle(CurData.getCurchild().getChildname() + " 다중지능 추가 검사");
        else
            getSupportActionBar().setTitle(CurData.getCurchild().getChildname() + " 성향 검사");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initComponent() {
        viewPager = findViewById(R.id.view_pager);
        // Keeps up to fullcount pages alive, so the button highlights on answered pages survive
        // when the user steps back; at this point fullcount is 68.
        viewPager.setOffscreenPageLimit(fullcount);

        cate = findViewById(R.id.cate);
        qcount = findViewById(R.id.txtcount);
        txtcenter = findViewById(R.id.txtcenter);
        progressBar = findViewById(R.id.progress);
        // The bar's maximum is taken from showfullcount at this moment; later changes to
        // showfullcount do not update it.
        progressBar.setMax(showfullcount);
        progressBar.setProgress(1);
        progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorBtn), PorterDuff.Mode.SRC_IN);

        // The back and next arrows use the same navigation as answering a question: backStep and
        // nextStep.
        findViewById(R.id.lyt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backStep(1);
            }
        });
        findViewById(R.id.lyt_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextStep();
            }
        });
        // step_of is formatted with the current count and the user-facing total.
        String strquest = String.format(getString(R.string.step_of), curqcnt, showfullcount);
        qcount.setText(strquest);
        txtcenter.setText(strquest);

        if(surveyst == 1)
        {
            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            // Age is counted as current year minus birth year plus one, so a child born two
            // calendar years ago counts as 3 and gets the warning; ages 4 to 9 inclusive pass
            // silently.
            int childage = year - Integer.parseInt(CurData.getCurchild().getBirthyy()) + 1;
            if(childage < 4 || childage > 9) {
                showDialog("\n키리콘의 나이별 검사는 4-9세에 맞추어져 있어 보고서가 나이에 맞지 않게 나올 수 있습니다.\n다중지능 검사는 나이와 상관 없습니다. \n\n매년 1월 1일에 나이가 업데이트되니 4세 이전부터 검사를 꾸준히 하시면 신뢰도 높은 결과가 나옵니다." , false);
            }
        }
    }

    /**
     * Refreshes the category label, progress bar and counter text, then flashes the counter in the
     * centre for one second; callers update curqcnt and curdataIdx before calling it.
     */
    private void setStatus(String curdata) {
        cate.setText(curdata);
        progressBar.setProgress(curqcnt);
        String strquest = String.format(getString(R.string.step_of), curqcnt, showfullcount);
        qcount.setText(strquest);
        txtcenter.setText(strquest);
        txtcenter.setVisibility(View.VISIBLE);
        ViewAnimation.fadeOutIn(txtcenter);

        // The hide task runs 1000 ms later on the Looper of the calling thread, here the main
        // thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                txtcenter.setVisibility(View.INVISIBLE);
            }
        }, 1000);
    }

    /**
     * Builds one page per question from the list it is given; answers are written back into that
     * list's objects by page position, and each answer immediately calls nextStep.
     */
    public class QuizViewPagerAdapter extends PagerAdapter {
        private List<SurveyQuestionObj> sQuestionList;
        private LayoutInflater inflater;
        private Context context;

        public QuizViewPagerAdapter(List<SurveyQuestionObj> questionList, Context context) {
            this.sQuestionList = questionList;
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final SurveyQuestionObj item = sQuestionList.get(position);
            View view;
            // Questions of type "or" hold two statements separated by "/" and are answered on a
            // slider; every other type shows four choice buttons.
            if(item.getType() != null && item.getType().equals("or")) {
                view = inflater.inflate(R.layout.item_survey_or, container, false);
                String quest = item.getQuestion();
                // The text before "/" goes to question and the text after it to question_01.
                String[] strAry = quest.split("/");
                if(strAry != null && strAry.length > 0) {
                    ((TextView) view.findViewById(R.id.question)).setText(strAry[0]);
                    ((TextView) view.findViewById(R.id.question_01)).setText(strAry[1]);
                }
                // seekBarScale is an adapter field, so after several pages are built it holds the
                // slider of the most recently built one.
                seekBarScale = view.findViewById(R.id.seekBarScale);
                seekBarScale.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                seekBarScale.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorYellow), PorterDuff.Mode.SRC_IN);
                seekBarScale.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // The middle position (2) means no answer
                        if(progress == 2)
                            sQuestionList.get(position).setAns("");
                        else
                            sQuestionList.get(position).setAns(String.valueOf(progress));
                        // Any slider move calls nextStep; when it lands on the middle the stored
                        // answer is "" and nextStep only shows its prompt.
                        nextStep();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
            }
            else {
                view = inflater.inflate(R.layout.item_survey, container, false);

                ((TextView) view.findViewById(R.id.question)).setText(item.getQuestion());
                // The buttons are found as btn_1 plus an offset of 0 to 3, which requires the four
                // ids to be consecutive in R.
                final AppCompatButton buttons[] = new AppCompatButton[4];
                for (int i = 0; i < buttons.length; i++) {
                    final int btnTag_id = R.id.btn_1 + i;
                    buttons[i] = view.findViewById(btnTag_id);
                    buttons[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // All four buttons go back to the grey style first, so only the tapped
                            // one stays highlighted.
                            for (int j = 0; j < buttons.length; j++) {
                                buttons[j].setBackgroundResource(R.drawable.btn_rounded_grey_outline);
                                buttons[j].setTextColor(Color.DKGRAY);
                            }
                            // The answer is the tapped button's tag text, which saveSurvey and
                            // findNextQuestion later parse as an integer.
                            sQuestionList.get(position).setAns(v.getTag().toString());
                            v.setBackgroundResource(R.drawable.btn_rounded_amber);
                            ((Button) v).setTextColor(Color.WHITE);
                            nextStep();
                        }
                    });
                }
            }
            // The page is inserted into the container at index position.
            container.addView(view, position);
            return view;
        }

        @Override
        public int getCount() {
            return sQuestionList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View v, Object object) {
            return v == object;
        }

        AppCompatSeekBar seekBarScale;
    }
    /**
     * Tallies the answers according to st, packages them with the child's data and posts them;
     * every server response or failure finishes the activity, and only an accepted save sets
     * result 100.
     */
    private void saveSurvey(int st) {

        // A second call while a request is pending is refused with a toast.
        if(bProgress) {
            Toast.makeText(context, "처리 중입니다.\n잠시 기다려 주세요.", Toast.LENGTH_SHORT).show();
            return;
        }
        bProgress = true;
        loadingProgressBar.setVisibility(View.VISIBLE);
        String strMaxCate = "";
        // ptCnt collects totals per trait key and qRstList sums per subcategory; both go to the
        // server inside SurveyJudgeObj.
        Hashtable<String, Integer> ptCnt = new Hashtable<>();
        Hashtable<String, Integer> qRstList = new Hashtable<>();
        int qcnt=0;
        int lvsum = 0;
        int maxrst = 0;
        // Comma-terminated lists of question idx values and answers in list order; for example
        // answers "3" and "1" give "3,1,".
        String qIdxList = "";
        String ansList = "";

        // In this mode answers lie on a 0 to 4 scale around a neutral 2, which is stored as "" and
        // skipped. qcnt and the two lists stay empty here, and strMaxCate stays "".
        if(st == 3) {
            for(SurveyQuestionObj sqItem : sQuestionList) {
                if(sqItem.ans != null && !sqItem.ans.equals("") && Integer.parseInt(sqItem.ans) >= 0) {

                    int ynIdx = 0;
                    // Answers below 2 score the first letter of subca and answers above 2 the
                    // second letter.
                    if(Integer.parseInt(sqItem.ans) < 2)
                        ynIdx = 0;
                    else
                        ynIdx = 1;
                    boolean bExist = false;
                    // The weight is the distance from the middle: 0 or 4 weigh 2, 1 or 3 weigh 1.
                    Integer weight = Math.abs(2-Integer.parseInt(sqItem.ans));
                    // Key is subca followed by the chosen letter; for subca "AB" an answer "0"
                    // gives key "ABA" with weight 2, and "3" gives "ABB" with weight 1.
                    String key = sqItem.subca + sqItem.subca.substring(ynIdx, ynIdx+1);
                    // Scans the keys for an equal one and adds the weight to it; when none
                    // matched, the key is inserted with the weight as its first value.
                    Enumeration<String> names = ptCnt.keys();
                    while (names.hasMoreElements()) {
                        String str = names.nextElement();
                        if( key.equals(str) ) {
                            Integer tmpitem = ptCnt.get(str);
                            ptCnt.put( str ,(tmpitem == null ? weight : tmpitem + weight) );
                            bExist = true;
                        }
                    }
                    if(!bExist) {
                        ptCnt.put(key, weight);
                    }
                }
            }
        }
        else if(st == 2)
        {
            // Mode 2 sums the positive answers per subcategory into qRstList and records every
            // counted question in the idx and answer lists.
            for(SurveyQuestionObj sqItem : sQuestionList) {
                if(sqItem.ans != null && !sqItem.ans.equals("") && Integer.parseInt(sqItem.ans) > 0) {
                    boolean bExist = false;
                    {
                        Enumeration<String> names = qRstList.keys();
                        while (names.hasMoreElements()) {
                            String str = names.nextElement();
                            if(sqItem.subca.equals(str)) {
                                bExist = true;
                                Integer item = qRstList.get(str);
                                qRstList.put( str ,(item == null ? Integer.parseInt(sqItem.ans) : item + Integer.parseInt(sqItem.ans)) );
                                break;
                            }
                        }
                    }
                    if(!bExist)
                        qRstList.put(sqItem.subca, Integer.parseInt(sqItem.ans));
                    qIdxList += sqItem.idx + ",";
                    ansList += sqItem.ans + ",";
                    qcnt += 1;
                }
            }
        }
        else {
            // Mixed list: "mi" answers sum per subcategory into qRstList, "pt" answers per
            // subcategory into ptCnt, and every other category feeds the level score.
            for(SurveyQuestionObj sqItem : sQuestionList) {
                if(sqItem.ans != null && !sqItem.ans.equals("") && Integer.parseInt(sqItem.ans) > 0) {
                    if (sqItem.getCate().equals("mi")) {
                        boolean bExist = false;
                        {
                            Enumeration<String> names = qRstList.keys();
                            while (names.hasMoreElements()) {
                                String str = names.nextElement();
                                if(sqItem.subca.equals(str)) {
                                    bExist = true;
                                    Integer item = qRstList.get(str);
                                    qRstList.put( str ,(item == null ? Integer.parseInt(sqItem.ans) : item + Integer.parseInt(sqItem.ans)) );
                                    break;
                                }
                            }
                        }
                        if(!bExist)
                            qRstList.put(sqItem.subca, Integer.parseInt(sqItem.ans));

                    } else if (sqItem.cate.equals("pt")) {
                        boolean bExist = false;
                        {
                            Enumeration<String> names = ptCnt.keys();
                            while (names.hasMoreElements()) {
                                String str = names.nextElement();
                                if(sqItem.subca.equals(str)) {
                                    bExist = true;
                                    Integer item = ptCnt.get(str);
                                    ptCnt.put( str ,(item == null ? Integer.parseInt(sqItem.ans) : item + Integer.parseInt(sqItem.ans)) );
                                    break;
                                }
                            }
                        }
                        if(!bExist)
                            ptCnt.put(sqItem.subca, Integer.parseInt(sqItem.ans));
                    } else {
                        // lvsum weights each answer by its level and maxrst adds the top answer 4
                        // at that level; a level 2 question answered 3 adds 6 to lvsum and 8 to
                        // maxrst.
                        lvsum += (sqItem.lev * Integer.parseInt(sqItem.ans));
                        maxrst += (4 * sqItem.lev);
                    }
                    qIdxList += sqItem.idx + ",";
                    ansList += sqItem.ans + ",";
                    qcnt += 1;
                }
            }
            // Collect the subcategories with the highest score, separated by '|'
            Enumeration<String> names = qRstList.keys();
            // maxit starts at 0 and all sums are positive, so the first key always sets it. A
            // higher sum restarts the string and an equal one appends: sums {x:7, y:9, z:9} give
            // "y|z|" or "z|y|" depending on Hashtable enumeration order.
            int maxit = 0;
            while (names.hasMoreElements()) {

                String str = names.nextElement();
                Integer item = qRstList.get(str);
                if(maxit < item) {
                    maxit = item;
                    strMaxCate = str + "|";
                }
                else if(maxit == item)
                    strMaxCate += str + "|";
            }
        }
        // The child's id, name, birthdate and upst together with the tallies form the request
        // objects.
        ComChildObj cObj = new ComChildObj(CurData.getCurchild().getCidx(), CurData.getCurchild().getChildname(), CurData.getCurchild().getBirthdate(), CurData.getCurchild().upst);
        SurveyJudgeObj jObj = new SurveyJudgeObj(qcnt,lvsum,maxrst,ptCnt,qRstList, strMaxCate, qIdxList, ansList);

        // Connectivity is checked only after tallying; on failure the flag and the indicator are
        // reset so the user can submit again.
        if(!ConstValue.isConnected(this)) {
            Toast.makeText(this, "네트워크 연결상태가 좋지 않습니다.\n인터넷 연결상태를 확인하시고 다시 시도해 주세요. \n.", Toast.LENGTH_LONG).show();
            loadingProgressBar.setVisibility(View.GONE);
            bProgress = false;
            return;
        }
        // Uses mUserRB, the RequestBody form of the user parameters, instead of mUserParam.
        APIClient.getApiClient().create(ApiInterface.class).savesurvey(mUserRB,st, cObj, jObj).enqueue(new Callback<WrapReturnObj>() {
            @Override
            public void onResponse(Call<WrapReturnObj> call, Response<WrapReturnObj> response) {
                if(response.isSuccessful()) {
                    WrapReturnObj result = response.body();

                    if(result.rscode ==1) {
                        loadingProgressBar.setVisibility(View.GONE);
                        Toast.makeText(context, "검사 결과가 저장되었습니다.", Toast.LENGTH_SHORT).show();
                        bProgress = false;
                        bSaveSurvey = true;
                        // Result code 100 tells the caller the survey was stored; onDestroy leaves
                        // it because bSaveSurvey is now true.
                        setResult(100);
                        finish();
                    }
                    else {
                        loadingProgressBar.setVisibility(View.GONE);
                        Toast toast = Toast.makeText(context, "오류가 있습니다." + result.msg, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        bProgress = false;
                        finish();
                    }
                }
                else {
                    loadingProgressBar.setVisibility(View.GONE);
                    Toast toast = Toast.makeText(context, "서버연결 오류가 있습니다.\n나중에 다시 시도하세요.", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    // The raw HTTP response is logged to help trace non-2xx replies.
                    Log.d("추가검사", response.raw().toString());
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

    /**
     * Decides which page follows the current one, or saves when the last counted question has just
     * been answered.
     */
    private void findNextQuestion()
    {
        if(!ConstValue.isConnected(this)) {
            Toast.makeText(this, "네트워크 연결상태가 좋지 않습니다.\n인터넷 연결상태를 확인하시고 다시 시도해 주세요. \n.", Toast.LENGTH_LONG).show();
            return;
        }
        // The count check comes before any index search: in mode 1 the 24th answer saves here no
        // matter how many pages were never visited.
        if(curqcnt == showfullcount) {
            saveSurvey(surveyst);
            return;
        }
        int nextlev = 0;
        int nextidx = 0;
        int curidx = -1;
        int nextqcnt = 0;

        // Mode 1 is adaptive: each subcategory gets qcnt answers, and for step questions the level
        // of the next question follows the last answer.
        if(surveyst == 1) {
            SurveyQuestionObj q = sQuestionList.get(curdataIdx);
            nextlev = q.getLev();
            String cate = q.getCate();
            String subcate = q.getSubca();
            int step = q.getStep();

            // curcateqcnt counts answered questions in this subcategory; it goes up here and down
            // in backStep, so the two must stay paired.
            curidx = findIdxByCate(cate, subcate);
            nextqcnt = sQCntList.get(curidx).getQcnt();
            int subcateidx = 0;
            if (sQCntList.get(curidx) == null || sQCntList.get(curidx).getCurcateqcnt() < 1) {
                sQCntList.get(curidx).setCurcateqcnt(1);
                subcateidx = 1;
            } else {
                subcateidx = sQCntList.get(curidx).getCurcateqcnt() + 1;
                sQCntList.get(curidx).setCurcateqcnt(subcateidx);
            }

            // When the subcategory's quota is reached, or it has none, the search jumps to the
            // first later question of another subcategory that has a quota.
            if (nextqcnt == 0 || subcateidx == nextqcnt) {
                // nextlev is set to 2 for step questions, but findNextComm does not read wLev when
                // bAny is true.
                if (step > 0)
                    nextlev = 2;
                nextidx = findNextComm(curdataIdx, cate, subcate, nextlev, true);
            } else if (nextqcnt > 0 && subcateidx < nextqcnt) {
                if (q.getStep() > 0) {
                    // Adaptive steps: a high answer moves to a higher level, otherwise to a lower one
                    String ans = sQuestionList.get(curdataIdx).getAns();
                    // Example: at level 2 an answer "3" tries level 3, then 2, then 1 for a later
                    // question of the same subcategory; an answer "1" starts at level 1 and tries
                    // up to 3.
                    if (ans != null && Integer.parseInt(ans) > 2) {
                        nextlev = q.getLev() + 1;
                        if (nextlev >= 3) nextlev = 3;
                        while ( nextlev > 0 && nextidx == 0) {
                            nextidx = findNextComm(curdataIdx, cate, subcate, nextlev, false);
                            nextlev--;
                        }
                    } else {
                        nextlev = q.getLev() - 1;
                        if (nextlev <= 1) nextlev = 1;
                        while (nextlev < 4 && nextidx == 0) {
                            nextidx = findNextComm(curdataIdx, cate, subcate, nextlev, false);
                            nextlev++;
                        }
                    }
                }
                else
                    nextidx = findNextComm(curdataIdx, cate, subcate, 0, false);
            }
        }
        else {
            // Every other mode moves strictly one page forward.
            nextidx = curdataIdx+1;
        }
        // When no candidate was found nextidx is still 0, so the pager moves to the first page.
        curqcnt++;
        curdataIdx = nextidx;
        viewPager.setCurrentItem(curdataIdx, true);
        setStatus(sQuestionList.get(curdataIdx).getSubname());
    }

    /**
     * Scans forward from the page after curidx. With bAny it returns the first question whose
     * category or subcategory differs and whose quota is non-zero; otherwise it returns the first
     * same-subcategory question at level wLev, stopping at the first change of category. 0 means
     * no match, which cannot clash with a real hit because the scan starts at index 1 or later.
     */
    private int findNextComm(int curidx, String cate, String subcate, int wLev, boolean bAny) {
        int nextidx = 0;

        for(int idx=curidx+1; idx < fullcount; idx++) {
            String ncate;
            String nsubcate;
            int nlev;

            ncate = sQuestionList.get(idx).cate;
            nsubcate = sQuestionList.get(idx).subca;
            nlev = sQuestionList.get(idx).lev;
            // Each scanned question is looked up in the quota list, so the loop needs sQCntList,
            // which only mode 1 loads.
            int ncatidx = findIdxByCate(ncate, nsubcate);
            int qcnt = sQCntList.get(ncatidx).getQcnt();

            if(bAny) {
                if( !(cate.equals(ncate) && subcate.equals(nsubcate)) && qcnt != 0)
                {
                    nextidx = idx;
                    break;
                }
            }
            else {
                if (!cate.equals(ncate)) {
                    nextidx = 0;
                    break;
                } else if (cate.equals(ncate) && subcate.equals(nsubcate) && wLev == nlev) {
                    nextidx = idx;
                    break;
                }
            }
        }
        return nextidx;
    }

    private void nextStep() {
        // Advancing waits for an answer on the current page. An "or" question left at the middle
        // stores "", which counts as unanswered. Before the questions load there is no page.
        if(sQuestionList == null) return;
        if(sQuestionList.get(curdataIdx).getAns() == null || sQuestionList.get(curdataIdx).getAns().equals("")) {
            String strAdd = "문항을 선택해 주세요.\n\n뒤로가기 한 경우\n문항을 다시 선택해 주셔야합니다.";
            Toast toast = Toast.makeText(context, strAdd, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        // Only an answered page gets here, and findNextQuestion may save instead of moving.
        findNextQuestion();
    }

    /**
     * Steps back one answered question. In modes other than 1 it moves one page back and keeps the
     * earlier answer; in mode 1 it returns to the nearest answered page before the current one,
     * clears that answer and undoes its subcategory count, so the count is taken again when the
     * user answers it anew.
     */
    private void backStep(int jump) {
        // Index 0 is the first page, so there is nothing earlier to return to.
        if(curdataIdx < 1) {
            String strAdd = "이전 검사항목이 없습니다.";
            Toast toast = Toast.makeText(context, strAdd, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        else {
            if(surveyst != 1)
            {
                // Pages are visited in order here, so the count and the index go back together.
                curqcnt--;
                curdataIdx--;
                viewPager.setCurrentItem(curdataIdx, true);
                setStatus(sQuestionList.get(curdataIdx).getSubname());
            }
            else
            {
                // Pages skipped by adaptive navigation have no answer, so the loop passes over
                // them to reach the page actually visited before.
                for(int idx=curdataIdx-1; idx > -1; idx--)
                {
                    if(sQuestionList.get(idx).getAns() != null && !sQuestionList.get(idx).getAns().equals("")) {

                        String cate = sQuestionList.get(idx).getCate();
                        String subcate = sQuestionList.get(idx).getSubca();
                        int curidx = findIdxByCate(cate, subcate);
                        int subcateidx = sQCntList.get(curidx).getCurcateqcnt();
                        subcateidx--;
                        sQCntList.get(curidx).setCurcateqcnt(subcateidx);

                        sQuestionList.get(idx).setAns("");
                        curdataIdx = idx;
                        curqcnt--;
                        break;
                    }
                }
                // Moves the pager only when the index is inside the loaded list.
                if(curdataIdx > -1 && curdataIdx < fullcount) {
                    viewPager.setCurrentItem(curdataIdx, true);
                    setStatus(sQuestionList.get(curdataIdx).getSubname());
                }
            }
        }
    }

    /**
     * Home, the up arrow, closes the survey without saving; any other item only shows its title.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            Toast.makeText(context, item.getTitle(), Toast.LENGTH_SHORT).show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a message with a single OK button that just dismisses it.
     */
    private void showDialog(String strMsg, boolean bForce) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SurveyActivity.this, R.style.AlertDialogTheme);

        dialogBuilder.setMessage(strMsg);
        dialogBuilder.setNegativeButton(getString(R.string.global_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exit without an accepted save is reported to the caller as RESULT_CANCELED.
        if(!bSaveSurvey)
            setResult(RESULT_CANCELED);
    }
}

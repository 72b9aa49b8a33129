/*
 * Shows a report screen for the current child with three tabs (videos, keywords and quizzes), each
 * loaded from the server through Retrofit calls on ApiInterface and shown in RecyclerViews. A tab
 * button shows its panel and calls its fetch method, which resets the page counter to 1, replaces
 * the list and builds a fresh adapter. That adapter's load-more callback, posted to its
 * RecyclerView, calls the matching loadMore method to append the next page of PER_PAGE items. The
 * keyword tab holds ten horizontal rows, each with its own list, adapter and page counter, and
 * every keyword request sends all ten page numbers. The bProgress flag is set by the three
 * loadMore methods and checked by all six loaders; every callback branch clears it. CurData
 * supplies the user and current child, and onActivityResult routes results that come back from the
 * settings, survey and other screens.
 */
package kr.co.pelriza.pelriza;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;

import kr.co.pelriza.pelriza.adapter.KireReportKeywordAdapter;
import kr.co.pelriza.pelriza.adapter.KireReportQuizAdapter;
import kr.co.pelriza.pelriza.adapter.KireReportVideoAdapter;
import kr.co.pelriza.pelriza.config.ConstValue;
import kr.co.pelriza.pelriza.fragment.ProtectDlg;
import kr.co.pelriza.pelriza.model.ChildObj;
import kr.co.pelriza.pelriza.model.CurData;
import kr.co.pelriza.pelriza.model.KeywordObj;
import kr.co.pelriza.pelriza.model.ReportKeywordListObj;
import kr.co.pelriza.pelriza.model.ReportQuizListObj;
import kr.co.pelriza.pelriza.model.ReportVideoListObj;
import kr.co.pelriza.pelriza.model.SuddenNewQuizQuestionObj;
import kr.co.pelriza.pelriza.model.UserObj;
import kr.co.pelriza.pelriza.model.VideoObj;
import kr.co.pelriza.pelriza.model.WrapReturnObj;
import kr.co.pelriza.pelriza.util.APIClient;
import kr.co.pelriza.pelriza.util.ActivityResultEvent;
import kr.co.pelriza.pelriza.util.ApiInterface;
import kr.co.pelriza.pelriza.util.BusProvider;
import kr.co.pelriza.pelriza.util.EtcUtility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Set to this activity in onCreate; the Retrofit callbacks use it for toasts and for building
     * adapters.
     */
    Context context;

    /**
     * Busy flag shared by every loader. Only the loadMore methods set it to true, before they
     * enqueue a call, and each of their early exits and callback branches sets it back to false.
     * The fetch methods refuse to start while it is true.
     */
    boolean bProgress;

    private ImageButton  mBtnClose, mBtnSetting;
    private Button       mBtnVideo,  mBtnKeyword,  mBtnQuiz;
    private LinearLayout mLayVideo,  mLayKeyword,  mLayQuiz;
    private TextView     mTxtVideoEmpty,  mTxtKeywordEmpty,  mTxtQuizEmpty;
    private RecyclerView mRecyclerViewVideo, mRecyclerViewQuiz;
    /**
     * Ten keyword rows. The same index selects the row's RecyclerView, layout manager, list,
     * adapter, container, label and page counter in the parallel arrays declared here.
     */
    private RecyclerView []mRecyclerViewKeyword = new RecyclerView[10];
    private LinearLayoutManager layoutManagerVideo, layoutManagerQuiz;
    private LinearLayoutManager []layoutManager = new LinearLayoutManager[10];

    private List<VideoObj>                listOfvideo;
    /**
     * Raw generic arrays, so their creation is unchecked. Each slot stays null until the first
     * successful keyword reply stores the server lists list0 to list9 in it.
     */
    private List<KeywordObj>[]            listOfkeyword = new List[10];
    /**
     * Holds the ten lists of the latest keyword load-more reply. Only the slot of the row that
     * asked for more is read; the other nine are ignored.
     */
    private List<KeywordObj>[]            Result = new List[10];
    private List<SuddenNewQuizQuestionObj> listOfquiz;

    private KireReportVideoAdapter        adaptervideo;
    private KireReportKeywordAdapter[]    adapter = new KireReportKeywordAdapter[10];
    private KireReportQuizAdapter         adapterquiz;

    private LinearLayout[]                mLayList = new LinearLayout[10];
    private TextView                      mTxtKeywordTitle;
    private TextView[]                    mTxtLabel = new TextView[10];

    /**
     * Page size sent with every video, quiz and keyword request. Page n covers items (n-1)*50+1 to
     * n*50 if the server pages that way, so page 2 covers items 51 to 100.
     */
    public final int PER_PAGE = 50;
    /**
     * Last page already shown for the video list. fetchReportVideo sets it back to 1, and
     * loadMore_video bumps it before each call.
     */
    private int curpage_video = 1;
    private int curpage_quiz  = 1;
    /**
     * One page counter per keyword row, indexed 0 to 9 like mRecyclerViewKeyword, adapter and listOfkeyword.
     */
    int []curpage = new int[10];

    private ApiInterface apiInterface;
    /**
     * Rebuilt before every keyword call with keys page0 to page9, each holding that row's curpage
     * value as a string.
     */
    private HashMap<String,String> mPageParam = new HashMap<String,String>();

    /**
     * Passed to every adapter constructor. onCreate sets it for near-square screens and for
     * layouts flagged as tablet.
     */
    boolean isTaller = false;

    /**
     * Request code that onActivityResult answers by reloading the child through
     * changeChild(false).
     */
    public static final int REFRESH_PAYED = 501;

    /**
     * Filled by EtcUtility.getUserParam in onCreate and sent unchanged as the first argument of
     * every report request.
     */
    HashMap<String,String> mUserParam = new HashMap<String,String>();
    /**
     * Return value of getUserParam. The value 1 triggers the default-child lookup in onCreate, and
     * showModalDialog treats any value below 1 as not logged in.
     */
    int mIsMember = 0;
    /**
     * Request code for SettingActivity. In onActivityResult, a result of 1 for this code closes
     * the activity.
     */
    int REQUEST_EXIT = 1;

    /**
     * Overwritten in onCreate from the "settinginfo" preference, whose default is empty. The
     * settings button opens ProtectDlg only when the stored value is exactly "1".
     */
    private String mSettingProtect="2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        // getUserParam fills mUserParam in place and returns the membership value, so both must be
        // ready before any fetch method runs.
        EtcUtility etc = new EtcUtility();
        mIsMember = etc.getUserParam(this, mUserParam);
        if (mIsMember==1){
            // For a logged-in user with no current child, asks CurData to pick the default child.
            // Without this, every fetch would stop at its "no child" branch.
            if (CurData.getUser()!=null && CurData.getCurchild()==null){
                CurData.getDefaultchild(context);
            }
        }


        setContentView(R.layout.activity_main);

        bProgress = false;

        // Reads the full display size in pixels. Only the ratio of height to width matters below,
        // so the units cancel out.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        float height = metrics.heightPixels;
        float width = metrics.widthPixels;
        float ratio = height / width;

        // screens close to square are treated like tablets
        if (height > width) {
            // Portrait example: 1920 by 1080 gives 1.78, so isTaller stays false; 2048 by 1536
            // gives 1.33, so isTaller is set. A square screen matches neither branch and depends
            // only on isTablet.
            if (ratio < 1.5f) {
                isTaller = true;
            }
        }
        if (height < width) {
            // Landscape example: 1536 by 2048 gives 0.75, above 0.7, so isTaller is set; 1080 by
            // 1920 gives 0.56, so it is not.
            if (ratio > 0.7f) {
                isTaller = true;
            }
        }

        // The isTablet resource overrides the ratio test. It can only turn isTaller on, never off.
        if (getResources().getBoolean(R.bool.isTablet)) {
            isTaller = true;
        }

        // Builds an immersive full-screen mode by OR-ing in flags that hide the navigation bar and
        // the status bar. The sticky flag lets the bars reappear briefly on a swipe.
        decorView = getWindow().getDecorView();
        uiOption = getWindow().getDecorView().getSystemUiVisibility();
        // Each flag is added only on platform versions that define it, so older devices still get
        // the flags they support.
        if (Build.VERSION.SDK_INT >= 14) {
            uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= 16) {
            uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= 19) {
            uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        decorView.setSystemUiVisibility(uiOption);

        mBtnClose = findViewById(R.id.btnClose);
        mBtnSetting = findViewById(R.id.btnSetting);
        mBtnClose.setOnClickListener(onButtonClick);
        mBtnSetting.setOnClickListener(onButtonClick);

        mBtnVideo = findViewById(R.id.btnVideo);
        mBtnKeyword = findViewById(R.id.btnKeyword);
        mBtnQuiz = findViewById(R.id.btnQuiz);
        mBtnVideo.setOnClickListener(onButtonClick);
        mBtnKeyword.setOnClickListener(onButtonClick);
        mBtnQuiz.setOnClickListener(onButtonClick);
        findViewById(R.id.btnSurvey).setOnClickListener(onButtonClick);

        mLayVideo = findViewById(R.id.layVideo);
        mLayKeyword = findViewById(R.id.layKeyword);
        mLayQuiz = findViewById(R.id.layQuiz);
        mTxtVideoEmpty = findViewById(R.id.txtVideoEmpty);
        mTxtKeywordEmpty = findViewById(R.id.txtKeywordEmpty);
        mTxtQuizEmpty = findViewById(R.id.txtQuizEmpty);
        mRecyclerViewVideo = findViewById(R.id.rcv_video);
        layoutManagerVideo = new LinearLayoutManager(this);
        layoutManagerVideo.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerViewVideo.setLayoutManager(layoutManagerVideo);
        // listOfvideo is still null here. This adapter is not set on the RecyclerView;
        // fetchReportVideo replaces it with one built from the server list.
        adaptervideo = new KireReportVideoAdapter(listOfvideo, context, 1, isTaller);

        mRecyclerViewQuiz = findViewById(R.id.rcv_quiz);
        layoutManagerQuiz = new LinearLayoutManager(this);
        layoutManagerQuiz.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerViewQuiz.setLayoutManager(layoutManagerQuiz);
        adapterquiz = new KireReportQuizAdapter(listOfquiz, context, 1, isTaller);

        // the ten keyword rows use consecutive view ids
        for (int i=0; i<10; i++) {
            mRecyclerViewKeyword[i] = findViewById(R.id.rcv_keyword0 + i);
            layoutManager[i] = new LinearLayoutManager(this);
            layoutManager[i].setOrientation(LinearLayoutManager.HORIZONTAL);
            mRecyclerViewKeyword[i].setLayoutManager(layoutManager[i]);
            // Placeholder adapters built on null lists. fetchReportKeyword replaces each one with
            // an adapter built from that row's reply and attaches it.
            adapter[i] = new KireReportKeywordAdapter(listOfkeyword[i], context, 1, isTaller);

            // Uses the same id arithmetic as the keyword RecyclerViews: for row i, the container
            // is layList0 + i and the label is txtLabel0 + i.
            mLayList[i] = findViewById(R.id.layList0 + i);
            mTxtLabel[i] = findViewById(R.id.txtLabel0 + i);
        }

        mTxtKeywordTitle = findViewById(R.id.txtKeywordTitle);



        // Starts on the video tab. The keyword and quiz buttons lose their background, while the
        // video button keeps the one from its layout.
        mBtnKeyword.setBackground(null);
        mBtnQuiz.setBackground(null);


        // Reads the protection setting once, at creation. A value changed later in settings is
        // picked up only when the activity is created again.
        SharedPreferences pref = KireApplication.getAppContext().getSharedPreferences("pref.pelriza", 0);
        mSettingProtect = pref.getString("settinginfo", "");

        // Loads the first video page for the default tab. bProgress was cleared just above, so
        // this call is never refused as busy.
        fetchReportVideo();
    }


    /**
     * decorView and uiOption are assigned only in onCreate, where the immersive flags are applied.
     */
    private View decorView;
    private int uiOption;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so a later getIntent() returns the intent that reused this
        // instance rather than the one that first started it.
        setIntent(intent);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 100 is checked first, so it reloads the child whatever the request code.
        // Example: request 1112 with result 100 reloads the child and posts nothing to the bus.
        if (resultCode == 100){
            changeChild(false);
        } else {
            // For SettingActivity, result 1 closes this screen and any other result reloads the
            // child.
            if (requestCode == REQUEST_EXIT) {
                if (resultCode == 1){
                    finish();
                } else{
                    changeChild(false);
                }
            } else if (resultCode==0){
                changeChild(false);
            } else if (requestCode==1112){
                BusProvider.getInstance().post(new ActivityResultEvent(requestCode, resultCode, data));
            } else if (requestCode==REFRESH_PAYED){
                changeChild(false);
            }
        }
    }

    /**
     * Confirmation dialog shown when no child is registered. Its confirm action depends on
     * mIsMember.
     */
    public void showModalDialog(){
        final Dialog d = new Dialog(this, R.style.CustomDialogTheme);
        d.setContentView(R.layout.dialog_confirm);
        // The dialog is shown before its views are looked up; the views exist once setContentView
        // has run, so the lookups succeed either way.
        d.show();
        TextView tvTitle = d.findViewById(R.id.title);
        tvTitle.setText("아이 등록");
        TextView tvContent = d.findViewById(R.id.content);
        tvContent.setText(R.string.error_child_notexist);

        Button btnCancel = d.findViewById(R.id.bt_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
            }
        });
        Button btnConfirm = d.findViewById(R.id.bt_confirm);
        // Non-members (mIsMember below 1) get a login button, and members get a register-child
        // button. The click handler repeats the same test.
        if (mIsMember < 1){
            btnConfirm.setText("로그인");
        }else {
            btnConfirm.setText("아이등록");
        }
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mIsMember < 1){
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP reuses an existing LoginActivity in the task and
                    // finishes the activities above it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    d.dismiss();
                }else {
                    ProtectDlg dlg = ProtectDlg.newInstance("", 1, 1);
                    dlg.show(getSupportFragmentManager(), "Protect");
                    d.dismiss();
                }
            }
        });
    }

    public void changeChild(boolean childchanged){
        CurData.getCurchild();
    }

    /**
     * Reloads the video list from page 1 and rebuilds its adapter. A child must exist; if none
     * does, it shows the empty text with a message and sends no request.
     */
    public void fetchReportVideo(){
        if(bProgress){
            Toast.makeText(this, "처리 중 입니다. 잠시만 기다려주세요.", Toast.LENGTH_LONG).show();
            return;
        }


        // With no network connection, returns before any state changes, so the list on screen
        // stays as it was.
        if(!ConstValue.isConnected(context)) {
            Toast.makeText(context, "네트워크 연결상태가 좋지 않습니다.\n인터넷 연결상태를 확인하시고 다시 시도해 주세요. \n.", Toast.LENGTH_LONG).show();
            return;
        }

        ChildObj child = CurData.getCurchild();
        if (child==null){
            mTxtVideoEmpty.setVisibility(View.VISIBLE);
            mTxtVideoEmpty.setText("등록된 아이가 없습니다.");
            return;
        }
        final int nCur = child.getCidx();

        // Resets paging before the call, so a later loadMore_video asks for page 2 of this fresh
        // list.
        curpage_video = 1;
        apiInterface = APIClient.getApiClient().create(ApiInterface.class);
        // The arguments are the user params, the child's cidx, the page size, the page number and
        // the constant 2, the same constant that every report call here passes.
        Call<WrapReturnObj<ReportVideoListObj>> call = apiInterface.reportvideo(mUserParam, nCur, PER_PAGE, curpage_video, 2);
        call.enqueue(new Callback<WrapReturnObj<ReportVideoListObj>>() {
            @Override
            public void onResponse(Call<WrapReturnObj<ReportVideoListObj>> call, Response<WrapReturnObj<ReportVideoListObj>> response) {
                if (response.isSuccessful()) {
                    WrapReturnObj<ReportVideoListObj> data = response.body();
                    // Only rscode 1 counts as success. For any other code, the server's msg is
                    // shown as a toast and the list is left untouched.
                    if(data.rscode == 1){
                        ReportVideoListObj listvideo = data.data;

                        listOfvideo = listvideo.list;

                        // Builds a new adapter around the new list, so any "no more data" state
                        // from earlier paging is discarded.
                        adaptervideo = new KireReportVideoAdapter(listOfvideo, context, 1, isTaller);

                        adaptervideo.setLoadMoreListener(new KireReportVideoAdapter.OnLoadMoreListener() {
                            @Override
                            public void onLoadMore() {
                                // Posting defers loadMore_video to a later pass of the main loop,
                                // so the list is not changed while the RecyclerView is in the
                                // middle of binding or layout.
                                mRecyclerViewVideo.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadMore_video();
                                    }
                                });
                            }
                        });

                        // An empty first page shows the empty text. Its wording is whatever was
                        // set last, because this branch does not set it.
                        if(listOfvideo.size()<1){
                            mTxtVideoEmpty.setVisibility(View.VISIBLE);
                        } else {
                            mTxtVideoEmpty.setVisibility(View.GONE);
                        }

                        adaptervideo.setMode(1);
                        mRecyclerViewVideo.setAdapter(adaptervideo);
                        adaptervideo.notifyDataSetChanged();

                        // Stores the payed value from the video reply on the current user. This
                        // assumes CurData.getUser() is not null, unlike the explicit check in
                        // loadMore_video.
                        CurData.getUser().setPayed_st(listvideo.payed);

                        bProgress = false;

                    } else {
                        bProgress = false;

                        Toast.makeText(context, data.msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    bProgress = false;

                    Toast.makeText(context, "서버연결이 원활하지 않습니다.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<WrapReturnObj<ReportVideoListObj>> call, Throwable t) {
                bProgress = false;

                if (t instanceof SocketTimeoutException) {
                }

                if(context != null) {
                    Toast.makeText(context, "서버연결이 원활하지 않습니다. 나중에 다시 시도하세요.", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Appends the next video page to listOfvideo. It runs only through the adapter's load-more
     * callback, after fetchReportVideo has set up the list.
     */
    public void loadMore_video(){
        // Returns silently when busy, unlike the fetch methods, so repeated scroll callbacks
        // during a load produce no toasts.
        if (bProgress) return;


        if(!ConstValue.isConnected(this)) {
            Toast.makeText(this, "네트워크 연결상태가 좋지 않습니다.\n인터넷 연결상태를 확인하시고 다시 시도해 주세요. \n.", Toast.LENGTH_LONG).show();
            return;
        }

        // Marks the load in progress before any further check. Each early return below clears the
        // flag again.
        bProgress = true;

        apiInterface = APIClient.getApiClient().create(ApiInterface.class);

        UserObj curuser = CurData.getUser();
        if(curuser == null) {

            bProgress = false;

            Log.e(getLocalClassName(), "로그인 상태로 호출했으나 사용자 정보없음");
            return;
        }

        // The user is already known to be non-null here, so this branch only catches a missing
        // child.
        if (CurData.getUser()!=null && CurData.getCurchild()==null) {
            bProgress = false;

            return;
        }

        final int nCur = CurData.getCurchild().getCidx();


        // Page advanced before the call. An empty page, an error code, an HTTP error or a failed
        // call steps it back, so the same page is asked for next time. Example: after page 1 this
        // asks for 2, and an empty reply leaves the counter at 1.
        curpage_video++;
        Call<WrapReturnObj<ReportVideoListObj>> call = apiInterface.reportvideo(mUserParam, nCur, PER_PAGE, curpage_video, 2);
        call.enqueue(new Callback<WrapReturnObj<ReportVideoListObj>>() {
            @Override
            public void onResponse(Call<WrapReturnObj<ReportVideoListObj>> call, Response<WrapReturnObj<ReportVideoListObj>> response) {
                if (response.isSuccessful()) {
                    WrapReturnObj<ReportVideoListObj> data = response.body();
                    if(data.rscode == 1){
                        List<VideoObj> list = data.data.list;

                        // An empty page means the end was reached. The counter steps back, and the
                        // adapter is told that no more data is available.
                        if(list.size()<1){
                            curpage_video--;
                            bProgress = false;

                            adaptervideo.setMoreDataAvailable(false);
                            adaptervideo.notifyDataChanged();
                            return;
                        }

                        // Appends to listOfvideo, the list the first page's adapter was built
                        // with, and then notifies that adapter.
                        listOfvideo.addAll(list);
                        adaptervideo.notifyDataChanged();

                        bProgress = false;

                    } else {
                        curpage_video--;
                        bProgress = false;

                        Toast.makeText(MainActivity.this, "오류가 있습니다.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    curpage_video--;
                    bProgress = false;

                    Toast.makeText(MainActivity.this, "서버연결이 원활하지 않습니다.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<WrapReturnObj<ReportVideoListObj>> call, Throwable t) {
                curpage_video--;
                bProgress = false;

                if (t instanceof SocketTimeoutException) {
                }

                Toast.makeText(MainActivity.this, "서버연결이 원활하지 않습니다. 나중에 다시 시도하세요.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Works like fetchReportVideo for the quiz list but does not touch the user's payed value. It
     * also resets curpage_quiz before the child check, so the counter is 1 even when no child is
     * found.
     */
    public void fetchReportQuiz(){
        if(bProgress){
            Toast.makeText(this, "처리 중 입니다. 잠시만 기다려주세요.", Toast.LENGTH_LONG).show();
            return;
        }


        if(!ConstValue.isConnected(context)) {
            Toast.makeText(context, "네트워크 연결상태가 좋지 않습니다.\n인터넷 연결상태를 확인하시고 다시 시도해 주세요. \n.", Toast.LENGTH_LONG).show();
            return;
        }

        curpage_quiz = 1;
        ChildObj child = CurData.getCurchild();
        if (child==null){
            mTxtQuizEmpty.setVisibility(View.VISIBLE);
            mTxtQuizEmpty.setText("등록된 아이가 없습니다.");
            return;
        }
        final int nCur = child.getCidx();
        apiInterface =  APIClient.getApiClient().create(ApiInterface.class);
        Call<WrapReturnObj<ReportQuizListObj>> call = apiInterface.reportquiz(mUserParam, nCur, PER_PAGE, curpage_quiz, 2);
        call.enqueue(new Callback<WrapReturnObj<ReportQuizListObj>>() {
            @Override
            public void onResponse(Call<WrapReturnObj<ReportQuizListObj>> call, Response<WrapReturnObj<ReportQuizListObj>> response) {
                if (response.isSuccessful()) {
                    WrapReturnObj<ReportQuizListObj> data = response.body();
                    if (data.rscode == 1) {
                        ReportQuizListObj listquiz = data.data;

                        listOfquiz = listquiz.list;

                        // A new adapter for each fetch drops any end-of-data state left over from
                        // earlier paging.
                        adapterquiz = new KireReportQuizAdapter(listOfquiz, context, 1, isTaller);

                        adapterquiz.setLoadMoreListener(new KireReportQuizAdapter.OnLoadMoreListener() {
                            @Override
                            public void onLoadMore() {
                                mRecyclerViewQuiz.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadMore_quiz();
                                    }
                                });
                            }
                        });

                        // Shows the empty text when page 1 has no quizzes. The text keeps whatever
                        // message was last set.
                        if(listOfquiz.size()<1){
                            mTxtQuizEmpty.setVisibility(View.VISIBLE);
                        } else {
                            mTxtQuizEmpty.setVisibility(View.GONE);
                        }

                        adapterquiz.setMode(1);
                        mRecyclerViewQuiz.setAdapter(adapterquiz);
                        adapterquiz.notifyDataSetChanged();

                        bProgress = false;

                    } else {
                        bProgress = false;

                        Toast.makeText(context, data.msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    bProgress = false;

                    Toast.makeText(context, "서버연결이 원활하지 않습니다.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<WrapReturnObj<ReportQuizListObj>> call, Throwable t) {
                bProgress = false;

                if (t instanceof SocketTimeoutException) {
                }

                if(context != null) {
                    Toast.makeText(context, "서버연결이 원활하지 않습니다. 나중에 다시 시도하세요.", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Appends the next quiz page to listOfquiz. It is reached only through the load-more callback
     * set up in fetchReportQuiz.
     */
    public void loadMore_quiz(){

        if (bProgress) return;


        if(!ConstValue.isConnected(this)) {
            Toast.makeText(this, "네트워크 연결상태가 좋지 않습니다.\n인터넷 연결상태를 확인하시고 다시 시도해 주세요. \n.", Toast.LENGTH_LONG).show();
            return;
        }

        bProgress = true;

        apiInterface = APIClient.getApiClient().create(ApiInterface.class);

        UserObj curuser = CurData.getUser();
        if(curuser == null) {

            bProgress = false;

            Log.e(getLocalClassName(), "로그인 상태로 호출했으나 사용자 정보없음");
            return;
        }

        if (CurData.getUser()!=null && CurData.getCurchild()==null) {
            bProgress = false;

            return;
        }
        final int nCur = CurData.getCurchild().getCidx();


        // Same step-back rule as loadMore_video: an empty page, an error code, an HTTP error or a
        // failed call returns the counter to its last loaded page.
        curpage_quiz++;
        Call<WrapReturnObj<ReportQuizListObj>> call = apiInterface.reportquiz(mUserParam, nCur, PER_PAGE, curpage_quiz, 2);
        call.enqueue(new Callback<WrapReturnObj<ReportQuizListObj>>() {
            @Override
            public void onResponse(Call<WrapReturnObj<ReportQuizListObj>> call, Response<WrapReturnObj<ReportQuizListObj>> response) {
                if (response.isSuccessful()) {
                    WrapReturnObj<ReportQuizListObj> data = response.body();
                    if(data.rscode == 1){
                        List<SuddenNewQuizQuestionObj> listquiz = data.data.list;

                        // An empty page ends paging for the quiz list until fetchReportQuiz builds
                        // a new adapter.
                        if(listquiz.size()<1){
                            curpage_quiz--;
                            bProgress = false;

                            adapterquiz.setMoreDataAvailable(false);
                            adapterquiz.notifyDataChanged();
                            return;
                        }

                        listOfquiz.addAll(listquiz);
                        adapterquiz.notifyDataChanged();

                        bProgress = false;

                    } else {
                        curpage_quiz--;
                        bProgress = false;

                        Toast.makeText(MainActivity.this, "오류가 있습니다.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    curpage_quiz--;
                    bProgress = false;

                    Toast.makeText(MainActivity.this, "서버연결이 원활하지 않습니다.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<WrapReturnObj<ReportQuizListObj>> call, Throwable t) {
                curpage_quiz--;
                bProgress = false;

                if (t instanceof SocketTimeoutException) {
                }

                Toast.makeText(MainActivity.this, "서버연결이 원활하지 않습니다. 나중에 다시 시도하세요.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Reloads all ten keyword rows from page 1 with a single request. The reply carries ten lists
     * and ten labels, one per row, plus the child's name for the title.
     */
    public void fetchReportKeyword(){
        if(bProgress){
            Toast.makeText(this, "처리 중 입니다. 잠시만 기다려주세요.", Toast.LENGTH_LONG).show();
            return;
        }


        if(!ConstValue.isConnected(context)) {
            Toast.makeText(context, "네트워크 연결상태가 좋지 않습니다.\n인터넷 연결상태를 확인하시고 다시 시도해 주세요. \n.", Toast.LENGTH_LONG).show();
            return;
        }

        ChildObj child = CurData.getCurchild();
        if (child==null){
            mTxtKeywordEmpty.setVisibility(View.VISIBLE);
            mTxtKeywordEmpty.setText("등록된 아이가 없습니다.");
            return;
        }
        final int nCur = child.getCidx();
        // Before the call, every row counter is set back to 1, every label is blanked, and every
        // existing list is emptied in place with its adapter notified. The old rows therefore
        // disappear even if the request then fails.
        for (int i=0; i<10; i++){
            curpage[i] = 1;
            mTxtLabel[i].setText("");

            if(listOfkeyword[i] != null){
                listOfkeyword[i].clear();
            }
            if(adapter[i] != null) {
                adapter[i].notifyDataChanged();
            }
        }

        // Sends ten page numbers in one map. After the reset they are all "1", so the map holds
        // page0=1 through page9=1.
        mPageParam.clear();
        for (int i=0; i<10; i++){
            mPageParam.put("page"+i, ""+curpage[i]);
        }
        apiInterface =  APIClient.getApiClient().create(ApiInterface.class);
        Call<WrapReturnObj<ReportKeywordListObj>> call = apiInterface.reportkeyword(mUserParam, nCur, PER_PAGE, mPageParam, 2);
        call.enqueue(new Callback<WrapReturnObj<ReportKeywordListObj>>() {
            @Override
            public void onResponse(Call<WrapReturnObj<ReportKeywordListObj>> call, Response<WrapReturnObj<ReportKeywordListObj>> response) {
                if (response.isSuccessful()) {
                    WrapReturnObj<ReportKeywordListObj> data = response.body();
                    if(data.rscode == 1){
                        ReportKeywordListObj listkeyword = data.data;

                        // Fills the title from childname in the reply, followed by a fixed Korean
                        // sentence.
                        mTxtKeywordTitle.setText(listkeyword.childname+" 어린이가 학습한 개념을 확인해보세요.");

                        // Rows map one to one: list0 goes to row 0, up to list9 for row 9. Each
                        // must be non-null, because size() is called on it below.
                        listOfkeyword[0] = listkeyword.list0;
                        listOfkeyword[1] = listkeyword.list1;
                        listOfkeyword[2] = listkeyword.list2;
                        listOfkeyword[3] = listkeyword.list3;
                        listOfkeyword[4] = listkeyword.list4;
                        listOfkeyword[5] = listkeyword.list5;
                        listOfkeyword[6] = listkeyword.list6;
                        listOfkeyword[7] = listkeyword.list7;
                        listOfkeyword[8] = listkeyword.list8;
                        listOfkeyword[9] = listkeyword.list9;

                        String []mLabel = new String[10];
                        mLabel[0] = listkeyword.list0_label;
                        mLabel[1] = listkeyword.list1_label;
                        mLabel[2] = listkeyword.list2_label;
                        mLabel[3] = listkeyword.list3_label;
                        mLabel[4] = listkeyword.list4_label;
                        mLabel[5] = listkeyword.list5_label;
                        mLabel[6] = listkeyword.list6_label;
                        mLabel[7] = listkeyword.list7_label;
                        mLabel[8] = listkeyword.list8_label;
                        mLabel[9] = listkeyword.list9_label;

                        // Each row is first made visible and then hidden again if its list is
                        // empty. Rows emptied by an earlier reply are therefore shown again when
                        // they gain items.
                        for (int i=0; i<10; i++){
                            mLayList[i].setVisibility(View.VISIBLE);
                            if (listOfkeyword[i].size()<1) mLayList[i].setVisibility(View.GONE);
                            mTxtLabel[i].setText(mLabel[i]);

                            // Every row gets a new adapter, so any row that had reached its end
                            // can page again after a fresh fetch.
                            adapter[i] = new KireReportKeywordAdapter(listOfkeyword[i], context, 1, isTaller);
                            // row is a final copy of the loop index, so each load-more callback
                            // refers to its own row and not to the loop variable.
                            final int row = i;
                            adapter[i].setLoadMoreListener(new KireReportKeywordAdapter.OnLoadMoreListener() {
                                @Override
                                public void onLoadMore() {
                                    mRecyclerViewKeyword[row].post(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadMore_keyword(row);
                                        }
                                    });
                                }
                            });

                            adapter[i].setMode(1);

                            mRecyclerViewKeyword[i].setAdapter(adapter[i]);
                            adapter[i].notifyDataSetChanged();
                        }


                        // The shared empty text appears only when all ten rows are empty. A single
                        // row with any item hides it.
                        if (listOfkeyword[0].size()<1 && listOfkeyword[1].size()<1 && listOfkeyword[2].size()<1 &&
                                listOfkeyword[3].size()<1 && listOfkeyword[4].size()<1 && listOfkeyword[5].size()<1 &&
                                listOfkeyword[6].size()<1 && listOfkeyword[7].size()<1 && listOfkeyword[8].size()<1 &&
                                listOfkeyword[9].size()<1) {
                            mTxtKeywordEmpty.setVisibility(View.VISIBLE);
                        } else {
                            mTxtKeywordEmpty.setVisibility(View.GONE);
                        }
                        bProgress = false;

                    } else {
                        bProgress = false;

                        Toast.makeText(context, data.msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    bProgress = false;

                    Toast.makeText(context, "서버연결이 원활하지 않습니다.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<WrapReturnObj<ReportKeywordListObj>> call, Throwable t) {
                bProgress = false;

                if (t instanceof SocketTimeoutException) {
                }

                if(context != null) {
                    Toast.makeText(context, "서버연결이 원활하지 않습니다. 나중에 다시 시도하세요.", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Appends the next page of one keyword row. nIndx must be 0 to 9, since it indexes all the row
     * arrays.
     */
    public void loadMore_keyword(int nIndx){

        if (bProgress) return;


        if(!ConstValue.isConnected(this)) {
            Toast.makeText(this, "네트워크 연결상태가 좋지 않습니다.\n인터넷 연결상태를 확인하시고 다시 시도해 주세요. \n.", Toast.LENGTH_LONG).show();
            return;
        }

        bProgress = true;

        apiInterface = APIClient.getApiClient().create(ApiInterface.class);

        UserObj curuser = CurData.getUser();
        if(curuser == null) {

            bProgress = false;

            Log.e(getLocalClassName(), "로그인 상태로 호출했으나 사용자 정보없음");
            return;
        }

        if (CurData.getUser()!=null && CurData.getCurchild()==null) {
            bProgress = false;

            return;
        }
        final int nCur = CurData.getCurchild().getCidx();


        // Only the requested row advances, but all ten counters are sent. Example: all rows at 1
        // and load-more on row 3 sends page3=2 and every other key as 1.
        curpage[nIndx]++;
        mPageParam.clear();
        for (int i=0; i<10; i++){
            mPageParam.put("page"+i, ""+curpage[i]);
        }
        Call<WrapReturnObj<ReportKeywordListObj>> call = apiInterface.reportkeyword(mUserParam, nCur, PER_PAGE, mPageParam, 2);
        call.enqueue(new Callback<WrapReturnObj<ReportKeywordListObj>>() {
            @Override
            public void onResponse(Call<WrapReturnObj<ReportKeywordListObj>> call, Response<WrapReturnObj<ReportKeywordListObj>> response) {
                if (response.isSuccessful()) {
                    WrapReturnObj<ReportKeywordListObj> data = response.body();
                    if(data.rscode == 1){
                        ReportKeywordListObj listkeyword = data.data;

                        // The reply carries lists for all ten rows. Only Result[nIndx] is read
                        // below; the rest are dropped.
                        Result[0] = listkeyword.list0;
                        Result[1] = listkeyword.list1;
                        Result[2] = listkeyword.list2;
                        Result[3] = listkeyword.list3;
                        Result[4] = listkeyword.list4;
                        Result[5] = listkeyword.list5;
                        Result[6] = listkeyword.list6;
                        Result[7] = listkeyword.list7;
                        Result[8] = listkeyword.list8;
                        Result[9] = listkeyword.list9;

                        // An empty page for this row steps its counter back and ends paging for
                        // that row only. The other rows keep loading more.
                        if(Result[nIndx].size()<1){
                            curpage[nIndx]--;
                            bProgress = false;

                            adapter[nIndx].setMoreDataAvailable(false);
                            adapter[nIndx].notifyDataChanged();
                            return;
                        }

                        // Appends to the row's list from the last full fetch, which is the list
                        // its current adapter was built with.
                        listOfkeyword[nIndx].addAll(Result[nIndx]);
                        adapter[nIndx].notifyDataChanged();

                        bProgress = false;

                    } else {
                        curpage[nIndx]--;
                        bProgress = false;

                        Toast.makeText(MainActivity.this, "오류가 있습니다.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    curpage[nIndx]--;
                    bProgress = false;

                    Toast.makeText(MainActivity.this, "서버연결이 원활하지 않습니다.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<WrapReturnObj<ReportKeywordListObj>> call, Throwable t) {
                curpage[nIndx]--;
                bProgress = false;

                if (t instanceof SocketTimeoutException) {
                }

                Toast.makeText(MainActivity.this, "서버연결이 원활하지 않습니다. 나중에 다시 시도하세요.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Opens ProtectDlg with tag "Protect" for the given video index. The dialog is kept in
     * dlcalculator.
     */
    public void showCalculatorDialog(int nVideoIndx){
        dlcalculator = ProtectDlg.newInstance("1", nVideoIndx, 1);

        dlcalculator.show(getSupportFragmentManager(), "Protect");
    }

    private ProtectDlg dlcalculator;
    /**
     * One click listener serves every button wired in onCreate and picks its action by view id.
     */
    private View.OnClickListener onButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.btnVideo:
                    mLayVideo.setVisibility(View.VISIBLE);
                    mLayKeyword.setVisibility(View.GONE);
                    mLayQuiz.setVisibility(View.GONE);

                    // The selected tab gets the rounded drawable and white text, and the other two
                    // lose their background and get dark text. The same pattern is repeated in
                    // each tab case.
                    mBtnVideo.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_rounded_report_top));
                    mBtnVideo.setTextColor(Color.parseColor("#ffffff"));
                    mBtnKeyword.setBackground(null);
                    mBtnKeyword.setTextColor(Color.parseColor("#383838"));
                    mBtnQuiz.setBackground(null);
                    mBtnQuiz.setTextColor(Color.parseColor("#383838"));


                    // Every tap on a tab reloads it from page 1, even when that tab is already
                    // showing.
                    fetchReportVideo();
                    break;

                case R.id.btnKeyword:
                    mLayVideo.setVisibility(View.GONE);
                    mLayKeyword.setVisibility(View.VISIBLE);
                    mLayQuiz.setVisibility(View.GONE);

                    mBtnKeyword.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_rounded_report_top));
                    mBtnKeyword.setTextColor(Color.parseColor("#ffffff"));
                    mBtnVideo.setBackground(null);
                    mBtnVideo.setTextColor(Color.parseColor("#383838"));
                    mBtnQuiz.setBackground(null);
                    mBtnQuiz.setTextColor(Color.parseColor("#383838"));

                    fetchReportKeyword();
                    break;

                case R.id.btnQuiz:
                    mLayVideo.setVisibility(View.GONE);
                    mLayKeyword.setVisibility(View.GONE);
                    mLayQuiz.setVisibility(View.VISIBLE);

                    mBtnQuiz.setBackground(ContextCompat.getDrawable(context,R.drawable.btn_rounded_report_top));
                    mBtnQuiz.setTextColor(Color.parseColor("#ffffff"));
                    mBtnVideo.setBackground(null);
                    mBtnVideo.setTextColor(Color.parseColor("#383838"));
                    mBtnKeyword.setBackground(null);
                    mBtnKeyword.setTextColor(Color.parseColor("#383838"));

                    fetchReportQuiz();
                    break;

                case R.id.btnClose:
                    // With FLAG_ACTIVITY_CLEAR_TOP, an existing ChildMainActivity in the task is
                    // brought back and the activities above it are closed. This one is finished as
                    // well.
                    Intent intent = new Intent(MainActivity.this, ChildMainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    break;

                case R.id.btnSurvey:
                    // The five surveys. SurveyActivity reads surveyst 1 (adaptive), 2 (multiple
                    // intelligences) or any other (personality); each save returns 100, which
                    // reloads the child in onActivityResult.
                    final Class[] surveys = {SurveyActivity.class, SurveyActivity.class, SurveyActivity.class, TendencyActivity.class, ParentingActivity.class};
                    final String[] titles = {"검사하기", "다중지능 추가 검사", "성향 검사", "기질검사하기", "부모양육태도 검사"};
                    new AlertDialog.Builder(context, R.style.AlertDialogTheme).setItems(titles, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // surveyst is (which + 1) % 3. Items 0 to 4 send 1, 2, 0, 1 and 2, so
                            // the fourth and fifth items also receive the extra. Request code 0
                            // leads onActivityResult to its result-code tests.
                            startActivityForResult(new Intent(context, surveys[which]).putExtra("surveyst", (which + 1) % 3), 0);
                        }
                    }).show();
                    break;

                case R.id.btnSetting:
                    // A protection value of "1" puts ProtectDlg in front of the settings screen.
                    // Any other value, including the empty default, opens SettingActivity
                    // directly.
                    if (mSettingProtect.equals("1")){
                        ProtectDlg dlg = ProtectDlg.newInstance("1", 5, 1);
                        dlg.show(getSupportFragmentManager(), "Protect");
                    }
                    else {
                        Intent intent1 = new Intent(context, SettingActivity.class);
                        // Started with REQUEST_EXIT, so a result of 1 from SettingActivity closes
                        // this screen in onActivityResult.
                        startActivityForResult(intent1, REQUEST_EXIT);
                    }
                    break;
            }
        }
    };
}

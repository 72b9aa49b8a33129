/*
 * Searches a video catalogue and shows the results in a horizontal list. On create it fetches
 * suggested keywords and renders them as tappable spans. A typed or tapped keyword goes through
 * getSearchVideo, which builds a fresh KireVideoAdapter for page one. The adapter's load-more
 * callback then drives loadMore to append further pages. One shared busy flag, bProgress, keeps
 * the search, paging and favorites requests from overlapping. The adapter calls back into
 * addFavorites, delFavorites and watchVideo by list position, and watchVideo opens VideoActivity
 * with the current list.
 */
package kr.co.pelriza.pelriza;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.kakao.ad.common.json.Search;
import com.kakao.ad.tracker.KakaoAdTracker;

import java.io.Serializable;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.co.pelriza.pelriza.adapter.KireVideoAdapter;
import kr.co.pelriza.pelriza.config.ConstValue;
import kr.co.pelriza.pelriza.model.CurData;
import kr.co.pelriza.pelriza.model.VideoListWrap;
import kr.co.pelriza.pelriza.model.VideoObj;
import kr.co.pelriza.pelriza.model.WrapReturnObj;
import kr.co.pelriza.pelriza.util.APIClient;
import kr.co.pelriza.pelriza.util.ApiInterface;
import kr.co.pelriza.pelriza.util.EtcUtility;
import kr.co.pelriza.pelriza.util.Tools;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchActivity extends AppCompatActivity {

    /**
     * Request code for the VideoActivity launched by watchVideo; onActivityResult does nothing
     * with it beyond calling super.
     */
    public static final int UPDATE_VIEWST = 701;

    Context mContext;
    private View decorView;
    private int uiOption;
    private ImageButton mBtnClose;
    ApiInterface apiInterface;

    /**
     * Chooses the list that watchVideo(int) reads: 2 selects listOfvideo and any other value
     * selects listOfvideoRelated. Nothing in this class changes it from 2.
     */
    public int mcurRelatedType = 2;
    private TextView no_result;

    /**
     * Busy flag shared by getSearchVideo, loadMore, addFavorites and delFavorites. Each sets it
     * before enqueueing and clears it in its callbacks, so while one request is pending the others
     * return early.
     */
    boolean bProgress;
    View view;
    private TextView txtSuggestKeyword;
    private ArrayList<String> searchKeywordList = new ArrayList<>();
    private ImageButton mBtnSearch;
    private EditText mEdtSearch;
    /**
     * Filled by EtcUtility.getUserParam in onCreate and sent unchanged with every search and
     * favorites request.
     */
    HashMap<String, String> mUserParam = new HashMap<>();
    private String mID = null;
    private String mAccessKey = null;
    /**
     * Value returned by getUserParam; 0 makes addFavorites and delFavorites stop with a login
     * toast instead of calling the server.
     */
    private int mIsMember = 0;
    RecyclerView recyclerView;
    RecyclerView recyclerViewRelated;
    RecyclerView.LayoutManager layoutManager;
    KireVideoAdapter adapter;
    /**
     * Replaced by each first-page search result and extended by loadMore. Favorites updates and
     * watchVideo(int) index into it by adapter position.
     */
    List<VideoObj> listOfvideo;
    List<VideoObj> listOfvideoRelated;
    /**
     * Paging state: curpage counts from 1, perpage is the request size, and totpage is derived
     * from totrowcnt by rounding up.
     */
    int perpage = 10;
    int totpage = 0;
    int curpage = 1;
    int totrowcnt = 0;
    /**
     * Set only when watchVideo(int) opens an item from listOfvideo.
     */
    int curVideopos = -1;
    /**
     * Passed to every KireVideoAdapter created here.
     */
    boolean isTaller = false;
    private FirebaseAnalytics mFirebaseAnalytics;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        mContext = SearchActivity.this;
        Tools.setSystemBarColor(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        EtcUtility etcUtil = new EtcUtility();
        mIsMember = etcUtil.getUserParam(this, mUserParam);

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // The ratio is height over width. Portrait 1080x1920 gives 1.78, which is not below 1.5,
        // so the flag stays false. Portrait 1536x2048 gives 1.33, which sets it. Landscape
        // 1920x1080 gives 0.56, which is not above 0.7.
        float height = metrics.heightPixels;
        float width = metrics.widthPixels;
        float ratio = height / width;
        if (height>width && ratio < 1.5f) {
            isTaller = true;
        }
        if (height<width && ratio > 0.7f) {
            isTaller = true;
        }
        // A tablet resource flag sets isTaller regardless of the measured ratio.
        if(getResources().getBoolean(R.bool.isTablet))
        {
            isTaller = true;
        }

        decorView = getWindow().getDecorView();
        // Starts from the decor view's current flags and ORs in hide-navigation, fullscreen and
        // immersive-sticky, each only on SDK levels that have it.
        uiOption = getWindow().getDecorView().getSystemUiVisibility();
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


        no_result = findViewById(R.id.no_result);


        txtSuggestKeyword = findViewById(R.id.txtSuggestKeyword);

        mEdtSearch = findViewById(R.id.edtSearch);
        mBtnSearch = findViewById(R.id.btnSearch);
        mBtnClose = findViewById(R.id.btnClose);
        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.this.finish();
            }
        });
        // Only the IME search action is consumed. Other actions return false so the default editor
        // handling still runs.
        mEdtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    searchAction();
                    handled = true;
                }
                return handled;
            }
        });
        mBtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                searchAction();
            }
        });
        // Both lists start empty, so watchVideo(int)'s size checks work before any search has
        // returned.
        listOfvideo = new ArrayList<>();
        listOfvideoRelated = new ArrayList<>();
        recyclerView = findViewById(R.id.gridview);
        recyclerView.setHasFixedSize(true);
        // Horizontal orientation makes the result list scroll sideways.
        layoutManager = new LinearLayoutManager(this);
        ((LinearLayoutManager) layoutManager).setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // Suggestions load once per creation; typing or tapping triggers getSearchVideo
        // separately.
        searchKeyword();

    }
    @Override
    protected void onResume()
    {
        // A TimerSetting of 1 shows the lock screen and is cleared back to 0, as in ChildMainActivity.
        if(getApplication() instanceof KireApplication) {
            SharedPreferences pref = getSharedPreferences("pref.pelriza", Context.MODE_PRIVATE);
            int iTimerSetting  = pref.getInt("TimerSetting",0);
            if(iTimerSetting == 1) {
                startActivity(new Intent(this, ProtectingActivity.class));
                SharedPreferences.Editor edit = KireApplication.getAppContext().getSharedPreferences("pref.pelriza", Context.MODE_PRIVATE).edit();
                edit.putInt("TimerSetting", 0);
                edit.commit();
            }
        }
        super.onResume();
    }
    @Override
    protected void onPause()
    {

        super.onPause();
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
    /**
     * Fetches suggested keywords asynchronously. When rscode is 1 and keywords exist, it builds
     * one SpannableStringBuilder with a clickable span per keyword. A failed or unsuccessful call
     * leaves the suggestion text as laid out.
     */
    private void searchKeyword()
    {
        apiInterface = APIClient.getApiClient().create(ApiInterface.class);
        Call<WrapReturnObj> call = apiInterface.search_keyword();
        call.enqueue(new Callback<WrapReturnObj>() {
            @Override
            public void onResponse(Call<WrapReturnObj> call, Response<WrapReturnObj> response) {
                if (response.isSuccessful()) {
                    WrapReturnObj ret = response.body();
                    if (ret.rscode == 1 && !ret.data.equals("")) {
                        searchKeywordList = (ArrayList<String>) ret.data;
                        int keywordCount = searchKeywordList.size();
                        Gson gson = new Gson();
                        // The list is turned into a Gson JsonArray so each element can be read as
                        // an object with a "keyword" field.
                        JsonArray jsonArray = gson.toJsonTree(searchKeywordList, new TypeToken<List<String>>(){}.getType()).getAsJsonArray();
                        if(keywordCount > 0) {
                            SpannableStringBuilder builder = new SpannableStringBuilder("");
                            for (int i=0;i<keywordCount;i++)
                            {
                                final String sKeyword = jsonArray.get(i).getAsJsonObject().get("keyword").getAsString();
                                // Each keyword is padded with two spaces on both sides, and the
                                // span covers the padded text. Keyword "abc" becomes 7 characters
                                // spanning 0 to 7; a following "de" becomes 6 characters spanning
                                // 7 to 13.
                                final String sData = "  " + sKeyword + "  ";
                                builder.append(sData);
                                // each suggested keyword is a clickable span that runs a search
                                builder.setSpan(new ClickableSpan() {
                                    @Override
                                    public void onClick(View widget) {
                                        // The edit box is filled so that a later button press
                                        // searches the same keyword.
                                        mEdtSearch.setText(sKeyword);
                                        hideKeyboard();
                                        getSearchVideo(sKeyword);
                                    }

                                    @Override
                                    public void updateDrawState(TextPaint ds) {

                                    }
                                }, builder.length() - sData.length(), builder.length(), 0 );

                            }
                            // Without LinkMovementMethod, taps on the TextView would not reach the
                            // ClickableSpan handlers.
                            txtSuggestKeyword.setMovementMethod(LinkMovementMethod.getInstance());
                            txtSuggestKeyword.setText(builder, TextView.BufferType.SPANNABLE);
                        }

                    }


                }
            }

            @Override
            public void onFailure(Call<WrapReturnObj> call, Throwable t) {

            }
        });
    }
    /**
     * Uses the focused view's window token; if nothing has focus, the keyboard is left alone.
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    /**
     * Trims before validating, so " a " becomes "a" with length 1 and is rejected with a toast.
     * Only keywords of two or more characters reach getSearchVideo.
     */
    private void searchAction()
    {
        String keyword = mEdtSearch.getText().toString().trim();
        if(keyword.equals("") || keyword.length() < 2)
        {
            Toast.makeText(this, "검색어는 2글자 이상 입력하세요.", Toast.LENGTH_SHORT).show();
        }
        else
        {
            getSearchVideo(keyword);
        }
    }
    /**
     * Loads page one for a keyword and replaces the whole result list. Suggestion taps call it
     * directly, skipping searchAction's length check. It does nothing while bProgress is set and
     * shows a toast when ConstValue reports no connection.
     */
    public void getSearchVideo(final String keyword)
    {
        if(bProgress)
        {
            return;
        }
        if(ConstValue.isConnected(this) == false)
        {
            Toast.makeText(this, "네트워크 연결상태가 좋지 않습니다.\n인터넷 연결상태를 확인하시고 다시 시도해 주세요. \n.", Toast.LENGTH_LONG).show();
            return;
        }
        bProgress = true;
        apiInterface = APIClient.getApiClient().create(ApiInterface.class);
        int mid = 0;
        if(CurData.getUser() != null) {
            if (CurData.getUser().getMid() != null) {
                mid = CurData.getUser().getMid();
            }
        }
        int cidx = 0;
        if(CurData.getCurchild() != null) {
            cidx = CurData.getCurchild().getCidx();
        }

        // Resetting to page 1 keeps a new keyword from continuing the page count of the previous
        // search's loadMore calls.
        curpage = 1;
        Call<WrapReturnObj<VideoListWrap<List<VideoObj>>>> call = null;
        // Sends the page, the page size, a fixed 2, and the current child's cidx, which stays 0
        // when no child is selected.
        call = apiInterface.search(mUserParam,mIsMember, keyword, curpage, perpage, 2, cidx);
        totrowcnt = 0;
        if(call != null) {
            call.enqueue(new Callback<WrapReturnObj<VideoListWrap<List<VideoObj>>>>() {

                @Override
                public void onResponse(Call<WrapReturnObj<VideoListWrap<List<VideoObj>>>> call, Response<WrapReturnObj<VideoListWrap<List<VideoObj>>>> response) {
                    if (response.isSuccessful()) {
                        WrapReturnObj<VideoListWrap<List<VideoObj>>> ret = response.body();
                        if (ret.rscode == 1) {
                            VideoListWrap<List<VideoObj>> lst = ret.data;

                            int total = lst.rowcnt;
                            totrowcnt = total;
                            // Integer division plus a remainder check rounds up. A total of 23
                            // rows with perpage 10 gives 2 with remainder 3, so totpage becomes 3.
                            totpage = total / perpage;
                            if(total % perpage > 0)
                            {
                                totpage++;
                            }
                            listOfvideo = lst.list;

                            // A new adapter is built for each search. Its load-more listener
                            // captures this keyword, so loadMore keeps paging the same query.
                            adapter = new KireVideoAdapter(listOfvideo, mContext, 2, isTaller);
                            adapter.setLoadMoreListener(new KireVideoAdapter.OnLoadMoreListener() {
                                @Override
                                public void onLoadMore() {
                                    // Posting runs the check on a later main-loop pass rather than
                                    // inside the adapter's callback. With totpage 3, loadMore is
                                    // only called while curpage is 1 or 2.
                                    recyclerView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (curpage < totpage) {
                                                loadMore(keyword);
                                            }
                                        }
                                    });
                                }
                            });
                            // An empty first page shows the no-result view; any results hide it.
                            if(listOfvideo.size() < 1)
                            {
                                no_result.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                no_result.setVisibility(View.GONE);
                            }
                            recyclerView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();

                            // Each successful search is reported to the Kakao ad tracker with the
                            // keyword. A Firebase "search" event is also logged, whose search_term
                            // parameter is the literal "search".
                            Search search = new Search();
                            search.tag = "Tag";
                            search.search_string = keyword;
                            KakaoAdTracker.getInstance().sendEvent(search);


                            Bundle params = new Bundle();
                            params.putString("search_term", "search");
                            mFirebaseAnalytics.logEvent("search", params);
                            // Cleared only after the adapter and analytics work, so a load-more
                            // triggered during setup is ignored by bProgress.
                            bProgress = false;
                        } else {
                            bProgress = false;
                            Toast.makeText(SearchActivity.this, ret.msg, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(SearchActivity.this, "서버연결이 원활하지 않습니다.", Toast.LENGTH_SHORT).show();
                        bProgress = false;
                    }
                }

                @Override
                public void onFailure(Call<WrapReturnObj<VideoListWrap<List<VideoObj>>>> call, Throwable t) {

                    // Every transport failure clears the flag and shows the same long toast,
                    // whatever the exception type.
                    bProgress = false;
                    if (t instanceof SocketTimeoutException) {

                    }
                    Toast.makeText(SearchActivity.this, "서버연결이 원활하지 않습니다. 나중에 다시 시도하세요.", Toast.LENGTH_LONG).show();

                }
            });
        }
    }
    /**
     * Appends the next page for the given keyword. curpage is advanced before the request and
     * decremented again on an empty page, an error response or a failure, so the same page is
     * requested on the next attempt.
     */
    public void loadMore(final String keyword)
    {
        if(bProgress)
        {
            return;
        }
        if(ConstValue.isConnected(this) == false)
        {
            Toast.makeText(this, "네트워크 연결상태가 좋지 않습니다.\n인터넷 연결상태를 확인하시고 다시 시도해 주세요. \n.", Toast.LENGTH_LONG).show();
            return;
        }
        bProgress = true;
        apiInterface = APIClient.getApiClient().create(ApiInterface.class);
        int mid = 0;
        if(CurData.getUser() != null) {
            if (CurData.getUser().getMid() != null) {
                mid = CurData.getUser().getMid();
            }
        }
        int cidx = 0;
        if(CurData.getCurchild() != null) {
            cidx = CurData.getCurchild().getCidx();
        }
        curpage++;
        Call<WrapReturnObj<VideoListWrap<List<VideoObj>>>> call = null;
        call = apiInterface.search(mUserParam,mIsMember, keyword, curpage, perpage, 2, cidx);
        if(call != null) {
            call.enqueue(new Callback<WrapReturnObj<VideoListWrap<List<VideoObj>>>>() {

                @Override
                public void onResponse(Call<WrapReturnObj<VideoListWrap<List<VideoObj>>>> call, Response<WrapReturnObj<VideoListWrap<List<VideoObj>>>> response) {
                    // The body and rscode are both checked before anything is read; any other
                    // outcome goes to the rollback branch.
                    if (response.isSuccessful() && response.body() != null && response.body().rscode == 1) {
                        WrapReturnObj<VideoListWrap<List<VideoObj>>> ret = response.body();

                        VideoListWrap<List<VideoObj>> lst = ret.data;

                        int total = lst.rowcnt;
                        List<VideoObj> pageVideos = lst.list;
                        // An empty page undoes the page increment and tells the adapter there is
                        // no more data, which should stop it asking for further pages.
                        if(pageVideos.size() < 1)
                        {
                            curpage--;
                            bProgress = false;
                            adapter.setMoreDataAvailable(false);
                            adapter.notifyDataChanged();
                            return;
                        }

                        // New items are added to the end of listOfvideo and the adapter is
                        // refreshed through its own notifyDataChanged.
                        listOfvideo.addAll(pageVideos);
                        adapter.notifyDataChanged();
                        bProgress = false;
                    } else {
                        curpage--;
                        bProgress = false;
                        Toast.makeText(SearchActivity.this, "서버연결이 원활하지 않습니다.", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<WrapReturnObj<VideoListWrap<List<VideoObj>>>> call, Throwable t) {
                    curpage--;
                    bProgress = false;
                    if (t instanceof SocketTimeoutException) {

                    }
                    Toast.makeText(SearchActivity.this, "서버연결이 원활하지 않습니다. 나중에 다시 시도하세요.", Toast.LENGTH_LONG).show();

                }
            });
        }
    }
    /**
     * Marks video idx as a favorite for the current child and updates listOfvideo at pos from the
     * server result. Non-members get a toast and the item's flag reset to 0. A missing child or a
     * pending request only shows a toast.
     */
    public void addFavorites(int idx, int pos)
    {
        if(mIsMember == 0)
        {
            Toast.makeText(mContext, "로그인 후 이용해 주세요.", Toast.LENGTH_SHORT).show();
            listOfvideo.get(pos).setFavorites(0);
            adapter.notifyDataChanged();
            return;
        }
        if(CurData.getCurchild() == null)
        {
            Toast.makeText(mContext, "아이 등록을 먼저 한 후 이용해 주세요.", Toast.LENGTH_SHORT).show();
            return;
        }
        if(bProgress)
        {
            Toast.makeText(mContext, "처리 중 입니다. 잠시만 기다려주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        int cidx = 0;
        if(CurData.getCurchild() != null) {
            cidx = CurData.getCurchild().getCidx();
        }
        bProgress = true;
        this.apiInterface = APIClient.getApiClient().create(ApiInterface.class);
        Call<WrapReturnObj> call = this.apiInterface.favorites_bychild(this.mUserParam, idx, cidx);
        call.enqueue(new Callback<WrapReturnObj>() {
            @Override
            public void onResponse(Call<WrapReturnObj> call, Response<WrapReturnObj> response) {
                // On an HTTP-level success, rscode 1 sets the item's flag to 1. Any other code
                // resets it to 0 and shows the server's message.
                if(response.isSuccessful())
                {
                    WrapReturnObj ret = response.body();
                    bProgress = false;
                    if(ret.rscode == 1)
                    {
                        listOfvideo.get(pos).setFavorites(1);
                        adapter.notifyDataChanged();
                    }
                    else
                    {
                        listOfvideo.get(pos).setFavorites(0);
                        adapter.notifyDataChanged();
                        Toast.makeText(mContext, ret.msg, Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(mContext, "서버연결이 원활하지 않습니다. 나중에 다시 시도하세요.", Toast.LENGTH_LONG).show();
                    bProgress = false;
                }
            }

            // A transport failure only clears the busy flag; the item's favorites value and the
            // view stay as they were.
            @Override
            public void onFailure(Call<WrapReturnObj> call, Throwable t) {
                bProgress = false;
            }
        });
    }
    /**
     * Mirrors addFavorites with the unfavorite endpoint, using the same member, child and busy
     * checks. On success it sets the item's flag to 0; a server rejection only shows the message
     * and leaves the flag unchanged.
     */
    public void delFavorites(int idx, int pos)
    {
        if(mIsMember == 0)
        {
            Toast.makeText(mContext, "로그인 후 이용해 주세요.", Toast.LENGTH_SHORT).show();
            listOfvideo.get(pos).setFavorites(0);
            adapter.notifyDataChanged();
            return;
        }
        if(CurData.getCurchild() == null)
        {
            Toast.makeText(mContext, "아이 등록을 먼저 한 후 이용해 주세요.", Toast.LENGTH_SHORT).show();
            return ;
        }
        if(bProgress)
        {
            Toast.makeText(mContext, "처리 중 입니다. 잠시만 기다려주세요.", Toast.LENGTH_SHORT).show();
            return ;
        }
        int cidx = 0;
        if(CurData.getCurchild() != null) {
            cidx = CurData.getCurchild().getCidx();
        }
        bProgress = true;
        this.apiInterface = APIClient.getApiClient().create(ApiInterface.class);
        Call<WrapReturnObj> call = this.apiInterface.unfavorites_bychild(this.mUserParam, idx,cidx);
        call.enqueue(new Callback<WrapReturnObj>() {
            @Override
            public void onResponse(Call<WrapReturnObj> call, Response<WrapReturnObj> response) {
                if(response.isSuccessful())
                {
                    WrapReturnObj ret = response.body();
                    bProgress = false;
                    if(ret.rscode == 1)
                    {
                        listOfvideo.get(pos).setFavorites(0);
                        adapter.notifyDataChanged();
                    }
                    else
                    {

                        Toast.makeText(mContext, ret.msg, Toast.LENGTH_LONG).show();
                    }

                }
                else
                {
                    Toast.makeText(mContext, "서버연결이 원활하지 않습니다. 나중에 다시 시도하세요.", Toast.LENGTH_LONG).show();
                    bProgress = false;
                }
            }

            @Override
            public void onFailure(Call<WrapReturnObj> call, Throwable t) {
                bProgress = false;
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Starts VideoActivity for a result, with CLEAR_TOP and the video id, index, position and
     * programId as extras. The entire current listOfvideo is also passed, and the cast needs the
     * list instance to implement Serializable.
     */
    public void watchVideo(String sVideoId, int vidx, int pos, int programId)
    {
        Intent intent = new Intent(SearchActivity.this, VideoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("videoId", sVideoId);
        intent.putExtra("vidx", vidx);
        intent.putExtra("pos", pos);
        intent.putExtra("relatedvideo", programId);
        intent.putExtra("listOfvideo", (Serializable) listOfvideo);
        startActivityForResult(intent, UPDATE_VIEWST);
    }
    /**
     * Chooses the source list by mcurRelatedType and bounds-checks pos against it. A negative or
     * out-of-range position, or a null entry, opens nothing. programId is always passed as 1 from
     * here.
     */
    public void watchVideo(int pos)
    {
        if(mcurRelatedType == 2 && pos > -1 && pos < listOfvideo.size()
                && listOfvideo.get(pos) != null)
        {
            curVideopos = pos;
            watchVideo(listOfvideo.get(pos).videoId, listOfvideo.get(pos).vIdx, pos, 1);
        }
        else if(mcurRelatedType != 2 && pos > -1 && pos < listOfvideoRelated.size()
                && listOfvideoRelated.get(pos) != null)
        {
            watchVideo(listOfvideoRelated.get(pos).videoId, listOfvideoRelated.get(pos).vIdx, pos, 1);
        }
    }

    @Override
    public void onBackPressed() {
        // Back sets RESULT_OK before finishing. The close button only calls finish, so the caller
        // then receives the default cancelled result.
        setResult(RESULT_OK);
        finish();
    }
    public void hideVideo()
    {
    }
}

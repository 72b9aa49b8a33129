/*
 * Shows the signed-in user's payment history as a paged list. On create it reads the stored user
 * parameters and access key, sends anyone without a key to the login screen, and then loads page 1
 * through paymentList. When the adapter reports the end of the list, loadMore fetches the next
 * page and appends it to the same list. The flag bProgress, the page counters and the list field
 * are shared by both request paths and their asynchronous callbacks, all of which run on the main
 * thread.
 */
package kr.co.pelriza.pelriza;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.co.pelriza.pelriza.adapter.PaymentListAdapter;
import kr.co.pelriza.pelriza.config.ConstValue;
import kr.co.pelriza.pelriza.model.PaymentObj;
import kr.co.pelriza.pelriza.model.VideoListWrap;
import kr.co.pelriza.pelriza.model.WrapReturnObj;
import kr.co.pelriza.pelriza.util.APIClient;
import kr.co.pelriza.pelriza.util.ApiInterface;
import kr.co.pelriza.pelriza.util.EtcUtility;
import kr.co.pelriza.pelriza.util.Tools;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentListActivity extends AppCompatActivity {
    private Context mContext = null;
    private ApiInterface apiInterface;
    private RecyclerView recyclerView;
    private PaymentListAdapter adapter;
    ProgressBar progressBar;
    boolean bProgress = false;
    private String mID = null;
    private String mAccessKey = null;

    /**
     * Holds the rows currently shown; replaced by the first page's list and then grown in place by
     * each later page.
     */
    private List<PaymentObj> paymentObj;
    /**
     * Paging state: perpage is the page size sent to the server, totpage is derived from the
     * server's row count, and curpage is the last page requested.
     */
    int perpage = 20;
    int totpage = 0;
    int curpage = 1;
    int totrowcnt = 0;
    HashMap<String,String> mUserParam = new HashMap<>();
    private LinearLayout emptyLayout;
    private TextView emptyView;
    private int mIsMember = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paymentlist);

        initToolbar();
        mContext = this;
        // Fills mUserParam, which is sent unchanged with every paymentList request for page 1 and
        // for later pages.
        mIsMember = (new EtcUtility()).getUserParam(this,mUserParam);
        String sKey = EtcUtility.getAccessKey(mContext);
        // Without a stored access key the login screen is started and setup stops, so the views
        // and the list are never initialised.
        if(sKey == null) {
            startActivity(new Intent(mContext, LoginActivity.class));
            return;
        }
        // The stored key holds the ID and the access key separated by a comma.
        String[] sKeys = sKey.split(",");
        mID = sKeys[0]; mAccessKey = sKeys[1];

        progressBar = findViewById(R.id.progress_bar);
        emptyLayout = findViewById(R.id.empty_layout);
        emptyView = findViewById(R.id.empty_view);
        recyclerView = findViewById(R.id.paymentlist);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(false);

        // This empty adapter is not attached; the RecyclerView first gets an adapter when page 1
        // arrives with at least one row.
        paymentObj = new ArrayList<>();
        adapter = new PaymentListAdapter(paymentObj, mContext);
        paymentList();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this, R.color.colorBtn);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // The toolbar's up arrow arrives as android.R.id.home and closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            Toast.makeText(getApplicationContext(), item.getTitle() + " clicked", Toast.LENGTH_SHORT).show();
        }

        return super.onOptionsItemSelected(item);
    }

    public void paymentList(){
        if(bProgress) { Toast.makeText(mContext, "처리 중 입니다. 잠시만 기다려주세요.", Toast.LENGTH_LONG).show(); return;}
        if(!ConstValue.isConnected(mContext)) {
            Toast.makeText(mContext,"네트워크 연결상태가 좋지 않습니다.\n인터넷 연결상태를 확인하시고 다시 시도해 주세요. \n.", Toast.LENGTH_LONG).show();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        apiInterface = APIClient.getApiClient().create(ApiInterface.class);

        // A fresh load always restarts paging from page 1.
        curpage = 1;
        Call<WrapReturnObj<VideoListWrap<List<PaymentObj>>>> call = apiInterface.paymentList(mUserParam,curpage,perpage);
        call.enqueue(new Callback<WrapReturnObj<VideoListWrap<List<PaymentObj>>>>() {
            @Override
            public void onResponse(Call<WrapReturnObj<VideoListWrap<List<PaymentObj>>>> call, Response<WrapReturnObj<VideoListWrap<List<PaymentObj>>>> response) {
                if (response.isSuccessful()) {
                    WrapReturnObj<VideoListWrap<List<PaymentObj>>> mResult = response.body();
                    // A successful HTTP response with an rscode other than 1 only hides the
                    // progress bar and shows no message.
                    if(mResult.rscode == 1){
                        VideoListWrap<List<PaymentObj>> videoWrap = mResult.data;
                        totrowcnt = videoWrap.rowcnt;
                        // Rounds up to whole pages: 45 rows at 20 per page gives 45/20 = 2 with
                        // remainder 5, so totpage becomes 3.
                        totpage = (totrowcnt/perpage);
                        if(totrowcnt%perpage > 0) totpage++;
                        paymentObj = videoWrap.list;
                        // A new adapter is built around the server's list, so later appends
                        // through paymentObj go into the list this adapter was given.
                        adapter = new PaymentListAdapter(paymentObj, mContext);

                        adapter.setLoadMoreListener(new PaymentListAdapter.OnLoadMoreListener() {
                            @Override
                            public void onLoadMore() {
                                // Posting defers loadMore to a later turn of the UI thread, so the
                                // request starts outside the adapter callback that asked for more
                                // rows.
                                recyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Stops at the last page: with totpage 3, more rows are
                                        // requested only while curpage is 1 or 2.
                                        if(curpage < totpage) loadMore();
                                    }
                                });
                            }
                        });
                        bProgress = false;
                        progressBar.setVisibility(View.GONE);
                        // An empty first page hides the list and shows the empty-state layout
                        // instead of attaching the adapter.
                        if (paymentObj.size() < 1) {
                            recyclerView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            recyclerView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    }else {
                        bProgress = false;
                        progressBar.setVisibility(View.GONE);
                    }
                }else{
                    bProgress = false;
                    progressBar.setVisibility(View.GONE);
                    Toast toast = Toast.makeText(mContext, "서버연결 오류가 있습니다.\n나중에 다시 시도하세요.", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();
                }
            }

            @Override
            public void onFailure(Call<WrapReturnObj<VideoListWrap<List<PaymentObj>>>> call, Throwable t) {
                bProgress = false;
                progressBar.setVisibility(View.GONE);
                if(t instanceof SocketTimeoutException){

                }
                Toast.makeText(mContext,"서버연결이 원활하지 않습니다. 나중에 다시 시도하세요.",Toast.LENGTH_LONG).show();
            }
        });
    }

    public void loadMore() {

        // Repeated triggers while a page is in flight are dropped silently, unlike paymentList,
        // which shows a toast.
        if(bProgress) return;
        if(!ConstValue.isConnected(mContext)) {
            Toast.makeText(mContext,"네트워크 연결상태가 좋지 않습니다.\n인터넷 연결상태를 확인하시고 다시 시도해 주세요. \n.", Toast.LENGTH_LONG).show();
            return;
        }

        // Set before the request so that scroll events arriving before the response do not request
        // the same page twice.
        bProgress = true;
        apiInterface = APIClient.getApiClient().create(ApiInterface.class);
        // The page number is advanced before the call, and each failure branch below steps it back
        // so the same page is requested again next time.
        curpage++;
        Call<WrapReturnObj<VideoListWrap<List<PaymentObj>>>> call = apiInterface.paymentList(mUserParam,curpage,perpage);
        if(call!=null){
            call.enqueue(new Callback<WrapReturnObj<VideoListWrap<List<PaymentObj>>>>() {
                @Override
                public void onResponse(Call<WrapReturnObj<VideoListWrap<List<PaymentObj>>>> call, Response<WrapReturnObj<VideoListWrap<List<PaymentObj>>>> response) {
                    if (response.isSuccessful()) {
                        WrapReturnObj<VideoListWrap<List<PaymentObj>>> mResult = response.body();
                        if(mResult.rscode == 1){
                            VideoListWrap<List<PaymentObj>> videoWrap = mResult.data;
                            int totcnt = videoWrap.rowcnt;
                            List<PaymentObj> list = videoWrap.list;
                            // An empty page means the server has nothing more: curpage is rolled
                            // back and the adapter is told that no more data is available.
                            if (list.size() < 1) {
                                curpage--;
                                bProgress = false;
                                adapter.setMoreDataAvailable(false);
                                adapter.notifyDataChanged();
                            } else {
                                paymentObj.addAll(list);
                                adapter.notifyDataChanged();
                                bProgress = false;
                            }
                        }else {
                            curpage--;
                            bProgress = false;
                            Toast.makeText(mContext, "오류가 있습니다.", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        curpage--;
                        Toast toast = Toast.makeText(mContext, "서버연결이 원활하지 않습니다.", Toast.LENGTH_SHORT);
                        toast.show();
                        bProgress = false;
                    }
                }

                @Override
                public void onFailure(Call<WrapReturnObj<VideoListWrap<List<PaymentObj>>>> call, Throwable t) {
                    bProgress = false;
                    if(t instanceof SocketTimeoutException){
                    }
                    Toast.makeText(mContext,"서버연결이 원활하지 않습니다. 나중에 다시 시도하세요.",Toast.LENGTH_LONG).show();
                }
            });
        }
    }


}

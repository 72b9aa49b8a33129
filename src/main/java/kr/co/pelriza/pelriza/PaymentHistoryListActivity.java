/*
 * Shows the payment history for one order and product as a paged list. The order id, product name
 * and product id arrive as intent extras; they are shown in the header and sent as filters with
 * each list request. onCreate loads the user parameters and access key, binds the views, then
 * calls paymentHistoryList to fetch page 1 and build the adapter. Further pages come from
 * loadMore, which the adapter's load-more callback starts and which appends to the same list. The
 * bProgress flag and the curpage and totpage counters are shared by these calls and keep page
 * requests in order.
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

import kr.co.pelriza.pelriza.adapter.PaymentHistoryListAdapter;
import kr.co.pelriza.pelriza.config.ConstValue;
import kr.co.pelriza.pelriza.model.PaymentHistoryObj;
import kr.co.pelriza.pelriza.model.VideoListWrap;
import kr.co.pelriza.pelriza.model.WrapReturnObj;
import kr.co.pelriza.pelriza.util.APIClient;
import kr.co.pelriza.pelriza.util.ApiInterface;
import kr.co.pelriza.pelriza.util.EtcUtility;
import kr.co.pelriza.pelriza.util.Tools;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentHistoryListActivity extends AppCompatActivity {

    ProgressBar progressBar;
    private Context mContext = null;
    private ApiInterface apiInterface;

    private String mID = null;
    private String mAccessKey = null;

    /**
     * Guards against overlapping requests. loadMore sets it before its call, and every response or
     * failure path in the three request methods clears it.
     */
    boolean bProgress = false;
    /**
     * Page size sent with each list request; it is also the divisor used to compute totpage.
     */
    int perpage = 20;
    /**
     * Number of pages, derived from the server's row count. It is compared with curpage so that
     * load-more stops after the last page.
     */
    int totpage = 0;
    /**
     * One-based index of the last page requested. paymentHistoryList resets it to 1, and loadMore
     * increments it before each request.
     */
    int curpage = 1;
    int totrowcnt = 0;
    /**
     * Filled in place by EtcUtility.getUserParam in onCreate and sent unchanged as the common
     * parameter set of every API call here.
     */
    HashMap<String, String> mUserParam = new HashMap<>();
    private int mIsMember = 0;

    private String mOrderId = "";
    private String mProduct = "";
    private String mProductId = "";

    private RecyclerView recyclerView;
    /**
     * Backing list for the adapter. paymentHistoryList replaces it with page 1, and loadMore
     * appends later pages to it.
     */
    private List<PaymentHistoryObj> paymentHistoryObj;
    private PaymentHistoryListAdapter adapter;

    private LinearLayout emptyLayout;
    private TextView emptyView;
    private TextView mTxtOrderid;
    private TextView mTxtProduct;
    private TextView mTxtTotalCnt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paymenthistorylist);
        initToolbar();

        mContext = this;

        EtcUtility et = new EtcUtility();
        // getUserParam writes the user's parameters into mUserParam; its int result is kept in
        // mIsMember.
        mIsMember = et.getUserParam(this, mUserParam);

        String accessKey = EtcUtility.getAccessKey(mContext);
        // With no stored access key, the login screen is opened and setup stops before any view is
        // bound or request is sent.
        if (accessKey == null) {
            Intent intent = new Intent(mContext, LoginActivity.class);
            startActivity(intent);
            return;
        } else {
            // The stored key holds two comma-separated parts: the first becomes mID and the second
            // mAccessKey. A value without a comma would leave ret with one element.
            String[] ret = accessKey.split(",");
            mID = ret[0];
            mAccessKey = ret[1];
        }

        // getStringExtra yields null for any extra the caller did not set, so the header texts and
        // request filters can be null.
        Intent intent = getIntent();
        mOrderId = intent.getStringExtra("order_id");
        mProduct = intent.getStringExtra("product");
        mProductId = intent.getStringExtra("product_id");

        progressBar = findViewById(R.id.progress_bar);
        emptyLayout = findViewById(R.id.empty_layout);
        emptyView = findViewById(R.id.empty_view);
        mTxtProduct = findViewById(R.id.txtProduct);
        mTxtProduct.setText(mProduct);
        mTxtOrderid = findViewById(R.id.txtOrderid);
        mTxtOrderid.setText(mOrderId);
        mTxtTotalCnt = findViewById(R.id.txtTotalCnt);

        recyclerView = findViewById(R.id.paymentlist);

        LinearLayoutManager layoutManager =
                new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);

        paymentHistoryObj = new ArrayList<>();
        adapter = new PaymentHistoryListAdapter(paymentHistoryObj, mContext);

        // Runs last because its callbacks use progressBar, mTxtTotalCnt, recyclerView and
        // emptyLayout, which must already be bound.
        paymentHistoryList();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // Clearing the title leaves only the navigation arrow on the toolbar.
            getSupportActionBar().setTitle(null);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this, R.color.colorBtn);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar arrow reports the home id, which closes this screen. Any other item only
        // shows a toast with its title.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            Toast.makeText(getApplicationContext(), item.getTitle() + " clicked", Toast.LENGTH_SHORT).show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts mUserParam to the expire-day endpoint. Every outcome only hides the progress bar and
     * clears bProgress, and only the HTTP-error and failure paths show a toast. Nothing in the
     * response body is read.
     */
    public void getExpireday() {
        if (bProgress) {
            Toast.makeText(mContext, "처리 중 입니다. 잠시만 기다려주세요.", Toast.LENGTH_LONG).show();
            return;
        }

        if (!ConstValue.isConnected(mContext)) {
            Toast.makeText(mContext, "네트워크 연결상태가 좋지 않습니다.\n인터넷 연결상태를 확인하시고 다시 시도해 주세요. \n.", Toast.LENGTH_LONG).show();
            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        apiInterface = APIClient.getApiClient().create(ApiInterface.class);

        Call<WrapReturnObj> call = apiInterface.paymentExpireday(mUserParam);

        call.enqueue(new Callback<WrapReturnObj>() {
            @Override
            public void onResponse(Call<WrapReturnObj> call, Response<WrapReturnObj> response) {
                if (response.isSuccessful()) {
                    if (response.body().rscode == 1) {
                        bProgress = false;
                        progressBar.setVisibility(View.GONE);
                    } else {
                        bProgress = false;
                        progressBar.setVisibility(View.GONE);
                    }
                } else {
                    bProgress = false;
                    progressBar.setVisibility(View.GONE);
                    Toast toast = Toast.makeText(mContext, "서버연결 오류가 있습니다.\n나중에 다시 시도하세요.", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
            @Override
            public void onFailure(Call<WrapReturnObj> call, Throwable t) {
                bProgress = false;
                progressBar.setVisibility(View.GONE);
                if (t instanceof SocketTimeoutException) {
                }
                Toast.makeText(mContext, "서버연결이 원활하지 않습니다. 나중에 다시 시도하세요.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Loads page 1 and rebuilds the adapter. Calling it again discards any pages already added by
     * loadMore, because both the list and the adapter are replaced.
     */
    public void paymentHistoryList() {
        if (bProgress) {
            Toast.makeText(mContext, "처리 중 입니다. 잠시만 기다려주세요.", Toast.LENGTH_LONG).show();
            return;
        }

        if (!ConstValue.isConnected(mContext)) {
            Toast.makeText(mContext, "네트워크 연결상태가 좋지 않습니다.\n인터넷 연결상태를 확인하시고 다시 시도해 주세요. \n.", Toast.LENGTH_LONG).show();
            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        apiInterface = APIClient.getApiClient().create(ApiInterface.class);

        // Always restarts at page 1, so a later loadMore asks for page 2.
        curpage = 1;
        Call<WrapReturnObj<VideoListWrap<List<PaymentHistoryObj>>>> call = apiInterface.paymentHistoryList(mUserParam, mProductId, mOrderId, curpage, perpage);

        call.enqueue(new Callback<WrapReturnObj<VideoListWrap<List<PaymentHistoryObj>>>>() {
            @Override
            public void onResponse(Call<WrapReturnObj<VideoListWrap<List<PaymentHistoryObj>>>> call, Response<WrapReturnObj<VideoListWrap<List<PaymentHistoryObj>>>> response) {
                if (response.isSuccessful()) {
                    WrapReturnObj obj = response.body();
                    if (obj.rscode == 1) {
                        VideoListWrap data = (VideoListWrap)obj.data;
                        totrowcnt= data.rowcnt;
                        // Ceiling division: 45 rows with perpage 20 give 45/20 = 2, and the
                        // remainder 5 adds one more page, so totpage is 3. Exactly 40 rows give 2
                        // with no extra page.
                        totpage = totrowcnt / perpage;
                        if ((totrowcnt % perpage) > 0) totpage++;

                        mTxtTotalCnt.setText(totrowcnt + "개");

                        // The field now points to the server's list, and the new adapter below is
                        // built on that same list, so loadMore's addAll acts on the list the
                        // adapter was given.
                        paymentHistoryObj = (List<PaymentHistoryObj>) data.list;

                        adapter = new PaymentHistoryListAdapter(paymentHistoryObj, mContext);
                        adapter.setLoadMoreListener(new PaymentHistoryListAdapter.OnLoadMoreListener() {
                            @Override
                            public void onLoadMore() {
                                // Posting defers loadMore to a later pass of the main loop instead
                                // of running it inside the adapter's callback.
                                recyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Stops requesting once the last page counted from rowcnt
                                        // has been asked for. With totpage 3, loadMore runs for
                                        // pages 2 and 3 only.
                                        if (curpage < totpage) loadMore();
                                    }
                                });
                            }
                        });

                        bProgress = false;
                        progressBar.setVisibility(View.GONE);

                        // With no rows the adapter is never attached; the list is hidden and the
                        // empty layout is shown.
                        if (paymentHistoryObj.size() < 1) {
                            recyclerView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            recyclerView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        bProgress = false;
                        progressBar.setVisibility(View.GONE);
                    }
                } else {
                    bProgress = false;
                    progressBar.setVisibility(View.GONE);
                    Toast toast = Toast.makeText(mContext, "서버연결 오류가 있습니다.\n나중에 다시 시도하세요.", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
            @Override
            public void onFailure(Call<WrapReturnObj<VideoListWrap<List<PaymentHistoryObj>>>> call, Throwable t) {
                bProgress = false;
                progressBar.setVisibility(View.GONE);
                if (t instanceof SocketTimeoutException) {
                }
                Toast.makeText(mContext, "서버연결이 원활하지 않습니다. 나중에 다시 시도하세요.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Fetches the next page and appends it. curpage is raised before the request and lowered again
     * on an empty page, a non-1 rscode, an HTTP error or a failure, so a retry asks for the same
     * page.
     */
    public void loadMore() {
        // Returns quietly, with no toast, because it is driven by scrolling and can be triggered
        // often.
        if (bProgress) return;

        if (!ConstValue.isConnected(mContext)) {
            Toast.makeText(mContext, "네트워크 연결상태가 좋지 않습니다.\n인터넷 연결상태를 확인하시고 다시 시도해 주세요. \n.", Toast.LENGTH_LONG).show();
            return;
        }

        // Set before the request so a second scroll trigger cannot ask for the same page while
        // this one is pending.
        bProgress = true;

        apiInterface = APIClient.getApiClient().create(ApiInterface.class);
        curpage++;

        Call<WrapReturnObj<VideoListWrap<List<PaymentHistoryObj>>>> call = apiInterface.paymentHistoryList(mUserParam, mProductId, mOrderId, curpage, perpage);
        if (call != null) {
            call.enqueue(new Callback<WrapReturnObj<VideoListWrap<List<PaymentHistoryObj>>>>() {
                @Override
                public void onResponse(Call<WrapReturnObj<VideoListWrap<List<PaymentHistoryObj>>>> call, Response<WrapReturnObj<VideoListWrap<List<PaymentHistoryObj>>>> response) {
                    if (response.isSuccessful()) {
                        WrapReturnObj obj = response.body();
                        if (obj.rscode == 1) {
                            VideoListWrap data = (VideoListWrap)obj.data;
                            int rowcnt = data.rowcnt;
                            List<PaymentHistoryObj> list = (List<PaymentHistoryObj>) data.list;

                            // An empty page means no more data: the page number is rolled back and
                            // the adapter is told to stop offering load-more.
                            if (list.size() < 1) {
                                curpage--;
                                bProgress = false;
                                adapter.setMoreDataAvailable(false);
                                adapter.notifyDataChanged();
                                return;
                            }

                            // Appends in place to the list the adapter was built with;
                            // notifyDataChanged then makes the adapter redraw.
                            paymentHistoryObj.addAll(list);

                            adapter.notifyDataChanged();
                            bProgress = false;
                        }else {
                            // A non-1 rscode also rolls back the page, so the next trigger repeats
                            // the request.
                            curpage--;
                            bProgress = false;
                            Toast.makeText(mContext, "오류가 있습니다.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // An HTTP error rolls the page back as well.
                        curpage--;
                        Toast.makeText(mContext, "서버연결이 원활하지 않습니다.", Toast.LENGTH_SHORT).show();
                        bProgress = false;
                    }
                }

                @Override
                public void onFailure(Call<WrapReturnObj<VideoListWrap<List<PaymentHistoryObj>>>> call, Throwable t) {
                    // A transport failure rolls the page back as well.
                    curpage--;
                    bProgress = false;
                    if (t instanceof SocketTimeoutException) {
                    }
                    Toast.makeText(mContext, "서버연결이 원활하지 않습니다. 나중에 다시 시도하세요.", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Returning true without inflating anything leaves the options menu with no items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

}

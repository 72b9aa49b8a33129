/*
 * Runs the subscription purchase screen. On creation it checks for a stored login key, hides the
 * system bars, wires the buttons and connects to Google Play Billing; once connected it fetches
 * the subscription product details. A separate server call, monthlyPaymentCheck, sets
 * mMonthlyCheck, which decides whether the plan and coupon buttons start a purchase or only show a
 * server message. A finished purchase goes to onPurchasesUpdated, which stores the SKU and token
 * in fields and then calls paymentResult for server verification and handlePurchase to acknowledge
 * or consume. Server results are shown in dialogs that may move to another screen and finish this
 * one.
 */
package kr.co.pelriza.pelriza;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kakao.ad.tracker.KakaoAdTracker;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.co.pelriza.pelriza.config.ConstValue;
import kr.co.pelriza.pelriza.model.CurData;
import kr.co.pelriza.pelriza.model.WrapReturnObj;
import kr.co.pelriza.pelriza.util.APIClient;
import kr.co.pelriza.pelriza.util.ApiInterface;
import kr.co.pelriza.pelriza.util.EtcUtility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implementing PurchasesUpdatedListener and passing this to the billing builder routes every
 * purchase outcome to onPurchasesUpdated.
 */
public class PaymentActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    private FirebaseAnalytics mFirebaseAnalytics;
    private ApiInterface apiInterface;
    /**
     * Both parts come from splitting the stored access key in onCreate and are sent with each
     * payment verification.
     */
    private String mID = null, mAccessKey = null;
    private Context mContext = null;
    private String mErrMsg = null;
    private boolean mRet = true;
    /**
     * Reused by each paymentResult call, which clears it first so keys from an earlier purchase
     * are dropped.
     */
    private HashMap<String, String> mPostParam = new HashMap<>();

    private BillingClient billingClient;
    private List<String> skuList = new ArrayList<>();
    /**
     * These stay null until the product query callback in getSubsProductList matches a returned
     * SKU to its field.
     */
    SkuDetails skuDetails1000, skuDetails3000, skuDetailsMonthly1, skuDetailsMonthly6, skuDetailsMonthly12;
    /**
     * Compared against SkuDetails.getSku() when product details arrive and against the purchased
     * SKU in handlePurchase.
     */
    private String skuID1000 = "point_1000", skuID3000 = "point_3000", skuIDMonthly1 = "monthly1", skuIDMonthly6 = "monthly6", skuIDMonthly12 = "monthly12";
    /**
     * mPurchaseItem starts as the one-month plan and is overwritten by each completed purchase.
     * mCheckMsg holds the server message shown while mMonthlyCheck is true.
     */
    private String mPurchaseItem = skuIDMonthly1, mPurchaseToken = "", mCheckMsg = "";
    /**
     * Set true when a verification request starts and reset on each response path.
     */
    boolean bprogress = false;
    boolean isTaller = false;
    private ImageButton mBtnClose;
    private Button mBtnMonthly1left, mBtnMonthly1right, mBtnMonthly12left, mBtnMonthly12right, mBtnCoupon, mBtnPaymentManage;
    private int uiOption;
    private View decorView;
    HashMap<String, String> mUserParam = new HashMap<>();
    private int     mIsMember = 0;
    /**
     * Starts false, so the buttons purchase until the server reply says otherwise. While true, the
     * plan and coupon buttons show mCheckMsg instead.
     */
    private Boolean mMonthlyCheck = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        mContext = this;
        // Fills mUserParam, which is sent as-is by the monthly check and event requests.
        mIsMember = new EtcUtility().getUserParam(this, mUserParam);
        String accessKey = EtcUtility.getAccessKey(mContext);
        // Without a stored key the screen sends the user to login and returns at once, so billing
        // and the buttons are never set up.
        if (accessKey == null) {
            Intent intent = new Intent(mContext, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        // Expects the form "id,key" with at least one comma. For example "u1,k9" gives mID "u1"
        // and mAccessKey "k9".
        String[] aData = accessKey.split(",");
        mID = aData[0]; mAccessKey = aData[1];

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Detect Device Taller or not.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        float fHeight = displayMetrics.heightPixels;
        float fWidth = displayMetrics.widthPixels;
        // The ratio is height over width. Portrait 1024x768 gives 1.33, which is below 1.5, so the
        // flag is set. Portrait 1920x1080 gives 1.78, so it is not. Landscape 1920 wide by 1080
        // high gives 0.56, not above 0.7, so it stays false. Tablets always set it.
        float ratio = fHeight / fWidth;
        if (fHeight > fWidth && ratio < 1.5f) isTaller = true;
        if (fHeight < fWidth && ratio > 0.7f) isTaller = true;
        if (getResources().getBoolean(R.bool.isTablet)) isTaller = true;

        // Hide navigation bar
        decorView = getWindow().getDecorView();
        // Starts from the current flags so bits already set are kept. The OR steps below only add
        // bits.
        uiOption = getWindow().getDecorView().getSystemUiVisibility();

        // Each flag is added only on the API level that introduced it, so older devices never
        // receive flags they do not know.
        if (Build.VERSION.SDK_INT >= 14) uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if (Build.VERSION.SDK_INT >= 16) uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= 19) uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        decorView.setSystemUiVisibility(uiOption);

        // Button Initialize
        mBtnClose = findViewById(R.id.btnClose);
        mBtnMonthly1left = findViewById(R.id.btnMonthly1left);
        mBtnMonthly1right = findViewById(R.id.btnMonthly1right);
        mBtnMonthly12left = findViewById(R.id.btnMonthly12left);
        mBtnMonthly12right = findViewById(R.id.btnMonthly12right);
        mBtnCoupon = findViewById(R.id.btnCoupon);
        mBtnPaymentManage = findViewById(R.id.btnPaymentManage);

        // Button Event Connect
        mBtnClose.setOnClickListener(onButtonClick);
        mBtnMonthly1left.setOnClickListener(onButtonClick);
        mBtnMonthly1right.setOnClickListener(onButtonClick);
        mBtnMonthly12left.setOnClickListener(onButtonClick);
        mBtnMonthly12right.setOnClickListener(onButtonClick);
        mBtnCoupon.setOnClickListener(onButtonClick);
        mBtnPaymentManage.setOnClickListener(onButtonClick);

        // Init Google Payment Service
        billingClient = BillingClient.newBuilder(mContext).enablePendingPurchases().setListener(this).build();
        // The connection is asynchronous. Product details are queried only from the OK branch,
        // because getSubsProductList checks isReady and would otherwise only log.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d("payment", "BILLING | startConnection | RESULT OK");
                    getSubsProductList();
                } else {
                    Log.d("payment", "BILLING | startConnection | RESULT: " + billingResult.getResponseCode());
                    Toast.makeText(mContext, "구글 플레이에 결제 계정을 연결하세요.\n결제 서버 접속에 실패하였습니다.", Toast.LENGTH_LONG).show();
                    // A failed setup closes the screen, since no purchase could be launched
                    // without a connection.
                    finish(); return;
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d("payment", "BILLING | onBillingServiceDisconnected | DISCONNECTED");
                Toast.makeText(mContext, "구글 결제 서버와 접속이 끊어졌습니다.\n잠시 뒤 다시 시도해 주세요.", Toast.LENGTH_LONG).show();
                // A lost connection also closes the screen. Reconnection is not attempted.
                finish(); return;
            }
        });

        // onResume runs this check again right after onCreate, so a first start sends two
        // monthly-check requests.
        monthlyPaymentCheck();

        CurData.getUser().getPayed_st();
    }


    public void onDestroy() { super.onDestroy(); }

    @Override
    public void onStart() { super.onStart(); }

    @Override
    public void onStop() { super.onStop(); }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecking on every return to the foreground, for example after CouponActivity, keeps
        // mMonthlyCheck in line with the server.
        monthlyPaymentCheck();
    }

    public void onBackPressed() { super.onBackPressed(); }

    // Button Event Handler
    private View.OnClickListener onButtonClick = new View.OnClickListener() {
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.btnClose:
                    finish();
                    break;
                // The left and right buttons of a plan share one case, so both act the same way.
                case R.id.btnMonthly12left:
                case R.id.btnMonthly12right:
                    if (mMonthlyCheck) showDialog(mCheckMsg, false);
                    else purchase(skuDetailsMonthly12);
                    break;
                case R.id.btnMonthly1left:
                case R.id.btnMonthly1right:
                    if (mMonthlyCheck) showDialog(mCheckMsg, false);
                    else purchase(skuDetailsMonthly1);
                    break;
                case R.id.btnCoupon:
                    if (mMonthlyCheck) showDialog(mCheckMsg, false);
                    else {
                        Intent intent_coupon = new Intent(mContext, CouponActivity.class);
                        // CLEAR_TOP reuses an existing CouponActivity in the task instead of
                        // stacking another.
                        intent_coupon.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent_coupon);
                    }
                    break;
                case R.id.btnPaymentManage:
                    // Opens the Play Store subscription management page through ACTION_VIEW. This
                    // is not blocked by mMonthlyCheck.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/account/subscriptions"));
                    mContext.startActivity(browserIntent);
                    break;
            }
        }
    };

    // Check monthly payment status
    public void monthlyPaymentCheck() {
        // When offline it shows a toast and returns, and mMonthlyCheck keeps its previous value.
        if (!ConstValue.isConnected(mContext)) {
            Toast.makeText(mContext, "네트워크 연결상태가 좋지 않습니다.\n인터넷 연결상태를 확인하시고 다시 시도해 주세요. \n.", Toast.LENGTH_LONG).show();
            return;
        }
        String android_id = EtcUtility.getDeviceId(this);
        apiInterface = APIClient.getApiClient().create(ApiInterface.class);
        Call<WrapReturnObj> call = apiInterface.monthlypaymentcheck(mUserParam, android_id);
        call.enqueue(new Callback<WrapReturnObj>() {
            @Override
            public void onResponse(Call<WrapReturnObj> call, Response<WrapReturnObj> response) {
                if (response.isSuccessful()) {
                    WrapReturnObj wrapRetObj = response.body();
                    // rscode 1 blocks purchases and keeps the server message for the buttons.
                    // rscode 0 allows them. Any other code allows purchases and shows the message
                    // with bExit true, which leads to ChildMainActivity. An empty message shows
                    // nothing.
                    if (wrapRetObj.rscode == 1) {
                        mMonthlyCheck = true;
                        mCheckMsg = wrapRetObj.msg;
                    } else if (wrapRetObj.rscode == 0) {
                        mMonthlyCheck = false;
                    } else {
                        mMonthlyCheck = false;
                        String msg = wrapRetObj.msg;
                        if (!msg.equals("")) showDialog(msg, true);
                    }
                } else {
                    // A non-2xx reply leaves mMonthlyCheck unchanged and only shows a centered
                    // toast.
                    Toast toast = Toast.makeText(mContext, "서버연결 오류가 있습니다.\n나중에 다시 시도하세요.", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0); toast.show();
                }
            }

            @Override
            public void onFailure(Call<WrapReturnObj> call, Throwable t) {
                if (t instanceof SocketTimeoutException) {}
                // Timeouts and all other failures get the same toast. The flag is left as it was.
                Toast.makeText(mContext, "서버연결이 원활하지 않습니다. 나중에 다시 시도하세요.", Toast.LENGTH_LONG).show();
            }
        });
    }

    // Get List of Google Payment Product
    public void getSubsProductList() {
        // Monthly Subscription
        skuList.add(skuIDMonthly1); skuList.add(skuIDMonthly6); skuList.add(skuIDMonthly12);
        // The three monthly SKUs are queried as SUBS items in one request.
        if (billingClient.isReady()) {
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);

            billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    // Returned details are matched to fields by SKU. A SKU not among the three is
                    // ignored, and a failed query leaves every field null.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                        for (SkuDetails skuDetails : skuDetailsList) {
                            String sku = skuDetails.getSku();
                            String price = skuDetails.getPrice();
                            if (skuIDMonthly1.equals(sku)) { skuDetailsMonthly1 = skuDetails; }
                            else if (skuIDMonthly6.equals(sku)) { skuDetailsMonthly6 = skuDetails; }
                            else if (skuIDMonthly12.equals(sku)) { skuDetailsMonthly12 = skuDetails; }
                        }
                    }
                }
            });

        } else {
            Log.d("payment", "Billing Client not ready");
        }
    }

    /**
     * Asks the server about a subscription event, with the same offline guard and error toasts as
     * the monthly check.
     */
    public void subscriptionEvent() {
        if (!ConstValue.isConnected(mContext)) {
            Toast.makeText(mContext, "네트워크 연결상태가 좋지 않습니다.\n인터넷 연결상태를 확인하시고 다시 시도해 주세요. \n.", Toast.LENGTH_LONG).show();
            return;
        }

        apiInterface = APIClient.getApiClient().create(ApiInterface.class);
        Call<WrapReturnObj> call = apiInterface.subscriptionevent(mUserParam);

        call.enqueue(new Callback<WrapReturnObj>() {
            @Override
            public void onResponse(Call<WrapReturnObj> call, Response<WrapReturnObj> response) {
                if (response.isSuccessful()) {
                    WrapReturnObj wrapRetObj = response.body();

                    // Only rscode 1 shows the promotion dialog. -1 and every other code do
                    // nothing.
                    switch (wrapRetObj.rscode) {
                        case 1: /*-EBS 한글이 야호 세트 EBS 수학이 야호 세트*/
                            showPresentDialog("12개월 정기구독 결제시\n100명 선착순 이벤트!!  \n\n" +
                                    "선착순 3명\n" +
                                    "-EBS 한글이 야호 세트(3만원 상당) \n" +
                                    "선착순 97명 \n" +
                                    "-EBS 수학이 야호 세트(2만원 상당)", false);
                            break;
                        case -1:
                            break;
                        default:
                            break;
                    }
                } else {
                    // 서버 전송 실패 or 서버 점검 중 or 서버 시스템 ERROR
                    Toast toast = Toast.makeText(mContext, "서버연결 오류가 있습니다.\n나중에 다시 시도하세요.", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0); toast.show();
                    return;
                }
            }

            @Override
            public void onFailure(Call<WrapReturnObj> call, Throwable t) {
                if (t instanceof SocketTimeoutException) {}
                Toast.makeText(mContext, "서버연결이 원활하지 않습니다. 나중에 다시 시도하세요.", Toast.LENGTH_LONG).show();
            }
        });

    }

    // Purchase in Google Payment
    public void purchase(SkuDetails skuDetails) {
        // launchBillingFlow only opens the Play purchase UI. The result of the purchase itself
        // arrives later in onPurchasesUpdated, not in the returned BillingResult.
        BillingFlowParams flowParams = BillingFlowParams
                .newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        BillingResult responseCode = billingClient.launchBillingFlow(this, flowParams);


        Bundle bundle = new Bundle();
        // BEGIN_CHECKOUT is logged with an empty bundle as soon as the flow launches, whether or
        // not the user completes it.
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, bundle);
    }

    // Google Payment Callback
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                purchases != null) {
            // For each purchase the SKU and token are written to fields first, because
            // paymentResult copies them into the request when it is called and handlePurchase
            // branches on mPurchaseItem.
            for (Purchase purchase : purchases) {
                Log.d("payment", purchase.getSku());
                // Passes the raw purchase JSON to the Kakao ad tracker before verification.
                KakaoAdTracker.getInstance().sendInAppPurchaseData(purchase.getOriginalJson());
                mPurchaseItem = purchase.getSku();
                mPurchaseToken = purchase.getPurchaseToken();
                paymentResult();
                handlePurchase(purchase);

                Bundle bundle = new Bundle();
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, bundle);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Toast.makeText(mContext, "결제가 취소되었습니다.", Toast.LENGTH_SHORT).show();
        } else {
            // Handle any other error codes.
            Toast.makeText(mContext, "결제가 취소되었습니다.", Toast.LENGTH_SHORT).show();
        }
    }

    private void handlePurchase(Purchase purchase) {
        // Subscription SKUs are acknowledged. Any other SKU, such as point_1000, is consumed,
        // which under Play Billing lets the same item be bought again.
        if (mPurchaseItem.equals(skuIDMonthly1) || mPurchaseItem.equals(skuIDMonthly6) || mPurchaseItem.equals(skuIDMonthly12)) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);

        } else {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            billingClient.consumeAsync(consumeParams, consumeResponseListener);
        }
    }

    /**
     * The consume result and its token are not inspected.
     */
    ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        }
    };

    /**
     * The acknowledge result is not inspected either, so success or failure has no effect on the
     * screen.
     */
    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        }
    };

    // payment result check by server
    public void paymentResult() {
        // The parameter map and error message are reset before each request, so the fallback text
        // below is used only when this request gives no server message.
        bprogress = true;
        mPostParam.clear();
        mErrMsg = null;
        mPostParam.put("user_id", mID);
        mPostParam.put("access_key", mAccessKey);
        mPostParam.put("m_os", "G");
        mPostParam.put("product_id", mPurchaseItem);
        mPostParam.put("purchase_token", mPurchaseToken);
        mPostParam.put("device_id", EtcUtility.getDeviceId(this));

        // Sends the user, device, product and purchase token for server verification. The outcome
        // depends only on the reply.
        apiInterface = APIClient.getApiClient().create(ApiInterface.class);
        Call<WrapReturnObj> call = apiInterface.payment(mPostParam);

        call.enqueue(new Callback<WrapReturnObj>() {
            @Override
            public void onResponse(Call<WrapReturnObj> call, Response<WrapReturnObj> response) {
                if (response.isSuccessful()) {
                    WrapReturnObj wrapRetObj = response.body();

                    // rscode 1 marks the user as paid in CurData and shows a dialog that leads to
                    // PaymentListActivity. An empty message shows no dialog, so the screen stays
                    // open. Any other code shows the server message and stays.
                    if (wrapRetObj.rscode == 1) {
                        CurData.getUser().setPayed_st(1);
                        String msg = wrapRetObj.msg;
                        if (!msg.equals("")) showPaymentResultDialog(msg, true);
                        bprogress = false;
                    } else {
                        mErrMsg = wrapRetObj.msg;
                        showDialog(mErrMsg, false);
                        bprogress = false;
                    }

                } else {
                    // mErrMsg was nulled at the start of this call, so a non-2xx reply shows the
                    // generic error string.
                    if (mErrMsg==null) mErrMsg = getString(R.string.global_occur_error);
                    showDialog(mErrMsg, false);
                    bprogress = false;
                }
            }

            @Override
            public void onFailure(Call<WrapReturnObj> call, Throwable t) {
                // On a network failure it records the fallback message and clears bprogress, with
                // no dialog shown.
                if (mErrMsg==null) mErrMsg = getString(R.string.global_occur_error);
                bprogress = false;
            }
        });
    }

    /**
     * With bExit true, confirming moves to ChildMainActivity with CLEAR_TOP and finishes this
     * screen. With false it only dismisses.
     */
    private void showDialog(String sMsg, boolean bExit){
        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        alert.setMessage(sMsg);

        alert.setNegativeButton(getString(R.string.global_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                if (bExit) {
                    Intent intent = new Intent(mContext, ChildMainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        });

        alert.show();
    }

    /**
     * With bExit true, RESULT_OK is set before finish so the calling activity receives it, then
     * PaymentListActivity is opened.
     */
    private void showPaymentResultDialog(String sMsg, boolean bExit){
        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        alert.setMessage(sMsg);

        alert.setNegativeButton(getString(R.string.global_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                if (bExit) {
                    setResult(RESULT_OK);
                    Intent paylist_intent = new Intent(mContext, PaymentListActivity.class);
                    startActivity(paylist_intent);
                    finish();
                }
            }
        });

        alert.show();

    }

    /**
     * Passes a RESULT_OK from a child activity on to this activity's caller. Other result codes
     * leave the result untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, null);
        }
    }

    /**
     * Only dismisses on confirm. Unlike the other dialogs it never navigates.
     */
    private void showPresentDialog(String sMsg, boolean bExit){
        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        alert.setMessage(sMsg);

        alert.setNegativeButton(getString(R.string.global_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        alert.show();

    }


}

/*
 * Shows a paged list of payment records in a RecyclerView, followed by a single footer row whose
 * underlined links open the terms or privacy document in a full-screen WebView dialog, or open the
 * subscription management page. The adapter reports one more row than its data list holds;
 * getItemViewType marks that extra last position as the footer, and onCreateViewHolder inflates
 * the matching layout. Binding the last data row calls the load-more listener and sets isLoading.
 * That flag stays set until the caller has added rows and called notifyDataChanged.
 * setMoreDataAvailable(false) stops further requests.
 */
package kr.co.pelriza.pelriza.adapter;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.net.URISyntaxException;
import java.util.List;

import kr.co.pelriza.pelriza.PaymentHistoryListActivity;
import kr.co.pelriza.pelriza.R;
import kr.co.pelriza.pelriza.config.ConstValue;
import kr.co.pelriza.pelriza.model.PaymentObj;

public class PaymentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These are the only view types getItemViewType returns; onCreateViewHolder leaves the holder
     * null for any other value.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    /**
     * isLoading is set when a load-more request fires and is cleared only by notifyDataChanged, so
     * the listener is not called twice for one page; while isFreeze is true, binding never
     * requests more data.
     */
    boolean isLoading = false;
    boolean isMoreDataAvailable = true;
    boolean isFreeze = false;

    public OnLoadMoreListener loadMoreListener;

    private Context context;
    /**
     * The list is held by reference, not copied, so rows the caller appends to it appear after
     * notifyDataChanged.
     */
    private List<PaymentObj> dataList;  // These are holding all the data 

    public PaymentListAdapter(List<PaymentObj> dataList, Context context) {
        this.dataList = dataList;
        this.context = context;
    }

    /**
     * The footer's links are wired once, when the holder is created, because onBindViewHolder does
     * nothing for footer holders.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        private TextView mTxtProvision, mTxtPrivacy, mTxtManage;

        public FooterViewHolder(View itemView) {
            super(itemView);

            mTxtProvision = itemView.findViewById(R.id.txtProvision);
            // Wrapping the layout text in a SpannableString with an UnderlineSpan over its whole
            // length keeps the text but draws it underlined, like a link.
            SpannableString content = new SpannableString(mTxtProvision.getText());
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            mTxtProvision.setText(content);
            mTxtProvision.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 1 selects the terms document in showDocDialog and type 2 the privacy
                    // document.
                    showDocDialog(1);
                }
            });

            mTxtPrivacy = itemView.findViewById(R.id.txtPrivacy);
            SpannableString content1 = new SpannableString(mTxtPrivacy.getText());
            content1.setSpan(new UnderlineSpan(), 0, content1.length(), 0);
            mTxtPrivacy.setText(content1);
            mTxtPrivacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDocDialog(2);
                }
            });

            mTxtManage = itemView.findViewById(R.id.txtManage);
            SpannableString content2 = new SpannableString(mTxtManage.getText());
            content2.setSpan(new UnderlineSpan(), 0, content2.length(), 0);
            mTxtManage.setText(content2);
            mTxtManage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://play.google.com/store/account/subscriptions"));
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Caches the view lookups for one payment row; the fields are public so onBindViewHolder can
     * set them directly.
     */
    public class PaymentViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout mLayPayFree;
        public ImageView mImgBadgeIcon;
        public LinearLayout mLayPayment;
        public TextView mTxtProductTitle, mTxtProduct, mTxtPeriod, mTxtDate, mTxtResult, mTxtPrice;

        public PaymentViewHolder(View itemView) {
            super(itemView);

            mLayPayFree = itemView.findViewById(R.id.pay_free);
            mImgBadgeIcon = itemView.findViewById(R.id.badge_icon);

            mLayPayment = itemView.findViewById(R.id.layPayment);
            mTxtProductTitle = itemView.findViewById(R.id.txtProductTitle);
            mTxtProduct = itemView.findViewById(R.id.txtProduct);
            mTxtPeriod = itemView.findViewById(R.id.txtPeriod);
            mTxtDate = itemView.findViewById(R.id.txtDate);
            mTxtResult = itemView.findViewById(R.id.txtResult);
            mTxtPrice = itemView.findViewById(R.id.txtPrice);
        }
    }

    public class LoadHolder extends RecyclerView.ViewHolder {

        public LoadHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == TYPE_FOOTER) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.activity_paymentlist_footer, parent, false);

            viewHolder = new FooterViewHolder(v);
        }
        else if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_paymentlist, parent, false);

            viewHolder = new PaymentViewHolder(v);
        }

        return viewHolder;
    }


    /**
     * should be called when loading is stopped and list is loaded or stable
     * @param moreDataAvailable set false when there is no more data to load
     */
    public void setMoreDataAvailable(boolean moreDataAvailable) {
        isMoreDataAvailable = moreDataAvailable;
    }

    /* notifyDataSetChanged is final method so we can't override it
         call adapter.notifyDataChanged(); after update the list
         */
    public void notifyDataChanged(){
        // isLoading is cleared after notifying, so the next bind of the new last row can request
        // the following page.
        notifyDataSetChanged();
        isLoading = false;
    }

    /**
     * @param loadMoreListener listener to listen for load next page
     */
    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only data rows are bound here; the footer was fully set up in its constructor.
        if (holder instanceof PaymentViewHolder) {
            final PaymentObj obj = dataList.get(position);

            if(!isFreeze){
                // position >= size - 1 holds only for the last data row: with 20 records that is
                // position 19, while position 20 is the footer and never reaches here. The request
                // fires only if more data may exist, none is in flight and a listener is set.
                if (position >= dataList.size() - 1 && isMoreDataAvailable && !isLoading && loadMoreListener != null) {
                    isLoading = true;
                    loadMoreListener.onLoadMore();
                }
            }

            PaymentViewHolder vh = (PaymentViewHolder) holder;
            vh.mTxtProductTitle.setText(obj.getProductTitle());
            vh.mTxtProduct.setText("가입 상품 : " + obj.getProduct());
            vh.mTxtPeriod.setText("서비스 기간 : " + obj.getPeriod());
            vh.mTxtDate.setText("구매 날짜 : " + obj.getDate());
            vh.mTxtResult.setText(obj.getResultMsg());
            vh.mTxtPrice.setText(obj.getPrice());

            // Visibility and the click listener are set in both branches because a holder can be
            // recycled between paid and free rows; only payment types 1 and 2 change them.
            if(obj.getPaymentType() == 1) {
                // A paid row opens the renewal history of its order.
                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The history screen receives the order ID, product name and product ID of
                        // this row as extras.
                        context.startActivity(new Intent(context, PaymentHistoryListActivity.class).putExtra("order_id", obj.getOrderId())
                                .putExtra("product", obj.getProduct()).putExtra("product_id", obj.getProductId()));
                    }
                });
                // A mos value of "A" shows the App Store badge; any other value shows the Google
                // Play badge.
                if (obj.getMos().equals("A")) {
                    vh.mImgBadgeIcon.setImageResource(R.drawable.badge_app_store);
                } else {
                    vh.mImgBadgeIcon.setImageResource(R.drawable.badge_google_play);
                }
                vh.mLayPayFree.setVisibility(View.GONE);
                // recycled holders may have been hidden by a free item
                vh.mImgBadgeIcon.setVisibility(View.VISIBLE);
                vh.mTxtPrice.setVisibility(View.VISIBLE);
            }
            else if(obj.getPaymentType() == 2){
                // A free row shows the free marker and hides the badge and price; its click
                // listener is removed so that a holder recycled from a paid row no longer opens a
                // history screen.
                vh.mLayPayFree.setVisibility(View.VISIBLE);
                vh.itemView.setOnClickListener(null);
                vh.mImgBadgeIcon.setVisibility(View.GONE);
                vh.mTxtPrice.setVisibility(View.GONE);
            }
       }
       else if (holder instanceof FooterViewHolder){
           FooterViewHolder footerViewHolder = (FooterViewHolder)holder;
       }
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionFooter(position)) {
            return TYPE_FOOTER;
        }

        return TYPE_ITEM;
    }

    // the footer sits right after the last data item
    private boolean isPositionFooter (int position) {
        // The footer position equals the list size: with 5 records, positions 0–4 are data and 5
        // is the footer; with an empty list, position 0 is the footer alone.
        return position == dataList.size();
    }

    @Override
    public long getItemId(int position) {
        // Each record's idx is used as its row ID.
        return dataList.get(position).getIdx();
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so no footer is shown either.
        if (dataList == null) {
            return 0;
        }
        // if we have footer then we have to return total +1 about footer.
        return dataList.size() + 1;
    }

    /**
     * Called when an intent: link cannot be launched. It first loads the browser_fallback_url
     * extra into the same WebView; failing that, it opens the store page of the intent's package.
     * It returns true when one of these was taken, and false otherwise, which lets the WebView
     * handle the URL itself.
     */
    public boolean doFallback(WebView view, Intent intent)
    {
        // The intent is null when parseUri failed before assigning it.
        if(intent == null){
            return false;
        }

        String reUrl = intent.getStringExtra("browser_fallback_url");
        if(reUrl != null) {
            view.loadUrl(reUrl);
            return true;
        }

        String pkgName = intent.getPackage();
        if(pkgName != null) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id="+pkgName)));
            return true;
        }

        return false;  //fallback url이 없을경우
    }

    /**
     * Keeps ordinary links inside the dialog's WebView and hands intent: URLs to Android as
     * activity launches.
     */
    class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Intent intent = null;
            if (url.toLowerCase().startsWith("intent:")) {
                try {
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    // Adding CATEGORY_BROWSABLE and clearing the component and selector limit the
                    // parsed intent to activities that accept links from a browser, instead of a
                    // component named in the URL.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException | URISyntaxException e) {
                    // This result becomes the return value of shouldOverrideUrlLoading.
                    return doFallback(view, intent);
                }
            } else {
                // Any URL that is not an intent: URL is loaded into the same view, and returning
                // true stops the default handling.
                view.loadUrl(url);
            }
            return true;
        }
    }

    /**
     * Listener for load more items
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Builds a cancelable, title-less dialog that is resized to fill the screen. Type 1 loads the
     * terms page and type 2 the privacy page; any other value shows the dialog with an empty title
     * and no page.
     */
    public void showDocDialog(int type){

        final Dialog dialogContent = new Dialog(context);
        dialogContent.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogContent.setContentView(R.layout.dialog_document);
        dialogContent.setCancelable(true);

        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;

        // The window's current attributes are copied and only width and height are changed to
        // MATCH_PARENT; they are applied to the window after show().
        WindowManager.LayoutParams wm = new WindowManager.LayoutParams();
        if(dialogContent.getWindow() != null) {
            wm.copyFrom(dialogContent.getWindow().getAttributes());
        }
        wm.width  = width;
        wm.height = height;

        TextView title = dialogContent.findViewById(R.id.doc_title);
        WebView webView = dialogContent.findViewById(R.id.webview);

        LinearLayout linearBottom = dialogContent.findViewById(R.id.lbottom);

        webView.setWebViewClient(new PaymentListAdapter.MyWebViewClient());

        WebSettings settings = webView.getSettings();
        // JavaScript, DOM storage and the database API are turned on for the pages shown in the
        // dialog.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);

        // A minimum font size of 1 leaves the page free to use very small text sizes.
        settings.setMinimumFontSize(1);
        settings.setMinimumLogicalFontSize(1);

        if(type == 1) {
            title.setText("이용약관");
            webView.loadUrl(ConstValue.WEB_BASE_URL+ConstValue.PROVISION);
        }
        else if(type == 2){
            title.setText("개인정보 취급방침");
            webView.loadUrl(ConstValue.WEB_BASE_URL+ConstValue.PRIVACY);
        }

        ImageButton btnClose = dialogContent.findViewById(R.id.bt_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogContent.dismiss();
            }
        });

        // The accept button does the same as the close button: it only dismisses the dialog.
        Button btnAccept = dialogContent.findViewById(R.id.bt_accept);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogContent.dismiss();
            }
        });

        dialogContent.show();

        // The attributes prepared above are set once the dialog has been shown, so the dialog
        // keeps the full-screen width and height.
        Window window = dialogContent.getWindow();
        window.setAttributes(wm);
    }
}

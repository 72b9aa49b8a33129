/*
 * Shows payment history entries in a RecyclerView, each row a notification message and an event
 * date in one layout. Binding the last row asks the load-more listener for another page once, and
 * asks again only after notifyDataChanged clears the loading flag. Calling
 * setMoreDataAvailable(false) stops requests.
 */
package kr.co.pelriza.pelriza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kr.co.pelriza.pelriza.R;
import kr.co.pelriza.pelriza.model.PaymentHistoryObj;

public class PaymentHistoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<PaymentHistoryObj> dataList;
    private Context context;

    public PaymentHistoryListAdapter(List<PaymentHistoryObj> dataList, Context context) {
        this.dataList = dataList;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Every position uses the same holder, whatever the view type.
        return new PaymentViewHolder(inflater.inflate(R.layout.item_paymenthistorylist, parent, false));
    }

    public void setMoreDataAvailable(boolean moreDataAvailable) {
        isMoreDataAvailable = moreDataAvailable;
    }

    /* notifyDataSetChanged is final method so we can't override it
         call adapter.notifyDataChanged(); after update the list
         */
    public void notifyDataChanged() {
        notifyDataSetChanged();
        // Clearing the flag after notifying allows the next request when the last row is bound
        // again.
        isLoading = false;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public OnLoadMoreListener loadMoreListener;

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * isLoading allows one pending request at a time; isFreeze, when true, skips the check
     * entirely.
     */
    boolean isLoading = false, isMoreDataAvailable = true;
    boolean isFreeze = false;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final PaymentHistoryObj dataAdapterOBJ = dataList.get(position);

        if (!isFreeze) {
            // With 10 entries, binding position 9 triggers the request; the flag is set before the
            // listener runs so a nested bind cannot repeat it.
            if (position >= getItemCount() - 1 && isMoreDataAvailable && !isLoading && loadMoreListener != null) {
                isLoading = true;
                loadMoreListener.onLoadMore();
            }
        }

        final PaymentViewHolder paymentHolder = (PaymentViewHolder) holder;

        paymentHolder.mTxtNoti.setText(dataAdapterOBJ.getNotificationMsg());
        paymentHolder.mTxtDate.setText(dataAdapterOBJ.getEventDate());
    }

    @Override
    public long getItemId(int position) {
        // The id comes from getIdx, narrowed to int and then widened to long.
        return dataList.get(position).getIdx().intValue();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return dataList != null ? dataList.size() : 0;
    }

    public class PaymentViewHolder extends RecyclerView.ViewHolder {
        public TextView mTxtNoti, mTxtDate;

        public PaymentViewHolder(View view) {
            super(view);

            mTxtNoti = view.findViewById(R.id.txtNoti);
            mTxtDate = view.findViewById(R.id.txtDate);
        }

    }

    public class LoadHolder extends RecyclerView.ViewHolder {

        public LoadHolder(View view) {
            super(view);
        }
    }


}

/*
 * Shows notices in a RecyclerView, one item_alarm row per NoticeObj, and asks a listener for the
 * next page when the last row is bound. onBindViewHolder fills a KireViewHolder from the notice's
 * type, name and date. It calls OnLoadMoreListener.onLoadMore once per page: it raises isLoading,
 * and only notifyDataChanged lowers it again. The caller appends the new notices to the shared
 * list, then calls notifyDataChanged, and calls setMoreDataAvailable(false) once no pages remain.
 */
package kr.co.pelriza.pelriza.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import kr.co.pelriza.pelriza.R;
import kr.co.pelriza.pelriza.model.NoticeObj;

public class KireNoticeAdapter extends RecyclerView.Adapter<KireNoticeAdapter.KireViewHolder> {

    /**
     * Public, so it can be set directly as well as through setLoadMoreListener; while it is null
     * no page is requested.
     */
    public OnLoadMoreListener loadMoreListener;

    private List<NoticeObj> dataList;
    private Context context;
    /**
     * Highest position faded in by setAnimation; -1 lets position 0 animate first.
     */
    private int lastPosition = -1;


    private final static int PELRIZA =1;
    /**
     * Passed in as iconVisib and returned as the view type of every row; it does not change which
     * layout is inflated.
     */
    public  int mcurViewType = PELRIZA;


    /**
     * isLoading stays true from the onLoadMore call until notifyDataChanged; isMoreDataAvailable
     * stays true until the caller clears it.
     */
    boolean isLoading =false;
    boolean isMoreDataAvailable = true;


    public KireNoticeAdapter(List<NoticeObj> dataList, Context context, int iconVisib) {
        this.dataList = dataList;
        this.context = context;
        mcurViewType = iconVisib;

    }

    @Override
    public KireViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Every row uses item_alarm whatever viewType is; attachToRoot is false because
        // RecyclerView adds the view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_alarm, viewGroup, false);
        return new KireViewHolder(view);


    }

    @Override
    public int getItemViewType(int position) {
        return mcurViewType;
    }


  public void setMoreDataAvailable(boolean moreDataAvailable) {
          isMoreDataAvailable = moreDataAvailable;              // 데이터 더 있는 지...
  }


  /**
   * Refreshes all rows first and then reopens loading, so the next bind of the new last row can
   * request another page.
   */
  public void notifyDataChanged(){
        notifyDataSetChanged();
        isLoading = false;
  }

    public class LoadHolder extends RecyclerView.ViewHolder {
        public LoadHolder(View itemView) {
            super(itemView);
        }
    }



    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener){
        this.loadMoreListener = loadMoreListener;
    }


    @Override
    public void onBindViewHolder(final KireViewHolder Holder, final int position) {

        final NoticeObj item = dataList.get(position);

        int n_type = item.getType();
        // Only the last row triggers paging: with 20 notices, binding position 19 meets 19 >= 20 -
        // 1.
        if ( position >= getItemCount()-1) {

            // The flag is raised before the listener runs, so binds that happen during the load,
            // including any the listener causes, skip this block.
            if (isMoreDataAvailable && !isLoading  && loadMoreListener != null) {

                Log.d("페이징:", " 위치:" + position + " 총갯수" + (getItemCount()-1) + " isMore: " + isMoreDataAvailable + " 로딩  " + isLoading + " 리스너 " + loadMoreListener);



                // 꼭 isLoading =true 로 해줌
                isLoading = true;
                loadMoreListener.onLoadMore();


            }
        }


        // Type 1 is a plain notice with an empty title and the notice's own message; type 2 uses
        // fixed title and message text with other icons. Any other type changes none of these
        // views.
        if (n_type == 1) {

            Holder.mTxtTitle.setText("");
            Holder.imgLeftNotice1.setColorFilter(ContextCompat.getColor(context, R.color.grey_60));
            Holder.imgLeftNotice2.setImageResource(R.drawable.ic_notice);
            Holder.imgLeftNotice3.setImageResource(R.drawable.ic_notice1);
            Holder.mTxtMessage.setText(item.getMessage());

        } else if (n_type == 2) {

            Holder.imgLeftNotice1.setColorFilter(ContextCompat.getColor(context, R.color.colorBtn));
            Holder.imgLeftNotice2.setImageResource(R.drawable.ic_qparent);
            Holder.imgLeftNotice3.setImageResource(R.drawable.default_female);
            Holder.mTxtTitle.setText("아이관찰 검사가 있습니다.");
            Holder.mTxtMessage.setText("아이 관찰검사가 도착하였습니다. 아이의 다음 맞춤영상을 위해 검사를 진행해 주세요.");

        }


        // Name and date are set for every type.
        Holder.mTxtName.setText(item.getName());
        Holder.mTxtDate.setText(item.getDate());


    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is bound.
        return (dataList != null) ? dataList.size() : 0;
    }



    /**
     * Fades in a row only when its position is beyond every one faded so far, so scrolling back up
     * does not replay it.
     */
    private void setAnimation(View viewToAnimate, int position) {
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * Looks up the seven row views once per inflated row, so binding only sets their content.
     */
    public class KireViewHolder extends RecyclerView.ViewHolder {

        public TextView mTxtName;
        public TextView mTxtDate;
        public TextView mTxtTitle;
        public TextView mTxtMessage;
        public ImageView imgLeftNotice1;
        public ImageView imgLeftNotice2;
        public CircleImageView imgLeftNotice3;


        public KireViewHolder(View itemView) {
            super(itemView);

            imgLeftNotice1 = itemView.findViewById(R.id.imgLeftNotice1);
            imgLeftNotice2 = itemView.findViewById(R.id.imgLeftNotice2);
            imgLeftNotice3 = itemView.findViewById(R.id.imgLeftNotice3);
            mTxtName       = itemView.findViewById(R.id.txtName);
            mTxtDate       = itemView.findViewById(R.id.txtDate);
            mTxtTitle      = itemView.findViewById(R.id.txtTitle);
            mTxtMessage    = itemView.findViewById(R.id.txtMessage);

        }
    }
    public interface  OnLoadMoreListener{
        void  onLoadMore();
    }

}

/*
 * Binds VideoObj items into RecyclerView rows for a watch report. Each video row loads a thumbnail
 * through Glide from the item's videoId and shows number, category, titles, watch status and view
 * date. An item's type field chooses the row: 1 gives a loading row, 2 an end row, and anything
 * else a video row. Binding the last row calls the OnLoadMoreListener once, and isLoading stays
 * set until notifyDataChanged. When isTaller is passed to the constructor, both holder kinds widen
 * their thumbnail, and the video row also its title, to 400dp.
 */
package kr.co.pelriza.pelriza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import kr.co.pelriza.pelriza.R;
import kr.co.pelriza.pelriza.model.VideoObj;

public class KireReportVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int PELRIZA = 1;
    public final int TYPE_THUM = 10;
    public final int TYPE_LOAD = 11;
    public final int TYPE_INFO = 12;
    /**
     * A page is only requested while the last bound position is below this bound, so with 250 a
     * last row at position 250 or later never loads more.
     */
    public int MAX_POS = 250;

    private Context context;
    private List<VideoObj> dataList;
    public OnLoadMoreListener loadMoreListener;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private int lastPosition = -1;

    public int mcurViewType = PELRIZA;

    /**
     * Read when each holder is constructed. Holders built earlier keep the widths they were given.
     */
    boolean isTaller = false;

    int mMode = 0;

    /**
     * isLoading is raised by a load request and cleared only by notifyDataChanged.
     * isMoreDataAvailable starts true and changes only through setMoreDataAvailable.
     */
    boolean isLoading,isMoreDataAvailable;

    /**
     * While true, binding never requests a page.
     */
    boolean isFreeze = false;

    public KireReportVideoAdapter(List<VideoObj> list, Context context, int curViewType, boolean isTaller) {
        this.isLoading = false;
        this.isMoreDataAvailable = true;
        this.dataList = list;
        this.context = context;
        this.isTaller = isTaller;
        this.mcurViewType = curViewType;
        this.mMode = 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_THUM) {
            return new KireViewHolder(inflater.inflate(R.layout.row_report_v2_video, parent, false));
        } else if (viewType == TYPE_LOAD) {
            return new LoadHolder(inflater.inflate(R.layout.row_load, parent, false));
        } else if (viewType == TYPE_INFO) {
            return new LoadHolder(inflater.inflate(R.layout.row_child_end, parent, false));
        } else {
            return new LoadHolder(inflater.inflate(R.layout.row_child_end, parent, false));
        }
    }

    public void setMoreDataAvailable(boolean moreDataAvailable) {
        isMoreDataAvailable = moreDataAvailable;
    }

    /* notifyDataSetChanged is final method so we can't override it
        call adapter.notifyDataChanged(); after update the list
     */
    public void notifyDataChanged(){
        // Clears isLoading after the redraw so the next bind of the last row can request again.
        // Without this call after new items arrive, paging stops.
        notifyDataSetChanged();
        isLoading = false;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setMode(int mMode) {
        this.mMode = mMode;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final VideoObj dataAdapterOBJ = dataList.get(position);

        // Ask for the next page once the last item is bound
        if (!isFreeze) {
            // This check runs before the type check, so a loading or end row bound last can also
            // trigger it. Example: with 30 items, binding position 29 passes 29 >= 29 and 29 <
            // 250, and isLoading is set before the callback runs.
            if (position >= getItemCount() - 1 && position < MAX_POS && isMoreDataAvailable && !isLoading && loadMoreListener != null) {
                isLoading = true;
                loadMoreListener.onLoadMore();
            }
        }

        if (getItemViewType(position) == TYPE_THUM) {
            KireViewHolder kireItemHolder = (KireViewHolder) holder;
                // Glide shows no_thumbnail while the image loads and err_thumbnail if it fails.
                // The image address is the public YouTube medium thumbnail for the item's videoId.
                Glide.with(context)
                        .applyDefaultRequestOptions(new RequestOptions()
                                .placeholder(R.drawable.no_thumbnail)
                                .error(R.drawable.err_thumbnail)
                        )
                        .load("https://img.youtube.com/vi/" + dataAdapterOBJ.videoId + "/mqdefault.jpg")
                        .into(kireItemHolder.thumbnail);
            kireItemHolder.num.setText(dataAdapterOBJ.getNum());
            kireItemHolder.category.setText(dataAdapterOBJ.getCategory());
            kireItemHolder.title.setText(dataAdapterOBJ.getVtitle());
            kireItemHolder.stitle.setText(dataAdapterOBJ.getStitle());
            // A value of 1 shows the watched label, and 0 clears the text so a reused holder drops
            // an old label. Any other value leaves the text as it was.
            if (dataAdapterOBJ.getViewst() == 1) {
                kireItemHolder.viewst.setText("시청완료");
            } else if (dataAdapterOBJ.getViewst() == 0) {
                kireItemHolder.viewst.setText(""); //미시청
            }
            // The view date is shown as given, with no formatting here.
            kireItemHolder.date.setText(dataAdapterOBJ.getViewdate());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Reads dataList directly, so the position must lie inside the list. Types 1 and 2 mark
        // loading and end rows; every other value is a video row.
        if (dataList.get(position).type == 1) {
            return TYPE_LOAD;
        }else if(dataList.get(position).type == 2) {
            return TYPE_INFO;
        }
        return TYPE_THUM;
    }

    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }

    public class KireViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout frameVThumb;

        /**
         * This initializer runs after super(view) has set itemView, so it finds lrow in the
         * inflated row.
         */
        public LinearLayout itemlayout = itemView.findViewById(R.id.lrow);
        public LinearLayout.LayoutParams itemparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);


        public ImageView thumbnail;
        public TextView num, category, title, stitle, viewst, date;

        float dpFactor;
        ViewGroup.LayoutParams thumlayoutParam, titlelayoutParam;

        public KireViewHolder(View view) {
            super(view);

            frameVThumb = view.findViewById(R.id.fram_thumb);
            thumbnail = view.findViewById(R.id.imgThumb);
            num = view.findViewById(R.id.txtNum);
            category = view.findViewById(R.id.txtCategory);
            title = view.findViewById(R.id.txtTitle);
            stitle = view.findViewById(R.id.txtSTitle);
            viewst = view.findViewById(R.id.txtViewst);
            date = view.findViewById(R.id.txtDate);

            // Widen thumbnail and title to 400dp in taller mode
            if (isTaller) {
                // Converts 400dp to pixels with the screen density and truncates. For example, at
                // density 2.625, 400 * 2.625 gives 1050 px, and at 2.0 it gives 800 px.
                dpFactor = thumbnail.getContext().getResources().getDisplayMetrics().density;
                thumlayoutParam = thumbnail.getLayoutParams();
                thumlayoutParam.width = (int) (400.0f * dpFactor);
                thumbnail.setLayoutParams(thumlayoutParam);

                titlelayoutParam = title.getLayoutParams();
                titlelayoutParam.width = (int) (400.0f * dpFactor);
                title.setLayoutParams(titlelayoutParam);
            }
        }

        private void Layout_hide() {
            // Collapses lrow by setting the shared params width to 0. Height stays MATCH_PARENT.
            itemparams.width = 0;
            itemlayout.setLayoutParams(itemparams);
        }

        private void Layout_show() {
            // Builds new WRAP_CONTENT params rather than restoring the width, since Layout_hide
            // left the old object at width 0.
            itemparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            itemlayout.setLayoutParams(itemparams);
        }
    }
    /**
     * Used for both the loading row and the end row. In taller mode it resizes imgThumb, so
     * whichever layout it wraps needs that id then.
     */
    public class LoadHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        float dpFactor;
        ViewGroup.LayoutParams thumlayoutParam;

        public LoadHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.imgThumb);

            if (isTaller) {
                // Applies the same 400dp-to-pixel conversion as the video row, so the thumbnail
                // width matches video rows in taller mode.
                dpFactor = thumbnail.getContext().getResources().getDisplayMetrics().density;
                thumlayoutParam = thumbnail.getLayoutParams();
                thumlayoutParam.width = (int) (400.0f * dpFactor);
                thumbnail.setLayoutParams(thumlayoutParam);
            }
        }
    }

    /**
     * Fades a view in only when its position is beyond the highest one already animated, then
     * records that position. Scrolling back up does not repeat the fade.
     */
    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    public void releaseLoaders() {

    }

    public void setFreeze(boolean isFreeze) {
        this.isFreeze = isFreeze;
    }
}

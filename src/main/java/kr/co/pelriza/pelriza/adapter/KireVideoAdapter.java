/*
 * Binds VideoObj items into RecyclerView rows of a video list. Content rows show a Glide-loaded
 * thumbnail, title, subtitle, a favorite toggle and a top-100 badge, and their clicks call back
 * into SearchActivity. Items whose type is 1 or 2 become loading or end rows. Binding the last row
 * requests the next page through OnLoadMoreListener, guarded by isLoading until notifyDataChanged.
 * With a mode above 0, rows whose vs is not 0 are collapsed and hidden, and mode 0 restores every
 * row.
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
import kr.co.pelriza.pelriza.SearchActivity;
import kr.co.pelriza.pelriza.model.VideoObj;

public class KireVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The favorite and thumbnail clicks act only when mcurViewType equals this value. The
     * constructor overwrites the default.
     */
    private static final int SEARCH = 2;
    public final int TYPE_THUM = 10;
    public final int TYPE_LOAD = 11;
    public final int TYPE_INFO = 12;
    /**
     * A page is only requested while the last bound position is below this bound, so 250 is the
     * last position that can never trigger loading.
     */
    public int MAX_POS = 250;

    private Context context;
    private List<VideoObj> dataList;
    public OnLoadMoreListener loadMoreListener;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private int lastPosition = -1;

    public int mcurViewType = SEARCH;

    boolean isTaller = false;

    /**
     * 0 shows every row, and any value above 0 turns on the vs filter in onBindViewHolder. setMode
     * does not redraw, so rows pick up a new mode only when they are next bound.
     */
    int mMode = 0;

    boolean isLoading,isMoreDataAvailable;

    boolean isFreeze = false;

    /**
     * When curViewType is SEARCH, context must be a SearchActivity, because the click listeners
     * cast it to one.
     */
    public KireVideoAdapter(List<VideoObj> list, Context context, int curViewType, boolean isTaller) {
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
        // Only TYPE_THUM builds a KireViewHolder from row_child_v2_video. TYPE_LOAD uses row_load,
        // and TYPE_INFO or any other type uses row_child_end, all inside a LoadHolder.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_THUM) {
            return new KireViewHolder(inflater.inflate(R.layout.row_child_v2_video, parent, false));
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

    public void notifyDataChanged(){
        // Redraws all rows and then clears isLoading. This is the only place the flag drops, so
        // the owner must call it after appending a page, or no further page is requested.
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
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final VideoObj dataAdapterOBJ = dataList.get(position);

        // Ask for the next page once the last item is bound
        if (!isFreeze) {
            // Runs for every row type before the type check. Example: with 12 items, binding
            // position 11 passes 11 >= 11 and 11 < 250. If more data is available, no load is
            // pending, a listener is set and the adapter is not frozen, isLoading is raised before
            // onLoadMore so a re-entrant bind cannot request twice.
            if (position >= getItemCount() - 1 && position < MAX_POS && isMoreDataAvailable && !isLoading && loadMoreListener != null) {
                isLoading = true;
                loadMoreListener.onLoadMore();
            }
        }

        if (getItemViewType(position) == TYPE_THUM) {
            KireViewHolder holder = (KireViewHolder) viewHolder;
            // Glide shows no_thumbnail until the image arrives and err_thumbnail on failure. The
            // image address is the public YouTube medium thumbnail built from videoId.
            Glide.with(context)
                    .applyDefaultRequestOptions(new RequestOptions()
                            .placeholder(R.drawable.no_thumbnail)
                            .error(R.drawable.err_thumbnail)
                    )
                    .load("https://img.youtube.com/vi/" + dataAdapterOBJ.videoId + "/mqdefault.jpg")
                    .into(holder.thumbnail);
            holder.title.setText(dataAdapterOBJ.getVtitle());
            holder.stitle.setText(dataAdapterOBJ.getStitle());

            // A value of 1 shows the remove-favorite icon and 0 the add icon. Other values leave
            // the reused holder's icon unchanged.
            if (dataAdapterOBJ.getFavorites() == 1) {
                holder.mImgFavorites.setImageResource(R.drawable.del_favorite_ico);
            } else if (dataAdapterOBJ.getFavorites() == 0) {
                holder.mImgFavorites.setImageResource(R.drawable.add_favorite_ico);
            }
            // Each bind installs a new listener that captures this bind's item and position. A
            // click reads the item's favorites value at that moment, asks the activity to delete
            // or add it, and flips the icon at once. This code does not change the item's own
            // favorites value.
            holder.mLayFavorites.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mcurViewType == SEARCH) {
                        if (dataAdapterOBJ.getFavorites() == 1) {
                            ((SearchActivity) context).delFavorites(dataAdapterOBJ.getvIdx(),position);
                            holder.mImgFavorites.setImageResource(R.drawable.add_favorite_ico);
                        } else if (dataAdapterOBJ.getFavorites() == 0) {
                            ((SearchActivity) context).addFavorites(dataAdapterOBJ.getvIdx(),position);
                            holder.mImgFavorites.setImageResource(R.drawable.del_favorite_ico);
                        }
                    }
                }
            });

            // A value of 1 shows the badge and 0 removes it from the layout with GONE. Other
            // values keep the holder's previous visibility.
            if (dataAdapterOBJ.getTop100() == 1) {
                holder.mImgTop100.setVisibility(View.VISIBLE);
            } else if(dataAdapterOBJ.getTop100() == 0) {
                holder.mImgTop100.setVisibility(View.GONE);
            }

            // Thumbnail clicks, in SEARCH mode only, set the activity's mcurRelatedType before
            // calling watchVideo with this row's bound position.
            holder.frameVThumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mcurViewType == SEARCH) {
                        ((SearchActivity) context).mcurRelatedType = mcurViewType;
                        ((SearchActivity) context).watchVideo(position);
                    }
                }
            });

            // In filter mode only items with vs == 0 are shown
            if(mMode > 0) {
                // Example: at mode 1, an item with vs 3 gets GONE and an lrow width of 0. An item
                // with vs 0 gets VISIBLE and fresh WRAP_CONTENT params, undoing a collapse the
                // reused holder may carry. Both steps are needed because hiding changed both the
                // visibility and the width.
                if (dataAdapterOBJ.vs == 0) {
                    holder.itemView.setVisibility(View.VISIBLE);
                    holder.Layout_show();
                } else {
                    holder.itemView.setVisibility(View.GONE);
                    holder.Layout_hide();
                }
            } else {
                // Out of filter mode every item shows, also in a holder an earlier filter hid.
                holder.itemView.setVisibility(View.VISIBLE);
                holder.Layout_show();
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Reads dataList without a bounds check, so only positions inside the list are valid. 1
        // maps to the loading row, 2 to the end row, and anything else to a video row.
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
         * Field initializers run after super(view), so itemView is already the inflated row when
         * lrow is looked up.
         */
        public LinearLayout itemlayout = itemView.findViewById(R.id.lrow);
        public LinearLayout.LayoutParams itemparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

        /**
         * thumbnail, mImgFavorites and mImgTop100 are set in the constructor. mImgFavorites is
         * also swapped by the favorite click listener.
         */
        public ImageView thumbnail, mImgFavorites, mImgTop100;
        public TextView title, stitle;

        public LinearLayout mLayFavorites;

        float dpFactor;
        ViewGroup.LayoutParams thumlayoutParam, titlelayoutParam;

        public KireViewHolder(View view) {
            super(view);

            frameVThumb = view.findViewById(R.id.fram_thumb);

            thumbnail = view.findViewById(R.id.imgThumb);
            title = view.findViewById(R.id.textTitle);
            stitle = view.findViewById(R.id.textSTitle);
            mImgFavorites = view.findViewById(R.id.imgFavorites);
            mLayFavorites = view.findViewById(R.id.layFavorites);

            mImgTop100 = view.findViewById(R.id.imgTop100);

            // Widen thumbnail and title to 400dp in taller mode
            if (isTaller) {
                // Turns 400dp into pixels by the screen density, truncating the result. At density
                // 3.0, for example, 400 * 3.0 gives 1200 px for both the thumbnail and the title.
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
            // Collapses lrow by setting the shared params width to 0 while height stays
            // MATCH_PARENT. The filtered branch of onBindViewHolder calls it alongside GONE.
            itemparams.width = 0;
            itemlayout.setLayoutParams(itemparams);
        }

        private void Layout_show() {
            // Replaces itemparams with a new WRAP_CONTENT object, because Layout_hide left the
            // previous one at width 0.
            itemparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            itemlayout.setLayoutParams(itemparams);
        }
    }

    /**
     * Fades a view in only when its position is beyond the highest one animated so far, and stores
     * that position, so upward scrolling does not replay it.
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



    /**
     * Wraps both the loading and end rows. In taller mode it widens imgThumb to 400dp using the
     * same density conversion as video rows, so both layouts need that id in that mode.
     */
    public class LoadHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        float dpFactor;
        ViewGroup.LayoutParams thumlayoutParam;

        public LoadHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.imgThumb);

            if (isTaller) {
                dpFactor = thumbnail.getContext().getResources().getDisplayMetrics().density;
                thumlayoutParam = thumbnail.getLayoutParams();
                thumlayoutParam.width = (int) (400.0f * dpFactor);
                thumbnail.setLayoutParams(thumlayoutParam);
            }
        }
    }

}

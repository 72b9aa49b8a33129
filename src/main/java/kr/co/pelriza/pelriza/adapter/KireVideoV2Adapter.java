/*
 * Binds a list of VideoObj entries into a RecyclerView and picks one of three row layouts for each
 * entry from its type field. Content rows are then bound in one of three styles, chosen by the
 * view type passed to the constructor. They load a YouTube medium-quality thumbnail through Glide
 * and send clicks for playing, favoriting or removing picks to ChildMainActivity, so the context
 * must be that activity. Binding a row at or past the last index asks the load-more listener for
 * more data once, and asks again only after notifyDataChanged clears the loading flag. setFreeze
 * and MAX_POS stop these requests, and when setMode sets a mode above zero, rows with a nonzero vs
 * flag collapse.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import kr.co.pelriza.pelriza.ChildMainActivity;
import kr.co.pelriza.pelriza.R;
import kr.co.pelriza.pelriza.fragment.YoutubeInfoDlg;
import kr.co.pelriza.pelriza.model.CurData;
import kr.co.pelriza.pelriza.model.VideoObj;

public class KireVideoV2Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Value 1 selects the first binding branch in onBindViewHolder; the other branches are chosen
     * by the values 2 and 3.
     */
    private static final int PELRIZA = 1;
    private List<VideoObj> dataList;
    private Context context;
    private int lastPosition = -1;
    /**
     * getItemViewType returns these and onCreateViewHolder compares them; TYPE_INFO is caught by
     * the final else branch and gets the row_child_end layout.
     */
    public final int TYPE_THUM =10, TYPE_LOAD=11, TYPE_INFO=12;
    /**
     * Load-more only fires for positions below this; with 250, binding the last row at index 250
     * or later no longer asks for data.
     */
    public int MAX_POS = 250;
    /**
     * Set once in the constructor; branch 1 also copies it into ChildMainActivity.mcurRelatedType
     * when a thumbnail is clicked.
     */
    public int mcurViewType=PELRIZA;
    /**
     * Passed unchanged to every favorite and pick callback on the activity.
     */
    private int LabelType =0;
    private int topmenu=1;
    /**
     * Read by both holder constructors to widen thumbnails to 400dp.
     */
    boolean isTaller = false;
    /**
     * Zero means rows are never shown or hidden by their vs flag; the constructor resets it to
     * zero, so hiding stays off until setMode is called.
     */
    int mMode = 0;

    /**
     * The list reference is stored, so entries the caller adds to it appear once notifyDataChanged
     * is called.
     */
    public KireVideoV2Adapter(List<VideoObj> dataList, Context context, int viewtype, int tmenu, int ltype, boolean istaller) {
        this.dataList = dataList;
        this.context = context;
        isTaller = istaller;
        mcurViewType=viewtype;
        LabelType =ltype;
        topmenu=tmenu;
        mMode = 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // viewType is the value getItemViewType returned for this position.
        if (viewType == TYPE_THUM) {
            return new KireViewHolder(inflater.inflate(R.layout.row_child_v2_video, parent, false));
        } else if (viewType == TYPE_LOAD) {
            return new LoadHolder(inflater.inflate(R.layout.row_load, parent, false));
        } else {//notify 텍스트
            return new LoadHolder(inflater.inflate(R.layout.row_child_end, parent, false));
        }
    }

    public void setMoreDataAvailable(boolean moreDataAvailable) {
        isMoreDataAvailable = moreDataAvailable;
    }

    /* notifyDataSetChanged is final method so we can't override it
         call adapter.notifyDataChanged(); after update the list
         */
    public void notifyDataChanged() {
        notifyDataSetChanged();
        // Clearing the flag after notifying lets the next bind of the last row request another
        // page; until the caller invokes this, no further load-more request is made.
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
     * isLoading allows only one pending request at a time; the caller sets isMoreDataAvailable to
     * false to stop requests for good.
     */
    boolean isLoading = false, isMoreDataAvailable = true;
    boolean isFreeze = false;

    /**
     * While true, onBindViewHolder skips the load-more check and nothing else changes.
     */
    public void setFreeze(boolean freeze) {
        isFreeze = freeze;
    }

    public void setMode(int v_mode) {mMode = v_mode;}

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The entry is read before its type is checked, so loading and info rows also reach the
        // load-more check.
        final VideoObj dataAdapterOBJ = dataList.get(position);

        if (!isFreeze) {
            // With 20 entries, binding position 19 passes 19 >= 19 and 19 < 250. If more data is
            // available and nothing is pending, the flag is set before the listener runs, so a
            // bind caused by the listener itself cannot fire a second request.
            if (position >= getItemCount() - 1 && position < MAX_POS && isMoreDataAvailable && !isLoading && loadMoreListener != null) {
                isLoading = true;
                loadMoreListener.onLoadMore();
            }
        }

        // Only content rows are bound; loading and info rows keep their inflated layout.
        if (getItemViewType(position)==TYPE_THUM) { //컨텐츠
            final KireViewHolder kireHolder = (KireViewHolder) holder;

            if (mcurViewType==PELRIZA) {
                // The URL is built from videoId; Glide shows no_thumbnail while loading and
                // err_thumbnail if the load fails.
                Glide.with(context).applyDefaultRequestOptions(new RequestOptions()
                        .placeholder(R.drawable.no_thumbnail)
                        .error(R.drawable.err_thumbnail))
                        .load("https://img.youtube.com/vi/" + dataAdapterOBJ.videoId + "/mqdefault.jpg")
                        .into(kireHolder.thumbnail);

                kireHolder.title.setText(dataAdapterOBJ.getVtitle());
                kireHolder.stitle.setText(dataAdapterOBJ.getStitle());

                // Only values 0 and 1 change the icon; any other value leaves the drawable this
                // holder last showed.
                if (dataAdapterOBJ.getFavorites()==1) {
                    kireHolder.mImgFavorites.setImageResource(R.drawable.del_favorite_ico);
                } else if (dataAdapterOBJ.getFavorites()==0) {
                    kireHolder.mImgFavorites.setImageResource(R.drawable.add_favorite_ico);
                }
                // getFavorites is read again at click time, so the add or remove call follows the
                // object's current state, while position is the index captured at bind time.
                kireHolder.mLayFavorites.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 즐겨찾기 추가/삭제
                        if (dataAdapterOBJ.getFavorites()==1) {
                            ((ChildMainActivity)context).delFavorites(dataAdapterOBJ.getvIdx(), position, LabelType);
                        } else if (dataAdapterOBJ.getFavorites()==0) {
                            ((ChildMainActivity)context).addFavorites(dataAdapterOBJ.getvIdx(), position, LabelType);
                        }
                    }
                });

                if (dataAdapterOBJ.getTop100()==1) {
                    kireHolder.mImgTop100.setVisibility(View.VISIBLE);
                } else if (dataAdapterOBJ.getTop100()==0) {
                    kireHolder.mImgTop100.setVisibility(View.GONE);
                }
                // mcurRelatedType is set before watchV2Video so the activity reads the current
                // view type, and the whole list is passed along with the index.
                kireHolder.frameVThumb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((ChildMainActivity)context).mcurRelatedType=mcurViewType;
                        ((ChildMainActivity)context).watchV2Video(position, 1, dataList);
                    }
                });
                // A row with vs equal to 0 is shown; any other row is set to GONE and its inner
                // layout shrunk to zero width.
                if (mMode > 0) {

                    if (dataAdapterOBJ.vs == 0) {
                        kireHolder.itemView.setVisibility(View.VISIBLE);
                        kireHolder.Layout_show();
                    } else {
                        kireHolder.itemView.setVisibility(View.GONE);
                        kireHolder.Layout_hide();
                    }
                }

            } else if (mcurViewType==2) { // 내가 좋아하는 꾸러기픽
                // When the first entry has an empty videoId, it is drawn as an add button with a
                // plus icon, and the pick and favorite controls are hidden.
                if (position==0&&dataAdapterOBJ.getVideoId().equals("")) {
                    // 해당 첫번째 아이템에 플러스 아이콘과 유튜브 가기 표시 (video_id가 없기 때문에)
                    kireHolder.thumbnail.setImageResource(R.drawable.no_pick_thumbnail);
                    kireHolder.mImgPlus.setVisibility(View.VISIBLE);
                    kireHolder.title.setText("유튜브에서 영상 불러오기");
                    kireHolder.mLayPick.setVisibility(View.GONE);
                    kireHolder.mLayFavorites.setVisibility(View.GONE);

                    kireHolder.frameVThumb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // With no current child registered, a popup asks for one first;
                            // otherwise YoutubeInfoDlg opens through the support fragment manager,
                            // so the context must also be an AppCompatActivity.
                            if (CurData.getCurchild()==null) {
                                ((ChildMainActivity) context).showPopDialog("아이를 먼저 등록해 주세요.", false);
                            } else {
                                YoutubeInfoDlg youtubeDlg = YoutubeInfoDlg.newInstance("1", "", "");
                                youtubeDlg.show(((AppCompatActivity)context).getSupportFragmentManager(), "YoutubeInfo");
                            }
                        }
                    });
                    // The title gets the same handler as the thumbnail, so tapping either opens
                    // the dialog.
                    kireHolder.title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (CurData.getCurchild()==null) {
                                ((ChildMainActivity) context).showPopDialog("아이를 먼저 등록해 주세요.", false);
                            } else {
                                YoutubeInfoDlg youtubeDlg = YoutubeInfoDlg.newInstance("1", "", "");
                                youtubeDlg.show(((AppCompatActivity)context).getSupportFragmentManager(), "YoutubeInfo");
                            }
                        }
                    });
                } else {
                    // Every view the placeholder case changes is reset here, and the title
                    // listener is cleared, because a recycled holder may have shown the
                    // placeholder before.
                    kireHolder.mImgPlus.setVisibility(View.GONE);
                    kireHolder.mLayPick.setVisibility(View.VISIBLE);
                    kireHolder.mLayFavorites.setVisibility(View.GONE);
                    kireHolder.title.setOnClickListener(null);

                    Glide.with(context).applyDefaultRequestOptions(new RequestOptions()
                            .placeholder(R.drawable.no_thumbnail)
                            .error(R.drawable.err_thumbnail))
                            .load("https://img.youtube.com/vi/" + dataAdapterOBJ.videoId + "/mqdefault.jpg")
                            .into(kireHolder.thumbnail);

                    kireHolder.title.setText(dataAdapterOBJ.getVtitle());

                    // The confirmation message quotes the video title; removal is left to the
                    // activity's dialog.
                    kireHolder.mLayPick.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((ChildMainActivity) context).delPickDialog(dataAdapterOBJ.getvIdx(), position, LabelType, "'" + dataAdapterOBJ.getVtitle() + "'을(를) 제거하시겠습니까?", false);
                        }
                    });
                    // Unlike branch 1, this sets mcurRelatedType to 1 and passes 0 as the second
                    // argument.
                    kireHolder.frameVThumb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((ChildMainActivity) context).mcurRelatedType = 1;
                            ((ChildMainActivity) context).watchV2Video(position, 0, dataList);
                        }
                    });
                }

                if (mMode > 0) {
                    if (dataAdapterOBJ.vs == 0) {
                        kireHolder.itemView.setVisibility(View.VISIBLE);
                        kireHolder.Layout_show();
                    } else {
                        kireHolder.itemView.setVisibility(View.GONE);
                        kireHolder.Layout_hide();
                    }
                }

            } else if (mcurViewType==3) {

                // This branch shows favorites and hides the pick and plus controls, resetting
                // whatever a recycled holder showed before.
                kireHolder.mImgPlus.setVisibility(View.GONE);
                kireHolder.mLayPick.setVisibility(View.GONE);
                kireHolder.mLayFavorites.setVisibility(View.VISIBLE);

                Glide.with(context).applyDefaultRequestOptions(new RequestOptions()
                        .placeholder(R.drawable.no_thumbnail)
                        .error(R.drawable.err_thumbnail))
                        .load("https://img.youtube.com/vi/" + dataAdapterOBJ.videoId + "/mqdefault.jpg")
                        .into(kireHolder.thumbnail);

                kireHolder.title.setText(dataAdapterOBJ.getVtitle());

                if (dataAdapterOBJ.getFavorites()==1) {
                    kireHolder.mImgFavorites.setImageResource(R.drawable.del_favorite_ico);
                } else if (dataAdapterOBJ.getFavorites()==0) {
                    kireHolder.mImgFavorites.setImageResource(R.drawable.add_favorite_ico);
                }

                // This calls the pick-specific favorite methods rather than addFavorites and
                // delFavorites.
                kireHolder.mLayFavorites.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dataAdapterOBJ.getFavorites()==1) {
                            ((ChildMainActivity)context).delPickFavorites(dataAdapterOBJ.getvIdx(), position, LabelType);
                        } else if (dataAdapterOBJ.getFavorites()==0) {
                            ((ChildMainActivity)context).addPickFavorites(dataAdapterOBJ.getvIdx(), position, LabelType);
                        }
                    }
                });

                kireHolder.frameVThumb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((ChildMainActivity)context).mcurRelatedType=1;
                        ((ChildMainActivity)context).watchV2Video(position, 0, dataList);
                    }
                });

                if (mMode > 0) {
                    if (dataAdapterOBJ.vs == 0) {
                        kireHolder.itemView.setVisibility(View.VISIBLE);
                        kireHolder.Layout_show();
                    } else {
                        kireHolder.itemView.setVisibility(View.GONE);
                        kireHolder.Layout_hide();
                    }
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {

        // type 1 maps to a loading row, type 2 to an info row, and any other value to a content
        // row.
        if (dataList.get(position).type==1) { // 로딩
            return TYPE_LOAD;
        } else if (dataList.get(position).type==2) {
            return TYPE_INFO;
        }
        return TYPE_THUM;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound.
        return dataList != null ? dataList.size() : 0;
    }

    /**
     * A view fades in only when its position is higher than any animated so far, so scrolling back
     * up does not replay the fade.
     */
    private void setAnimation(View viewToAnimate, int position) {
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * Holds the views of row_child_v2_video, and its hide and show methods change the width of the
     * lrow layout.
     */
    public class KireViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView title, stitle;
        public ImageView mImgFavorites, mImgTop100, mImgPlus;
        public LinearLayout mLayFavorites; // 즐겨찾기 레이아웃
        public LinearLayout mLayPick; // 꾸러기픽 삭제 레이아웃
        public TextView mTxtPickDel; // 꾸러기픽 편집 : 삭제
        public FrameLayout frameVThumb;
        public LinearLayout itemlayout;
        public LinearLayout.LayoutParams itemparams;
        ViewGroup.LayoutParams thumlayoutParam;
        ViewGroup.LayoutParams titlelayoutParam;
        float dpFactor;

        public KireViewHolder(View view) {
            super(view);
            itemlayout = itemView.findViewById(R.id.lrow);
            // Wrap width and match height; Layout_hide changes this object in place.
            itemparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

            frameVThumb = view.findViewById(R.id.fram_thumb);
            thumbnail = view.findViewById(R.id.imgThumb);
            title = view.findViewById(R.id.textTitle);
            stitle = view.findViewById(R.id.textSTitle);
            mTxtPickDel = view.findViewById(R.id.txtPickDel);
            mLayPick = view.findViewById(R.id.layPick);
            mImgFavorites = view.findViewById(R.id.imgFavorites);
            mLayFavorites = view.findViewById(R.id.layFavorites);
            mImgTop100 = view.findViewById(R.id.imgTop100);
            mImgPlus = view.findViewById(R.id.imgPlus);

            if (isTaller) {
                // The density converts dp to pixels: on a screen with density 2.0, 400 * 2.0 gives
                // 800 px.
                dpFactor = thumbnail.getContext().getResources().getDisplayMetrics().density;

                thumlayoutParam = thumbnail.getLayoutParams();
                thumlayoutParam.width = (int)(400 * dpFactor);
                thumbnail.setLayoutParams(thumlayoutParam);

                titlelayoutParam = title.getLayoutParams();
                titlelayoutParam.width = (int)(400 * dpFactor);
                title.setLayoutParams(titlelayoutParam);
            }
        }

        private void Layout_hide() {
            // A zero width collapses the inner layout even though the holder stays in the list.
            itemparams.width = 0;
            itemlayout.setLayoutParams(itemparams);
        }

        private void Layout_show() {
            // New params restore the wrap width after Layout_hide set it to zero.
            itemparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            itemlayout.setLayoutParams(itemparams);
        }

    }

    /**
     * Used for both row_load and row_child_end; only imgThumb is looked up, and it is widened when
     * isTaller is set.
     */
    public class LoadHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        ViewGroup.LayoutParams thumlayoutParam;
        float dpFactor;

        public LoadHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.imgThumb);

            if (isTaller) {
                dpFactor = thumbnail.getContext().getResources().getDisplayMetrics().density;

                thumlayoutParam = thumbnail.getLayoutParams();
                thumlayoutParam.width = (int)(400 * dpFactor);
                thumbnail.setLayoutParams(thumlayoutParam);
            }
        }
    }

    public void releaseLoaders() {
    }
}

/*
 * Shows VideoObj entries in a RecyclerView and picks each row's layout from the item's type:
 * thumbnail rows for videos, plus loading and end rows. Video rows load a thumbnail image built
 * from videoId and show the title and a badge. The badge holds the category or, in mode 2,
 * abbreviations of the item's flags. Binding the last row calls OnLoadMoreListener.onLoadMore
 * once, only below MAX_POS, guarded by isLoading until notifyDataChanged. A thumbnail click tells
 * the hosting VideoActivity to play the clicked position.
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
import kr.co.pelriza.pelriza.VideoActivity;
import kr.co.pelriza.pelriza.config.ConstValue;
import kr.co.pelriza.pelriza.model.VideoObj;

public class KireRelatedVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public OnLoadMoreListener loadMoreListener;

    private List<VideoObj> dataList;
    private Context context;
    private int lastPosition = -1;

    /**
     * View types for rows; getItemViewType maps data type 1 to TYPE_LOAD, 2 to TYPE_INFO and
     * anything else to TYPE_THUM.
     */
    public final int TYPE_THUM         = 10;
    public final int TYPE_LOAD         = 11;
    public final int TYPE_INFO         = 12;

    private final static int PELRIZA =1;
    private final static int SEARCH  =2;


    /**
     * Paging stops once the last row sits at this index or beyond: with 250 items the last index
     * 249 still requests more, with 251 the last index 250 does not.
     */
    public int MAX_POS =250;
    public int mcurViewType = PELRIZA;

    boolean isTaller=false;


    /**
     * mMode selects the badge text and whether per-item visibility applies; it is set through
     * setMode.
     */
    int mMode=0;
    int isPause=0;

    boolean isLoading =false;
    boolean isMoreDataAvailable = true;
    boolean isFreeze = false;


    String [] mModeFlag;

    /**
     * iconVisib decides whether a thumbnail click opens the video; that happens only when it
     * equals PELRIZA (1). bTaller widens the thumbnail and title to 480dp.
     */
    public KireRelatedVideoAdapter(List<VideoObj> dataList, Context context, int iconVisib, boolean bTaller, int paused) {
        this.dataList = dataList;
        this.context = context;
        isTaller = bTaller;
        isPause = paused;
        mcurViewType = iconVisib;
        mMode = 0;
        mModeFlag = new String[2];
        mModeFlag[0] = "";
        mModeFlag[1] = "";

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {



        LayoutInflater inflator = LayoutInflater.from(viewGroup.getContext());


        // TYPE_INFO and any unknown type fall to the last branch, so both use row_child_end with a
        // LoadHolder.
        if (viewType == TYPE_THUM) {

            return  new KireViewHolder(inflator.inflate(R.layout.row_relation_video, viewGroup, false));
        } else if (viewType == TYPE_LOAD) {

            return  new LoadHolder(inflator.inflate(R.layout.row_load, viewGroup, false));
        } else {

            return  new LoadHolder(inflator.inflate(R.layout.row_child_end, viewGroup, false));
        }

    }


    public void setMoreDataAvailable(boolean moreDataAvailable) {
                isMoreDataAvailable = moreDataAvailable;              // 데이터 더 있는 지...
    }


    /**
     * Resets isLoading after refreshing, which lets the next last-row bind request a page.
     */
    public void notifyDataChanged(){
        notifyDataSetChanged();
        isLoading = false;
    }

    /**
     * Holder for the loading and end rows; it only looks up imgThumb and, when isTaller, widens it
     * to 480dp in pixels.
     */
    public class LoadHolder extends RecyclerView.ViewHolder {


        public ImageView thumbnail;
        ViewGroup.LayoutParams thumlayoutParam;
        float dpFactor;


        public LoadHolder(View itemView) {

            super(itemView);

            thumbnail = itemView.findViewById(R.id.imgThumb);
            if (isTaller) {

                dpFactor = thumbnail.getContext().getResources().getDisplayMetrics().density;

                thumlayoutParam = thumbnail.getLayoutParams();

                // dp to pixels: on a density 2.0 screen 480 * 2.0 = 960 pixels.
                thumlayoutParam.width = (int) (480f * dpFactor);

                thumbnail.setLayoutParams(thumlayoutParam);


            }

        }
    }


    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener){
        this.loadMoreListener = loadMoreListener;
    }

    public void setMode(int nMode)
    {
        mMode = nMode;

    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder Holder, final int position) {



        final VideoObj item = dataList.get(position);

        // The request happens before the row is filled, and only when not frozen, at the last
        // position and below MAX_POS. The isLoading flag set below blocks repeats until
        // notifyDataChanged.
        if( !isFreeze && position >= getItemCount()-1 && position< MAX_POS) {

             if (isMoreDataAvailable && !isLoading && loadMoreListener != null) {

              // 꼭 isLoading =true 로 해줌
              isLoading = true;
              loadMoreListener.onLoadMore();
             }
        }



        // Load and end rows get nothing beyond the paging check above.
        if (getItemViewType(position) == TYPE_THUM) {

                 KireViewHolder vhCategoryVideo = (KireViewHolder)Holder;
                  // The placeholder shows while the image loads and the error drawable if it
                  // fails; the thumbnail URL is built from the item's videoId.
                  Glide.with(context).applyDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.no_thumbnail)
                                                                                       .error(R.drawable.err_thumbnail))
                       .load("https://img.youtube.com/vi/" + item.videoId + "/mqdefault.jpg").into(vhCategoryVideo.thumbnail);


                vhCategoryVideo.title.setText(item.getVtitle());



                // Mode 2 lists the item's set flags as abbreviations; every other mode shows the
                // category.
                if (mMode == 2) {

                    vhCategoryVideo.subjView.setBackgroundResource(R.drawable.eclipse_blue);

                    String strMiFlag = item.getMistring();
                    String strAbb = "";

                    int cnt_flag = 0;

                    // up to four abbreviations for the flags set to '1', joined by '·'
                    for(int i = 0 ; i < strMiFlag.length() ; i++){
                         if(strMiFlag.charAt(i) == '1' ){
                             if ( cnt_flag < 4 )
                             {
                                 strAbb += ConstValue.arrMiAb[i] + "·";
                                 cnt_flag =  cnt_flag +1 ;
                             }
                         }
                    }
                    // Drops the trailing separator: flags "0110" build arrMiAb[1]·arrMiAb[2]· and
                    // end as arrMiAb[1]·arrMiAb[2]. Each '1' at index i reads arrMiAb[i], so no
                    // '1' may sit past the end of that array.
                    if (!strAbb.isEmpty()) {
                        strAbb = strAbb.substring(0, strAbb.length()-1);
                    }
                    vhCategoryVideo.subjView.setText(strAbb);
                } else {
                    vhCategoryVideo.subjView.setBackgroundResource(R.drawable.btn_eclipse);
                    vhCategoryVideo.subjView.setText(item.getCategory());
                }

                // Raises the badge above its sibling views so the thumbnail does not cover it.
                vhCategoryVideo.subjView.bringToFront();

               // The listener is replaced on every bind and captures the bound position. When
               // mcurViewType is PELRIZA the context must be a VideoActivity, because it is cast
               // to one.
               vhCategoryVideo.frameVThumb.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {

                       if (mcurViewType  == PELRIZA) {
                           ((VideoActivity)context).mcurRelatedType = 10;
                           ((VideoActivity)context).stopRunnable();
                           ((VideoActivity)context).watchVideo(position);

                       }

                   }
               });

               // In any mode above 0, vs decides visibility: 0 shows the row, and any other value
               // hides it and collapses its layout to zero width.
               if ( mMode > 0 ) {

                   if ( item.vs == 0)
                   {
                       vhCategoryVideo.itemView.setVisibility(View.VISIBLE);
                       vhCategoryVideo.Layout_show();
                   } else {
                       vhCategoryVideo.itemView.setVisibility(View.GONE);
                       vhCategoryVideo.Layout_hide();
                   }
               }
        }


    }

    @Override
    public int getItemViewType(int position) {
        // Reads the item's type for each position, so the list holds an entry at every position,
        // load and end rows included.
        if ( dataList.get(position).type == 1)
            return TYPE_LOAD;
        else if ( dataList.get(position).type == 2)
            return TYPE_INFO;
        else
            return TYPE_THUM;
    }


    @Override
    public int getItemCount() {
        return (dataList != null) ? dataList.size() : 0;
    }


    public interface  OnLoadMoreListener{
                void  onLoadMore();
    }

    private void setAnimation(View viewToAnimate, int position) {
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * Video row holder; when isTaller it widens both thumbnail and title to 480dp so the two stay
     * the same width.
     */
    public class KireViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;
        public TextView title;
        public TextView subjView;

        float dpFactor;
        public FrameLayout frameVThumb;
        ViewGroup.LayoutParams thumlayoutParam;
        ViewGroup.LayoutParams titlelayoutParam;

        /**
         * Field initializers run after super(itemView), so itemView is already set when lrow is
         * looked up.
         */
        public LinearLayout itemlayout = itemView.findViewById(R.id.lrow);
        public LinearLayout.LayoutParams itemparams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);


        public KireViewHolder(View itemView) {

            super(itemView);

            frameVThumb = itemView.findViewById(R.id.fram_thumb);
            thumbnail = itemView.findViewById(R.id.imgThumb);
            title     = itemView.findViewById(R.id.textTitle);

            if (isTaller) {

                dpFactor = thumbnail.getContext().getResources().getDisplayMetrics().density;
                thumlayoutParam = thumbnail.getLayoutParams();


                thumlayoutParam.width = (int) (480f * dpFactor);
                thumbnail.setLayoutParams(thumlayoutParam);


                titlelayoutParam = title.getLayoutParams();
                titlelayoutParam.width = (int) (480f * dpFactor);
                title.setLayoutParams(titlelayoutParam);

            }

            subjView = itemView.findViewById(R.id.txtSubj);

        }

        /**
         * Hides the row by zeroing the width of the params object it holds.
         */
        private void Layout_hide(){
                    itemparams.width = 0;
                    itemlayout.setLayoutParams(itemparams);
        }
        /**
         * Shows the row by attaching fresh WRAP_CONTENT params, undoing the zero width that
         * Layout_hide wrote.
         */
        private void Layout_show(){
            itemparams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            itemlayout.setLayoutParams(itemparams);
        }
    }

}

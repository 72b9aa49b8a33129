/*
 * Shows report keywords as colored buttons in a RecyclerView, one row_report_v2_keyword row per
 * KeywordObj. Each button shows the keyword's text on a rounded background whose color comes from
 * the keyword's category code. getItemViewType returns TYPE_THUM for every position, so
 * onCreateViewHolder only ever builds KireViewHolder rows. Paging follows a last-row rule:
 * onLoadMore fires once per page while not frozen and below MAX_POS. isLoading then stays set
 * until notifyDataChanged.
 */
package kr.co.pelriza.pelriza.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kr.co.pelriza.pelriza.R;
import kr.co.pelriza.pelriza.model.KeywordObj;

public class KireReportKeywordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public OnLoadMoreListener loadMoreListener;

    private List<KeywordObj> dataList;
    private Context context;
    private int lastPosition = -1;

    /**
     * Only TYPE_THUM is ever returned by getItemViewType here.
     */
    public final int TYPE_THUM         = 10;
    public final int TYPE_LOAD         = 11;
    public final int TYPE_INFO         = 12;

    private final static int PELRIZA =1;


    public int MAX_POS =250;
    public int mcurViewType = PELRIZA;

    boolean isTaller=false;


    int mMode=0;


    boolean isLoading =false;
    boolean isMoreDataAvailable = true;
    boolean isFreeze = false;



    /**
     * iconVisib is kept in mcurViewType, bTaller widens LoadHolder thumbnails, and the mode starts
     * at 0.
     */
    public KireReportKeywordAdapter(List<KeywordObj> dataList, Context context, int iconVisib, boolean bTaller) {
        this.dataList = dataList;
        this.context = context;
        isTaller = bTaller;
        mcurViewType = iconVisib;
        mMode = 0;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {



        LayoutInflater inflator = LayoutInflater.from(viewGroup.getContext());


        if (viewType == TYPE_THUM) {

            return  new KireViewHolder(inflator.inflate(R.layout.row_report_v2_keyword, viewGroup, false));
        } else if (viewType == TYPE_LOAD) {

            return  new LoadHolder(inflator.inflate(R.layout.row_load, viewGroup, false));
        } else {

            return  new LoadHolder(inflator.inflate(R.layout.row_child_end, viewGroup, false));
        }

    }


    /**
     * Once false, reaching the last row no longer requests a page.
     */
    public void setMoreDataAvailable(boolean moreDataAvailable) {
        isMoreDataAvailable = moreDataAvailable;              // 데이터 더 있는 지...
    }


    public void notifyDataChanged(){
        notifyDataSetChanged();
        isLoading = false;
    }



    public void releaseLoaders(){


    }

    /**
     * Holder for load and end rows; with isTaller its thumbnail is widened to 400dp in pixels,
     * e.g. 1200 pixels at density 3.0.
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

                thumlayoutParam.width = (int) (400f * dpFactor);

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

    /**
     * While frozen, binding the last row requests no page, whatever isLoading and
     * isMoreDataAvailable are.
     */
    public void setFreeze(boolean bFreeze)
    {
        isFreeze = bFreeze;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder Holder, final int position) {


        final KeywordObj item = dataList.get(position);

        // Example: with 30 keywords, binding position 29 requests the next page if not frozen, not
        // loading and a listener is set; 29 < MAX_POS holds.
        if( !isFreeze && position >= getItemCount()-1 && position< MAX_POS) {

            if (isMoreDataAvailable && !isLoading && loadMoreListener != null) {

                // 꼭 isLoading =true 로 해줌
                isLoading = true;
                loadMoreListener.onLoadMore();
            }
        }



        if (getItemViewType(position) == TYPE_THUM) {

            KireViewHolder keywordHolder = (KireViewHolder)Holder;

            keywordHolder.btnKeyword.setText(item.keyword);
            // Each two-letter category code maps to a fixed color; an unknown code keeps this
            // default, which is also the ko color.
            String strColor = "#f96b83";

            String strClass = item.cate;
            if(strClass.equals("ko")){
                strColor = "#f96b83";
            } else if (strClass.equals("en")){
                strColor = "#fc8372";
            } else if (strClass.equals("sc")){
                strColor = "#fecd56";
            } else if (strClass.equals("no")){
                strColor = "#9ed36b";
            } else if (strClass.equals("ma")){
                strColor = "#46cdac";
            } else if (strClass.equals("es")){
                strColor = "#52bfea";
            } else if (strClass.equals("ft")){
                strColor = "#5e9ce9";
            } else if (strClass.equals("so")){
                strColor = "#ac92eb";
            } else if (strClass.equals("ae")){
                strColor = "#9479da";
            } else if (strClass.equals("hs")){
                strColor = "#f198ce";
            } else if (strClass.equals("cs")){
                strColor = "#a9afbb";
            }


            // 8dp converted to pixels for this screen, e.g. 24 pixels at density 3.0.
            int  cornerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,8, context.getResources().getDisplayMetrics());

            // A new drawable on each bind, so recycled buttons never share a background object
            // whose color another row set.
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(Color.parseColor(strColor)); // 배경 색
            gd.setCornerRadius(cornerRadius);


            keywordHolder.btnKeyword.setBackground(gd);
        }


    }

    @Override
    public int getItemViewType(int position) {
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

    public class KireViewHolder extends RecyclerView.ViewHolder {

        public Button btnKeyword;

        /**
         * Looked up in a field initializer, which runs after super(itemView) has set itemView.
         */
        public LinearLayout itemlayout = itemView.findViewById(R.id.lrow);
        public LinearLayout.LayoutParams itemparams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);


        public KireViewHolder(View itemView) {

            super(itemView);

            btnKeyword = itemView.findViewById(R.id.btnKeyword);

        }

        /**
         * Layout_hide collapses lrow to zero width; Layout_show attaches new WRAP_CONTENT params
         * to undo it.
         */
        private void Layout_hide(){
            itemparams.width = 0;
            itemlayout.setLayoutParams(itemparams);
        }
        private void Layout_show(){
            itemparams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            itemlayout.setLayoutParams(itemparams);
        }
    }

}

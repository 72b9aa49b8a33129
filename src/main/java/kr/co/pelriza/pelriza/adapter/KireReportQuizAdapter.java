/*
 * Binds a list of SuddenNewQuizQuestionObj quiz results into RecyclerView rows, each showing a
 * number, the question, a correct or wrong button and an O or X image. getItemViewType returns
 * TYPE_THUM for every position, so onCreateViewHolder only ever builds a KireViewHolder from
 * row_report_v2_quiz. Binding the last row asks the OnLoadMoreListener for another page. isLoading
 * then blocks further requests until the owner appends data and calls notifyDataChanged.
 * setMoreDataAvailable(false) or setFreeze(true) stop requests entirely.
 */
package kr.co.pelriza.pelriza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kr.co.pelriza.pelriza.R;
import kr.co.pelriza.pelriza.model.SuddenNewQuizQuestionObj;

public class KireReportQuizAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int PELRIZA = 1;
    public final int TYPE_THUM = 10;
    public final int TYPE_LOAD = 11;
    public final int TYPE_INFO = 12;
    /**
     * A page is only requested while the last bound position is below this bound. With 250, a last
     * row at position 249 may still load, but one at 250 never does. The field is public and not
     * final, so callers can change it.
     */
    public int MAX_POS = 250;

    private Context context;
    private List<SuddenNewQuizQuestionObj> dataList;
    public OnLoadMoreListener loadMoreListener;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Highest position setAnimation has faded in so far. The -1 start means position 0 is the
     * first to animate.
     */
    private int lastPosition = -1;

    public int mcurViewType = PELRIZA;

    boolean isTaller = false;

    int mMode = 0;

    /**
     * isLoading is true from a load request until notifyDataChanged runs. isMoreDataAvailable
     * starts true and only setMoreDataAvailable changes it.
     */
    boolean isLoading,isMoreDataAvailable;

    /**
     * While true, binding never requests a page, whatever the other flags hold.
     */
    boolean isFreeze = false;

    public KireReportQuizAdapter(List<SuddenNewQuizQuestionObj> list, Context context, int curViewType, boolean isTaller) {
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
            return new KireViewHolder(inflater.inflate(R.layout.row_report_v2_quiz, parent, false));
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
        // Redraws all rows, then clears isLoading so the next bind of the last row can ask again.
        // If the owner appends data without this call, no further page is requested.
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
        final SuddenNewQuizQuestionObj dataAdapterOBJ = dataList.get(position);

        // Ask for the next page once the last item is bound
        if (!isFreeze) {
            // Example: with 20 items, binding position 19 passes 19 >= 19 and 19 < 250. If more
            // data is available, no load is running and a listener is set, isLoading is raised
            // before the callback. This keeps a bind that happens during the callback from asking
            // for a second page.
            if (position >= getItemCount() - 1 && position < MAX_POS && isMoreDataAvailable && !isLoading && loadMoreListener != null) {
                isLoading = true;
                loadMoreListener.onLoadMore();
            }
        }

        if (getItemViewType(position) == TYPE_THUM) {
            KireViewHolder kireItemHolder = (KireViewHolder) holder;
            kireItemHolder.txtNum.setText(dataAdapterOBJ.getnum());
            // A value of 1 gets the correct-answer label and the first background, and 0 gets the
            // wrong-answer label and the second. Any other value leaves whatever the reused holder
            // already shows.
            if (dataAdapterOBJ.getcorrect() == 1) {
                kireItemHolder.btnCorrect.setText("정답");
                kireItemHolder.btnCorrect.setBackgroundResource(R.drawable.btn_rounded_quiz_correct1);
            } else if (dataAdapterOBJ.getcorrect() == 0) {
                kireItemHolder.btnCorrect.setText("오답");
                kireItemHolder.btnCorrect.setBackgroundResource(R.drawable.btn_rounded_quiz_correct0);
            }
            kireItemHolder.txtQuestion.setText(dataAdapterOBJ.getQuestion());
            // The answer value follows the same rule: 1 shows the O icon and 0 the X icon.
            if (dataAdapterOBJ.getanswer() == 1) {
                kireItemHolder.imgAnswer.setImageResource(R.drawable.o_ico);
            } else if (dataAdapterOBJ.getanswer() == 0) {
                kireItemHolder.imgAnswer.setImageResource(R.drawable.x_ico);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_THUM;
    }

    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }

    public class KireViewHolder extends RecyclerView.ViewHolder {


        /**
         * This lookup runs in a field initializer, which executes after super(view) has set
         * itemView, so it searches the inflated row.
         */
        public LinearLayout itemlayout = itemView.findViewById(R.id.lrow);
        public LinearLayout.LayoutParams itemparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

        public TextView txtNum, txtQuestion;
        public Button btnCorrect;
        public ImageView imgAnswer;

        public KireViewHolder(View view) {
            super(view);

            txtNum = view.findViewById(R.id.txtNum);
            btnCorrect = view.findViewById(R.id.btnCorrect);
            txtQuestion = view.findViewById(R.id.txtQuestion);
            imgAnswer = view.findViewById(R.id.imgAnswer);
        }

        private void Layout_hide() {
            // Collapses the row by setting the shared itemparams width to 0. Height stays
            // MATCH_PARENT.
            itemparams.width = 0;
            itemlayout.setLayoutParams(itemparams);
        }

        private void Layout_show() {
            // Builds fresh WRAP_CONTENT params instead of restoring the width, because Layout_hide
            // left the old object at width 0.
            itemparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            itemlayout.setLayoutParams(itemparams);
        }
    }
    public class LoadHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        float dpFactor;
        ViewGroup.LayoutParams thumlayoutParam;

        public LoadHolder(View view) {
            super(view);
        }
    }

    /**
     * Fades a view in only when its position is past every earlier animated one, so scrolling back
     * up does not replay the fade.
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

/*
 * Builds the rows of the child picker used with `ChildSelectDlg`, one `fragment_child` row per
 * `ChildObj`, each showing the photo and the name. A photo comes from `CHILD_PHOTO_URL` plus the
 * stored file name through Glide. When no name is stored, the row clears any pending load and
 * shows the default icon. Binding attaches no click handling, and the stored listener is not used
 * in the shown methods.
 */
package kr.co.pelriza.pelriza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import kr.co.pelriza.pelriza.R;
import kr.co.pelriza.pelriza.config.ConstValue;
import kr.co.pelriza.pelriza.fragment.ChildSelectDlg;
import kr.co.pelriza.pelriza.model.ChildObj;

public class ChildListAdapter extends RecyclerView.Adapter<ChildListAdapter.ViewHolder> {
    private final ChildSelectDlg.OnListFragmentInteractionListener mListener;
    /**
     * The list is shared with the caller, not copied, and read live by `getItemCount` and binding.
     */
    private final List<ChildObj> childrenList;

    Context mContext;

    public ChildListAdapter(List<ChildObj> childrenList, ChildSelectDlg.OnListFragmentInteractionListener listener, Context context) {
        this.childrenList = childrenList;
        mListener = listener;

        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_child, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final ChildObj obj = childrenList.get(position);

        String strUrl = obj.getPhoto();
        // The URL rule matches the edit list: null or "" means no photo, otherwise the name is
        // appended to `CHILD_PHOTO_URL`.
        if(strUrl != null && !strUrl.equals(""))
            Glide.with(mContext).load(ConstValue.CHILD_PHOTO_URL + strUrl).into(holder.photo);
        else {
            // A load still pending for the child this row showed before must not land here.
            Glide.with(mContext).clear(holder.photo);
            // The icon is set only after `clear`, so a finished earlier load cannot overwrite it.
            holder.photo.setImageResource(R.drawable.profile_ico);
        }

        holder.childname.setText(obj.getChildname());
    }

    @Override
    public int getItemCount() {
        return childrenList.size();
    }

    /**
     * The views are looked up once per inflated row and kept final, so binding only fills them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final CircleImageView photo;
        public final TextView childname;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            photo = view.findViewById(R.id.photo);
            childname = view.findViewById(R.id.childname);
        }

        @Override
        public String toString() {
            return super.toString() + " ";
        }
    }
}

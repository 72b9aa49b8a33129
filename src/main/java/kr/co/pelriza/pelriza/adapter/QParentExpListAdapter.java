/*
 * Feeds an ExpandableListView with one group row per QuizParentObj, and each row shows that
 * object's title and view date. Group and child IDs are their positions, and the IDs are declared
 * stable. Each group reports one child, and no child can be selected. A CellClickCallback given at
 * construction is reached only through the private cellClicked, which skips a null callback.
 */
package kr.co.pelriza.pelriza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import kr.co.pelriza.pelriza.R;
import kr.co.pelriza.pelriza.model.QuizParentObj;

public class QParentExpListAdapter extends BaseExpandableListAdapter {
    /**
     * The list is held by reference; when it is null, getGroupCount reports zero groups.
     */
    private List<QuizParentObj> qParentViewList;
    private Context context;

    private final CellClickCallback cellClickCallback;

    public QParentExpListAdapter(Context c,
                                 List<QuizParentObj> qParentView,
                                 CellClickCallback cellClickCallback){
        this.context = c;
        this.qParentViewList = qParentView;
        this.cellClickCallback = cellClickCallback;
    }

    @Override
    public int getGroupCount() {
        if (qParentViewList != null)
            return qParentViewList.size();
        else
            return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group reports exactly one child, regardless of its data.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, replacing convertView. If the inflater service is
        // null, the incoming convertView is returned unchanged.
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(inflate != null){
            convertView = inflate.inflate(R.layout.qparent_first_row,parent,false);

            ImageView imgThumb = convertView.findViewById(R.id.imgthumb);

            TextView vTitle = convertView.findViewById(R.id.vtitle);
            TextView viewDate = convertView.findViewById(R.id.viewdate);

            // Title and date are read from the object at groupPosition in the list.
            vTitle.setText(qParentViewList.get(groupPosition).getVtitle());
            viewDate.setText(qParentViewList.get(groupPosition).getViewDate());
        }
        return convertView;
    }

    private void cellClicked(String viewIdx) {
        if(cellClickCallback != null){
            cellClickCallback.onClick(viewIdx);
        }
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
        return null;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Receives the index string that cellClicked is given.
     */
    public interface CellClickCallback {
        void onClick(String idx);
    }
}

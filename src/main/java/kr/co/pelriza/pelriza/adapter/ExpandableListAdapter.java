/*
 * Feeds an `ExpandableListView` menu. Groups are the `ExpandedMenuModel` entries in header-list
 * order, and each group's children are the strings stored in the map under that same model object
 * as key. Group rows show the model's icon name in bold, and child rows show the string, both in
 * light text. Both reuse `convertView` when the list supplies one and inflate a layout only
 * otherwise. Group and child ids are just their positions and are reported as unstable.
 */
package kr.co.pelriza.pelriza.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import kr.co.pelriza.pelriza.R;
import kr.co.pelriza.pelriza.model.ExpandedMenuModel;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    /**
     * Group order on screen is the order of this list, and its elements double as keys into
     * `mListDataChild`.
     */
    private List<ExpandedMenuModel> mListDataHeader; // header titles
    // child data in format of header title, child title
    private HashMap<ExpandedMenuModel, List<String>> mListDataChild;

    ExpandableListView expandList;

    public ExpandableListAdapter(Context context, List<ExpandedMenuModel> listDataHeader,
                                 HashMap<ExpandedMenuModel, List<String>> listChildData, ExpandableListView expandableListView) {
        this.mContext = context;
        this.mListDataHeader = listDataHeader;
        this.mListDataChild = listChildData;

        expandList = expandableListView;
    }

    @Override
    public int getGroupCount() {
        return mListDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Group index 2 always reports zero children, whatever the map holds, so it never shows
        // children and needs no map entry. Every other group needs an entry, or `get` returns null
        // and `size()` throws.
        if(groupPosition == 2)
            return 0;

        return this.mListDataChild.get(this.mListDataHeader.get(groupPosition))
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.mListDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // The child string is logged under the tag "CHILD", then the same lookup runs again for
        // the return value. A missing key or an out-of-range index throws in the logging line
        // first.
        Log.d("CHILD", this.mListDataChild.get(this.mListDataHeader.get(groupPosition)).get(childPosititon).toString());
        return this.mListDataChild.get(this.mListDataHeader.get(groupPosition)).get(childPosititon);
    }


    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions. Because `hasStableIds` returns false, the list does not rely on
        // them staying tied to an item when the data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    // 그룹 View 각각의 ROW
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        ExpandedMenuModel modelMenu = (ExpandedMenuModel) getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout is inflated with a null parent, so the root's layout attributes from XML
            // are not applied. The row is created only when there is no recycled view.
            convertView = inflater.inflate(R.layout.expandable_list_header, null);
        }

        TextView lblListHeader = convertView.findViewById(R.id.submenu);

        // `rgb(242, 242, 242)` is a near-white gray, reapplied on each call because a recycled
        // view may come back in any state.
        lblListHeader.setTextColor(Color.rgb(242, 242, 242));
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(modelMenu.getIconName());

        return convertView;
    }

    //자식 View
    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        // The cast holds because the map's values are `List<String>`.
        final String childText = (String) getChild(groupPosition, childPosition);


        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.expandablel_list_submenu, null);
        }

        TextView txtListChild = convertView
                .findViewById(R.id.submenu);

        txtListChild.setTextColor(Color.rgb(242, 242, 242));
        txtListChild.setText(childText);
        return convertView;
    }

    //자식 View 선택 가능 여부
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child clicks reach the list's child click listener.
        return true;
    }
}

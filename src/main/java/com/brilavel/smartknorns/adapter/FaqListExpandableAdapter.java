/*
 * Supplies an ExpandableListView with FAQ questions as groups and their answers as children, all
 * drawn as plain TextViews built in code rather than inflated. The two lists are parallel:
 * getChildrenCount and getChild index children by group position, so children needs one list per
 * entry of groups. getGroupView and getChildView reuse a recycled TextView when offered and
 * otherwise call newText with the size and colour for their kind of row.
 */
package com.brilavel.smartknorns.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Questions and answers of the FAQ page: group i is question i, and its children are the maps of
 * list i, each showing its "faq_item" text.
 */
public class FaqListExpandableAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<String> groups;
    private List<List<Map<String, Object>>> children;

    public FaqListExpandableAdapter(Context context, List<String> groups, List<List<Map<String, Object>>> children) {
        this.context = context;
        this.groups = groups;
        this.children = children;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // If groups is longer than children, this throws IndexOutOfBoundsException when that group
        // is counted.
        return children.get(groupPosition).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Map<String, Object> getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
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
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A reused view only needs its text replaced, because size, colour and padding were fixed
        // when newText built it.
        TextView question = convertView instanceof TextView ? (TextView) convertView : newText(16, Color.BLACK);
        question.setText(groups.get(groupPosition));
        return question;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView answer = convertView instanceof TextView ? (TextView) convertView : newText(14, Color.GRAY);
        // A child map without "faq_item" shows the text "null".
        answer.setText("" + getChild(groupPosition, childPosition).get("faq_item"));
        return answer;
    }

    private TextView newText(int sizeSp, int color) {
        TextView text = new TextView(context);
        // Converts 12dp to pixels with the screen density and applies it to all four sides, e.g.
        // 24 px at density 2.0.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        text.setTextColor(color);
        return text;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}

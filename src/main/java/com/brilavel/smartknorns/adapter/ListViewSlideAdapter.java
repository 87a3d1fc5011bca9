/*
 * Binds DeviceLabelModel items to rows showing a title, a bracketed count and a delete control. A
 * press on the delete control forwards the row's position to the registered OnClickListenerDelete.
 * Row views are recycled through a ViewHolder kept in each view's tag. The listener can be
 * registered at any time; presses made while it is null are ignored.
 */
package com.brilavel.smartknorns.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilavel.smartknorns.database.model.DeviceLabelModel;
import com.brilavel.smartplugcronus.R;

import java.util.List;

public class ListViewSlideAdapter extends BaseAdapter {

    /**
     * Held by reference, so the caller's later changes to this list show up once the adapter is
     * notified.
     */
    private List<DeviceLabelModel> bulbList;
    private Context context;
    private OnClickListenerDelete onClickListenerDelete;

    public ListViewSlideAdapter(Context context, List<DeviceLabelModel> lsit) {
        super();
        this.bulbList = lsit;
        this.context = context;
    }

    @Override
    public int getCount() {
        return bulbList.size();
    }

    @Override
    public Object getItem(int i) {
        return bulbList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids shift whenever earlier items are removed.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        DeviceLabelModel room_name = bulbList.get(position);
        // A fresh view gets its three text fields looked up once and stored in the tag; a recycled
        // view reuses them.
        if (view == null) {
            view = View.inflate(context, R.layout.item_slide_delete, null);
            viewHolder = new ViewHolder();
            viewHolder.tvTitle = (TextView) view.findViewById(R.id.home_label_title);
            viewHolder.tvCount = (TextView) view.findViewById(R.id.home_label_count);
            viewHolder.tvDelete = (TextView) view.findViewById(R.id.delete);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.tvTitle.setText(room_name.getTitle());
        // A count of 3 is shown as "(3)".
        viewHolder.tvCount.setText("(" + room_name.getCount() + ")");
        // A new listener is set on every bind so that a recycled row reports the position it now
        // shows, not the one it was first built for.
        viewHolder.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickListenerDelete != null) {
                    onClickListenerDelete.OnClickListenerDelete(position);
                }
            }
        });
        return view;
    }

    public void setOnClickListenerDelete(OnClickListenerDelete onClickListenerDelete) {
        this.onClickListenerDelete = onClickListenerDelete;
    }

    private class ViewHolder {
        TextView tvTitle, tvCount, tvDelete;
    }

    /**
     * Receives the index into the adapter's list of the row whose delete control was pressed.
     */
    public interface OnClickListenerDelete {
        void OnClickListenerDelete(int position);
    }

}

/*
 * Shows a titleless dialog that lists two fixed option strings, lets the user tap one, and on
 * confirm reports the tapped string to a registered listener before closing. The current choice is
 * held in selectedOption. Both the row click handler and setCurSelectedOption write it, and the
 * adapter reads it on every getView to mark the matching row with the checked icon and theme
 * colour. Cancel only dismisses. setCurSelectedOption may be called before the view exists: the
 * value is kept and shown once onCreateView builds the adapter.
 */
package com.xm.ui.dialog;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import xm.com.xmuilibrary.R;

public class SingleSelectionDlg extends DialogFragment implements View.OnClickListener {

    private View rootView;
    private OnSingleSelectionListener singleSelectionLs;
    /**
     * Text of the chosen row, compared with each row's text by equals. It stays null until a row
     * is tapped or setCurSelectedOption is called, and it is passed as null if confirm is pressed
     * in that state.
     */
    private String                    selectedOption;
    private OptionAdapter             adapter;
    private ListView                  listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate because it must be in place before the fragment builds its
        // dialog; setting it later has no effect on that dialog.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.SimpleDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dlg_single_selection, container, false);
        listView = (ListView) rootView.findViewById(R.id.option_lv);
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.tv_sure).setOnClickListener(this);
        // initData uses listView, so it must run after the findViewById above has assigned it.
        initData();
        return rootView;
    }

    private void initData() {
        ArrayList<String> options = new ArrayList<>();
        options.add(getString(R.string.every_day));
        options.add(getString(R.string.Only));
        adapter = new OptionAdapter(getActivity(), options);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Refreshing redraws every row, so the previously checked row loses its mark. The
                // dialog stays open until a button is pressed.
                selectedOption = (String) adapter.getItem(position);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view return early without dismissing. Confirm notifies the
        // listener, if one is set, and then falls through to dismiss, as cancel does.
        int id = v.getId();
        if (id == R.id.tv_sure) {
            if (singleSelectionLs != null) {
                singleSelectionLs.onOptionSelected(selectedOption);
            }
        } else if (id != R.id.tv_cancel) {
            return;
        }
        dismiss();
    }

    public void setOnSingleSelectionListener(OnSingleSelectionListener singleSelectionLs) {
        this.singleSelectionLs = singleSelectionLs;
    }

    public void setCurSelectedOption(String selectedOption) {
        this.selectedOption = selectedOption;
        // Before onCreateView the adapter is null, so only the field is stored and the list picks
        // it up when first drawn.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Each row's look depends on the outer dialog's selectedOption, so the adapter must be
     * notified whenever that field changes.
     */
    class OptionAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ArrayList<String> optionList;

        public OptionAdapter(Context context, ArrayList optionList) {
            inflater = LayoutInflater.from(context);
            this.optionList = optionList;
        }

        @Override
        public int getCount() {
            // A null list is treated as empty, so the list shows no rows.
            return optionList == null ? 0 : optionList.size();
        }

        @Override
        public Object getItem(int position) {
            return optionList == null ? null : optionList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // Row views are reused, and the holder is kept in the view's tag.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_single_selection, parent, false);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.leftIv = (ImageView) convertView.findViewById(R.id.iv_left);
            vh.rightTv = (TextView) convertView.findViewById(R.id.tv_right);
            String opt = (String) getItem(position);
            vh.rightTv.setText(opt);
            // Matching is by string content, so two equal option texts would both show as checked.
            if (opt != null && opt.equals(selectedOption)) {
                vh.rightTv.setTextColor(getResources().getColor(R.color.theme_color));
                vh.leftIv.setImageResource(R.drawable.ic_check_sel);
            } else {
                vh.rightTv.setTextColor(getResources().getColor(R.color.default_normal_text_color));
                vh.leftIv.setImageResource(R.drawable.ic_check_nor);
            }
            return convertView;
        }

        class ViewHolder {
            ImageView leftIv;
            TextView rightTv;
        }
    }


    /**
     * Receives the selected text, which may be null, when confirm is pressed.
     */
    public interface OnSingleSelectionListener {
        void onOptionSelected(String option);
    }
}

/*
 * Shows one row per entry of the "isCheck" array it was started with and returns that array with
 * only the tapped row true. The list is built once in onCreate: labels come from the array length,
 * the first true entry is marked, and a tap writes the array back and closes the screen at once.
 * Leaving by the header's back button sets no result.
 */
package com.brilavel.smartknorns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

/**
 * Repeat picker of the mini delay: one choice out of "never", "unlimited" and 2 to 24 times, the
 * same meaning MiniUtil.getMiniRepeat gives the "isCheck" array (index 0 never, 1 unlimited, i
 * from 2 on i times). It is started with the current "isCheck" and returns the new one with
 * RESULT_OK.
 */
public class AddDelayMiniRepeatActivity extends RootActivity {
    /**
     * Its length fixes the number of rows; a caller's array of any length is shown as it is.
     */
    private boolean[] isCheck;
    private ListView selectionlistview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kcamera_selection_pannel);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
        initCommonHeader();
        commonheadertitle.setText(getResources().getString(R.string.repeat_week_1494));
        // There is no confirm button, because tapping a row makes the choice.
        commonheaderrightbtn.setVisibility(View.GONE);
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing here returns RESULT_CANCELED, so the caller keeps its old choice.
                finish();
            }
        });

        Bundle bundle = getIntent().getExtras();
        isCheck = bundle == null ? null : bundle.getBooleanArray("isCheck");
        if (isCheck == null) {
            // Without an extra there are 25 rows: never, unlimited, and 2 to 24 times, with none
            // marked.
            isCheck = new boolean[25];
        }
        String[] items = new String[isCheck.length];
        for (int i = 0; i < items.length; i++) {
            if (i == 0) {
                items[i] = getResources().getString(R.string.humidifier_never);
            } else if (i == 1) {
                items[i] = getResources().getString(R.string.unlimited);
            } else {
                // E.g. row 5 reads "5" followed by the times string.
                items[i] = i + getResources().getString(R.string.time);
            }
        }
        selectionlistview = (ListView) findViewById(R.id.selectionlistview);
        selectionlistview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        selectionlistview.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_single_choice, items));
        // Marks the first true entry; an array with no true entry leaves no row checked.
        for (int i = 0; i < isCheck.length; i++) {
            if (isCheck[i]) {
                selectionlistview.setItemChecked(i, true);
                break;
            }
        }
        selectionlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only one entry may be set: the callers read the first true index.
                for (int i = 0; i < isCheck.length; i++) {
                    isCheck[i] = (i == position);
                }
                // The changed array itself is returned under the same key it arrived with.
                Bundle result = new Bundle();
                result.putBooleanArray("isCheck", isCheck);
                Intent intent = new Intent();
                intent.putExtras(result);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void initHongMiHeader() {

    }

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent event) {

    }

    @Override
    public void doReceive(Intent intent) {

    }
}

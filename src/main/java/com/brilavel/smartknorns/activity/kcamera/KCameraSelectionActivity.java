/*
 * Shows a list of string options passed in the Intent extra "options" and marks with a check image
 * the row whose text equals optionname, which starts from the "op" extra. Tapping a row makes its
 * text the new optionname, redraws the list, and posts a sticky EventBus event whose class depends
 * on the "operationType" extra. If either "options" or "operationType" is missing, the activity
 * finishes straight away. SelectionAdapter reads the activity's optionname field, so the click
 * handler must update that field before it calls notifyDataSetChanged.
 */
package com.brilavel.smartknorns.activity.kcamera;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.cache.MsgCache;
import com.brilavel.smartknorns.event.KCameraLinkagemodeEvent;
import com.brilavel.smartknorns.event.KCameraPrerecordtimeEvent;
import com.brilavel.smartknorns.event.KCameraRecordSetSensitiveEvent;
import com.brilavel.smartknorns.event.KCameraRecordtimeEvent;
import com.brilavel.smartknorns.event.KCameraStoremodeEvent;
import com.brilavel.smartknorns.event.KCameraVisionSelectionEvent;
import com.brilavel.smartknorns.event.KCameraVisionSetLightTestingModeEvent;
import com.brilavel.smartknorns.event.KCameraVisionSetResNoiseEvent;
import com.brilavel.smartknorns.event.KCameraVisionSetResolutionEvent;
import com.brilavel.smartplugcronus.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 共通选项面板
 */
public class KCameraSelectionActivity extends Activity {

    /**
     * Kept in a field so the click listener can ask it to redraw.
     */
    SelectionAdapter sa;
    //region butterknife绑定

    Button commonheaderrightbtn;
    Button commonheaderleftbtn;
    RelativeLayout cameraheader;
    ListView selectionlistview;
    TextView commonheadertitle;
    //endregion

    public String operationType;    // 操作类型

    /**
     * Text of the currently chosen option: null when "op" is absent, in which case no row is
     * checked. Replaced on each tap.
     */
    public String optionname;


    public void doFinish(){
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kcamera_selection_pannel);

        StatusBarUtil.setColor( this , getResources().getColor(R.color.bamboo_green) , 77 );

        // Runs after setContentView so the inflated layout exists when views are bound.
        ButterKnife.inject(this);

        commonheadertitle.setText("请选择");
        commonheaderrightbtn.setVisibility(View.GONE);

        // A missing array ends the activity here, before the copy loop below would dereference it.
        final String[] selections = getIntent().getStringArrayExtra("options");

        if( null == selections ){
            finish();return;
        }

        operationType = getIntent().getStringExtra("operationType");

        // Must be non-null because the click handler calls equals on it for every tap.
        if( null == operationType ){
            finish();return;
        }

        // Only these two types get their own titles; every other type keeps "请选择".
        if( operationType.equals("storemode")){
            commonheadertitle.setText("容量满时处理");
        }else if( operationType.equals("linkagemode") ){
            commonheadertitle.setText("录像方式");
        }

        optionname = getIntent().getStringExtra("op");


        // The array is copied into an ArrayList, and the adapter is built over that list.
        List<String> rts = new ArrayList<String>();

        for( int i = 0 ; i  < selections.length ; i ++ ){

            rts.add(selections[i]);

        }

        sa = new SelectionAdapter( this , rts );

        selectionlistview.setAdapter(sa);

        selectionlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The chosen value comes from the tapped row's text view, not from the list
                // position.
                TextView tvoptionname = (TextView)view.findViewById(R.id.optionname);

                // Concatenating with "" turns the CharSequence into a String.
                optionname = "" + tvoptionname.getText();

                // Rebuilds the rows so the check image moves to the tapped option.
                sa.notifyDataSetChanged();

                // Sticky posts keep the last event of each class, so a subscriber registering
                // later still gets it. An unmatched operationType changes the mark but posts
                // nothing, and the activity stays open after any tap.
                if( operationType.equals("resolution") ){//摄像头设置分辨率
                    EventBus.getDefault().postSticky( new KCameraVisionSetResolutionEvent(optionname) );
                }else if( operationType.equals("redusnoise")){// 摄像头设置降噪的等级时
                    EventBus.getDefault().postSticky( new KCameraVisionSetResNoiseEvent(optionname) );
                }else if( operationType.equals("lighttestingmode")) {// 摄像头设置光的测光方式时
                    EventBus.getDefault().postSticky( new KCameraVisionSetLightTestingModeEvent(optionname) );
                }else if( operationType.equals("sensitive")) {// 设置灵敏度时
                    EventBus.getDefault().postSticky( new KCameraRecordSetSensitiveEvent(optionname) );
                }else if( operationType.equals("prerecordtime")) {// 设置提前录制时间
                    EventBus.getDefault().postSticky( new KCameraPrerecordtimeEvent(optionname) );
                }else if( operationType.equals("recordtime")){// 选择录像时间
                    EventBus.getDefault().postSticky( new KCameraRecordtimeEvent(optionname) );

                }else if( operationType.equals("linkagemode") ){// 选择录像方式
                    EventBus.getDefault().postSticky( new KCameraLinkagemodeEvent(optionname) );
                }else if( operationType.equals("storemode")){// 选择容量满时处理方式
                    EventBus.getDefault().postSticky( new KCameraStoremodeEvent(optionname) );
                }


            }
        });
    }

    public String getOptionname() {
        return optionname;
    }

    public void setOptionname(String optionname) {
        this.optionname = optionname;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Posted without the sticky flag, so only subscribers registered at this moment receive
        // it.
        EventBus.getDefault().post( new KCameraVisionSelectionEvent() );

    }

    public class SelectionAdapter extends ArrayAdapter<String> {

        private List<String> list;


        public SelectionAdapter( Context context , List<String> options ) {
            super(context, 0, options);
            list = options;
        }


        class ViewHolder{

            TextView optionname;
            ImageView checkimg;

            ViewHolder( View view ){
                ButterKnife.inject( this , view);
            }

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Activity activity = (Activity) getContext();
            String name = list.get(position);
            // Each call inflates a fresh row and ignores the recycled convertView, so every row's
            // check state is set anew from optionname.
            convertView = activity.getLayoutInflater().inflate( R.layout.kcamera_selection_item , null );

            ViewHolder viewHolder = new ViewHolder( convertView  );

            convertView.setTag( new MsgCache(convertView));

            viewHolder.optionname.setText(name);


            // For example, with options ["A","B"] and "op" = "B", only the second row shows the
            // check image; after tapping "A", notifyDataSetChanged flips the marks.
            if( (optionname != null && optionname.equals(name)) ){

                viewHolder.checkimg.setVisibility(View.VISIBLE);

            }else{

                viewHolder.checkimg.setVisibility(View.GONE);

            }

            return convertView;
        }
    }




}

/*
 * Shows a fixed list of three levels and, when a row is tapped, hides the symbol view in every row
 * currently attached to the list, then shows it in the tapped row. The chosen level lives only in
 * those row views: nothing is stored, returned or posted.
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.cache.MsgCache;
import com.brilavel.smartplugcronus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 灵敏度等级选择界面
 */
public class KCameraSensorLevelActivity extends Activity {
    Button commonheaderrightbtn;
    Button commonheaderleftbtn;
    RelativeLayout cameraheader;
    ListView levellistview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kcamera_sensorlevel_pannel);

        StatusBarUtil.setColor( this , getResources().getColor(R.color.bamboo_green) , 77 );

        ButterKnife.inject(this);

        // Insertion order fixes the positions: 低级 is 0, 中级 is 1, 高级 is 2.
        List<String> levels = new ArrayList<String>();

        levels.add("低级");
        levels.add("中级");
        levels.add("高级");

        LevelAdapter levelAdapter = new LevelAdapter( this , levels );

        levellistview.setAdapter(levelAdapter);

        levellistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // getChildCount counts only the row views currently attached, not every adapter
                // item.
                int count = levellistview.getChildCount();
                for( int p = 0 ; p < count ; p++ ){
                    levellistview.getChildAt(p).findViewById(R.id.symbol).setVisibility(View.GONE);
                }

                // Shown after the loop so the tapped row ends up as the only one with a visible
                // symbol.
                view.findViewById(R.id.symbol).setVisibility(View.VISIBLE);

            }
        });

    }


    public class LevelAdapter extends ArrayAdapter<String> {

        private List<String> list;


        public LevelAdapter( Context context , List<String> levels ) {
            super(context, 0, levels);
            list = levels;
        }


        class ViewHolder{

            TextView levelname;
            ImageButton symbol;

            ViewHolder( View view ){
                ButterKnife.inject( this , view);
            }

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Activity activity = (Activity) getContext();

            String name = list.get(position);

            // A new row is inflated on every call, so a redrawn row gets the symbol visibility its
            // layout declares and loses any earlier mark.
            convertView = activity.getLayoutInflater().inflate( R.layout.kcamera_sensorlevel_list_item , null );

            ViewHolder viewHolder = new ViewHolder( convertView );

            convertView.setTag( new MsgCache(convertView));

            // Only the text is set here. The symbol's visibility is changed only by the click
            // handler.
            viewHolder.levelname.setText(name);

            return convertView;
        }
    }

}

/*
 * Shows a two-pane city picker: a long list of names grouped under letter headers, with a narrow A
 * to Z index beside it. onCreate merges the parallel cityLetter and cityName arrays into the
 * single letterToCity list. Both MyAdapter (drawing rows) and onItemClick (handling taps) read
 * that list by position, so it must be filled before the adapters are attached. Tapping an index
 * letter scrolls the city list to that letter's header. Tapping a city returns its name to the
 * caller as the activity result, stores it locally and closes the screen.
 */
package com.brilavel.smartknorns.activity.kit;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for both lists and tells them apart in onItemClick by the id of the
 * clicked parent view.
 */
public class FoxHumiCityListActivity extends RootActivity implements AdapterView.OnItemClickListener {
    /*字母*/
    private String[] letter = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    /*城市字母*/
    private String[] cityLetter = {"S", "B", "H", "G", "N", "S", "S", "C", "Z", "T", "N", "Y", "W", "F", "X", "W", "X", "S", "D", "Q", "J", "H", "S", "T",
            "Q", "H", "X", "B", "Z", "C", "C", "L", "H", "T", "D", "Y", "C", "J", "S", "J", "Y", "X", "L", "L", "H", "B", "W", "C", "T", "E", "H", "X",
            "X", "W", "B", "A", "A", "F", "B", "D", "J", "Y", "F", "L", "P", "T", "C", "H", "C", "J", "S", "L", "T", "B", "S", "B", "Y", "H", "Q", "J", "H", "S", "D", "Y",
            "J", "Q", "M", "H", "S", "D", "X", "C", "N", "L", "H", "Y", "Z", "T", "S", "W", "J", "H", "S", "J", "Z", "Z", "T", "L", "H", "W", "B", "H", "M", "H", "T", "A", "H", "C", "F", "S", "L", "Z", "C", "X", "P", "S", "Q", "Z", "N", "L",
            "N", "N", "J", "P", "J", "X", "Y", "G", "J", "Y", "F", "S", "Z", "Z", "D", "Y", "W", "J", "T", "W", "R", "L", "L", "D", "L", "B", "H", "Z", "K", "L", "P", "A", "H", "X", "J", "Z", "X", "Z", "S", "N", "S", "X", "Z", "Z", "H", "S", "Y", "X",
            "E", "J", "X", "J", "H", "X", "S", "E", "X", "Q", "T", "Z", "X", "H", "S", "Y", "C", "Z", "Y", "C", "Y", "H", "L", "X", "S", "Z", "S", "F", "J", "Z", "M", "Z", "H", "M", "S", "H", "Y", "Q", "D", "Z", "C", "J", "Y", "N", "L", "G", "W", "B", "F",
            "Q", "G", "Y", "B", "H", "H", "Z", "P", "Z", "D", "M", "G", "S", "N", "L", "N", "M", "Y", "G", "D", "Y", "B", "Z", "A", "G", "L", "G", "L", "Z", "A", "T", "Q", "B", "Q", "Q", "K", "Q", "Y", "B", "Z", "C", "H", "W", "P", "X", "D", "D", "L", "N", "D", "L", "L",
            "C", "S", "R", "N", "A", "L", "T", "B", "X", "W", "Y", "H", "Y", "A", "S", "L", "J", "J", "B", "T", "W", "Z", "P", "J", "Q", "D", "L", "L", "G", "X", "H", "H", "H", "G", "Y", "H", "Y", "S", "W", "G", "W", "K", "T", "H", "C", "B", "B", "A", "K", "K",
            "H", "Y", "T", "A", "S", "X", "A", "C", "S", "Z", "Z", "B", "C", "C", "C", "D", "D", "J", "L", "L", "L", "Q", "S", "T", "T", "W", "W", "H"};
    /*城市名称*/
    private String[] cityName = {"\u4e0a\u6d77", "\u5317\u4eac", "\u676d\u5dde", "\u5e7f\u5dde", "\u5357\u4eac",
            "\u82cf\u5dde", "\u6df1\u5733", "\u6210\u90fd", "\u91cd\u5e86", "\u5929\u6d25", "\u5b81\u6ce2",
            "\u626c\u5dde", "\u65e0\u9521", "\u798f\u5dde", "\u53a6\u95e8", "\u6b66\u6c49", "\u897f\u5b89",
            "\u6c88\u9633", "\u5927\u8fde", "\u9752\u5c9b", "\u6d4e\u5357", "\u6d77\u53e3", "\u77f3\u5bb6\u5e84",
            "\u5510\u5c71", "\u79e6\u7687\u5c9b", "\u90af\u90f8", "\u90a2\u53f0", "\u4fdd\u5b9a", "\u5f20\u5bb6\u53e3",
            "\u627f\u5fb7", "\u6ca7\u5dde", "\u5eca\u574a", "\u8861\u6c34", "\u592a\u539f", "\u5927\u540c",
            "\u9633\u6cc9", "\u957f\u6cbb", "\u664b\u57ce", "\u6714\u5dde", "\u664b\u4e2d", "\u8fd0\u57ce",
            "\u5ffb\u5dde", "\u4e34\u6c7e", "\u5415\u6881", "\u547c\u548c\u6d69\u7279", "\u5305\u5934", "\u4e4c\u6d77",
            "\u8d64\u5cf0", "\u901a\u8fbd", "\u9102\u5c14\u591a\u65af", "\u547c\u4f26\u8d1d\u5c14",
            "\u5174\u5b89\u76df", "\u9521\u6797\u90ed\u52d2", "\u4e4c\u5170\u5bdf\u5e03", "\u5df4\u5f66\u6dd6\u5c14",
            "\u963f\u62c9\u5584", "\u978d\u5c71", "\u629a\u987a", "\u672c\u6eaa", "\u4e39\u4e1c", "\u9526\u5dde",
            "\u8425\u53e3", "\u961c\u65b0", "\u8fbd\u9633", "\u76d8\u9526", "\u94c1\u5cad", "\u671d\u9633",
            "\u846b\u82a6\u5c9b", "\u957f\u6625", "\u5409\u6797", "\u56db\u5e73", "\u8fbd\u6e90", "\u901a\u5316",
            "\u767d\u5c71", "\u677e\u539f", "\u767d\u57ce", "\u5ef6\u8fb9", "\u54c8\u5c14\u6ee8",
            "\u9f50\u9f50\u54c8\u5c14", "\u9e21\u897f", "\u9e64\u5c97", "\u53cc\u9e2d\u5c71", "\u5927\u5e86",
            "\u4f0a\u6625", "\u4f73\u6728\u65af", "\u4e03\u53f0\u6cb3", "\u7261\u4e39\u6c5f", "\u9ed1\u6cb3",
            "\u7ee5\u5316", "\u5927\u5174\u5b89\u5cad", "\u5f90\u5dde", "\u5e38\u5dde", "\u5357\u901a",
            "\u8fde\u4e91\u6e2f", "\u6dee\u5b89", "\u76d0\u57ce", "\u9547\u6c5f", "\u6cf0\u5dde", "\u5bbf\u8fc1",
            "\u6e29\u5dde", "\u5609\u5174", "\u6e56\u5dde", "\u7ecd\u5174", "\u91d1\u534e", "\u8862\u5dde",
            "\u821f\u5c71", "\u53f0\u5dde", "\u4e3d\u6c34", "\u5408\u80a5", "\u829c\u6e56", "\u868c\u57e0",
            "\u6dee\u5357", "\u9a6c\u978d\u5c71", "\u6dee\u5317", "\u94dc\u9675", "\u5b89\u5e86", "\u9ec4\u5c71",
            "\u6ec1\u5dde", "\u961c\u9633", "\u5bbf\u5dde", "\u516d\u5b89", "\u4eb3\u5dde", "\u6c60\u5dde",
            "\u5ba3\u57ce", "\u8386\u7530", "\u4e09\u660e", "\u6cc9\u5dde", "\u6f33\u5dde", "\u5357\u5e73",
            "\u9f99\u5ca9", "\u5b81\u5fb7", "\u5357\u660c", "\u666f\u5fb7\u9547", "\u840d\u4e61", "\u4e5d\u6c5f",
            "\u65b0\u4f59", "\u9e70\u6f6d", "\u8d63\u5dde", "\u5409\u5b89", "\u5b9c\u6625", "\u629a\u5dde",
            "\u4e0a\u9976", "\u6dc4\u535a", "\u67a3\u5e84", "\u4e1c\u8425", "\u70df\u53f0", "\u6f4d\u574a",
            "\u6d4e\u5b81", "\u6cf0\u5b89", "\u5a01\u6d77", "\u65e5\u7167", "\u83b1\u829c", "\u4e34\u6c82",
            "\u5fb7\u5dde", "\u804a\u57ce", "\u6ee8\u5dde", "\u83cf\u6cfd", "\u90d1\u5dde", "\u5f00\u5c01",
            "\u6d1b\u9633", "\u5e73\u9876\u5c71", "\u5b89\u9633", "\u9e64\u58c1", "\u65b0\u4e61", "\u7126\u4f5c",
            "\u6fee\u9633", "\u8bb8\u660c", "\u6f2f\u6cb3", "\u4e09\u95e8\u5ce1", "\u5357\u9633", "\u5546\u4e18",
            "\u4fe1\u9633", "\u5468\u53e3", "\u9a7b\u9a6c\u5e97", "\u9ec4\u77f3", "\u5341\u5830", "\u5b9c\u660c",
            "\u8944\u9633", "\u9102\u5dde", "\u8346\u95e8", "\u5b5d\u611f", "\u8346\u5dde", "\u9ec4\u5188",
            "\u54b8\u5b81", "\u968f\u5dde", "\u6069\u65bd\u5dde", "\u4ed9\u6843", "\u6f5c\u6c5f", "\u5929\u95e8",
            "\u682a\u6d32", "\u6e58\u6f6d", "\u8861\u9633", "\u90b5\u9633", "\u5cb3\u9633", "\u5e38\u5fb7",
            "\u5f20\u5bb6\u754c", "\u76ca\u9633", "\u90f4\u5dde", "\u6c38\u5dde", "\u6000\u5316", "\u5a04\u5e95",
            "\u6e58\u897f", "\u97f6\u5173", "\u73e0\u6d77", "\u6c55\u5934", "\u4f5b\u5c71", "\u6c5f\u95e8",
            "\u6e5b\u6c5f", "\u8302\u540d", "\u8087\u5e86", "\u60e0\u5dde", "\u6885\u5dde", "\u6c55\u5c3e",
            "\u6cb3\u6e90", "\u9633\u6c5f", "\u6e05\u8fdc", "\u4e1c\u839e", "\u4e2d\u5c71", "\u6f6e\u5dde",
            "\u63ed\u9633", "\u4e91\u6d6e", "\u5357\u5b81", "\u67f3\u5dde", "\u6842\u6797", "\u68a7\u5dde",
            "\u5317\u6d77", "\u9632\u57ce\u6e2f", "\u94a6\u5dde", "\u8d35\u6e2f", "\u7389\u6797", "\u767e\u8272",
            "\u8d3a\u5dde", "\u6cb3\u6c60", "\u81ea\u8d21", "\u6500\u679d\u82b1", "\u6cf8\u5dde", "\u5fb7\u9633",
            "\u7ef5\u9633", "\u5e7f\u5143", "\u9042\u5b81", "\u5185\u6c5f", "\u4e50\u5c71", "\u5357\u5145",
            "\u7709\u5c71", "\u5b9c\u5bbe", "\u5e7f\u5b89", "\u8fbe\u5dde", "\u96c5\u5b89", "\u5df4\u4e2d",
            "\u8d44\u9633", "\u963f\u575d", "\u7518\u5b5c\u5dde", "\u51c9\u5c71", "\u8d35\u9633", "\u516d\u76d8\u6c34",
            "\u9075\u4e49", "\u5b89\u987a", "\u94dc\u4ec1\u5730\u533a", "\u9ed4\u897f\u5357",
            "\u6bd5\u8282\u5730\u533a", "\u9ed4\u4e1c\u5357", "\u9ed4\u5357", "\u6606\u660e", "\u66f2\u9756",
            "\u7389\u6eaa", "\u4fdd\u5c71", "\u662d\u901a", "\u695a\u96c4\u5dde", "\u7ea2\u6cb3", "\u6587\u5c71\u5dde",
            "\u666e\u6d31", "\u897f\u53cc\u7248\u7eb3", "\u5927\u7406\u5dde", "\u5fb7\u5b8f", "\u4e3d\u6c5f",
            "\u6012\u6c5f", "\u8fea\u5e86", "\u4e34\u6ca7", "\u62c9\u8428", "\u660c\u90fd\u5730\u533a", "\u5c71\u5357",
            "\u65e5\u5580\u5219\u5730\u533a", "\u90a3\u66f2", "\u963f\u91cc", "\u6797\u829d\u5730\u533a",
            "\u94dc\u5ddd", "\u5b9d\u9e21", "\u54b8\u9633", "\u6e2d\u5357", "\u5ef6\u5b89", "\u6c49\u4e2d",
            "\u6986\u6797", "\u5b89\u5eb7", "\u5546\u6d1b", "\u5170\u5dde", "\u5609\u5cea\u5173", "\u91d1\u660c",
            "\u767d\u94f6", "\u5929\u6c34", "\u6b66\u5a01", "\u5f20\u6396", "\u5e73\u51c9", "\u9152\u6cc9",
            "\u5e86\u9633", "\u5b9a\u897f", "\u9647\u5357", "\u4e34\u590f\u5dde", "\u7518\u5357", "\u897f\u5b81",
            "\u6d77\u4e1c", "\u6d77\u5317", "\u9ec4\u5357", "\u679c\u6d1b", "\u7389\u6811", "\u6d77\u897f",
            "\u94f6\u5ddd", "\u77f3\u5634\u5c71", "\u5434\u5fe0", "\u56fa\u539f", "\u4e4c\u9c81\u6728\u9f50",
            "\u514b\u62c9\u739b\u4f9d", "\u5410\u9c81\u756a\u5730\u533a", "\u54c8\u5bc6\u5730\u533a",
            "\u660c\u5409\u5dde", "\u535a\u5c14\u5854\u62c9", "\u5df4\u97f3\u90ed\u695e",
            "\u963f\u514b\u82cf\u5730\u533a", "\u514b\u5b5c\u52d2\u82cf", "\u5580\u4ec0\u5730\u533a",
            "\u548c\u7530\u5730\u533a", "\u4f0a\u7281", "\u5854\u57ce\u5730\u533a", "\u963f\u52d2\u6cf0\u5730\u533a",
            "\u77f3\u6cb3\u5b50", "\u9999\u6e2f", "\u6fb3\u95e8", "\u957f\u6c99", "\u4e09\u4e9a", "\u4e2d\u536b",
            "\u510b\u5dde", "\u4fdd\u4ead", "\u660c\u6c5f", "\u6f84\u8fc8\u53bf", "\u5d07\u5de6", "\u5b9a\u5b89\u53bf",
            "\u4e1c\u65b9", "\u6d4e\u6e90", "\u6765\u5bbe", "\u4e50\u4e1c", "\u9675\u6c34", "\u743c\u6d77",
            "\u795e\u519c\u67b6\u6797\u533a", "\u56fe\u6728\u8212\u514b", "\u5c6f\u660c\u53bf", "\u4e07\u5b81",
            "\u6587\u660c", "\u6d77\u5357\u5dde"};
    /*城市名称索引集合*/
    private List<String> letterToCity = new ArrayList<String>();
    /*城市列表*/
    private ListView cityListView;
    /*字母列表*/
    private ListView letterListView;
    private int count;


    /**
     * The order matters: the header bar is set up first, then letterToCity is built, then the
     * adapters are bound. The adapters and the click handler index into letterToCity, so it has to
     * be complete before setAdapter runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fox_humi_list);

        // Tints the status bar with the same bamboo_green colour that is applied to the top bar
        // below, so the two match.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
        initCommonHeader();
        // The left header button works as back. It only calls finish, so no setResult happens on
        // this path and the caller receives the default cancelled result.
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // INVISIBLE rather than GONE hides the right button but keeps its space in the layout.
        commonheaderrightbtn.setVisibility(View.INVISIBLE);
        commonheadertitle.setText(getResources().getString(R.string.select_a_city));
        commen_top_bar.setBackgroundResource(R.color.bamboo_green);

        // Builds the grouped list letter by letter. For each letter, every j whose cityLetter[j]
        // equals it adds cityName[j], so cities keep their array order within a letter. Example:
        // with cityLetter {"B","A","B"} and names n0, n1, n2, the result is ["A", n1, "B", n0,
        // n2].
        for (int i = 0; i < letter.length; i++) {
            // flag adds each letter's header once. The header goes in only when the first matching
            // city is found, so a letter that no city carries gets no header row at all.
            int flag = 0;
            String initial = letter[i];
            for (int j = 0; j < cityLetter.length; j++) {
                String cityInitial = cityLetter[j];
                if (initial.equals(cityInitial)) {
                    if (flag == 0) {
                        letterToCity.add(initial);
                        flag = 1;
                    }
                    // cityName[j] is the entry paired with cityLetter[j]. The two arrays are read
                    // in step, so cityName needs at least as many entries as cityLetter or this
                    // line throws.
                    letterToCity.add(cityName[j]);
                }
            }
        }

        cityListView = (ListView) findViewById(R.id.listView1);
        // letterToCity is already complete at this point, so getCount is correct from the first
        // layout pass.
        cityListView.setAdapter(new MyAdapter());
        cityListView.setOnItemClickListener(this);
        letterListView = (ListView) findViewById(R.id.listView2);
        letterListView.setAdapter(new MyAdapter1());
        letterListView.setOnItemClickListener(this);

    }

    /**
     * Handles taps from both lists. The switch on the parent's id decides whether the tap selects
     * a city or jumps the city list to a letter.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.listView1:
                // Header rows hold a bare letter, so a row whose entry equals one of the 26
                // strings in letter counts as a header. k stays 0 only for city rows. This is the
                // same test that getItemViewType uses.
                int k = 0;
                for (int i = 0; i < letter.length; i++) {
                    if (letter[i].equals(letterToCity.get(position))) {
                        k = 1;
                        break;
                    }
                }
                // Taps on a header row fall through with no effect. Only a city row produces a
                // result.
                if (k == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("cityName", letterToCity.get(position));
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    // Uses result code 1 and puts the name under the key cityName. The caller has
                    // to read that extra from the returned Intent.
                    setResult(1, intent);
                    // The choice is also written through LocalInfoUtil under the weather and
                    // weatherLocal keys. It therefore outlives this single result, which on its
                    // own is seen only by the caller.
                    LocalInfoUtil.saveValue(this,"weather", "weatherLocal",letterToCity.get(position));
                    finish();
                }
                break;
            // Here position indexes letter directly, because MyAdapter1 shows letter in array
            // order. The first entry in letterToCity equal to that letter is its header row, and
            // setSelection scrolls the city list to it. A letter with no cities has no header, so
            // the loop finds nothing and the list does not move.
            case R.id.listView2:
                for (int i = 0; i < letterToCity.size(); i++) {
                    if (letter[position].equals(letterToCity.get(i))) {
                        cityListView.setSelection(i);
                        break;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws the grouped city list. Its view types keep header rows and city rows on separate
     * layouts, so ListView never recycles a header view into a city row or the reverse.
     */
    class MyAdapter extends BaseAdapter {
        static final int TYPE_1 = 1;//首字母的条目
        static final int TYPE_2 = 2;//城市名称的条目

        @Override
        public Object getItem(int position) {
            return letterToCity.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return letterToCity.size();
        }

        /**
         * ListView treats each view type as an index from 0 up to this count minus one. TYPE_1 and
         * TYPE_2 are 1 and 2, so the count has to be at least 3 for both to fit.
         */
        @Override
        public int getViewTypeCount() {
            return 3;
        }

        /**
         * Runs a linear scan over the 26 letters on every call. A match means the row is a header
         * (TYPE_1); anything else is a city (TYPE_2).
         */
        @Override
        public int getItemViewType(int position) {

            for (int i = 0; i < letter.length; i++) {
                if (letterToCity.get(position).equals(letter[i])) {
                    return TYPE_1;
                }
            }
            return TYPE_2;

        }

        /**
         * Follows the view-holder pattern: it inflates and tags a new row only when convertView is
         * null, and otherwise reuses the holder stored in the tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            ViewHolder2 holder2 = null;
            ViewHolder1 holder1 = null;
            // ListView passes back only a recycled view that was made for the same view type.
            // Because of that, the tag cast in the else branch always matches the holder class
            // created here for that type.
            if (convertView == null) {
                switch (type) {
                    case TYPE_1:
                        // Inflating with a null parent means the root layout attributes of the row
                        // file are not applied. The ListView then gives the row its own default
                        // layout params.
                        convertView = LayoutInflater.from(FoxHumiCityListActivity.this).inflate(R.layout.letter, null);
                        holder1 = new ViewHolder1();
                        holder1.tv = (TextView) convertView.findViewById(R.id.letterTextView);
                        convertView.setTag(holder1);
                        break;
                    case TYPE_2:
                        convertView = LayoutInflater.from(FoxHumiCityListActivity.this).inflate(R.layout.city, null);
                        holder2 = new ViewHolder2();
                        holder2.tv = (TextView) convertView.findViewById(R.id.cityTextView);
                        convertView.setTag(holder2);
                        break;
                }
            } else {
                switch (type) {
                    case TYPE_1:
                        holder1 = (ViewHolder1) convertView.getTag();
                        break;
                    case TYPE_2:
                        holder2 = (ViewHolder2) convertView.getTag();
                        break;
                }
            }
            // On each path exactly one of holder1 and holder2 is non-null, and it matches type.
            // Only that holder is dereferenced here, so the other one staying null does no harm.
            switch (type) {
                case TYPE_1:
                    holder1.tv.setText(letterToCity.get(position));
                    break;
                case TYPE_2:
                    holder2.tv.setText(letterToCity.get(position));
                    break;
            }
            return convertView;
        }
    }

    /**
     * Backs the index strip. It has one row per entry of letter, in array order, and that includes
     * letters with no cities, which simply do nothing when tapped.
     */
    class MyAdapter1 extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return letter[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return letter.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every call inflates a fresh row and ignores convertView, so index rows are never
            // reused. The setText below always fills the new view.
            View view = LayoutInflater.from(FoxHumiCityListActivity.this).inflate(R.layout.letter_list, null);
            TextView tv = (TextView) view.findViewById(R.id.letterListTextView);
            tv.setText(letter[position]);
            return view;
        }
    }

    /**
     * Empty override of a RootActivity hook. This screen configures its header in onCreate through
     * initCommonHeader instead.
     */
    @Override
    public void initHongMiHeader() {

    }

    /**
     * Empty override. Connection events passed to this activity are ignored.
     */
    @Override
    public void XmppConnectionEvent(XmppConnectionEvent event) {

    }

    /**
     * Empty override. Intents passed to this callback are ignored by this screen.
     */
    @Override
    public void doReceive(Intent intent) {

    }
}

/*
 * Shows a device's recent humidity history as a line chart, switching between the last 6 and the
 * last 24 readings. onCreate shows the current reading, sets up the chart and a progress dialog,
 * and sends one query over the Mina link. receiveMsg passes matching replies to handleMessage on
 * the main thread through a Handler, which parses them into two pairs of label/value lists. Those
 * lists are shared with onClick, which redraws from them without a new query once they hold data.
 * The protected fields and hooks (showFeeling, readValue, setAxisRange, formatValue) let a
 * subclass chart another value from the same reply.
 */
package com.brilavel.smartknorns.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.SuperBaseActivity;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.mina.core.session.IoSession;

/**
 * 湿度计历史湿度记录显示页面
 *
 */
public class PovosHumidityHistory extends SuperBaseActivity implements
		View.OnClickListener, Handler.Callback, MinaListener,MinaResponseTimeOutListener,View.OnLongClickListener,OnChartGestureListener, OnChartValueSelectedListener   {
	
	/**
	 * Line chart whose data is replaced whole by each showDataInChart call; its gesture and
	 * selection callbacks come back to this activity.
	 */
	private LineChart mChart;
	
	@Override
	public void XmppConnectionEvent(XmppConnectionEvent xmppConnectionEvent) {
		
	}

	/**
	 * Created in onCreate with a 10-second timeout; it is cancelled when a parsed reply arrives
	 * and shown again before each query from onClick.
	 */
	private SuperProgressDialog myDialog; // 进度显示
	private boolean isOpenfireOk = false;// 默认服务器不在线
	/**
	 * Bound to the main thread in onCreate, so handleMessage can touch views even though
	 * receiveMsg may run on a network thread.
	 */
	private Handler handler = null;
	private MinaHandler minaHandler = null;
	private String phoneMac = null;
	private LinearLayout povos_humidity_6hours_linearLayout = null;//最近6小时湿度
	private LinearLayout povos_humidity_24hours_linearLayout = null;//最近24小时湿度
	
	private String deviceMac = null;
	private String devicePwd = null;
	private String currentHumidityText = null;
	private TextView current_humidity_txv = null;
	private TextView current_humidity_feeling_txv = null;//湿度在45%-65%范围时显示
	/**
	 * Parallel lists: index i of xVals6 is the time label for value i of yValList6, and the same
	 * holds for the 24-entry pair; handleMessage clears and refills both pairs from each reply.
	 */
	private List<String> xVals6 = new ArrayList<String>(6);
	private List<Float> yValList6 = new ArrayList<>(6);
	
	private List<String> xVals24 = new ArrayList<String>(24);
	private List<Float> yValList24 = new ArrayList<>(24);
	
	/**
	 * Read only when a reply arrives, to pick which pair of lists to draw; onClick sets it only on
	 * the path that sends a new query.
	 */
	private int showWitch = 0; //0 show 6hours ,1 show 24hours;
	// PovosTemperatureHistory shows the other reading of the same records: it sets its own extra and
	// label and overrides showFeeling, readValue, setAxisRange and formatValue.
	protected String currentTextExtra = "currentHumidityText";
	protected String chartLabel = "湿度";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bd=this.getIntent().getExtras(); 
		// The extras bundle must hold deviceMac and devicePwd; they are put into every query
		// string built by requestHumiData.
		deviceMac = bd.getString("deviceMac");
		devicePwd = bd.getString("devicePwd");
		// The key comes from currentTextExtra, so a subclass reads its own extra from the same
		// intent.
		currentHumidityText = bd.getString(currentTextExtra);
		isOpenfireOk = false;
		handler = new Handler(this);
		minaHandler = new MinaHandler(PovosHumidityHistory.this, this);
		phoneMac = NetUtil.getMacAddress(this); 
		// Normalises a colon-separated MAC to dashes and lower case, e.g. "AA:BB:CC:DD:EE:FF"
		// becomes "aa-bb-cc-dd-ee-ff".
		phoneMac = phoneMac.replaceAll(":", "-").toLowerCase();
		setContentView(R.layout.povos_humidity_history);
		StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green),77);
		
		current_humidity_txv = (TextView) findViewById(R.id.current_humidity_txv);
		current_humidity_txv.setText(currentHumidityText);
		// Must run after setContentView and after currentHumidityText is set, because it finds its
		// view and parses that text.
		showFeeling();
		
		povos_humidity_6hours_linearLayout = (LinearLayout) findViewById(R.id.povos_humidity_6hours_linearLayout);
		povos_humidity_6hours_linearLayout.setOnClickListener(this);
		povos_humidity_24hours_linearLayout = (LinearLayout) findViewById(R.id.povos_humidity_24hours_linearLayout);
		povos_humidity_24hours_linearLayout.setOnClickListener(this);
		mChart = (LineChart) findViewById(R.id.chart1);
        mChart.setOnChartGestureListener(this);
        mChart.setOnChartValueSelectedListener(this);
        // Chart gesture and value listeners are attached first; initChart then styles the axes and
        // legend.
        initChart();
        // 初始化标题栏信息
        initCommonHeader();
        commonheaderrightbtn.setBackgroundResource(R.drawable.titlebar_dots_drawable);
        commonheaderrightbtn.setOnClickListener(this);
        commonheaderrightbtn.setVisibility(View.INVISIBLE);//去除右上角的按钮
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(this);
        // 进度显示
        myDialog = ShowDialogUtil
                .showSuperProgressDiaglog(PovosHumidityHistory.this, getResources()
                        .getString(R.string.title_alert), "loading...", 10000,
                        new SuperProgressDialog.OnTimeOutListener() {
                            @Override
                            public void onTimeOut(SuperProgressDialog dialog) {
                                // Only tells the user about the timeout; no query is retried here.
                                Toast.makeText(PovosHumidityHistory.this,
                                        getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
                            }
                        });
        // First query; showWitch is still 0, so its reply is drawn as the 6-reading view.
        requestHumiData();
	}
	
	/**
	 * Shows the comfort line only when the current reading is from 45 to 65 inclusive, e.g. "52%"
	 * gives 52 and is shown, "70 %" gives 70 and is hidden. The text must be a number once "%" is
	 * removed and spaces trimmed.
	 */
	protected void showFeeling(){
		current_humidity_feeling_txv = (TextView) findViewById(R.id.current_humidity_feeling_txv);
		Float cur_hum_f = Float.parseFloat(currentHumidityText.replace("%", "").trim()); 
		if(cur_hum_f >= 45 && cur_hum_f <= 65){
			current_humidity_feeling_txv.setVisibility(View.VISIBLE);
		}else{
			current_humidity_feeling_txv.setVisibility(View.GONE);
		}
	}
	
	private void requestHumiData(){
		// Query fields are joined with "%"; the reply is split on the same separator in
		// handleMessage.
		String bsgContent = "wan_phone%"+deviceMac+"%"+devicePwd+"%get_tp_data%temper";
        // The target address is built from the device MAC, a fixed "queryTemperature" part and the
        // server address held in CommonMap.
        String to = deviceMac + "@queryTemperature." + CommonMap.XMPPSERVERADDRESS;
        new Smart2Thread(bsgContent, to, this, null, null, null,
                "queryTemperature", minaHandler).start();
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 1) { // 设备操作反馈
			myDialog.cancel();
			String jsonmsg = msg.getData().getString("bsgMsg");// 设备反馈

			/*
			 * 对收到的回应内容进行解析
			 */
			String[] info = jsonmsg.split("%");
			// A reply is parsed only when it splits into exactly five fields; field 3 holds the
			// readings as "#"-separated records, each split on "&" into time in part 0 and value
			// in part 2.
			if (5 == info.length) {
				String timetempinfos = info[3];
				String[] timetempinfoarr = timetempinfos.split("#");
				xVals6.clear();
				yValList6.clear();
				xVals24.clear();
				yValList24.clear();
				int slen = 0;
				int llen = 0;
				for(String timetemp : timetempinfoarr){
					String[] timeandtemp = timetemp.split("&");
					String time = timeandtemp[0];
					// Keeps only the text after the last "-" of the time as the x label, e.g.
					// "a-b-14" gives "14".
					time = time.substring(time.lastIndexOf("-") + 1);
					Float humi = readValue(timeandtemp);
					if(slen < 6){
						// The lists are cleared before each reply is parsed, so a second reply
						// replaces the earlier data rather than adding to it.
						xVals6.add(0, time);
						yValList6.add(0, humi);
						slen++;
					}
					// Each record is inserted at the front, so the first record of the reply ends
					// up last (rightmost). With records r1..r30 the 6-list becomes r6..r1 and the
					// 24-list r24..r1; records past the 24th are not used.
					if(llen < 24){
						xVals24.add(0, time);
						yValList24.add(0, humi);
						llen++;
					}
					
				}
				
				if(showWitch==0){
					// fitScreen drops any zoom left from the 24-reading view so all six points
					// fit.
					mChart.fitScreen();
					showDataInChart(xVals6, yValList6, "过去6小时" + chartLabel);
					mChart.moveViewToX(0);
					
				}else if(showWitch==1){
					mChart.fitScreen();
					// Zooming x by 3 leaves about a third of the 24 points (8) on screen; moving
					// to x index 16 shows indexes 16 to 23, the end that holds the first records
					// of the reply.
					mChart.zoom(3, 1, 0, 0);
					mChart.moveViewToX(16);
					showDataInChart(xVals24, yValList24, "过去24小时" + chartLabel);
					mChart.moveViewToX(16);
				}
				
			}
		}
		// Returning false marks the message as not handled by this callback.
		return false;
	}
	
	/**
	 * Divides the raw value by 100 to get a fraction, e.g. "56" becomes 0.56; this matches the
	 * 0..1 axis set in setAxisRange and the percent format in formatValue, which shows "56%".
	 */
	protected Float readValue(String[] timeandtemp){
		Float humi = Float.parseFloat(timeandtemp[2]);//值
		humi = humi / 100;
		return humi;
	}
	
	@Override
	public void receiveMsg(Object msg) {// mina服务接口，获取返回数据
		String bsgMsg = "" + msg;
		// Only replies containing "tp_ack" and no empty field ("%%") are passed on; other messages
		// are dropped without notice.
		if (bsgMsg.contains("tp_ack") && !(bsgMsg.contains("%%"))) {
			// Message.obtain reuses a pooled Message; the text travels in a Bundle under "bsgMsg",
			// the key handleMessage reads.
			Message message = Message.obtain();
			message.what = 1;
			Bundle b = new Bundle();// 存放数据
			b.putString("bsgMsg", bsgMsg);
			message.setData(b);
			handler.sendMessage(message);
		}

	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {

		case R.id.commonheaderleftbtn:
			finish();
			break;
		case R.id.povos_humidity_6hours_linearLayout://查询最近6小时湿度
			// Cached data is redrawn at once with no network call; only empty lists trigger a new
			// query, whose reply is drawn according to showWitch.
			if(!(xVals6.size() == 0 || yValList6.size()==0)){
				mChart.fitScreen();
				showDataInChart(xVals6, yValList6, "过去6小时" + chartLabel);
				mChart.moveViewToX(0);
			}else{
				myDialog.show();
				requestHumiData();
				showWitch = 0;
			}
			break;
		case R.id.povos_humidity_24hours_linearLayout://查询最近24小时湿度
			if(!(xVals24.size() == 0 || yValList24.size() == 0)){
				mChart.fitScreen();
				// Same zoom and scroll as handleMessage uses for the 24-reading view, so both
				// paths show the same window of 8 points.
				mChart.zoom(3, 1, 0, 0);
				showDataInChart(xVals24, yValList24, "过去24小时" + chartLabel);
				mChart.moveViewToX(16);
			}else{
				myDialog.show();
				requestHumiData();
				showWitch = 1;
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sets up a chart that can only be dragged and zoomed along x, with a dashed-grid left axis
	 * whose labels are hidden and no right axis.
	 */
	private void initChart(){
		mChart.setDrawGridBackground(false);

        // no description text
        mChart.setDescription("");
        mChart.setNoDataText("暂无数据");
        mChart.setNoDataTextDescription("请尝试重新进入本页面");

        // enable touch gestures
        mChart.setTouchEnabled(true);

        // enable scaling and dragging
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);

        // if disabled, scaling can be done on x- and y-axis separately
        mChart.setPinchZoom(false);

        mChart.setBackgroundColor(Color.WHITE);

        mChart.setScaleXEnabled(true);
        mChart.setScaleYEnabled(false);
        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        
        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines
        // Hook for the y range; the values themselves come from setAxisRange so a subclass can
        // change the scale.
        setAxisRange(leftAxis);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setDrawZeroLine(false);

        // limit lines are drawn behind data (and not on top)
        leftAxis.setDrawLimitLinesBehindData(true);

        leftAxis.setTextSize(20f);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);
        mChart.getAxisLeft().setEnabled(true);

        Legend l = mChart.getLegend();
        // modify the legend ...
        l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        l.setForm(Legend.LegendForm.LINE);
        
        l.setEnabled(true);
        
        mChart.getAxisLeft().setDrawGridLines(true);
        mChart.getAxisRight().setDrawGridLines(false);
        xAxis.setDrawGridLines(false);
        YAxis leftAxis1 = mChart.getAxisLeft();
        // Forcing exactly 6 labels spaces the grid lines evenly over the axis range even though
        // the labels are not drawn.
        leftAxis1.setLabelCount(6, true);
        leftAxis1.setDrawLabels(false);
		
	}
	
	/**
	 * Fixes the y axis to 0..1, the range of the fractions returned by readValue.
	 */
	protected void setAxisRange(YAxis leftAxis){
        leftAxis.setAxisMaxValue(1f);
        leftAxis.setAxisMinValue(0f);
	}
	
	protected String formatValue(float value){
		// The "%" pattern multiplies by 100, so 0.56 is shown as "56%"; values are rounded to
		// whole percents.
		return new DecimalFormat("##%").format(value);
	}
	
	/**
	 * Builds one data set from yValList, using each value's list position as its x index, and
	 * pairs it with xVals as labels, so both lists must have the same length and order.
	 */
	private void showDataInChart(List<String> xVals, List<Float> yValList, String chartName){
		
		ArrayList<Entry> yVals1 = new ArrayList<Entry>();
		
		int i = 0;
		for (float val : yValList) {
			yVals1.add(new Entry(val, i));
			i++;
		}
		
		LineDataSet lineDataSet = new LineDataSet(yVals1, chartName);
		lineDataSet.setDrawCubic(false);
		
		lineDataSet.setDrawValues(true);
		lineDataSet.setValueTextSize(10f);
		lineDataSet.setValueTextColor(Color.BLUE);
		lineDataSet.setHighLightColor(Color.RED);
		lineDataSet.setDrawHorizontalHighlightIndicator(false);
		lineDataSet.setColor(Color.RED);
		lineDataSet.setCircleColor(Color.RED);
		lineDataSet.setCircleRadius(5.0f);
		lineDataSet.setFillColor(Color.rgb(240,238,70));
		lineDataSet.setDrawCircleHole(true);
		lineDataSet.setLineWidth(5.0f);
		lineDataSet.setValueTextSize(9f);
		
		lineDataSet.setValueFormatter(new ValueFormatter() {
			
			@Override
			public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
				// Point labels go through formatValue, so a subclass that overrides it changes the
				// labels without touching this method.
				return formatValue(value);
			}
		});
		
		lineDataSet.setDrawFilled(false);
		
		ArrayList<ILineDataSet> lineDataSets = new ArrayList<ILineDataSet>();
		lineDataSets.add(lineDataSet);
		// setData replaces any earlier data set, so switching views never shows two lines.
		LineData data = new LineData(xVals, lineDataSets);
		
		mChart.setData(data);
		mChart.invalidate();
		
	}
	
	@Override
	public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
		 Log.i("Gesture", "START, x: " + me.getX() + ", y: " + me.getY());
	}

	@Override
	public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
		 Log.i("Gesture", "END, lastGesture: " + lastPerformedGesture);

        // un-highlight values after the gesture is finished and no single-tap
        if(lastPerformedGesture != ChartTouchListener.ChartGesture.SINGLE_TAP)
            mChart.highlightValues(null); // or highlightTouch(null) for callback to onNothingSelected(...)
	}

	@Override
	public void onChartLongPressed(MotionEvent me) {
		Log.i("LongPress", "Chart longpressed.");
	}

	@Override
	public void onChartDoubleTapped(MotionEvent me) {
		Log.i("DoubleTap", "Chart double-tapped.");
	}

	@Override
	public void onChartSingleTapped(MotionEvent me) {
		Log.i("SingleTap", "Chart single-tapped.");
	}

	@Override
	public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
		Log.i("Fling", "Chart flinged. VeloX: " + velocityX + ", VeloY: " + velocityY);
	}

	@Override
	public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
		Log.i("Scale / Zoom", "ScaleX: " + scaleX + ", ScaleY: " + scaleY);
	}
	
	@Override
	public void onChartTranslate(MotionEvent me, float dX, float dY) {
		Log.i("Translate / Move", "dX: " + dX + ", dY: " + dY);
	}

	@Override
	public void initHongMiHeader() {
		
	}
	
	@Override
	public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
		Log.i("Entry selected", e.toString());
        // Logging only: prints the visible x-index window and the chart's value bounds for the
        // selected entry.
        Log.i("LOWHIGH", "low: " + mChart.getLowestVisibleXIndex() + ", high: " + mChart.getHighestVisibleXIndex());
        Log.i("MIN MAX", "xmin: " + mChart.getXChartMin() + ", xmax: " + mChart.getXChartMax() + ", ymin: " + mChart.getYChartMin() + ", ymax: " + mChart.getYChartMax());
	}

	@Override
	public void onNothingSelected() {
		Log.i("Nothing selected", "Nothing selected.");
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning false lets the long click continue to other handlers; no long-click listener
		// is registered in this class.
		return false;
	}

	@Override
	public void doReceive(Intent intent) {
		
	}

	@Override
	public void doWhenTimeOut(IoSession mIoSession) {
		
	}
}

/*
 * Shows the pictures stored on a camera device's SD card as a thumbnail grid, grouped by the days
 * on which the device reports pictures. On creation the activity asks the device for today's file
 * list and for the current month's calendar mask. The mask is turned into month-day strings that
 * fill a list of month rows with day buttons, and a one-second timer then clicks the last button
 * in btnList. Each day click clears the grid and calls onSearchPicture, which reuses that day's
 * cached list in mHistoryData or sends a device file search whose reply lands in
 * onDeviceFileListChanged. The inner grid adapter tracks which positions are on screen and, on a
 * background thread, loads thumbnails from a temp directory or asks the device for compressed
 * pictures, retrying up to ten times.
 */
package com.brilavel.smartknorns.activity.kcamera;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.LruCache;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.basic.G;
import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.commonutil.ScreenUtil;
import com.brilavel.smartknorns.commonutil.UIFactory;
import com.brilavel.smartplugcronus.R;
import com.lib.funsdk.support.FunLog;
import com.lib.funsdk.support.FunPath;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.OnFunDeviceFileListener;
import com.lib.funsdk.support.OnFunDeviceOptListener;
import com.lib.funsdk.support.OnFunDeviceRecordListener;
import com.lib.funsdk.support.config.DevCmdOPSCalendar;
import com.lib.funsdk.support.config.OPCompressPic;
import com.lib.funsdk.support.models.FunDevRecordFile;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.models.FunFileData;
import com.lib.funsdk.support.utils.FileDataUtils;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class KCameraPicGridActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,OnFunDeviceOptListener,RadioGroup.OnCheckedChangeListener,OnFunDeviceRecordListener,Handler.Callback{
    /**
     * Device looked up from the FUN_DEVICE_ID extra; it is set in onCreate before any search runs
     * and also receives the current file list as its mDatas.
     */
    private FunDevice mFunDevice = null;
    private DeviceCameraPicAdapter mDeviceCameraPicAdapter = null;

    /**
     * Comes from the FILE_TYPE extra and defaults to "jpg"; when it contains "h264", searches use
     * file type 0 and the calendar request asks for "h264".
     */
    private String mFileType = null;

    private H264_DVR_FINDINFO findInfo = null;
    /**
     * picture type:
     * 0xa: all
     * 0xc: only alarm
     * 0xe: only picture by manual
     */
    private int pictureType = 10;  //10 = all
    /**
     * The same list instance is handed to DeviceCameraPicAdapter, so clearing or refilling it here
     * and then notifying the adapter updates the grid; it is also passed whole to
     * KCameraSDMultiPicActivity.
     */
    private ArrayList<FunFileData> mDatas = new ArrayList<FunFileData>();
    private ProgressDialog progressDialog;
    /**
     * Maps a file name to its thumbnail, filled in loadBitmap and read by the grid click listener;
     * entries are never removed here, unlike the adapter's LruCache.
     */
    private Map<String,Bitmap> bitmapMap=new HashMap<String, Bitmap>();

    @InjectView(R.id.mediagridview)
    GridView mediagridview;
    @InjectView(R.id.datelistview)
    ListView datelistview;
    @InjectView(R.id.daterl)
    RelativeLayout daterl;
    @InjectView(R.id.rootView)
    RelativeLayout rootView;
    @InjectView(R.id.commonheaderrightbtn)
    Button commonheaderrightbtn;
    @InjectView(R.id.commonheadertitle)
    TextView commonheadertitle;
    @InjectView(R.id.commonheaderleftbtn)
    Button commonheaderleftbtn;
    @InjectView(R.id.cameraheader)
    RelativeLayout cameraheader;
    @InjectView(R.id.datebtn)
    Button datebtn;
    ImageView piciv;
    private Handler handler;
    /**
     * Started when calendar data with at least one day arrives; cancelled after the first
     * automatic day click or in onDestroy.
     */
    private Timer timer;

    /**
     * Every day button created by DateAdapter, across all month rows; used to reset text colours
     * on a click and to pick the button that is clicked automatically.
     */
    private List<Button> btnList=new ArrayList<Button>();

    /**
     * handleMessage clicks a day button automatically only while this is false.
     */
    boolean isPerformClick=false;

    /**
     * Set after the first OPSCalendar reply is handled, so the month listener ignores any later
     * reply.
     */
    private boolean isDayGet = false;


    /**
     * Builds a popup holding a single image, shown centred with the given offsets and dismissed by
     * tapping the image; the touch interceptor returns false, so touches go on to normal handling.
     */
    private void showpic(View v,int spinnerWidth, int spinnerHeight){
        View popView = LayoutInflater.from(this).inflate(R.layout.kcamera_showpic_popwin, null);
        piciv= (ImageView) popView.findViewById(R.id.piciv);
        piciv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.showAtLocation(v,Gravity.CENTER, spinnerWidth, spinnerHeight);
    }

    @OnClick(R.id.commonheaderleftbtn)
    public void clickLeft(){
        finish();
    }
    @OnClick(R.id.datebtn)
    public void clickDateBtn(){
        RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams) datelistview.getLayoutParams();
        // A height of exactly 1 is the collapsed marker; any other height is treated as expanded
        // and collapses on this click.
        if(params.height==1){
            params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin= ScreenUtil.dip2px(this,20);
        }else{
            params.height=1;
        }
        datelistview.setLayoutParams(params);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.kcamera_pic_grid_pannel);
        StatusBarUtil.setColor(this,getResources().getColor(R.color.bamboo_green),77);
        // Injection must follow setContentView so the annotated views exist, and the handler is
        // created before any timer can send to it.
        ButterKnife.inject(this);
        handler= new Handler(this);
        progressDialog= ProgressDialog.show(this,"提示","加载中...");
        progressDialog.setCanceledOnTouchOutside(false);
        commonheadertitle.setText("图片");
        commonheaderrightbtn.setVisibility(View.GONE);
        // A missing extra gives id 0; if no device matches, the activity closes before anything
        // else is set up.
        int DeviceId = getIntent().getIntExtra("FUN_DEVICE_ID", 0);
        FunDevice funDevice = FunSupport.getInstance().findDeviceById(DeviceId);
        if(funDevice == null){
            finish();
            return;
        }
        mFunDevice = funDevice;
        // Prepares this device's temp directory, which loadBitmap later searches for downloaded
        // thumbnails.
        FunPath.onCreateSptTempPath(funDevice.getSerialNo());

        mFileType = getIntent().getStringExtra("FILE_TYPE");
        if(mFileType == null) mFileType = "jpg";
        calendar=Calendar.getInstance();


        // The adapter registers itself as the SDK's file listener in its constructor, so download
        // callbacks reach it from this point on.
        mDeviceCameraPicAdapter = new DeviceCameraPicAdapter(this, mediagridview, mFunDevice, mDatas);
        mediagridview.setAdapter(mDeviceCameraPicAdapter);

        commonheadertitle.setText("SD卡相册");

        FunSupport.getInstance().registerOnFunDeviceMonthPicListener(new FunSupport.OnFunDeviceMonthPicListener() {
            @Override
            public void onResult(FunDevice funDevice, String msg) {
                try {
                    JSONObject object=new JSONObject(msg);
                    // Only the first OPSCalendar reply is handled; unregistering at once makes
                    // sure a repeated reply cannot build a second date list.
                    if(object.getString("Name").equals("OPSCalendar")&&!isDayGet){
                        FunSupport.getInstance().unregisterOnFunDeviceMonthPicListener();
                        JSONObject calendarObject=object.getJSONObject("OPSCalendar");
                        JSONArray array=calendarObject.getJSONArray("Mask");
                        // Twelve slots, one per month; slot i holds the day bits of month i + 1,
                        // as read by maskToList.
                        int[] arr=new int[12];
                        for(int i=0;i<array.length();i++){
                            arr[i]=array.getInt(i);
                        }
                        // Worked example: if Mask[2] is 5 (bits 0 and 2), list becomes ["3月1日",
                        // "3月3日"], monthList becomes ["3"] and dayMap becomes {"3": ["3月1",
                        // "3月3"]}.
                        List<String> list=maskToList(arr);
                        List<String> monthList=genMonthList(list);
                        Map<String,List<String>> dayMap=genDayMap(list);
                        if(dayMap.size()>0) {

                            DateAdapter dateAdapter = new DateAdapter(KCameraPicGridActivity.this, list, monthList, dayMap);
                            datelistview.setAdapter(dateAdapter);
                            // TimerTask runs off the main thread, so it only sends message 1 to
                            // the handler; the handler clicks the button on the main thread and
                            // keeps being polled each second until the list has created buttons.
                            timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    handler.sendEmptyMessage(1);
                                }
                            }, 0, 1000);
                        }else{
                            // With no marked days no day button will ever trigger a search, so the
                            // loading dialog is closed here.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                        isDayGet=true;
                        mFunDevice.invalidConfig("OPSCalendar");
                    }

                } catch (Exception e) {
                }

            }
        });


        // 设备事件监听
        FunSupport.getInstance().registerOnFunDeviceOptListener(this);

        // currentSearchDate is still null here, so the history lookup misses and a device search
        // for today is always sent.
        onSearchPicture(calendar.getTime(), 0);

       // Must run after mFileType and calendar are set, since the calendar request reads both.
       initDate();

        mediagridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The cell's image tag holds the file name only for .jpg rows (set in getView);
                // for other rows the tag is null and the key becomes the string "null".
                ImageView piciv= (ImageView) view.findViewById(R.id.iv_push_result_checked);
               Bitmap bmp = bitmapMap.get(piciv.getTag()+"");
                // KCameraSDMultiPicActivity pages through the day's pictures from the one tapped
                Intent intent = new Intent(KCameraPicGridActivity.this, KCameraSDMultiPicActivity.class);
                intent.putExtra("datas", mDatas);
                intent.putExtra("FUN_DEVICE_ID", getIntent().getIntExtra("FUN_DEVICE_ID", 0));
                intent.putExtra("allPicNum", mDatas.size());
                intent.putExtra("position", position);
                intent.putExtra("date", currentSearchDate);
                // currentSearchDate is a day button's text such as "3月5", so this reads "3月5日 "
                // followed by the file's begin time.
                intent.putExtra("time", currentSearchDate + "日 " + mDatas.get(position).getBeginTimeStr());
                startActivity(intent);

            }
        });
    }

    /**
     * Asks the device for the calendar of the current month with every event type; Calendar.MONTH
     * is zero-based, hence the + 1. The reply arrives in the month listener registered in
     * onCreate.
     */
    private void initDate(){
        DevCmdOPSCalendar devCmdOPSCalendar= (DevCmdOPSCalendar) mFunDevice.checkConfig("OPSCalendar");
        devCmdOPSCalendar.setEvent("*");
        devCmdOPSCalendar.setFileType(mFileType.contains("h264") ? "h264" : "jpg");
        devCmdOPSCalendar.setRev("");
        devCmdOPSCalendar.setMonth(calendar.get(Calendar.MONTH)+1);
        devCmdOPSCalendar.setYear(calendar.get(Calendar.YEAR));
        FunSupport.getInstance().requestDeviceCmdGeneral(mFunDevice,devCmdOPSCalendar);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 1 comes only from the timer started when calendar data arrives.
        if(msg.what==1) {
            if (btnList.size() > 0) {
                if (!isPerformClick) {
                    Button lastBtn = btnList.get(btnList.size() - 1);
                    // performClick runs the day button's listener, which highlights it and
                    // searches that day; the timer is cancelled right after, so the automatic
                    // click happens once.
                    lastBtn.performClick();
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                }
            }
        }
        return true;
    }
    /* 查照月-日列表 */private Map<String,List<String>> genDayMap(List<String> explist){
        List<String> list=new ArrayList<String>();
        for(int i=0;i<explist.size();i++){
            String item=explist.get(i).split("月")[0];
            String item2=explist.get(i).split("月")[1].replace("日","");
            if(!list.contains(item)){
                list.add(item);
            }
        }
        // HashMap keeps no key order, so DateAdapter walks monthList for order and uses this map
        // only for lookup.
        Map<String, List<String>> map=new HashMap<String, List<String>>();
        for(int i=0;i<list.size();i++){
            String key=null;
            List<String> days=new ArrayList<String>();
            for(int j=0;j<explist.size();j++){
                String item=explist.get(j).split("月")[0];
                if(item.equals(list.get(i))) {
                    String item2=explist.get(j).split("月")[1].replace("日","");
                    if (item.equals(list.get(i))) {
                        days.add(item + "月" + item2);
                        key = item;
                    }
                }
            }
            if(key!=null)
                map.put(key,days);
        }

        return map;

    }
    /**
     * Distinct month prefixes in first-seen order; because maskToList walks months from first to
     * last, the result is in ascending month order.
     */
    private List<String> genMonthList(List<String> explist){
        List<String> list=new ArrayList<String>();
        for(int i=0;i<explist.size();i++){
            String item=explist.get(i).split("月")[0];
            if(!list.contains(item)){
                list.add(item);
            }
        }
       return list;
    }

    /**
     * Bit j of mask[i] marks day j + 1 of month i + 1; only bits 0 to 30 are tested. Example:
     * mask[0] = 5 yields "1月1日" and "1月3日".
     */
    public List<String> maskToList(int mask[]) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < mask.length; i++) {
            for (int j = 0; j < 31; j++) {
                int temp = 1 << j;
                if ((mask[i] & temp) != 0) {
                    int day = j + 1;
                    String explainStr = (i + 1) + "月" + day + "日";
                    if (!list.contains(explainStr)) {
                        list.add(explainStr);
                    }
                }
            }
        }
        return list;
    }
	
	 @Override
	   	protected void onDestroy() {
	   		// Both SDK listeners are removed and the timer stopped before super.onDestroy, so no
	   		// device callback or timer message reaches this activity after it is gone.
	   		FunSupport.getInstance().removeOnFunDeviceOptListener(this);
	   		FunSupport.getInstance().unregisterOnFunDeviceMonthPicListener();
	   		if(timer != null) {
	   			timer.cancel();
	   			timer = null;
	   		}
	   		if(mDeviceCameraPicAdapter != null) {
	   			mDeviceCameraPicAdapter.release();
	   		}
	   		super.onDestroy();
	   	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
           case R.id.backBtnInTopLayout:
               finish();
               break;

           case  R.id.ib_date_selector:
               // The chosen date replaces calendar (month is zero-based on both sides) and starts
               // a whole-day search for that date.
               new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                   @Override
                   public void onDateSet(DatePicker view, int year, int monthOfYear,
                                         int dayOfMonth) {
                       calendar.set(year, monthOfYear, dayOfMonth);
                       SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                       onSearchPicture(calendar.getTime(), 0);
                   }
               }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
               break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The values follow the pictureType field comment; the new type only affects later
        // searches, and resetDispItem empties the adapter's list of visible positions.
        switch (checkedId) {

        case R.id.rb_all:
        	pictureType = 0xa;
        	break;
        	
        case R.id.rb_alarm:
        	pictureType = 0xc;
        	break;
        	
        case R.id.rb_manual:
        	pictureType = 0xe;
        	break;
        }
        mDeviceCameraPicAdapter.resetDispItem();
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		FunFileData recordFile = mDatas.get(position);
		if(recordFile!=null){
			recordFile.getFileType();
		}
		Intent intent = null;
		intent.putExtra("position", position);
		intent.putExtra("FUN_DEVICE_ID", mFunDevice.getId());
		startActivity(intent);
	}

	// Device option Listener start

    @Override
    public void onDeviceLoginSuccess(FunDevice funDevice) {

    }

    @Override
    public void onDeviceLoginFailed(FunDevice funDevice, Integer errCode) {

    }

    @Override
    public void onDeviceGetConfigSuccess(FunDevice funDevice, String configName, int nSeq) {

    }

    @Override
    public void onDeviceGetConfigFailed(FunDevice funDevice, Integer errCode) {

    }

    @Override
    public void onDeviceSetConfigSuccess(FunDevice funDevice, String configName) {

    }

    @Override
    public void onDeviceSetConfigFailed(FunDevice funDevice, String configName, Integer errCode) {

    }

    @Override
    public void onDeviceChangeInfoSuccess(FunDevice funDevice) {

    }

    @Override
    public void onDeviceChangeInfoFailed(FunDevice funDevice, Integer errCode) {

    }

    @Override
    public void onDeviceOptionSuccess(FunDevice funDevice, String optType) {

    }

    @Override
    public void onDeviceOptionFailed(FunDevice funDevice, String optType, Integer errCode) {

    }

    @Override
    public void onDeviceFileListChanged(FunDevice funDevice) {

    }

    /**
     * Main result path for a file search: the dialog is closed first, replies for other devices
     * are ignored, the list is rebuilt, sorted and cached under the current day label.
     */
    @Override
    public void onDeviceFileListChanged(FunDevice funDevice, H264_DVR_FILE_DATA[] result, byte[] reserved) {
        if(progressDialog!=null) {
            progressDialog.dismiss();
        }
        if(funDevice == null || mFunDevice == null) return ;
        if(funDevice.getId() != mFunDevice.getId()) return ;
        mDatas.clear();
        for (H264_DVR_FILE_DATA fd : result) {
            FunFileData ffd = new FunFileData(fd,new OPCompressPic());
            mDatas.add(ffd);
        }
        Collections.sort(mDatas, new Comparator<FunFileData>() {
            @Override
            public int compare(FunFileData lhs, FunFileData rhs) {
                // Comparing rhs against lhs puts the latest begin time first; it is a plain string
                // comparison, so the order matches time order only when the time strings share one
                // fixed-width format.
                return rhs.getBeginTimeStr().compareTo(lhs.getBeginTimeStr());
            }
        });

        mFunDevice.mDatas = mDatas;
        // A copy is cached so that a later mDatas.clear() on a day click cannot empty the stored
        // entry.
        mHistoryData.put(currentSearchDate,new ArrayList<FunFileData>(mDatas));
        notifyDataSetChanged();

    }
	
    /**
     * Grid adapter over the activity's shared list; getView records visible positions in
     * mDispPosition, and mHandler turns the INFO and PICTURE messages into a background load pass
     * and the SUCCESS message into setting one cell's bitmap.
     */
    class DeviceCameraPicAdapter extends BaseAdapter implements OnFunDeviceFileListener {
    	class ViewHolder {
			int position;
			RelativeLayout  baseLayout;
			ImageView image;
			TextView id;
			TextView time;
			TextView event;
			TextView status;
		}
		
		private LayoutInflater mInflater = null;
		private GridView mImagList;
		private Context mContext;
		private List<FunFileData> mDatas = null;
		private FunDevice mFunDevice;
		/**
		 * Row index whose .h264 time and event text are drawn in the highlight colour; -1 means
		 * none.
		 */
		private int mPlayingIndex = -1;
		/**
		 * Positions currently bound to grid cells; getView updates it on the main thread while the
		 * loader thread reads it.
		 */
		private List<Integer> mDispPosition = new ArrayList<Integer>();
		/**
		 * Counts the 5-second retries of a load pass; reset to 0 whenever a cell binds a new
		 * position.
		 */
		private int retryCounter = 0;
		
		private final int RETRY_MAX_NUM = 10;
		private final int MESSAGE_SEARCH_FILE_INFO = 0x100;
		private final int MESSAGE_SEARCH_FILE_PICTURE = 0x101;
		private final int MESSAGE_SEARCH_FILE_SUCCESS = 0x102;
		
		private LruCache<String, Bitmap> mLruCache = null;
		private OPCompressPic opCompressPic = null;
		
		/**
		 * Created along with the adapter in onCreate, so its messages run on the main thread even
		 * when sent from the loader thread.
		 */
		private Handler mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case MESSAGE_SEARCH_FILE_INFO:
					case MESSAGE_SEARCH_FILE_PICTURE:
						checkAndLoadBmps();
						break;
					case MESSAGE_SEARCH_FILE_SUCCESS:
						setItemBitmap(msg.arg1);
						break;
				}
			}
		};
		public DeviceCameraPicAdapter(Context context, GridView list,
									  FunDevice device, List<FunFileData> datas) {
			mContext = context;
			mImagList = list;
			mInflater = LayoutInflater.from(mContext);
			mFunDevice = device;
			mDatas = datas;
			initDtata();
			FunSupport.getInstance().registerOnFunDeviceFileListener(this);
		}
		/**
		 * The cache may hold a third of the maximum heap, measured in bytes by sizeOf; for a 256
		 * MB heap that is about 85 MB. Device-side thumbnails are requested at 160 x 100.
		 */
		private void initDtata() {
			long maxMemory = Runtime.getRuntime().maxMemory();
			int cacheSize = (int) Math.min(maxMemory / 3, Integer.MAX_VALUE);
			mLruCache = new LruCache<String, Bitmap>(cacheSize) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					return bitmap.getRowBytes() * bitmap.getHeight();
				}
			};

			opCompressPic = new OPCompressPic();
			opCompressPic.setWidth(160);
			opCompressPic.setHeight(100);
			opCompressPic.setIsGeo(1);
		}
		/**
		 * After this mHandler is null, so the loader thread and download callbacks stop posting,
		 * and the cached bitmaps are dropped.
		 */
		public void release() {
			FunSupport.getInstance().removeOnFunDeviceFileListener(this);
			if(mHandler != null)
			{
				mHandler.removeCallbacksAndMessages(null);
				mHandler = null;
			}
			if(mLruCache != null) {
				mLruCache.evictAll();
				mLruCache = null;
			}
		}
		
		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mDatas.get(position);
		}
		
		public FunFileData getRecordFile(int position) {
			return (FunFileData)getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}


		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			FunFileData recordFile = mDatas.get(position);
			// -1 marks a newly inflated cell, which always counts as bound to a new position.
			int oldPos = -1;
			if (convertView == null ) {
				convertView = mInflater.inflate(R.layout.kcamera_pic_list_item, parent, false);
				vh = new ViewHolder();
				vh.baseLayout = (RelativeLayout) convertView.findViewById(R.id.rl_push_result_layout);
				vh.image = (ImageView) convertView.findViewById(R.id.iv_push_result_checked);
				vh.id = (TextView) convertView.findViewById(R.id.tv_push_result_id);
				vh.time = (TextView) convertView.findViewById(R.id.tv_push_result_time);
				vh.event = (TextView) convertView.findViewById(R.id.tv_push_result_event);
				vh.status = (TextView) convertView.findViewById(R.id.tv_push_result_status);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
				oldPos = vh.position;
			}
			// A recycled cell now showing a different row: the old position leaves mDispPosition,
			// the new one joins it and a search is scheduled.
			if(oldPos != position) {
				// list view slide event
				vh.position = position;
				retryCounter = 0;
				// The Integer cast selects remove(Object) instead of remove(int index).
				if(oldPos >= 0 && mDispPosition.contains(oldPos)) mDispPosition.remove((Integer)oldPos);
				if(!mDispPosition.contains(Integer.valueOf(position))) mDispPosition.add(position);
				if(!recordFile.hasSeachedFile()){
					resetSearchFileInfo();
				}
			}
			
			if(recordFile != null) {		
				vh.baseLayout.setVisibility(View.VISIBLE);
				
				if(TextUtils.isEmpty(recordFile.getBeginTimeStr())) {
					vh.time.setText("");
				}else {
					String time = recordFile.getBeginTimeStr();
					// Video rows show a begin-end range and use the highlight colour for the row
					// in mPlayingIndex.
					if(recordFile.getFileName().endsWith(".h264")) {
						if(mPlayingIndex == position){
							vh.event.setTextColor(0xffe97425);
							vh.time.setTextColor(0xffe97425);
						}else {
							vh.event.setTextColor(0xff636363);
							vh.time.setTextColor(0xff636363);
						}
						time += ( " - "+recordFile.getEndTimeStr());
					}
					vh.time.setText(time);
					vh.time.setVisibility(View.VISIBLE);
				}
				
				vh.id.setText(recordFile.getFileName());
				
				String type = FileDataUtils.getStrFileType(mContext, recordFile.getFileName());
				vh.event.setText(type);
				if(!TextUtils.isEmpty(type) && type.equals(mContext.getString(R.string.remoteControl))) {
					Drawable drawable = setTopDrawable(R.drawable.tlogo);
					vh.event.setCompoundDrawables(null, null, drawable, null);
				} else {
					vh.event.setCompoundDrawables(null, null, null, null);
				}
			} else {		
				vh.baseLayout.setVisibility(View.INVISIBLE);
			}
            // Tagging the image with the file name lets setItemBitmap find this cell later through
            // findViewWithTag.
            if (recordFile.getFileName().endsWith(".jpg")) {
				synchronized (mLruCache) {
					vh.image.setTag(recordFile.getFileName());
				}
            }
			return convertView;
		}
		
		public void resetDispItem() {
			mDispPosition.clear();
		}
		
		/**
		 * Removing any pending message first pushes the pass back by a second on each call, so
		 * fast scrolling triggers one load pass after it settles.
		 */
		private void resetSearchFileInfo() {
			if(mHandler != null) {
				mHandler.removeMessages(MESSAGE_SEARCH_FILE_INFO);
				mHandler.sendEmptyMessageDelayed(MESSAGE_SEARCH_FILE_INFO, 1000);
			}
		}
		
		private void resetSearchFileBmp() {
			if(mHandler != null) {
				mHandler.removeMessages(MESSAGE_SEARCH_FILE_PICTURE);
				mHandler.sendEmptyMessageDelayed(MESSAGE_SEARCH_FILE_PICTURE, 1000);
			}
		}
		
		public void setPlayingIndex(int index) {
			mPlayingIndex = index;
			notifyDataSetChanged();
		}
		
		private Drawable setTopDrawable(int resId) {
			Drawable drawable = mContext.getResources().getDrawable(resId);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			return drawable;
		}
		
		/**
		 * Looks for two possible temp file names, preferring the first and falling back to the
		 * second when only it has data. A found file is served from the LruCache or decoded, then
		 * cached; a file that fails to decode is deleted so a later pass requests it again. With
		 * no file and request true, it asks the device for a compressed picture written to the
		 * first path. Entries whose begin year is 0 are skipped.
		 */
		private Bitmap loadBitmap(int position, boolean request) {
			if(position < 0 || position >= mDatas.size()) {
				return null;
			}
			FunFileData ffd =  mDatas.get(position);
			H264_DVR_FILE_DATA recordFile = ffd.getFileData();
			if(recordFile != null && recordFile.st_3_beginTime.st_0_year != 0) {
				String unReadPath = FunPath.getSptTempPath()+File.separator+FunPath.getDownloadFileNameByData(recordFile, 1, true);
				String readPath = FunPath.getSptTempPath()+File.separator+FunPath.getDownloadFileNameByData(recordFile, 1, false);
				long fileSizeUn = FunPath.isFileExists(unReadPath);
				long fileSize = FunPath.isFileExists(readPath);
				// Example: the first path has 0 bytes and the second 2048, so the second path is
				// decoded.
				if(fileSizeUn <= 0 && fileSize > 0 ) {
					unReadPath = readPath;
				}
				if(fileSizeUn > 0 || fileSize > 0) {
					Bitmap bmp = null;
					bmp = getBitmapFromLruCache(ffd.getFileName());
					if(bmp == null) {
						bmp = dealBitmap(unReadPath);						 
					}
					if(bmp != null) {
						addBitmapToLruCache(ffd.getFileName(), bmp);	
						bitmapMap.put(ffd.getFileName(),bmp);
						return bmp;
					} else {
						FunPath.deleteFile(unReadPath);
					}
				} else {
					if(request) {
						if(opCompressPic == null) return null;
						opCompressPic.setPicName(G.ToString(recordFile.st_2_fileName));
						// onDeviceFileDownCompleted treats the sessionID it receives as a grid
						// position, so this position argument is what links the reply back to a
						// cell.
						FunSupport.getInstance().requestDeviceSearchPicture(mFunDevice, opCompressPic, unReadPath, position);
					}
				}
			}
			return null;
		}
		
		/**
		 * Decodes the whole file, scales it to 160 x 90 and recycles the full-size bitmap, so only
		 * the small copy stays in memory.
		 */
		private Bitmap dealBitmap(String bmp) {
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			// decode the full image, then scale it down to a thumbnail
			newOpts.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(bmp, newOpts);
			if (bitmap == null) {
				return null;
			}
			Bitmap smallBmp = Bitmap.createScaledBitmap(bitmap, 160, 90, true);
			bitmap.recycle();
			return smallBmp;
		}
		/**
		 * Runs a pass on a new thread: for each visible position it waits 200 ms, loads or
		 * requests that thumbnail and posts SUCCESS for each one ready. If any visible cell still
		 * lacks a bitmap and fewer than 10 retries have run, it schedules another pass in 5 s, so
		 * a pass keeps retrying for at most about 50 s after the last rebind.
		 */
		private void checkAndLoadBmps() {
			new Thread() {
				@Override
				public void run() {
					try {
						FunLog.d("test","-------------checkAndLoadBmps Begin");
						for(int i = 0; i < mDispPosition.size(); i++){
							try {
								sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							try {
								FunLog.d("test","-------------Position:"+mDispPosition.get(i));
								// File checks, decoding and device requests happen on this thread;
								// only setting the image is handed to the main thread.
								if(checkItemBitmap(mDispPosition.get(i)) && mHandler != null) {
									Message msg = new Message();
									msg.what = MESSAGE_SEARCH_FILE_SUCCESS;
									msg.arg1 = mDispPosition.get(i);
									mHandler.sendMessage(msg);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}							
						}
						if(!checkDispItemBitmap() && retryCounter < RETRY_MAX_NUM) {
							try {
								retryCounter++;
								mHandler.removeMessages(MESSAGE_SEARCH_FILE_PICTURE);
								mHandler.sendEmptyMessageDelayed(MESSAGE_SEARCH_FILE_PICTURE, 5000);								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
		
		/**
		 * Returns true only if the position has a valid file name and a bitmap could be loaded;
		 * otherwise it asks the device for the picture as a side effect.
		 */
		private boolean checkItemBitmap(int position) {
			try {
				FunFileData recordFile = mDatas.get(position);
				if(recordFile == null) return false;
				if(!FunPath.isValidPath(recordFile.getFileName())) {
					return false;
				}
				return loadBitmap(position, true) != null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		
		/**
		 * Checks visible positions without new device requests; empty data also returns false,
		 * which keeps the retry loop going until the counter runs out.
		 */
		private boolean checkDispItemBitmap() {
			if(mDatas == null || mDatas.size() == 0) return false;
			for(int i = 0; i < mDispPosition.size(); i++){
				try {
					FunFileData recordFile = mDatas.get(mDispPosition.get(i));
					if(recordFile == null ) return false;
					if(loadBitmap(mDispPosition.get(i), false) == null) return false;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
			return true;
		}
		
		/**
		 * Runs on the main thread; a cell recycled to show another file no longer carries this
		 * file name as its tag, so findViewWithTag misses it and no wrong image is set.
		 */
		private void setItemBitmap(int position) {
			if(mDatas == null || mDatas.size() == 0) return;
			FunFileData recordFile = mDatas.get(position);
			if(recordFile == null ) return;
			if(!FunPath.isValidPath(recordFile.getFileName())) {
				return;
			}
			ImageView iv = (ImageView) mImagList.findViewWithTag(recordFile.getFileName());
			if(iv != null) {
				Bitmap bmp = loadBitmap(position, false);
				if(bmp != null) iv.setImageBitmap(bmp);
			}
		}
		
		/**
		 * The first bitmap stored under a tag is kept; later bitmaps for the same tag are ignored.
		 */
		public void addBitmapToLruCache(String tag, Bitmap bmp) {
			if(mLruCache != null) {
				synchronized (mLruCache) {
					if(getBitmapFromLruCache(tag) == null && bmp != null) {
						mLruCache.put(tag, bmp);
					}
				}		
			}
		}
		
		public Bitmap getBitmapFromLruCache(String tag) {
			if(mLruCache == null) {
				return null;
			}
			return mLruCache.get(tag);
		}
		
		private void setImageForImageView(String tag,
				final ImageView viewParent) {
			// An empty tag clears the cell and shows the background colour; a cache miss shows the
			// placeholder and schedules another load pass.
			if (tag != null && tag.length() > 0) {
				viewParent.setTag(tag);
				Bitmap bmp = getBitmapFromLruCache(tag);

					
			  if (bmp != null) {
				viewParent.setImageBitmap(bmp);
			  } else {
				  viewParent.setImageResource(R.drawable.kcamera_album_sd_pic);
				resetSearchFileBmp();
			}
				  
			} else {
				viewParent.setTag(null);
				viewParent.setImageResource(xm.com.xmuilibrary.R.color.thumbnail_bg_color);
			}
		}
		
		@Override
		public void onDeviceFileDownStart(boolean result, int sessionID) {
			
		}

		@Override
		public void onDeviceFileDownProgress(int position, int curSize,
				int sumSize) {
			
		}

		/**
		 * Download callbacks can arrive after release, so the null check on mHandler stops them
		 * from posting.
		 */
		@Override
		public void onDeviceFileDownCompleted(FunDevice funDevice, String fileName, int sessionID) {
			if(mHandler != null) {
				Message msg = new Message();
				msg.what = MESSAGE_SEARCH_FILE_SUCCESS;
				msg.arg1 = sessionID;
				mHandler.sendMessage(msg);
			}
		}

	};
	    
	// Device record Listener start

	@Override
	public void onRequestRecordListSuccess(List<FunDevRecordFile> result) {
		
	}

	@Override
	public void onRequestRecordListFailed(Integer errorId) {
		
	}
	
	// call listener end
        
	private String currentSearchDate;

	/**
	 * A cached list for currentSearchDate is shown at once without a device call; otherwise a
	 * whole-day search (singleDay 0) is sent and the grid fills when onDeviceFileListChanged runs.
	 */
	private void onSearchPicture(Date date, int singleDay) {
		List<FunFileData> list=mHistoryData.get(currentSearchDate);
		if(list!=null&&list.size()>0){
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
			mDatas.clear();
			mDatas.addAll(list);
			mFunDevice.mDatas=list;
			notifyDataSetChanged();
			return;
		}
		findInfo = new H264_DVR_FINDINFO();
		// Video searches use type 0; picture searches use pictureType as set by the radio group.
		findInfo.st_1_nFileType = mFileType.contains("h264") ? 0 : pictureType;
		initSearchInfo(findInfo, date, 0, singleDay);
		FunSupport.getInstance().requestDeviceFileList(mFunDevice, findInfo);
	}
	
	
	
	/**
	 * The start is 00:00:00 of seldate; the end is 23:59:59 when singleday is 0, or seldate's own
	 * time otherwise. Example: 14:30:10 with singleday 1 gives 00:00:00 to 14:30:10.
	 */
	private void initSearchInfo(H264_DVR_FINDINFO findInfo, Date seldate, int nChannelID, int singleday) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(seldate);
		findInfo.st_2_startTime.st_0_dwYear 	= calendar.get(Calendar.YEAR);
		findInfo.st_2_startTime.st_1_dwMonth 	= calendar.get(Calendar.MONTH) + 1;
		findInfo.st_2_startTime.st_2_dwDay 		= calendar.get(Calendar.DAY_OF_MONTH);
		findInfo.st_2_startTime.st_3_dwHour 	= 0;
		findInfo.st_2_startTime.st_4_dwMinute 	= 0;
		findInfo.st_2_startTime.st_5_dwSecond 	= 0;
		
		findInfo.st_3_endTime.st_0_dwYear 		= calendar.get(Calendar.YEAR);
		findInfo.st_3_endTime.st_1_dwMonth 		= calendar.get(Calendar.MONTH) + 1;
		findInfo.st_3_endTime.st_2_dwDay 		= calendar.get(Calendar.DAY_OF_MONTH);
		if(singleday == 0) {
			findInfo.st_3_endTime.st_3_dwHour 	= 23;
			findInfo.st_3_endTime.st_4_dwMinute = 59;
			findInfo.st_3_endTime.st_5_dwSecond = 59;	
		} else {
			findInfo.st_3_endTime.st_3_dwHour 	= calendar.get(Calendar.HOUR_OF_DAY);
			findInfo.st_3_endTime.st_4_dwMinute = calendar.get(Calendar.MINUTE);
			findInfo.st_3_endTime.st_5_dwSecond = calendar.get(Calendar.SECOND);
		}
		findInfo.st_0_nChannelN0 = nChannelID;
	}

	private Calendar calendar;

	private Map<String,List<FunFileData>> mHistoryData=new HashMap<String, List<FunFileData>>();

    /**
     * The adapter is null when onCreate finished early because no device matched.
     */
    private void notifyDataSetChanged() {
    	if(mDeviceCameraPicAdapter != null) {
    		mDeviceCameraPicAdapter.notifyDataSetChanged();
    	}
    }
    
    
    

	private PopupWindow popupWindow;

	/**
	 * One row per month in monthList, each with a horizontal strip of day buttons; getView
	 * inflates a fresh row every time, so each call adds new buttons to btnList.
	 */
	public class DateAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private List<String> monthList;
		private List<String> list;
		private Context context;
		private Map<String,List<String>> dayMap;

		public DateAdapter(Context context,List<String> list,List<String> monthList,Map<String,List<String>> dayMap){
			this.monthList=monthList;
			this.list=list;
			mInflater=LayoutInflater.from(context);
			this.context=context;
			this.dayMap=dayMap;
		}
		@Override
		public int getCount() {
			return monthList.size();
		}

		@Override
		public Object getItem(int position) {
			return  list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds the day buttons for month row i from dayMap rather than from the daylist
		 * argument.
		 */
		private void genDayBtn(List<String> daylist, final ViewHolder vh, final int i){
			final List<Button> fbtns=new ArrayList<Button>();
			String month=monthList.get(i);
			List<String> dayList= dayMap.get(month);
			for (int j=0;j<dayList.size();j++){
				Button button=new Button(context);
				button.setBackgroundResource(0);
				button.setTextColor(getResources().getColor(xm.com.xmuilibrary.R.color.black));
				button.setText(dayList.get(j)+"");
				button.setPadding(0,0,0,0);
				button.setMaxLines(1);
				button.setTextSize(12);
				final String dayText=dayList.get(j);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// All buttons in this row and in btnList are reset to black before the
						// tapped one is highlighted, so only one day looks selected.
						for(int j=0;j<vh.daycontainer.getChildCount();j++){
							TextView textView= (TextView) vh.daycontainer.getChildAt(j);
							textView.setTextColor(getResources().getColor(xm.com.xmuilibrary.R.color.black));
						}
						for(Button button:btnList){
							button.setTextColor(getResources().getColor(xm.com.xmuilibrary.R.color.black));
						}
						Button button= (Button) v;
						button.setTextColor(getResources().getColor(R.color.bamboo_green));
						// Button text such as "3月5" becomes the key for the mHistoryData cache.
						currentSearchDate=button.getText()+"";
						mDatas.clear();
						mDeviceCameraPicAdapter.notifyDataSetChanged();

						SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy年MM月dd日");
						try {
							// Example: "3月5" becomes "<current year>年3月5日", which
							// SimpleDateFormat's lenient parsing accepts even with single-digit
							// month and day.
							Date startDate= simpleDateFormat.parse(Calendar.getInstance().get(Calendar.YEAR)+"年"+dayText+"日");
							onSearchPicture(startDate,0);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(UIFactory.dip2px(KCameraPicGridActivity.this,60),UIFactory.dip2px(KCameraPicGridActivity.this,20));
				// The width is in dp but this margin is 60 raw pixels, which is why the scroll
				// estimate below adds a plain 60 per button.
				params.leftMargin=60;
				button.setLayoutParams(params);
				vh.daycontainer.addView(button);
				vh.daycontainer.invalidate();
				vh.dayScroll.invalidate();
				fbtns.add(button);
				btnList.add(button);
				if(i==monthList.size()-1&&j==dayList.size()-1){

				}
			}
			// Two seconds later the strip is scrolled towards its end so the latest days are in
			// view; with 5 buttons at 3x density the estimate is 5 × (180 + 60) = 1200 px, and
			// scrollTo stops at the real end.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					int totalWidth=fbtns.size()*(UIFactory.dip2px(KCameraPicGridActivity.this,60)+60);
					vh.dayScroll.scrollTo(totalWidth,0);
				}
			},2000);
			Calendar date=Calendar.getInstance();
			// The row title always uses the current year.
			vh.monthtv.setText(date.get(Calendar.YEAR)+"年"+month+"月");
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			convertView=mInflater.inflate(R.layout.kcamera_date_item,null);
			ViewHolder viewHolder=new ViewHolder(convertView);
			convertView.setTag(list.get(position));
			genDayBtn(list,viewHolder,position);
			return convertView;
		}
		class ViewHolder{
			@InjectView(R.id.monthtv)
			TextView monthtv;
			@InjectView(R.id.daycontainer)
			LinearLayout daycontainer;
			@InjectView(R.id.dayScroll)
			HorizontalScrollView dayScroll;

			ViewHolder(View view){
				ButterKnife.inject(this,view);
			}
		}
	}
}

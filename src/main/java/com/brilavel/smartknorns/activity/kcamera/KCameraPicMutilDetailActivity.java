/*
 * Shows a device's captured pictures in a swipeable pager that starts at the position given in the
 * launch intent. It pages through a list of date and picture-URL maps passed in the intent, with
 * arrow buttons that step one page and hide at either end. Reaching the last page asks
 * MinaRequestTool for more history. The reply comes back on the main thread through handleMessage,
 * which appends the new entries and matching page views and then refreshes the adapter.
 */
package com.brilavel.smartknorns.activity.kcamera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.commonutil.AsyncImageLoader;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaRequestTool;
import com.brilavel.smartplugcronus.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class KCameraPicMutilDetailActivity extends Activity implements Handler.Callback {
	
	Button commonheaderrightbtn;
	TextView commonheadertitle;
	Button commonheaderleftbtn;
	RelativeLayout cameraheader;
	ViewPager picpager;
	TextView datetv;
	ImageButton piccontrolleft;
	ImageButton piccontrolright;
	
	private String mac;
	private String url;
	private String date;
	private Bitmap bitmap;
	private Handler handler;
	/**
	 * Each entry holds "date" and "pic" keys, and sizes are read from it throughout, so the intent
	 * must supply a non-null list.
	 */
	ArrayList<Map<String, String>> msgDataList = null;
	/**
	 * Holds one inflated page view per entry, kept at the same index as msgDataList.
	 */
	ArrayList<View> viewList = new ArrayList<View>();
	/**
	 * Index of the last entry loaded so far, sent as the starting offset of the next history
	 * query.
	 */
	private int currentBeginMsgNum = 0;
	
	
	public void clickLeft(){
		finish();
	}
	
	/**
	 * At the last index the pager stays put; otherwise it advances one page, so 2 of 5 becomes 3.
	 */
	public void clickControlRight(){
		int current = picpager.getCurrentItem();
		if(current == msgDataList.size()-1){
			picpager.setCurrentItem(msgDataList.size()-1);
		}else{
			picpager.setCurrentItem(current + 1);
		}
	}
	
	public void clickControlLeft(){
		int current = picpager.getCurrentItem();
		if(current == 0){
			picpager.setCurrentItem(0);
		}else{
			picpager.setCurrentItem(current-1);
		}
	}
	
	/**
	 * Page views are built ahead of time in viewList. instantiateItem attaches the view for a
	 * position and loads its picture with Glide, returning that view as the key that
	 * isViewFromObject compares by identity.
	 */
	PagerAdapter picPagerAdapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return msgDataList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view is only detached and stays in viewList, so it can be attached again when
			// the page returns.
			container.removeView(viewList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View itemView = viewList.get(position);
			ImageView pic = (ImageView) itemView.findViewById(R.id.pic);
			String picurl = msgDataList.get(position).get("pic");
			container.addView(itemView);
			Glide.with(KCameraPicMutilDetailActivity.this).load(picurl)
					.centerCrop().crossFade().into(pic);
			return viewList.get(position);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kcamera_pic_mutildetail_pannel);
		// Views must be bound right after setContentView, before any field below is used.
		ButterKnife.inject(this);
		StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
		commonheaderrightbtn.setVisibility(View.GONE);
		
		// Created on the main thread with no Looper argument, so messages posted from worker
		// threads and network callbacks are handled on that thread.
		handler = new Handler(this);
		mac = getIntent().getStringExtra("mac");
		url = getIntent().getStringExtra("url");
		date = getIntent().getStringExtra("date");
		msgDataList = (ArrayList) getIntent().getSerializableExtra("list");
		commonheadertitle.setText(date);
		if(url == null){
			Parcelable parcelable = getIntent().getParcelableExtra("pic");
			bitmap = (Bitmap) parcelable;
		}else{
			// Downloads on a worker thread because getHttpBitmap blocks, then posts message 1 to
			// the handler.
			new Thread(){
				public void run() {
					super.run();
					bitmap = getHttpBitmap(url);
					handler.sendEmptyMessage(1);
				};
			}.start();
			
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
			asyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
				
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					
				}
			});
		}
		
		
		LayoutInflater mInflater = getLayoutInflater();
		viewList = new ArrayList<View>();
		// One page view is inflated per initial entry, which keeps viewList in step with getCount.
		for(int m=0; m<msgDataList.size(); m++){
			View itemView = mInflater.inflate(
					R.layout.kcamera_pic_mutildetail_item, null);
			viewList.add(itemView);
		}
		picpager.setAdapter(picPagerAdapter);
		int position = getIntent().getIntExtra("position", 0);
		// Setting the start page here does not fire onPageSelected, so it is called for the start
		// page at the end of onCreate.
		picpager.setCurrentItem(position);
		ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int page) {
				if(msgDataList.size() == 1){
					piccontrolright.setVisibility(View.GONE);
					piccontrolleft.setVisibility(View.GONE);
				}else if(page == 0){
					piccontrolleft.setVisibility(View.GONE);
					piccontrolright.setVisibility(View.VISIBLE);
				}else if(page == msgDataList.size()-1){
					piccontrolright.setVisibility(View.GONE);
					piccontrolleft.setVisibility(View.VISIBLE);
				}else{
					piccontrolright.setVisibility(View.VISIBLE);
					piccontrolleft.setVisibility(View.VISIBLE);
				}
				
				String picDate = msgDataList.get(page)
						.get("date");
				// The date must split into at least five dash-separated parts, so "a-b-c-d-e"
				// shows as "a/b/c d时e分".
				String[] ds = picDate.split("-");
				commonheadertitle.setText(ds[0] + "/" + ds[1] + "/" + ds[2]
						+ " " + ds[3] + "时" + ds[4] + "分");
				//查询更多历史图片
				if(page == msgDataList.size() - 1){
					try {
						// Marks the last loaded index as the offset; the reply is wrapped as
						// message 2 so handleMessage processes it.
						currentBeginMsgNum = msgDataList.size() - 1; 
						MinaRequestTool.getInstance(KCameraPicMutilDetailActivity.this).queryVideoHistory(
								new MinaListener() {
									@Override
									public void receiveMsg(Object result) {
										Message msg = new Message();
										msg.obj = result;
										msg.what = 2;
										handler.sendMessage(msg);
									}
								}, mac, currentBeginMsgNum);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		};
		picpager.addOnPageChangeListener(pageChangeListener);
		
		pageChangeListener.onPageSelected(picpager.getCurrentItem());
		if (picpager.getCurrentItem() == 0) {
			piccontrolleft.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Returns null when connecting or decoding fails. A connect timeout of 0 means the connection
	 * waits without limit.
	 */
	public static Bitmap getHttpBitmap(String url) {
		Bitmap bitmap = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			conn.setConnectTimeout(0);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	public boolean handleMessage(Message msg) {

		if(msg.what==2){
			String receive = msg.obj+"";
			// The fourth "%"-separated field holds the history, with "#" between entries and "&"
			// between date and URL, so "w%x%y%d1&p1#d2&p2" yields two entries.
			String[] messages = receive.split("%");
			String durMessage = messages[3];
			
			String[] history = durMessage.split("#");
			// An empty history field splits to a single empty string, which ends processing with
			// nothing added.
			if(history.length==0||(history.length==1&&"".equals(history[0]))){
				return false;
			}
			
			//更新Page item
			LayoutInflater mInflater = getLayoutInflater();
			// The bound is fixed while views are added, so exactly history.length views are
			// inflated.
			for(int m=msgDataList.size(); m<msgDataList.size() + history.length; m++){
				View itemView = mInflater.inflate(
						R.layout.kcamera_pic_mutildetail_item, null);
				viewList.add(itemView);
			}
			
			for(int i=0; i<history.length; i++){
				// A malformed entry is skipped, and the remaining entries are still added.
				try {
					String[] temp = history[i].split("&");
					String date = temp[0];
					String pic = temp[1];

					Map<String, String> dataMap = new HashMap<String, String>();
					dataMap.put("date", date);
					dataMap.put("pic", pic);
					
					msgDataList.add(dataMap);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (msgDataList.size() == 1) {
				piccontrolright.setVisibility(View.GONE);
				piccontrolleft.setVisibility(View.GONE);
			} else {
				piccontrolleft.setVisibility(View.VISIBLE);
				piccontrolright.setVisibility(View.VISIBLE);
			}
			
			// Keeps the offset at the new last index for the next query.
			currentBeginMsgNum = msgDataList.size() - 1;
			
			// Makes the pager read getCount again, so the appended pages become reachable.
			picPagerAdapter.notifyDataSetChanged();
		}
		return false;
	}
}

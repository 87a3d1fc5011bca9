/*
 * Records a timed sequence of curtain button presses, replays it, and hands the saved sequence
 * back to the caller. onCreate loads the remote control row named by the controlId extra and any
 * earlier recording given by recordIdx. The record button brackets key presses with begin and end
 * entries in recordList. Each open, close or stop press made while recording or playing looks up
 * that key's learned code and sends it to the device over XMPP. PlayThread walks recordList on a
 * background thread, sleeping the recorded gaps, and posts each entry to handler, which clicks the
 * matching button on the UI thread. startOperate and check wait on a shared lock condition that
 * doReceive signals when device replies arrive.
 */
package com.brilavel.smartknorns.activity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.view.MenuItemCompat;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.SuperBaseActivity;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.XMPPUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.RemoteControlCodeModel;
import com.brilavel.smartknorns.database.model.RemoteControlModel;
import com.brilavel.smartknorns.database.model.SceneRecordModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.tsz.afinal.FinalDb;

import org.apache.mina.core.session.IoSession;

/**
 * Serves as the click listener for open, close and stop; the MinaListener, timeout and XMPP event
 * callbacks have empty bodies.
 */
public class CurtainControlRecordActivity extends SuperBaseActivity implements OnClickListener , MinaListener, MinaResponseTimeOutListener{
	
	private DeviceModel deviceModel;
	private RemoteControlModel controlModel;
	
	private ImageButton openButton;
	private ImageButton closeButton;
	private ImageButton stopButton;
	private ImageButton moduleButton;
	private RelativeLayout waitPressLayout;
	private ImageButton cancelImage;
	
	/**
	 * Row id of the RemoteControlModel, parsed from the controlId string extra; also used as
	 * remoteControlId when looking up and saving codes.
	 */
	private int controlId;
	
	private Handler handler;
	private PlayThread playThread;
	private String buttonName;//按钮名称
	private String buttonEName;//按钮名称 英文名称
	/**
	 * View id of the last pressed key, saved with a learned code in doReceive.
	 */
	private int buttonId;
	
	/**
	 * Code number saved with a learned key in doReceive.
	 */
	private int code;
	
	/**
	 * The lock and its condition let doReceive wake a thread blocked in startOperate or check.
	 */
	private Lock lock;
	private Condition condition;
	private MinaHandler minaHandler;
	
    private FinalDb db;
	
	/**
	 * Curtain mode, 1 or 2, which picks the pair of open and close images; it starts from
	 * controlModel and moduleButton toggles it.
	 */
	private int model=1;
	
	/**
	 * While true, startOperate and check wait again after each 3 second timeout; doReceive and
	 * onDestroy clear it.
	 */
	boolean isWait=false;
	ImageButton recordButton;
	ImageButton playButton;
	
	/**
	 * Each entry maps buttonName to the key's English name or to begin or end, buttonId to the
	 * view id, and time to the press time in ms.
	 */
	private List<Map<String, Object>> recordList=new ArrayList<Map<String,Object>>();//暂存录码已录装置
	
	/**
	 * isRecord is set between the two record button presses, and isPlay from the start of playback
	 * until the handler gets the end entry; onClick ignores keys unless one of them is set.
	 */
	boolean isRecord=false;
	boolean isPlay=false;
	String mac="";
	/**
	 * Runs startOperate off the UI thread, since each of its waits can block for up to 3 seconds.
	 */
	class sendMessageThread extends Thread {
		@Override
		public void run() {
			startOperate(mac);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try {
			MobclickAgent.onResume(CurtainControlRecordActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(CurtainControlRecordActivity.this);
	}
	
	@Override
	public void XmppConnectionEvent(XmppConnectionEvent event) {
	
	}

	@Override
	public void receiveMsg(Object msg) {

	}

	@Override
	public void doWhenTimeOut(IoSession session) {
	}

	@Override
	public void initHongMiHeader() {
	
	}

	@Override
	public void initCommonHeader(String title) {
		super.initCommonHeader(title);
		commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
		commonheaderleftbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		commonheaderrightbtn.setBackgroundResource(0);
		commonheaderrightbtn.setText(getResources().getString(R.string.complete));
		commonheaderrightbtn.setTextColor(getResources().getColor(xm.com.xmuilibrary.R.color.white));
		commonheaderrightbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty title means the list holds no key press, only begin and end markers or
                // nothing at all.
                if(getShowTitle().equals("")){
                    Toast.makeText(CurtainControlRecordActivity.this,getResources().getString(R.string.please_record_first_1167), Toast.LENGTH_SHORT).show();
                    return;
                }
                // An ongoing recording is stopped first, so the end entry is appended before the
                // list is saved.
                if(isRecord){
                    recordButton.performClick();
                }


                Intent mIntent = new Intent();
                // The title is the control name and the pressed keys with a backspace character
                // between them.
                mIntent.putExtra("title",controlModel.getName()+'\b'+getShowTitle());
                mIntent.putExtra("controlId", getIntent().getStringExtra("controlId"));
                // getRecordIdx saves every entry to the database on each call and returns their
                // ids joined by commas.
                mIntent.putExtra("recordIdx", ""+getRecordIdx());
                // 设置结果，并进行传送
                setResult(RESULT_OK, mIntent);
                finish();
            }
        });
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.curtain_control_record);
		StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green),77);
        db = FinalDb.create(CurtainControlRecordActivity.this);
        minaHandler=new MinaHandler(this,this);

        lock=new ReentrantLock();
		condition=lock.newCondition();

        // The controlId extra must be a numeric string naming an existing RemoteControlModel row;
        // otherwise parsing or the getModel call below fails.
        controlId= Integer.parseInt(getIntent().getStringExtra("controlId"));
        controlModel= db.findById(controlId, RemoteControlModel.class);
        
        model=controlModel.getModel();
        mac=controlModel.getMac();
        // The device found by the control's mac supplies the password put into each sent message.
        deviceModel=DeviceDao.getDeviceByMac(CurtainControlRecordActivity.this, mac);
        initCommonHeader(controlModel.getName());

        openButton=(ImageButton) findViewById(R.id.openButton);
        openButton.setOnClickListener(this);
        closeButton=(ImageButton) findViewById(R.id.closeButton);
        closeButton.setOnClickListener(this);
        stopButton=(ImageButton) findViewById(R.id.stopButton);
        stopButton.setOnClickListener(this);
        moduleButton=(ImageButton) findViewById(R.id.modelButton);
        moduleButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(model==1){
                    model=2;
                    openButton.setBackgroundResource(R.drawable.curtain2_openbutton);
                    closeButton.setBackgroundResource(R.drawable.curtain2_closebutton);
                }else{
                    model=1;
                    openButton.setBackgroundResource(R.drawable.curtain1_openbutton);
                    closeButton.setBackgroundResource(R.drawable.curtain1_closebutton);
                }

            }
        });
        // Applies the mode 2 images at start; in mode 1 the images stay as inflated.
        if(model==2){
            openButton.setBackgroundResource(R.drawable.curtain2_openbutton);
            closeButton.setBackgroundResource(R.drawable.curtain2_closebutton);
        }
        if(controlModel.getIsLearn()==1){
            // with the word that stands over it
            ((View) moduleButton.getParent()).setVisibility(View.GONE);
        }


        recordButton=(ImageButton) findViewById(R.id.recordButton);
        playButton=(ImageButton) findViewById(R.id.playButton);
        // Play stays disabled until something is recorded or an earlier recording is loaded below.
        playButton.setEnabled(false);

        // The handler is created in onCreate, so it handles PlayThread's messages on the UI
        // thread.
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                String buttonName=msg.getData().get("buttonName").toString();
                int buttonId=msg.getData().getInt("buttonId");

                View view=null;
                // A begin entry triggers nothing here; it only sets the timing base in PlayThread.
                if(buttonName.equals("begin")){

                }else if(buttonName.equals("end")){
                    // The end entry finishes playback: both buttons are enabled again and isPlay
                    // is cleared, so later key presses are ignored.
                    recordButton.setBackgroundResource(R.drawable.air_record_on);
                    playButton.setBackgroundResource(R.drawable.air_record_play_on);
                    recordButton.setEnabled(true);
                    playButton.setEnabled(true);
                    isPlay=false;
                    Toast.makeText(CurtainControlRecordActivity.this,getResources().getString(R.string.play_over_1168), Toast.LENGTH_SHORT).show();
                }else{
                    view=findViewById(buttonId);
                }
                // On replay performClick goes back into onClick, which sends the key's code while
                // isPlay is true, and flashes the pressed state for 100 ms.
                if(view!=null){
                    view.performClick();
                    view.setPressed(true);
                    final View v=view;
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            v.setPressed(false);
                        }
                    }, 100);
                }
                super.handleMessage(msg);
            }
        };

        recordButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // addRecordButton reads the buttonEName field, so the field is set to begin or end
                // before each call.
                buttonName="begin";
                buttonEName="begin";

                if(!isRecord){
                    isRecord=true;
                    // A new recording discards the earlier list, including one loaded from
                    // recordIdx.
                    recordList.clear();
                    addRecordButton(recordButton);
                    recordButton.setBackgroundResource(R.drawable.air_record_stop);
                    playButton.setBackgroundResource(R.drawable.air_record_play_off);
                    playButton.setEnabled(false);

                    Toast.makeText(CurtainControlRecordActivity.this,getResources().getString(R.string.recording_started_please_do_operation_1169), Toast.LENGTH_SHORT).show();
                }else{
                    buttonName="end";
                    buttonEName="end";
                    addRecordButton(recordButton);
                    isRecord=false;
                    recordButton.setBackgroundResource(R.drawable.air_record_on);
                    playButton.setBackgroundResource(R.drawable.air_record_play_on);
                    playButton.setEnabled(true);

                    Toast.makeText(CurtainControlRecordActivity.this,getResources().getString(R.string.recording_ended_1170), Toast.LENGTH_SHORT).show();
                }
            }
        });

        playButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                isPlay=true;
                // Each press starts a new thread; record and play stay disabled until the handler
                // sees the end entry.
                playThread=new PlayThread();
                playThread.start();
                recordButton.setBackgroundResource(R.drawable.air_record_off);
                playButton.setBackgroundResource(R.drawable.air_record_play_off);
                recordButton.setEnabled(false);
                playButton.setEnabled(false);
                Toast.makeText(CurtainControlRecordActivity.this,getResources().getString(R.string.start_to_play_1193), Toast.LENGTH_SHORT).show();
            }
        });

        // recordIdx holds comma-separated SceneRecordModel ids from an earlier completion; they
        // are reloaded in that order so playback follows them.
        if(getIntent().getStringExtra("recordIdx")!=null){
            String arr[]=getIntent().getStringExtra("recordIdx").split(",");
            for(String i:arr){
                SceneRecordModel record=db.findById(i, SceneRecordModel.class);
                Map<String,Object> map=new HashMap<String,Object>();
                map.put("buttonName", record.getButtonName());
                map.put("buttonId", record.getButtonId());
                map.put("time", record.getPressTime());
                recordList.add(map);

            }
            playButton.setBackgroundResource(R.drawable.air_record_play_on);
            playButton.setEnabled(true);
        }
    }




    class PlayThread extends Thread{

        @Override
        public void run() {
            // Example: begin at 1000, open at 1500, stop at 2300 and end at 3000 give sleeps of 0,
            // 500, 800 and 700 ms.
            long lastTime=0;
            for(Map<String, Object> i :recordList){
                String buttonName=i.get("buttonName").toString();
                int buttonId=Integer.parseInt(i.get("buttonId").toString());
                long time=(Long) i.get("time");
                // The begin entry resets the base, so the sleep before it is 0.
                if(buttonName.equals("begin")){
                    lastTime=time;
                }

                try {
                    Thread.sleep(time-lastTime);
                } catch (InterruptedException e) {
                    // Interrupting the thread, as onDestroy does, ends playback without posting
                    // any more entries.
                    e.printStackTrace();
                    break;
                }
                Message msg=new Message();
                Bundle data=new Bundle();
                data.putString("buttonName", buttonName);
                data.putInt("buttonId", buttonId);
                msg.setData(data);
                handler.sendMessage(msg);
                lastTime=time;
            }
        }

    }
	/**
	 * Appends an entry stamped with the current time in ms, named by the buttonEName field and
	 * holding the view's id.
	 */
	public void addRecordButton(View v){
		final Map<String,Object> map=new HashMap<String,Object>();
		map.put("buttonName", buttonEName);
		map.put("buttonId", v.getId());
		map.put("time", new Date().getTime());
		recordList.add(map);
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.complete_button, menu);
		MenuItemCompat.setShowAsAction(menu.findItem(R.id.completeButton),MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId()==android.R.id.home) {
			finish();
			return true;
		}

        // Unlike the header button, this path does not stop an ongoing recording, so no end entry
        // is added here.
        if(getShowTitle().equals("")){
        	Toast.makeText(CurtainControlRecordActivity.this,getResources().getString(R.string.please_record_first_1167), Toast.LENGTH_SHORT).show();
        	return super.onOptionsItemSelected(item);
        }


		Intent mIntent = new Intent();
		mIntent.putExtra("title",controlModel.getName()+'\b'+getShowTitle());
		mIntent.putExtra("controlId", getIntent().getStringExtra("controlId"));
		mIntent.putExtra("recordIdx", ""+getRecordIdx());
		// 设置结果，并进行传送
		setResult(RESULT_OK, mIntent);
		finish();
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Builds the title from key names only, skipping the begin and end markers.
	 */
	public String getShowTitle(){
		String result="";
		for(int i=0;i<recordList.size();i++){
			String buttonName=recordList.get(i).get("buttonName").toString();
			if(!buttonName.equals("begin")&&!buttonName.equals("end")){
				result+=buttonName+"  + ";
			}
		}
		// Each name is followed by "  + "; cutting the last 4 characters removes the last one,
		// e.g. "open  + stop  + " becomes "open  + stop".
		if(!result.equals("")){
			result=result.substring(0, result.length()-4);
		}
		return result;
	}
	/**
	 * Saves each entry of recordList as a new SceneRecordModel row. It then reads every row back
	 * and takes the last mark rows, mark being the number just saved, joining their ids with
	 * commas, e.g. three saves give something like "17,18,19".
	 */
	public String getRecordIdx(){
		String result="";
		int mark=0;
		int size=recordList.size();
		for(int i=0;i<size;i++){
			Map<String,Object> map=recordList.get(i);
			String buttonName=map.get("buttonName").toString();
			int buttonId=(Integer) map.get("buttonId");
			long time=(Long) map.get("time");


            mark++;

			SceneRecordModel finalRecord=new SceneRecordModel();
			finalRecord.setButtonId(buttonId);
			finalRecord.setControlId(controlId);
			finalRecord.setButtonName(buttonName);
			finalRecord.setPressTime(time);
			db.save(finalRecord);



		}
		List<SceneRecordModel> list=db.findAll(SceneRecordModel.class);
		// The ids come from the tail of findAll's result, mark rows long.
		List<SceneRecordModel> list2=list.subList(list.size()-mark, list.size());
		for(int i=0;i<list2.size();i++){
			result+=(list2.get(i).getId());
			if(i!=list2.size()-1){
				result+=",";
			}
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		// Key presses outside recording and playback do nothing.
		if(isRecord||isPlay){
			
		}else{
			return;
		}
		
		
		// This vibrates only when the stored flag is on.
		boolean vibrate=getSharedPreferences("x", Context.MODE_PRIVATE).getBoolean("x", false);
		if(vibrate){
			((Vibrator)getSystemService(Service.VIBRATOR_SERVICE)).vibrate(50);
		}
		
		// buttonId, buttonName and buttonEName are kept in fields, which doReceive reads when it
		// saves a learned code.
		buttonId=v.getId();
		loadButtonName(v.getId());
		// The lookup matches on the English name taken from the view's content description, not on
		// the view id.
		List<RemoteControlCodeModel> codes=db.findAllByWhere(RemoteControlCodeModel.class, "remoteControlId="+controlId+" and buttonEName='"+buttonEName+"'");
		
		// A key without a learned code is neither recorded nor sent.
		if(codes==null||codes.size()==0){
			Toast.makeText(CurtainControlRecordActivity.this,getResources().getString(R.string.button_is_not_earned_1194), Toast.LENGTH_SHORT).show();
			return;
		}
		// During playback isRecord is false, so replayed presses are not added to the list again.
		if(isRecord){
			addRecordButton(v);
		}
		// Only the first matching code is sent.
		emitCode(codes.get(0).getCodeNo());
		
		
	}
	
	public void quit(){
		String phone=NetUtil.getMacAddress(CurtainControlRecordActivity.this)
				.replaceAll(":", "-").toLowerCase();
		String address=CommonMap.XMPPSERVERADDRESS;
		String deviceJid = deviceModel.getPassword();
		
	}
	
	private void emitCode(int code){
		
		// The phone's own MAC, with colons turned into dashes and lower-cased, identifies the
		// sender.
		String phone=NetUtil.getMacAddress(CurtainControlRecordActivity.this).replaceAll(":", "-").toLowerCase();
		// The message goes to the device's mac as the user at the XMPP server address.
		String address=mac+"@"+CommonMap.XMPPSERVERADDRESS;
		String psw=deviceModel.getPassword();
		// The body's fields are separated by '%'; its command field carries the control's dname
		// and the code, separated by '#'.
		String messageBody="wan_phone%"+phone+"%"+psw+"%operate#3035#emit"+"#"+controlModel.getDname()+"#"+code+"%uart";
		XMPPUtil.getInstance(CurtainControlRecordActivity.this).sendEncodeMessage(address, messageBody, CurtainControlRecordActivity.this, new Handler(), phone, deviceModel, "",minaHandler);
	}
	
	/**
	 * Waits up to 3 seconds for doReceive to signal. A signal moves on to check, and a timeout
	 * waits again while isWait is true, each retry one recursion level deeper.
	 */
	public void startOperate(String mac){
		String phone=NetUtil.getMacAddress(CurtainControlRecordActivity.this)
				.replaceAll(":", "-").toLowerCase();
		String address=CommonMap.XMPPSERVERADDRESS;
		String psw=deviceModel.getPassword();
		
		String cmd = controlModel.getDname();
		try {
			lock.lock();
			boolean b=condition.await(3, TimeUnit.SECONDS);
			lock.unlock();
			if(b){
				check(mac);
			}else{
				if(isWait){
					startOperate(mac);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * A second wait: after a timeout it waits again while isWait is true, and a signal ends it.
	 */
	public void check(String mac){
		String phone=NetUtil.getMacAddress(CurtainControlRecordActivity.this)
				.replaceAll(":", "-").toLowerCase();
		String address=CommonMap.XMPPSERVERADDRESS;
		String psw=deviceModel.getPassword();
		
		String cmd = controlModel.getDname();
		try {
			lock.lock();
			boolean b =condition.await(3, TimeUnit.SECONDS);
			lock.unlock();
			if(!b){
				if(isWait){
					check(mac);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void doReceive(Intent intent) {
		String message = intent.getStringExtra("msgBody");
		// The fourth '%'-separated field names the reply type.
		String type=message.split("%")[3];
		// A reply to the operate learn command wakes whichever thread is waiting on the condition.
		if (type.startsWith("operate#3031#learn#")) {
			lock.lock();
			condition.signalAll();
			lock.unlock();
		
		} 
		if (type.startsWith("check#3031#learn#")) {
			// Only a final result, ok or fail, wakes the waiter and ends waiting; other check
			// replies are ignored.
			if (type.contains("ok")||type.contains("fail")) {
				lock.lock();
				condition.signalAll();
				lock.unlock();
				
				// waitPressLayout is never assigned in the shown code, so it is only hidden when
				// present.
				if(waitPressLayout!=null){
					waitPressLayout.setVisibility(View.GONE);
				}
				isWait=false;
				
				if(type.contains("fail")){
					return;
				}
				
				// This local model hides the mode field, hence this.model below.
				RemoteControlCodeModel model=new RemoteControlCodeModel();
				model.setButtonId(buttonId);
				model.setButtonEName(buttonEName);
				model.setButtonName(buttonName);
				model.setCodeNo(code);
				model.setRemoteControlId(controlId);
				db.save(model);
				// On the control's first learned code the chosen mode is stored and isLearn set,
				// which hides the mode button on the next open.
				if(controlModel.getIsLearn()==0){
					controlModel.setModel(this.model);
					controlModel.setIsLearn(1);
					db.update(controlModel);
				}
				
			} else {
				return;
			}

		}
	}
	
	/**
	 * Seconds since the epoch, cast to int; e.g. 1234567890123 ms gives 1234567890.
	 */
	private int getCode(){
		return (int) (new Date().getTime()/1000);
	}
	
	/***
	 *
	 * @param resId
	 *            资源ID
	 */
	private void loadButtonName(int resId) {
		// The view's content description supplies both names; a missing view or description leaves
		// both names empty.
		View view = findViewById(resId);
		if (view == null || view.getContentDescription() == null) {
			buttonName = buttonEName = "";
			return;
		}
		buttonName = view.getContentDescription().toString();
		buttonEName = view.getContentDescription().toString();
	}


	@Override
	protected void onDestroy() {
		// Clearing isWait stops the retry loops in startOperate and check after their current
		// wait.
		isWait=false;
		quit();
		// Interrupting breaks PlayThread out of its sleep.
		if (playThread != null) {
			playThread.interrupt();
		}
		// Dropping queued messages stops replayed clicks and the pressed-state reset from running
		// after destruction.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}

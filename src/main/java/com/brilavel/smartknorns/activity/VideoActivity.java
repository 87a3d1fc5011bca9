/*
 * Shows snapshots from a device camera over a P2PVideo link, and sets up the session through XMPP
 * messages to the device. onCreate starts P2PVideo and calls createSdp; the local description
 * comes back as handler message 1, and getDeviceSdp sends it to the device with an open command.
 * Device replies arrive in XmppConnectionEvent. An open# reply is stored in jRemoteSdpStr and
 * answered with a connect command. A reply ending connect%vack starts doVideoConnect, which
 * connects P2PVideo and posts about one decoded frame per second as message 3. isOpen and
 * isConnect let each of these steps run only once, and onDestroy stops the frame loop, sends close
 * and tears down the transport.
 */
package com.brilavel.smartknorns.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvoro.util.P2PVideo;
import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.XMPPUtil;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoActivity extends RootActivity implements Handler.Callback,View.OnClickListener{

    /**
     * Created and set up in onCreate. createTrans, connect and getPicture run on worker threads,
     * and destroyTrans runs in onDestroy.
     */
    private P2PVideo p2pVideo;

    private ImageView videoview;
    private Button fast, middle, slow,play,play1;
    private Button connectbtn;
    
    private TextView txt,timelab;
    /**
     * The device MAC from the "devicemac" extra, used as the local part of the device's XMPP jid.
     * The local mac variables in the send methods hold the phone's own MAC instead.
     */
    private String mac;
    private String password;// 视频控制密码
    /**
     * Holds the whole device reply that contains open#; doVideoConnect strips the command text
     * around it, leaving the description passed to connect.
     */
    private String jRemoteSdpStr = null;

    private Handler handler;
    /**
     * The frame loop's run flag. onDestroy clears it, so the loop stops after its current
     * one-second pass.
     */
    private boolean isStartReading = false;
    /**
     * One-shot guard, so a repeated open# reply does not overwrite jRemoteSdpStr or send connect
     * again.
     */
    private boolean isOpen=false;
    /**
     * One-shot guard, so a repeated connect%vack reply does not start a second frame-reading
     * thread.
     */
    private boolean isConnect=false;
    private boolean isDestory=false;
    /**
     * The last local description from createSdp, kept so the play1 button can resend it without
     * making a new one.
     */
    private String phoneSdp;
	private TextView hongmi_header_title;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the video is showing.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.video_pannel);
        StatusBarUtil.setColor(VideoActivity.this,getResources().getColor(R.color.bamboo_green), 77);
        initCommonHeader("视频");
        
        // Must exist before createSdp runs, because its thread posts the description to this
        // handler.
        handler = new Handler(this);
        p2pVideo = new P2PVideo();

        this.mac = getIntent().getStringExtra("devicemac");
        this.password = getIntent().getStringExtra("devicepwd");
        initView();
      //初始化
    	p2pVideo.init();
       createSdp();
    }

    private void initView() {
    	timelab=(TextView) findViewById(R.id.timelab);
    	
        fast = (Button) findViewById(R.id.fast);
        fast.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The buttons map to the rates fast 3, middle 2 and slow 1, sent as send#<rate>.
                changeRate(3);
            }
        });

        middle = (Button) findViewById(com.base.R.id.middle);
        middle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeRate(2);
            }
        });

        slow = (Button) findViewById(R.id.slow);
        slow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeRate(1);
            }
        });
        
        connectbtn = (Button) findViewById(R.id.connectbtn);
        connectbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        videoview = (ImageView) findViewById(R.id.videoview);

        play = (Button) findViewById(R.id.play);
        play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// Starts setup again with a new local description, which arrives as message 1 and
            	// is then sent.
            	createSdp();
            }
        });
        
        
        txt=(TextView) findViewById(R.id.txt);
        play1 = (Button) findViewById(R.id.play1);
        play1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	getDeviceSdp(phoneSdp);
            }
        });
        
        
    }
    
    private void doVideoConnect() {//创建SDK传输通道，并启动视频数据线程
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					// A reply ending "%open#%vack" has nothing between open# and %vack, so the
					// thread returns without connecting.
					if (jRemoteSdpStr.endsWith("%open#%vack")) {
						return;
					}
				
					// For example, "wan_device%AA-BB%pw%open#X%vack" becomes "X" when mac is
					// "AA-BB" and password is "pw". This only matches if the device echoes the
					// same mac and password.
					jRemoteSdpStr = jRemoteSdpStr.replace("wan_device%"+ mac + "%"+ password + "%open#","").replace("%vack", "");
					// 创建sdk视频传输通道，启动视频数据接收线程
					boolean conresult = p2pVideo.connect(jRemoteSdpStr);
					System.out.println("connect result:" + conresult);
					
					isStartReading = true;
					// Runs only when connect succeeded. The sleep at the start of each pass limits
					// it to about one frame per second.
					while(conresult && isStartReading) {
						try {
							Thread.sleep(1000);
							// A fresh 100 KB (102400-byte) buffer for each frame. decodeByteArray
							// reads the whole buffer, and when decoding fails it returns null.
							byte[] bts = new byte[1024*100];
							p2pVideo.getPicture(bts, 1024*100);
							Bitmap bitmap = BitmapFactory.decodeByteArray(bts, 0, 1024*100);
							if (bitmap == null) {
								System.out.println("bitmap is null");
							}else
								System.out.println("bitmap is not null");
							// handleMessage case 3 shows the frame. A null bitmap is still posted
							// here and is skipped by that case's null check.
							Message msg = new Message();
							msg.what = 3;
							msg.obj = bitmap;
							handler.sendMessage(msg);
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
    
    private void changeRate(final int rate) {
    	// The phone's own MAC with colons turned into dashes. It shadows the field, so the device
    	// MAC is reached through VideoActivity.this.mac.
    	final String mac =NetUtil.getMacAddress(this).replace(":", "-");
    	new Thread() {
			@Override
			public void run() {
				try {
					
					String jid = VideoActivity.this.mac+"@"+CommonMap.XMPPSERVERADDRESS;
					// With rate 2 this gives "wan_phone%<phone mac>%<password>%send#2%video".
					String content = "wan_phone%" + mac + "%" + VideoActivity.this.password + "%send#"+rate+"%video";
					LogUtil.logMsg(VideoActivity.this, "connect:" + content);
					XMPPUtil.getInstance(VideoActivity.this).sendEncodeMessage(
							jid, content, VideoActivity.this, handler,null,null,null,null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
    }
    private void closeVideo() { // 通过xmpp方式发送close指令
    	final String mac =NetUtil.getMacAddress(this).replace(":", "-");
    	new Thread() {
			@Override
			public void run() {
				try {
					String jid = VideoActivity.this.mac+"@"+CommonMap.XMPPSERVERADDRESS;
					// onDestroy calls this, so the thread may send close after the screen is gone.
					String content = "wan_phone%" + mac + "%" + VideoActivity.this.password + "%close%video";
					LogUtil.logMsg(VideoActivity.this, "connect:" + content);
					XMPPUtil.getInstance(VideoActivity.this).sendEncodeMessage(
							jid, content, VideoActivity.this, handler,null,null,null,null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
    

    
    private void createSdp(){
    	new Thread() {

			@Override
			public void run() {
				super.run();
				try {
					
					// createTrans runs off the main thread. Its result goes through the handler
					// because only the main thread may touch txt.
					String sdp = p2pVideo.createTrans();

					Message msg = new Message();
					msg.what = 1;
					msg.obj = sdp;
					handler.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
    	}.start();
    }
    private void getDeviceSdp(final String phoneSdp) {
    	final String mac =NetUtil.getMacAddress(this).replace(":", "-");
    	new Thread() {
			@Override
			public void run() {
				try {
					// Waits until NetUtil reports a network connection before sending the open
					// command.
					while(!NetUtil.isNetConnect()) {

					}
					String jid = VideoActivity.this.mac+"@"+CommonMap.XMPPSERVERADDRESS;
					// Carries the phone's description after open#. The device's reply also
					// contains open#, which XmppConnectionEvent watches for.
					String content = "wan_phone%" + mac + "%" + VideoActivity.this.password + "%open#"+phoneSdp+"%video";
					LogUtil.logMsg(VideoActivity.this, "getDeviceSdp:" + content);
					XMPPUtil.getInstance(VideoActivity.this).sendEncodeMessage(
							jid, content, VideoActivity.this, handler,null,null,null,null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
    }
    
    private void doDeviceConnect() {
    	final String mac =NetUtil.getMacAddress(this).replace(":", "-");
    	new Thread() {
			@Override
			public void run() {
				try {
					String jid = VideoActivity.this.mac+"@"+CommonMap.XMPPSERVERADDRESS;
					// Sent once, after the device's open# reply. The device's answer ending
					// connect%vack then starts doVideoConnect.
					String content = "wan_phone%" + mac + "%" + VideoActivity.this.password + "%connect%video";
					LogUtil.logMsg(VideoActivity.this, "connect:" + content);
					XMPPUtil.getInstance(VideoActivity.this).sendEncodeMessage(
							jid, content, VideoActivity.this, handler,null,null,null,null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
    }
    @Override
    public void initCommonHeader(String commonhtitle) {
    	// The base class sets up the header first; this method then wires the back button and
    	// hides the right button.
    	super.initCommonHeader(commonhtitle);
    	
    	commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
	    commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
	      public void onClick(View v)
	      {
	      	VideoActivity.this.finish();
	      }
	    });
	   
	    commonheaderrightbtn.setBackgroundColor(getResources().getColor(R.color.none_color));
	    commonheaderrightbtn.setVisibility(View.INVISIBLE);
	}

    @Override
    public boolean handleMessage(Message msg) {
    	String randomStr ="";
        //创建数据格式化对象
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        randomStr = formatter.format(curDate);
    	
        switch (msg.what) {
            case 2:
                if(msg.obj != null)
                {
                    Bitmap bitmap=(Bitmap)msg.obj;
                    videoview.setImageBitmap(bitmap);
                    timelab.setText(randomStr);
                    
                }
                break;
            case 1:
            	// Stores the description for play1, shows it in txt and sends it to the device in
            	// an open command.
            	phoneSdp = (String) msg.obj;
            	LogUtil.logMsg(this, "startgetSdp:~~~~~~~");
            	txt.setText("" + phoneSdp);
                getDeviceSdp(phoneSdp);
                break;
            case 3:
            	 if(msg.obj != null)
                 {
                     Bitmap bitmap=(Bitmap)msg.obj;
                     videoview.setImageBitmap(bitmap);
                     timelab.setText(randomStr);
                 }
            	 break;
        }
        // Returning false lets the Handler also run its own handleMessage after this callback.
        return false;
    }
   
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        }
        return true;
    }

	@Override
	public void initHongMiHeader() {
		hongmi_header_title=(TextView)findViewById(R.id.hongmi_header_title);
		hongmi_header_title.setText("视频");
		hongmi_header_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageButton hongmi_header_back = (ImageButton)findViewById(R.id.hongmi_header_back);
		hongmi_header_back.setOnTouchListener(new View.OnTouchListener()
		{
			// Any touch, including the first down event, closes the screen, and the event is
			// consumed.
			public boolean onTouch(View v, MotionEvent event)
			{
				VideoActivity.this.finish();
				return true;
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Clears the loop flag first so the frame thread stops, then sends close and destroys the
		// transport before the base class tears down.
		isStartReading =false;
		closeVideo();//通过xmmp方式发送close指令
		p2pVideo.destroyTrans();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void XmppConnectionEvent(XmppConnectionEvent event) {
		String bsgMsg=event.msg;
		LogUtil.logMsg(this, "bsgMsg:" + bsgMsg);
		// This check comes first, so a connect acknowledgement starts the frame thread only once,
		// guarded by isConnect.
		if(bsgMsg.endsWith("connect%vack")){
			if(!isConnect){
				isConnect=true;
				doVideoConnect();
			}
		}else if(bsgMsg.endsWith("retry%vack")){
			if(!this.isDestory){
				isDestory=true;
				
			}
		}else if(bsgMsg.contains("open#")){ //用于打开会话
			if (!isOpen) {
				isOpen = true;
				jRemoteSdpStr = bsgMsg;
				doDeviceConnect();
			}
		}
		
		
	}

	@Override
	public void doReceive(Intent intent) {
		
	}
}

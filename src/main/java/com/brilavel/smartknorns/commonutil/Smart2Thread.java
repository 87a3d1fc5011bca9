/*
 * Sends one encoded command to a device on a background thread through the XMPPUtil singleton. For
 * a JID on the configured XMPP server, run first waits about one second for a network connection
 * and gives up if none appears or a stop is requested. stopThread sets the volatile flag,
 * interrupts the thread and waits briefly for it to end; exceptions on either side are only
 * printed.
 */
package com.brilavel.smartknorns.commonutil;

import android.content.Context;
import android.os.Handler;

import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.database.model.DeviceModel;

public class Smart2Thread extends Thread {
	private String userJID;
	private String cmd;
	private Context context;
	private String phoneMac;
	private Handler handler;
	private DeviceModel deviceModel;
	private String plugName;
	private long minaRetryCount = 0;
	private long onceTimeout = 0;
	private MinaHandler minaHandler;
	/**
	 * Written by stopThread on another thread; volatile so the loop in run sees the change.
	 */
	private volatile boolean needStop = false;

	public Smart2Thread(String cmd, String userJID, Context context,
			String phoneMac, Handler handler, DeviceModel deviceModel,
			String plugName,MinaHandler minaHandler) {
		this.userJID = userJID;
		this.cmd = cmd;
		this.context = context;
		this.phoneMac = phoneMac;
		this.handler = handler;
		this.deviceModel = deviceModel;
		this.plugName = plugName;
		this.minaHandler = minaHandler;
	}

	@Override
	public void run() {
		try {
			XMPPUtil xmppUtil = XMPPUtil.getInstance(context);
			if(userJID.contains("@"+CommonMap.XMPPSERVERADDRESS)){
				// 等待网络连接，最多约1秒
				for (int i = 0; i < 10; i++) {
					// Polls ten times at 100 ms intervals; a stop request ends the wait early.
					if (NetUtil.isNetConnect() || needStop) {
						break;
					}
					Thread.sleep(100);
				}
				// Checked again because the loop also ends when all ten tries pass without a
				// connection.
				if(!NetUtil.isNetConnect() || needStop){
					LogUtil.logMsg(context, "Can't get XMPP connection!");
					return;
				}
			}
			// The retry-aware overload is called only when both values are positive; both start at
			// 0.
			if (this.minaRetryCount > 0 && this.onceTimeout > 0) {
					xmppUtil.sendEncodeMessage(userJID, cmd, context, handler,
							phoneMac, deviceModel, plugName, minaHandler,
							minaRetryCount, onceTimeout);
			} else {
					xmppUtil.sendEncodeMessage(userJID, cmd, context, handler,
							phoneMac, deviceModel, plugName, minaHandler);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void stopThread(){
		needStop = true;
		try{
			// Post-decrement: with a count of 0 the test 0 > 0 fails, no interrupt is sent and the
			// count ends at -1. With 3 the thread is interrupted up to three times, 10 ms apart,
			// stopping once it is no longer alive; an interrupt during the sleep in run is caught
			// there.
			while(minaRetryCount-->0){
				this.interrupt();
				if(!isAlive()){
					break;
				}
				Thread.sleep(10);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				if(isAlive()){
					// Waits at most 50 ms, so stopThread returns even while a send is still
					// running.
					this.join(50);
				}
				
			}catch(Exception e){
			}
		}
	}

}

/*
 * Tracks the online state and status of stored devices in a service that shares one UDP socket and
 * a broadcast thread, and listens for "norvoro.basebroadcast" intents. The main-thread handler and
 * CheckDeviceStatusThread share currentDeviceModel and a TaskLock. The checker locks, sends a
 * check request and waits up to five seconds on the condition. The handler marks the device online
 * when a reply arrives (arg1 111) and offline when the wait times out (arg1 112), then signals the
 * condition.
 */
package com.brilavel.smartplugcronus.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.brilavel.smartplugcronus.dao.DeviceDao;
import com.brilavel.smartplugcronus.model.DeviceModel;
import com.brilavel.smartplugcronus.thread.Smart1Thread;
import com.brilavel.smartplugcronus.util.BroadcastThread;
import com.brilavel.smartplugcronus.util.NetUtil;
import com.brilavel.smartplugcronus.util.TaskLock;

import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.tsz.afinal.FinalDb;

/**
 * 管理所有设备状态
 */
public class BroadDeviceService extends Service {
	private BroadcastThread  broadcastThread  ;
	/**
	 * Shared by the whole process and created once in the static block below; it stays null if the
	 * socket cannot be opened.
	 */
	public  static DatagramSocket socket ;
	private  DeviceModel currentDeviceModel ;
	private  CheckDeviceStatusThread checkDeviceStatusThread ;
	private  FinalDb db ;
	private  TaskLock lock ;
	private  Handler  handler ;
	static{
		socket = null ;
		try {
			socket = new DatagramSocket();
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}
	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	public void onCreate() {
		super.onCreate();
		db = FinalDb.create(this);
		lock = new TaskLock() ;
		DeviceReceiver receiver = new DeviceReceiver() ;
    	IntentFilter intentFilter = new IntentFilter() ;
    	intentFilter.addAction("norvoro.basebroadcast");
   		registerReceiver(receiver , intentFilter) ;
   		
   		// The broadcast thread uses the shared socket and runs until onDestroy stops it.
   		broadcastThread = new BroadcastThread(socket, this);
		broadcastThread.start();
		
		// Created in onCreate, so it handles messages on the service's main thread, apart from the
		// checker thread.
		handler = new Handler(){
			public void handleMessage(Message msg) {
				if(msg.arg1 == 111){
					lock.lock.lock() ;
					if(msg.obj!=null){
						String cmd = msg.obj.toString();
						String[] arr = cmd.split("%");
						// A reply such as "a%b%c%1%rack" splits into five parts; arr[4] is "rack",
						// so the status becomes "1".
						if(arr.length>4&&arr[4].equals("rack")){
							if(currentDeviceModel!=null){
								currentDeviceModel.setIsOnline(1);
								currentDeviceModel.setStatus(arr[3]);
								currentDeviceModel.setTime(new Date().getTime());
								db.update(currentDeviceModel);
							}
						}
					}
					
					// The condition is signalled even when the reply does not match, so any 111
					// message ends the checker's current wait.
					lock.condition.signalAll() ;
					lock.lock.unlock();
				}else if(msg.arg1 == 112){
					lock.lock.lock();
					if(currentDeviceModel!=null){
						currentDeviceModel.setIsOnline(0);
						db.update(currentDeviceModel);
					}
					lock.condition.signalAll() ;
					lock.lock.unlock();
				}
			};
		} ;
	}
	
	public void doReceive(Intent intent) {
	
	}

	public void onDestroy() {
		broadcastThread.stopThread() ;
		super.onDestroy();
	}

	class DeviceReceiver extends BroadcastReceiver{

		public void onReceive(Context context, Intent intent) {
			doReceive(intent);
		}
		
	}
	
	class CheckDeviceStatusThread extends Thread{
		public void run() {
			while (true) {
			List<DeviceModel>  deviceModels = db.findAll(DeviceModel.class) ;
			for(DeviceModel deviceModel : deviceModels){
				// This is set before each check so the handler's 111 and 112 branches update the
				// device being checked.
				currentDeviceModel  =  deviceModel;
				if(deviceModel.getVersion() == 1){
					lock.lock.lock() ;
					check1K(deviceModel.getMac());
					try {
						// The await releases the lock while waiting, which lets the handler take
						// it and signal. It returns false if five seconds pass without a signal.
						boolean  result =lock.condition.await(5,TimeUnit.SECONDS) ;
						if(!result){
							Message message = new Message() ;
							message.arg1 = 112 ;
							// The handler takes the lock for this message only after the finally
							// block below releases it.
							handler.sendMessage(message) ;
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					} finally {
						lock.lock.unlock();
					}
					try {
						// Devices are checked three seconds apart, and a full pass repeats after a
						// further sixty-second sleep.
						Thread.sleep(3000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}
			 try {
				 		  Thread.sleep(60000);
			 } catch (Exception e) {
			 		e.printStackTrace();
			 }
			}
		}  
		
		public void check1K(String mac){
			String password ="nopassowrd" ;
			String cmd = "wan_phone"+"%"+mac+"%"+password+"%check%request" ;
			DeviceModel deviceModel = DeviceDao.getDeviceByMac(BroadDeviceService.this, mac) ;
			 boolean flag = false ;
			 // The flag is true only when the stored record for this MAC is marked direct
			 // (isDirect 1).
			 if(deviceModel!=null&&deviceModel.getIsDirect() ==1){
				 flag = true ;
			 }
			Smart1Thread st = new Smart1Thread(cmd, "", "", handler, 45398 ,flag, BroadDeviceService.this);
			st.start() ;
		}
		
		public void check2K(String mac){
			// MAC "AA:BB:CC:DD:EE:FF" becomes "aa-bb-cc-dd-ee-ff".
			String phoneMac = NetUtil.getMacAddress(BroadDeviceService.this).replaceAll(":", "-").toLowerCase();
			String jid = mac + "@" + "smartplug-server.example" ;
			String cmd = "wan_phone"+"%"+phoneMac+"%nopassword%check%relay" ;
		}
	}  
}

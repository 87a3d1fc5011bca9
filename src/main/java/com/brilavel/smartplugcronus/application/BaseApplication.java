/*
 * Starts the push service when the application process is created. The call runs on a new thread,
 * so onCreate returns without waiting for it.
 */
package com.brilavel.smartplugcronus.application;

import com.baidu.android.pushservice.PushManager;
import com.baidu.frontia.FrontiaApplication;
import com.brilavel.smartplugcronus.baidupush.Utils;

public class BaseApplication extends FrontiaApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		new Thread(){
			public void run() {
				PushManager.startWork(getApplicationContext(),
						0,
						Utils.getMetaValue(BaseApplication.this, "api_key"));
				super.run();
			}
		}.start();		
	}
	
}

/*
 * Thread whose run spins in an empty loop while the flag given at construction is true.
 */
package com.brilavel.smartplugcronus.thread;

public class FinishTimerThread extends Thread{
	
	private boolean isOpenActivity; //定时线程是否终止
	
	public FinishTimerThread( boolean isOpenActivity){
		this.isOpenActivity = isOpenActivity;
	}
	
	@Override
	public void run(){
		while(isOpenActivity){                //在次页面中时阻塞线程
			
		}
	}
}

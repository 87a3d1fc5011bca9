/*
 * Declares native bindings for a peer-to-peer video session. The static block loads the native
 * library, and every method body lives in that library.
 */
package com.norvoro.util;

public class P2PVideo {

	static {
        // The load runs once, when the class is first initialized, before any native method is
        // bound.
        try {
        	System.loadLibrary("PjsipKonkeVedio");
        	System.out.println("===========================");
        } catch (Exception e) {
        	e.printStackTrace();
        }
	};
	
	/** 初始化sip */
	public native boolean init();

	/**
	 * 创建Trans
	 * 
	 * @return 
	 *        返回自己的sip地址
	 */
	public native String createTrans();

	/**
	 * 销毁Trans
	 */
	public native void destroyTrans();
	
	/**
	 * 连接对方Trans
	 * @param friendSip
	 * @return
	 */
	public native boolean connect(String friendSip);

	/**
	 * 获取视频图片，写入bytearray
	 */
	public native int getPicture(byte[] bytearray, int buffersize);

}

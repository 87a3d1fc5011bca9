/*
 * Loads the SmartPlugCronus native library when the class is first initialized and declares one
 * native call.
 */
package com.brilavel.smartplugcronus.jni;

public class WifiJniC {
	
	/**
	 * 加载动态连接库SmartPlugCronus
	 */
	static {
		System.loadLibrary("SmartPlugCronus");
	}
	
	public native String hello();
}

/*
 * Loads the SmartPlugCronus native library when the class initializes and declares three methods
 * implemented there.
 */
package com.brilavel.smartplugcronus.jni;

public class SuperJNI {

    static {
        System.loadLibrary("SmartPlugCronus");
    }

    public native int add(int a,int b);
    public native String codeMethod(String argv);
    public native int[] EncodeConfigField(String DeviceData,String path,int  encodeLen);

}

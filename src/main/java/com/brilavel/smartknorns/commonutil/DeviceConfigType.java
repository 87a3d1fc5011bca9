package com.brilavel.smartknorns.commonutil;

/**
 * Camera (FunSDK) config names by how they are requested: device-wide, or for one channel.
 */
public class DeviceConfigType {

	public static final String[] DeviceConfigCommon = { "Simplify.Encode", "fVideo.OsdLogo",
			"EncodeCapability", "PowerSocket.Arm", "PowerSocket.Image" };

	public static final String[] DeviceConfigByChannel = { "Camera.Param", "Camera.ParamEx",
			"AVEnc.VideoWidget", "Detect.MotionDetect", "Detect.BlindDetect", "Alarm.LocalAlarm" };
}

// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.config): the "Detect.MotionDetect" config:
// motion detection on or off, its sensitivity level, and what an alarm does.
package com.lib.funsdk.support.config;

public class DetectMotion extends BaseConfig {

    public static final String CONFIG_NAME = "Detect.MotionDetect";

    public boolean Enable;
    public int Level = 3;
    public final AlarmEvent event = new AlarmEvent();

    /** What the camera does on an alarm. */
    public static class AlarmEvent {
        public boolean RecordEnable;
        public boolean SnapEnable;
        public boolean MessageEnable;
    }

    @Override
    public String getConfigName() {
        return CONFIG_NAME;
    }
}

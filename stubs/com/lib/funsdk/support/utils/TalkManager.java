// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.utils): two-way talk with a camera. There is no
// camera to talk to: it only keeps whether talking is on and whether the camera's sound plays.
package com.lib.funsdk.support.utils;

import com.lib.funsdk.support.models.FunDevice;

public class TalkManager {

    private final FunDevice device;
    private boolean talking;
    private boolean talkSound = true;

    public TalkManager(FunDevice device) {
        this.device = device;
    }

    public void onStartTalk() {
        talking = true;
    }

    public void onStopTalk() {
        talking = false;
    }

    public void onStopThread() {
        talking = false;
    }

    public void setTalkSound(boolean on) {
        talkSound = on;
    }
}

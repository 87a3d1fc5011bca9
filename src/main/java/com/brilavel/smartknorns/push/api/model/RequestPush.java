package com.brilavel.smartknorns.push.api.model;

import java.util.List;

/**
 * Body of the push registration: the phone's push token, the user and the devices whose alarms
 * are pushed to this phone.
 */
public class RequestPush {
    public String platform;
    public String userName;
    public String token;
    public List<Device> devices;

    public static class Device {
        public String deviceMac;
        public String deviceName;
    }
}

// Stand-in for Huawei push (HMS): a received message (the app reads nothing from it).
package com.huawei.hms.push;

public class RemoteMessage {
}

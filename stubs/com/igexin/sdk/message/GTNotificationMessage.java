// Stand-in for the GeTui push SDK: GTNotificationMessage (the app reads nothing from it).
package com.igexin.sdk.message;

public class GTNotificationMessage {
}

// Stand-in for Xiaomi push: a pushed message (the app reads nothing from it).
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
}

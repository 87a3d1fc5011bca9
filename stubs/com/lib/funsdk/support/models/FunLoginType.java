// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.models): how the app reaches its cameras.
package com.lib.funsdk.support.models;

public enum FunLoginType {
    LOGIN_BY_INTERNET, LOGIN_BY_LOCAL, LOGIN_BY_AP
}

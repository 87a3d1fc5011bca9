// Stand-in for the GeTui push SDK: GTCmdMessage (the app reads nothing from it).
package com.igexin.sdk.message;

public class GTCmdMessage {
}

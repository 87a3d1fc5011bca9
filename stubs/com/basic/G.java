// Stand-in for camera SDK (XM FunSDK): G.
package com.basic;

public class G {
}

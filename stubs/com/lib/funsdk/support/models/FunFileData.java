// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.models): FunFileData.
package com.lib.funsdk.support.models;

public class FunFileData {
}

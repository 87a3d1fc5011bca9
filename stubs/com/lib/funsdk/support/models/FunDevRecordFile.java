// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.models): FunDevRecordFile.
package com.lib.funsdk.support.models;

public class FunDevRecordFile {
}

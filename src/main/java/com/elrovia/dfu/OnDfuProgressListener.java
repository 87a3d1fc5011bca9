/*
 * Callbacks for one firmware-update run, each keyed by device address;
 * SimpleDfuProgressListenerAdapter forwards the library's events here, with a null file on
 * completion and a fixed error code.
 */
package com.elrovia.dfu;

public interface OnDfuProgressListener {

    void onDeviceConnecting(String deviceAddress);

    void onDfuProcessStarting(String deviceAddress);

    void onEnablingDfuMode(String deviceAddress);

    void onFirmwareValidating(String deviceAddress);

    void onDeviceDisconnecting(String deviceAddress);

    void onDfuCompleted(String deviceAddress, String file);

    void onDfuAborted(String deviceAddress);

    void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal);

    void onError(String deviceAddress, int error, String errorMessage);
}

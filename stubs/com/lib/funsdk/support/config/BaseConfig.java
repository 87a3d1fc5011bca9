// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.config): the base of the configs a
// camera keeps under a name (e.g. "Camera.Param"); FunSupport stores each one on its FunDevice.
package com.lib.funsdk.support.config;

public abstract class BaseConfig {

    public abstract String getConfigName();
}

// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.config): the "PowerSocket.Arm" config (armed when
// guard is above 0).
package com.lib.funsdk.support.config;

public class PowerSocketArm extends BaseConfig {

    public static final String CONFIG_NAME = "PowerSocket.Arm";

    private int guard;

    @Override
    public String getConfigName() {
        return CONFIG_NAME;
    }

    public int getGuard() {
        return guard;
    }

    public void setGuard(int guard) {
        this.guard = guard;
    }
}

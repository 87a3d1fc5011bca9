// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.config): the "OPPTZControl" command, e.g.
// "SetPreset", "ClearPreset" or "GotoPreset" of a preset point.
package com.lib.funsdk.support.config;

public class OPPTZControl extends BaseConfig {

    public static final String CONFIG_NAME = "OPPTZControl";

    private final String command;
    private final int channel;
    private final int preset;

    public OPPTZControl(String command, int channel, int preset) {
        this.command = command;
        this.channel = channel;
        this.preset = preset;
    }

    @Override
    public String getConfigName() {
        return CONFIG_NAME;
    }

    public String getCommand() {
        return command;
    }

    public int getPreset() {
        return preset;
    }
}

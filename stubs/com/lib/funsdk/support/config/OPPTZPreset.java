// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.config): the "Uart.PTZPreset" config (the preset
// points set on the camera).
package com.lib.funsdk.support.config;

import java.util.TreeSet;

public class OPPTZPreset extends BaseConfig {

    public static final String CONFIG_NAME = "Uart.PTZPreset";

    private final TreeSet<Integer> ids = new TreeSet<Integer>();

    @Override
    public String getConfigName() {
        return CONFIG_NAME;
    }

    /** The preset ids in ascending order. */
    public int[] getIds() {
        int[] result = new int[ids.size()];
        int i = 0;
        for (int id : ids) {
            result[i++] = id;
        }
        return result;
    }

    public void addPreset(int id) {
        ids.add(id);
    }

    public void removePreset(int id) {
        ids.remove(id);
    }
}

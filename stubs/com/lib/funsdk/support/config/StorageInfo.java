// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.config): the "StorageInfo" config (the card's
// partitions; sizes in MB as hex text).
package com.lib.funsdk.support.config;

import java.util.ArrayList;
import java.util.List;

public class StorageInfo extends BaseConfig {

    public static final String CONFIG_NAME = "StorageInfo";

    public int PartNumber;
    private final List<Partition> partitions = new ArrayList<Partition>();

    public static class Partition {
        public boolean IsCurrent;
        /** 4 = pictures, 5 = video. */
        public int DirverType;
        public String TotalSpace = "0x00000000";
        public String RemainSpace = "0x00000000";
    }

    @Override
    public String getConfigName() {
        return CONFIG_NAME;
    }

    public List<Partition> getPartitions() {
        return partitions;
    }
}

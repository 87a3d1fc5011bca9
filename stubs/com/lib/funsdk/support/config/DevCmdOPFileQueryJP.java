// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.config): the "OPFileQuery" command (the pictures
// it found).
package com.lib.funsdk.support.config;

import com.lib.funsdk.support.models.FunFileData;

import java.util.ArrayList;
import java.util.List;

public class DevCmdOPFileQueryJP extends BaseConfig {

    public static final String CONFIG_NAME = "OPFileQuery";

    private final List<FunFileData> fileData = new ArrayList<FunFileData>();

    @Override
    public String getConfigName() {
        return CONFIG_NAME;
    }

    public List<FunFileData> getFileData() {
        return fileData;
    }
}

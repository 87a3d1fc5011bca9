// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.config): the pictures of one day (part of the
// "OPSCalendar" answer).
package com.lib.funsdk.support.config;

import com.lib.funsdk.support.models.FunFileData;

import java.util.ArrayList;
import java.util.List;

public class SameDayPicInfo extends BaseConfig {

    public static final String CONFIG_NAME = "SameDayPicInfo";

    private final List<FunFileData> pics = new ArrayList<FunFileData>();

    @Override
    public String getConfigName() {
        return CONFIG_NAME;
    }

    public int getPicNum() {
        return pics.size();
    }

    public FunFileData getPicData(int index) {
        return pics.get(index);
    }
}

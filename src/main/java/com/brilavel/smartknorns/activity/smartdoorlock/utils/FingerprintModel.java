package com.brilavel.smartknorns.activity.smartdoorlock.utils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * One lock user with his fingerprints: the user's fields (fingerAccount, fingerAccountName,
 * usertimeset...) and one map per fingerprint (fingerId, fingerLockId, fingerName, alarm...).
 */
public class FingerprintModel implements Serializable {

    private Map<String, Object> map;
    private List<Map<String, Object>> dataList;

    public FingerprintModel(Map<String, Object> map, List<Map<String, Object>> dataList) {
        this.map = map;
        this.dataList = dataList;
    }

    public Map<String, Object> getMap() {
        return map;
    }

    public List<Map<String, Object>> getDataList() {
        return dataList;
    }
}

/*
 * Removes one lock from a smart key by clearing the key and writing back every other association.
 * loadDeviceListBySmartKeyName fetches the key's association list from the server as JSON text,
 * drops entries whose lockMac equals lockmac, and keeps the rest in toWriteBackDeviceList. delete
 * then runs CleanSmartKey; on success, addDeviceOnSmartKey re-adds the remaining entries one at a
 * time, each started only after the previous one succeeds. The first failure at any stage ends the
 * business with finish(false) and stops the write-back, which can leave the key holding only some
 * of the entries.
 */
package com.velvatec.xiaodi.biz.sdk.business.smartkey;

import android.util.Log;

import com.base.util.log.LogUtil;
import com.velvatec.xiaodi.biz.sdk.R;
import com.velvatec.xiaodi.biz.sdk.XiaodiSdkLibInit;
import com.velvatec.xiaodi.biz.sdk.business.BusinessResponse;
import com.velvatec.xiaodi.biz.sdk.servercore.ServerUnit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DeleteDeviceOnSmartKey <br/>
 * 备注:
 * <br/>
 * 【业务】在智能钥匙上删除一个设备
 *
 */

public class DeleteDeviceOnSmartKey {

    private final static String tag = DeleteDeviceOnSmartKey.class.getSimpleName();
    //智能钥匙名称
    private String smartKeyName;
    //设备锁的mac地址
    private String lockmac;
    //添加设备的手机号码
    private String mobile;
    //添加设备锁时输入的密码2
    private String lockChannelPwd;
    //清除智能钥匙后需要重新写回到智能钥匙上的设备列表
    private List<JSONObject> toWriteBackDeviceList = new ArrayList<>();
    private BusinessResponse businessResponse;

    /**
     * 在智能钥匙上删除一个设备
     * @param smartKeyName 智能钥匙名称
     * @param lockmac 设备锁的mac地址
     * @param mobile 添加设备的手机号码
     * @param lockChannelPwd 添加设备锁时输入的密码2
     * @param businessResponse 当前业务结果回调入口
     */
    public DeleteDeviceOnSmartKey(final String smartKeyName, final String lockmac, final String mobile, final String lockChannelPwd, final BusinessResponse businessResponse) {
        this.smartKeyName = smartKeyName;
        this.lockmac = lockmac;
        this.mobile = mobile;
        this.lockChannelPwd = lockChannelPwd;
        this.businessResponse = businessResponse;
    }

    /** 业务处理开始 */
    public void walk() {
        if (businessResponse == null) {
            throw new IllegalArgumentException("businessResponse == null");
        }
        String[] keys = {"smartKeyName", "lockmac", "mobile", "lockChannelPwd"};
        Object[] values = {smartKeyName, lockmac, mobile, lockChannelPwd};
        boolean checkParams = businessResponse.start(tag, ServerUnit.buildObjectData(keys, values));
        if (!checkParams) {
            return;
        }
        //根据智能钥匙名称获取其关联的设备列表
        loadDeviceListBySmartKeyName();
    }

    /**************************************************** Private Flow *****************************************************/

    /** 根据智能钥匙名称获取其关联的设备列表 */
    private void loadDeviceListBySmartKeyName() {
        ServerUnit.getInstance().querySmartkeyRelation(smartKeyName, null, new ServerUnit.OnServerUnitListener() {

            @Override
            public void success(List results, String message) {
                try {
                    // The first element of the server result must be the JSON array text. A null
                    // or empty result list, a non-String value or malformed JSON all throw and
                    // land in the catch below with the parse-failure message.
                    JSONArray array = new JSONArray((String) results.get(0));
                    for (int i = 0; i < array.length(); i++)
                        toWriteBackDeviceList.add(array.getJSONObject(i));
                    // An empty association list fails here, before filtering, so a key with
                    // nothing on it is reported as an error rather than treated as done.
                    if (toWriteBackDeviceList == null || toWriteBackDeviceList.size() == 0) {
                        businessResponse.finish(tag, false, null, XiaodiSdkLibInit.application.getString(R.string.on_parse_device_list_data_relation_to_smart_key_failure), Log.ERROR);
                    } else {
                        LogUtil.i(tag, "根据智能钥匙名称获取注册的设备列表信息,转换之前=" + String.valueOf(toWriteBackDeviceList));
                        Iterator<JSONObject> iterator = toWriteBackDeviceList.iterator();
                        // The comparison ignores case, so "AA:BB:CC:DD:EE:FF" matches
                        // "aa:bb:cc:dd:ee:ff". Every matching entry is removed. If none match, all
                        // entries are written back unchanged after the clean.
                        while(iterator.hasNext()){
                            if(iterator.next().getString("lockMac").equalsIgnoreCase(lockmac)){
                                iterator.remove();
                            }
                        }
                        LogUtil.i(tag, "根据智能钥匙名称获取注册的设备列表信息,去除钥匙下当前设备的相关信息列表,转换之后=" + String.valueOf(toWriteBackDeviceList));
                        // delete runs even when filtering left the list empty; that case is
                        // handled in the clean callback.
                        delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    businessResponse.finish(tag, false, null, XiaodiSdkLibInit.application.getString(R.string.on_parse_device_list_data_relation_to_smart_key_failure), Log.ERROR);
                }
            }

            @Override
            public void failure(String errorMsg, int source) {
                businessResponse.finish(tag, false, null, errorMsg, source);
            }
        });
    }

    private void delete() {
        // Clearing removes every association from the key, which is why the surviving entries must
        // be rewritten afterwards.
        CleanSmartKey control = new CleanSmartKey(smartKeyName, new BusinessResponse() {

            @Override
            public void onSuccess(Object data) {
                // If the removed lock was the only entry, nothing needs rewriting and the business
                // succeeds right after the clean.
                if(toWriteBackDeviceList == null || toWriteBackDeviceList.size() == 0){
                    businessResponse.finish(tag, true, null, null, Log.INFO);
                } else {
                    addDeviceOnSmartKey(0);
                }
            }

            @Override
            public void onFailure(String errorMsg, int source) {
                businessResponse.finish(tag, false, null, errorMsg, source);
            }
        });
        control.walk();
    }

    /**
     * 数据回写-开始根据恢复设备数据列表重新向智能钥匙添加设备操作
     * @param index 数据索引号码
     */
    private void addDeviceOnSmartKey(final int index) {
        try {
            // Each entry's keyCode is passed as the smart key name and its lockMac as the lock,
            // while mobile and lockChannelPwd are the same for every entry.
            AddDeviceOnSmartKey control = new AddDeviceOnSmartKey(toWriteBackDeviceList.get(index).getString("keyCode"), mobile, toWriteBackDeviceList.get(index).getString("lockMac"), lockChannelPwd, new BusinessResponse() {

                @Override
                public void onSuccess(Object data) {
                    // Recursing through the success callback keeps the adds strictly sequential.
                    // For example, with three entries, index 0 starts 1, index 1 starts 2, and
                    // index 2 (size - 1) finishes the business.
                    if (index < toWriteBackDeviceList.size() - 1) {
                        addDeviceOnSmartKey(index + 1);
                    } else {
                        businessResponse.finish(tag, true, null, null, Log.INFO);
                    }
                }

                @Override
                public void onFailure(String errorMsg, int source) {
                    businessResponse.finish(tag, false, null, errorMsg, source);
                }
            });
            control.walk();
        } catch (JSONException e) {
            // A missing keyCode or lockMac field ends the write-back with the parse-failure
            // message. Entries added before this index remain on the key.
            e.printStackTrace();
            businessResponse.finish(tag, false, null, XiaodiSdkLibInit.application.getString(R.string.on_parse_device_list_data_relation_to_smart_key_failure), Log.ERROR);
        }
    }
}

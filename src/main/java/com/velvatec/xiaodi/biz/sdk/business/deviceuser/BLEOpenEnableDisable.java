/*
 * Toggles one user's Bluetooth-open permission on a lock by sending a recalculated open-type
 * number to the server. No BLE command is sent. walk validates userOpenType as an integer from 0
 * to 7, flips it by subtracting or adding 2, and stores the value in userOpenTypeToUpdate.
 * bleOpenEnableDisable then sends that value, so it relies on walk having set the field first.
 * Each exit calls businessResponse.finish, except when start refuses.
 */
package com.velvatec.xiaodi.biz.sdk.business.deviceuser;

import android.util.Log;

import com.velvatec.xiaodi.biz.sdk.R;
import com.velvatec.xiaodi.biz.sdk.XiaodiSdkLibInit;
import com.velvatec.xiaodi.biz.sdk.business.BusinessResponse;
import com.velvatec.xiaodi.biz.sdk.servercore.ServerUnit;

import java.util.List;

/**
 * 控制蓝牙开启禁用
 */

public class BLEOpenEnableDisable {

    private static final String tag = BLEOpenEnableDisable.class.getSimpleName();

    private String macAddress;
    private String userAccount;
    private String userOpenType;

    private BusinessResponse businessResponse;

    /**
     * Holds the new open type between walk and the server call.
     */
    private int userOpenTypeToUpdate;

    public BLEOpenEnableDisable(String macAddress, String userAccount, String userOpenType, BusinessResponse businessResponse) {
        this.macAddress = macAddress;
        this.userAccount = userAccount;
        this.userOpenType = userOpenType;
        this.businessResponse = businessResponse;
    }

    public void walk(){
        if(businessResponse == null)
            throw new IllegalArgumentException("businessResponse == null");

        if(!businessResponse.start(tag, ServerUnit.buildObjectData(new String[]{"macAddress", "userAccount"}, new Object[]{macAddress, userAccount}))){
            return;
        }

        // A non-numeric userOpenType ends the task at Log.ERROR before any server call.
        int userOpenTypeInt = 0;
        try {
            userOpenTypeInt = Integer.parseInt(userOpenType);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            businessResponse.finish(tag, false, null, XiaodiSdkLibInit.application.getString(R.string.on_parse_mobile_open_type_to_int_exception), Log.ERROR);
            return;
        }

        // Values outside 0 to 7 are rejected, which keeps the ±2 result inside the same range.
        if(!(userOpenTypeInt >=0 && userOpenTypeInt <=7)){
            businessResponse.finish(tag, false, null, XiaodiSdkLibInit.application.getString(R.string.on_mobile_open_type_not_in_0_and_7_range_exception), Log.ERROR);
            return;
        }

        // Types 2, 3, 6 and 7 count as enabled and lose 2; all others gain 2. For example, 3
        // becomes 1, 1 becomes 3, 4 becomes 6 and 7 becomes 5.
        boolean isEnableCurrent = ("2".equalsIgnoreCase(userOpenType) || "3".equalsIgnoreCase(userOpenType) || "6".equalsIgnoreCase(userOpenType) || "7".equalsIgnoreCase(userOpenType));
        if(isEnableCurrent){
            userOpenTypeToUpdate = userOpenTypeInt-2;
        }else{
            userOpenTypeToUpdate = userOpenTypeInt+2;
        }

        bleOpenEnableDisable();
    }

    private void bleOpenEnableDisable(){
        // The new type is sent to the server as a decimal string, such as "5".
        ServerUnit.getInstance().updateUserOpenType(macAddress, userAccount, ""+ userOpenTypeToUpdate, new ServerUnit.OnServerUnitListener() {
            @Override
            public void success(List dataList, String data) {
                businessResponse.finish(tag, true, dataList, data, Log.INFO);
            }

            @Override
            public void failure(String data, int type) {
                businessResponse.finish(tag, false, null, data, type);
            }
        });
    }
}

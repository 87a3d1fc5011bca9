package com.velvatec.xiaodi.biz.sdk.blecore.smartkey.receiver.listener;

import com.base.util.log.LogUtil;
import com.velvatec.xiaodi.biz.sdk.blecore.smartkey.receiver.ResponsePacket;

public abstract class OnSmartKeyBLEListener
{
    /***
     * SDK内置方法，解析response并回调接口
     */
    public void finish(boolean isSuccess, Object object, String responseInfo, int logLevel)
    {
        LogUtil.i("OnBongBLEListener", "status=" + isSuccess + "\ndata=" + object + "" + responseInfo + "\nloglevel=" + logLevel);
        if (isSuccess)
            onSuccess((ResponsePacket) object);
        else
            onFailure(responseInfo, logLevel);
    }

    public abstract void onSuccess(ResponsePacket object);

    public abstract void onFailure(String responseInfo, int logLevel);
}

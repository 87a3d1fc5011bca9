package com.velvatec.xiaodi.biz.sdk.business.opendoor;

/**
 * 开锁状态回调
 */
public interface OnOpenListener {

    /**
     * 开锁成功
     */
    void openSuccess(Object result);

    /**
     * 开锁失败
     */
    void openFail(String failMessage,int failCode);

}

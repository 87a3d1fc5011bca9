// Stand-in for the Alipay SDK (billing): the answer to an H5 payment.
package com.alipay.sdk.util;

public class H5PayResultModel {

    private final String resultCode;
    private final String returnUrl;

    public H5PayResultModel(String resultCode, String returnUrl) {
        this.resultCode = resultCode;
        this.returnUrl = returnUrl;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getReturnUrl() {
        return returnUrl;
    }
}

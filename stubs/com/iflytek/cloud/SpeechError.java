// Stand-in for iFlytek speech (com.iflytek.cloud): an error with its code and description.
package com.iflytek.cloud;

public class SpeechError extends Exception {

    private final int errorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public String getPlainDescription(boolean withCode) {
        return withCode ? getMessage() + " (code " + errorCode + ")" : getMessage();
    }
}

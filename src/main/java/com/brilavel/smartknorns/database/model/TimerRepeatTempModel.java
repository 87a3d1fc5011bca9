package com.brilavel.smartknorns.database.model;

/**
 * The repeat days of a timer as shown (showStr) and as picker indexes (indexStr).
 */
public class TimerRepeatTempModel {
    private String showStr;
    private String indexStr;

    public String getShowStr() {
        return showStr;
    }

    public void setShowStr(String showStr) {
        this.showStr = showStr;
    }

    public String getIndexStr() {
        return indexStr;
    }

    public void setIndexStr(String indexStr) {
        this.indexStr = indexStr;
    }
}

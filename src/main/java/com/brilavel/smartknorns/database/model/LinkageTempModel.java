/*
 * Plain holder for one linkage entry's values: type, trignum, val1, val2, result, repart, isset
 * and linkageInfo, all Strings with direct getters and setters. Unlike the table models beside it,
 * it has no afinal @Table annotation, so it names no table of its own.
 */
package com.brilavel.smartknorns.database.model;

public class LinkageTempModel {

    private String type;
    private String trignum;
    /**
     * val1 and val2 are untyped strings. Any numeric comparison needs parsing by the caller, which
     * must also handle null because every field starts null.
     */
    private String val1;
    private String val2;
    private String result;
    private String repart;
    private String isset;
    private String linkageInfo;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getTrignum() {
        return trignum;
    }

    public void setTrignum(String trignum) {
        this.trignum = trignum;
    }

    public String getVal1() {
        return val1;
    }

    public void setVal1(String val1) {
        this.val1 = val1;
    }

    public String getVal2() {
        return val2;
    }

    public void setVal2(String val2) {
        this.val2 = val2;
    }

    public String getRepart() {
        return repart;
    }

    public void setRepart(String repart) {
        this.repart = repart;
    }

    public String getIsset() {
        return isset;
    }

    public void setIsset(String isset) {
        this.isset = isset;
    }

    public String getLinkageInfo() {
        return linkageInfo;
    }

    public void setLinkageInfo(String linkageInfo) {
        this.linkageInfo = linkageInfo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

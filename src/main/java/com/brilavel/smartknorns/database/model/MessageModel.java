/*
 * Bean that afinal maps to a message row holding the key and a date string.
 */
package com.brilavel.smartknorns.database.model;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * A message, one row of norvoro_message; listed newest first by msgDate.
 */
@Table(name = "norvoro_message")
public class MessageModel {
    @Id(column = "id")
    private int id;
    /**
     * Kept as text, so sorting by it follows string order; newest-first holds only while every
     * date shares one fixed-width format.
     */
    private String msgDate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMsgDate() {
        return msgDate;
    }

    public void setMsgDate(String msgDate) {
        this.msgDate = msgDate;
    }
}

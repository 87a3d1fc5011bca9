/*
 * Bean that afinal maps to a norvoro_linkage_timer row whose only field is its integer key, set
 * and read through two accessors.
 */
package com.brilavel.smartknorns.database.model;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * A linkage timer, one row of norvoro_linkage_timer.
 */
@Table(name = "norvoro_linkage_timer")
public class LinkageTimerModel {
    @Id(column = "id")
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}

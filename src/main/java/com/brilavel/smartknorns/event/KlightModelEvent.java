/*
 * Holds one public string, assigned from the constructor parameter whose name differs only in
 * case.
 */
package com.brilavel.smartknorns.event;

public class KlightModelEvent {
    public String Kmodel;

    public KlightModelEvent() {
    }

    public KlightModelEvent(String kmodel) {
        Kmodel = kmodel;
    }
}

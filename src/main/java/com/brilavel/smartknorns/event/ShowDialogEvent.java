/*
 * Keeps an Android Bundle in a private field that only the constructor sets, and exposes it
 * through a getter.
 */
package com.brilavel.smartknorns.event;

import android.os.Bundle;

public class ShowDialogEvent {
    private Bundle bundle;

    public ShowDialogEvent(Bundle bundle) {
        this.bundle=bundle;
    }

    public Bundle getBundle() {
        return bundle;
    }
}

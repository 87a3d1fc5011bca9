package com.brilavel.smartknorns.cache;

import android.view.View;
import android.widget.TextView;

import com.brilavel.smartknorns.component.SwitchButton;
import com.brilavel.smartplugcronus.R;

/**
 * Row holder for a sensor in the kit's arming list: its name, what sets it off, and its arming
 * switch. Each getter looks its view up once and keeps it.
 */
public class FoxconnArmingCache {
    private View baseView;
    private TextView armtype;
    private TextView armdes;
    private SwitchButton armswitch;

    public FoxconnArmingCache(View baseView) {
        this.baseView = baseView;
    }

    public TextView getArmtype() {
        if (armtype == null) {
            // armtype maps to the title id.
            armtype = (TextView) baseView.findViewById(R.id.title);
        }
        return armtype;
    }

    public TextView getArmdes() {
        if (armdes == null) {
            // armdes maps to the text id.
            armdes = (TextView) baseView.findViewById(R.id.text);
        }
        return armdes;
    }

    public SwitchButton getArmswitch() {
        if (armswitch == null) {
            armswitch = (SwitchButton) baseView.findViewById(R.id.armswitch);
        }
        return armswitch;
    }
}

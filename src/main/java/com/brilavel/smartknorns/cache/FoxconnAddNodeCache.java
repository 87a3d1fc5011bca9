package com.brilavel.smartknorns.cache;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavel.smartplugcronus.R;

/**
 * Row holder for a node type in the kit's add-node list; each getter looks its view up once and
 * keeps it.
 */
public class FoxconnAddNodeCache {
    private View baseView;
    private TextView txt;
    private ImageView img;

    public FoxconnAddNodeCache(View baseView) {
        this.baseView = baseView;
    }

    public TextView getTxt() {
        if (txt == null) {
            txt = (TextView) baseView.findViewById(R.id.txt);
        }
        return txt;
    }

    public ImageView getImg() {
        if (img == null) {
            img = (ImageView) baseView.findViewById(R.id.img);
        }
        return img;
    }
}

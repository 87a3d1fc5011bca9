/*
 * Plain holder for one TextView and one LinearLayout reference.
 */
package com.brilavel.smartknorns.activity.kit;

import android.widget.LinearLayout;
import android.widget.TextView;

class ViewHolder {
    TextView tv;
    LinearLayout ll;
}

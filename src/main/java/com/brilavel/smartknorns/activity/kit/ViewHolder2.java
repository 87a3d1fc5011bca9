/*
 * Plain holder for one TextView reference, with package access.
 */
package com.brilavel.smartknorns.activity.kit;

import android.widget.TextView;

class ViewHolder2 {
    TextView tv;
}

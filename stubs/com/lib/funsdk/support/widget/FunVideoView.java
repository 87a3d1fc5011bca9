// Stand-in for the camera SDK's video view (XM FunSDK, com.lib.funsdk.support.widget).
package com.lib.funsdk.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class FunVideoView extends LinearLayout {

    public FunVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

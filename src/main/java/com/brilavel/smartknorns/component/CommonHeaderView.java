/*
 * Builds the title bar in code rather than from a layout. init creates an inner RelativeLayout
 * holding a back button on the left, a single-line white title centred in it, and a right button
 * with no text. It gives each part the resource id the screens look up, then adds the bar across
 * the full width at a fixed height. All three constructors run the same init.
 */
package com.brilavel.smartknorns.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilavel.smartplugcronus.R;

/**
 * 通用标题栏
 * Title bar with a left button, a centred title and a right button. The screens find the parts
 * by id (commen_top_bar, commonheaderleftbtn, commonheadertitle, commonheaderrightbtn) and set
 * their texts, backgrounds and click listeners themselves.
 */
public class CommonHeaderView extends RelativeLayout {

    public CommonHeaderView(Context context) {
        super(context);
        init(context);
    }

    public CommonHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommonHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Sizes are given in dp and turned into pixels; at density 2 the bar is 96 px high, the
        // buttons 64 px high and the margins 20 px.
        float density = context.getResources().getDisplayMetrics().density;
        int barHeight = (int) (48 * density);
        int btnSize = (int) (32 * density);
        int margin = (int) (10 * density);

        RelativeLayout bar = new RelativeLayout(context);
        bar.setId(R.id.commen_top_bar);

        Button left = new Button(context);
        left.setId(R.id.commonheaderleftbtn);
        left.setText(R.string.common_back);
        left.setPadding(margin, 0, margin, 0);
        LayoutParams leftLp = new LayoutParams(LayoutParams.WRAP_CONTENT, btnSize);
        leftLp.addRule(ALIGN_PARENT_LEFT);
        leftLp.addRule(CENTER_VERTICAL);
        leftLp.leftMargin = margin;
        bar.addView(left, leftLp);

        TextView title = new TextView(context);
        title.setId(R.id.commonheadertitle);
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setGravity(Gravity.CENTER);
        title.setSingleLine(true);
        LayoutParams titleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centred on the bar itself, so the title stays in the middle however wide the two buttons
        // are.
        titleLp.addRule(CENTER_IN_PARENT);
        bar.addView(title, titleLp);

        Button right = new Button(context);
        right.setId(R.id.commonheaderrightbtn);
        LayoutParams rightLp = new LayoutParams(LayoutParams.WRAP_CONTENT, btnSize);
        rightLp.addRule(ALIGN_PARENT_RIGHT);
        rightLp.addRule(CENTER_VERTICAL);
        rightLp.rightMargin = margin;
        // Both the TextView minimum and the View minimum are set, so the right button is at least
        // as wide as it is high even with no text.
        right.setMinWidth(btnSize);
        right.setMinimumWidth(btnSize);
        right.setPadding(0, 0, 0, 0);
        bar.addView(right, rightLp);

        // Only the bar's height is fixed here; how tall this view itself ends up depends on the
        // layout params it is given.
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight));
    }
}

/*
 * Paints light grey grid lines on top of a GridView once its children are drawn. Every constructor
 * runs init, so the shared stroke paint always exists before the first draw, and the lines are
 * placed from each visible child's bounds.
 */
package com.brilavel.smartknorns.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 带分割线的GridView
 * Draws a thin line under every cell and on the right of every cell but the last in its row.
 */
public class LineGridView extends GridView {
    private Paint linePaint;

    public LineGridView(Context context) {
        super(context);
        init();
    }

    public LineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LineGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.rgb(0xe5, 0xe5, 0xe5));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the lines land on top of the cells.
        super.dispatchDraw(canvas);
        int columns = getNumColumns();
        // A column count below one would make the modulo below meaningless or divide by zero, so
        // nothing is drawn.
        if (columns <= 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View cell = getChildAt(i);
            canvas.drawLine(cell.getLeft(), cell.getBottom(), cell.getRight(), cell.getBottom(), linePaint);
            // With 3 columns, children 2, 5 and 8 end their rows and get no right-hand line.
            if ((i + 1) % columns != 0) {
                canvas.drawLine(cell.getRight(), cell.getTop(), cell.getRight(), cell.getBottom(), linePaint);
            }
        }
    }
}

package com.brilavel.smartknorns.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 彩光模式色环
 * Lies over the colour wheel image. Touching the ring picks an angle, measured clockwise from the
 * top in degrees (0 to 360); the view marks it on the ring and, when the finger is lifted, hands
 * it to the screen, which turns the wheel image by that angle and reads the colour under the top.
 */
public class ColorView extends View {
    private float deta_degree = 0;
    private IMessage iMessage;
    private Paint markPaint;

    public ColorView(Context context) {
        super(context);
        init();
    }

    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        markPaint.setColor(Color.WHITE);
    }

    public void setiMessage(IMessage iMessage) {
        this.iMessage = iMessage;
    }

    /**
     * Shows the given angle without telling the screen.
     */
    public void setDeta_degree(float deta_degree) {
        this.deta_degree = deta_degree;
        invalidate();
    }

    /**
     * Angle of a point around the centre: 0 at the top, 90 to the right, up to 360.
     */
    static float getDegree(float x, float y, float cx, float cy) {
        float degree = (float) Math.toDegrees(Math.atan2(x - cx, cy - y));
        return degree < 0 ? degree + 360 : degree;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setDeta_degree(getDegree(event.getX(), event.getY(), getWidth() / 2f, getHeight() / 2f));
                return true;
            case MotionEvent.ACTION_UP:
                setDeta_degree(getDegree(event.getX(), event.getY(), getWidth() / 2f, getHeight() / 2f));
                if (iMessage != null) {
                    iMessage.sengMsg(deta_degree);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.85f;
        double rad = Math.toRadians(deta_degree);
        canvas.drawCircle(cx + (float) (radius * Math.sin(rad)), cy - (float) (radius * Math.cos(rad)),
                Math.min(cx, cy) * 0.08f, markPaint);
    }

    public interface IMessage {
        void sengMsg(float degree);
    }
}

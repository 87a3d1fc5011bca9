package com.brilavel.smartknorns.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 日光/睡眠模式色环
 * A ring running from white at the top to deep yellow at the bottom and back to white. Touching
 * it picks an angle (clockwise from the top, 0 to 360) and the colour of the ring there; when the
 * finger is lifted the screen gets both. The drawn ring is kept in dstbmp2, which the screens free
 * before they make a new view.
 */
public class YellowView extends View {
    private static final int WHITE = Color.rgb(255, 255, 255);
    private static final int YELLOW = Color.rgb(255, 160, 0);
    public static Bitmap dstbmp2;
    private float deta_degree = 0;
    private IMessage iMessage;
    private TextView colorTextView;
    private Paint markPaint;

    public YellowView(Context context) {
        super(context);
        init();
    }

    public YellowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public YellowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        markPaint.setColor(Color.GRAY);
    }

    public void setiMessage(IMessage iMessage) {
        this.iMessage = iMessage;
    }

    /**
     * A text view that takes the picked colour as its background, or null.
     */
    public void setColorTextView(TextView colorTextView) {
        this.colorTextView = colorTextView;
    }

    /**
     * Shows the given angle without telling the screen.
     */
    public void setDeta_degree(float deta_degree) {
        this.deta_degree = deta_degree;
        if (colorTextView != null) {
            colorTextView.setBackgroundColor(getColor(deta_degree));
        }
        invalidate();
    }

    /**
     * Colour of the ring at an angle: white at 0 and 360, deep yellow at 180, blended between.
     */
    static int getColor(float degree) {
        float t = (degree <= 180 ? degree : 360 - degree) / 180f;
        return Color.rgb(255, (int) (255 + (160 - 255) * t), (int) (255 * (1 - t)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float degree = ColorView.getDegree(event.getX(), event.getY(), getWidth() / 2f, getHeight() / 2f);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setDeta_degree(degree);
                return true;
            case MotionEvent.ACTION_UP:
                setDeta_degree(degree);
                if (iMessage != null) {
                    int color = getColor(deta_degree);
                    iMessage.sendMsg(Color.red(color), Color.green(color), Color.blue(color), 0, deta_degree, 0);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        float cx = width / 2f;
        float cy = height / 2f;
        float radius = Math.min(cx, cy) * 0.85f;
        float ringWidth = Math.min(cx, cy) * 0.2f;
        if (dstbmp2 == null || dstbmp2.isRecycled() || dstbmp2.getWidth() != width || dstbmp2.getHeight() != height) {
            dstbmp2 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            ringPaint.setStyle(Paint.Style.STROKE);
            ringPaint.setStrokeWidth(ringWidth);
            SweepGradient gradient = new SweepGradient(cx, cy, new int[]{WHITE, YELLOW, WHITE}, null);
            // A sweep gradient starts at three o'clock; turn it so white is at the top.
            Matrix matrix = new Matrix();
            matrix.setRotate(-90, cx, cy);
            gradient.setLocalMatrix(matrix);
            ringPaint.setShader(gradient);
            new Canvas(dstbmp2).drawCircle(cx, cy, radius, ringPaint);
        }
        canvas.drawBitmap(dstbmp2, 0, 0, null);
        double rad = Math.toRadians(deta_degree);
        canvas.drawCircle(cx + (float) (radius * Math.sin(rad)), cy - (float) (radius * Math.cos(rad)), ringWidth / 2, markPaint);
    }

    public interface IMessage {
        void sendMsg(int red, int green, int blue, int white, float degree, int type);
    }
}

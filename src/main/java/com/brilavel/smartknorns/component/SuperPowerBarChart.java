/*
 * Draws a monthly power bar chart on a transparent SurfaceView placed above the window, with bar,
 * value-text and axis colors read from XML attributes. mDraw stores the last data string, locks
 * the surface canvas and calls drawBars. drawBars parses '%'- and '#'-separated records and zeroes
 * any record not from the current or previous calendar year. It then scales the bars against the
 * largest value and draws them right to left with value and month labels. surfaceChanged repeats
 * mDraw with the stored string, so data given before the surface was ready appears once it is.
 */
package com.brilavel.smartknorns.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartplugcronus.R;

import java.util.Calendar;

/**
 * 柱形图
 */
public class SuperPowerBarChart extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Left margin; initContent replaces this default.
     */
    private int mX=60;
    private int bottomY =900;
    /**
     * Pixel height of a bar whose value equals the scale maximum.
     */
    private int maxHeight=getPxFromResource(R.dimen.powerlummaxheight);
    private SurfaceHolder mHolder;
    private Canvas mCanvas;
    private Paint pointPaint;
    private Paint textPaint;
    private Paint linePaint;
    private Paint xTextPaint;
    /**
     * Colors from the SuperPowerBarChart styleable, fixed at construction.
     */
    private int mBarColor,mBarTextColor,mLineAxisColor;
    private String[] deviceData;
    /**
     * Last string passed to mDraw, drawn again from surfaceChanged; null until mDraw is first
     * called.
     */
    private String outData;

    public SuperPowerBarChart(Context context) {
        super(context);
        initContent(context,null);

    }
    public SuperPowerBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContent(context,attrs);

    }
    public SuperPowerBarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initContent(context, attrs);
    }
    /**
     * Reads styleable indices 0, 1 and 2 as the axis, bar and bar-text colors, defaulting to gray,
     * blue and blue. Then it sets the margins, puts the transparent surface on top, registers
     * callbacks and builds the paints; the month-label paint is always gray.
     */
    private void initContent(Context context,AttributeSet attrs){
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SuperPowerBarChart);
        //获取自定义属性和默认值
        this.mBarColor=a.getColor(1, Color.BLUE);
        this.mBarTextColor=a.getColor(2, Color.BLUE);
        this.mLineAxisColor=a.getColor(0, Color.GRAY);
        a.recycle();
        this.mX = getPxFromResource(R.dimen.powerbarchartmxval);
        this.bottomY = getPxFromResource(R.dimen.barchartpowerbottomy);
        this.setZOrderOnTop(true);
        mHolder = this.getHolder();
        mHolder.setFormat(PixelFormat.TRANSPARENT);
        mHolder.addCallback(this);
        this.pointPaint = new Paint();
        this.pointPaint.setColor(mBarColor);
        this.pointPaint.setStrokeWidth(getPxFromResource(R.dimen.linechartpointpaintstrokewidth));

        this.textPaint = new Paint();
        this.textPaint.setColor(mBarTextColor);
        this.textPaint.setStrokeWidth(getPxFromResource(R.dimen.linecharttextpaintstrokewidth));
        this.textPaint.setTextSize(getPxFromResource(R.dimen.linecharttextpaintsize));
        this.textPaint.setAntiAlias(true);

        this.xTextPaint =new Paint();
        this.xTextPaint.setColor(Color.GRAY);
        this.xTextPaint.setStrokeWidth(getPxFromResource(R.dimen.linecharttextpaintstrokewidth));
        this.xTextPaint.setTextSize(getPxFromResource(R.dimen.linecharttextpaintsize));
        this.xTextPaint.setAntiAlias(true);

        this.linePaint = new Paint();
        this.linePaint.setAntiAlias(true);
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.linePaint.setStrokeWidth(getPxFromResource(R.dimen.linechartlinepaintstrokewidth));
        linePaint.setColor(mLineAxisColor);
        setFocusable(true);
    }

    private int getPxFromResource(int id){
        return getResources().getDimensionPixelSize(id);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Record 0 of the fourth '%' part is skipped in both passes. In each remaining '&'-separated
     * record, field 0 is a '-'-separated date with year first and month second, and field 1 is the
     * power value. Short or non-numeric fields throw out of mDraw.
     */
    private void drawBars(Canvas canvas,final String mData) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if(mData==null||"".equals(mData)){
            return;
        }
        else {
            // Years are compared as decimal strings. Only records stamped with this year or the
            // previous one contribute power; all others count as 0.0.
            int currentYear=Calendar.getInstance().get(Calendar.YEAR);
            String[] d= mData.split("%");
            deviceData=d[3].split("#");
            //防止除数为0
            float max=1;
            //画坐标XY轴
            canvas.drawLine(mX,bottomY,mX+mX+deviceData.length*getResources().getDimensionPixelSize(R.dimen.powerbarxwidth),bottomY,linePaint);
            // The Y axis runs at x = mX from a fixed y of 100 down to the baseline.
            canvas.drawLine(mX,100,mX,bottomY,linePaint);

            //找出最大值
            for(int i=0;i<deviceData.length;i++){
                if (i==0) continue;
                String[] deviceInfo=deviceData[i].split("#")[0].split("&");
                String year=deviceInfo[0].split("-")[0];
                String power="0.0";
                if(year!=null&&(year.equals(""+currentYear)||year.equals(""+(currentYear-1)))){
                     power=deviceInfo[1];
                }
                // max starts at 1, so when every value is below 1 the bars scale against 1 rather
                // than against the largest value.
                if(Float.parseFloat(power)>max){
                    max=Float.parseFloat(power);
                }
            }
            //画柱状
            for( int i=0;i<deviceData.length;i++){
                if (i==0) continue;
                String[] deviceInfo=deviceData[i].split("#")[0].split("&");
                String month=deviceInfo[0].split("-")[1];
                String year=deviceInfo[0].split("-")[0];
                String power="0.0";
                if(year!=null&&(year.equals(""+currentYear)||year.equals(""+(currentYear-1)))){
                    power=deviceInfo[1];
                }
                // Bar heights and labels use the string returned by DataUtil.getData, while max
                // was taken from the raw values.
                power = DataUtil.getData(power,1,"e");
                // Truncated to whole pixels: bottomY 900, maxHeight 500, power 5 and max 12.5 give
                // 900 - 0.4 * 500 = 700.
                int top=(int)(bottomY-(Float.parseFloat(power)/max)*maxHeight);

                // The left edge simplifies to mX + (n - i) * growth margin and the right edge is
                // one bar spacing less, so later records sit further left.
                canvas.drawRect(mX+deviceData.length* getPxFromResource(R.dimen.powerbarchartgrowthmargin)-i*getPxFromResource(R.dimen.powerbarchartgrowthmargin)-mX+mX, top, mX+deviceData.length*getPxFromResource(R.dimen.powerbarchartgrowthmargin)-(i* getPxFromResource(R.dimen.powerbarchartgrowthmargin)+getPxFromResource(R.dimen.powerbarchartbarspacing))-mX+mX, bottomY, pointPaint);
                String drawTem=power;
                // The value label's x simplifies to (n - i) * growth margin + 10, and it sits 13
                // px above the bar top.
                canvas.drawText(drawTem, mX+deviceData.length*getPxFromResource(R.dimen.powerbarchartgrowthmargin)-i*getPxFromResource(R.dimen.powerbarchartgrowthmargin)-mX-mX+10+mX, top-13, textPaint);

                // The unit text goes at one fixed spot beside the top of the Y axis and is redrawn
                // there for every bar.
                canvas.drawText(getResources().getString(R.string.fox_electric_unit), mX-40+getResources().getDimensionPixelSize(R.dimen.power_xpy) , 100+getResources().getDimensionPixelSize(R.dimen.power_ypy) , xTextPaint);

                month=""+Integer.parseInt(month)+"";
                // Leading zeros are dropped, and only index 1, the first drawn bar, gets the month
                // unit.
                month=((i==1)?(month+getResources().getString(R.string.fox_month_unit)):(month));

                canvas.drawText(month, mX+deviceData.length*getResources().getDimensionPixelSize(R.dimen.powerbarchartgrowthmargin)-i*getPxFromResource(R.dimen.powerbarchartgrowthmargin)-mX-mX+10+mX, bottomY+ getPxFromResource(R.dimen.barchartbottomtxtdeviation), xTextPaint);
            }
        }

    }


    /**
     * Stores the data before locking, so when lockCanvas returns null the string is still kept for
     * surfaceChanged to draw.
     */
    public  void mDraw(final String mData) {
        this.outData=mData;
        mCanvas = mHolder.lockCanvas();
        if (mCanvas == null)return;
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if(mData!=null&&!"".equals(mData)){
            drawBars( mCanvas, mData);
        }
        mHolder.unlockCanvasAndPost(mCanvas);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder mHolder, int format, int width, int height) {
        // Keeps the holder passed in and redraws the stored data; a null string only clears the
        // surface.
        this.mHolder=mHolder;
        mDraw(outData);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}

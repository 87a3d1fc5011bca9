/*
 * Draws a bar chart on a transparent SurfaceView that sits above the window. A caller passes a
 * '%'-separated record string and a type to mDraw. mDraw locks the surface canvas, picks the
 * baseline and full bar height for that type, and hands off to drawBars. drawBars parses the
 * records, scales each bar against the largest value, and draws bars, value labels and hour labels
 * from right to left. The surface callbacks are empty, so the chart changes only when mDraw is
 * called, and only once the surface exists.
 */
package com.brilavel.smartknorns.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.brilavel.smartplugcronus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SuperBarChatView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Left margin in pixels; every constructor replaces this default with a dimension resource.
     */
    private int mX=60;
    /**
     * Baseline y of the bars; mDraw resets it for the chart type before each draw.
     */
    private int bottomY =900;
    /**
     * Pixel height of a bar whose value equals the scale maximum; mDraw sets it before it calls
     * drawBars.
     */
    private int maxHeight;
    /**
     * Vertical gap in pixels between a bar's top and its value label.
     */
    private int yTextpy = getResources().getDimensionPixelSize(R.dimen.ytextpy);
    private SurfaceHolder mHolder;
    /**
     * Canvas locked by mDraw, valid only between lockCanvas and unlockCanvasAndPost.
     */
    private Canvas mCanvas;
    private Paint pointPaint;
    private Paint textPaint;
    private Paint linePaint;
    private Paint xTextpaint;
    /**
     * Records parsed by the latest drawBars call, one per bar.
     */
    private String[] deviceData;

    /**
     * Reads the margins from dimension resources. Puts the surface on top with a transparent
     * format, so cleared pixels show the views beneath. Registers for surface callbacks and builds
     * the paints: blue for bars and values, gray for the axis and hour labels.
     */
    public SuperBarChatView(Context context) {
        super(context);
        this.mX = getPxFromResource(R.dimen.barchartmxval);
        this.bottomY = getPxFromResource(R.dimen.barchartbottomy);
        this.setZOrderOnTop(true);
        mHolder = this.getHolder();
        mHolder.setFormat(PixelFormat.TRANSPARENT);
        mHolder.addCallback(this);
        this.pointPaint = new Paint();
        this.pointPaint.setColor(this.getResources().getColor(R.color.blue));
        this.pointPaint.setStrokeWidth(getPxFromResource(R.dimen.linechartpointpaintstrokewidth));

        this.textPaint = new Paint();
        this.textPaint.setColor(this.getResources().getColor(R.color.blue));
        this.textPaint.setStrokeWidth(getPxFromResource(R.dimen.linecharttextpaintstrokewidth));
        this.textPaint.setTextSize(getPxFromResource(R.dimen.linecharttextpaintsize));
        this.textPaint.setAntiAlias(true);

        this.xTextpaint = new Paint();
        this.xTextpaint.setColor(Color.GRAY);
        this.xTextpaint.setStrokeWidth(getPxFromResource(R.dimen.linecharttextpaintstrokewidth));
        this.xTextpaint.setTextSize(getPxFromResource(R.dimen.linecharttextpaintsize));
        this.xTextpaint.setAntiAlias(true);

        this.linePaint = new Paint();
        this.linePaint.setAntiAlias(true);
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.linePaint.setStrokeWidth(getPxFromResource(R.dimen.linechartlinepaintstrokewidth));
        linePaint.setColor(Color.GRAY);

        setFocusable(true);
        setFocusable(true);

    }
    /**
     * Same setup as the one-argument constructor, used when inflating from XML.
     */
    public SuperBarChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mX = getPxFromResource(R.dimen.barchartmxval);
        this.bottomY = getPxFromResource(R.dimen.barchartbottomy);
        this.setZOrderOnTop(true);
        mHolder = this.getHolder();
        mHolder.setFormat(PixelFormat.TRANSPARENT);
        mHolder.addCallback(this);
        this.pointPaint = new Paint();
        this.pointPaint.setColor(this.getResources().getColor(R.color.blue));
        this.pointPaint.setStrokeWidth(getPxFromResource(R.dimen.linechartpointpaintstrokewidth));
        this.textPaint = new Paint();
        this.textPaint.setColor(this.getResources().getColor(R.color.blue));
        this.textPaint.setStrokeWidth(getPxFromResource(R.dimen.linecharttextpaintstrokewidth));
        this.textPaint.setTextSize(getPxFromResource(R.dimen.linecharttextpaintsize));
        this.textPaint.setAntiAlias(true);

        this.xTextpaint = new Paint();
        this.xTextpaint.setColor(Color.GRAY);
        this.xTextpaint.setStrokeWidth(getPxFromResource(R.dimen.linecharttextpaintstrokewidth));
        this.xTextpaint .setTextSize(getPxFromResource(R.dimen.linecharttextpaintsize));
        this.xTextpaint.setAntiAlias(true);

        this.linePaint = new Paint();
        this.linePaint.setAntiAlias(true);
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.linePaint.setStrokeWidth(getPxFromResource(R.dimen.linechartlinepaintstrokewidth));
        this.linePaint.setColor(Color.GRAY);

        setFocusable(true);
    }
    /**
     * Same setup again, with a default style attribute.
     */
    public SuperBarChatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mX = getPxFromResource(R.dimen.barchartmxval);
        this.bottomY = getPxFromResource(R.dimen.barchartbottomy);
        this.setZOrderOnTop(true);
        mHolder = this.getHolder();
        mHolder.setFormat(PixelFormat.TRANSPARENT);
        mHolder.addCallback(this);

        this.pointPaint = new Paint();
        this.pointPaint.setColor(this.getResources().getColor(R.color.blue));
        this.pointPaint.setStrokeWidth(getPxFromResource(R.dimen.linechartpointpaintstrokewidth));

        this.textPaint = new Paint();
        this.textPaint.setColor(this.getResources().getColor(R.color.blue));
        this.textPaint.setStrokeWidth(getPxFromResource(R.dimen.linecharttextpaintstrokewidth));
        this.textPaint.setTextSize(getPxFromResource(R.dimen.linecharttextpaintsize));
        this.textPaint.setAntiAlias(true);

        this.xTextpaint = new Paint();
        this.xTextpaint.setColor(Color.GRAY);
        this.xTextpaint.setStrokeWidth(getPxFromResource(R.dimen.linecharttextpaintstrokewidth));
        this.xTextpaint .setTextSize(getPxFromResource(R.dimen.linecharttextpaintsize));
        this.xTextpaint.setAntiAlias(true);

        this.linePaint = new Paint();
        this.linePaint.setAntiAlias(true);
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.linePaint.setStrokeWidth(getPxFromResource(R.dimen.linechartlinepaintstrokewidth));
        this.linePaint.setColor(Color.GRAY);

        setFocusable(true);
    }

    /**
     * Converts a dimension resource to whole pixels.
     */
    private int getPxFromResource(int id){
        return getResources().getDimensionPixelSize(id);
    }

    /**
     * mData split on '%' must have at least four parts; the fourth holds '#'-separated records.
     * Each record is '&'-separated: field 0 is a '-'-separated stamp whose fourth part is the
     * hour, field 1 is the body value and field 3 is the other value. A missing part or a
     * non-numeric field throws, and mDraw passes that on. typeAtr must not be null, since equals
     * is called on it.
     */
    private void drawBars(Canvas canvas,final String mData,String typeAtr) {
        // Clears to full transparency rather than painting a color, so old bars vanish and the
        // views beneath show through.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        List<Map<String,Integer>> dataList=new ArrayList<Map<String, Integer>>();
        // Null or empty data leaves only the cleared canvas.
        if(mData==null||"".equals(mData)){
            return;
        }else{
            String[] d= mData.split("%");
            deviceData=d[3].split("#");
            //防止除数为0
            String attr;
            // Because the scale starts at 1, small values are not stretched: for a body chart with
            // values 0.4 and 0.8, the bars fill 40% and 80% of maxHeight.
            int max=1;
            for(int i=0;i<deviceData.length;i++){
                String[] deviceInfo=deviceData[i].split("#")[0].split("&");
                if(typeAtr.equals("body")){
                    attr=deviceInfo[1];
                }else{
                    attr=deviceInfo[3];
                }
                // Values are parsed as floats, with the same +1 used for non-body bars below, and
                // max is rounded up so no bar exceeds maxHeight.
                float value=Float.parseFloat(attr)+(typeAtr.equals("body")?0:1);
                if(value>max){
                    // Rounded up to a whole number: values 3.2 and 7.5 give max 8, so the 7.5 bar
                    // reaches 7.5/8 of maxHeight.
                    max=(int)Math.ceil(value);
                }
            }
            //画坐标X轴
            canvas.drawLine(mX,bottomY,mX+mX+deviceData.length*getResources().getDimensionPixelSize(R.dimen.powerbarxwidth),bottomY,linePaint);
            for( int i=0;i<deviceData.length;i++){
                Map<String,Integer> dataContent=new HashMap<String, Integer>();
                String[] deviceInfo=deviceData[i].split("#")[0].split("&");
                // A stamp with fewer than four '-' parts throws here.
                String hour=deviceInfo[0].split("-")[3];
                // For non-body types the bar value is field 3 plus 1. max is taken from these
                // same values, so no bar is taller than maxHeight.
                String tem=typeAtr.equals("body")?deviceInfo[1]:(Float.parseFloat(deviceInfo[3])+1)+"";
                dataContent.put("hour",Integer.parseInt(hour));
                dataContent.put("x",i);
                dataContent.put("temperature",(int)(Float.parseFloat(tem)));
                dataList.add(dataContent);
                // The bar top rises above the baseline in proportion to value over max. For
                // example, bottomY 900, maxHeight 600, value 4 and max 8 give a top of 600.
                float top=bottomY-(Float.parseFloat(tem)/max)*maxHeight;
                // For non-body charts the first record is not drawn, though it still counted
                // toward max.
                if(i==0&&!typeAtr.equals("body")){
                    continue;
                }else {
                    // The coordinates simplify to one edge at mX + (n - i) * growth margin and the
                    // other one bar spacing to its left, where n is the record count. Record 0
                    // lands rightmost and later records step left; with 5 records, record 4 sits
                    // at mX + one margin.
                    canvas.drawRect(mX+deviceData.length* getPxFromResource(R.dimen.barchartgrowthmargin)-i*getPxFromResource(R.dimen.barchartgrowthmargin)-mX+mX, top, mX+deviceData.length*getPxFromResource(R.dimen.barchartgrowthmargin)-(i* getPxFromResource(R.dimen.barchartgrowthmargin)+getPxFromResource(R.dimen.barchartbarspacing))-mX+mX, bottomY, pointPaint);
                    String drawTem=""+(int)(Float.parseFloat(tem));
                    // For lum charts the label is the integer part capped at 5, then the lum unit
                    // string, so 7.9 shows as 5 plus the unit. Other types show the bare integer
                    // part.
                    if("lum".equals(typeAtr)){
                        if(Integer.parseInt(drawTem)>5){
                            drawTem="5";
                        }
                        drawTem+=getResources().getString(R.string.fox_lum_unit);
                    }else{
                        drawTem+="";
                    }
                    // The x simplifies to (n - i) * growth margin, which is mX left of the bar
                    // edge; the y is yTextpy above the bar top.
                    canvas.drawText(drawTem, mX+deviceData.length*getPxFromResource(R.dimen.barchartgrowthmargin)-i*getPxFromResource(R.dimen.barchartgrowthmargin)-mX-mX+mX, top-yTextpy, textPaint);
                    // Parsing and printing again drops leading zeros, so '07' becomes '7'.
                    hour=Integer.parseInt(""+hour)+"";
                    // Every label gets a leading space. Only the first drawn bar gets the time
                    // unit: index 1 for non-body charts, where index 0 is skipped, and index 0 for
                    // body charts.
                    hour=" "+((i==1&&!typeAtr.equals("body"))?(hour+getResources().getString(R.string.fox_time_unit)):(i==0&&typeAtr.equals("body"))?(hour+getResources().getString(R.string.fox_time_unit)):(hour));
                    // The hour label shares the value label's x and sits a fixed offset below the
                    // baseline.
                    canvas.drawText(hour, mX+deviceData.length*getResources().getDimensionPixelSize(R.dimen.barchartgrowthmargin)-i*getPxFromResource(R.dimen.barchartgrowthmargin)-mX-mX+mX, bottomY+getPxFromResource(R.dimen.barchartbottomtxtdeviation), xTextpaint);
                }
            }
        }

    }


    /**
     * Returns false without drawing when lockCanvas gives null, as it does before the surface
     * exists. Otherwise it clears, draws if data is present and posts, returning true even for
     * empty data.
     */
    public  boolean mDraw(final String mData,String typeAttr) {
        mCanvas = mHolder.lockCanvas();
        if (mCanvas == null)
            return false;
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if(mData!=null&&!"".equals(mData)){
                // 'lum' uses its own baseline and bar height; any other type, body included, uses
                // the body dimensions.
                if("lum".equals(typeAttr)){
                    bottomY=getPxFromResource(R.dimen.barchartbottomy);
                    maxHeight=getPxFromResource(R.dimen.lummaxheight);
                }else{
                    bottomY=getPxFromResource(R.dimen.bodybarcharbottomy);
                    maxHeight=getPxFromResource(R.dimen.bodymaxheight);
                }
                // Posts the canvas before rethrowing, so a parse failure does not leave the
                // surface locked for the next draw.
                try {
                    drawBars( mCanvas, mData, typeAttr);
                } catch (RuntimeException e) {
                    mHolder.unlockCanvasAndPost(mCanvas);
                    throw e;
                }
        }
        mHolder.unlockCanvasAndPost(mCanvas);

        return true;
    }
    /**
     * All three callbacks are empty, so nothing is redrawn when the surface is created or resized.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}

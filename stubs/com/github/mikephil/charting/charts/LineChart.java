// Stand-in for MPAndroidChart's LineChart (com.github.mikephil.charting): draws the lines of its
// LineData over a y axis and x labels, with a legend; it scrolls and zooms along x, selects the
// value under a tap, and tells its gesture and value-selected listeners.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Unlike MPAndroidChart, the view port here moves and scales only along x, so the y range stays
 * fixed through any zoom or drag.
 */
public class LineChart extends View {

    private static final float OFFSET_DP = 10f;
    private static final float X_LABEL_TEXT_DP = 10f;
    private static final float LEGEND_TEXT_DP = 11f;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    private LineData data;
    private Highlight[] highlights;
    private OnChartGestureListener gestureListener;
    private OnChartValueSelectedListener selectionListener;
    private String description = "Description";
    private String noDataText = "No chart data available.";
    private String noDataTextDescription;
    private boolean drawGridBackground = true;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;
    private boolean pinchZoom;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        setOnTouchListener(new ChartTouchListener(this));
    }

    // ---------------------------------------------------------------- settings

    public void setData(LineData data) {
        this.data = data;
        highlights = null;
    }

    public LineData getData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setNoDataTextDescription(String text) {
        noDataTextDescription = text;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return touchEnabled && dragEnabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleXEnabled = enabled;
        scaleYEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        scaleXEnabled = enabled;
    }

    /** Only the x axis zooms; the flag is kept. */
    public void setScaleYEnabled(boolean enabled) {
        scaleYEnabled = enabled;
    }

    public boolean isScaleXEnabled() {
        return touchEnabled && scaleXEnabled;
    }

    /**
     * The flag is kept but never read, whereas MPAndroidChart's pinch zoom scales both axes
     * together.
     */
    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        gestureListener = listener;
    }

    public OnChartGestureListener getOnChartGestureListener() {
        // Gives null while touch is off, whereas MPAndroidChart's getter returns the set listener
        // either way.
        return touchEnabled ? gestureListener : null;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    // ---------------------------------------------------------------- view port

    public float getXChartMin() {
        return 0f;
    }

    public float getXChartMax() {
        return data == null ? 0f : Math.max(data.getXValCount() - 1, 0);
    }

    public float getYChartMin() {
        // Both y axes are laid out and labelled against this left-axis range, while MPAndroidChart
        // gives each axis its own range from the data sets bound to it.
        if (axisLeft.getAxisMin() != null) {
            return axisLeft.getAxisMin();
        }
        float min = data == null ? 0f : data.getYMin();
        return min == getDataYMax() ? min - 1f : min;
    }

    public float getYChartMax() {
        if (axisLeft.getAxisMax() != null) {
            return axisLeft.getAxisMax();
        }
        float max = getDataYMax();
        return data != null && max == data.getYMin() ? max + 1f : max;
    }

    private float getDataYMax() {
        return data == null ? 0f : data.getYMax();
    }

    /** The span of x indexes on screen at the current zoom. */
    private float getVisibleXRange() {
        return (getXChartMax() - getXChartMin()) / viewPortHandler.getScaleX();
    }

    private float getLowestVisibleX() {
        float max = getXChartMax() - getVisibleXRange();
        return Math.max(getXChartMin(), Math.min(viewPortHandler.getLowestVisibleX(), max));
    }

    public int getLowestVisibleXIndex() {
        return (int) Math.ceil(getLowestVisibleX());
    }

    public int getHighestVisibleXIndex() {
        return (int) Math.floor(getLowestVisibleX() + getVisibleXRange());
    }

    /** Shows the whole x range again. */
    public void fitScreen() {
        viewPortHandler.setScaleX(1f);
        viewPortHandler.setLowestVisibleX(0f);
        invalidate();
    }

    /** Zooms the x axis by scaleX around the pixel x (y is not zoomed). */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        // scaleY and y are ignored, unlike MPAndroidChart, which also scales y when y scaling is
        // on.
        float anchor = xIndexAt(x);
        float oldScale = viewPortHandler.getScaleX();
        viewPortHandler.setScaleX(oldScale * scaleX);
        float factor = oldScale / viewPortHandler.getScaleX();
        viewPortHandler.setLowestVisibleX(anchor - (anchor - getLowestVisibleX()) * factor);
        invalidate();
    }

    /** Scrolls so that the x index xIndex is at the left edge (as far as the data reaches). */
    public void moveViewToX(float xIndex) {
        viewPortHandler.setLowestVisibleX(xIndex);
        invalidate();
    }

    /** Scrolls by a finger movement of dx pixels. */
    public void translateByPixels(float dx) {
        float width = viewPortHandler.getContentRect().width();
        if (width <= 0) {
            return;
        }
        viewPortHandler.setLowestVisibleX(getLowestVisibleX() + dx / width * getVisibleXRange());
        invalidate();
    }

    private float xIndexAt(float px) {
        RectF content = viewPortHandler.getContentRect();
        if (content.width() <= 0) {
            return getLowestVisibleX();
        }
        return getLowestVisibleX() + (px - content.left) / content.width() * getVisibleXRange();
    }

    private float xPixel(float xIndex) {
        RectF content = viewPortHandler.getContentRect();
        float range = getVisibleXRange();
        if (range <= 0) {
            return content.centerX();
        }
        return content.left + (xIndex - getLowestVisibleX()) / range * content.width();
    }

    private float yPixel(float value) {
        RectF content = viewPortHandler.getContentRect();
        float min = getYChartMin();
        float max = getYChartMax();
        return content.bottom - (value - min) / (max - min) * content.height();
    }

    // ---------------------------------------------------------------- highlighting

    /** Marks the given values; null clears the marks. */
    public void highlightValues(Highlight[] highs) {
        highlights = highs;
        invalidate();
    }

    /** Selects the value nearest to a tap, or nothing when the tap hits no value. */
    public void highlightTouch(float x, float y) {
        Highlight nearest = null;
        Entry nearestEntry = null;
        if (data != null && viewPortHandler.getContentRect().contains(x, y)) {
            int xIndex = Math.round(xIndexAt(x));
            float best = Float.MAX_VALUE;
            List<ILineDataSet> sets = data.getDataSets();
            for (int i = 0; i < sets.size(); i++) {
                for (Entry e : sets.get(i).getYVals()) {
                    float distance = Math.abs(yPixel(e.getVal()) - y);
                    if (e.getXIndex() == xIndex && distance < best) {
                        best = distance;
                        nearest = new Highlight(xIndex, i);
                        nearestEntry = e;
                    }
                }
            }
        }
        if (nearest == null) {
            highlightValues(null);
            if (selectionListener != null) {
                selectionListener.onNothingSelected();
            }
        } else {
            highlightValues(new Highlight[] {nearest});
            if (selectionListener != null) {
                selectionListener.onValueSelected(nearestEntry, nearest.getDataSetIndex(), nearest);
            }
        }
    }

    // ---------------------------------------------------------------- drawing

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        if (data == null || data.getDataSets().isEmpty()) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(12f * density);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            if (noDataTextDescription != null) {
                canvas.drawText(noDataTextDescription, getWidth() / 2f,
                        getHeight() / 2f + paint.getTextSize() * 1.5f, paint);
            }
            return;
        }
        calculateContentRect();
        RectF content = viewPortHandler.getContentRect();
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        drawYAxis(canvas, axisLeft, true);
        drawYAxis(canvas, axisRight, false);
        drawXAxis(canvas);
        canvas.save();
        canvas.clipRect(content.left, content.top - 2f * density, content.right, content.bottom);
        List<ILineDataSet> sets = data.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            drawDataSet(canvas, sets.get(i), i);
        }
        drawHighlights(canvas);
        canvas.restore();
        drawLegend(canvas);
        if (description != null && description.length() > 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            paint.setTextSize(8f * density);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - OFFSET_DP * density, getHeight() - OFFSET_DP * density, paint);
        }
    }

    private void calculateContentRect() {
        float offset = OFFSET_DP * density;
        float left = offset;
        float right = offset;
        paint.setTextSize(axisLeft.getTextSize() * density);
        if (axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled()) {
            left += paint.measureText(formatAxisValue(getYChartMax())) + offset / 2;
        }
        paint.setTextSize(axisRight.getTextSize() * density);
        if (axisRight.isEnabled() && axisRight.isDrawLabelsEnabled()) {
            right += paint.measureText(formatAxisValue(getYChartMax())) + offset / 2;
        }
        float xLabelHeight = X_LABEL_TEXT_DP * density * 1.5f;
        float top = offset + (xAxis.getPosition() == XAxis.XAxisPosition.TOP ? xLabelHeight : 0);
        float bottom = offset + (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? xLabelHeight : 0);
        if (legend.isEnabled()) {
            bottom += LEGEND_TEXT_DP * density * 1.8f;
        }
        viewPortHandler.getContentRect().set(left, top, getWidth() - right, getHeight() - bottom);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        RectF content = viewPortHandler.getContentRect();
        float min = getYChartMin();
        float max = getYChartMax();
        int count = Math.max(axis.getLabelCount(), 2);
        paint.setTextSize(axis.getTextSize() * density);
        paint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        for (int i = 0; i < count; i++) {
            float value = min + (max - min) * i / (count - 1);
            float y = yPixel(value);
            if (axis.isDrawGridLinesEnabled()) {
                float[] dash = axis.getGridDash();
                paint.setPathEffect(dash == null ? null
                        : new DashPathEffect(new float[] {dash[0], dash[1]}, dash[2]));
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(1f);
                paint.setColor(Color.GRAY);
                canvas.drawLine(content.left, y, content.right, y, paint);
                paint.setPathEffect(null);
            }
            if (axis.isDrawLabelsEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.BLACK);
                float x = left ? content.left - OFFSET_DP * density / 2 : content.right + OFFSET_DP * density / 2;
                canvas.drawText(formatAxisValue(value), x, y + paint.getTextSize() / 3, paint);
            }
        }
        if (axis.isDrawZeroLineEnabled() && min <= 0 && max >= 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.GRAY);
            paint.setStrokeWidth(1f);
            canvas.drawLine(content.left, yPixel(0), content.right, yPixel(0), paint);
        }
    }

    private void drawXAxis(Canvas canvas) {
        RectF content = viewPortHandler.getContentRect();
        List<String> labels = data.getXVals();
        paint.setTextSize(X_LABEL_TEXT_DP * density);
        paint.setTextAlign(Paint.Align.CENTER);
        float labelY = xAxis.getPosition() == XAxis.XAxisPosition.TOP
                ? content.top - paint.getTextSize() / 2
                : content.bottom + paint.getTextSize() * 1.2f;
        // A label is drawn at every visible index, while MPAndroidChart skips labels that would
        // overlap.
        for (int i = getLowestVisibleXIndex(); i <= getHighestVisibleXIndex() && i < labels.size(); i++) {
            float x = xPixel(i);
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(1f);
                paint.setColor(Color.GRAY);
                canvas.drawLine(x, content.top, x, content.bottom, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            canvas.drawText(labels.get(i), x, labelY, paint);
        }
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set, int dataSetIndex) {
        List<Entry> entries = set.getYVals();
        if (entries.isEmpty()) {
            return;
        }
        Path line = new Path();
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            if (i == 0) {
                line.moveTo(xPixel(e.getXIndex()), yPixel(e.getVal()));
            } else {
                line.lineTo(xPixel(e.getXIndex()), yPixel(e.getVal()));
            }
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            RectF content = viewPortHandler.getContentRect();
            fill.lineTo(xPixel(entries.get(entries.size() - 1).getXIndex()), content.bottom);
            fill.lineTo(xPixel(entries.get(0).getXIndex()), content.bottom);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getFillColor());
            paint.setAlpha(85);
            canvas.drawPath(fill, paint);
            paint.setAlpha(255);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getColor());
        paint.setStrokeWidth(set.getLineWidth() * density);
        canvas.drawPath(line, paint);
        paint.setStyle(Paint.Style.FILL);
        float radius = set.getCircleRadius() * density;
        for (Entry e : entries) {
            float x = xPixel(e.getXIndex());
            float y = yPixel(e.getVal());
            paint.setColor(set.getCircleColor());
            canvas.drawCircle(x, y, radius, paint);
            if (set.isDrawCircleHoleEnabled()) {
                paint.setColor(Color.WHITE);
                canvas.drawCircle(x, y, radius / 2, paint);
            }
            if (set.isDrawValuesEnabled()) {
                paint.setColor(set.getValueTextColor());
                paint.setTextSize(set.getValueTextSize() * density);
                paint.setTextAlign(Paint.Align.CENTER);
                String text = set.getValueFormatter() == null
                        ? new DecimalFormat("###,###,##0.0").format(e.getVal())
                        : set.getValueFormatter().getFormattedValue(e.getVal(), e, dataSetIndex, viewPortHandler);
                canvas.drawText(text, x, y - radius - paint.getTextSize() / 2, paint);
            }
        }
    }

    private void drawHighlights(Canvas canvas) {
        if (highlights == null) {
            return;
        }
        RectF content = viewPortHandler.getContentRect();
        for (Highlight h : highlights) {
            if (h == null || h.getDataSetIndex() >= data.getDataSets().size()) {
                continue;
            }
            ILineDataSet set = data.getDataSets().get(h.getDataSetIndex());
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1f * density);
            paint.setColor(set.getHighLightColor());
            float x = xPixel(h.getXIndex());
            canvas.drawLine(x, content.top, x, content.bottom, paint);
            if (set.isHorizontalHighlightIndicatorEnabled()) {
                for (Entry e : set.getYVals()) {
                    if (e.getXIndex() == h.getXIndex()) {
                        float y = yPixel(e.getVal());
                        canvas.drawLine(content.left, y, content.right, y, paint);
                    }
                }
            }
        }
    }

    /**
     * Always a centred row along the bottom edge, since the legend's position is never read;
     * MPAndroidChart places the legend by that position.
     */
    private void drawLegend(Canvas canvas) {
        if (!legend.isEnabled()) {
            return;
        }
        float formSize = 8f * density;
        float space = 6f * density;
        paint.setTextSize(LEGEND_TEXT_DP * density);
        List<ILineDataSet> sets = data.getDataSets();
        float total = 0;
        for (ILineDataSet set : sets) {
            total += formSize + space + paint.measureText(String.valueOf(set.getLabel())) + 2 * space;
        }
        float x = (getWidth() - total) / 2;
        float y = getHeight() - OFFSET_DP * density;
        for (ILineDataSet set : sets) {
            paint.setColor(set.getColor());
            if (legend.getForm() == Legend.LegendForm.LINE) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(3f * density);
                canvas.drawLine(x, y - formSize / 2, x + formSize, y - formSize / 2, paint);
            } else {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(x, y - formSize, x + formSize, y, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.LEFT);
            x += formSize + space;
            canvas.drawText(String.valueOf(set.getLabel()), x, y, paint);
            x += paint.measureText(String.valueOf(set.getLabel())) + 2 * space;
        }
    }

    private static String formatAxisValue(float value) {
        return new DecimalFormat("###,###,##0.0").format(value);
    }
}

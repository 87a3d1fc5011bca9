// Stand-in for MPAndroidChart (com.github.mikephil.charting): a y axis, its range, labels and grid.
package com.github.mikephil.charting.components;

public class YAxis {

    private boolean enabled = true;
    private boolean drawGridLines = true;
    private boolean drawLabels = true;
    private boolean drawZeroLine;
    private boolean drawLimitLinesBehindData;
    private float textSize = 10f;
    private Float axisMin;
    private Float axisMax;
    private int labelCount = 6;
    private boolean forceLabels;
    private float gridDashLength;
    private float gridDashSpace;
    private float gridDashPhase;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** No limit lines are ever added, so there are none to remove. */
    public void removeAllLimitLines() {
    }

    /**
     * Stored but never read, since this stub draws no limit lines.
     */
    public void setDrawLimitLinesBehindData(boolean enabled) {
        drawLimitLinesBehindData = enabled;
    }

    public void setAxisMaxValue(float max) {
        axisMax = max;
    }

    public void setAxisMinValue(float min) {
        axisMin = min;
    }

    public Float getAxisMax() {
        return axisMax;
    }

    public Float getAxisMin() {
        return axisMin;
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDashLength = lineLength;
        gridDashSpace = spaceLength;
        gridDashPhase = phase;
    }

    /** {length, space, phase}, or null for solid grid lines. */
    public float[] getGridDash() {
        return gridDashLength > 0 ? new float[] {gridDashLength, gridDashSpace, gridDashPhase} : null;
    }

    public void setDrawZeroLine(boolean enabled) {
        drawZeroLine = enabled;
    }

    public boolean isDrawZeroLineEnabled() {
        return drawZeroLine;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    /** With force, exactly count labels run evenly from the axis minimum to its maximum. */
    public void setLabelCount(int count, boolean force) {
        // The force flag is never read: LineChart always spreads the labels evenly, which
        // MPAndroidChart does only with force and otherwise picks rounded steps.
        labelCount = count;
        forceLabels = force;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }
}

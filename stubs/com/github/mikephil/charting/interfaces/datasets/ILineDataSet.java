// Stand-in for MPAndroidChart (com.github.mikephil.charting): what LineChart reads from a line.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

public interface ILineDataSet {

    String getLabel();

    List<Entry> getYVals();

    int getColor();

    float getLineWidth();

    int getCircleColor();

    float getCircleRadius();

    boolean isDrawCircleHoleEnabled();

    boolean isDrawFilledEnabled();

    int getFillColor();

    boolean isDrawValuesEnabled();

    float getValueTextSize();

    int getValueTextColor();

    ValueFormatter getValueFormatter();

    int getHighLightColor();

    boolean isHorizontalHighlightIndicatorEnabled();
}

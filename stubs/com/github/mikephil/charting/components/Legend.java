// Stand-in for MPAndroidChart (com.github.mikephil.charting): the legend drawn below a chart.
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendPosition {
        BELOW_CHART_CENTER
    }

    public enum LegendForm {
        SQUARE, LINE
    }

    private boolean enabled = true;
    private LegendPosition position = LegendPosition.BELOW_CHART_CENTER;
    private LegendForm form = LegendForm.SQUARE;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Stored but never read; MPAndroidChart places the legend by it.
     */
    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public LegendForm getForm() {
        return form;
    }
}

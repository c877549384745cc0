// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.components.AxisBase: what an axis draws.
package com.github.mikephil.charting.components;

/**
 * Keeps only the three draw flags and draws nothing, unlike MPAndroidChart, whose axis also holds
 * colours and line widths.
 */
public abstract class AxisBase {

    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private boolean drawLabels = true;

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }
}

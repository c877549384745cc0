// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.data.BarDataSet: bar values with colours and spacing.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet {

    private final List<BarEntry> yVals;
    private final String label;
    private List<Integer> colors = new ArrayList<>();
    private float barSpacePercent = 15f;
    private boolean drawValues = true;

    public BarDataSet(List<BarEntry> yVals, String label) {
        this.yVals = yVals != null ? yVals : new ArrayList<BarEntry>();
        this.label = label;
        colors.add(0xff8cebff);
    }

    public List<BarEntry> getYVals() {
        return yVals;
    }

    public String getLabel() {
        return label;
    }

    public void setColors(List<Integer> colors) {
        this.colors = new ArrayList<>(colors);
    }

    /** Colour of the entry at this position in the set; the colour list repeats. */
    public int getColor(int index) {
        return colors.isEmpty() ? 0xff000000 : colors.get(index % colors.size());
    }

    /** Space between bars in percent of one slot. */
    public void setBarSpacePercent(float percent) {
        barSpacePercent = Math.max(0f, Math.min(percent, 100f));
    }

    public float getBarSpacePercent() {
        return barSpacePercent;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }
}

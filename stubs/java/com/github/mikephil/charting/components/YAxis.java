// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.components.YAxis: a value axis with optional fixed ends.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    private Float axisMin;
    private Float axisMax;

    public void setAxisMinValue(float min) {
        axisMin = min;
    }

    public void setAxisMaxValue(float max) {
        axisMax = max;
    }

    /** The set minimum, or the data's (never above 0) when none was set. */
    public float getAxisMin(float dataMin) {
        return axisMin != null ? axisMin : Math.min(0f, dataMin);
    }

    /** The set maximum, or the data's when none was set. */
    public float getAxisMax(float dataMax) {
        return axisMax != null ? axisMax : dataMax;
    }
}

// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.data.BarData: x labels plus one bar data set.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a single data set; the library's BarData keeps a list of data sets.
 */
public class BarData {

    private final List<String> xVals;
    private final BarDataSet dataSet;

    public BarData(List<String> xVals, BarDataSet dataSet) {
        this.xVals = xVals != null ? xVals : new ArrayList<String>();
        this.dataSet = dataSet;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public BarDataSet getDataSet() {
        return dataSet;
    }

    public int getYValCount() {
        return dataSet == null ? 0 : dataSet.getYVals().size();
    }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (int i = 0; i < getYValCount(); i++) {
            min = Math.min(min, dataSet.getYVals().get(i).getVal());
        }
        return getYValCount() == 0 ? 0f : min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (int i = 0; i < getYValCount(); i++) {
            max = Math.max(max, dataSet.getYVals().get(i).getVal());
        }
        return getYValCount() == 0 ? 0f : max;
    }
}

// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.charts.BarChart: a View that draws the bars
// of its BarData with the axis range, grid, labels, legend and description switches it is given.
// No gestures: touch and scale switches change nothing; clicks go to the View's own OnClickListener.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class BarChart extends View {

    private static final int GRID_STEPS = 4;

    private BarData data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private String description = "Description";
    private boolean drawValueAboveBar = true;
    private boolean drawBorders;
    private boolean drawGridBackground = true;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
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

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data or no entries this stub draws nothing at all, whereas MPAndroidChart draws
        // its no-data text there.
        if (data == null || data.getYValCount() == 0) {
            return;
        }
        BarDataSet set = data.getDataSet();
        List<BarEntry> entries = set.getYVals();
        List<String> labels = data.getXVals();
        float textSize = 10f * getResources().getDisplayMetrics().density;
        paint.setTextSize(textSize);
        float line = textSize * 1.5f;

        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();

        boolean footer = legend.isEnabled() || (description != null && description.length() > 0);
        if (footer) {
            bottom -= line;
            paint.setColor(0xff000000);
            paint.setTextAlign(Paint.Align.RIGHT);
            if (description != null) {
                canvas.drawText(description, right, bottom + textSize * 1.2f, paint);
            }
            if (legend.isEnabled()) {
                paint.setColor(set.getColor(0));
                canvas.drawRect(left, bottom + textSize * 0.3f, left + textSize, bottom + textSize * 1.3f, paint);
                paint.setColor(0xff000000);
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(set.getLabel() == null ? "" : set.getLabel(), left + line, bottom + textSize * 1.2f, paint);
            }
        }
        boolean xTop = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        if (xAxis.isDrawLabelsEnabled()) {
            if (xTop) {
                top += line;
            } else {
                bottom -= line;
            }
        }
        float leftMin = axisLeft.getAxisMin(data.getYMin());
        float leftMax = Math.max(axisLeft.getAxisMax(data.getYMax()), leftMin + 1f);
        float rightMin = axisRight.getAxisMin(data.getYMin());
        float rightMax = Math.max(axisRight.getAxisMax(data.getYMax()), rightMin + 1f);
        if (axisLeft.isDrawLabelsEnabled()) {
            left += labelWidth(leftMin, leftMax) + textSize;
        }
        if (axisRight.isDrawLabelsEnabled()) {
            right -= labelWidth(rightMin, rightMax) + textSize;
        }
        if (right <= left || bottom <= top) {
            return;
        }

        if (drawGridBackground) {
            paint.setColor(0xfff0f0f0);
            canvas.drawRect(left, top, right, bottom, paint);
        }
        drawYAxis(canvas, axisLeft, leftMin, leftMax, left, top, right, bottom, true, textSize);
        drawYAxis(canvas, axisRight, rightMin, rightMax, left, top, right, bottom, false, textSize);

        int slots = labels.size();
        for (BarEntry entry : entries) {
            slots = Math.max(slots, entry.getXIndex() + 1);
        }
        float slot = (right - left) / slots;
        float space = slot * set.getBarSpacePercent() / 100f;

        paint.setTextAlign(Paint.Align.CENTER);
        float xLabelWidth = 0f;
        for (String label : labels) {
            xLabelWidth = Math.max(xLabelWidth, paint.measureText(label));
        }
        int step = Math.max(1, (int) Math.ceil(xLabelWidth * 1.2f / slot));
        for (int i = 0; i < labels.size(); i += step) {
            float x = left + slot * (i + 0.5f);
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(0xffc0c0c0);
                canvas.drawLine(x, top, x, bottom, paint);
            }
            if (xAxis.isDrawLabelsEnabled()) {
                paint.setColor(0xff000000);
                canvas.drawText(labels.get(i), x, xTop ? top - textSize * 0.4f : bottom + textSize * 1.2f, paint);
            }
        }

        float base = y(0f, leftMin, leftMax, top, bottom);
        for (int i = 0; i < entries.size(); i++) {
            BarEntry entry = entries.get(i);
            float x0 = left + slot * entry.getXIndex() + space / 2f;
            float yVal = y(entry.getVal(), leftMin, leftMax, top, bottom);
            paint.setColor(set.getColor(i));
            canvas.drawRect(x0, Math.min(base, yVal), x0 + slot - space, Math.max(base, yVal), paint);
            if (set.isDrawValuesEnabled()) {
                paint.setColor(0xff000000);
                float ty = drawValueAboveBar ? yVal - textSize * 0.3f : yVal + textSize * 1.1f;
                canvas.drawText(label(entry.getVal()), x0 + (slot - space) / 2f, ty, paint);
            }
        }

        paint.setColor(0xff808080);
        if (xAxis.isDrawAxisLineEnabled()) {
            float y = xTop ? top : bottom;
            canvas.drawLine(left, y, right, y, paint);
        }
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(left, top, right, bottom, paint);
            paint.setStyle(Paint.Style.FILL);
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float min, float max, float left, float top,
                           float right, float bottom, boolean isLeft, float textSize) {
        float x = isLeft ? left : right;
        for (int i = 0; i <= GRID_STEPS; i++) {
            float value = min + (max - min) * i / GRID_STEPS;
            float y = y(value, min, max, top, bottom);
            if (axis.isDrawGridLinesEnabled()) {
                paint.setColor(0xffc0c0c0);
                canvas.drawLine(left, y, right, y, paint);
            }
            if (axis.isDrawLabelsEnabled()) {
                paint.setColor(0xff000000);
                paint.setTextAlign(isLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
                canvas.drawText(label(value), isLeft ? x - textSize / 2f : x + textSize / 2f, y + textSize / 3f, paint);
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            paint.setColor(0xff808080);
            canvas.drawLine(x, top, x, bottom, paint);
        }
    }

    private float labelWidth(float min, float max) {
        float width = 0f;
        for (int i = 0; i <= GRID_STEPS; i++) {
            width = Math.max(width, paint.measureText(label(min + (max - min) * i / GRID_STEPS)));
        }
        return width;
    }

    /** Screen y of a value, clamped to the axis range. */
    private static float y(float value, float min, float max, float top, float bottom) {
        float v = Math.max(min, Math.min(max, value));
        return bottom - (v - min) / (max - min) * (bottom - top);
    }

    private static String label(float value) {
        return value == Math.rint(value) ? String.valueOf((int) value) : String.format("%.1f", value);
    }
}

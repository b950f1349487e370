/*
 * Stand-in for hellocharts' LineChartData (not served by any registry): the lines, the axes and
 * the label settings of a line chart.
 */
package lecho.lib.hellocharts.model;

import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a chart's lines, bottom and left axes, base value and label typeface; a null line list
 * becomes an empty one.
 */
public class LineChartData {
    private final List<Line> lines;
    private Axis axisXBottom;
    private Axis axisYLeft;
    private float baseValue;
    private Typeface valueLabelTypeface;

    public LineChartData(List<Line> lines) {
        this.lines = lines == null ? new ArrayList<Line>() : lines;
    }

    public List<Line> getLines() {
        return lines;
    }

    public LineChartData setAxisXBottom(Axis axisX) {
        this.axisXBottom = axisX;
        return this;
    }

    public LineChartData setAxisYLeft(Axis axisY) {
        this.axisYLeft = axisY;
        return this;
    }

    public Axis getAxisXBottom() {
        return axisXBottom;
    }

    public Axis getAxisYLeft() {
        return axisYLeft;
    }

    public LineChartData setBaseValue(float baseValue) {
        this.baseValue = baseValue;
        return this;
    }

    public float getBaseValue() {
        return baseValue;
    }

    public void setValueLabelTypeface(Typeface typeface) {
        this.valueLabelTypeface = typeface;
    }

    public Typeface getValueLabelTypeface() {
        return valueLabelTypeface;
    }
}

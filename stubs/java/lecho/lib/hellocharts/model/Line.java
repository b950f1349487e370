/*
 * Stand-in for hellocharts' Line (not served by any registry): the points of one line and how it
 * is drawn.
 */
package lecho.lib.hellocharts.model;

import java.util.ArrayList;
import java.util.List;

public class Line {
    private final List<PointValue> values;
    /**
     * Starts at 0, which is transparent, where hellocharts starts a line at its default colour.
     */
    private int color;
    private int pointColor;
    private ValueShape shape = ValueShape.CIRCLE;
    private boolean hasPoints = true;
    private boolean hasLines = true;
    private boolean hasLabels;
    private boolean hasLabelsOnlyForSelected;
    private boolean cubic;
    private boolean filled;

    public Line(List<PointValue> values) {
        this.values = values == null ? new ArrayList<PointValue>() : values;
    }

    public List<PointValue> getValues() {
        return values;
    }

    public Line setColor(int color) {
        this.color = color;
        return this;
    }

    public Line setPointColor(int pointColor) {
        this.pointColor = pointColor;
        return this;
    }

    public Line setHasPoints(boolean hasPoints) {
        this.hasPoints = hasPoints;
        return this;
    }

    public Line setHasLines(boolean hasLines) {
        this.hasLines = hasLines;
        return this;
    }

    public Line setHasLabels(boolean hasLabels) {
        this.hasLabels = hasLabels;
        return this;
    }

    public Line setHasLabelsOnlyForSelected(boolean hasLabelsOnlyForSelected) {
        this.hasLabelsOnlyForSelected = hasLabelsOnlyForSelected;
        return this;
    }

    public Line setCubic(boolean cubic) {
        this.cubic = cubic;
        return this;
    }

    public Line setFilled(boolean filled) {
        this.filled = filled;
        return this;
    }

    public Line setShape(ValueShape shape) {
        this.shape = shape;
        return this;
    }

    public int getColor() {
        return color;
    }

    /**
     * Gives 0 when no point colour was set, where hellocharts falls back to the line colour
     * instead.
     */
    public int getPointColor() {
        return pointColor;
    }

    public ValueShape getShape() {
        return shape;
    }

    public boolean hasPoints() {
        return hasPoints;
    }

    public boolean hasLines() {
        return hasLines;
    }

    public boolean hasLabels() {
        return hasLabels;
    }

    public boolean hasLabelsOnlyForSelected() {
        return hasLabelsOnlyForSelected;
    }

    public boolean isCubic() {
        return cubic;
    }

    public boolean isFilled() {
        return filled;
    }
}

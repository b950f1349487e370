/*
 * Stand-in for hellocharts' LineChartView (not served by any registry). No chart is drawn: it is a
 * plain View that holds its chart data, viewports and interaction settings as they were set.
 */
package lecho.lib.hellocharts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.Viewport;

public class LineChartView extends View {
    private LineChartData lineChartData;
    private Viewport maximumViewport;
    private Viewport currentViewport;
    /**
     * Interactive, maxZoom and viewportCalculationEnabled default to false, 0 and false in this
     * stub, where hellocharts starts them at true, 20 and true.
     */
    private boolean interactive;
    private ZoomType zoomType;
    private boolean containerScrollEnabled;
    private ContainerScrollType containerScrollType;
    private float maxZoom;
    private boolean viewportCalculationEnabled;

    public LineChartView(Context context) {
        super(context);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A null argument stays null here, where hellocharts puts dummy data in its place.
     */
    public void setLineChartData(LineChartData data) {
        this.lineChartData = data;
        invalidate();
    }

    public LineChartData getLineChartData() {
        return lineChartData;
    }

    public void setMaximumViewport(Viewport viewport) {
        this.maximumViewport = viewport == null ? null : new Viewport(viewport);
    }

    public Viewport getMaximumViewport() {
        return maximumViewport;
    }

    /**
     * Kept as given, without being clamped to the maximum viewport as hellocharts does.
     */
    public void setCurrentViewport(Viewport viewport) {
        this.currentViewport = viewport == null ? null : new Viewport(viewport);
        invalidate();
    }

    public Viewport getCurrentViewport() {
        return currentViewport;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public boolean isInteractive() {
        return interactive;
    }

    public void setZoomType(ZoomType zoomType) {
        this.zoomType = zoomType;
    }

    public ZoomType getZoomType() {
        return zoomType;
    }

    public void setContainerScrollEnabled(boolean enabled, ContainerScrollType type) {
        this.containerScrollEnabled = enabled;
        this.containerScrollType = type;
    }

    public boolean isContainerScrollEnabled() {
        return containerScrollEnabled;
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    public float getMaxZoom() {
        return maxZoom;
    }

    public void setViewportCalculationEnabled(boolean enabled) {
        this.viewportCalculationEnabled = enabled;
    }

    public boolean isViewportCalculationEnabled() {
        return viewportCalculationEnabled;
    }
}

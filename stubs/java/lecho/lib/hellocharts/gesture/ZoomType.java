/*
 * Stand-in for hellocharts' ZoomType (not served by any registry).
 */
package lecho.lib.hellocharts.gesture;

public enum ZoomType {
    HORIZONTAL, VERTICAL, HORIZONTAL_AND_VERTICAL
}

/*
 * Stand-in for hellocharts' ChartUtils (not served by any registry): a palette of line colours.
 */
package lecho.lib.hellocharts.util;

public class ChartUtils {
    public static final int[] COLORS = new int[]{
            0xFF33B5E5, 0xFFAA66CC, 0xFF99CC00,
            0xFFFFBB33, 0xFFFF4444, 0xFF0099CC,
            0xFF9933CC, 0xFF669900, 0xFFFF8800,
            0xFFCC0000};
}

/*
 * Stand-in for hellocharts' ValueShape (not served by any registry).
 */
package lecho.lib.hellocharts.model;

public enum ValueShape {
    CIRCLE, SQUARE, DIAMOND
}

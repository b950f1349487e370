/*
 * Stand-in for hellocharts' ContainerScrollType (not served by any registry).
 */
package lecho.lib.hellocharts.gesture;

public enum ContainerScrollType {
    HORIZONTAL, VERTICAL
}

/*
 * Stand-in for the com.security.detect library (not served by any registry): called when a
 * SecurityDetector check finds something abnormal.
 */
package com.security.detect;

public interface SecurityResultCallback {
    void onAbnormal();
}

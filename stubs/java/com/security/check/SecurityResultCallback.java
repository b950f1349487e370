/*
 * Stand-in for the com.security.check library (not served by any registry): called when a
 * SecurityDetector check finds something abnormal.
 */
package com.security.check;

public interface SecurityResultCallback {
    void onResult();
}

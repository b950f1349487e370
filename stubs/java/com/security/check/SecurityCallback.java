/*
 * Stand-in for the com.security.check library (not served by any registry): receives the device
 * description that SecurityChecker.isEmulator looked at.
 */
package com.security.check;

public interface SecurityCallback {
    void onInfo(String info);
}

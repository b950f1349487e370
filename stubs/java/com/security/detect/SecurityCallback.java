/*
 * Stand-in for the com.security.detect library (not served by any registry): receives the device
 * description that SecurityChecker.isEmulator looked at.
 */
package com.security.detect;

public interface SecurityCallback {
    void onPhoneInfo(String phoneInfo);
}

/*
 * Stand-in for the Hyphenate IM SDK's EMConnectionListener (not served by any registry): told when
 * the IM client logs in (connected) and out (disconnected).
 */
package com.hyphenate;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int error);
}

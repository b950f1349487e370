/*
 * Stand-in for the Hyphenate IM SDK's EMCallBack (not served by any registry): the answer to an IM
 * call (login, logout, send).
 */
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}

/*
 * Stand-in for AndPermission's runtime permission request (not served by any registry). start()
 * calls the granted action at once when every permission is held; otherwise a headless support
 * Fragment asks Android for the missing ones, and when the answer comes back the permissions are
 * checked again: all held calls granted (with all of them), else denied (with those still
 * missing).
 * Under Robolectric the request is recorded by ShadowActivity; the answer is delivered through
 * the activity's onRequestPermissionsResult with the recorded request code.
 */
package com.yanzhenjie.permission;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import java.util.Arrays;
import java.util.List;

public class PermissionRequest {
    private static final String FRAGMENT_TAG = "com.yanzhenjie.permission.request";
    private static final int REQUEST_CODE = 1;

    private final FragmentActivity activity;
    private final List<String> permissions;
    private Action<List<String>> granted;
    private Action<List<String>> denied;

    PermissionRequest(FragmentActivity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = Arrays.asList(permissions);
    }

    public PermissionRequest onGranted(Action<List<String>> action) {
        this.granted = action;
        return this;
    }

    public PermissionRequest onDenied(Action<List<String>> action) {
        this.denied = action;
        return this;
    }

    public void start() {
        List<String> missing = AndPermission.missing(activity, permissions.toArray(new String[0]));
        if (missing.isEmpty()) {
            finish();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.request = this;
        fragment.missing = missing.toArray(new String[0]);
        activity.getSupportFragmentManager().beginTransaction()
                .add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    private void finish() {
        List<String> missing = AndPermission.missing(activity, permissions.toArray(new String[0]));
        if (missing.isEmpty()) {
            if (granted != null) {
                granted.onAction(permissions);
            }
        } else if (denied != null) {
            denied.onAction(missing);
        }
    }

    /** Asks Android for the missing permissions and hands the answer back to its request. */
    public static class RequestFragment extends Fragment {
        PermissionRequest request;
        String[] missing;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (request == null) {
                // recreated by the system: its request is gone
                removeSelf();
                return;
            }
            requestPermissions(missing, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || request == null) {
                return;
            }
            PermissionRequest done = request;
            request = null;
            removeSelf();
            done.finish();
        }

        private void removeSelf() {
            FragmentManager manager = getFragmentManager();
            if (manager != null) {
                manager.beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}

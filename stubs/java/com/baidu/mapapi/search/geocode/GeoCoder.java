/*
 * Stand-in for the Baidu search SDK's GeoCoder (not served by any registry).
 * REVERSE GEOCODING HERE HAS NO ADDRESS DATA: the answer is made from the coordinates it is given
 * (their text "lat,lng" as the address, empty province/city/district/street, one point of
 * interest at that position named with the same text); coordinates outside the valid range give
 * RESULT_NOT_FOUND. As with the SDK, the
 * answer reaches the listener later, on the main thread.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Locale;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Returns whether the request was issued; the answer arrives through the listener. */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (destroyed || listener == null || option == null || option.getLocation() == null) {
            return false;
        }
        final LatLng point = option.getLocation();
        final OnGetGeoCoderResultListener target = listener;
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult(point,
                String.format(Locale.US, "%.6f,%.6f", point.latitude, point.longitude));
        if (Math.abs(point.latitude) > 90 || Math.abs(point.longitude) > 180) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onGetReverseGeoCodeResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}

/*
 * Stand-in for the maker's location library (com.xjh.location, not served by any registry): reads
 * the LocationParameter that a Location carries in its extras ("location_parameter"). A Location
 * without one gets a parameter holding just its fix time. Null only for a null location.
 */
package com.xjh.location.utils;

import android.location.Location;
import android.os.Bundle;

import com.xjh.location.bean.LocationParameter;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LocationParameterUtils {
    public static final String KEY_PARAMETER = "location_parameter";

    public static LocationParameter fromLocation(Location location) {
        if (location == null) {
            return null;
        }
        Bundle extras = location.getExtras();
        if (extras != null) {
            Serializable stored = extras.getSerializable(KEY_PARAMETER);
            if (stored instanceof LocationParameter) {
                return (LocationParameter) stored;
            }
        }
        return forTime(location.getTime());
    }

    public static LocationParameter parseLocation(Location location) {
        return fromLocation(location);
    }

    /** A parameter holding only the fix time (the current time when the fix has none). */
    public static LocationParameter forTime(long time) {
        String text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                .format(new Date(time > 0 ? time : System.currentTimeMillis()));
        LocationParameter parameter = new LocationParameter();
        parameter.setLocTime(text);
        parameter.setTime(text);
        return parameter;
    }
}

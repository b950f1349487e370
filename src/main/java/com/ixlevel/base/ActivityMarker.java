package com.ixlevel.base;

/**
 * Activity的标记
 */
public interface ActivityMarker {

}

package com.ixlevel.base;

/**
 * 宿主 Activity 的标记，BaseActivity 把自己记为 lifecycleHost。
 */
public interface HostActivityListener {

}

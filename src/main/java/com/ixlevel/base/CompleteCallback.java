/*
 * Callback that receives a result object and a boolean completion status.
 */
package com.ixlevel.base;

public interface CompleteCallback<T> {
	void onComplete(T object,boolean status);
}

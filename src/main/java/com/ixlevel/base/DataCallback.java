/*
 * Request callback; the helpers here pass 1 with parsed data, or negative codes with null.
 */
package com.ixlevel.base;

public interface DataCallback<T> {
	void processData(T object, int code);
}

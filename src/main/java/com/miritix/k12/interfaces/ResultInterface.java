/*
 * Async result callback: success and error both deliver a T.
 */
package com.miritix.k12.interfaces;

public interface ResultInterface<T> {
	void onResponse(T response);

	void onErrorResponse(T errorMsg);
}

/*
 * Single-method callback, stopDown, with no arguments or result.
 */
package com.miritix.k12.interfaces;

public interface StopDownCallBack {
	public void stopDown();
}

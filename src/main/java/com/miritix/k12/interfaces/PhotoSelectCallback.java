/*
 * Callback for choosing a camera photo or an album image.
 */
package com.miritix.k12.interfaces;

public interface PhotoSelectCallback {
	public void onPhotograph();// 照片
	public void onAlbum();// 相册
}

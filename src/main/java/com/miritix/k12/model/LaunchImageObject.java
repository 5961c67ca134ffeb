/*
 * Serializable record of a launch image: its URL, display window and local file name. exists
 * checks whether that file is stored on the device.
 */
package com.miritix.k12.model;

import android.content.Context;

import java.io.File;
import java.io.Serializable;

/**
 * App启动过程中的启动图
 *
 */
public class LaunchImageObject implements Serializable{

	//android Serializable有一个序列化ID，如果此ID变更则字段改变时将会导致反序列化失败。
	private static final long serialVersionUID = 2037786796526730959L;

	public String url;//图像URL地址
	public String startDate;//图像开始展示的日期
	public String endDate;//图像结束展示的日期
	public String localFileName;//图像本地存储文件名称

	public boolean exists(Context context){
		// The cache dir's parent is the app data dir, so this resolves to
		// <data>/files/<localFileName>.
		File file = new File(context.getCacheDir().getParent() + "/files/"+localFileName);
		return file.exists();
	}
}

/*
 * Builds one shared header of device details for outgoing requests. The header is created on the
 * first call to initHeader, which fills it from AppUtil and the application manifest's metadata.
 * Every later call returns that same object, and each BaseParameter.RequestData attaches it.
 * Access is synchronized, so concurrent first calls still create only one instance.
 */
package com.miritix.k12.network.v1.protocol;

import android.content.Context;

import com.miritix.k12.utils.AppUtil;

/**
 * 源头添加Header 请求头
 * 
 */
public class BaseHeader {
	
	private static BaseHeader mRequestHead;
	
	/** 设备 */
	public String phoneModel;
	
	/** 渠道Id */
	public String channelId;
	
	/** 手机IMEI */
	public String imei;
	
	/** 手机IMSI */
	public String imsi;
	
	/** 手机分辨率 */
	public String resolution;
	
	/** 物理地址 */
	public String mac;
	
	public String osType;
	
	public String osVer;
	

	/**
	 * 获取一个RequestHead
	 */
	public static synchronized BaseHeader initHeader(Context context) {
		// Later calls ignore their context and return the first instance, so this method never
		// refreshes the captured values.
		if (mRequestHead != null) {
			return mRequestHead;
		}

		mRequestHead = new BaseHeader();
		mRequestHead.osType = "1";
		// Filled from the app's version code, turned into a string by concatenating it with an
		// empty string.
		mRequestHead.osVer = AppUtil.getVersionCode(context) + "";
		// 手机设备
	
		mRequestHead.phoneModel = AppUtil.getPhoneModel();
		
		// 渠道ID
		mRequestHead.channelId = AppUtil.getMetaData(context, "channelKey");
		
		// 获取IMEI串号
		mRequestHead.imei = AppUtil.getIMEI(context);
		
		// 获取IMSI串号
		mRequestHead.imsi = AppUtil.getIMSI(context);
		
		// 手机Mac地址
		mRequestHead.mac = AppUtil.getMac(context);
		
		// 手机分辨率
		mRequestHead.resolution = AppUtil.getScreenResolution(context);
		

		return mRequestHead;
	}
}

/*
 * Keeps one process-wide location tracker built on the Baidu location SDK, created lazily through
 * a static holder class. init builds the client, registers the inner listener, sets the options
 * and starts periodic updates. Each fix the SDK delivers is forwarded to the callback set through
 * onLocationCallBack and cached. The getters read that cached fix and return "" for the text
 * fields until the first fix arrives. stop releases the client, so init must run again before more
 * updates come in.
 */
package com.miritix.k12.map;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class MapLocation {

	
	public interface LocationCallBack{
		public void onLocation(BDLocation bdLocation);
	}
	
	private LocationClient mLocationClient = null;
	
	private LocationCallBack mListener;//监听返回值
	
	private BDLocation mLocation;

	private MapLocation() {
	}

	/**
	 * The JVM builds INSTANCE only on first access to this holder, which gives lazy, thread-safe
	 * creation without locking.
	 */
	private static class MapLocationHolder {
		private final static  MapLocation INSTANCE = new MapLocation();
	}

	public final static MapLocation getInstance() {
		return MapLocationHolder.INSTANCE;
	}

	public void init(Context context) {
		// 定位客户端
		mLocationClient = new LocationClient(context);
		// 定位监听器
		MineBDLocationListener locationListener = new MineBDLocationListener();
		// The listener is registered before start() so the first result is not missed.
		mLocationClient.registerLocationListener(locationListener);

		LocationClientOption option = new LocationClientOption();
		option.setProdName("com.miritix.k12");// 设置产品线名称
		option.setOpenGps(true);
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度定位
		// A scan span of 30000 ms makes the SDK report repeatedly instead of returning a single
		// fix.
		option.setScanSpan(30000);
		option.setIsNeedAddress(true);// 设置是否需要地址信息
		option.setNeedDeviceDirect(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}	
	
	/**
	 * 设置监听
	 * */
	public void onLocationCallBack(LocationCallBack listener)
	{
		this.mListener = listener;
	}
	
	public BDLocation getLocation(){
		return mLocation;
	}

	/**
	 * The caller's callback runs before mLocation is replaced, so getLocation() inside the
	 * callback still returns the previous fix.
	 */
	public class MineBDLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			if(mListener!=null)
			{
				mListener.onLocation(bdLocation);
			}
			mLocation = bdLocation;
		}
	}
	public void stop() {
		if (mLocationClient != null) {
			mLocationClient.stop();
			// Nulling the client makes a second stop() do nothing.
			mLocationClient = null;
		}
	}

	public String getProvince() {
		return mLocation!=null ? mLocation.getProvince() : "";
	}
	public String getCity() {
		return mLocation!=null ? mLocation.getCity() : "";
	}
	public String getDistrict() {
		return mLocation!=null ? mLocation.getDistrict() : "";
	}
	public String getAddrStr() {
		return mLocation!=null ? mLocation.getAddrStr() : "";
	}

}

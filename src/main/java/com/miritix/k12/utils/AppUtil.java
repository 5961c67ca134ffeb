/*
 * Static helpers that read app and device facts from the Android framework: version code, manifest
 * meta-data, phone identifiers, MAC address, screen size, network state, status bar height and
 * storage state. Most lookups catch their expected failures and return 0, null, an empty string or
 * -1 instead of throwing. The two network checks share activeNetwork.
 */
package com.miritix.k12.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * 应用与设备信息
 */
public class AppUtil {

    /** 应用版本号 (versionCode), 取不到时为 0 */
    public static int getVersionCode(Context context) {
        try {
            // Flag 0 asks for no extra package data; versionCode is filled regardless.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** 手机型号 */
    public static String getPhoneModel() {
        return Build.MODEL;
    }

    /** manifest 中 application 的 meta-data 值 */
    public static String getMetaData(Context context, String key) {
        try {
            Bundle data = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // Any value type becomes text through String.valueOf, so an integer meta-data value 5
            // comes back as "5". A missing bundle or a missing key gives null.
            return data == null || data.get(key) == null ? null : String.valueOf(data.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** 手机IMEI, 无权限或无电话功能时为 "" */
    public static String getIMEI(Context context) {
        try {
            // getDeviceId throws SecurityException, a RuntimeException, without the phone-state
            // permission. That case and a null result both return an empty string.
            String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return id == null ? "" : id;
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** 手机IMSI, 取不到时为 "" */
    public static String getIMSI(Context context) {
        try {
            // Handled the same way as getIMEI: a missing permission or a null subscriber id gives
            // an empty string instead of null.
            String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
            return id == null ? "" : id;
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** WLAN 物理地址, 取不到时为 "" */
    public static String getMac(Context context) {
        try {
            // The application context is used for the Wi-Fi service, so the manager does not hold
            // on to an activity.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** 屏幕分辨率, 如 "480*800" */
    public static String getScreenResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width first, then height, in pixels for the current orientation: a portrait 480 by 800
        // screen gives "480*800".
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /** 是否有可用的网络连接 */
    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // An active network that is still connecting counts as not connected.
        return info != null && info.isConnected();
    }

    /** 当前网络类型 (ConnectivityManager.TYPE_*), 无网络时为 -1 */
    public static int getConnectedType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Uses the same test as isConnected, so both agree on when there is no network: Wi-Fi
        // gives TYPE_WIFI, and no network gives -1.
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    private static NetworkInfo activeNetwork(Context context) {
        // Null when there is no default network; both callers check for that.
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        return context.getResources().getColorStateList(resId);
    }

    /** 状态栏高度 (px) */
    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's own dimension by name. getIdentifier returns 0 when none exists,
        // and this method then returns 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** SD卡是否可用 */
    public static boolean isSDCARD() {
        // Only the fully mounted state counts; read-only or shared states give false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}

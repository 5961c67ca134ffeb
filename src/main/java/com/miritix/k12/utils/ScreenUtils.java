/*
 * Reads the screen width in pixels from the display metrics, and converts dp to pixels through
 * Utils.dpToPx using the context's resources.
 */
package com.miritix.k12.utils;

import android.content.Context;

import com.miritix.k12.custom.material.Utils;

/**
 * 屏幕工具类
 */
public class ScreenUtils {

    /** 屏幕宽度 (px) */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dp2px(Context context, float dp) {
        return Utils.dpToPx(dp, context.getResources());
    }
}

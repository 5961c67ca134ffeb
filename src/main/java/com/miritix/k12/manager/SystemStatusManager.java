/*
 * Adds a hidden view of status bar height to the top of the window's decor view, which callers
 * show and colour; the background colour and resource calls replace each other, and the last call
 * wins.
 */
package com.miritix.k12.manager;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.miritix.k12.utils.AppUtil;

/**
 * 透明状态栏 (Android 4.4 及以上) 下方的着色条
 */
public class SystemStatusManager {

    private final View tintView;

    public SystemStatusManager(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        tintView = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, AppUtil.getStatusBarHeight(activity));
        // FrameLayout parameters with top gravity place the bar at the top edge of the decor view.
        params.gravity = Gravity.TOP;
        tintView.setLayoutParams(params);
        // Hidden until setStatusBarTintEnabled(true) is called.
        tintView.setVisibility(View.GONE);
        decor.addView(tintView);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        tintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /** 着色图片, 0 为无 */
    public void setStatusBarTintResource(int res) {
        tintView.setBackgroundResource(res);
    }

    public void setTintColor(int color) {
        tintView.setBackgroundColor(color);
    }
}

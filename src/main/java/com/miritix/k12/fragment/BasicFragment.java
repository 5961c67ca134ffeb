/*
 * Runs lazyLoad at most once per view lifetime, at the first moment the page is both visible to
 * the user and started; either event may arrive first, so both call the same check.
 */
package com.miritix.k12.fragment;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.View;

import com.miritix.k12.utils.AppUtil;

/**
 * Fragment 基类: 在 ViewPager 中对用户可见且视图已建好时调用一次 lazyLoad()
 */
public abstract class BasicFragment extends Fragment {

    private boolean isVisibleToUser;
    private boolean isPrepared;
    private boolean isLoaded;

    /** 延迟加载数据 */
    protected abstract void lazyLoad();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        loadOnce();
    }

    private void loadOnce() {
        if (isVisibleToUser && isPrepared && !isLoaded) {
            isLoaded = true;
            lazyLoad();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onActivityCreated 之后, 子类的视图都已找到
        isPrepared = true;
        loadOnce();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting both flags means a recreated view loads again when it is next shown.
        isPrepared = false;
        isLoaded = false;
    }

    /**
     * 设置状态栏背景状态 Android　４.4
     */
    public void SetBarTintHeight(View view, Context context) {
        // From KitKat on, the top padding becomes the status bar height and the other three
        // paddings are set to 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.setPadding(0, AppUtil.getStatusBarHeight(context), 0, 0);
        }
    }
}

/*
 * Adapts RefreshListView's two-method listener to a one-method OnRefreshListener. Refresh events
 * go to the caller, while load-more is ended as soon as it starts. setCanLoadMore and
 * onRefreshComplete forward to the parent's pull-load flag and stopRefresh.
 */
package com.miritix.k12.view;

import android.content.Context;
import android.util.AttributeSet;

import com.miritix.k12.custom.RefreshListView;

/**
 * 下拉刷新列表（会话列表用），即 RefreshListView 换一套接口名；同样只有一个内置头部。
 */
public class CustomListView extends RefreshListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        setHListViewListener(new IHListViewListener() {
            @Override
            public void onRefresh() {
                // Runs on each pull-to-refresh, and the caller ends the refresh with
                // onRefreshComplete.
                listener.onRefresh();
            }

            @Override
            public void onLoadMore() {
                // 会话列表不分页
                stopLoadMore();
            }
        });
    }

    /**
     * Turns on or off the parent's pull-up load, which the listener ends at once anyway.
     */
    public void setCanLoadMore(boolean canLoadMore) {
        setPullLoadEnable(canLoadMore);
    }

    public void onRefreshComplete() {
        stopRefresh();
    }
}

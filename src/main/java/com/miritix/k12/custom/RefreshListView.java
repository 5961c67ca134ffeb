/*
 * List with a pull-down header that triggers a refresh and a footer that triggers load-more, both
 * driven from onTouchEvent. The header is a zero-height box whose layout height grows with the
 * drag; releasing it taller than the header content height starts a refresh, and stopRefresh
 * collapses it again. Load-more starts from a long upward drag at the list end or a tap on the
 * footer, and runs only while pull-load and footer text are both enabled; stopLoadMore resets it.
 */
package com.miritix.k12.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.miritix.k12.R;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的列表。只加一个内置头部（下拉区），调用方按此偏移位置；
 * 调用方的 OnScrollListener 照样收到回调。
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    public interface IHListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** 拉动阻尼：手指移动 1.8px 头部露出 1px */
    private static final float OFFSET_RADIO = 1.8f;

    private OnScrollListener mScrollListener;
    private IHListViewListener mListener;
    private View mHeaderBox, mHeaderProgress, mFooter, mFooterContent, mFooterProgress;
    private TextView mHeaderHint, mFooterHint;
    /** 头部内容高度，露出超过它松手即刷新 */
    private int mHeaderHeight;
    /**
     * mRefreshing and mLoading stay true from start until the matching stop call, which blocks a
     * second refresh or load.
     */
    private boolean mPullLoad, mFootText = true, mRefreshing, mLoading, mFooterAdded;
    private float mLastY = -1, mPullUp;

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The list's own scroll listener is this view; a caller's listener is stored by the
        // override below and forwarded to.
        super.setOnScrollListener(this);
        LinearLayout header = new LinearLayout(context);
        mHeaderBox = View.inflate(context, R.layout.refresh_list_header, null);
        // The box starts at height 0, so the header stays hidden until it is pulled.
        header.addView(mHeaderBox, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mHeaderHeight = mHeaderBox.findViewById(R.id.refresh_header_content).getLayoutParams().height;
        mHeaderHint = (TextView) mHeaderBox.findViewById(R.id.refresh_header_hint);
        mHeaderProgress = mHeaderBox.findViewById(R.id.refresh_header_progress);
        addHeaderView(header, null, false);

        mFooter = View.inflate(context, R.layout.refresh_list_footer, null);
        mFooterContent = mFooter.findViewById(R.id.refresh_footer_content);
        mFooterHint = (TextView) mFooter.findViewById(R.id.refresh_footer_hint);
        mFooterProgress = mFooter.findViewById(R.id.refresh_footer_progress);
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        updateFooter();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 底部须在 setAdapter 之前加入（API 19 以下）
        if (!mFooterAdded) {
            mFooterAdded = true;
            addFooterView(mFooter, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setHListViewListener(IHListViewListener listener) {
        mListener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoad = enable;
        updateFooter();
    }

    public void hideFootText() {
        mFootText = false;
        updateFooter();
    }

    public void displayFootText() {
        mFootText = true;
        updateFooter();
    }

    private void updateFooter() {
        // Hiding the footer content uses the same two flags as the startLoadMore guard, so loading
        // cannot start while the footer is hidden.
        mFooterContent.setVisibility(mPullLoad && mFootText ? VISIBLE : GONE);
    }

    public void stopRefresh() {
        if (mRefreshing) {
            mRefreshing = false;
            mHeaderProgress.setVisibility(GONE);
            setHeaderVisible(0);
        }
    }

    public void stopLoadMore() {
        if (mLoading) {
            mLoading = false;
            mFooterProgress.setVisibility(GONE);
            mFooterHint.setText(R.string.refresh_footer_more);
        }
    }

    private void startLoadMore() {
        if (mPullLoad && mFootText && !mLoading && mListener != null) {
            mLoading = true;
            mFooterProgress.setVisibility(VISIBLE);
            mFooterHint.setText(R.string.refresh_loading);
            mListener.onLoadMore();
        }
    }

    private int headerVisible() {
        return mHeaderBox.getLayoutParams().height;
    }

    private void setHeaderVisible(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderBox.getLayoutParams();
        // Negative heights are clamped to 0, so dragging up past closed just keeps the header
        // hidden.
        lp.height = Math.max(0, height);
        mHeaderBox.setLayoutParams(lp);
        if (!mRefreshing) {
            // While refreshing, the loading hint stays; otherwise the hint flips to release once
            // the header is taller than its content.
            mHeaderHint.setText(lp.height > mHeaderHeight ? R.string.refresh_header_release : R.string.refresh_header_pull);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 按下可能被子项吃掉，所以在第一次移动时才记下起点
        if (mLastY == -1) {
            mLastY = ev.getRawY();
            mPullUp = 0;
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = ev.getRawY();
            mPullUp = 0;
            break;
        case MotionEvent.ACTION_MOVE:
            float deltaY = ev.getRawY() - mLastY;
            mLastY = ev.getRawY();
            // At the top of the list, a downward move, or any move while the header shows, resizes
            // the header and consumes the event, so the list does not scroll.
            if (getFirstVisiblePosition() == 0 && (headerVisible() > 0 || deltaY > 0)) {
                // Example: a 90px downward move grows the header by 50px; a 36px upward move
                // shrinks it by 20px.
                setHeaderVisible(headerVisible() + (int) (deltaY / OFFSET_RADIO));
                setSelection(0);
                return true;
            }
            // Upward moves at the end of the list are summed as a positive distance for the
            // release check below.
            if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
                mPullUp -= deltaY;
            }
            break;
        default:
            mLastY = -1;
            if (getFirstVisiblePosition() == 0) {
                if (!mRefreshing && headerVisible() > mHeaderHeight) {
                    mRefreshing = true;
                    mHeaderProgress.setVisibility(VISIBLE);
                    mHeaderHint.setText(R.string.refresh_loading);
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                }
                // During a refresh the header settles at its content height; otherwise it closes.
                setHeaderVisible(mRefreshing ? mHeaderHeight : 0);
            }
            // Example: with a 60px header content height, more than 108px of upward drag at the
            // list end starts a load on release.
            if (mPullUp / OFFSET_RADIO > mHeaderHeight && getLastVisiblePosition() == getCount() - 1) {
                startLoadMore();
            }
            break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}

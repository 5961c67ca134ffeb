/*
 * Stand-in for the banner pager library (ViewFlow, auto-play fork), which can't be had here: a
 * small working replacement. It shows one page of its adapter at a time, pages on a swipe and
 * every time span once the timer runs, and tells its indicator the page modulo the side buffer
 * (the real count behind an endless adapter).
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * Unlike the library, which keeps neighbouring pages loaded and scrolls between them, this view
 * holds only the current page as its single child and swaps pages with no animation.
 */
public class ViewFlow extends AdapterView<Adapter> {
    private Adapter adapter;
    private FlowIndicator indicator;
    private int position;
    int sideBuffer = 1;
    private long timeSpan = 3000;
    private float downX;
    private final Runnable autoFlow = new Runnable() {
        @Override
        public void run() {
            setSelection(position + 1);
            postDelayed(this, timeSpan);
        }
    };

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        setSelection(0);
    }

    public void setmSideBuffer(int sideBuffer) {
        this.sideBuffer = Math.max(1, sideBuffer);
        if (indicator != null) {
            indicator.setViewFlow(this);
        }
    }

    public void setFlowIndicator(FlowIndicator indicator) {
        this.indicator = indicator;
        indicator.setViewFlow(this);
    }

    public void setTimeSpan(long timeSpan) {
        this.timeSpan = timeSpan;
    }

    public void startAutoFlowTimer() {
        removeCallbacks(autoFlow);
        postDelayed(autoFlow, timeSpan);
    }

    @Override
    public View getSelectedView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public void setSelection(int position) {
        this.position = Math.max(0, position);
        View old = getSelectedView();
        removeAllViewsInLayout();
        View page = null;
        if (adapter != null && adapter.getCount() > this.position) {
            page = adapter.getView(this.position, old, this);
            addViewInLayout(page, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
        }
        if (indicator != null) {
            indicator.onSwitched(page, this.position % sideBuffer);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View page = getSelectedView();
        if (page != null) {
            page.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View page = getSelectedView();
        if (page != null) {
            page.layout(0, 0, right - left, bottom - top);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(event.getX() - downX) > getWidth() / 4) {
            // A swipe longer than a quarter of the width changes the page at once; there is no
            // fling velocity check and no snap animation as in the library.
            setSelection(position + (event.getX() < downX ? 1 : -1));
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(autoFlow);
        super.onDetachedFromWindow();
    }
}

/*
 * Horizontal scroller with its scroll bar turned off at construction; the scrolling itself is left
 * to the platform view.
 */
package com.miritix.k12.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 科目栏的横向滚动条，调用方用 smoothScrollTo 把选中的科目移到中间。
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

    public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
    }
}

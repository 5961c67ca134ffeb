/*
 * Single-line title that scrolls as a marquee endlessly, reporting itself as focused so it scrolls
 * without real focus.
 */
package com.miritix.k12.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 单行跑马灯标题，不需要焦点也一直滚动。
 */
public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee without limit.
        setMarqueeRepeatLimit(-1);
    }

    /** 跑马灯只在有焦点时滚动 */
    @Override
    public boolean isFocused() {
        return true;
    }

    /** 从头开始滚动 */
    public void startScroll() {
        // Toggling selected off and then on is what makes the view restart the marquee.
        setSelected(false);
        setSelected(true);
    }
}

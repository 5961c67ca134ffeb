/*
 * Shows long text collapsed to five lines with a toggle line under it, or in full when expanded.
 * setText and toggle clicks only set flags and request layout; the next onMeasure first measures
 * the unlimited text to count its lines, then limits it and measures again.
 */
package com.miritix.k12.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miritix.k12.R;

/**
 * 可展开/收起的长文本：超过 MAX_LINES 行时只显示前几行，下方“全文/收起”切换。
 * XML 里写的 textSize、textColor 用于正文。每次 setText 回到收起状态。
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

    private static final int MAX_LINES = 5;
    private final TextView mText, mToggle;
    private boolean mCollapsed = true, mRelayout;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mText = new TextView(context);
        // Index 0 is textSize and index 1 is textColor; with no size given, the text view keeps
        // its own size, and with no color it keeps its default color.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.textSize, android.R.attr.textColor });
        mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(0, mText.getTextSize()));
        ColorStateList color = a.getColorStateList(1);
        if (color != null) {
            mText.setTextColor(color);
        }
        a.recycle();
        mToggle = new TextView(context);
        mToggle.setTextColor(0xFF576B95);
        mToggle.setPadding(0, 4, 0, 4);
        mToggle.setVisibility(GONE);
        mToggle.setOnClickListener(this);
        addView(mText);
        addView(mToggle);
    }

    public void setText(CharSequence text) {
        mText.setText(text);
        mCollapsed = true;
        mRelayout = true;
        requestLayout();
    }

    public CharSequence getText() {
        return mText.getText();
    }

    @Override
    public void onClick(View v) {
        mCollapsed = !mCollapsed;
        mRelayout = true;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mRelayout) {
            // 先量出全文行数，再决定是否收起
            mRelayout = false;
            mToggle.setVisibility(GONE);
            mText.setMaxLines(Integer.MAX_VALUE);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Five lines or fewer: the toggle stays hidden and the unlimited measure just made
            // stands. Example: 8 lines while collapsed shows 5 lines with the open label; a click
            // remeasures and shows all 8 with the close label.
            if (mText.getLineCount() <= MAX_LINES) {
                return;
            }
            mToggle.setVisibility(VISIBLE);
            mToggle.setText(mCollapsed ? R.string.expand_open : R.string.expand_close);
            if (mCollapsed) {
                mText.setMaxLines(MAX_LINES);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

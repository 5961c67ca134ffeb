/*
 * Part of the ViewFlow stand-in (the banner pager library can't be had here): draws one dot per
 * page, the current one filled white, the others grey.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws sideBuffer dots of radius 4 dp with the current one white; unlike the library, it ignores
 * the colour and radius settings in attrs.
 */
public class CircleFlowIndicator extends View implements FlowIndicator {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius = 4 * getResources().getDisplayMetrics().density;
    private ViewFlow viewFlow;
    private int current;

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setViewFlow(ViewFlow view) {
        viewFlow = view;
        requestLayout();
    }

    @Override
    public void onSwitched(View view, int position) {
        current = position;
        invalidate();
    }

    private int count() {
        return viewFlow == null ? 0 : viewFlow.sideBuffer;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (radius * 3 * count() + radius), widthMeasureSpec),
                resolveSize((int) (radius * 3), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < count(); i++) {
            paint.setColor(i == current ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(radius * 2 + i * radius * 3, getHeight() / 2f, radius, paint);
        }
    }
}

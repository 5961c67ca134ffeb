/*
 * Draws a 270° gauge: a translucent track, an amber arc in proportion to a score out of 100, and
 * the score with a "分" label in the middle. The view asks for 120dp square, and all drawing is
 * scaled from its current size and the screen density.
 */
package com.miritix.k12.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * 成绩圆弧：灰色底弧上按分数（满分 100）画出彩色弧，中间写分数；没有成绩时为 0。
 */
public class HomeArc extends View {

    /**
     * Starts at 135°, measured clockwise from 3 o'clock, and sweeps 270°, which leaves a 90° gap
     * at the bottom.
     */
    private static final float START = 135, SWEEP = 270;
    private final int mScore;
    private final float mDensity;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public HomeArc(Context context, int score) {
        super(context);
        mScore = score;
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 120dp is the preferred side, and resolveSize lets an exact or smaller parent limit
        // override it.
        int size = (int) (120 * mDensity);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = 10 * mDensity;
        // The radius leaves one stroke width of margin. Example: a 240px view at density 2 has a
        // 20px stroke and r = 120 - 20 = 100px.
        float r = Math.min(getWidth(), getHeight()) / 2f - stroke;
        mOval.set(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r, getHeight() / 2f + r);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(0x55FFFFFF);
        canvas.drawArc(mOval, START, SWEEP, false, mPaint);
        mPaint.setColor(0xFFFFDB9B);
        // The score is clamped for the arc only. For example, 75 gives 202.5°, 130 gives the full
        // 270°, and a negative score draws nothing. The text still shows the raw value.
        canvas.drawArc(mOval, START, SWEEP * Math.max(0, Math.min(mScore, 100)) / 100f, false, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(32 * mDensity);
        // Baseline offsets of 12dp and 32dp place the number near the center and the label below
        // it.
        canvas.drawText(String.valueOf(mScore), getWidth() / 2f, getHeight() / 2f + 12 * mDensity, mPaint);
        mPaint.setTextSize(12 * mDensity);
        canvas.drawText("分", getWidth() / 2f, getHeight() / 2f + 32 * mDensity, mPaint);
    }
}

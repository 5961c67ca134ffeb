/*
 * Draws one column per ScoreBody, spread evenly across the width. Each column has a translucent
 * full-height track, a colored fill whose height comes from ratio, "rank/total" above it and the
 * category below it. The colors alternate between two entries, and the list passed in is read
 * again on every draw.
 */
package com.miritix.k12.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.miritix.k12.model.ScoreBody;

import java.util.List;

/**
 * 排名柱状图：每个 ScoreBody 一根柱（年级、班级），score 为名次、total 为人数，
 * 名次越靠前柱越高；0/0（没有排名）画成空柱。
 */
public class HomeColumnar extends View {

    private static final int[] COLORS = { 0xFFFFDB9B, 0xFF9BD7FF };
    private final List<ScoreBody> mScores;
    private final float mDensity;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HomeColumnar(Context context, List<ScoreBody> scores) {
        super(context);
        mScores = scores;
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    /** 柱高比例：第 1 名为 1，最后一名接近 0，没有人数为 0 */
    static float ratio(ScoreBody body) {
        // A total or rank of zero or less gives an empty bar, and never divides by zero.
        if (body.total <= 0 || body.score <= 0) {
            return 0;
        }
        // Example: rank 1 of 40 gives 40/40 = 1, and rank 40 gives 1/40 = 0.025. A rank beyond the
        // total is clamped to 0.
        return Math.max(0, Math.min(1, (body.total - body.score + 1) / (float) body.total));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the offered width unless it is unspecified, in which case it uses 200dp. The
        // height prefers 160dp.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? (int) (200 * mDensity)
                : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize((int) (160 * mDensity), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An empty list draws nothing.
        int n = mScores.size();
        float text = 12 * mDensity, barW = 36 * mDensity;
        // Two text heights are reserved above the bars for rank/total, and two below for the
        // category.
        float top = text * 2, bottom = getHeight() - text * 2;
        mPaint.setTextSize(text);
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < n; i++) {
            ScoreBody body = mScores.get(i);
            // Each bar sits in the middle of an equal slot. Example: 2 bars in 400px are centered
            // at 100 and 300.
            float cx = getWidth() * (i + 0.5f) / n;
            float barTop = bottom - (bottom - top) * ratio(body);
            mPaint.setColor(0x55FFFFFF);
            canvas.drawRect(cx - barW / 2, top, cx + barW / 2, bottom, mPaint);
            mPaint.setColor(COLORS[i % COLORS.length]);
            canvas.drawRect(cx - barW / 2, barTop, cx + barW / 2, bottom, mPaint);
            mPaint.setColor(Color.WHITE);
            canvas.drawText(body.score + "/" + body.total, cx, top - text / 2, mPaint);
            canvas.drawText(body.category, cx, getHeight() - text / 2, mPaint);
        }
    }
}

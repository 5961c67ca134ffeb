/*
 * Draws a bitmap scaled to fit and centered, with a crop frame on top that touch can move or
 * resize from its bottom-right corner. fit computes the display rect, the scale and the starting
 * frame from the view size. It runs from both setImage and onSizeChanged, so whichever comes
 * second finds both a bitmap and a size. onTouchEvent keeps the frame inside the image, onDraw
 * dims the area outside the frame, and getCroppedBitmap maps the frame back to bitmap pixels by
 * dividing by the scale.
 */
package com.miritix.k12.utils.imgCut;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 裁剪框：图片按控件大小居中显示，拖动框内移动裁剪框，拖动右下角改变大小（正方形时保持等边）。
 */
public class CropImageView extends View {

    private Bitmap mBitmap;
    private boolean mSquare;
    /** 图片显示区、裁剪框（控件坐标） */
    private final RectF mImage = new RectF(), mCrop = new RectF();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The touch radius in px (32dp). It is also the smallest frame side when resizing, and a
     * quarter of it is the radius of the handle dot.
     */
    private final float mTouch;
    /**
     * mScale is view pixels per bitmap pixel. mLastX and mLastY hold the previous event's
     * position, for computing move deltas.
     */
    private float mScale, mLastX, mLastY;
    /** 0 无，1 移动，2 改大小 */
    private int mDrag;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouch = 32 * context.getResources().getDisplayMetrics().density;
    }

    public void setImage(Bitmap bitmap, boolean square) {
        mBitmap = bitmap;
        mSquare = square;
        fit();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        fit();
    }

    /** 图片居中缩放，裁剪框取图片中间 80%（正方形取短边） */
    private void fit() {
        // Does nothing until there is both a bitmap and a laid-out size, so setImage before layout
        // waits for onSizeChanged.
        if (mBitmap == null || getWidth() == 0) {
            return;
        }
        // Uses the smaller ratio so the whole image fits. Example: a 1000x500 bitmap in a 600x600
        // view gives 0.6, shown as 600x300 with its top at 150.
        mScale = Math.min(getWidth() / (float) mBitmap.getWidth(), getHeight() / (float) mBitmap.getHeight());
        float w = mBitmap.getWidth() * mScale, h = mBitmap.getHeight() * mScale;
        mImage.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        float cw = w * 0.8f, ch = h * 0.8f;
        if (mSquare) {
            // Continuing the example, 80% gives a 480x240 frame, and square mode makes it 240x240
            // in the image's center.
            cw = ch = Math.min(cw, ch);
        }
        mCrop.set(mImage.centerX() - cw / 2, mImage.centerY() - ch / 2, mImage.centerX() + cw / 2, mImage.centerY() + ch / 2);
    }

    /** 裁剪框内的原图部分 */
    public Bitmap getCroppedBitmap() {
        // Divides by mScale and caps at the bitmap size so rounding cannot run past it. Example: a
        // 240px side at scale 0.6 gives 400 bitmap pixels.
        int w = Math.min(mBitmap.getWidth(), Math.round(mCrop.width() / mScale));
        int h = Math.min(mBitmap.getHeight(), Math.round(mCrop.height() / mScale));
        if (mSquare) {
            w = h = Math.min(w, h);
        }
        // The offset from the image's edge, in bitmap pixels, clamped so that x plus w stays
        // inside the bitmap for createBitmap.
        int x = Math.max(0, Math.min(mBitmap.getWidth() - w, Math.round((mCrop.left - mImage.left) / mScale)));
        int y = Math.max(0, Math.min(mBitmap.getHeight() - h, Math.round((mCrop.top - mImage.top) / mScale)));
        return Bitmap.createBitmap(mBitmap, x, y, w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // The corner is checked first, so a touch near the corner resizes rather than moves. A
            // touch outside both the corner and the frame starts no drag.
            mDrag = Math.abs(x - mCrop.right) < mTouch && Math.abs(y - mCrop.bottom) < mTouch ? 2 : mCrop.contains(x, y) ? 1 : 0;
            break;
        case MotionEvent.ACTION_MOVE:
            float dx = x - mLastX, dy = y - mLastY;
            if (mDrag == 1) {
                // Each delta is clamped so the frame's edges stop at the image's edges while its
                // size stays the same.
                dx = Math.max(mImage.left - mCrop.left, Math.min(mImage.right - mCrop.right, dx));
                dy = Math.max(mImage.top - mCrop.top, Math.min(mImage.bottom - mCrop.bottom, dy));
                mCrop.offset(dx, dy);
            } else if (mDrag == 2) {
                // Right and bottom stay between the left or top edge plus mTouch and the image's
                // edge.
                float right = Math.max(mCrop.left + mTouch, Math.min(mImage.right, mCrop.right + dx));
                float bottom = Math.max(mCrop.top + mTouch, Math.min(mImage.bottom, mCrop.bottom + dy));
                if (mSquare) {
                    // In square mode the shorter side wins, so the frame stays square and inside
                    // the image.
                    float side = Math.min(right - mCrop.left, bottom - mCrop.top);
                    right = mCrop.left + side;
                    bottom = mCrop.top + side;
                }
                mCrop.right = right;
                mCrop.bottom = bottom;
            }
            invalidate();
            break;
        // UP, CANCEL and any other action end the drag.
        default:
            mDrag = 0;
            break;
        }
        // These are set on every event, including DOWN, so the first MOVE's delta is measured from
        // the touch point.
        mLastX = x;
        mLastY = y;
        // Returning true on DOWN is what keeps the following MOVE events coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }
        // A null source rect draws the whole bitmap into mImage, which matches the mapping fit set
        // up.
        canvas.drawBitmap(mBitmap, null, mImage, null);
        // 框外变暗
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0x99000000);
        // Four bands: the ones above and below span the image's full width, and the left and right
        // ones cover only the frame's height, so no area is darkened twice.
        canvas.drawRect(mImage.left, mImage.top, mImage.right, mCrop.top, mPaint);
        canvas.drawRect(mImage.left, mCrop.bottom, mImage.right, mImage.bottom, mPaint);
        canvas.drawRect(mImage.left, mCrop.top, mCrop.left, mCrop.bottom, mPaint);
        canvas.drawRect(mCrop.right, mCrop.top, mImage.right, mCrop.bottom, mPaint);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(mCrop.right, mCrop.bottom, mTouch / 4, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2);
        canvas.drawRect(mCrop, mPaint);
    }
}

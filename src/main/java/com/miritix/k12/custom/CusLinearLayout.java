/*
 * A LinearLayout that shrinks while pressed and springs back on release. It calls its own listener
 * about 150 ms after a release inside its bounds. Being touched consumes every event, so a parent
 * never gets them.
 */
package com.miritix.k12.custom;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

public class CusLinearLayout extends LinearLayout {

	/**
	 * True between a press and a release or cancel; nothing reads it here.
	 */
	private boolean state = false;

	public CusLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Scales from full size to 85% and back, around the view's centre (0.5 of its width and
		// height).
		float scale=1.0f,to=0.85f;
		Animation beginAnimation = new ScaleAnimation(scale, to, scale, to,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		Animation backAnimation = new ScaleAnimation(to, scale, to, scale,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		beginAnimation.setDuration(200);
		// Keeps the shrunk size after the 200 ms run, so the view stays pressed-looking until the
		// release animation starts.
		beginAnimation.setFillAfter(true);

		backAnimation.setDuration(200);
		backAnimation.setFillAfter(true);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.startAnimation(beginAnimation);
			state = true;
			this.invalidate();
			break;
		case MotionEvent.ACTION_UP:
			this.startAnimation(backAnimation);
			state = false;
			this.invalidate();
			// A release outside the view backs out of the press without the callback.
			if (event.getX() < 0 || event.getY() < 0 || event.getX() > getWidth() || event.getY() > getHeight())
				break;
			// The 150 ms delay lets the spring-back animation mostly play before the callback
			// runs.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(listener!=null)listener.onclick(CusLinearLayout.this);
				}
			}, 150);
			break;
		case MotionEvent.ACTION_CANCEL:
			this.startAnimation(backAnimation);
			state = false;
			this.invalidate();
			break;
		default:
			break;
		}
		// Returning true for every event keeps this view receiving the rest of the gesture,
		// including the up event.
		return true;
	}

	/**
	 * Set through setMyListener; when null, a release inside the view only plays the animation.
	 */
	private MyOnClickListener listener = null;

	public interface MyOnClickListener {
		public void onclick(View v);
	}

	public void setMyListener(MyOnClickListener listener) {
		this.listener = listener;
	}
}

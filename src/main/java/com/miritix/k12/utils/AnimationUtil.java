/*
 * Builds two kinds of view animation. The first is a 300 ms half-turn about the view's centre,
 * whose direction depends on isShow. The second is a layout animation in which list children fade
 * in over 200 ms while sliding down into place over 400 ms.
 */
package com.miritix.k12.utils;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

/**
 * 系统默认动画类
 * 
 */
public class AnimationUtil {

	/** 设置动画  */
	public static Animation setIconAni(boolean isShow) {
		Animation mAnim = null;
		if (isShow) {
			// isShow true turns from 0 to 180 degrees and false turns back from 180 to 0.
			// Fill-after keeps the end angle once the animation finishes.
			mAnim = new RotateAnimation(0, +180, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			mAnim.setDuration(300);
			mAnim.setFillEnabled(true);
			mAnim.setFillAfter(true);

		} else {
			mAnim = new RotateAnimation(+180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			mAnim.setDuration(300);
			mAnim.setFillEnabled(true);
			mAnim.setFillAfter(true);

		}

		return mAnim;
	}

	/**
	 * list列表动画
	 * 
	 */
	public static LayoutAnimationController getListAnim() {

		// true makes both child animations share the set's interpolator.
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(200);
		set.addAnimation(animation);

		// Y runs from -1.0 to 0.0 of the view's own height, so each child starts one full height
		// above its final place.
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(400);
		set.addAnimation(animation);


		return new LayoutAnimationController(set);
	}
}

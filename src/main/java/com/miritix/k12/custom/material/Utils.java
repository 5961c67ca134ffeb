/*
 * Converts density-independent sizes to pixels, and finds a view's position inside the activity
 * content view by adding up offsets along its parent chain.
 */
package com.miritix.k12.custom.material;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;

public class Utils {



	/**
	 * applyDimension multiplies dp by the display density, and the int cast truncates, so 3dp at
	 * density 1.5 gives 4.5 and returns 4.
	 */
	public static int dpToPx(float dp,Resources res){
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());

	}

	/**
	 * Adds this view's top to each ancestor's top, recursing until it reaches the view whose id is
	 * android.R.id.content; that view's own top is included too.
	 */
	public static int getRelativeTop(View myView) {
		if (myView.getId() == android.R.id.content)
			return myView.getTop();
		else
			return myView.getTop() + getRelativeTop((View) myView.getParent());
	}

	public static int getRelativeLeft(View myView) {
		if (myView.getId() == android.R.id.content)
			return myView.getLeft();
		else
			return myView.getLeft() + getRelativeLeft((View) myView.getParent());
	}


}

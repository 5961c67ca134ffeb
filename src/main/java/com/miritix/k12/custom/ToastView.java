/*
 * Shows a short, screen-centered toast using the custom toast layout, from either a string or a
 * string resource id. With a null context, either call does nothing.
 */
package com.miritix.k12.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.miritix.k12.R;

public class ToastView {

	@SuppressLint("InflateParams")
	public static void makeText(Context context, String s) {
		if(context != null) {
			Toast result = new Toast(context);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// No parent is given, so the layout is inflated unattached and handed to the Toast as
			// its view.
			View layout = inflater.inflate(R.layout.toast, null);
			TextView tv = (TextView) layout.findViewById(R.id.tv_toast);
			tv.setText(s);
			result.setView(layout);
			result.setGravity(Gravity.CENTER, 0, 0);
			result.setDuration(Toast.LENGTH_SHORT);
			result.show();

		}
	}

	/**
	 * Same as the String overload, except that s is a string resource id passed to
	 * TextView.setText.
	 */
	public static void makeText(Context context, int s) {
		if(context != null) {
			Toast result = new Toast(context);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.toast, null);
			TextView tv = (TextView) layout.findViewById(R.id.tv_toast);
			tv.setText(s);
			result.setView(layout);
			result.setGravity(Gravity.CENTER, 0, 0);
			result.setDuration(Toast.LENGTH_SHORT);
			result.show();
		}
	}
}

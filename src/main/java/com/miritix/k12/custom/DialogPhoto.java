package com.miritix.k12.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;

import com.miritix.k12.R;
import com.miritix.k12.interfaces.PhotoSelectCallback;

/**
 * Non-cancelable chooser between taking a photo and picking from the album.
 */
public class DialogPhoto extends Dialog implements OnClickListener {

	private LinearLayout mPhotograph,mAlbum;
	private PhotoSelectCallback mCallback;
	
	public DialogPhoto(Context context , PhotoSelectCallback callback) {
		super(context, R.style.style_dialog);
		mCallback = callback;
	}

	public DialogPhoto(Context context, int theme) {
		// This constructor leaves the callback null, so tapping an option only closes the dialog.
		super(context, theme);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Back and outside taps cannot close it, so tapping an option is the only way out.
		setCancelable(false);
		setContentView(R.layout.dialog_photo);
		mPhotograph = (LinearLayout)findViewById(R.id.user_center_photograph);
		mAlbum = (LinearLayout)findViewById(R.id.user_center_photo_forsys);
		
		mPhotograph.setOnClickListener(this);
		mAlbum.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		if (mCallback == null) {
			dismiss();
			return;
		}
		switch (v.getId()) {
		case R.id.user_center_photograph:
			mCallback.onPhotograph();
			break;
		case R.id.user_center_photo_forsys:
			mCallback.onAlbum();
			break;
		default:
			break;
		}
	}

}

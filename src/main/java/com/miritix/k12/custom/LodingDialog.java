/*
 * Non-cancelable loading dialog with a title and a progress text, both given as strings. Each
 * setter stores the value and also updates the view if onCreate has already run. onCreate applies
 * any stored non-empty value, so the setters work before or after the dialog is shown.
 */
package com.miritix.k12.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.miritix.k12.R;

import org.apache.commons.lang.StringUtils;

public class LodingDialog extends Dialog {

	private String	progress;

	private String	title;

	private TextView	tv_progress;
	private TextView	tv_title;

	public LodingDialog(Context context) {
		super(context, R.style.style_dialog);
	}

	public LodingDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setCancelable(false);
		setContentView(R.layout.dialog_loding);

		tv_progress = (TextView) findViewById(R.id.tv_progress);
		if (!StringUtils.isEmpty(progress)) {
			tv_progress.setText(progress);
		}

		tv_title = (TextView) findViewById(R.id.tv_title);
		if (!StringUtils.isEmpty(title)) {
			tv_title.setText(title);
		}

	}

	/**
	 * tv_progress is null until onCreate, so the stored value is the one onCreate picks up later.
	 */
	public void setProgress(String progress) {
		this.progress = progress;
		if (tv_progress != null) {
			tv_progress.setText(progress);
		}
	}

	public void setTitle(String title) {
		this.title = title;
		if (tv_title != null) {
			tv_title.setText(title);
		}
	}
}

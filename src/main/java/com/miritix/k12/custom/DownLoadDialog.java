/*
 * Shows a non-cancelable download progress dialog. The caller pushes the percentage through
 * updateProgress. The cancel button closes the dialog and then tells the StopDownCallBack to stop
 * the download. Views are looked up only in onCreate, so the title must be set before the dialog
 * is first shown, and progress can be updated only after that.
 */
package com.miritix.k12.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miritix.k12.R;
import com.miritix.k12.interfaces.StopDownCallBack;

import org.apache.commons.lang.StringUtils;

public class DownLoadDialog extends Dialog {

	/** 显示信息 */
	private TextView				tv_title;

	/** 进度条 */
	private ProgressBar				progressBar;

	/** 进度值 */
	private TextView				progressbar_text;

	/** 取消按钮 */
	private Button					negativeBtn;

	/** 标题 */
	private String					title;

	/**
	 * Receives stopDown when the cancel button is pressed, so it must be non-null for that button
	 * to work.
	 */
	private StopDownCallBack		mCallBack;

	public DownLoadDialog(Context context, StopDownCallBack callBack) {
		super(context, R.style.style_dialog);
		this.mCallBack = callBack;
	}

	public DownLoadDialog(Context context, int theme, StopDownCallBack callBack) {
		super(context, theme);
		this.mCallBack = callBack;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_download);

		setCancelable(false);
		tv_title = (TextView) findViewById(R.id.tv_title);
		if (!StringUtils.isEmpty(title)) {
			tv_title.setText(title);
		}
		progressbar_text = (TextView) this.findViewById(R.id.progressbar_text);
		progressBar = (ProgressBar) this.findViewById(R.id.progressbar);
		// Progress is treated as a percentage: 0 to 100 fills the bar, and the same number is
		// printed with a percent sign, e.g. 42 shows "42%".
		progressBar.setMax(100);
		negativeBtn = (Button) this.findViewById(R.id.btn_cancel);
		negativeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DownLoadDialog.this.dismiss();
				mCallBack.stopDown();
			}
		});
	}

	/**
	 * Only stores the text, which onCreate copies into tv_title, so calling this after the dialog
	 * has been created has no visible effect.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * 更新进度
	 * @param progress
	 *            进度值
	 */
	public void updateProgress(int progress) {
		progressBar.setProgress(progress);
		progressbar_text.setText(progress + "%");
	}
}

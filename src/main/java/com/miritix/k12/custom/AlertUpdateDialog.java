/*
 * Shows an update dialog without a system title bar. The title, message and button listeners are
 * stored by setters and applied to the views in onCreate. A button with no listener is hidden, and
 * setTitle and setMessage made after onCreate also update the view directly.
 */
package com.miritix.k12.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.miritix.k12.R;

import org.apache.commons.lang.StringUtils;

public class AlertUpdateDialog extends Dialog {
	private Button positiveBtn,negativeBtn;
	private String title,message;
	private TextView tv_title,tv_msg;
	private View.OnClickListener positiveOnClick,negativeOnClick;
	/**
	 * Uses the app's dialog style unless a theme is given.
	 */
	public AlertUpdateDialog(Context context) {
		super(context, R.style.style_dialog);
	}

	public AlertUpdateDialog(Context context, int theme) {
		super(context, theme);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because a window feature cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_update);
		tv_title = (TextView)findViewById(R.id.tv_title);
		// An empty or null title keeps the layout's own text.
		if(!StringUtils.isEmpty(title))tv_title.setText(title);
		tv_msg = (TextView)findViewById(R.id.tv_msg);
		if(!StringUtils.isEmpty(message))tv_msg.setText(message);
		positiveBtn = (Button)findViewById(R.id.btn_positive);
		// Listeners are read only here, so they must be set before the dialog is first shown; a
		// button with none is hidden.
		if(positiveOnClick!=null){
			positiveBtn.setOnClickListener(positiveOnClick);
		}else{
			positiveBtn.setVisibility(View.GONE);
		}
		negativeBtn = (Button)findViewById(R.id.btn_cancel);
		if(negativeOnClick!=null){
			negativeBtn.setOnClickListener(negativeOnClick);
		}else{
			negativeBtn.setVisibility(View.GONE);
		}
	}
	
	public void setTitle(String title) {
		this.title = title;
		// Before onCreate the view is still null, so the value is kept and applied in onCreate.
		if(tv_title!=null)tv_title.setText(title);
	}

	public void setMessage(String message) {
		this.message = message;
		if(tv_msg!=null)tv_msg.setText(message);
	}

	/**
	 * Has no effect on a dialog already created, since the button listener is bound only in
	 * onCreate.
	 */
	public void setPositiveOnClick(View.OnClickListener positiveOnClick) {
		this.positiveOnClick = positiveOnClick;
	}
	
	public void setNegativeOnClick(View.OnClickListener negativeOnClick) {
		this.negativeOnClick = negativeOnClick;
	}
}

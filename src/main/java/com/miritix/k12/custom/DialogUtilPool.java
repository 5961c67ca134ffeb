/*
 * Builds and shows a confirm dialog with a title, a message, a confirm button and a cancel button.
 * Each button closes the dialog and then calls the matching method of the callback. The second
 * form also sets the button labels.
 */
package com.miritix.k12.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.miritix.k12.R;
import com.miritix.k12.interfaces.DialogCallbackIf;

public class DialogUtilPool {
	/**
	 * Title and message are string resource ids, not text; callbackIf must not be null, since
	 * either button calls it.
	 */
	public static void AlertConfirmDialog(Context context,int title,int message,final DialogCallbackIf callbackIf){

		final Dialog dialog = new Dialog(context,R.style.style_dialog);
		dialog.setContentView(R.layout.dialog_confirm);
		TextView titletv = (TextView)dialog.getWindow().findViewById(R.id.tv_title);
		titletv.setText(title);
		TextView messagetv = (TextView)dialog.getWindow().findViewById(R.id.tv_msg);
		messagetv.setText(message);
		Button confirmBtn = (Button)dialog.getWindow().findViewById(R.id.btn_positive);
		Button cancelBtn = (Button)dialog.getWindow().findViewById(R.id.btn_cancel); 
		confirmBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismisses before the callback, so a callback that opens another dialog does not
				// stack it over this one.
				dialog.dismiss();
				callbackIf.onConfirm();
			}
		});
		cancelBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				callbackIf.onCancel();
			}
		});
		dialog.show();
	}
	/**
	 * Same as the first form, but the cancel and confirm buttons take the given labels instead of
	 * the layout's own text.
	 */
	public static void AlertConfirmDialog(Context context,int title,int message,String cancleBtn,String subBtn,final DialogCallbackIf callbackIf){

		final Dialog dialog = new Dialog(context,R.style.style_dialog);
		dialog.setContentView(R.layout.dialog_confirm);
		TextView titletv = (TextView)dialog.getWindow().findViewById(R.id.tv_title);
		titletv.setText(title);
		TextView messagetv = (TextView)dialog.getWindow().findViewById(R.id.tv_msg);
		messagetv.setText(message);
		Button confirmBtn = (Button)dialog.getWindow().findViewById(R.id.btn_positive);
		// The label goes on the confirm button and cancleBtn goes on the cancel button, so the
		// argument order is cancel first, then confirm.
		confirmBtn.setText(subBtn);
		Button cancelBtn = (Button)dialog.getWindow().findViewById(R.id.btn_cancel); 
		cancelBtn.setText(cancleBtn);
		confirmBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				callbackIf.onConfirm();
			}
		});
		cancelBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				callbackIf.onCancel();
			}
		});
		dialog.show();
	}
}

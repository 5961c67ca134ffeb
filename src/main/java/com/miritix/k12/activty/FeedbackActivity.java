/*
 * Collects feedback text and, after the user confirms in a dialog, sends it with the stored user
 * id. Empty text is rejected with a toast before any dialog appears. A successful send shows a
 * toast and closes the screen, while errors go to the shared error handler and leave the text in
 * place. The input's border changes with focus.
 */
package com.miritix.k12.activty;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.miritix.k12.R;
import com.miritix.k12.custom.DialogUtilPool;
import com.miritix.k12.custom.TitleBarView;
import com.miritix.k12.custom.ToastView;
import com.miritix.k12.interfaces.DialogCallbackIf;
import com.miritix.k12.interfaces.ResultInterface;
import com.miritix.k12.network.v1.HttpResponseCallBackError;
import com.miritix.k12.network.v1.WebServiceIf;
import com.miritix.k12.network.v1.protocol.RequestBody;
import com.miritix.k12.utils.SharedPreferencesInfo;

public class FeedbackActivity extends BasicActivity implements View.OnClickListener {

	private TitleBarView mBarView;
	private EditText mEditText;
	private Button mButton;
	private LinearLayout mLayout;

	@Override
	protected void initVolley() {

	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.feed_back);
		mBarView = setTitleBar(R.id.feedback_titlebar, R.string.feed_back);
		mBarView.setLeftIconClickListener(this);
		mLayout = (LinearLayout) findViewById(R.id.rele_notes_ll4);
		mEditText = (EditText) findViewById(R.id.feed_back_msg);
		mButton = (Button) findViewById(R.id.feed_back_btn);
		mButton.setOnClickListener(this);
		// Swaps the surrounding layout's border drawable so the box looks highlighted while the
		// field has focus, and reverts it when focus leaves.
		mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean focus) {
				if (focus)
					mLayout.setBackgroundResource(R.drawable.layout_style_border_two);
				else
					mLayout.setBackgroundResource(R.drawable.layout_style_border);
			}
		});
	}

	@Override
	protected void getIntentParams() {

	}

	@Override
	protected void prepareData() {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.feed_back_btn:
			String feedbackMsg = mEditText.getText().toString();
			if (feedbackMsg == null || feedbackMsg.equals("")) {
				ToastView.makeText(this, R.string.send_feed_back_null);
				return;
			}
			// Sending happens only from onConfirm. Cancelling does nothing and keeps the typed
			// text.
			DialogCallbackIf callbackIf = new DialogCallbackIf() {
				@Override
				public void onConfirm() {
					feedBack();
				}

				@Override
				public void onCancel() {

				}
			};
			DialogUtilPool.AlertConfirmDialog(this,
					R.string.app_title_prompt,
					R.string.app_title_sure_feedback, callbackIf);
			break;
		case R.id.ivBack_titlebar_layout:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the text again at send time, so it posts whatever the field holds when the dialog is
	 * confirmed, together with the fixed mark "1" and the stored "id" as mid.
	 */
	protected void feedBack() {
		String id = SharedPreferencesInfo.getTagString(this, "id");
		RequestBody requestBody = new RequestBody();
		requestBody.put("mid", id);
		requestBody.put("mark", "1");
		requestBody.put("content", mEditText.getText().toString());
		WebServiceIf.sendFeedBack(this, requestBody,
				new ResultInterface<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						ToastView.makeText(FeedbackActivity.this, R.string.send_feed_back_succ);
						finish();
					}

					@Override
					public void onErrorResponse(JSONObject errorMsg) {
						HttpResponseCallBackError.doException(errorMsg, FeedbackActivity.this);
					}
				});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}

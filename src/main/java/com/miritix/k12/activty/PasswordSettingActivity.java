package com.miritix.k12.activty;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.miritix.k12.R;
import com.miritix.k12.custom.LodingDialog;
import com.miritix.k12.custom.TitleBarView;
import com.miritix.k12.custom.ToastView;
import com.miritix.k12.interfaces.ResultInterface;
import com.miritix.k12.network.v1.HttpResponseCallBackError;
import com.miritix.k12.network.v1.WebServiceIf;
import com.miritix.k12.network.v1.protocol.RequestBody;
import com.miritix.k12.utils.LogCore;
import com.miritix.k12.utils.SharedPreferencesInfo;

import org.apache.commons.lang.StringUtils;

/**
 * Changes the password of the signed-in user. It also resets a password in the forgot-password
 * flow (is_forgets=true), using the account id passed in "mids".
 */
public class PasswordSettingActivity extends BasicActivity implements
		android.view.View.OnClickListener {

	private TitleBarView mTitleBarView;
	private Button mButton;
	private EditText mOldPaw;
	private EditText mNewPaw;
	private EditText mConfirmPaw;
	private TextView mOldPawText;
	/**标记是否为找回密码*/
	private boolean isforget=false;
	private String mid;
	private LodingDialog lodingDialog;

	@Override
	protected void initVolley() {
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_password_setting);
		mTitleBarView = setTitleBar(R.id.login_setting_paw_titlebar,
				R.string.user_reset_password);
		mButton = (Button) findViewById(R.id.reset_password_btn);
		mOldPaw = (EditText) findViewById(R.id.reset_old_paw);
		mNewPaw = (EditText) findViewById(R.id.reset_new_paw);
		mConfirmPaw = (EditText) findViewById(R.id.reset_confirm_paw);
		mOldPawText = (TextView) findViewById(R.id.ps_text_oldpaw);
		mTitleBarView.setLeftIconClickListener(this);
		mButton.setOnClickListener(this);
		// In the forgot flow no old password is asked for, so its field and label are hidden.
		if (isforget) {
			mOldPaw.setVisibility(View.GONE);
			mOldPawText.setVisibility(View.GONE);
		}
	}

	@Override
	protected void getIntentParams() {
		isforget=getIntent().getBooleanExtra("is_forgets", false);
		mid=getIntent().getStringExtra("mids");
	}

	@Override
	protected void prepareData() {
		lodingDialog = new LodingDialog(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reset_password_btn:
			// The checks run in this order, and the first failure shows its message and stops. Old
			// is non-empty (normal flow only), new and confirm are non-empty, both are at least 6
			// chars, new differs from old (normal flow only), and new equals confirm.
			String oldPaw = mOldPaw.getText().toString();
			String newPaw = mNewPaw.getText().toString();
			String confirmPaw = mConfirmPaw.getText().toString();
			if (!isforget) {
				if (StringUtils.isEmpty(oldPaw)) {
					ToastView.makeText(this, R.string.register_paw_please_old);
					return;
				}
			}
			if (StringUtils.isEmpty(newPaw)) {
				ToastView.makeText(this, R.string.register_paw_please_new);
				return;
			}
			if (StringUtils.isEmpty(confirmPaw)) {
				ToastView.makeText(this, R.string.register_confirm_paw_please);
				return;
			}
			// Length is counted in chars: "12345" is rejected and "123456" passes.
			if (newPaw.length()<6) {
				ToastView.makeText(this, R.string.psw_warning);
				return;
			}
			if (confirmPaw.length()<6) {
				ToastView.makeText(this, R.string.psw_warning);
				return;
			}
			if (!isforget) {
				if (newPaw.equals(oldPaw)) {
					ToastView.makeText(this, R.string.register_paw_please_new_old);
					return;
				}
			}
			if (!newPaw.equals(confirmPaw)) {
				ToastView.makeText(this, R.string.register_paw_ones);
				return;
			}
			updata_password(oldPaw,newPaw);
			break;
		case R.id.ivBack_titlebar_layout:
			finish();
			break;
		default:
			break;
		}
	}

	
	private void updata_password(String oldPaw,String newPaw) {
		lodingDialog.setProgress("重置密码中,请稍后...");
		lodingDialog.show();
		RequestBody requestBody = new RequestBody();
		requestBody.put("newPassword", newPaw);
		// The normal change sends the stored user id with the old password. The forgot flow sends
		// mid from the intent and no old password.
		if (!isforget) {
			requestBody.put("id",
					SharedPreferencesInfo.getTagString(this, "id"));
			requestBody.put("oldPassword", oldPaw);
		} else {
			requestBody.put("id",mid);
		}
		 
		
		WebServiceIf.updatePaw(this, requestBody,
				new ResultInterface<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						lodingDialog.dismiss();
						ToastView.makeText(PasswordSettingActivity.this, R.string.input_update_paw_win);
						// After success the stored login is cleared (status 0, account, phone,
						// validId and id set to null). The user must then sign in again with the
						// new password.
						SharedPreferencesInfo.saveTagInt(
								PasswordSettingActivity.this, "login_status", 0);
						SharedPreferencesInfo.saveTagString(PasswordSettingActivity.this,"lkass_account",null);
						SharedPreferencesInfo.saveTagString(PasswordSettingActivity.this,"lkass_phone_num",null);
						SharedPreferencesInfo.saveTagString(PasswordSettingActivity.this,"validId",null);
						SharedPreferencesInfo.saveTagString(PasswordSettingActivity.this,"id",null);
						Intent intent = new Intent(PasswordSettingActivity.this,LoginActivity.class);
						startActivity(intent);
						finish();
					}

					@Override
					public void onErrorResponse(JSONObject errorMsg) {
						// The dialog is dismissed on both the success and the error path, so it
						// never stays open after a reply.
						lodingDialog.dismiss();
						HttpResponseCallBackError.doException(errorMsg,PasswordSettingActivity.this);
						LogCore.printE(errorMsg.toString());
					}
				});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}

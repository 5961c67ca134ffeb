/*
 * Button that requests an SMS verification code for the 11-character phone number in a bound
 * EditText, then counts down before allowing another request. A press sends the request to the
 * register or forgot-password endpoint, disables the button and starts a once-per-second countdown
 * driven by mHandler messages. An error from the request resets the button and marks the countdown
 * to stop at its next tick. Callers read the server reply through SmsResponseListener, and whether
 * the countdown is still running through verification_code_status.
 */
package com.miritix.k12.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.miritix.k12.R;
import com.miritix.k12.interfaces.ResultInterface;
import com.miritix.k12.network.v1.HttpResponseCallBackError;
import com.miritix.k12.network.v1.WebServiceIf;
import com.miritix.k12.network.v1.protocol.RequestBody;
import com.miritix.k12.utils.SharedPreferencesInfo;

import org.apache.commons.lang.StringUtils;

public class SmsButton extends Button {

	/** 验证码再次获取时间 */
	public static final int							SMS_COUNT					= 60;

	/**
	 * Seconds left; init resets it to SMS_COUNT and each handler tick decrements it.
	 */
	private int										count;

	/**
	 * Set when a request fails, so that the next tick ends the countdown instead of continuing it.
	 */
	private boolean									isRepeat;

	/** 验证码再次获取标记 */
	private static final int						SMS_WHAT					= 0X01;

	/** 绑定的手机号输入框 */
	private EditText								phoneEdit;

	/** 验证码是否在有效期内 */
	private boolean									effective_verification_code	= false;

	private SmsResponseListener						smsResponseListener;

	@SuppressLint("HandlerLeak")
	private Handler									mHandler					= new Handler() {
																					@Override
																					public void handleMessage(
																							Message msg) {
																						// Trace after a send: count goes from 60 to 59 on
																						// the first tick, the label shows 59秒后重发 and the
																						// next tick is scheduled one second later. When
																						// count reaches 0, or isRepeat is set, init restores
																						// the label, the clickable state and a count of 60.
																						switch (msg.what) {
																						case SMS_WHAT:
																							count--;
																							if (count > 0 && !isRepeat) {
																								effective_verification_code = true;
																								repeat(count);
																							} else {
																								effective_verification_code = false;
																								init();
																							}
																							break;
																						default:
																							break;
																						}
																					}
																				};

	public SmsButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		count = SMS_COUNT;
		isRepeat = false;
		this.setClickable(true);
		this.setText("获取验证码");
		this.setBackgroundResource(R.drawable.btns);
	}

	public void bindEditText(EditText edit) {
		this.phoneEdit = edit;
	}

	/**
	 * Consumes every touch event and sends only on ACTION_DOWN while clickable, so presses during
	 * the countdown are ignored. Since super is not called, click listeners set on this button are
	 * not triggered by touch.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (this.isClickable()) {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:// 按下事件
				sendSms();
				break;
			}
		}
		return true;
	}

	/**
	 * 发送验证码短信
	 */
	private void sendSms() {
		if (sendSmsRequest()) {
			this.setClickable(false);
			this.setBackgroundResource(R.drawable.trs_bg_press);
			// A tick still pending from a failed request would end or double this countdown.
			mHandler.removeMessages(SMS_WHAT);
			isRepeat = false;
			mHandler.sendEmptyMessage(SMS_WHAT);
		}
	}

	/**
	 * @param count
	 *            倒计时秒数
	 */
	private void repeat(int count) {
		this.setText("" + count + "秒后重发");
		Message msg = new Message();
		msg.what = SMS_WHAT;
		mHandler.sendMessageDelayed(msg, 1000);
	}

	/**
	 * 获取验证码
	 */
	public boolean sendSmsRequest() {
		boolean send_flag = false;
		if (phoneEdit == null) {
			ToastView.makeText(getContext(), "您还未绑定输入域");
		} else {
			String phone = phoneEdit.getText().toString();
			if (!StringUtils.isEmpty(phone) && phone.length() == 11) {
				RequestBody requestBody = new RequestBody();
				requestBody.put("phone", phone);
				// The stored is_register_flag chooses the endpoint; it defaults to the register
				// code request when the flag was never saved.
				boolean is_register = SharedPreferencesInfo.getTagBoolean(getContext(), "is_register_flag", true);
				if (is_register) {
					register_code(requestBody);
				} else {
					forget_code(requestBody);
				}
				// True means only that a request was dispatched; the server's answer arrives later
				// through the callbacks.
				send_flag = true;
			} else {
				ToastView.makeText(getContext(), "请输入正确的手机号码");
			}
		}
		return send_flag;
	}

	/**
	 * 忘记密码发送验证码
	 */
	private void forget_code(RequestBody requestBody) {
		WebServiceIf.forgetValidCode(getContext(), requestBody, new ResultInterface<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (smsResponseListener != null) {
					smsResponseListener.smsResponse(response);
				}
			}

			@Override
			public void onErrorResponse(JSONObject errorMsg) {
				HttpResponseCallBackError.doException(errorMsg, getContext());
				init();
				isRepeat = true;
			}
		});
	}

	/**
	 * 注册
	 */
	private void register_code(RequestBody requestBody) {
		WebServiceIf.registerValidCode(getContext(), requestBody, new ResultInterface<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (smsResponseListener != null) {
					smsResponseListener.smsResponse(response);
				}
			}

			@Override
			public void onErrorResponse(JSONObject errorMsg) {
				HttpResponseCallBackError.doException(errorMsg, getContext());
				// init restores count and clickability at once. isRepeat then makes any tick
				// already scheduled reset again rather than keep counting.
				init();
				isRepeat = true;
			}
		});
	}

	/**
	 * 短信发送回调接口
	 */
	public interface SmsResponseListener {
		void smsResponse(JSONObject jsonObject);
	}

	/**
	 * 设置短信回调接口
	 */
	public void setSmsResponseListener(SmsResponseListener smsResponseListener) {
		this.smsResponseListener = smsResponseListener;
	}

	/**
	 * 验证码在有效期内检查
	 */
	public boolean verification_code_status() {
		return effective_verification_code;
	}
}

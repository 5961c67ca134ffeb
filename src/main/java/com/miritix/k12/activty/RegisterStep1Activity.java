/*
 * Runs either account registration or the forgot-password lookup on one form, chosen by the
 * "is_register" extra. In forgot-password mode the password, confirmation, nickname and agreement
 * views are hidden, and the lower block is repositioned. The SMS button sends codes to the bound
 * phone field and reports whether the code passed. onClick checks the fields in a fixed order,
 * then calls register or forgetPaw, each of which posts to the server behind a loading dialog. On
 * success, register stores the new session in preferences and opens RelevanceActivity, while
 * forgetPaw opens PasswordSettingActivity with the user id it found.
 */
package com.miritix.k12.activty;

import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.miritix.k12.R;
import com.miritix.k12.custom.LodingDialog;
import com.miritix.k12.custom.SmsButton;
import com.miritix.k12.custom.TitleBarView;
import com.miritix.k12.custom.ToastView;
import com.miritix.k12.interfaces.ResultInterface;
import com.miritix.k12.manager.AreaManager;
import com.miritix.k12.network.v1.HttpResponseCallBackError;
import com.miritix.k12.network.v1.VolleyRequest;
import com.miritix.k12.network.v1.WebServiceIf;
import com.miritix.k12.network.v1.protocol.RequestBody;
import com.miritix.k12.utils.JsonUtils;
import com.miritix.k12.utils.LogCore;
import com.miritix.k12.utils.SharedPreferencesInfo;

import org.apache.commons.lang.StringUtils;

/**
 * 注册/忘记密码页面
 *
 */
public class RegisterStep1Activity extends BasicActivity implements View.OnClickListener {

    /**
     * Phone, SMS code, password and confirmation inputs; the last two are shown and checked only
     * in register mode.
     */
    private EditText register_phonenum, verification_code, register_paw, register_confirm_paw;

    private Button mRegisterBtn;

    private CheckBox agreement_checkbox;

    private TextView register_user_agreement, register_nice;//用户协议,用户昵称

    private SmsButton verification_btn;

    private LodingDialog lodingDialog;

    private String verifyId;// 短信接口返回的验证码

    /**
     * Selects register or forgot-password mode. getIntentParams sets it from "is_register", true
     * when the extra is missing. initLayout reads it, so the layout matches the extra only if
     * getIntentParams has run first.
     */
    private boolean isRegister = false;    //判断是否注册,默认是
    private LinearLayout layout;
    private TitleBarView titleBarView;

    @Override
    protected void initVolley() {

    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_register1);

        register_phonenum = (EditText) findViewById(R.id.register_phonenum);
        verification_code = (EditText) findViewById(R.id.verification_code_edit);// 验证码
        verification_btn = (SmsButton) findViewById(R.id.verification_code_btn);
        register_paw = (EditText) findViewById(R.id.sub_register_paw);// 密码控件
        register_confirm_paw = (EditText) findViewById(R.id.sub_register_confim_paw);// 确定密码控件
        agreement_checkbox = (CheckBox) findViewById(R.id.agreement_checkbox);
        register_user_agreement = (TextView) findViewById(R.id.register_user_agreement);// 注册用户协议
        mRegisterBtn = (Button) findViewById(R.id.registerBtn);
        register_nice = (TextView) findViewById(R.id.register_nice);
        layout = (LinearLayout) findViewById(R.id.lee_bus_register_ll5);
        //设置电话号码输入类型
        register_phonenum.setInputType(InputType.TYPE_CLASS_PHONE);

        mRegisterBtn.setOnClickListener(this);
        agreement_checkbox.setOnClickListener(this);
        register_user_agreement.setOnClickListener(this);

        if (isRegister) {
            // 注册
            titleBarView = setTitleBar(R.id.register_user_titlebar, R.string.register_title);
        } else {
            titleBarView = setTitleBar(R.id.register_user_titlebar, R.string.user_login_modle_forgetpaws);
            register_user_agreement.setVisibility(View.GONE);
            agreement_checkbox.setVisibility(View.GONE);
            register_nice.setVisibility(View.GONE);
            register_paw.setVisibility(View.GONE);
            register_confirm_paw.setVisibility(View.GONE);

            // With the middle rows hidden, the remaining block is placed directly below
            // lee_bus_register_ll2 with a top margin of 40; setMargins takes pixels, not dp.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, R.id.lee_bus_register_ll2);
            params.setMargins(0, 40, 0, 0);
            layout.setLayoutParams(params);
        }
        titleBarView.setLeftIconVisibility(true);
        titleBarView.setLeftIconClickListener(this);
    }

    @Override
    protected void getIntentParams() {
        isRegister = getIntent().getBooleanExtra("is_register", true);
    }

    @Override
    protected void prepareData() {
        lodingDialog = new LodingDialog(this);
        // Binding lets the SMS button read the phone number it sends the code to.
        verification_btn.bindEditText(register_phonenum);
        //使用接口回调
        verification_btn.setSmsResponseListener(new SmsButton.SmsResponseListener() {
            @Override
            public void smsResponse(JSONObject json) {
                // Keeps the "code" field of each SMS response, overwriting any earlier one.
                verifyId = JsonUtils.parserJSONObject(json, "code");
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack_titlebar_layout:
                // Cancels every pending request through the shared VolleyRequest before closing
                // the screen.
                VolleyRequest.getInstance().cancelAll();
                finish();
                break;
            case R.id.registerBtn:// 注册按钮
                String register_phonenum_value = register_phonenum.getText().toString();
                String verification_code_value = verification_code.getText().toString();
                String register_paw_value = register_paw.getText().toString();
                String register_confirm_paw_value = register_confirm_paw.getText().toString();
                // The two modes differ here only in the prompt shown for a missing phone number.
                if (isRegister) {
                    if (StringUtils.isEmpty(register_phonenum_value)) {
                        ToastView.makeText(this, R.string.register_tellphone_please);
                        return;
                    }
                } else {
                    if (StringUtils.isEmpty(register_phonenum_value)) {
                        ToastView.makeText(this, R.string.register_tellphone_please_frog);
                        return;
                    }
                }

                // Checks stop at the first failure and show a toast. The order is: phone, code,
                // the SMS button's verification state, then in register mode a password of at
                // least 6 characters, a confirmation that is present and equal, and a ticked
                // agreement.
                if (StringUtils.isEmpty(verification_code_value)) {
                    ToastView.makeText(this, R.string.register_excode_please);
                    return;
                }
                /**
                 * 获取验证按钮的状态,按钮状态为true表示已经通过验证码验证状态;false表示还未通过
                 */
                if (!verification_btn.verification_code_status()) {
                    ToastView.makeText(this, R.string.register_verification_please);
                    return;
                }
                if (isRegister) {
                    // For example, "12345" (5 characters) is refused and "123456" passes.
                    if (TextUtils.isEmpty(register_paw_value) || register_paw_value.length() < 6) {
                        ToastView.makeText(this, R.string.psw_warning);
                        return;
                    }
                    if (StringUtils.isEmpty(register_confirm_paw_value)) {
                        ToastView.makeText(this, R.string.register_confirm_paw_please);
                        return;
                    }
                    if (!register_paw_value.equals(register_confirm_paw_value)) {
                        ToastView.makeText(this, R.string.register_paw_ones);
                        return;
                    }
                    if (!agreement_checkbox.isChecked()) {
                        ToastView.makeText(this, R.string.register_agreement_please);
                        return;
                    }
                }

                if (isRegister) {
                    register(register_phonenum_value, register_paw_value);
                } else {
                    forgetPaw(register_phonenum_value);
                }
                break;
        }
    }

    /**
     * 忘记密码
     *
     * @param register_phonenum_value
     */
    private void forgetPaw(final String register_phonenum_value) {
        // Sends the typed code and the phone number; the reply's "id" field is read as the
        // matching user id.
        lodingDialog.setProgress("提取用户信息中,请稍后...");
        lodingDialog.show();
        RequestBody body = new RequestBody();
        body.put("code", verification_code.getText().toString());
        body.put("phone", register_phonenum_value);
        WebServiceIf.forgetValidUser(this, body, new ResultInterface<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                lodingDialog.dismiss();
                String ids = response.getString("id");
                // An empty id is reported as a failure. Otherwise the id goes to
                // PasswordSettingActivity with is_forgets set, and this screen stays open behind
                // it.
                if (ids.equals("")) {
                    ToastView.makeText(RegisterStep1Activity.this, "提取用户信息失败");
                } else {
                    Intent intent = new Intent(RegisterStep1Activity.this, PasswordSettingActivity.class);
                    intent.putExtra("is_forgets", true);
                    intent.putExtra("mids", ids);
                    RegisterStep1Activity.this.startActivity(intent);
                }
            }

            @Override
            public void onErrorResponse(JSONObject errorMsg) {
                lodingDialog.dismiss();
                // Shared error handling runs first, then the error is logged and a failure toast
                // is shown.
                HttpResponseCallBackError.doException(errorMsg, RegisterStep1Activity.this);
                LogCore.printE(errorMsg.toString());
                ToastView.makeText(RegisterStep1Activity.this, "提取用户信息失败");
            }
        });
    }

    /**
     * 注册方法
     *
     * @param register_paw_value      密码控件的值
     * @param register_phonenum_value 电话号码控件的值
     */
    private void register(final String register_phonenum_value, final String register_paw_value) {

        lodingDialog.setProgress("注册中 请稍后...");
        lodingDialog.show();
        // Registration sends the phone, the password and the code typed into verification_code.
        RequestBody body = new RequestBody();
        body.put("phone", register_phonenum_value);
        body.put("password", register_paw_value);
        body.put("code", verification_code.getText().toString());
        WebServiceIf.register(this, body, new ResultInterface<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                lodingDialog.dismiss();
                ToastView.makeText(RegisterStep1Activity.this, R.string.register_student);
                // Saves the new account as logged in: the returned id, login status 1, the phone
                // number and the message defaults. It also saves chat credentials, with the
                // username equal to that same id and the password set to the fixed
                // Globals.CHAT_PASSWORD.
                SharedPreferencesInfo.saveTagString(RegisterStep1Activity.this, "id",
                        response.getString("id"));
                SharedPreferencesInfo.saveTagInt(RegisterStep1Activity.this, "login_status",
                        1);// 账号登录
                SharedPreferencesInfo.saveTagString(RegisterStep1Activity.this, "lkass_phone_num",
                        register_phonenum_value);
                SharedPreferencesInfo
                        .saveTagInt(RegisterStep1Activity.this, "user_msg", 0);// 默认消息
                SharedPreferencesInfo.saveTagBoolean(RegisterStep1Activity.this, "msg_is_voice", true);
                SharedPreferencesInfo.saveTagBoolean(RegisterStep1Activity.this, "msg_is_vibrate", true);
                //tim-用户名与userId相同
                SharedPreferencesInfo.saveTagString(RegisterStep1Activity.this, "username",
                        response.getString("id"));
                //tim-设置固定密码
                SharedPreferencesInfo.saveTagString(RegisterStep1Activity.this, "pwd",
                        com.miritix.k12.Globals.CHAT_PASSWORD);

                Intent intent = new Intent(RegisterStep1Activity.this, RelevanceActivity.class);
                startActivity(intent);
                // Finishing removes this form from the back stack, so Back from RelevanceActivity
                // does not return here.
                finish();
            }

            @Override
            public void onErrorResponse(JSONObject errorMsg) {
                // Only the shared handler and a log run here; unlike forgetPaw, no extra toast is
                // shown.
                lodingDialog.dismiss();
                HttpResponseCallBackError.doException(errorMsg, RegisterStep1Activity.this);
                LogCore.printE(errorMsg.toString());
            }
        });
        // Runs as soon as the request is queued, without waiting for its result, so area data is
        // initialised whether registration succeeds or not.
        AreaManager.getInstance().init(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}

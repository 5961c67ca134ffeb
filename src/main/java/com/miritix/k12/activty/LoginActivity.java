/*
 * Logs a user in by phone number and password, then routes onward based on the student linked to
 * that user. onClick checks the input and calls login, which posts the credentials. On success it
 * stores the user record and settings and calls queryStudent. A found student is stored and leads
 * to MainActivity, while error code Ex010601 leads to RelevanceActivity. The loading dialog stays
 * open across both requests until a callback ends the chain. Register and forgot-password both
 * open RegisterStep1Activity and pass the mode as a preference and an extra.
 */
package com.miritix.k12.activty;

import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.miritix.k12.Globals;
import com.miritix.k12.R;
import com.miritix.k12.custom.LodingDialog;
import com.miritix.k12.custom.TitleBarView;
import com.miritix.k12.custom.ToastView;
import com.miritix.k12.interfaces.ResultInterface;
import com.miritix.k12.manager.AreaManager;
import com.miritix.k12.manager.UserManager;
import com.miritix.k12.model.StudentBody;
import com.miritix.k12.model.UserBody;
import com.miritix.k12.network.v1.HttpResponseCallBackError;
import com.miritix.k12.network.v1.WebServiceIf;
import com.miritix.k12.network.v1.protocol.RequestBody;
import com.miritix.k12.utils.ExitUtil;
import com.miritix.k12.utils.LogCore;
import com.miritix.k12.utils.PhoneNumberUtil;
import com.miritix.k12.utils.SharedPreferencesInfo;

/**
 * 登录界面
 * 
 */
public class LoginActivity extends BasicActivity implements View.OnClickListener {
	private Button loginBtn; // 登录
	private TextView register; // 用户注册
	private TextView forgetpaw; // 忘记密码
	private EditText username; //用户名
	private EditText password;//密码
	private LodingDialog lodingDialog;// 加载框
	private TitleBarView titleBarView;//标题栏

	@Override
	protected void initVolley() {
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_login);
		loginBtn = (Button) findViewById(R.id.loginBtn);
		register = (TextView) findViewById(R.id.register);
		username = (EditText) findViewById(R.id.user_phone_num);
		password = (EditText) findViewById(R.id.user_passworld);
		forgetpaw = (TextView) findViewById(R.id.forget_paw);

		titleBarView = setTitleBar(R.id.login_user_titlebar, R.string.hiht_login_btn);
		// setTitleBar turns the back icon on, so it is hidden again here.
		titleBarView.setLeftIconVisibility(false);
		username.setInputType(InputType.TYPE_CLASS_PHONE);// 手机
		loginBtn.setOnClickListener(this);
		register.setOnClickListener(this);
		forgetpaw.setOnClickListener(this);

	}

	@Override
	protected void getIntentParams() {
	}

	@Override
	protected void prepareData() {
		// Created once and reused for every login attempt. login shows it, and the response
		// callbacks dismiss it.
		lodingDialog = new LodingDialog(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loginBtn: // 登录
			String phoneNum = username.getText().toString().trim();//手机号码
			String paw = password.getText().toString().trim();//密码;

			// A rejected number ends the click with no message from this method. The password is
			// checked only after the number passes, and after trimming it needs at least 6
			// characters, so "abc12" is refused with a toast.
			if(PhoneNumberUtil.verifyPhoneNum(phoneNum, this)){//核对是否满足手机号码规则

				if(TextUtils.isEmpty(paw)||paw.length()<6){
					ToastView.makeText(this, R.string.psw_warning);//密码警告;
					return;
				}

				login(phoneNum,paw);
			}

			break;
		case R.id.register: // 用户注册
			// Register and forgot-password open the same screen. The mode goes both into this
			// stored flag and into the is_register extra: true here, false below.
			SharedPreferencesInfo.saveTagBoolean(this, "is_register_flag", true);
			//注册
			Intent intent = new Intent(LoginActivity.this, RegisterStep1Activity.class);
			intent.putExtra("is_register", true);
			startActivity(intent);

			break;
		case R.id.forget_paw: // 忘记密码
			SharedPreferencesInfo.saveTagBoolean(this, "is_register_flag", false);
			//忘记密码
			Intent forget = new Intent(LoginActivity.this, RegisterStep1Activity.class);
			forget.putExtra("is_register", false);
			startActivity(forget);

			break;
		default:
			break;
		}
	}

	private void login(final String phoneNum, String paw){

		//验证登录中弹出框
		lodingDialog.setProgress("登录中 请稍后...");
		lodingDialog.show();

		RequestBody requestBody=new RequestBody();
		requestBody.put("phone", phoneNum);
		requestBody.put("password", paw);

		//登录
		WebServiceIf.login(this, requestBody, new ResultInterface<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// A null conversion means no usable user came back. The dialog is closed here only
				// on that path; otherwise it stays up until queryStudent's callback.
				UserBody user = JSON.toJavaObject(response, UserBody.class);
				if (user == null){
					lodingDialog.dismiss();
					ToastView.makeText(LoginActivity.this, R.string.hiht_login_btn_error);//登录失败
				}else{
					//初始化用户
					UserManager.getInstance().initUser(LoginActivity.this, response);
					// Clears validId, then records the account, an avatar URL built as
					// Globals.SERVER_URL plus the head path, the phone number, the id and a
					// login_status of 1. The "username" key stores the user id, not the account
					// name.
					SharedPreferencesInfo.saveTagString(LoginActivity.this, "validId", null);
					SharedPreferencesInfo.saveTagString(LoginActivity.this, "lkass_account", user.getUsername());// 用户名
					SharedPreferencesInfo.saveTagString(LoginActivity.this, "user_head_icon", Globals.SERVER_URL+user.getHead());//头像
					SharedPreferencesInfo.saveTagString(LoginActivity.this, "lkass_phone_num", phoneNum);//手机号码
					SharedPreferencesInfo.saveTagString(LoginActivity.this, "id", user.getId());
					SharedPreferencesInfo.saveTagInt(LoginActivity.this,"login_status",1);
					SharedPreferencesInfo.saveTagBoolean(LoginActivity.this, "msg_is_voice", true);
					SharedPreferencesInfo.saveTagBoolean(LoginActivity.this, "msg_is_vibrate", true);
					SharedPreferencesInfo.saveTagString(LoginActivity.this, "username", user.getId());
					SharedPreferencesInfo.saveTagString(LoginActivity.this, "pwd", Globals.CHAT_PASSWORD);

					//查询学生
					queryStudent(user.getId());
				}
			}
			@Override
			public void onErrorResponse(JSONObject errorMsg) {
				// A failed login closes the dialog, passes the error to the shared handler and
				// logs it. The screen stays open for another try.
				lodingDialog.dismiss();
				HttpResponseCallBackError.doException(errorMsg,LoginActivity.this);//错误异常处理
				LogCore.printE(errorMsg.toString());
			}
		});
	}


	/**
	 * 查询学生
	 * @param uid
	 */
	private void queryStudent(String uid) {
		RequestBody requestBody = new RequestBody();
		requestBody.put("memberId", uid);
		WebServiceIf.querySerachRelStudent(this, requestBody, new ResultInterface<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// Dismissed before parsing, so every outcome of this request, including the null
				// case below, closes the dialog.
				lodingDialog.dismiss();
				String data = response.getString("result");
				// A missing or empty result makes stu null: login fails and the screen stays.
				StudentBody stu = JSON.toJavaObject(JSON.parseObject(data), StudentBody.class);
				if (stu == null) {
					ToastView.makeText(LoginActivity.this, R.string.hiht_login_btn_error);
					return;
				}

				// Each student field is stored under its own key, and is_relation_stu 1 marks a
				// linked student. Then MainActivity opens and this screen finishes.
				SharedPreferencesInfo.saveTagString(LoginActivity.this, "student_sno", stu.getId());
				SharedPreferencesInfo.saveTagString(LoginActivity.this, "school_id", stu.getSchoolId());
				SharedPreferencesInfo.saveTagString(LoginActivity.this, "classes_id", stu.getClassId());
				SharedPreferencesInfo.saveTagString(LoginActivity.this, "school_code", stu.getSchoolCode());
				SharedPreferencesInfo.saveTagString(LoginActivity.this, "school_name", stu.getSchoolName());
				SharedPreferencesInfo.saveTagString(LoginActivity.this, "student_id", stu.getStudentId());
				SharedPreferencesInfo.saveTagString(LoginActivity.this, "student_name", stu.getName());
				SharedPreferencesInfo.saveTagString(LoginActivity.this, "student_grade", stu.getGrade());
				SharedPreferencesInfo.saveTagString(LoginActivity.this, "student_bclass", stu.getBclass());
				SharedPreferencesInfo.saveTagString(LoginActivity.this, "student_address", stu.getAddress());
				SharedPreferencesInfo.saveTagString(LoginActivity.this, "student_age", stu.getAge());
				SharedPreferencesInfo.saveTagString(LoginActivity.this, "student_birthday", stu.getBirthday());
				SharedPreferencesInfo.saveTagString(LoginActivity.this, "student_gender", stu.getGender());
				SharedPreferencesInfo.saveTagString(LoginActivity.this, "student_teacherId", stu.getTeacherId());
				SharedPreferencesInfo.saveTagInt(LoginActivity.this, "is_relation_stu", 1);

				Intent intent = new Intent(LoginActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
			@Override
			public void onErrorResponse(JSONObject errorMsg) {
				lodingDialog.dismiss();
				HttpResponseCallBackError.doException(errorMsg,LoginActivity.this);//错误异常处理
				LogCore.printE(errorMsg.toString());
				//步骤1：关联学生
				if ("Ex010601".equals(errorMsg.getString("errCode"))){
					AreaManager.getInstance().init(LoginActivity.this);// 初始areaBodyList
					SharedPreferencesInfo.saveTagInt(LoginActivity.this, "is_relation_stu", 0);
					Intent intent = new Intent(LoginActivity.this, RelevanceActivity.class);
					startActivity(intent);

				}
			}
		});
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs the normal back handling first, then exits through ExitUtil with true.
		ExitUtil.getInstance(this).exit(true);
	}
}

/*
 * Lets a logged-in member bind a student by choosing an area, then a school in that area, then
 * entering a student number. prepareData builds the area from the device's map location and
 * queries schools for it. Picking another area in ProvincesCitiesActivity runs the query again,
 * and RequestSchoolActivity returns the chosen school. Submitting asks for confirmation;
 * binding_student then posts the binding, and queryStudent fetches the bound student, stores its
 * fields in shared preferences and opens MainActivity. These steps share school_list,
 * school_list_loaded, schoolBody, location and mSelectCity, and leaving by back or the title bar
 * returns to LoginActivity.
 */
package com.miritix.k12.activty;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.miritix.k12.R;
import com.miritix.k12.custom.DialogUtilPool;
import com.miritix.k12.custom.LodingDialog;
import com.miritix.k12.custom.TitleBarView;
import com.miritix.k12.custom.ToastView;
import com.miritix.k12.interfaces.DialogCallbackIf;
import com.miritix.k12.interfaces.ResultInterface;
import com.miritix.k12.map.MapLocation;
import com.miritix.k12.model.SchoolBody;
import com.miritix.k12.model.StudentBody;
import com.miritix.k12.network.v1.HttpResponseCallBackError;
import com.miritix.k12.network.v1.WebServiceIf;
import com.miritix.k12.network.v1.protocol.RequestBody;
import com.miritix.k12.utils.LogCore;
import com.miritix.k12.utils.SharedPreferencesInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class RelevanceActivity extends BasicActivity implements
		View.OnClickListener {

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
	 * the area picker's result from the school picker's.
	 */
	private static final int GET_AREA_CODE = 1;
	private static final int REQUEST_SCHOOL_CODE = 2;

	private LodingDialog lodingDialog;
	
	private TextView schArea;
	private TextView schName;
	private TextView title_str;
	private Button sub_btn;
	private EditText studentNo;
	private LinearLayout mAreas;
	private LinearLayout mSchoolName;
	/**
	 * Slash-separated province/city/district from the map location; it is the default "addr" for
	 * the school query and is compared with a picked area.
	 */
	private String location;
	/**
	 * Schools from the latest area query, replaced on each response; it is cast to Serializable
	 * when handed to RequestSchoolActivity.
	 */
	private List<SchoolBody> school_list;
	/**
	 * The school picked in RequestSchoolActivity; binding_student sends its id.
	 */
	private SchoolBody schoolBody;
	private boolean is_default_area = true;       // 默认是否为用户当前所在地区查询学校
	/**
	 * False while the last school query returned no parseable list; the school picker is then
	 * blocked with a toast until a later query returns one.
	 */
	private boolean school_list_loaded = true;
	/**
	 * Area picked in ProvincesCitiesActivity with its last character removed; it is sent as "addr"
	 * once is_default_area is false.
	 */
	private String mSelectCity;
	
	private TitleBarView titleBarView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initVolley() {
		
	}

	@Override
	protected void initLayout() {
		// Pan mode moves the window to keep the focused student number field visible when the
		// keyboard opens, instead of resizing the layout.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_relevance);
		titleBarView=setTitleBar(R.id.relevance_titlebar,R.string.relation_title);
		sub_btn = (Button) findViewById(R.id.completeRel);
		studentNo = (EditText) findViewById(R.id.student_snos);
		title_str = (TextView) findViewById(R.id.user_current_location_title);
		schArea = (TextView) findViewById(R.id.school_area_text);
		schName = (TextView) findViewById(R.id.school_name_text);
		mAreas = (LinearLayout) findViewById(R.id.school_areas_text_linl);
		mSchoolName = (LinearLayout) findViewById(R.id.school_name_text_linl);
		titleBarView.setLeftIconClickListener(this);
		sub_btn.setOnClickListener(this);
		mAreas.setOnClickListener(this);
		mSchoolName.setOnClickListener(this);
	}

	@Override
	protected void getIntentParams() {

	}

	@Override
	protected void prepareData() {
		// The dialog and list must exist before get_area_school runs below, because it shows the
		// dialog and its callbacks replace the list.
		lodingDialog=new LodingDialog(this);
		school_list = new ArrayList<SchoolBody>();
		String Province = MapLocation.getInstance().getProvince();
		String City = MapLocation.getInstance().getCity();
		String District = MapLocation.getInstance().getDistrict();

		StringBuffer locArea = new StringBuffer();

		locArea.append(Province);
		locArea.append("/");
		locArea.append(City);
		locArea.append("/");
		locArea.append(District);

		// The label drops the separators while location keeps them; for example, parts "A", "B"
		// and "C" give location "A/B/C" and the shown text "ABC".
		schArea.setText(locArea.toString().replaceAll("/", ""));
		location = locArea.toString();
		
		//内容源自网络
		get_area_school();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.school_areas_text_linl:
			// From here on every school query uses mSelectCity instead of the device location,
			// even if the picker comes back without an area.
			is_default_area = false;
			Intent intent = new Intent(this, ProvincesCitiesActivity.class);
			startActivityForResult(intent, GET_AREA_CODE);
			break;
		case R.id.school_name_text_linl:
			// The flag is tested first so that size() is not reached on the null list left by an
			// unparseable response; an empty list after a failed query also blocks the picker.
			if(!school_list_loaded || school_list.size()==0){
				ToastView.makeText(this, R.string.not_found_area_school);
			} else {
				Intent myintent = new Intent(this, RequestSchoolActivity.class);
				Bundle mBundle = new Bundle();
				// The list goes under "mshool_list" inside the "mbundle" extra, the keys
				// RequestSchoolActivity reads.
				mBundle.putSerializable("mshool_list", (Serializable) school_list);
				myintent.putExtra("mbundle", mBundle);
				startActivityForResult(myintent, REQUEST_SCHOOL_CODE);
			}
			break;
		// 点击提交
		case R.id.completeRel:
			// 学校名称为空
			if (StringUtils.isEmpty(schName.getText().toString())){
				ToastView.makeText(this, R.string.school_not_null);
			} else if (StringUtils.isEmpty(studentNo.getText().toString())) { 
				ToastView.makeText(this, R.string.student_no_not_null);
			} else {
				DialogCallbackIf callbackIf=new DialogCallbackIf() {
					
					@Override
					public void onConfirm() 
					{
						binding_student();
					}
					
					@Override
					public void onCancel() 
					{
						
					}
				};
				DialogUtilPool.AlertConfirmDialog(this,R.string.app_title_prompt,R.string.relation_title_qur,callbackIf);
			}
			break;
			// The title bar's back icon leaves the same way onBackPressed does, to the login
			// screen.
			case R.id.ivBack_titlebar_layout:{
				// 取消关联, 跳转到登录界面
				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivity(loginIntent);
				finish();
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		// After the default back handling, the login screen is started and this activity finished.
		super.onBackPressed();
		// 取消关联, 跳转到登录界面
		Intent loginIntent = new Intent(this, LoginActivity.class);
		startActivity(loginIntent);
		finish();
	}

	/**
	 * Activity的回调为intent
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A picker closed without a choice returns no data, so nothing changes and no query runs.
		if (data != null) {
			super.onActivityResult(requestCode, resultCode, data);

			if (requestCode == GET_AREA_CODE) {
				mSelectCity = data.getStringExtra("cityname");
				// Drops the last character of the returned name; for example, "A/B/C/" becomes
				// "A/B/C", which equals location when the device's own area is picked and so
				// selects the location title.
				mSelectCity = mSelectCity.substring(0, mSelectCity.length() - 1);
				schArea.setText(mSelectCity.replaceAll("/", ""));
				if (mSelectCity.equals(location)) {
					title_str.setText(R.string.relation_title_loc);
				} else {
					title_str.setText(R.string.relation_title_select);
				}
				get_area_school();
			}

			if (requestCode == REQUEST_SCHOOL_CODE) {
				// Reads the "mSchoolBody" entry of the "mSchoolBundle" extra that
				// RequestSchoolActivity sets on item click.
				schoolBody = (SchoolBody) data.getBundleExtra("mSchoolBundle").getSerializable("mSchoolBody");
				schName.setText(schoolBody.getName());
			}
		}
	}

	/**
	 * 按地区获取学校列表
	 */
	private void get_area_school() {
		lodingDialog.setProgress("获取学校信息中,请稍后...");
		lodingDialog.show();
		RequestBody requestBody = new RequestBody();
		// Uses the device location until the user has opened the area picker, and the picked area
		// after that.
		if(is_default_area){
			requestBody.put("addr", location);
		} else {
			requestBody.put("addr", mSelectCity);
		}
		WebServiceIf.getSchoolByArea(this, requestBody,
				new ResultInterface<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				lodingDialog.dismiss();
				// The school list arrives as a JSON string in the "result" field.
				String data = response.getString("result");
				//解析SchoolBody通过fastjson
				school_list = JSON.parseArray(data, SchoolBody.class);
				// A missing result gives a null list and blocks the picker until a query returns one.
				if(school_list==null){
					school_list_loaded=false;
				}else{
					school_list_loaded=true;
				}
			}

			@Override
			public void onErrorResponse(JSONObject errorMsg) {
				lodingDialog.dismiss();
				HttpResponseCallBackError.doException(errorMsg, RelevanceActivity.this);
				school_list = new ArrayList<SchoolBody>(); // the previous area's schools are not offered
			}
		});
	}

	/**
	 * 关联登陆用户
	 */

	private void binding_student() {
		lodingDialog.setProgress("关联学生信息中,请稍后...");
		lodingDialog.show();
		// The number and member id are read when binding starts; memberId is final so the callback
		// can pass it on to queryStudent.
		final String studentno = studentNo.getText().toString();
		final String memberId = SharedPreferencesInfo.getTagString(this,
				"id");

		// 绑定学生方法
		RequestBody requestBody = new RequestBody();
		// schoolBody is the school last returned from RequestSchoolActivity; the submit check only
		// looks at the name shown for it.
		requestBody.put("schoolId", schoolBody.getId()); // 传该学生学校Id
		requestBody.put("number", studentno);
		requestBody.put("memberId", memberId);
		WebServiceIf.bindRelationStu(this, requestBody,
				new ResultInterface<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						lodingDialog.dismiss();
						// The loading dialog is closed here although queryStudent still runs; its
						// callbacks dismiss it again.
						queryStudent(memberId); //获取关联后的学生信息
					}

					@Override
					public void onErrorResponse(JSONObject errorMsg) {
						lodingDialog.dismiss();
						HttpResponseCallBackError.doException(errorMsg, RelevanceActivity.this);
						LogCore.printE(errorMsg.toString());
					}
				});
	}

	/**
	 * 绑定后查询学生信息
	 * @param memberId
	 */
	private void queryStudent(final String memberId) {
		RequestBody requestBody = new RequestBody();
		requestBody.put("memberId", memberId);
		WebServiceIf.querySerachRelStudent(this, requestBody,
				new ResultInterface<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						lodingDialog.dismiss();
						String data=response.getString("result");
						// "result" is a JSON string parsed into a StudentBody; a null result shows
						// a no-data toast and leaves the member on this screen.
						StudentBody stu=JSON.toJavaObject(JSON.parseObject(data),StudentBody.class);
						if (stu == null) {
							ToastView.makeText(RelevanceActivity.this, R.string.no_data_database);
							return;
						}
						// Each student field is stored under its own shared-preferences key, and
						// other screens read these keys; for example, SafetyActivity reads
						// "student_id".
						SharedPreferencesInfo.saveTagString(RelevanceActivity.this, "student_sno", stu.getId());
						SharedPreferencesInfo.saveTagString(RelevanceActivity.this, "school_id",stu.getSchoolId());
						SharedPreferencesInfo.saveTagString(RelevanceActivity.this, "classes_id",stu.getClassId());
						SharedPreferencesInfo.saveTagString(RelevanceActivity.this, "school_code",stu.getSchoolCode());
						SharedPreferencesInfo.saveTagString(RelevanceActivity.this, "school_name",stu.getSchoolName());
						SharedPreferencesInfo.saveTagString(RelevanceActivity.this, "student_id",stu.getStudentId());
						SharedPreferencesInfo.saveTagString(RelevanceActivity.this,"student_name",stu.getName());
						SharedPreferencesInfo.saveTagString(RelevanceActivity.this, "student_grade",stu.getGrade());
						SharedPreferencesInfo.saveTagString(RelevanceActivity.this, "student_bclass",stu.getBclass());
						SharedPreferencesInfo.saveTagString(RelevanceActivity.this, "student_address",stu.getAddress());
						SharedPreferencesInfo.saveTagString(RelevanceActivity.this, "student_age",stu.getAge());
						SharedPreferencesInfo.saveTagString(RelevanceActivity.this, "student_birthday",stu.getBirthday());
						SharedPreferencesInfo.saveTagString(RelevanceActivity.this,"student_gender",stu.getGender());
						SharedPreferencesInfo.saveTagString(RelevanceActivity.this,"student_teacherId",stu.getTeacherId());
						// Written after every student field, so the flag is set only once those
						// are stored.
						SharedPreferencesInfo.saveTagInt(RelevanceActivity.this, "is_relation_stu",1);

						Intent intent = new Intent(RelevanceActivity.this,
								MainActivity.class);
						startActivity(intent);
						finish();
					}
					// Here the binding request has already succeeded, but nothing is stored
					// locally and the screen stays open.
					@Override
					public void onErrorResponse(JSONObject errorMsg) {
						lodingDialog.dismiss();
						HttpResponseCallBackError.doException(errorMsg, RelevanceActivity.this);
					}
				});
	}

}

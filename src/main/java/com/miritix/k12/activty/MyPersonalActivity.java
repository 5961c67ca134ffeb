package com.miritix.k12.activty;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miritix.k12.R;
import com.miritix.k12.custom.TitleBarView;
import com.miritix.k12.db.DictionariesCacheDao;
import com.miritix.k12.utils.SharedPreferencesInfo;
import com.miritix.k12.utils.networkImgLoader.ImageLoader;

/**
 * Shows the student profile from values stored in SharedPreferences; nothing is fetched from the
 * network here.
 */
public class MyPersonalActivity extends BasicActivity implements
		android.view.View.OnClickListener {

	private TitleBarView titleBarView;
	private ImageView user_msg_ulogo;
	private TextView user_student_name;
	private TextView user_student_sex;
	private TextView user_student_age;
	private TextView user_student_class_name;
	private TextView user_student_school;
	private TextView user_student_addr;
	private TextView user_student_phone;
	private DictionariesCacheDao dictionariesCacheDao;

	protected void onCreate(Bundle savedInstanceState) {
		// prepareData reads this field, and it is set before super.onCreate runs.
		dictionariesCacheDao = DictionariesCacheDao.getInstance(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initVolley() {
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_my_personal_info);
		user_msg_ulogo = (ImageView) findViewById(R.id.user_msg_ulogo);
		user_student_name = (TextView) findViewById(R.id.user_student_name);
		user_student_sex = (TextView) findViewById(R.id.user_student_sex);
		user_student_age = (TextView) findViewById(R.id.user_student_age);
		user_student_class_name = (TextView) findViewById(R.id.user_student_class_name);
		user_student_school = (TextView) findViewById(R.id.user_student_school);
		user_student_addr = (TextView) findViewById(R.id.user_student_addr);
		user_student_phone = (TextView) findViewById(R.id.user_student_phone);
		titleBarView = setTitleBar(R.id.user_umasg_titlebar,
				R.string.user_student_msg);
		titleBarView.setLeftIconClickListener(this);
	}

	@Override
	protected void getIntentParams() {

	}

	@Override
	protected void prepareData() {

		user_student_name.setText(SharedPreferencesInfo.getTagString(this,
				"student_name"));
		user_student_age.setText(SharedPreferencesInfo.getTagString(this,
				"student_age") + "岁");
		user_student_school.setText(SharedPreferencesInfo.getTagString(this,
				"school_name"));
		user_student_addr.setText(SharedPreferencesInfo.getTagString(this,
				"student_address"));
		user_student_phone.setText(SharedPreferencesInfo.getTagString(this,
				"lkass_phone_num"));

		// Cleared before the dictionary lookups so old text does not stay if a lookup is slow.
		user_student_sex.setText("");
		user_student_class_name.setText("");
		String mStuSex = SharedPreferencesInfo.getTagString(this,
				"student_gender");
		String mStuGrade = SharedPreferencesInfo.getTagString(this,
				"student_grade");
		String mStuClass = SharedPreferencesInfo.getTagString(this,
				"student_bclass");
		// Gender, grade and class are stored as codes and turned into display text through the
		// dictionary cache.
		mStuSex = dictionariesCacheDao.getDictionariesCache(mStuSex, true);
		mStuGrade = dictionariesCacheDao.getDictionariesCache(mStuGrade, true);
		mStuClass = dictionariesCacheDao.getDictionariesCache(mStuClass, true);
		user_student_sex.setText(mStuSex);
		// Grade and class are joined with no separator, for example grade text "3" and class "2班"
		// give "32班".
		user_student_class_name.setText(mStuGrade + mStuClass);

		String imgPath = SharedPreferencesInfo.getTagString(this,
				"user_head_icon");
		// The image is loaded only for a non-null, non-empty path. The LIFO type serves the newest
		// request first.
		if (imgPath != null && !imgPath.equals("")) {
			ImageLoader mImageLoader = ImageLoader.getInstance(3,
					ImageLoader.Type.LIFO);
			mImageLoader.loadImage(imgPath, user_msg_ulogo, true);
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ivBack_titlebar_layout:
			finish();
			break;


		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

}

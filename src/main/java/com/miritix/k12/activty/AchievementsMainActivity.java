/*
 * Builds a screen with a row of subject tabs over a swipeable pager. The tab list starts with a
 * fixed "recent" entry, followed by the courses of the student's grade. Course codes come from a
 * per-school grade-to-course JSON read from the local cache, or fetched from the server when no
 * cache exists; when the fetch fails, the subject manager's list replaces the whole list. A
 * Handler orders the steps: LOAD_GRADE_COURSE starts the fetch, COURSE_LODERROR applies the
 * fallback, and APP_NEXT builds the pager and tabs from the shared subbody list. Tabs and pages
 * stay in step through page-change and click listeners, and a customize screen can return a
 * reordered list that rebuilds both.
 */
package com.miritix.k12.activty;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.miritix.k12.R;
import com.miritix.k12.adapter.NewsFragmentPagerAdapter;
import com.miritix.k12.custom.ColumnHorizontalScrollView;
import com.miritix.k12.custom.LodingDialog;
import com.miritix.k12.custom.TitleBarView;
import com.miritix.k12.custom.ToastView;
import com.miritix.k12.db.DictionariesCacheDao;
import com.miritix.k12.db.SchoolGradeCourseDao;
import com.miritix.k12.interfaces.ResultInterface;
import com.miritix.k12.manager.SubjectManager;
import com.miritix.k12.manager.SystemStatusManager;
import com.miritix.k12.model.SubjectBody;
import com.miritix.k12.network.v1.HttpResponseCallBackError;
import com.miritix.k12.network.v1.VolleyRequest;
import com.miritix.k12.network.v1.WebServiceIf;
import com.miritix.k12.network.v1.protocol.RequestBody;
import com.miritix.k12.utils.AppUtil;
import com.miritix.k12.utils.ScreenUtils;
import com.miritix.k12.utils.SharedPreferencesInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AchievementsMainActivity extends FragmentActivity implements View.OnClickListener {

	private TitleBarView mTitleBarView;

	/**
	 * 自定义HorizontalScrollView
	 */
	private ColumnHorizontalScrollView mNaviga_scroll;
	/**
	 * Holds one TextView per tab, and each child's index equals the matching position in subbody
	 * and in the pager.
	 */
	private LinearLayout mNavigation;
	/**
	 * 手机的屏幕宽度
	 */
	private int mScreenWidth = 0;
	/** 添加更多导航条目 按钮UI */
	private ImageView moreItem;

	/** 当前选中条目的位置 用于判断是否选中 */
	private int columnSelectIndex = 0;
	/**
	 * 页卡容器
	 */
	private ViewPager mViewPager;

	

	private static final int LOAD_GRADE_COURSE = 1;
	private static final int APP_NEXT = 2;
	/**
	 * Used as a request code for startActivityForResult, not as a Handler message.
	 */
	private static final int SUBJECT_CUSTOMIZED_CODE = 3;
	private static final int COURSE_LODERROR = 4;

	private SchoolGradeCourseDao sgcDao;
	private DictionariesCacheDao dictionariesCacheDao;
	/** 学生年级 */
	private String studentGrade;

	/**
	 * Filled by initLately and gradeCourse, replaced wholesale on fallback, and cleared and
	 * refilled after customization.
	 */
	private List<SubjectBody> subbody = new ArrayList<SubjectBody>();
	private LodingDialog loadDialog;
	/** 处理消息 */
	@SuppressLint("HandlerLeak")
	private Handler mHdl = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_GRADE_COURSE:
				loadSchoolCourseConfigure();
				break;
			
			case APP_NEXT:
				setFragmentView();
				break;

			case COURSE_LODERROR:
				// Replaces the list, so the "recent" entry added earlier is no longer in it.
				subbody = SubjectManager.getInstance().getSubjectList();
				mHdl.sendEmptyMessage(APP_NEXT);
				break;
			

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both DAOs must exist before prepareData and gradeCourse read from them.
		sgcDao = SchoolGradeCourseDao.getInstance(this);
		dictionariesCacheDao = DictionariesCacheDao.getInstance(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		setContentView(R.layout.achievements_main_activity);
		initLayout();
		prepareData();
	}

	protected void initLayout(){
		mTitleBarView = (TitleBarView) findViewById(R.id.achieve_actvity_titlebar);
		mTitleBarView.setLeftIconVisibility(true);
		mTitleBarView.setLeftIconClickListener(this);
		mTitleBarView.setTitle(R.string.grade);
		mTitleBarView.setRightIconVisibility(false);
		// Pushes the title bar content below the status bar, which is made translucent on KitKat
		// and later.
		SetBarTintHeight(mTitleBarView, this);
		
		moreItem = (ImageView) findViewById(R.id.add_naviga_itme_bt);
		moreItem.setOnClickListener(this);
		mNaviga_scroll=(ColumnHorizontalScrollView) findViewById(R.id.naviga_scroll);
		mNavigation=(LinearLayout) findViewById(R.id.naviga_view);
		mViewPager=(ViewPager) findViewById(R.id.achieve_viewpager);
	}
	
	/** 准备学校课程及年级缓存 */
	protected void prepareData() {
		loadDialog = new LodingDialog(this);
		mScreenWidth = ScreenUtils.getScreenWidth(this);

		// The school id is the key of the cached grade-to-course JSON.
		String schoolId = SharedPreferencesInfo.getTagString(this, "school_id");
		studentGrade = SharedPreferencesInfo.getTagString(this, "student_grade");
		// 添加"最近"标签
		initLately();

		String sgcCache = sgcDao.getSchoolGradeCourse(schoolId);
		// An empty cached string counts as no cache and triggers a server load.
		if (sgcCache != null && !sgcCache.equals("")) {
			gradeCourse(studentGrade, sgcCache);
			mHdl.sendEmptyMessage(APP_NEXT);
		} else {
			mHdl.sendEmptyMessage(LOAD_GRADE_COURSE);
		}
	}

	private void setFragmentView() {
		setViewPagerV(subbody);
		setNavigation(subbody);
	}

	private void initLately() {
		SubjectBody body = new SubjectBody();
		body.setId("lately");
		body.setDescript("最近导航标签");
		body.setName("最近");
		body.setIcon("");
		subbody.add(body);
	}

	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_naviga_itme_bt:
			// The result comes back in onActivityResult under SUBJECT_CUSTOMIZED_CODE.
			if (subbody != null && subbody.size() > 0) {
				Intent intent = new Intent(this, SubjectCustomizedActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("subjectList", (Serializable) subbody);
				intent.putExtra("subject", bundle);
				startActivityForResult(intent, SUBJECT_CUSTOMIZED_CODE);
			} else {
				ToastView.makeText(this, R.string.error_customized_count);
			}

			break;
		case R.id.ivBack_titlebar_layout:
			// Cancels outstanding requests held by the shared request wrapper before the screen
			// closes.
			VolleyRequest.getInstance().cancelAll();
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 当头部item 发生变化 改变ViewPager的内容
	 */
	private void setViewPagerV(final List<SubjectBody> naviga) {
		// A new adapter is made on each call, so calling this again after customization rebuilds
		// every page from the given list.
		mViewPager.setAdapter(new NewsFragmentPagerAdapter(getSupportFragmentManager(), naviga));
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// A swipe moves the tab highlight and scroll to the new page.
				selectTab(position);
			}
		});
	}

	/**
	 * 当手指滑动 或者点击头部item 或者切换Fargment 时 改变当前tab点
	 */
	private void selectTab(int tab_postion) {
		columnSelectIndex = tab_postion;
		// Requires that setNavigation has already built a tab for this position; otherwise
		// getChildAt returns null.
		View checkView = mNavigation.getChildAt(tab_postion);
		int measuredWidth = checkView.getMeasuredWidth();
		int left = checkView.getLeft();
		// Centres the tab: with screen width 1080, left 600 and width 200, l = 600 + 100 - 540 =
		// 160; a negative l near the start is clamped by the scroll view.
		int l = left + measuredWidth / 2 - mScreenWidth / 2;
		mNaviga_scroll.smoothScrollTo(l, 0);
		// 判断是否选中

		for (int j = 0; j < mNavigation.getChildCount(); j++) {
			View tabView = mNavigation.getChildAt(j);
			boolean ischeck;
			if (j == tab_postion) {
				ischeck = true;
			} else {
				ischeck = false;
			}
			tabView.setSelected(ischeck);

		}
	}
	/**
	 * 动态生成导航条目
	 * @param naviga 导航条目集合
	 */
	private void setNavigation(List<SubjectBody> naviga) {
		int count = naviga.size();
		int padding = ScreenUtils.dp2px(this, 20.0F);
		// Fits about five tabs per screen: at width 1080 and 20dp = 60px, (1080 - 120 - 4 - 60 -
		// 19) / 5 = 877 / 5 = 175px after integer division.
		int tabWidth = ((ScreenUtils.getScreenWidth(this) - 120 - 4 - padding - 19) / 5);
		mNavigation.removeAllViews();
		for (int i = 0; i < count; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tabWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 12;
			params.rightMargin = 12;
			TextView tabView = new TextView(this);
			tabView.setGravity(Gravity.CENTER);
			tabView.setPadding(0, 5, 0, 5);
			// The view id equals the tab index.
			tabView.setId(i);
			tabView.setText(naviga.get(i).getName());

			tabView.setTextColor(AppUtil.getColorStateList(this, R.color.top_category_scroll_text_color_day));
			tabView.setTextSize(16);

			if (columnSelectIndex == i) {
				tabView.setSelected(true);
			}
			tabView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Finds the clicked tab by identity; changing the pager item fires
					// onPageSelected, which scrolls and re-marks the tabs.
					for (int i = 0; i < mNavigation.getChildCount(); i++) {
						View tab = mNavigation.getChildAt(i);
						if (tab != v)
							tab.setSelected(false);
						else {
							tab.setSelected(true);
							mViewPager.setCurrentItem(i);
						}
					}
				}
			});
			mNavigation.addView(tabView, params);
		}
	}

	/**
	 * 设置Titlebar高度
	 * @param view
	 * @param context
	 */
	public void SetBarTintHeight(View view, Context context) {
		// Below KitKat the status bar is not translucent, so no padding is added.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			int statusBarHeight = AppUtil.getStatusBarHeight(context);

			view.setPadding(0, statusBarHeight, 0, 0);
		}
	}
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		// Sets or clears only the translucent-status bit and leaves the other window flags as they
		// were.
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
		SystemStatusManager tintManager = new SystemStatusManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(0);
		// Colours the area behind the translucent status bar with the theme colour.
		tintManager.setTintColor(getResources().getColor(R.color.theme_color));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that carry no Intent are ignored, including a cancel with no data.
		if (data != null) {
			super.onActivityResult(requestCode, resultCode, data);

			if (requestCode == SUBJECT_CUSTOMIZED_CODE && resultCode == RESULT_OK) {
				// Selection returns to the first tab so the index is valid for the new list
				// length.
				columnSelectIndex = 0;
				subbody.clear();
				Bundle bund = data.getBundleExtra("sortBundle");
				// Refills the same list object with the order returned by the customize screen.
				subbody.addAll((List<SubjectBody>) bund.getSerializable("sortArray"));
				setFragmentView();
			}
		}

	}

	/**
	 * 获取网络 学校课程 信息
	 */
	private void loadSchoolCourseConfigure() {
		final String schoolId = SharedPreferencesInfo.getTagString(this, "school_id");
		// Without a school id there is nothing to request, so the fallback list is used straight
		// away.
		if (schoolId != null && !schoolId.equals("")) {
			loadDialog.setProgress("初始化中  请稍后..");
			loadDialog.show();

			RequestBody requestBody = new RequestBody();
			requestBody.put("schoolId", schoolId);

			WebServiceIf.getSchoolCourse(this, requestBody, new ResultInterface<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					if (loadDialog != null && loadDialog.isShowing()) {
						loadDialog.dismiss();
					}
					String data = response.getString("result");
					// A null result or an empty JSON array counts as failure. Only a non-empty
					// result is cached, so the next launch can read it without a request.
					if (data != null && !data.equals("[]")) {
						sgcDao.saveSchoolGradeCourseCache(schoolId, data);
						gradeCourse(studentGrade, data);
						mHdl.sendEmptyMessage(APP_NEXT);

					} else {
						mHdl.sendEmptyMessage(COURSE_LODERROR);
					}

				}

				@Override
				public void onErrorResponse(JSONObject errorMsg) {
					// The error is reported first, then the dialog is closed and the fallback list
					// applied.
					HttpResponseCallBackError.doException(errorMsg, getApplicationContext());

					if (loadDialog != null && loadDialog.isShowing()) {
						loadDialog.dismiss();
					}
					mHdl.sendEmptyMessage(COURSE_LODERROR);
				}
			});
		} else {
			mHdl.sendEmptyMessage(COURSE_LODERROR);
		}
	}

	/**
	 * 根据学校年级 获取课程
	 * 
	 * @param grade
	 *            学生年级
	 * @param data
	 *            保存 服务器返回的学校年级 课程信息
	 */
	private void gradeCourse(String grade, String data) {

		JSONObject json = JSON.parseObject(data);

		// The grade string from preferences is the key into the school's grade-to-course map; its
		// value is a JSON array of course codes. A grade missing from the map takes the manager's
		// subjects, as a school without courses does.
		String gcjson = json.getString(grade);
		List<String> list = JSON.parseArray(gcjson, String.class);
		if (list == null) {
			subbody = SubjectManager.getInstance().getSubjectList();
			return;
		}

		// Maps course codes to icon names; a code with no icon gets an empty string.
		JSONObject icon = SubjectManager.getInstance().initParseForSQL(this);
		for (String strcode : list) {
			// The display name for each course code comes from the dictionary cache.
			String courseName = dictionariesCacheDao.getDictionariesCache(strcode, true);

			SubjectBody body = new SubjectBody();
			body.setId(strcode);
			body.setName(courseName);
			
			String icons=icon.getString(strcode);
			if (icons==null||icons.equals("")) {
				icons="";
			}
			body.setIcon(icons);
			// Courses are appended after the "recent" entry, in the order the server listed them.
			subbody.add(body);
		}

	}
}

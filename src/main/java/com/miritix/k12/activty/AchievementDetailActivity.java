/*
 * Shows one exam result for a student in three views: an arc with the score, a line chart of the
 * course's past scores in that semester, and grade and class rank bars. prepareData sets the
 * scrolling title, the arc and the course icon, then sends the score-history request and the
 * ranking request for the exam in mBody. The history response replaces list, redraws the chart and
 * resizes its viewport, while a failure plots the current score alone. Tapping a chart point makes
 * that exam the current mBody, rebuilds the arc and repeats the ranking request, and each ranking
 * response replaces the bar view.
 */
package com.miritix.k12.activty;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.miritix.k12.R;
import com.miritix.k12.custom.LodingDialog;
import com.miritix.k12.custom.MarqueeTextView;
import com.miritix.k12.custom.RoundImageView;
import com.miritix.k12.custom.TitleBarView;
import com.miritix.k12.custom.ToastView;
import com.miritix.k12.db.DictionariesCacheDao;
import com.miritix.k12.interfaces.ResultInterface;
import com.miritix.k12.manager.SubjectManager;
import com.miritix.k12.model.AchievementBody;
import com.miritix.k12.model.ScoreBody;
import com.miritix.k12.network.v1.HttpResponseCallBackError;
import com.miritix.k12.network.v1.VolleyRequest;
import com.miritix.k12.network.v1.WebServiceIf;
import com.miritix.k12.network.v1.protocol.RequestBody;
import com.miritix.k12.utils.ImageUtils;
import com.miritix.k12.utils.LogCore;
import com.miritix.k12.utils.SharedPreferencesInfo;
import com.miritix.k12.view.HomeArc;
import com.miritix.k12.view.HomeColumnar;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

public class AchievementDetailActivity extends BasicActivity implements
		View.OnClickListener {
	private LineChartData data;	
	/**
	 * History of this course's exams for the semester, replaced wholesale by the history response;
	 * while it is empty, the chart and viewport fall back to the single current score.
	 */
	private List<AchievementBody> list = new ArrayList<AchievementBody>();
	/**
	 * Holds exactly two entries after each ranking callback, grade first and then class, and is
	 * handed to the bar view.
	 */
	private List<ScoreBody> mScoreList  = new ArrayList<ScoreBody>();
	private static final String CLASS_LABEL = "班级";
	private static final String GRADE_LABEL = "年级";
	public static final int WHITE_COLOR = Color.WHITE;
	public static final int LINE_COLOR = Color.parseColor("#FFDB9B");

	private HomeArc mRoundView;
	private HomeColumnar view;
	private boolean hasAxes = true;
	private boolean hasAxesNames = true;
	private boolean hasLines = true;
	private boolean hasPoints = true;
	private ValueShape shape = ValueShape.CIRCLE;
	private boolean isFilled = false;
	private boolean hasLabelForSelected = false;
	private LodingDialog mloding;
	/**
	 * The exam currently shown; it starts as the one passed in and is replaced when a chart point
	 * is tapped, so later ranking requests use the tapped exam's id.
	 */
	private AchievementBody mBody;
	private RoundImageView mImageView;
	private DictionariesCacheDao dictionariesCacheDao;

	private MarqueeTextView mAchievementTitle;
	private RelativeLayout mRelativeLayout;
	private LineChartView chart;
	private TitleBarView titleBarView;
	private LinearLayout mLinearLayout;
	private String subjectName;
	private String course;
	private JSONObject subjson;

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_achievementdetail);
		titleBarView = setTitleBar(R.id.achievement_msg_titlebar,
				R.string.gradedetail);
		titleBarView.setLeftIconClickListener(this);

		mAchievementTitle = (MarqueeTextView) findViewById(R.id.achievement_msg_title);
		mRelativeLayout = (RelativeLayout) findViewById(R.id.grade_ranking);
		mLinearLayout = (LinearLayout) findViewById(R.id.arc);

		mImageView = (RoundImageView) findViewById(R.id.achi_teacher_head);

		chart = (LineChartView) findViewById(R.id.chart);
		chart.setOnValueTouchListener(new ValueTouchListener());
		// Disable viewport recalculations.
		chart.setViewportCalculationEnabled(false);

		// Horizontal zoom; it overrides the chart's touch events.
		chart.setZoomType(ZoomType.HORIZONTAL);
	}

	@Override
	protected void initVolley() {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These three are created before delegating to the base onCreate, so they already exist if
		// it triggers prepareData or the ranking request.
		data = new LineChartData();
		mloding = new LodingDialog(this);
		dictionariesCacheDao = DictionariesCacheDao.getInstance(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void getIntentParams() {
		Intent mIntent = getIntent();
		Bundle dataBundle = mIntent.getBundleExtra("achiBundle");
		// The launching intent must carry a bundle under "achiBundle" holding an AchievementBody
		// under "achievement"; without the bundle this line throws.
		mBody = (AchievementBody) dataBundle.getSerializable("achievement");
		subjectName = mIntent.getStringExtra("subjectName");
	}

	@Override
	protected void prepareData() {
		setAchiTitle();
		start(mAchievementTitle);

		// Maps course names to icon image names; init_teacher_head reads it.
		subjson = SubjectManager.getInstance().initParse(this);

		// 添加圆弧对比View
		mRoundView = new HomeArc(this, !mBody.getScoure().equals("") ? Integer
				.parseInt(mBody.getScoure()) : 0);
		ViewGroup mRoundViewParent = (ViewGroup) mRoundView.getParent();
		if (mRoundViewParent != null) {
			mRoundViewParent.removeView(mRoundView);
		}
		// The arc added here shows the current score, with an empty score shown as 0; any other
		// non-numeric score has already thrown from parseInt.
		mLinearLayout.addView(mRoundView);

		// 查询科目字典值
		course = dictionariesCacheDao.getDictionariesCache(
				mBody.getCourseName() == null ? subjectName : mBody
						.getCourseName(), false);

		// The course lookup above falls back to subjectName when the exam carries no course name,
		// and its result is sent as the course filter of the history request.
		init_teacher_head(); // 设置科目头像
		load_Data_subject(); // 加载历次成绩并绘制折线图
		// The history response calls resetViewport again; until then list is empty, so this call
		// sets the default 0..5 range.
		resetViewport(); // 图形测绘
		load_Data_point(mBody);
	}

	private void init_teacher_head() {
		// Looks up the icon by the exam's course name; a missing or empty entry leaves the image
		// view as the layout set it.
		String meunIcon = subjson.getString(mBody.getCourseName());
		if(meunIcon == null || meunIcon.equals("")) {
			return;
		}
		int res = ImageUtils.getIdByImageName(AchievementDetailActivity.this,meunIcon);
		mImageView.setImageResource(res);
	}

	/**
	 * 设置头部滚动标题
	 */
	private void setAchiTitle() {
		// Builds, for example, "Midterm (examDate)  Math": the alias, one space, the date in
		// parentheses, two spaces, then subjectName or, when that is null, the exam's course name.
		StringBuffer mBuffer = new StringBuffer();
		mBuffer.append(mBody.getAlias());
		mBuffer.append(" ");
		mBuffer.append("(" + mBody.getExamDate() + ")");
		mBuffer.append("  ");
		if(subjectName!=null){
			mBuffer.append(subjectName);
		}else{
			mBuffer.append(mBody.getCourseName());
		}
		mAchievementTitle.setText(mBuffer.toString());
	}

	/**
	 * 生成Line折线图
	 */
	private void generateData() {
		List<Line> lines = new ArrayList<Line>();
		List<PointValue> values = new ArrayList<PointValue>();

		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				// Point i sits at x = 0.5 + i, the middle of slot i, so 4 exams land at 0.5, 1.5,
				// 2.5 and 3.5; an empty score plots as 0, and the label is the score followed by
				// 分.
				values.add(new PointValue(0.5f + i, list.get(i).getScoure().equals("") ? 0 : Integer.parseInt(list
						.get(i).getScoure())).setLabel(list.get(i).getScoure()
						+ "分"));
				Line line = new Line(values);
				line.setColor(LINE_COLOR);
				line.setShape(shape);
				line.setCubic(true);
				line.setFilled(isFilled);
				line.setHasLabels(true);
				line.setHasLabelsOnlyForSelected(hasLabelForSelected);
				line.setHasLines(hasLines);
				line.setHasPoints(hasPoints);
				lines.add(line);
			}
		} else {
			// With no history loaded, the single point sits at x = 3 inside the default 0..5
			// viewport; an empty score string is drawn as 0.
			values.add(new PointValue(3f, mBody.getScoure().equals("") ? 0 : Integer.parseInt(mBody.getScoure()))
					.setLabel(mBody.getType() + ":" + mBody.getScoure() + "分"));
			Line line = new Line(values);
			line.setColor(LINE_COLOR);
			line.setShape(shape);
			line.setCubic(true);
			line.setFilled(isFilled);
			line.setHasLabels(true);
			line.setHasLabelsOnlyForSelected(hasLabelForSelected);
			line.setHasLines(hasLines);
			line.setHasPoints(hasPoints);
			lines.add(line);
		}

		// The chart data is replaced, not edited, so prepareDataAnimation and the chart see only
		// the lines built in this call.
		data = new LineChartData(lines);

		if (hasAxes) {
			Axis axisX = new Axis();
			axisX.setLineColor(WHITE_COLOR);
			axisX.setTextColor(WHITE_COLOR);
			Axis axisY = new Axis().setHasLines(true);
			axisY.setLineColor(WHITE_COLOR);
			axisY.setTextColor(WHITE_COLOR);
			if (hasAxesNames) {
				if(subjectName!=null){
					axisX.setName(subjectName + "历次考试成绩");
				}else{
					axisX.setName(mBody.getCourseName() + "历次考试成绩");
				}
			}
			data.setAxisXBottom(axisX);
			data.setAxisYLeft(axisY);
		} else {
			data.setAxisXBottom(null);
			data.setAxisYLeft(null);
		}
		data.setBaseValue(Float.NEGATIVE_INFINITY);
		chart.setLineChartData(data);
	}

	private void resetViewport() {
		// Reset viewport height range to (0,120)
		final Viewport v = new Viewport(chart.getMaximumViewport());
		v.bottom = 0;
		v.top = 120;
		v.left = 0;
		if (list != null && list.size() > 0) {
			// For 4 past exams right = 4, so the last point at x = 3.5 stays inside; it runs again
			// once the history request returns.
			v.right = list.size();
		} else {
			v.right = 5;
		}
		// Since viewport recalculation is off, the chart keeps exactly this range; setting both
		// the maximum and the current viewport shows all of it and bounds horizontal zoom and
		// scroll to it.
		chart.setMaximumViewport(v);
		chart.setCurrentViewport(v);
	}

	/**
	 * Sets each point's target Y to a random value in [0, 100) while keeping its X; both history
	 * callbacks call it after generateData.
	 */
	private void prepareDataAnimation() {
		for (Line line : data.getLines()) {
			for (PointValue value : line.getValues()) {
				// Only the Y targets are modified here.
				value.setTarget(value.getX(), (float) Math.random() * 100);
			}
		}
	}

	private void load_Data_subject() {
		String grade = SharedPreferencesInfo.getTagString(this, "student_grade");
		String bclass = SharedPreferencesInfo.getTagString(this,"student_bclass");
		dictionariesCacheDao.getDictionariesCache(grade, true);
		dictionariesCacheDao.getDictionariesCache(bclass, true);

		// Asks for this student's scores in the looked-up course for the exam's semester; the
		// student id comes from shared preferences.
		RequestBody requestBody = new RequestBody();
		requestBody.put("studentId",SharedPreferencesInfo.getTagString(this, "student_id"));
		requestBody.put("course", course);
		requestBody.put("semester", mBody.getSemester());
		ResultInterface<JSONObject> resultInterface = new ResultInterface<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				String body = response.getString("result");
				// The result string is parsed as a JSON array of AchievementBody; its order sets
				// each point's x position and the index used when a point is tapped.
				list = JSON.parseArray(body, AchievementBody.class);
				generateData();
				resetViewport();
				prepareDataAnimation();
			}

			@Override
			public void onErrorResponse(JSONObject errorMsg) {
				HttpResponseCallBackError.doException(errorMsg,AchievementDetailActivity.this);
				LogCore.printE(errorMsg.toString());
				// 失败时用当前成绩绘制
				generateData();
				prepareDataAnimation();
			}
		};
		WebServiceIf.serachCourseGrade(this, requestBody, resultInterface);
	}

	private void load_Data_point(AchievementBody body) {
		// The progress dialog stays up until one of the two callbacks dismisses it.
		mloding.setProgress("检测排名中,请稍后..");
		mloding.show();

		RequestBody requestBody = new RequestBody();
		requestBody.put("id", body.getId());
		WebServiceIf.serachSingleGrade(this, requestBody,
				new ResultInterface<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						mloding.dismiss();
						JSONObject resultObject = response.getJSONObject("result");
						String gradeRank = resultObject.getString("gradeRanking"); // 年级排名 
						String classRank = resultObject.getString("classRanking"); // 班级排名
						String classCount = resultObject.getString("classCount"); // 班级人数
						String gradeCount = resultObject.getString("gradeCount"); // 年级人数
						ScoreBody mGScoreBody, mCScoreBody;

						// When either rank or count is missing, both bars fall back to rank 0 out
						// of 0.
						if(gradeRank==null||classRank==null||gradeCount==null||classCount==null){
							ToastView.makeText(AchievementDetailActivity.this, "未找到排名数据");
							mGScoreBody = new ScoreBody(GRADE_LABEL, 1,
									0,0);
							mCScoreBody = new ScoreBody(CLASS_LABEL, 2,
									0,0);
						}else{
							// For grade rank 12 of 300 this builds the grade entry with 12 and
							// 300; the class entry is built the same way from the class fields.
							mGScoreBody = new ScoreBody(GRADE_LABEL, 1,
									Integer.parseInt(gradeRank),Integer.parseInt(gradeCount));
							mCScoreBody = new ScoreBody(CLASS_LABEL, 2,
									Integer.parseInt(classRank),Integer.parseInt(classCount));
						}
						try {
							mScoreList.clear();
							mScoreList.add(mGScoreBody);
							mScoreList.add(mCScoreBody);

							// Each call, including the one made for every tapped point, removes
							// the previous bar view before adding a new one, so the layout holds
							// at most one.
							if (view != null) {
								ViewGroup viewParent = (ViewGroup) view.getParent();
								if (viewParent != null) {
									viewParent.removeView(view);
								}
							}
							view = new HomeColumnar(AchievementDetailActivity.this,mScoreList);
							mRelativeLayout.addView(view);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorResponse(JSONObject errorMsg) {
						Log.e("AchievementDetailActivity", errorMsg.toJSONString());
						mloding.dismiss();
						// A failed request draws both bars as 0 of 0, as the missing-data case
						// does, but without the toast.
						ScoreBody mGScoreBody = new ScoreBody(GRADE_LABEL, 1,0, 0);
						ScoreBody mCScoreBody = new ScoreBody(CLASS_LABEL, 2,0, 0);
						
							mScoreList.clear();
							mScoreList.add(mGScoreBody);
							mScoreList.add(mCScoreBody);

							if (view != null) {
								ViewGroup viewParent = (ViewGroup) view
										.getParent();
								if (viewParent != null) {
									viewParent.removeView(view);
								}
							}
							view = new HomeColumnar(
									AchievementDetailActivity.this, mScoreList);
							mRelativeLayout.addView(view);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack_titlebar_layout:
			// Pending requests are cancelled only when leaving by the title bar icon;
			// onBackPressed finishes without cancelling them.
			VolleyRequest.getInstance().cancelAll();
			this.finish();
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

	/**
	 * Ignores its argument and starts the title's marquee scroll.
	 */
	public void start(View v) {
		mAchievementTitle.startScroll();
	}

	private class ValueTouchListener implements LineChartOnValueSelectListener {

		@Override
		public void onValueSelected(int lineIndex, int pointIndex,
				PointValue value) {
			// Points are added in list order, so pointIndex indexes list directly; with no history
			// the tap keeps the current exam.
			if (list != null  && list.size() > 0) {
				mBody = list.get(pointIndex);
			}
			// 添加圆弧对比View
			ViewGroup mRoundViewParent = (ViewGroup) mRoundView.getParent();
			if (mRoundViewParent != null) {
				mRoundViewParent.removeView(mRoundView);
			}

			// The old arc is removed just before this, so the layout holds only the arc for the
			// selected exam's score.
			mRoundView = new HomeArc(
					AchievementDetailActivity.this,
					(mBody.getScoure().equals("")) ? 0 : Integer.parseInt(mBody.getScoure()));
			mLinearLayout.addView(mRoundView);
			

			// 对比年级班级
			load_Data_point(mBody);
		}

		@Override
		public void onValueDeselected() {
		}

	}
}

/*
 * Base for lightweight screens. onCreate registers the activity with AppManager, drops the window
 * title and turns on a translucent status bar from KitKat onward. It then calls the four hooks in
 * a fixed order, so subclasses read intent extras before building views and bind views before
 * loading data. It also offers title-bar setup that pads the bar below the status bar, back
 * handling that cancels pending requests, and helpers for hiding the soft keyboard.
 */
package com.miritix.k12.activty;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.miritix.k12.AppManager;
import com.miritix.k12.R;
import com.miritix.k12.custom.TitleBarView;
import com.miritix.k12.manager.SystemStatusManager;
import com.miritix.k12.network.v1.VolleyRequest;
import com.miritix.k12.utils.AppUtil;

/**
 * 轻量级页面
 */
public abstract class LightWeightBasicActivity extends Activity  {

	private TitleBarView titleBarView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		// requestWindowFeature has to run before any content is set, which is why it comes before
		// initLayout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 4.4以上，透明状态栏
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			setTranslucentStatus(true);
		}
		getIntentParams();// 获取Intent 参数
		initLayout();// 初始化视图
		initVolley();
		prepareData();// 加载数据
	}

	protected abstract void getIntentParams();// 获取Intent 参数
	protected abstract void initLayout();// 初始化视图
	protected abstract void initVolley();// 初始化Volley
	protected abstract void prepareData();// 加载数据

	/**
	 * 状态栏透明设置，Android4.4及以上
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected void setTranslucentStatus(boolean on) {
		// Sets or clears only the translucent-status bit and leaves the other window flags as they
		// were. The tint manager then colours the area behind the status bar with the theme
		// colour.
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
		SystemStatusManager tintManager = new SystemStatusManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(0);
		// 设置状态栏颜色
		tintManager.setTintColor(getResources().getColor(R.color.theme_color));
	}

	/** 设置TitleBar
	 *  @param id TitleBar Id   id根据xml文件获得
	 *  @param titleName Title　Name  titleName 来自strings
	 */
	protected TitleBarView setTitleBar(int id, int titleName) {
		// Also stores the bar in titleBarView. The back icon is shown and the right icon hidden by
		// default, and callers adjust these afterwards.
		titleBarView = (TitleBarView) findViewById(id);
		titleBarView.setTitle(titleName);
		titleBarView.setLeftIconVisibility(true);
		titleBarView.setRightIconVisibility(false);
		SetBarTintHeight(titleBarView, getBaseContext());
		return titleBarView;
	}
	/** 设置TitleBar
	 *  @param id TitleBar Id   id根据xml文件获得
	 *  @param titleName Title　Name
	 */
	protected TitleBarView setTitleBar(int id, String titleName) {
		titleBarView = (TitleBarView) findViewById(id);
		titleBarView.setTitle(titleName);
		titleBarView.setLeftIconVisibility(true);
		titleBarView.setRightIconVisibility(false);
		SetBarTintHeight(titleBarView, getBaseContext());
		return titleBarView;
	}

	/**
	 *
	 * 设置状态栏背景状态 Android　４.4
	 */
	public void SetBarTintHeight(View view, Context context) {
		// The top padding equals the status bar height, so under a translucent status bar the
		// bar's content starts below it. Before KitKat nothing changes.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			int statusBarHeight = AppUtil.getStatusBarHeight(context);
			view.setPadding(0,statusBarHeight,0,0);
		}

	}
	@Override
	public void onBackPressed() {
		// Back only cancels every queued request through VolleyRequest. super is not called here,
		// so the activity stays unless a subclass closes it.
		goback();
	}
	private void goback() {
		VolleyRequest.getInstance().cancelAll();// 退出页面取消所有网络请求
	}

	// 判断是否需要隐藏软键盘
	public boolean isShouldHideInput(View view, View title, MotionEvent event) {
		// Returns true only when the given view is an EditText and the touch falls strictly
		// outside the other view's on-screen box. For example, a box at (0, 50) sized 1080×120
		// spans y 50 to 170, so a touch at y 100 gives false and one at y 300 gives true.
		if (view != null && view instanceof EditText) {
			int[] location = new int[2];
			title.getLocationOnScreen(location);
			int left = location[0];
			int top = location[1];
			int bottom = title.getHeight() + top;
			int right = title.getWidth() + left;
			if (event.getX() > left && event.getX() < right && event.getY() > top
					&& event.getY() < bottom) {
				return false; // 点击在该区域内，不隐藏
			} else {
				return true; // 否则返回true
			}
		}
		return false;
	}

	public void hideSoftInputView() {
		InputMethodManager manager =  ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
		// Skips the call when the window's soft-input mode is already the hidden state or nothing
		// has focus, since the window token comes from the focused view.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}

/*
 * Shows the student's safety messages in a pull-to-refresh list, ten per page. prepareData first
 * shows the list cached for the logged-in member, then load_safety_data requests a page for the
 * stored student id. onRefresh resets to page 1 and replaces the list, onLoadMore asks for the
 * next page and appends, and AssembleList applies either mode to the list the adapter shows.
 * currentPage, mIsRefreshing and lodingDone carry the paging state between these calls, and the
 * response of a refresh or of the first load is written back to the cache.
 */
package com.miritix.k12.activty;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.miritix.k12.R;
import com.miritix.k12.adapter.SafetyAdapter;
import com.miritix.k12.custom.LodingDialog;
import com.miritix.k12.custom.RefreshListView;
import com.miritix.k12.custom.TitleBarView;
import com.miritix.k12.custom.ToastView;
import com.miritix.k12.db.SafetyCacheDao;
import com.miritix.k12.interfaces.ResultInterface;
import com.miritix.k12.model.SafetyBody;
import com.miritix.k12.network.v1.HttpResponseCallBackError;
import com.miritix.k12.network.v1.WebServiceIf;
import com.miritix.k12.network.v1.protocol.RequestBody;
import com.miritix.k12.utils.SharedPreferencesInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 安全中心
 */

public class SafetyActivity extends BasicActivity implements View.OnClickListener,
		RefreshListView.IHListViewListener{

	/** 安全信息列表展示控件 */
	private RefreshListView listView;

	private TitleBarView titleBarView;
	private LodingDialog lodingDialog; // 加载动画

	/** 全校安全消息 */
	private SafetyAdapter mSafetyAdapter;
	private List<SafetyBody> mSafetylist;
	private static final int PAGE_COUNT = 10; // 每页加载数量
	/**
	 * Set once a page comes back empty; onLoadMore then makes no request until a refresh clears
	 * it.
	 */
	private boolean lodingDone = false;
	/**
	 * True for the first load and for refreshes, false after a load-more; it decides whether a
	 * response replaces or extends the list and whether it is cached.
	 */
	private boolean mIsRefreshing = true;
	private int currentPage = 1;

	private SafetyCacheDao safetyCacheDao;

	@Override
	protected void initVolley() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Created before super.onCreate so they already exist while the base class's onCreate
		// runs.
		mSafetylist = new ArrayList<SafetyBody>();
		lodingDialog = new LodingDialog(this);
		safetyCacheDao = SafetyCacheDao.getInstance(this);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_safety);
		titleBarView = setTitleBar(R.id.user_safety_titlebar,
				R.string.safety_center);
		titleBarView.setLeftIconClickListener(this);
		titleBarView.setRightIconVisibility(true);
		titleBarView.setRightIconClickListener(this);
		titleBarView.setRightIconText(R.string.bar_more);

		listView = (RefreshListView) findViewById(R.id.safety_list);
		listView.setPullLoadEnable(true);
		listView.setHListViewListener(this); // 为列表设置监听器
	}

	@Override
	protected void getIntentParams() {

	}

	@Override
	protected void prepareData() {
		String DBJsonData = safetyCacheDao.getSafetyCache(SharedPreferencesInfo
				.getTagString(this, "id"));
		if (DBJsonData != null) {
			// The cached JSON replaces the empty list, so the adapter built next starts with the
			// last saved messages.
			mSafetylist = JSON.parseArray(DBJsonData, SafetyBody.class);
		}

		mSafetyAdapter = new SafetyAdapter(this, mSafetylist);
		listView.setAdapter(mSafetyAdapter);

		load_safety_data();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ivBack_titlebar_layout:
			finish();
			break;
		case R.id.ivMenu_titlebar_layout:
			Intent intent = new Intent(this, SafetyMoreActivity.class);
			startActivity(intent);
			break;
		}
	}

	// 拿到安全消息列表
	private void load_safety_data() {

		Map<String, Object> map = new HashMap<String, Object>();
		// Pages count from 1 with PAGE_COUNT records each; for example, the second load-more sends
		// page 3.
		map.put("page", currentPage);
		map.put("pageRecorders", PAGE_COUNT);

		RequestBody requestBody = new RequestBody();
		requestBody.put("studentId",
				SharedPreferencesInfo.getTagString(this, "student_id"));
		requestBody.put("pager", map);

		WebServiceIf.querySafety(this, requestBody,
				new ResultInterface<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						lodingDialog.dismiss();
						listView.stopLoadMore();
						listView.stopRefresh();
						String str = response.getString("result");
						// 将json字符串解析成List的列表,键值对自动匹配解析
						List<SafetyBody> list = JSON
								.parseArray(str, SafetyBody.class);

						if (list.size() == 0) {
							lodingDone = true;
							ToastView.makeText(SafetyActivity.this,
									R.string.none_message);
						} else {
							// Only a refresh or the first load is cached, and both fetch page 1,
							// so the cache holds the newest page.
							if (mIsRefreshing) {
								safetyCacheDao.saveSafetyCache(
										SharedPreferencesInfo.getTagString(
												SafetyActivity.this, "id"), str);
							}
							AssembleList(list);
						}
					}

					@Override
					public void onErrorResponse(JSONObject errorMsg) {
						lodingDialog.dismiss();
						listView.stopLoadMore();
						listView.stopRefresh();
						// Only a failed load-more steps the page back; a failed refresh stays on
						// page 1.
						if (!mIsRefreshing && currentPage > 1)
							currentPage--;

						HttpResponseCallBackError.doException(errorMsg,
								SafetyActivity.this);
					}
				});
	}

	// 刷新列表数据
	private void AssembleList(List<SafetyBody> list) {
		// A refresh empties and refills the same list object the adapter was built with, instead
		// of assigning a new list, so notifyDataSetChanged shows the new contents.
		if (mIsRefreshing) {
			mSafetylist.clear();
			mSafetylist.addAll(list);
		} else if (list != null && !list.isEmpty()) {
			mSafetylist.addAll(list);
		}
		mSafetyAdapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	private void reset() {
		// Called before a refresh so the next request fetches page 1 and replaces the list.
		mIsRefreshing = true;
		lodingDone = false;
		currentPage = 1;
	}

	@Override
	public void onRefresh() {
		lodingDialog.setProgress("努力加载中,请稍后..");
		lodingDialog.show();
		reset();
		load_safety_data();
	}

	@Override
	public void onLoadMore() {
		// Once an empty page has arrived, no request is made.
		if (lodingDone) {
			listView.stopLoadMore(); // 不再请求, 底部恢复"查看更多"
			ToastView.makeText(this, R.string.data_done);
		} else {
			lodingDialog.setProgress("努力加载中,请稍后..");
			lodingDialog.show();
			// The page moves on before the request and is put back if the request fails, so a
			// retry asks for the same page.
			currentPage++;
			mIsRefreshing = false;
			load_safety_data();
		}
	}
}

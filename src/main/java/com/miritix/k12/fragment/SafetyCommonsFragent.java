/*
 * Lists a student's safety records ten per page, showing any rows found in a per-user cache until
 * the server replies. onActivityCreated seeds the shared list from SafetyCacheDao and binds it to
 * the adapter. lazyLoad, refresh and load-more all call load_safety_data, whose callback hides the
 * loading dialog, stops the spinners and merges rows in AssembleList. The dialog is shown by
 * onRefresh and onLoadMore themselves, so the lazyLoad request runs without it. reset and
 * onLoadMore set mIsRefreshing, currentPage and lodingDone, and the callbacks read them.
 */
package com.miritix.k12.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.miritix.k12.R;
import com.miritix.k12.adapter.SafetyAdapter;
import com.miritix.k12.custom.LodingDialog;
import com.miritix.k12.custom.RefreshListView;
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

public class SafetyCommonsFragent extends BasicFragment implements
		RefreshListView.IHListViewListener {

	private static final int PAGE_COUNT = 10;

	private LodingDialog lodingDialog;

	private SafetyCacheDao safetyCacheDao;

	private View rootview;

	private SafetyAdapter mSafetyAdapter;

	private RefreshListView listView;

	/**
	 * Becomes true after an empty reply and blocks further load-more requests until a refresh
	 * calls reset.
	 */
	private boolean lodingDone = false;

	private boolean mIsRefreshing = true;

	private int currentPage = 1;

	private List<SafetyBody> mSafetylist = new ArrayList<SafetyBody>();

	@Override
	public void onCreate(Bundle savedInstanceState) {

		lodingDialog = new LodingDialog(getActivity());

		safetyCacheDao = SafetyCacheDao.getInstance(getActivity());

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootview = inflater.inflate(R.layout.activity_remind_item, container,
				false);

		return rootview;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		listView = (RefreshListView) rootview
				.findViewById(R.id.remind_list_item);

		listView.setPullLoadEnable(true);
		listView.setHListViewListener(this);

		// Cached JSON keyed by the user id is parsed into a new list before the adapter exists, so
		// the adapter is built on that list. With no cache, the empty default list is used.
		String DBJsonData = safetyCacheDao.getSafetyCache(SharedPreferencesInfo
				.getTagString(getActivity(), "id"));
		if (DBJsonData != null) {
			mSafetylist = JSON.parseArray(DBJsonData, SafetyBody.class);
		}

		mSafetyAdapter = new SafetyAdapter(getActivity(), mSafetylist);
		listView.setAdapter(mSafetyAdapter);

	}

	/**
	 * Nothing here shows the dialog, so callers that want it show it first. The dismiss calls in
	 * both callbacks cover either case.
	 */
	private void load_safety_data() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("page", currentPage);
		map.put("pageRecorders", PAGE_COUNT);

		RequestBody requestBody = new RequestBody();
		requestBody.put("studentId",
				SharedPreferencesInfo.getTagString(getActivity(),
						"student_id"));
		requestBody.put("pager", map);

		ResultInterface<JSONObject> resultInterface = new ResultInterface<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				lodingDialog.dismiss();
				listView.stopLoadMore();
				listView.stopRefresh();
				String data = response.getString("result");
				List<SafetyBody> list = JSON.parseArray(data, SafetyBody.class);
				// An empty reply means the end has been reached, and the existing rows are kept,
				// including cached rows on a refresh.
				if (list.size() == 0) {
					lodingDone = true;
					ToastView.makeText(getActivity(), R.string.none_message);
				} else {
					AssembleList(list);
				}
			}

			@Override
			public void onErrorResponse(JSONObject errorMsg) {
				lodingDialog.dismiss();
				listView.stopLoadMore();
				listView.stopRefresh();
				// A failed later page is asked again by the next load-more.
				if (!mIsRefreshing && currentPage > 1)
					currentPage--;
				HttpResponseCallBackError.doException(errorMsg, getActivity());
			}
		};
		
		
		WebServiceIf.querySafety(getActivity(), requestBody,resultInterface);

	}

	/*
	 * 
	 * 将本地和网络的数据整合
	 */
	private void AssembleList(List<SafetyBody> list) {
		// A refresh swaps the cached or earlier rows for the new page, and load-more appends to
		// them.
		if (mIsRefreshing) {
			mSafetylist.clear();
			mSafetylist.addAll(list);
		} else if (list != null && !list.isEmpty()) {
			mSafetylist.addAll(list);
		}
		mSafetyAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns to page one and clears the end flag so load-more can request again.
	 */
	private void reset() {
		mIsRefreshing = true;
		this.lodingDone = false;
		currentPage = 1;
	}

	@Override
	protected void lazyLoad() {
		// The first server load runs without the dialog, on top of any cached rows already shown.
		load_safety_data();
	}

	@Override
	public void onRefresh() {
		// Refresh and load-more show the dialog themselves because load_safety_data does not.
		lodingDialog.setProgress("努力加载中,请稍后..");
		lodingDialog.show();
		reset();
		load_safety_data();
	}

	@Override
	public void onLoadMore() {
		if (this.lodingDone) {
			listView.stopLoadMore(); // 不再请求, 底部恢复"查看更多"
			ToastView.makeText(getActivity(), R.string.data_done);
		} else {
			lodingDialog.setProgress("努力加载中,请稍后..");
			lodingDialog.show();
			// The first load-more goes from page 1 to 2. A failed reply steps it back to 1 in
			// onErrorResponse, while an empty reply leaves it at 2 and sets lodingDone.
			currentPage++;
			mIsRefreshing = false;
			load_safety_data();
		}
	}
}

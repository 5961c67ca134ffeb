/*
 * Shows class notices in a list fetched fifteen per page, first from a cached JSON copy keyed by
 * the user id and the class code, then from a server query for the stored class id. mIsRefreshing
 * and currentPage are shared by the refresh, load-more and response paths. A refresh resets to
 * page 1 and replaces the list; load-more moves up a page and appends, and an empty or failed
 * extra page moves currentPage back. Only refresh results are cached, and tapping a notice opens
 * the detail screen with it passed as a serializable extra.
 */
package com.miritix.k12.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.miritix.k12.R;
import com.miritix.k12.activty.RemindInfoActivity;
import com.miritix.k12.adapter.RemindAdapter;
import com.miritix.k12.custom.RefreshListView;
import com.miritix.k12.custom.ToastView;
import com.miritix.k12.db.RemindCacheDao;
import com.miritix.k12.interfaces.ResultInterface;
import com.miritix.k12.model.RemindBody;
import com.miritix.k12.network.v1.WebServiceIf;
import com.miritix.k12.network.v1.protocol.RequestBody;
import com.miritix.k12.utils.SharedPreferencesInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RemindClassesFragment extends BasicFragment implements
		AdapterView.OnItemClickListener, RefreshListView.IHListViewListener {

	public static final int FRAGMENT_TWO = 1;

	/**
	 * Key under which this screen's notices are cached, together with the user id.
	 */
	public static final String CLASSES_CODE = "1";

	private View rootview;

	private RefreshListView listView;

	private RemindAdapter remindAdapter;

	private List<RemindBody> relist = new ArrayList<RemindBody>();

	private RemindCacheDao remindCacheDao;

	/**
	 * True for a first load or pull-to-refresh and false during load-more; it starts true, so the
	 * first lazyLoad acts as a refresh of page 1.
	 */
	private boolean mIsRefreshing = true;

	/**
	 * A 1-based page number sent in the pager; load-more raises it before its request, and an
	 * empty or failed extra page lowers it again.
	 */
	private int currentPage = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		remindCacheDao = RemindCacheDao.getInstance(getActivity());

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

		// 获取控件
		listView = (RefreshListView) rootview
				.findViewById(R.id.remind_list_item);

		// 设置可以 上拉加载，下拉刷新
		listView.setPullLoadEnable(true);

		// 设置刷新类
		listView.setHListViewListener(this);

		// 从数据库中读取数据
		String DBJsonData = remindCacheDao.getRemindCache(SharedPreferencesInfo
				.getTagString(getActivity(), "id"), CLASSES_CODE);

		// With no cache the list starts empty and fills once lazyLoad's request returns.
		if (DBJsonData != null) {
			relist = JSON.parseArray(DBJsonData, RemindBody.class);
		}

		// listView设置适配器
		remindAdapter = new RemindAdapter(getActivity(), relist, FRAGMENT_TWO);

		// relist is the list handed to the adapter, so AssembleList changes it in place rather
		// than replacing it.
		listView.setAdapter(remindAdapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * load data from server
	 */
	private void load_remind_data() {
		RequestBody requestBody = new RequestBody();

		requestBody.put("classId", SharedPreferencesInfo.getTagString(
				getActivity(), "classes_id"));

		// The page goes out as a string, with the page size fixed at 15.
		Map<String, String> pager = requestBody.setPager(currentPage + "", "15");
		requestBody.put("pager", pager);

		WebServiceIf.queryNoticeByClaess(getActivity(), requestBody,
				new ResultInterface<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						listView.stopLoadMore();
						listView.stopRefresh();

						String data = response.getString("result");
						List<RemindBody> body = JSON.parseArray(data,
								RemindBody.class);

						// There are three outcomes. An empty refresh keeps the list and shows a
						// toast; an empty load-more moves the page back and shows an end-of-data
						// toast; anything else is applied to the list.
						if (mIsRefreshing && body.size() == 0) {
							ToastView.makeText(getActivity(),
									R.string.none_message);

						} else if (!mIsRefreshing && body.size() == 0) {

							// Example: on page 2, load-more asks for page 3; an empty reply sets
							// currentPage back to 2, so the next load-more asks for page 3 again.
							if (currentPage > 1) {
								currentPage--;
							}
							ToastView.makeText(getActivity(),
									R.string.data_loding_down);
						} else {

							// Only refresh results are saved, so the cache always holds page 1 and
							// never a later slice.
							if (body.size() > 0 && mIsRefreshing) {
								remindCacheDao.saveRemindCache(
										SharedPreferencesInfo.getTagString(
												getActivity(), "id"),
										CLASSES_CODE, data);
							}
							AssembleList(body);
						}
					}

					@Override
					public void onErrorResponse(JSONObject errorMsg) {

						listView.stopLoadMore();
						listView.stopRefresh();
						// A failed extra page is asked again by the next load-more.
						if (!mIsRefreshing && currentPage > 1) {
							currentPage--;
						}
					}
				});
	}

	/**
	 * assemble data
	 * 
	 * @param body
	 */
	private void AssembleList(List<RemindBody> body) {
		// A refresh replaces the contents, while load-more appends after the rows already shown.
		if (mIsRefreshing) {
			relist.clear();
		}
		if (body != null && body.size() > 0) {
			relist.addAll(body);
		}
		remindAdapter.notifyDataSetChanged();
	}

	/**
	 * load data when fragment shows
	 */
	@Override
	protected void lazyLoad() {
		// This loads with whatever mode and page are current; on first show that is a refresh of
		// page 1.
		load_remind_data();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The notice is read through the list itself instead of by an index into relist.
		RemindBody remindBody = (RemindBody) parent.getItemAtPosition(position);

		// 使用序列化传值
		Bundle bundle = new Bundle();
		bundle.putSerializable("remindBody", remindBody);
		Intent intent = new Intent(getActivity(), RemindInfoActivity.class);

		intent.putExtra("mbundle", bundle);
		intent.putExtra("is_from_flag", false);
		intent.putExtra("is_from_Jpush", false);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * load New Data
	 */
	@Override
	public void onRefresh() {
		// Both fields are reset before the request, so the response replaces the list and is
		// cached.
		mIsRefreshing = true;
		currentPage = 1;
		load_remind_data();
	}

	/**
	 * load More Data
	 */
	@Override
	public void onLoadMore() {
		mIsRefreshing = false;
		// The page is raised before the request, and the response handler lowers it again if the
		// page comes back empty or fails.
		currentPage++;
		load_remind_data();
	}
}

/*
 * Shows the school notices for the signed-in user as a paged list, first from a per-user cache and
 * then from the server. onActivityCreated fills the shared list relist from the cache and binds it
 * to the adapter. lazyLoad, pull-to-refresh and load-more all go through load_remind_data, whose
 * callback stops the list spinners and hands rows to AssembleList. onRefresh and onLoadMore set
 * mIsRefreshing and currentPage before each request, and the callback reads them to decide whether
 * to replace or append rows, write the cache, or step the page back.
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

public class RemindSchoolFragment extends BasicFragment implements
		AdapterView.OnItemClickListener, RefreshListView.IHListViewListener {

	public static final int FRAGMENT_ONE = 0;
	/**
	 * Category key passed with the user id to RemindCacheDao on both the read and the write, so
	 * both calls must use the same value to find the same cached rows.
	 */
	public static final String SCHOOL_CODE = "0";

	private View rootview;

	private RemindAdapter remindAdapter;

	private RefreshListView listView;

	/**
	 * AssembleList changes this list in place and then calls notifyDataSetChanged, so the adapter
	 * is expected to see those changes.
	 */
	private List<RemindBody> relist = new ArrayList<RemindBody>();

	/**
	 * True for page-one loads (the first load and pull-to-refresh) and false for load-more. It
	 * decides whether rows are replaced or appended and whether the reply is cached.
	 */
	private boolean mIsRefreshing = true;

	/**
	 * Page number sent to the server, starting at 1. onLoadMore raises it before the request, and
	 * the callbacks lower it again when that page is empty or fails, so it matches the last page
	 * actually shown.
	 */
	private int currentPage = 1;

	private RemindCacheDao remindCacheDao;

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
		listView = (RefreshListView) rootview.findViewById(R.id.remind_list_item);
		listView.setPullLoadEnable(true);
		listView.setHListViewListener(this);

		// Cached JSON from an earlier first-page load is shown at once, before any network reply;
		// with no cache the list starts empty.
		String DBJsonData = remindCacheDao.getRemindCache(SharedPreferencesInfo.getTagString(getActivity(), "id"),
				SCHOOL_CODE);
		if (DBJsonData != null) {
			relist = JSON.parseArray(DBJsonData, RemindBody.class);
		}
		

		remindAdapter = new RemindAdapter(getActivity(), relist, FRAGMENT_ONE);
		listView.setAdapter(remindAdapter);
		listView.setOnItemClickListener(this);
	}

	/*
	 * 加载学校通知
	 */
	private void load_remind_data() {
		RequestBody requestBody = new RequestBody();
		requestBody.put("schoolId", SharedPreferencesInfo.getTagString(
				getActivity(), "school_id"));
		// Asks for 15 notices per page at currentPage; for example, after two load-mores the pager
		// asks for page 3.
		Map<String, String> pager = requestBody.setPager(String.valueOf(currentPage), "15");
		requestBody.put("pager", pager);
		
		ResultInterface<JSONObject> resultInterface=new ResultInterface<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) {
				// Both spinners are stopped whatever the outcome, so the list header and footer
				// leave their loading state.
				listView.stopLoadMore();
				listView.stopRefresh();
				String data = response.getString("result");
				List<RemindBody> list = JSON.parseArray(data, RemindBody.class);
				// There are three outcomes. An empty first page only shows a toast and leaves the
				// cached rows on screen. An empty later page undoes the page step (page 3 empty
				// goes back to 2), so the next load-more asks for page 3 again. Any other reply is
				// merged into the list.
				if (mIsRefreshing && list.size() == 0) {
					ToastView.makeText(getActivity(),
							R.string.none_message);
				} else if (!mIsRefreshing && list.size() == 0) {
					if (currentPage > 1)
						currentPage--;
					ToastView.makeText(getActivity(),
							R.string.data_loding_down);
				}else {
					// Only a non-empty first page is written to the cache, so the cache holds
					// page-one JSON and never appended pages.
					if (list.size() > 0 && mIsRefreshing) {
						remindCacheDao.saveRemindCache(SharedPreferencesInfo
								.getTagString(getActivity(), "id"), SCHOOL_CODE, data);
					}
					AssembleList(list);
				}
			}

			@Override
			public void onErrorResponse(JSONObject errorMsg) {
				listView.stopLoadMore();
				listView.stopRefresh();
				// A failed extra page is asked again by the next load-more.
				if (!mIsRefreshing && currentPage > 1)
					currentPage--;
			}
		};
		
		WebServiceIf.queryNoticeBySchool(getActivity(),requestBody,resultInterface);
		
	}
	
	/**
	 * Replaces the rows on a refresh and appends them on load-more, then redraws the list.
	 */
	private  void AssembleList(List<RemindBody> list){
		if (mIsRefreshing) {
			relist.clear();
		}
		if (list != null && list.size() > 0) {
			relist.addAll(list);
		}

		remindAdapter.notifyDataSetChanged();
	}
	
	
	@Override
	protected void lazyLoad() {
		// The first load is a page-one request, because mIsRefreshing starts true and currentPage
		// starts at 1.
		load_remind_data();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		RemindBody remindBody = (RemindBody) parent
				.getItemAtPosition(position);// 通知对象
		// The notice is put into a Bundle that is nested in the intent extras under mbundle, so
		// the receiver has to read that Bundle before it can reach remindBody.
		Bundle bundle = new Bundle();
		bundle.putSerializable("remindBody", remindBody);
		Intent intent = new Intent(getActivity(), RemindInfoActivity.class);
		intent.putExtra("mbundle", bundle);
		intent.putExtra("is_from_flag", true);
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

	@Override
	public void onRefresh() {
		// Goes back to page one before loading, so the callback replaces the list and refreshes
		// the cache.
		mIsRefreshing = true;
		currentPage = 1;
		load_remind_data();
	}

	@Override
	public void onLoadMore() {
		// The flag is cleared before the request so the callback appends. The page is raised first
		// and lowered again if the reply comes back empty or fails.
		mIsRefreshing = false;
		currentPage++;
		load_remind_data();
	}
}

/*
 * Shows a student's grades in a pull-to-refresh list: either the latest grades (tag "lately") or
 * the paged grades of one course, whose id is the tag. newInstance stores the tag in the
 * arguments, and onCreateView reads it, builds the list and starts a load at once through
 * prepareData, so this fragment does not rely on lazyLoad. load_achievement picks one of two
 * server queries by is_today_data. Its callback uses the shared mIsRefreshing and currentPage, set
 * by onRefresh and onLoadMore, to replace or append rows through AssembleList. Only the
 * latest-grades list is cached per user, and only that list is seeded from the cache.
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
import com.miritix.k12.activty.AchievementDetailActivity;
import com.miritix.k12.adapter.AchievementAdapter;
import com.miritix.k12.custom.RefreshListView;
import com.miritix.k12.custom.ToastView;
import com.miritix.k12.db.AchievementCacheDao;
import com.miritix.k12.interfaces.ResultInterface;
import com.miritix.k12.model.AchievementBody;
import com.miritix.k12.network.v1.HttpResponseCallBackError;
import com.miritix.k12.network.v1.WebServiceIf;
import com.miritix.k12.network.v1.protocol.RequestBody;
import com.miritix.k12.utils.SharedPreferencesInfo;
import com.miritix.k12.utils.constants.ResultsConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ResultsMainFragment extends BasicFragment implements
		AdapterView.OnItemClickListener, RefreshListView.IHListViewListener {

	private View mContentView;

	/**
	 * Holds either the literal "lately" or a course id. A course id is sent as the course field,
	 * and the tag is also handed to the adapter.
	 */
	private String mTag_id;

	private RefreshListView listView;

	private AchievementAdapter mAchievementAdapter;

	private AchievementCacheDao achievementCacheDao;

	private boolean mIsRefreshing = true;

	private int currentPage = 1;

	private List<AchievementBody> resbody = new ArrayList<AchievementBody>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		achievementCacheDao = AchievementCacheDao.getInstance(getActivity());
	}

	/**
	 * Use this instead of the constructor: onCreateView calls getArguments().getString, so these
	 * arguments must be present before the view is created.
	 */
	public static ResultsMainFragment newInstance(String tag_id) {
		ResultsMainFragment fragment = new ResultsMainFragment();
		Bundle args = new Bundle();
		args.putString(ResultsConstants.BundleKey.PAGE_TAG_ID, tag_id);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mTag_id = getArguments().getString(ResultsConstants.BundleKey.PAGE_TAG_ID);
		mContentView = inflater.inflate(R.layout.fragment_layout_content_list,
				null);
		init_view();
		return mContentView;
	}

	private void init_view() {
		listView = (RefreshListView) mContentView
				.findViewById(R.id.user_task_lists);
		listView.setOnItemClickListener(this);
		listView.setPullLoadEnable(true);
		listView.setHListViewListener(this);
		prepareData();
	}

	private void prepareData() {
		// 如果是最近成绩,先获取数据库
		if (this.mTag_id.equals("lately")) {
			String DBJsonData = achievementCacheDao
					.getAchievementCache(SharedPreferencesInfo.getTagString(
							getActivity(), "id"));
			// A cached empty array "[]" is treated like no cache, so the list starts from the
			// empty default.
			if (DBJsonData != null && !DBJsonData.equals("[]")) {
				resbody = JSON.parseArray(DBJsonData, AchievementBody.class);
			}
		}
		mAchievementAdapter = new AchievementAdapter(getActivity(), resbody,
				mTag_id);
		listView.setAdapter(mAchievementAdapter);
		// Latest grades use the unpaged query. Any other tag is treated as a course id and loaded
		// page by page.
		if (this.mTag_id.equals("lately")) {
			load_achievement(true, null);
		} else {
			load_achievement(false, mTag_id);
		}
	}

	/*
	 * 加载成绩
	 */
	private void load_achievement(final boolean is_today_data,
			final String subjectId) {
		// Both queries need studentId. The course, semester and pager fields are added only for
		// the per-course query below.
		final RequestBody requestBody = new RequestBody();
		requestBody.put("studentId",
				SharedPreferencesInfo.getTagString(getActivity(),
						"student_id"));
		ResultInterface<JSONObject> resultInterface = new ResultInterface<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				listView.stopLoadMore();
				listView.stopRefresh();

				String data = response.getString("result");
				List<AchievementBody> list = JSON.parseArray(data,
						AchievementBody.class);

				// On an empty reply, a refresh shows the no-message toast. A later page steps the
				// page back (3 to 2) and shows the end-of-data toast. Unlike the notice list, it
				// still falls through to AssembleList, which on a refresh clears the rows shown.
				if (mIsRefreshing && list.size() == 0) {
					ToastView.makeText(getActivity(), R.string.none_message);
				} else if (!mIsRefreshing && list.size() == 0) {
					if (currentPage > 1)
						currentPage--;
					ToastView
							.makeText(getActivity(), R.string.data_loding_down);
				}

				// Only a non-empty first page of latest grades overwrites the cache that
				// prepareData reads.
				if (list.size() > 0 && mIsRefreshing) {
					// is_today_data表示成绩页面当天的成绩
					if (is_today_data) {
						achievementCacheDao.saveAchievementCache(SharedPreferencesInfo
								.getTagString(getActivity(),
										"id"), data);
					}
				}
				AssembleList(list);
			}

			@Override
			public void onErrorResponse(JSONObject errorMsg) {
				listView.stopLoadMore();
				listView.stopRefresh();
				// A failed later page is asked again by the next load-more.
				if (!mIsRefreshing && currentPage > 1)
					currentPage--;
				// Showing the error is left to HttpResponseCallBackError, after the page state has
				// been restored.
				HttpResponseCallBackError.doException(errorMsg, getActivity());
			}
		};
		
		
		// 该页面为今日成绩
		if (is_today_data) {
			WebServiceIf.serachNewGrade(getActivity(), requestBody,resultInterface);
		} else {
			requestBody.put("course", subjectId);
			// Every per-course request asks for the same semester code, fd_01, with 15 rows per
			// page at currentPage.
			requestBody.put("semester", "fd_01");
			Map<String,String> pager=requestBody.setPager(String.valueOf(currentPage), "15");
			requestBody.put("pager",pager);
			WebServiceIf.serachCourseGrade(getActivity(), requestBody,
					resultInterface);
		}
	}

	/**
	 * On a refresh the shared list is emptied before the new rows are added. The whole list is
	 * then handed to the adapter's updataAdapter rather than through notifyDataSetChanged.
	 */
	private void AssembleList(List<AchievementBody> list) {
		if (mIsRefreshing) {
			resbody.clear();
		}
		resbody.addAll(list);// 注意！删除之后需要设置adp数据源list
		mAchievementAdapter.updataAdapter(resbody);
	}

	@Override
	protected void lazyLoad() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The grade row goes into a Bundle under achiBundle and the course name goes in separately
		// as a string. String.valueOf turns a null name into "null" instead of throwing.
		AchievementBody achiBody = (AchievementBody) parent
				.getItemAtPosition(position);
		Bundle bundle = new Bundle();
		bundle.putSerializable("achievement", achiBody);
		Intent intent = new Intent(getActivity(),
				AchievementDetailActivity.class);
		intent.putExtra("achiBundle", bundle);
		intent.putExtra("subjectName",
				String.valueOf(achiBody.getCourseName()));
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		mIsRefreshing = true;
		currentPage = 1;
		// 根据判断查询请求
		if (mTag_id.equals("lately")) {
			load_achievement(true, null);
		} else {
			load_achievement(false, mTag_id);
		}
	}

	@Override
	public void onLoadMore() {
		mIsRefreshing = false;
		currentPage++;
		// 根据判断查询请求
		if (!mTag_id.equals("lately")) {
			load_achievement(false, mTag_id);
		} else {
			listView.stopLoadMore();
		}
	}

}

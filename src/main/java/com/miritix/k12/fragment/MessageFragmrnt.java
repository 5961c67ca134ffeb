/*
 * Shows the student's teachers in a pull-to-refresh list, first from a cached JSON copy keyed by
 * the stored user id and then from a network query built from the stored school, grade and class.
 * A non-empty response is cached and replaces the list contents, while an empty one only shows a
 * toast. Tapping a row toggles its action panel and records the open row in a position-keyed state
 * map, which is handed to the adapter, plus a list of opened positions. The panel's three buttons
 * dial the teacher, open an SMS composer or open the chat screen. Load-more only stops the
 * indicators, because the list is not paged.
 */
package com.miritix.k12.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.miritix.k12.Globals;
import com.miritix.k12.R;
import com.miritix.k12.activty.ChatsActivity;
import com.miritix.k12.adapter.TeacherChatAdapter;
import com.miritix.k12.custom.LodingDialog;
import com.miritix.k12.custom.RefreshListView;
import com.miritix.k12.custom.TitleBarView;
import com.miritix.k12.custom.ToastView;
import com.miritix.k12.db.TeacherListCacheDao;
import com.miritix.k12.interfaces.ResultInterface;
import com.miritix.k12.manager.SubjectManager;
import com.miritix.k12.model.TeacherBody;
import com.miritix.k12.network.v1.HttpResponseCallBackError;
import com.miritix.k12.network.v1.WebServiceIf;
import com.miritix.k12.network.v1.protocol.RequestBody;
import com.miritix.k12.utils.AnimationUtil;
import com.miritix.k12.utils.SharedPreferencesInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @Description: 给老师留言
 * 
 */
public class MessageFragmrnt extends BasicFragment implements AdapterView.OnItemClickListener, RefreshListView.IHListViewListener {

	private Context mContext;

	private View rootview;

	private TitleBarView titleBarView;

	private RefreshListView teacherView;

	private TeacherChatAdapter chatAdapters;

	/**
	 * Holds the parsed teacher rows that onItemClick indexes into; prepareDate and AssembleList
	 * can both repoint it to a new list object.
	 */
	private List<TeacherBody> bodies = new ArrayList<TeacherBody>();

	private TeacherListCacheDao cacheDao;

	private LodingDialog lodingDialog;

	/**
	 * Maps each data position to 0 for a collapsed action panel or 1 for an open one; it goes to
	 * the adapter at construction and with every notiful call.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer, Integer> index = new HashMap<Integer, Integer>();

	// 下标
	private List<Integer> mSelectIndex = new ArrayList<Integer>();

	/**
	 * 页面创建时调用 在此初始化一些变量
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// The cache helper is fetched here because prepareDate, run later from onActivityCreated,
		// reads the cached list through it.
		cacheDao = TeacherListCacheDao.getInstance(mContext);
	}

	/**
	 * 在此处加载布局文件
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.activity_leave_message, container, false);
		// 初始化Dialog
		lodingDialog = new LodingDialog(mContext);
		return rootview;
	}

	/**
	 * 当activity创建完成时调用 对全局变量做赋值
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		SetBarTintHeight(rootview.findViewById(R.id.message_frag_titlebar),mContext);
		titleBarView = (TitleBarView) rootview.findViewById(R.id.message_frag_titlebar);
		titleBarView.setLeftIconVisibility(false);
		titleBarView.setRightIconVisibility(false);
		titleBarView.setTitle(R.string.user_center_msg);
		teacherView = (RefreshListView) rootview.findViewById(R.id.teacher_listview);
		teacherView.setPullLoadEnable(true);
		teacherView.setHListViewListener(this);
		teacherView.setOnItemClickListener(this);
		// The adapter is built over the current rows and state map before any data arrive, so
		// prepareDate can fill it from the cache straight away.
		chatAdapters = new TeacherChatAdapter(mContext, bodies,index);
		teacherView.setAdapter(chatAdapters);
		prepareDate();
	}

	private void prepareDate() {
		// 初始化科目数据
		SubjectManager.getInstance().init(mContext);

		// 从数据库取数据
		String cache = cacheDao.getTeacherCache(SharedPreferencesInfo.getTagString(mContext, "id"));
		// A null or empty cache skips straight to the network load; otherwise the cached rows are
		// shown first, so the list is not blank while the request runs.
		if (null != cache && !cache.equals("")) {
			// bodies now points to a new list parsed from the cache, not the one the adapter was
			// built with, which is why notiful passes it along.
			bodies = JSON.parseArray(cache, TeacherBody.class);
			// 获取列表数据下标
			setIndex(bodies);
			// 在展现给用户
			chatAdapters.notiful(bodies, index);
		}
		// 加载网络数据
		loadTeacherData();
	}

	/**
	 * 获取列表数据下标
	 * 
	 * @param body
	 */
	private void setIndex(List<TeacherBody> body) {
		// Example: three rows give keys 0, 1 and 2, each set to 0. Keys in range are reset to
		// collapsed, keys past the new size keep their old value, and a null or empty list leaves
		// the map alone.
		if (body != null && body.size() > 0) {
			int mindex = -1;
			for (int i = 0; i < body.size(); i++) {
				mindex++;
				index.put(mindex, 0);
			}
		}
	}

	private void loadTeacherData() {
		// The parameters are read from preferences on every call, so a changed school, grade or
		// class takes effect on the next refresh.
		RequestBody requestBody = new RequestBody();
		requestBody.put("schoolId",
				SharedPreferencesInfo.getTagString(mContext, "school_id"));
		requestBody.put("grade",
				SharedPreferencesInfo.getTagString(mContext, "student_grade"));
		requestBody.put("class",
				SharedPreferencesInfo.getTagString(mContext, "student_bclass"));
		WebServiceIf.querySerachTeacherInfo(mContext, requestBody,
				new ResultInterface<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// 请求成功
						if (null != lodingDialog && lodingDialog.isShowing()) {
							lodingDialog.dismiss();
						}
						// Both indicators are stopped on either outcome, because this one request
						// serves the first load, lazyLoad and pull-to-refresh.
						teacherView.stopLoadMore();
						teacherView.stopRefresh();
						String data = response.getString("result");
						List<TeacherBody> body = JSON.parseArray(data,
								TeacherBody.class);
						// An empty result leaves the shown list and the cache unchanged. A
						// non-empty one stores the raw result string under the user id, so the
						// next prepareDate shows it, and then resets the state map and applies the
						// rows.
						if (body.size() == 0) {
							ToastView.makeText(mContext,
									R.string.none_message);
						} else {
							// 保存获取到的数据
							cacheDao.saveTeacherCache(SharedPreferencesInfo
									.getTagString(mContext, "id"), data);
							setIndex(body);
							AssembleList(body);
						}
					}

					@Override
					public void onErrorResponse(JSONObject errorMsg) {
						// 请求失败
						if (null != lodingDialog && lodingDialog.isShowing()) {
							lodingDialog.dismiss();
						}
						teacherView.stopLoadMore();
						teacherView.stopRefresh();
						// Error reporting is left to HttpResponseCallBackError; the list keeps
						// whatever it showed before.
						HttpResponseCallBackError.doException(errorMsg,
								mContext);
					}
				});
	}

	private void AssembleList(List<TeacherBody> body) {
		// The field's list is cleared and refilled before the adapter is notified, then repointed
		// to the response list itself, so later taps read the same rows that were just shown.
		bodies.clear();
		bodies.addAll(body);
		chatAdapters.notiful(bodies, index);
		bodies = body;
	}

	/**
	 * 当页面显示时调用
	 */
	@Override
	protected void lazyLoad() {
		loadTeacherData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			int position, long id) {
		// 获取列表数据
		final int dataPosition = position - 1;
		final TeacherBody teacherBody = bodies.get(dataPosition);

		RelativeLayout actionsLayout = (RelativeLayout) view
				.findViewById(R.id.child_note_cons_rl2);
		// The toggle reads the current visibility of the tapped row's panel: invisible or gone
		// becomes visible with the list animation, and visible becomes gone.
		int visible = actionsLayout.getVisibility();

		if (visible == View.INVISIBLE || visible == View.GONE) {
			actionsLayout.setVisibility(View.VISIBLE);
			actionsLayout.setLayoutAnimation(AnimationUtil.getListAnim());
		} else {
			actionsLayout.setVisibility(View.GONE);
		}
		// The state map holds 0 for collapsed and 1 for expanded, keyed by data position.
		// collapseSelected() first resets every row opened before, so only the tapped row is marked open
		// afterwards.
		if (chatAdapters.index.get(dataPosition) == 0) {
			collapseSelected();
			chatAdapters.index.put(dataPosition, 1);
			mSelectIndex.add(dataPosition);
		} else {
			collapseSelected();
			chatAdapters.index.put(dataPosition, 0);
		}
		// The adapter is refreshed after the state map changes, so rows are redrawn against the
		// new values.
		chatAdapters.notifyDataSetChanged();

		// 联系老师
		RelativeLayout calls = (RelativeLayout) view
				.findViewById(R.id.child_note_cons_c_ll1);
		// The three button listeners are set again on every tap, so each captures the teacherBody
		// of the row just tapped.
		calls.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 获取老师电话
				String phoneNum = teacherBody.getPhoneNumber();
				// A null or empty number shows a toast instead of starting any screen.
				if (phoneNum != null && !phoneNum.equals("")) {
					// ACTION_DIAL only opens the dialer with the number filled in; the user still
					// places the call.
					Intent telIntent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + phoneNum));
					telIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(telIntent);
				} else {
					ToastView.makeText(mContext,R.string.cannot_find_phoe);
				}
			}
		});

		// 给老师发时消息
		RelativeLayout sendMsg = (RelativeLayout) view
				.findViewById(R.id.child_note_cons_c_ll2);
		sendMsg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 获取老师电话
				String phoneNum = teacherBody.getPhoneNumber();
				if (phoneNum != null && !phoneNum.equals("")) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_SENDTO);
					// ACTION_SENDTO with an smsto: URI opens a messaging app already addressed to
					// the number.
					intent.setData(Uri.parse("smsto:" + phoneNum));
					mContext.startActivity(intent);
				} else {
					ToastView.makeText(mContext,R.string.cannot_find_phoe);
				}

			}
		});

		// 进入聊天列表
		RelativeLayout chatMsg = (RelativeLayout) view
				.findViewById(R.id.child_note_cons_c_ll3);
		chatMsg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null or empty teacher id shows a toast instead of opening the chat screen.
				if (teacherBody.getId() != null && !teacherBody.getId().equals("")) {
					Intent intent = new Intent(mContext, ChatsActivity.class);
					// The chat id is the teacher id in the chat-id form (Globals.chatId) that
					// MsgListener stores senders under, so the history matches.
					intent.putExtra("id", Globals.chatId(teacherBody.getId()));
					intent.putExtra("name", teacherBody.getName());
					mContext.startActivity(intent);
				}else{
					ToastView.makeText(mContext,R.string.current_teach_nullc);
				}
			}
		});
	}

	/**
	 * 给选中行赋值
	 */
	private void collapseSelected() {
		// Positions are only ever added to mSelectIndex in the shown code, so each call resets
		// every position opened so far; an empty list leaves the map as it is.
		if (mSelectIndex != null && mSelectIndex.size() > 0) {
			for (int i = 0; i < mSelectIndex.size(); i++) {
				chatAdapters.index.put(mSelectIndex.get(i), 0);
			}
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Pull-to-refresh repeats the same full query, since the request carries no page
		// parameter.
		loadTeacherData();
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onLoadMore() {
		// There is no further page to fetch here, so load-more just ends both indicators.
		teacherView.stopLoadMore();
		teacherView.stopRefresh();
	}
}

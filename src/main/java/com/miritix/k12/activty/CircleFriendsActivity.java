/*
 * Shows a paged class-circle feed in a pull-to-refresh list and lets the student comment on posts
 * or reply to comments. Pages are fetched through initData. onRefresh resets to page 1 and
 * replaces the list, while onLoadMore asks for the next page and appends it. currentPage and
 * mIsRefreshing are shared by both paths and are rolled back when a load-more comes back empty or
 * fails. A broadcast from the list items opens the comment bar and records which post and comment
 * is targeted. Sending posts the comment, and on success the handler appends it locally to that
 * post so the row updates without a reload.
 */
package com.miritix.k12.activty;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.miritix.k12.R;
import com.miritix.k12.adapter.CircleFriendsAdapter;
import com.miritix.k12.custom.LodingDialog;
import com.miritix.k12.custom.RefreshListView;
import com.miritix.k12.custom.TitleBarView;
import com.miritix.k12.custom.ToastView;
import com.miritix.k12.interfaces.ResultInterface;
import com.miritix.k12.model.FriendDynaComments;
import com.miritix.k12.model.FriendDynamics;
import com.miritix.k12.network.v1.WebServiceIf;
import com.miritix.k12.network.v1.protocol.RequestBody;
import com.miritix.k12.utils.SharedPreferencesInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CircleFriendsActivity extends LightWeightBasicActivity implements
		View.OnClickListener, RefreshListView.IHListViewListener {

	private TitleBarView titleBarView;
	private RefreshListView listView;
	private CircleFriendsAdapter cAdapter;
	/**
	 * The 1-based page to request next. Together with pageCountNum (10 items per page) it forms
	 * the pager that initData sends.
	 */
	private int currentPage = 1;
	private int pageCountNum = 10;

	/**
	 * True for the first load or a pull-to-refresh, where results replace mList. False for
	 * load-more, where results are appended. It also decides how empty and failed responses are
	 * handled.
	 */
	private boolean mIsRefreshing = true;
	private Context mContext;
	/**
	 * Backing list shared with cAdapter. It is mutated in place and followed by
	 * notifyDataSetChanged or updateView, never replaced.
	 */
	private List<FriendDynamics> mList = new ArrayList<FriendDynamics>();
	private String studentClassid;
	private String studentid;
	private String schoolid;
	/**
	 * circleid and sclassid name the post being commented on. Both are filled by
	 * ActionClickReceiver and sent by publishComm.
	 */
	private String circleid;
	private String sclassid;
	private EditText mEditText;
	/**
	 * True while the input is empty. The send button then reads as a close button and only hides
	 * the comment bar.
	 */
	private boolean closeComm = true;
	private LinearLayout chatFaceContainer;
	private TextView mCommBtn;
	private String studentName;

	private LinearLayout mCommBackLayout;
	private ImageView mfaceImgBtn;
	private InputMethodManager mInputManager;
	private ActionClickReceiver mActionClickReceiver;
	public static final String CLICK_RECEIVED_ACTION = "click_action";
	/**
	 * Position in mList of the post being commented on, taken from the broadcast's "poi" extra (-1
	 * when absent). The handler uses it to find the post to append to.
	 */
	private int arrayIndex;
	private int viewholderItemType;
	/**
	 * Id of the comment being replied to. Null or empty means a top-level comment, which changes
	 * the progress text and whether reply fields are set on the local comment.
	 */
	private String replyids;
	/**
	 * Id returned by the server for the comment just posted. It is stored before COMM_CALLBACK is
	 * sent so the handler can put it on the local copy.
	 */
	private String callBackCommid;
	private LodingDialog mLoadingDialog;
	private final int COMM_CALLBACK = 100;
	private String replyName;
	private String replyRole;
	private String replyUserId;
	@SuppressLint("HandlerLeak")
	private Handler mHdl = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COMM_CALLBACK:
				closeCommView();
				FriendDynamics friendDynamics = mList.get(arrayIndex);
				List<FriendDynaComments> comments = friendDynamics.getComments();
				FriendDynaComments friendc = new FriendDynaComments();
				// The text is read here, after closeCommView but before the field is cleared
				// below, so this order keeps the posted content.
				friendc.setContent(mEditText.getText().toString());
				// Uses the same role code "02" that publishComm sends as publishRole.
				friendc.setReplayRole("02");
				friendc.setReplyName(studentName);
				friendc.setReplyUserId(studentid);
				friendc.setCommentId(callBackCommid);
				// Reply fields are copied only when a reply target exists, so a top-level comment
				// carries no by-reply data.
				if (replyids != null && !replyids.equals("")) {
					friendc.setByCommentId(replyids);
					friendc.setByReplayRole(replyRole);
					friendc.setByReplyName(replyName);
					friendc.setByReplyUserId(replyUserId);
				}
				comments.add(friendc);
				// Refreshes only the affected row instead of the whole list.
				cAdapter.updateView(arrayIndex, viewholderItemType, comments);
				mEditText.setText("");
				break;

			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so any setup run from inside the base onCreate already
		// has a context.
		mContext = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initVolley() {

	}

	private LayoutInflater inflater;

	@Override
	protected void initLayout() {
		// ADJUST_PAN shifts the window instead of resizing it when the keyboard opens over the
		// comment bar.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContentView(R.layout.circle_friends);
		titleBarView = setTitleBar(R.id.circlef_titlebar,
				R.string.classes_cricle_titler);
		titleBarView.setLeftIconClickListener(this);
		View header = View.inflate(mContext, R.layout.circle_friend_header,
				null);
		chatFaceContainer = (LinearLayout) findViewById(R.id.chat_face_container);
		mCommBackLayout = (LinearLayout) findViewById(R.id.comments_Reply_lay);
		mEditText = (EditText) findViewById(R.id.input_sms_cr);
		mEditText.setOnClickListener(this);
		mCommBtn = (TextView) findViewById(R.id.send_sms_cr);
		mCommBtn.setOnClickListener(this);
		mfaceImgBtn = (ImageView) findViewById(R.id.image_face_cr);
		mfaceImgBtn.setOnClickListener(this);
		mEditText.setFocusable(true);
		mEditText.setFocusableInTouchMode(true);
		// Watching every edit keeps the send button label and closeComm in step with whether the
		// field is empty.
		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				imputTypeChange(editable);
			}
		});
		listView = (RefreshListView) findViewById(R.id.circle_friend_lv);
		listView.addHeaderView(header);
		// Enables the load-more footer. This activity is the listener for both refresh and
		// load-more.
		listView.setPullLoadEnable(true);
		listView.setHListViewListener(this);
	}

	@Override
	protected void getIntentParams() {

	}

	/**
	 * Needs initLayout to have run, since the adapter is bound to listView. It ends by loading the
	 * first page with mIsRefreshing already true and currentPage at 1.
	 */
	@Override
	protected void prepareData() {
		mLoadingDialog = new LodingDialog(this);
		registerMessageReceiver();
		mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// User identity and class come from stored preferences. studentid and studentName are also
		// used when building local comments.
		studentid = SharedPreferencesInfo.getTagString(mContext, "id");
		schoolid = SharedPreferencesInfo.getTagString(mContext, "school_id");
		studentName = SharedPreferencesInfo
				.getTagString(mContext, "student_name");
		studentClassid = SharedPreferencesInfo.getTagString(mContext,
				"classes_id");
		cAdapter = new CircleFriendsAdapter(this, mList, listView);
		listView.setAdapter(cAdapter);
		initData();
	}

	/**
	 * Registered from prepareData and unregistered in onDestroy. Priority 1000 ranks it high among
	 * receivers of the same ordered broadcast.
	 */
	public void registerMessageReceiver() {
		mActionClickReceiver = new ActionClickReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(1000);
		filter.addAction(CLICK_RECEIVED_ACTION);
		registerReceiver(mActionClickReceiver, filter);
	}

	/**
	 * Each click broadcast overwrites the whole comment target: post, item type, reply comment and
	 * its author. A later click therefore replaces an earlier unsent target.
	 */
	public class ActionClickReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (CLICK_RECEIVED_ACTION.equals(intent.getAction())) {
				circleid = intent.getStringExtra("circleid");
				sclassid = intent.getStringExtra("sclassid");
				arrayIndex = intent.getIntExtra("poi", -1);
				viewholderItemType = intent.getIntExtra("itemtype", -1);
				replyids = intent.getStringExtra("replyid");
				replyRole = intent.getStringExtra("byReplayRole");
				replyName = intent.getStringExtra("byReplyName");
				replyUserId = intent.getStringExtra("byReplyUserId");
				mCommBackLayout.setVisibility(View.VISIBLE);
				// toggleSoftInput shows the keyboard when it is hidden, then focus moves to the
				// input field.
				mInputManager
						.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				mEditText.requestFocus();
			}
		}
	}

	/**
	 * Requests page currentPage of pageCountNum items for the student's class. Both callbacks stop
	 * the refresh and load-more indicators before handling the result.
	 */
	private void initData() {
		RequestBody requestBody = new RequestBody();
		requestBody.put("sclassId", studentClassid);
		requestBody.put("userId", studentid);
		Map<String, String> pager = requestBody.setPager(
				String.valueOf(currentPage), String.valueOf(pageCountNum));
		requestBody.put("pager", pager);
		WebServiceIf.serachCircleTrends(mContext, requestBody,
				new ResultInterface<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						listView.stopLoadMore();
						listView.stopRefresh();
						String data = response.getString("result");
						List<FriendDynamics> list = JSON.parseArray(data,
								FriendDynamics.class);
						// On an empty result during refresh, only a toast is shown. On an empty
						// load-more, the page counter steps back: a blank page 3 returns
						// currentPage to 2, so the next load-more asks for page 3 again.
						if (mIsRefreshing && list.size() == 0) {
							ToastView.makeText(mContext,
									R.string.none_message);
						} else if (!mIsRefreshing && list.size() == 0) {
							if (currentPage > 1)
								currentPage = currentPage - 1;
							ToastView.makeText(mContext,
									R.string.data_loding_down);
						} else {
							AssembleList(list);
						}

					}

					@Override
					public void onErrorResponse(JSONObject errorMsg) {
						listView.stopLoadMore();
						listView.stopRefresh();
						// A failed load-more rolls the page back the same way. A failed refresh
						// leaves currentPage at 1.
						if (!mIsRefreshing && currentPage > 1)
							currentPage = currentPage - 1;
						ToastView.makeText(mContext, R.string.no_data_database);
					}
				});
	}

	/**
	 * On refresh the old items are dropped first. On load-more the new items are appended and the
	 * list stays at the last visible row.
	 */
	private void AssembleList(final List<FriendDynamics> list) {
		if (mIsRefreshing) {
			mList.clear();
		}
		mList.addAll(list);
		cAdapter.notifyDataSetChanged();
		if (!mIsRefreshing) {
			listView.setSelection(listView.getLastVisiblePosition());
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ivBack_titlebar_layout:
			finish();
			break;
		case R.id.input_sms_cr:
			if (chatFaceContainer.getVisibility() == View.VISIBLE) {
				chatFaceContainer.setVisibility(View.GONE);
			}
			break;
		case R.id.send_sms_cr:
			// Empty input makes the button close the bar; any text makes it post.
			if (closeComm) {
				closeCommView();
			} else {
				publishComm();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the text to the post and reply target chosen by the last broadcast; an empty replyId
	 * means a top-level comment. On success the new comment id is saved and the handler updates
	 * the row. On failure only a toast is shown, and the bar stays open with the text.
	 */
	private void publishComm() {
		if (replyids != null && !replyids.equals("")) {
			mLoadingDialog.setProgress("回复评论中..");
		} else {
			mLoadingDialog.setProgress("评论中..");
		}
		mLoadingDialog.show();
		final RequestBody requestBody = new RequestBody();
		requestBody.put("content", mEditText.getText().toString());
		requestBody.put("circleId", circleid);
		requestBody.put("commentUserId", studentid);
		requestBody.put("replyId", replyids);
		requestBody.put("sclassId", sclassid);
		requestBody.put("schoolId", schoolid);
		requestBody.put("publishRole", "02");
		WebServiceIf.trendsComment(mContext, requestBody,
				new ResultInterface<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (mLoadingDialog != null && mLoadingDialog.isShowing())
							mLoadingDialog.dismiss();
						callBackCommid = response.getString("commentId");
						mHdl.sendEmptyMessage(COMM_CALLBACK);
					}

					@Override
					public void onErrorResponse(JSONObject errorMsg) {
						if (mLoadingDialog != null && mLoadingDialog.isShowing())
							mLoadingDialog.dismiss();
						ToastView.makeText(mContext, R.string.circle_comm_failed);
					}
				});

	}

	/**
	 * Hides the keyboard, the face panel and the comment bar. The text is left in place so the
	 * handler can still read it.
	 */
	private void closeCommView() {
		hideSoftInputView();
		if (chatFaceContainer.getVisibility() == View.VISIBLE) {
			chatFaceContainer.setVisibility(View.GONE);
		}
		mCommBackLayout.setVisibility(View.GONE);
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh starts over from page 1 and marks the load as a replacement.
		currentPage = 1;
		mIsRefreshing = true;
		initData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1001 with an is_add extra (true when missing) triggers a reload using
		// whatever currentPage and mIsRefreshing currently hold.
		if (requestCode == 1001 && data != null) {
			boolean sendStatus = data.getBooleanExtra("is_add", true);
			if (sendStatus) {
				initData();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mActionClickReceiver != null) {
			this.unregisterReceiver(mActionClickReceiver);
		}
	}

	/**
	 * Runs after every edit. Empty text shows 关闭 (close) and sets closeComm; any text shows 回复
	 * (reply) and clears it.
	 */
	private void imputTypeChange(Editable editable) {
		if (editable.toString().equals("")) {
			mCommBtn.setText("关闭");
			closeComm = true;
		} else {
			mCommBtn.setText("回复");
			closeComm = false;
		}
	}

	@Override
	public void onLoadMore() {
		// Load-more advances the page before fetching. initData's callbacks undo this when the
		// page comes back empty or fails.
		mIsRefreshing = false;
		currentPage += 1;
		initData();
	}

}

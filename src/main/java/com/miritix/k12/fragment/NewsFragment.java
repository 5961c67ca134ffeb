/*
 * Lists the chat sessions stored locally for the current user, rebuilding the list and a new
 * adapter from SessionDao each time initData runs. initData runs when the view is created, on
 * every onStart, on pull-to-refresh, after a session is deleted and whenever the add-friend
 * broadcast reaches the receiver registered in onCreateView. Tapping a session opens ChatsActivity
 * with the other party's name and id. A long press offers to delete the session along with its
 * stored messages, then broadcasts a new-message action and reloads.
 */
package com.miritix.k12.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.miritix.k12.Globals;
import com.miritix.k12.R;
import com.miritix.k12.activty.ChatsActivity;
import com.miritix.k12.adapter.SessionAdapter;
import com.miritix.k12.custom.TitleBarView;
import com.miritix.k12.db.ChatMsgDao;
import com.miritix.k12.db.SessionDao;
import com.miritix.k12.model.SessionBody;
import com.miritix.k12.utils.SharedPreferencesInfo;
import com.miritix.k12.view.CustomListView;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: NewsFragment
 * @Description: 会话列表
 * 
 */
public class NewsFragment extends BasicFragment implements
		CustomListView.OnRefreshListener {

	private Context mContext;

	// 自定义标题栏
	private TitleBarView mTitleBarView;

	// ListView
	private CustomListView mCustomListView;

	// 适配器
	private SessionAdapter adapter;

	private AddFriendReceiver addFriendReceiver;

	// 数据库访问对象
	private SessionDao sessionDao;

	/**
	 * Replaced by a fresh query result in each initData, so the click handlers always index the
	 * list the current adapter shows.
	 */
	private List<SessionBody> sessionList = new ArrayList<SessionBody>();

	private String userid;

	private ChatMsgDao chatMsgDao;

	private ImageView mImageView;

	private View mBaseView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		mBaseView = inflater.inflate(R.layout.fragment_news_father, null);
		SetBarTintHeight(mBaseView.findViewById(R.id.news_title_bar),getActivity());
		// The session owner id is the stored user name in the chat-id form (Globals.chatId).
		userid = Globals.chatId(SharedPreferencesInfo.getTagString(mContext,
				"username"));
		sessionDao = new SessionDao(mContext);
		chatMsgDao = new ChatMsgDao(mContext);

		addFriendReceiver = new AddFriendReceiver();
		IntentFilter intentFilter = new IntentFilter(
				"com.android.qq.addfriend");
		// This is registered on every onCreateView and unregistered in onDestroyView, with
		// mContext as the activity.
		mContext.registerReceiver(addFriendReceiver, intentFilter);
		findView();
		initData();
		return mBaseView;
	}

	private void findView() {
		mTitleBarView = (TitleBarView) mBaseView.findViewById(R.id.news_title_bar);
		mTitleBarView.setLeftIconVisibility(false);
		mTitleBarView.setRightIconVisibility(false);
		mTitleBarView.setTitle(R.string.chat_news);
		mImageView = (ImageView) mBaseView.findViewById(R.id.nothing_all_msg_newfrag);
		mCustomListView = (CustomListView) mBaseView.findViewById(R.id.news_msg_listview);
		mCustomListView.setOnRefreshListener(this);
		mCustomListView.setCanLoadMore(false);
		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// List positions are one ahead of session indices, so position 1 opens
				// sessionList[0].
				SessionBody session = sessionList.get(position - 1);
				Intent intent = new Intent();
				intent.setClass(mContext, ChatsActivity.class);
				intent.putExtra("name", session.getFrom());
				intent.putExtra("id", session.getFromId());
				startActivity(intent);
			}
		});

		mCustomListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Captured as final so the dialog callback deletes the session that was pressed,
				// even if the list is reloaded before the choice is made.
				final SessionBody session = sessionList.get(position - 1);
				AlertDialog.Builder bd = new AlertDialog.Builder(mContext);
				bd.setItems(new String[] { "删除会话" },
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The session row is removed first and then its messages between
								// the other party and session.getTo(); the new-message broadcast
								// is sent for any listener of that action before this list
								// reloads.
								sessionDao.deleteSession(session);
								// 删除会话之后，将具体的聊天记录删除
								chatMsgDao.deleteAllMsg(session.getFromId(),
										session.getTo());
								mContext.sendBroadcast(new Intent(
										"com.android.qq.newmsg"));
								initData();
							}
						}).create().show();
				// Returning true consumes the long press, so a normal item click does not fire as
				// well.
				return true;
			}
		});
	}

	private void initData() {
		sessionList = sessionDao.queryAllSessions(userid);
		// A new adapter is set each time instead of notifying the old one, because sessionList now
		// points to a new list.
		adapter = new SessionAdapter(mContext, sessionList);
		mCustomListView.setAdapter(adapter);

		// The placeholder image shows when the query returns null or no sessions, and hides
		// otherwise.
		if (sessionList != null && sessionList.size() > 0) {
			mImageView.setVisibility(View.GONE);
		} else {
			mImageView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		initData();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// This pairs with the registration in onCreateView, so the receiver lives only as long as
		// the view does.
		mContext.unregisterReceiver(addFriendReceiver);
	}

	class AddFriendReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 刷新界面
			initData();
		}

	}

	/**
	 * Nothing loads here; onStart already reloads the sessions each time the fragment starts.
	 */
	@Override
	protected void lazyLoad() {
		
	}

	@Override
	public void onRefresh() {
		initData();
		// The query returns its list directly, so the refresh indicator can be closed right after
		// the reload.
		mCustomListView.onRefreshComplete();
	}
}

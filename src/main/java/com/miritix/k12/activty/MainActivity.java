package com.miritix.k12.activty;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.miritix.k12.AppManager;
import com.miritix.k12.Globals;
import com.miritix.k12.R;
import com.miritix.k12.db.ChatMsgDao;
import com.miritix.k12.fragment.HomeFragment;
import com.miritix.k12.fragment.MessageFragmrnt;
import com.miritix.k12.fragment.NewsFragment;
import com.miritix.k12.fragment.UserCenterFragment;
import com.miritix.k12.interfaces.ResultInterface;
import com.miritix.k12.interfaces.StopDownCallBack;
import com.miritix.k12.manager.JpushManager;
import com.miritix.k12.manager.SystemStatusManager;
import com.miritix.k12.model.LastVerInfo;
import com.miritix.k12.network.v1.HttpResponseCallBackError;
import com.miritix.k12.network.v1.WebServiceIf;
import com.miritix.k12.network.v1.protocol.RequestBody;
import com.miritix.k12.service.MsfService;
import com.miritix.k12.utils.AppUtil;
import com.miritix.k12.utils.ExitUtil;
import com.miritix.k12.utils.SharedPreferencesInfo;
import com.miritix.k12.utils.ToastUtil;
import com.miritix.k12.view.UpdateSoft;

import java.util.Set;

/**
 * Hosts the four main tabs as fragments that are all added once and then shown or hidden. It also
 * keeps the unread-message badge current and starts the update check and push tag setup.
 */
public class MainActivity extends FragmentActivity {

	private static final String SELECT_INDEX = "index";
	private LastVerInfo mInfo;
	private final int SOFTWARE_UPDATE = 0x1;

	private HomeFragment mHomeFragment;
	private NewsFragment mNewsFragment;
	private MessageFragmrnt mMessageFragment;
	private UserCenterFragment mCenterFragment;
	private Fragment[] fragments;
	// 当前fragment的index
	private int currentTabIndex;
	private int index;
	private ImageView[] imagebuttons;
	private TextView tv_newmsg;
	private int msgCount;
	private ChatMsgDao chatMsgDao;
	private NewMsgReciver newMsgReciver;

	private int mSelectIndex = 0;
	private boolean isRequestFinish;
	boolean isStartService = false;

	@SuppressLint("HandlerLeak")
	private Handler mHdl = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SOFTWARE_UPDATE:
				if (mInfo != null) {
					UpdateSoft mCheck = new UpdateSoft(MainActivity.this,
							mInfo, new StopDownCallBack() {
								@Override
								public void stopDown() {
									isRequestFinish = true;
								}
							});
					// isRequestFinish becomes true when no update dialog follows or the download
					// is stopped; it stays false while an update is in progress.
					if (!mCheck.checkVersion()) {
						isRequestFinish = true;
					} else {
						isRequestFinish = false;
					}
				}
				break;
			case MSG_SET_ALIAS:
				// The retry sends the alias argument as null and reads the tags from JpushManager
				// again rather than from msg.obj.
				JPushInterface.setAliasAndTags(getApplicationContext(), null,
						JpushManager.getInstance(getApplicationContext())
								.getTags(), mTagsCallback);
				break;
			}
		}
	};

	/**
	 * Must differ from SOFTWARE_UPDATE because both are handled by mHdl.
	 */
	private static final int MSG_SET_ALIAS = 2;

	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@SuppressWarnings("unchecked")
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			Log.e("Jpush", code + "");
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.i("Jpush", logs);
				break;
			// On a timeout the tags are retried once per timeout after 1000 * 60 = 60000 ms, and
			// only when a network is connected. Without a network the attempt is dropped and
			// nothing retries later.
			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i("Jpush", logs);
				if (AppUtil.isConnected(getApplicationContext())) {
					mHdl.sendMessageDelayed(
							mHdl.obtainMessage(MSG_SET_ALIAS, tags), 1000 * 60);
				} else {
					Log.i("Jpush", "No network");
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.e("Jpush", logs);
			}

		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		// init_view adds the four tabs anew, so the saved fragments are not restored under them.
		super.onCreate(null);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		AppManager.getInstance().addActivity(this);
		chatMsgDao = new ChatMsgDao(this);
		newMsgReciver = new NewMsgReciver();

		IntentFilter intf = new IntentFilter();
		// This receiver is unregistered in onDestroy; both calls must stay paired.
		intf.addAction("com.android.qq.newmsg");
		registerReceiver(newMsgReciver, intf);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		init_view();

		// The service starts unless the caller passes isStartService=false explicitly.
		isStartService = getIntent().getBooleanExtra("isStartService", true);
		if (isStartService) {
			Intent intent = new Intent(this, MsfService.class);
			startService(intent);
		}

		setJpushTag();
		checkVersion();
	}

	private void init_view() {
		tv_newmsg = (TextView) findViewById(R.id.tv_newmsgs);
		mHomeFragment = new HomeFragment();
		mNewsFragment = new NewsFragment();
		mCenterFragment = new UserCenterFragment();
		mMessageFragment = new MessageFragmrnt();
		// The order of this array must match imagebuttons and the indices 0..3 set in
		// onTabClicked.
		fragments = new Fragment[] { mHomeFragment, mNewsFragment,
				mMessageFragment, mCenterFragment };
		imagebuttons = new ImageView[4];
		imagebuttons[0] = (ImageView) findViewById(R.id.img_btn_home);
		imagebuttons[1] = (ImageView) findViewById(R.id.img_btn_news);
		imagebuttons[2] = (ImageView) findViewById(R.id.img_btn_extend);
		imagebuttons[3] = (ImageView) findViewById(R.id.img_btn_user);

		imagebuttons[0].setSelected(true);
		// All four tabs are added up front with only home visible, which matches currentTabIndex
		// starting at 0.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.flContainer_home, mHomeFragment)
				.add(R.id.flContainer_home, mNewsFragment)
				.add(R.id.flContainer_home, mMessageFragment)
				.add(R.id.flContainer_home, mCenterFragment)
				.hide(mNewsFragment).hide(mMessageFragment)
				.hide(mCenterFragment).show(mHomeFragment).commit();
	}

	public void onTabClicked(View view) {
		switch (view.getId()) {
		case R.id.re_home:
			index = 0;
			break;
		case R.id.news_msg:
			index = 1;
			break;
		case R.id.re_find:
			index = 2;
			break;
		case R.id.users_centers:
			index = 3;
			break;
		}
		// A view id that matches none of the cases leaves index at its previous value, so the tab
		// does not change.
		if (currentTabIndex != index) {
			FragmentTransaction trx = getSupportFragmentManager()
					.beginTransaction();
			trx.hide(fragments[currentTabIndex]);
			// Adding a fragment that is already added throws, hence the check.
			if (!fragments[index].isAdded()) {
				trx.add(R.id.flContainer_home, fragments[index]);
			}
			trx.show(fragments[index]).commit();
		}
		// The selection state is reapplied even when the same tab is clicked again.
		imagebuttons[currentTabIndex].setSelected(false);
		imagebuttons[index].setSelected(true);
		currentTabIndex = index;
	}

	private void setJpushTag() {
		// Push is on by default when the key is missing; the value is written back so it exists
		// from then on.
		boolean isPushmessage = SharedPreferencesInfo.getTagBoolean(
				getApplicationContext(), "is_pushmessage_receive", true);
		if (isPushmessage) {
			SharedPreferencesInfo.saveTagBoolean(getApplicationContext(),
					"is_pushmessage_receive", true);
			JPushInterface.setTags(getApplicationContext(), JpushManager
					.getInstance(getApplicationContext()).getTags(),
					mTagsCallback);
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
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
		tintManager.setStatusBarTintResource(0);// 状态栏无背景
		tintManager.setTintColor(getResources().getColor(R.color.theme_color));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt(SELECT_INDEX, mSelectIndex);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Refreshing on every start keeps the badge right after returning from other screens.
		initMsgCount();
	}

	@Override
	protected void onPause() {

		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() {

		super.onResume();
		JPushInterface.onResume(this);
	}

	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(newMsgReciver);
	}

	@Override
	public void onBackPressed() {
		// Back does not finish this activity; leaving the app goes through ExitUtil.
		ExitUtil.getInstance(this).exit(true);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
	}

	private void checkVersion() {
		RequestBody requestBody = new RequestBody();
		requestBody.put(Globals.SOFT_UPDATE_KEY, Globals.SOFT_UPDATE_VALUE);
		final String imeis = AppUtil.getIMEI(this);
		WebServiceIf.getVersionInfo(this, requestBody,
				new ResultInterface<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						mInfo = JSON.toJavaObject(response, LastVerInfo.class);
						// The server returns a path relative to FILE_URL, so the two are joined to
						// form the full download URL.
						mInfo.setUpdateUrl(Globals.FILE_URL
								+ mInfo.getUpdateUrl());
						// An update is offered only when the server versionCode is greater than
						// the installed one. Inside builds go only to devices whose IMEI is a
						// member; other builds go to everyone.
						if (mInfo.getVersionCode() > AppUtil
								.getVersionCode(MainActivity.this)) {
							if (mInfo.isInside()) {
								if (mInfo.isMember(imeis)) {
									ToastUtil
											.showShortToast(
													MainActivity.this,
													"内部更新 版本号:"
															+ mInfo.getVersion());
									mHdl.sendEmptyMessage(SOFTWARE_UPDATE);
								}
							} else {
								mHdl.sendEmptyMessage(SOFTWARE_UPDATE);
							}
						}
					}

					@Override
					public void onErrorResponse(JSONObject errorMsg) {
						HttpResponseCallBackError.doException(errorMsg,
								getApplicationContext());
					}
				});
	}

	private class NewMsgReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			initMsgCount();
		}

	}

	/**
	 * A count above 0 shows the number; 0 or less clears the text and hides the badge.
	 */
	private void initMsgCount() {
		msgCount = chatMsgDao.queryAllNotReadCount();
		if (msgCount > 0) {
			tv_newmsg.setText(msgCount + "");
			tv_newmsg.setVisibility(View.VISIBLE);
		} else {
			tv_newmsg.setText("");
			tv_newmsg.setVisibility(View.GONE);
		}
	}
}

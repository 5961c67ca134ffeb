/*
 * Watches the XMPP connection held in AppManager. When the connection closes, it disconnects it
 * and retries connecting and logging in every two seconds on a Timer until the connection is
 * authenticated. Credentials are read from shared preferences on each attempt. A close caused by a
 * stream conflict instead shows a toast and starts no retries.
 */
package com.miritix.k12.listener;

import android.util.Log;

import com.miritix.k12.AppManager;
import com.miritix.k12.service.MsfService;
import com.miritix.k12.utils.SharedPreferencesInfo;
import com.miritix.k12.utils.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

public class CheckConnectionListener implements ConnectionListener {

	private Timer reconnectTimer;
	/**
	 * Delay in milliseconds before each reconnect attempt, so the first try runs 2000 ms after the
	 * close.
	 */
	private int logintime = 2000;
	private MsfService context;
	private String password;
	private String username;
	private static final String TAG = "CheckConnectionListener";

	public CheckConnectionListener(MsfService context) {
		this.context = context;
	}

	@Override
	public void connectionClosed() {// 正常的关闭
		Log.i(TAG, "xmpp 连接已断开");
		AppManager.xmppConnection.disconnect();
		reconnectTimer = new Timer();
		reconnectTimer.schedule(new ReconnectTask(), logintime);
	}

	@Override
	public void connectionClosedOnError(Exception e) {
		Log.i(TAG, "xmpp 连接关闭异常");
		if ("stream:error (conflict)".equals(e.getMessage())) {
			Log.i(TAG, "您的账号已在别处登录");
			ToastUtil.showLongToast(context, "您的账号已在别处登录");
		} else {
			AppManager.xmppConnection.disconnect();
			reconnectTimer = new Timer();
			reconnectTimer.schedule(new ReconnectTask(), logintime);
		}

	}

	@Override
	public void reconnectingIn(int seconds) {

	}

	@Override
	public void reconnectionFailed(Exception e) {

	}

	@Override
	public void reconnectionSuccessful() {
	}

	class ReconnectTask extends TimerTask {

		@Override
		public void run() {
			// Credentials are read again on each attempt, so later changes in preferences take
			// effect on the next try.
			username = SharedPreferencesInfo.getTagString(context,
					"username");
			password = SharedPreferencesInfo.getTagString(context,
					"pwd");
			try {
				if (null != username && null != password) {
					XMPPConnection connection = AppManager.xmppConnection;
					connection.connect();
					if (connection.isConnected()) {
						Log.i(TAG, "尝试重新登陆");
						try {
							connection.login(username, password);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// A login exception is printed and falls through to this check. A connect or
					// login that did not authenticate queues another attempt on the same timer
					// 2000 ms later, while success cancels the timer and ends the loop.
					if (connection.isAuthenticated()) {
						Log.i(TAG, "重新登陆成功");
						reconnectTimer.cancel();
					} else {
						Log.i(TAG, "尝试再次重新登陆");
						reconnectTimer.schedule(new ReconnectTask(), logintime);
					}
				}
			} catch (XMPPException e) {
				e.printStackTrace();
				reconnectTimer.schedule(new ReconnectTask(), logintime);
			}
		}
	}
}

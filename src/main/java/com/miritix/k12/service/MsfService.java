/*
 * Service that owns the chat connection. onCreate builds the XMPP connection, publishes it in
 * AppManager.xmppConnection and gives every new chat a MsgListener. It then connects, registers
 * CheckConnectionListener and logs in with the saved credentials, all on a worker thread.
 * onDestroy removes that listener and disconnects on another thread. Failures to connect or log in
 * are only logged.
 */
package com.miritix.k12.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.miritix.k12.AppManager;
import com.miritix.k12.Globals;
import com.miritix.k12.listener.CheckConnectionListener;
import com.miritix.k12.listener.MsgListener;
import com.miritix.k12.utils.SharedPreferencesInfo;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;

/**
 * 消息服务: 建立并保持聊天连接 (AppManager.xmppConnection), 以保存的 username / pwd 登录,
 * 断线由 CheckConnectionListener 重新登录, 收到的每个会话交给 MsgListener
 */
public class MsfService extends Service {

    private static final String TAG = "MsfService";

    private CheckConnectionListener checkListener;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ConnectionConfiguration config = new ConnectionConfiguration(Globals.CHAT_HOST, Globals.CHAT_PORT,
                Globals.CHAT_DOMAIN);
        config.setReconnectionAllowed(false);// 由 CheckConnectionListener 重连
        final XMPPConnection connection = new XMPPConnection(config);
        // Published before connecting, so other code can reach it at once; readers must not assume
        // it is connected yet.
        AppManager.xmppConnection = connection;
        checkListener = new CheckConnectionListener(this);
        final NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Added before connect, so chats that arrive right after login already get a listener.
        connection.getChatManager().addChatListener(new ChatManagerListener() {
            @Override
            public void chatCreated(Chat chat, boolean createdLocally) {
                // Each chat, opened locally or by the other side, gets its own MsgListener sharing
                // the one NotificationManager.
                chat.addMessageListener(new MsgListener(MsfService.this, nm));
            }
        });
        // connect and login block on the network, which Android forbids on the main thread, so
        // they run here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    connection.connect();
                    // Added only after connect succeeds, so if connect throws, no reconnect
                    // handling is registered.
                    connection.addConnectionListener(checkListener);
                    // The credentials are read from shared preferences at the moment of login.
                    connection.login(SharedPreferencesInfo.getTagString(MsfService.this, "username"),
                            SharedPreferencesInfo.getTagString(MsfService.this, "pwd"));
                } catch (Exception e) {
                    Log.e(TAG, "聊天服务器登录失败", e);
                }
            }
        }, TAG).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        final XMPPConnection connection = AppManager.xmppConnection;
        // Removed before disconnecting, so the listener that logs back in after drops does not act
        // on this planned close.
        connection.removeConnectionListener(checkListener);
        new Thread(new Runnable() {// 断开可能阻塞, 不在主线程
            @Override
            public void run() {
                connection.disconnect();
            }
        }, TAG).start();
    }
}

/*
 * Handles incoming XMPP chat messages for the message service. Each non-empty message is parsed
 * from its sender address, recipient and subject, then saved as a chat record, announced by
 * broadcast, merged into the conversation list and shown as a system notification. The subject
 * carries the display name, time and message type separated by a marker character. The type
 * decides how the body is stored and what preview text the session gets. isContent decides whether
 * the session for that sender name and recipient is updated or inserted.
 */
package com.miritix.k12.listener;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.miritix.k12.Globals;
import com.miritix.k12.R;
import com.miritix.k12.activty.ChatsActivity;
import com.miritix.k12.db.ChatMsgDao;
import com.miritix.k12.db.SessionDao;
import com.miritix.k12.model.MsgBody;
import com.miritix.k12.model.SessionBody;
import com.miritix.k12.service.MsfService;
import com.miritix.k12.utils.SharedPreferencesInfo;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;

public class MsgListener implements MessageListener{

    private MsfService context;//消息服务
    private SessionDao sessionDao;
    private ChatMsgDao msgDao;
    private NotificationManager mNotificationManager;
    private KeyguardManager mKeyguardManager = null;
    private Notification mNotification;
    private boolean isShowNotice=false;

    public MsgListener(MsfService context,
            NotificationManager mNotificationManager) {
        this.context = context;
        this.mNotificationManager = mNotificationManager;
        mKeyguardManager = (KeyguardManager) context
                .getSystemService(Context.KEYGUARD_SERVICE);
        sessionDao = new SessionDao(context);
        msgDao = new ChatMsgDao(context);
    }

        @Override
        public void processMessage(Chat chat, Message message) {
            // Any exception, such as a sender address with no @ or a subject with fewer than three
            // parts, is caught below. The message is then dropped with a printed stack trace, and
            // nothing after the failing step runs.
            try {
                // 获取消息内容
                String msgcontent = message.getBody();
                if (!TextUtils.isEmpty(msgcontent)) {
                    String fromId = message.getFrom();
                    // Keeps the sender address up to the @ and passes it through Globals.chatId;
                    // for a@host/res, the part passed is a.
                    fromId = Globals.chatId(fromId.substring(0, fromId.indexOf("@")));
                    String to = message.getTo();
                    // The subject parts, in order, are the display name, the time and the message
                    // type.
                    String[] splits = message.getSubject().split("卍");
                    String from=splits[0];
                    
                    String msgtime=splits[1];
                    // 时间
                    String msgtype = splits[2];
                    // 消息类型

                    if (to.indexOf("/") >= 0) {
                        to = to.substring(0, to.indexOf("/"));
                    }
                    
                    Log.e("fronid", fromId+"    "+from+"   "+to);
                    SessionBody session = new SessionBody();
                    session.setFrom(from);
                    session.setFromId(fromId);
                    session.setTo(to);
                    // The session is built once here and filled in by the matching type branch
                    // below.
                    session.setNotReadCount("1");
                    session.setTime(msgtime);
                    
                    // Text, image and location messages keep the body as content; the session
                    // preview is the text itself or a fixed label for images and locations.
                    if (msgtype
                            .equals("msg_type_text")) {// 普通的文本消息
                        MsgBody msg = new MsgBody();
                        msg.setToUser(to);
                        msg.setFromUser(fromId);
                        msg.setIsComing(0);
                        msg.setContent(msgcontent);
                        msg.setDate(msgtime);
                        msg.setType(msgtype);
                        msg.setIsReaded("0");
                        
                        msgDao.insert(msg);// 存入数据库
                        sendNewMsg(msg);// 刷新聊天界面
                        session.setType("msg_type_text");
                        session.setContent(msgcontent);
                        
                        // isContent chooses between updating the existing session for this sender
                        // name and recipient and inserting a new one; the same step closes each
                        // type branch.
                        if(sessionDao.isContent(from, to)){
                            sessionDao.updateSession(session);
                        }else{
                            sessionDao.insertSession(session);
                        }
                    }else if(msgtype
                            .equals("msg_type_img")){
                        MsgBody msg = new MsgBody();
                        msg.setToUser(to);
                        msg.setFromUser(fromId);
                        msg.setIsComing(0);
                        msg.setContent(msgcontent);
                        msg.setDate(msgtime);
                        msg.setIsReaded("0");
                        msg.setType(msgtype);
                        msgDao.insert(msg);// 存入数据库
                        sendNewMsg(msg);// 刷新聊天界面
                        
                        session.setType("msg_type_text");
                        session.setContent("[图片]");
                        
                        if(sessionDao.isContent(from, to)){
                            sessionDao.updateSession(session);
                        }else{
                            sessionDao.insertSession(session);
                        }
                    }else if(msgtype
                            .equals("msg_type_location")){
                        MsgBody msg = new MsgBody();
                        msg.setToUser(to);
                        msg.setFromUser(fromId);
                        msg.setIsComing(0);
                        msg.setContent(msgcontent);
                        msg.setDate(msgtime);
                        msg.setIsReaded("0");
                        msg.setType(msgtype);
                        msgDao.insert(msg);// 存入数据库
                        sendNewMsg(msg);// 刷新聊天界面
                        
                     
                        
                        session.setType("msg_type_text");
                        session.setContent("[位置]");
                        
                        if(sessionDao.isContent(from, to)){
                            sessionDao.updateSession(session);
                        }else{
                            sessionDao.insertSession(session);
                        }
                    }else if(msgtype
                            .equals("msg_type_voice")){
                        MsgBody msg = new MsgBody();
                        msg.setToUser(to);
                        msg.setFromUser(fromId);
                        msg.setIsComing(0);
                        msg.setDate(msgtime);
                        msg.setIsReaded("0");
                        msg.setType(msgtype);
                        // Voice bodies hold two marker-separated parts: the first becomes the
                        // content and the second goes to bak2. A body without the marker throws
                        // and is dropped by the catch.
                        String[] content = msgcontent.split("卍");
                        msg.setContent(content[0]);
                        msg.setBak2(content[1]);
                        msgDao.insert(msg);// 存入数据库
                        sendNewMsg(msg);// 刷新聊天界面
                        session.setType("msg_type_voice");
                        session.setContent("[语音]");
                        
                        if(sessionDao.isContent(from, to)){
                            sessionDao.updateSession(session);
                        }else{
                            sessionDao.insertSession(session);
                        }
                    }
                    // Runs for any type, including one matched by no branch above, so the
                    // broadcast and the notification happen even when nothing was stored.
                    Intent intent = new Intent("com.android.qq.addfriend");
                    context.sendBroadcast(intent);
                    showNotice(session.getFrom()+":"+session.getContent(),from,fromId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    // 刷新界面
    void sendNewMsg(MsgBody msg) {
        // Wraps the message in a Bundle under "msg" and broadcasts it so an open chat screen can
        // refresh; MsgBody must be Serializable for putSerializable.
        Intent intent = new Intent("com.android.qq.newmsg");
        Bundle b = new Bundle();
        b.putSerializable("msg", msg);
        intent.putExtra("msg", b);
        context.sendBroadcast(intent);

    }
    // 显示通知
    public void showNotice(String content, String from, String fromId) {
        // Builds a notification whose ticker is "sender: preview" and whose tap opens
        // ChatsActivity with the sender name and id as extras.
        CharSequence tickerText = content;
        mNotification = new Notification();
        mNotification.icon = R.drawable.ic_notice;
        mNotification.tickerText = tickerText;
        mNotification.when = System.currentTimeMillis();
        // 通知启动任意一个app页面
        Intent intent = new Intent(context, ChatsActivity.class);
        // NEW_TASK is required because the activity is started from the service's context rather
        // than from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // 设置pending intent
        intent.putExtra("notify_from", from);
        intent.putExtra("notify_fromId", fromId);
        // With the fixed request code and FLAG_UPDATE_CURRENT, every notice reuses one
        // PendingIntent, and its extras are replaced by the latest sender's.
        PendingIntent pIntent = PendingIntent.getActivity(context,
                1010, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Auto-cancel removes the notice once it is tapped.
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        // 是否声音提醒
        if (SharedPreferencesInfo.getTagBoolean(context,
                "msg_is_voice", true)) {
            // 设定默认声音
            mNotification.defaults |= Notification.DEFAULT_SOUND;
        }
        // 是否震动提醒
        if (SharedPreferencesInfo.getTagBoolean(context,
                "msg_is_vibrate", true)) {
            // 设定震动需要<uses-permission
            // android:name="android.permission.VIBRATE" />权限
            mNotification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        // Sound and vibration are on unless the stored preference is false, since both reads
        // default to true; the lights are set to blink green, 500 ms on and 1000 ms off.
        mNotification.defaults |= Notification.DEFAULT_LIGHTS;
        mNotification.ledARGB = Color.GREEN;
        mNotification.ledOnMS = 500;
        mNotification.ledOffMS = 1000;
        mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
        // 指定了通知在状态栏上的显示方式,标题栏，消息，和Intent
        mNotification.setLatestEventInfo(context, "新消息", tickerText,
                pIntent);
        // 发出通知
        int msgNotifyId = 144;
        // Using one fixed id means each new message replaces the previous notification instead of
        // stacking.
        mNotificationManager.notify(msgNotifyId, mNotification);
    }
}

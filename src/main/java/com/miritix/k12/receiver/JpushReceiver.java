/*
 * Opens the notice detail screen when a push notification is tapped. The raw alert text is passed
 * in a bundle under jsonobj, and the launch is flagged as coming from the push.
 */
package com.miritix.k12.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.miritix.k12.activty.RemindInfoActivity;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送服务在用户点开通知时调用(清单只收 ACTION_NOTIFICATION_OPENED): 通知文本为
 * 标题#内容#日期#来源, 交给通知详情页的推送分支
 */
public class JpushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle order = new Bundle();
		order.putString("jsonobj", intent.getStringExtra(JPushInterface.EXTRA_ALERT));
		Intent info = new Intent(context, RemindInfoActivity.class);
		info.putExtra("is_from_Jpush", true);
		info.putExtra("currt_order", order);
		// A receiver's context has no activity task, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		info.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(info);
	}
}

/*
 * Turns pass-through push messages into a single status-bar notification, and stores the push user
 * ID after a bind. onMessage parses the payload as JSON with a description and a type. It decides
 * from the type and the stored preferences whether to notify, then sets the new-message flag and
 * posts a NewMessageEvent. init builds the notification manager and builder once per receiver
 * instance and afterwards only updates the text. Payloads that fail to parse are shown as raw
 * text.
 */
package com.drasarel.kgz;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.drasarel.FinalKit;
import com.drasarel.kgz.activity.MainActivity;
import com.drasarel.kgz.activity.WelcomeActivity;
import com.drasarel.kgz.event.NewMessageEvent;
import com.drasarel.kgz.util.CONST;
import com.drasarel.util.GsonUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

public class PushMessageReceiver extends FrontiaPushMessageReceiver {
	private NotificationManager mNotifyManager;
	private NotificationCompat.Builder mBuilder;
	public static final String HAVE_NEW_MESSAGE = "have_new_message";
	/**
	 * Every notification reuses this ID, so a new message replaces the previous one instead of
	 * stacking.
	 */
	public static final int NOTIFY_ID = 0x0001;

	/**
	 * 绑定请求的回调函数，成功时保存userId。
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
		// Only a successful bind (error code 0) that carries a user ID updates the stored token; a
		// failed bind leaves the previous value in place.
		if (errorCode == 0 && userId != null) {
			CONST.setToken(userId);
		}
	}

	/**
	 * 接收透传消息的函数。
	 */
	@Override
	public void onMessage(Context context, String message, String customContentString) {
		try {
			PushMessage msg = GsonUtil.get().fromJson(message, PushMessage.class);
			// Type 1 notifies unless the user turned "push_notify" off (default on). Type 0
			// notifies only when "push_news" was turned on (default off). Any other type always
			// notifies.
			if (msg.getType() == 1) {
				if (FinalKit.fetchBoolean("push_notify", true)) {
					init(context, msg.getDescription());
					mNotifyManager.notify(NOTIFY_ID, mBuilder.build());
				}
			} else if (msg.getType() == 0) {
				if (FinalKit.fetchBoolean("push_news", false)) {
					init(context, msg.getDescription());
					mNotifyManager.notify(NOTIFY_ID, mBuilder.build());
				}
			} else {
				init(context, msg.getDescription());
				mNotifyManager.notify(NOTIFY_ID, mBuilder.build());
			}

			// Runs for every parsed message, even when the preference check suppressed the
			// notification, so the unread flag and the event still fire.
			FinalKit.putBoolean(HAVE_NEW_MESSAGE, true);
			EventBus.getDefault().post(new NewMessageEvent());
		} catch (Exception e) {
			// Any exception, from parsing or from building the notification, lands here. The exact
			// logged-in-on-another-device text also clears the cached user, so checks on
			// CONST.USER then see no login.
			if ("您的帐号在其他手机设备登录，需要您重新登录验证。".equals(message)) {
				CONST.USER = null;
			}
			// The raw payload becomes the notification body.
			init(context, message);
			mNotifyManager.notify(NOTIFY_ID, mBuilder.build());
		}
	}

	/**
	 * 通知被点击的回调函数。
	 */
	@Override
	public void onNotificationClicked(Context context, String title, String description, String customContentString) {
	}

	/**
	 * setTags() 的回调函数。
	 */
	@Override
	public void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {

	}

	/**
	 * delTags() 的回调函数。
	 */
	@Override
	public void onDelTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {
	}

	/**
	 * listTags() 的回调函数。
	 */
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
	}

	/**
	 * 解除绑定的回调函数。
	 */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
	}

	private void init(Context context, String message) {
		// Built only once. The content intent opens MainActivity with index 1 and fromNotify set,
		// placed on top of the parent chain declared for WelcomeActivity, so Back follows that
		// chain.
		if (mNotifyManager == null) {
			mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			mBuilder = new NotificationCompat.Builder(context);
			mBuilder.setContentTitle("示例应用新消息").setContentText(message).setWhen(0)
					.setAutoCancel(true).setSmallIcon(android.R.drawable.sym_action_chat);
			mBuilder.setDefaults(Notification.DEFAULT_SOUND);
			// 需要跳转到的Activity
			Intent resultIntent = new Intent();
			resultIntent.setClass(context, MainActivity.class);
			resultIntent.putExtra("index", 1);
			resultIntent.putExtra("fromNotify", true);
			// 由TaskStackBuilder实例维护的合成返回堆栈
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			// 向返回堆栈添加返回启动Activity和后续Activity的Intent
			stackBuilder.addParentStack(WelcomeActivity.class);
			stackBuilder.addNextIntent(resultIntent);

			// 包含返回堆栈的待定Intent
			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(resultPendingIntent);
		}
		// Runs on every call, so a reused builder shows the latest message rather than the first
		// one.
		mBuilder.setContentText(message);
	}

	/**
	 * Gson fills these fields by name from the JSON keys description and type. A payload without
	 * type reads as 0 and therefore falls under the push_news rule.
	 */
	private class PushMessage {
		private String description;
		private int type;

		public String getDescription() {
			return description;
		}

		public int getType() {
			return type;
		}
	}
}

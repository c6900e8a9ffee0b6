// Stand-in for Baidu push's PushManager: startWork binds this install once (one user id and
// channel id for the process) and reports the bind to the app's push receiver by broadcast.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.Random;

public class PushManager {
	private static String userId;
	private static String channelId;

	/** 以 apiKey 启动推送；绑定结果经 ACTION_RECEIVE 广播送达应用的接收器。 */
	public static void startWork(Context context, int loginType, String apiKey) {
		// The ids are random and kept for the process; Baidu push gets them from its server.
		if (userId == null) {
			Random random = new Random();
			userId = String.valueOf(Math.abs(random.nextLong()));
			channelId = String.valueOf(Math.abs(random.nextLong()));
		}
		Intent intent = new Intent(PushConstants.ACTION_RECEIVE).setPackage(context.getPackageName());
		intent.putExtra(PushConstants.EXTRA_METHOD, PushConstants.METHOD_BIND);
		intent.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
		intent.putExtra(PushConstants.EXTRA_APP_ID, apiKey);
		intent.putExtra(PushConstants.EXTRA_USER_ID, userId);
		intent.putExtra(PushConstants.EXTRA_CHANNEL_ID, channelId);
		intent.putExtra(PushConstants.EXTRA_REQUEST_ID, channelId);
		context.sendBroadcast(intent);
	}
}

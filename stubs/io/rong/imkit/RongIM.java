// Stand-in for RongCloud's RongIM (IM kit): connect succeeds for any non-empty token and keeps it;
// startConversation opens the chat by an implicit rong:// intent that names the conversation.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import io.rong.imlib.RongIMClient;

public class RongIM {
	private static final RongIM INSTANCE = new RongIM();
	private static String token;

	public static void init(Context context) {
	}

	public static RongIM getInstance() {
		return INSTANCE;
	}

	/** 以 token 连接；空 token 报错。替身没有自己的用户表，成功时把 token 当作 userId 回报。 */
	public static RongIM connect(String token, RongIMClient.ConnectCallback callback) {
		// The callback runs at once on the caller's thread. RongCloud instead answers later, after
		// reaching its server.
		if (TextUtils.isEmpty(token)) {
			callback.onError(RongIMClient.ConnectCallback.ErrorCode.TOKEN_INCORRECT);
		} else {
			RongIM.token = token;
			callback.onSuccess(token);
		}
		return INSTANCE;
	}

	/** 测试用：最近一次连接成功所用的 token（未连接为 null）。 */
	public static String getConnectedToken() {
		return token;
	}

	/** 打开会话：rong://包名/conversation/private?targetId=…&title=… */
	public void startConversation(Context context, RongIMClient.ConversationType type, String targetId, String title) {
		Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon().appendPath("conversation")
				.appendPath(type.name().toLowerCase()).appendQueryParameter("targetId", targetId)
				.appendQueryParameter("title", title).build();
		context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
}

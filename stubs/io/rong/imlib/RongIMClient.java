// Stand-in for RongCloud's RongIMClient (IM SDK): only the conversation type and the connect
// callback the app uses.
package io.rong.imlib;

public class RongIMClient {

	/** 会话类型 */
	public enum ConversationType {
		/**
		 * Only PRIVATE here; RongCloud's enum also has GROUP, CHATROOM and other types.
		 */
		PRIVATE
	}

	/** 连接结果回调 */
	public static abstract class ConnectCallback {

		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);

		public enum ErrorCode {
			TOKEN_INCORRECT
		}
	}
}

/*
 * Sets up the push SDK and RongIM when the process starts, and keeps the running instance in a
 * static field for getIntance. synchroRongCloudToken asks the server for a RongIM token using the
 * logged-in user's ID and session token, then connects RongIM with that token; when CONST.USER is
 * null it does nothing.
 */
package com.drasarel.kgz;

import android.util.Log;

import com.baidu.frontia.FrontiaApplication;
import com.drasarel.FinalHttp;
import com.drasarel.base.BaseApplication;
import com.drasarel.extend.json.ResultCode;
import com.drasarel.kgz.entity.ResultObject;
import com.drasarel.kgz.util.CONST;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

public class PushApplication extends BaseApplication {
	private static PushApplication intance;

	@Override
	public void onCreate() {
		super.onCreate();
		// 初始化百度云推送
		FrontiaApplication.initFrontiaApplication(getApplicationContext());
		RongIM.init(this);
		// Assigned only after both SDKs are initialised, so getIntance returns null until onCreate
		// has run.
		intance = this;
	}

	public static PushApplication getIntance() {
		return intance;
	}

	/**
	 * 同步融云token
	 */
	public void synchroRongCloudToken(final String userId, final String name, final String portrait) {
		if (CONST.USER != null) {
			FinalHttp.with(CONST.RONG_TOKEN).callback(new FinalHttp.CallBack<RongToken>() {
				@Override
				public void onSuccess(RongToken result) {
					// Connects only when the server reports success; any other result code leaves
					// RongIM unconnected and writes no log entry.
					if (result.getCode() == ResultCode.SUCCESS) {
						try {
							// The connect outcome is only logged, so callers of
							// synchroRongCloudToken get no signal of success or failure.
							RongIM.connect(result.RongCloudToken, new RongIMClient.ConnectCallback() {
								@Override
								public void onSuccess(String userId) {
									Log.d("Connect:", "Login successfully.");
								}

								@Override
								public void onError(RongIMClient.ConnectCallback.ErrorCode errorCode) {
									Log.d("Connect:", "Login failed.");
								}
							});
						} catch (Exception e) {
							Log.e("Connect:", "Login failed.", e);
						}
					}
				}
			}).setParams("AccountID", String.valueOf(CONST.USER.getID())).setParams("token", CONST.USER.getToken()).send();
		}
	}

	/**
	 * 提交IM认证信息
	 */
	private void submitIMToken(String token) {
		FinalHttp.with(CONST.TOKEN_RONGCLOUD).setParams("token", CONST.USER.getToken())
				.setParams("AccountID", String.valueOf(CONST.USER.getID())).setParams("RongCloudToken", token).send();
	}

	class RongToken extends ResultObject {
		String RongCloudToken;
	}
}

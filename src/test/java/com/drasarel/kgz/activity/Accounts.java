/*
 * Helpers that talk to the server through FinalHttp and block until it replies. send attaches a
 * callback that keeps the User reply and waits for it with Api.await. create asks for an SMS code,
 * reads it from the server and registers with it. login and oauthLogin turn refused replies into
 * null through success.
 */
package com.drasarel.kgz.activity;

import com.drasarel.FinalHttp;
import com.drasarel.extend.json.ResultCode;
import com.drasarel.kgz.Api;
import com.drasarel.kgz.entity.User;
import com.drasarel.kgz.util.CONST;

import java.util.Random;

/**
 * Test support: fresh mobiles and accounts on the stand-in server (so that tests changing a password
 * leave the demo account alone), what the server answers for a log-in, and a fresh account's own records.
 */
public class Accounts {

	private static final Random RANDOM = new Random();

	/** A mobile no account has yet. */
	public static String mobile() {
		// Always 11 digits: "139" followed by the random number zero-padded to 8, so 42 gives
		// "13900000042".
		return "139" + String.format("%08d", RANDOM.nextInt(100000000));
	}

	/** The SMS code the server "sent" last to mobile, once it has. */
	static String awaitCode(String mobile) {
		// Api.start() returns the running server, whose lastCode records the code it generated for
		// that mobile.
		Api.await(() -> Api.start().lastCode(mobile) != null);
		return Api.start().lastCode(mobile);
	}

	/** Registers mobile/password on the server with the code it sends. */
	public static User<?> create(String mobile, String password) {
		send(FinalHttp.with(CONST.ACCOUNT_SEND).setParams("Mobile", mobile));
		String code = awaitCode(mobile);
		// Returns the server's reply as it stands, whether registration succeeded or not.
		return send(FinalHttp.with(CONST.ACCOUNT_ADD).setParams("Mobile", mobile).setParams("Password", password)
				.setParams("RealName", "测试").setParams("ValidateCode", code));
	}

	/** Logs in as the server sees it (null when refused). */
	static User<?> login(String mobile, String password) {
		return success(send(FinalHttp.with(CONST.ACCOUNT_LOGIN).setParams("Mobile", mobile).setParams("Password", password)));
	}

	/** 新注册一个账号并登录: 它的收藏、预约、推荐与演示账号的分开, 简历空着 */
	public static User<?> signInAnew() {
		String mobile = Accounts.mobile();
		Accounts.create(mobile, Api.PASSWORD);
		// CONST.USER is set directly from the log-in reply, bypassing the log-in screen and
		// CONST.setUser.
		CONST.USER = Accounts.login(mobile, Api.PASSWORD);
		return CONST.USER;
	}

	/** 以登录的账号收藏 / 预约 / 推荐 (给李雷) 一个职位, 等服务器回答 */
	public static void post(String url, String jobId) {
		final boolean[] done = new boolean[1];
		// CONST.USER must be set, since its ID and token go with the request.
		FinalHttp.with(url).setParams("JobID", jobId).setParams("AccountID", String.valueOf(CONST.USER.getID()))
				.setParams("token", CONST.USER.getToken()).setParams("RealName", "李雷").setParams("MobilePhone", "13900000001")
				.callback(new FinalHttp.CallBack<Object>() {
					@Override
					public void onSuccess(Object result) {
						done[0] = true;
					}
				}).send();
		// Only onSuccess ends the wait, so a failed request ends it with Api.await's time-out
		// error.
		Api.await(() -> done[0]);
	}

	/** Logs in with a platform account as the server sees it (null when it is not bound). */
	static User<?> oauthLogin(String server, String openID) {
		return success(send(FinalHttp.with(CONST.ACCOUNT_OAUTH).setParams("Server", server).setParams("openID", openID)));
	}

	private static User<?> success(User<?> user) {
		// Compares with SUCCESS, so any other code, including FAIL, maps to null.
		return user.getCode() == ResultCode.SUCCESS ? user : null;
	}

	/**
	 * Blocks the test thread until the callback fires; Api.await idles the main looper, where the
	 * callback runs.
	 */
	private static User<?> send(FinalHttp http) {
		final User<?>[] result = new User<?>[1];
		http.callback(new FinalHttp.CallBack<User>() {
			@Override
			public void onSuccess(User user) {
				result[0] = user;
			}
		}).send();
		Api.await(() -> result[0] != null);
		return result[0];
	}
}

/*
 * Exercises LoginActivity and the screens reached from it, using the open, type, click, text and
 * awaitToast helpers inherited from AccountTest and taking numbers, accounts and codes from
 * Accounts. Each test fills widgets, submits, then waits on CONST.USER or a toast, because replies
 * arrive asynchronously. When a second screen is involved, it is built from the intent the first
 * screen started.
 */
package com.drasarel.kgz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.qq.QQ;

import com.drasarel.FinalKit;
import com.drasarel.kgz.Api;
import com.drasarel.kgz.R;
import com.drasarel.kgz.util.CONST;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AccountTest {

	/** Fills the log-in form and submits it. */
	private static LoginActivity logIn(String mobile, String password) {
		LoginActivity a = open(LoginActivity.class, null);
		type(a, R.id.username, mobile);
		type(a, R.id.password, password);
		click(a, R.id.submit);
		return a;
	}

	@Test
	public void goodCredentialsSetUserAndLoadResume() {
		LoginActivity a = logIn(Api.MOBILE, Api.PASSWORD);
		// The test waits for both USER and RESUME, because the résumé is loaded after sign-in.
		Api.await(() -> CONST.USER != null && CONST.RESUME != null);
		assertEquals(Api.MOBILE, CONST.USER.getMobile());
		// A successful log-in closes the screen.
		assertTrue(a.isFinishing());
		// "记住密码" left unchecked: the password is not kept
		assertNull(FinalKit.fetchString("p"));
	}

	@Test
	public void wrongPasswordShowsServerMessage() {
		LoginActivity a = logIn(Api.MOBILE, "wrong-password");
		// A rejected log-in leaves USER null and keeps the screen open for another attempt.
		awaitToast("手机号或密码错误");
		assertNull(CONST.USER);
		assertFalse(a.isFinishing());
	}

	@Test
	public void platformGoesToBindingThenLogsIn() {
		// The open ID and the phone number come from separate Accounts.mobile() calls, so the QQ
		// identity starts out bound to no account.
		String openID = "qq-" + Accounts.mobile(), mobile = Accounts.mobile();
		Platform.setIdentity(QQ.NAME, openID, "小明");
		LoginActivity login = open(LoginActivity.class, null);
		click(login, R.id.qq);
		// The platform reply is asynchronous, so the test waits until an activity has been
		// started.
		Api.await(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(BindingActivity.class.getName(), intent.getComponent().getClassName());
		// An identity that is not yet bound signs nobody in; it leads to BindingActivity instead.
		assertNull(CONST.USER);

		BindingActivity binding = open(BindingActivity.class, intent);
		// The platform's display name is carried through the intent into real_name.
		assertEquals("小明", text(binding, R.id.real_name));
		type(binding, R.id.phone, mobile);
		click(binding, R.id.btn_captcha);
		// awaitCode supplies the code issued for this number after btn_captcha was clicked.
		type(binding, R.id.captcha, Accounts.awaitCode(mobile));
		type(binding, R.id.password, "654321");
		click(binding, R.id.submit);
		Api.await(() -> CONST.USER != null);
		assertEquals(mobile, CONST.USER.getMobile());

		// bound now: the platform alone logs in
		CONST.USER = null;
		// USER was cleared first, so a non-null USER afterwards can only come from the platform
		// log-in.
		click(open(LoginActivity.class, null), R.id.qq);
		Api.await(() -> CONST.USER != null);
		assertEquals(mobile, CONST.USER.getMobile());
	}

	@Test
	public void forgotPasswordThenLogInWithNewOne() {
		String mobile = Accounts.mobile();
		// The account starts with password 111111, so the final log-in with 222222 proves the
		// reset took effect.
		Accounts.create(mobile, "111111");
		LoginActivity login = open(LoginActivity.class, null);
		click(login, R.id.forget_password);
		ForgetPasswordActivity a = open(ForgetPasswordActivity.class, shadowOf(login).getNextStartedActivity());
		// A seven-digit number fails the format check, and the retry button stays enabled.
		type(a, R.id.phone, "1380000");
		click(a, R.id.retry);
		awaitToast("手机号码格式不正确");
		assertTrue(a.findViewById(R.id.retry).isEnabled());
		type(a, R.id.phone, mobile);
		click(a, R.id.retry);
		type(a, R.id.validate_code, Accounts.awaitCode(mobile));
		type(a, R.id.password, "222222");
		click(a, R.id.submit);
		awaitToast("重置成功，请重新登录！");
		assertTrue(a.isFinishing());

		logIn(mobile, "222222");
		Api.await(() -> CONST.USER != null);
		assertEquals(mobile, CONST.USER.getMobile());
	}
}

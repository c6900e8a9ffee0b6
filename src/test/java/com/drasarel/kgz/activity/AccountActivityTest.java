/*
 * Tests the account screen against the in-process server. Each test starts signed out (set up in
 * AccountTest), acts through the screen's own taps and dialogs, then checks the result two ways:
 * on screen and by asking the server directly through Accounts. The password test uses a fresh
 * account so that the demo account keeps its password for other tests.
 */
package com.drasarel.kgz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.drasarel.kgz.Api;
import com.drasarel.kgz.R;
import com.drasarel.kgz.util.CONST;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest extends AccountTest {

	@Test
	public void changesEmail() {
		Api.signIn();
		// A random mobile makes the address unique for each run, so the change is visible even if
		// the server kept an earlier one.
		String email = "u" + Accounts.mobile() + "@example.com";
		AccountActivity a = open(AccountActivity.class, null);
		click(a, R.id.group_email);
		type(a, R.id.dialog_edit_text, email);
		click(a, R.id.ok);
		// Waits for CONST.USER to carry the new address, which happens once the server has
		// replied.
		Api.await(() -> email.equals(CONST.USER.getEmail()));
		assertEquals(email, text(a, R.id.email));
		// A fresh log-in shows the address the server stored, not just the screen's copy.
		assertEquals(email, Accounts.login(Api.MOBILE, Api.PASSWORD).getEmail());
	}

	@Test
	public void changesPassword() {
		String mobile = Accounts.mobile();
		// CONST.USER is set straight from the registration reply, without the log-in screen.
		CONST.setUser(Accounts.create(mobile, "111111"));
		AccountActivity account = open(AccountActivity.class, null);
		click(account, R.id.group_password);
		// Tapping the password row starts ResetPasswordActivity, which is opened from the recorded
		// intent.
		ResetPasswordActivity a = open(ResetPasswordActivity.class, shadowOf(account).getNextStartedActivity());
		type(a, R.id.old_password, "111111");
		type(a, R.id.new_password, "333333");
		click(a, R.id.submit);
		awaitToast("重置成功！");
		assertNotNull(Accounts.login(mobile, "333333"));
		// After the change the old password is refused, so the log-in returns null.
		assertNull(Accounts.login(mobile, "111111"));
	}

	@Test
	public void bindsAndUnbindsPlatform() {
		Api.signIn();
		String openID = "sina-" + Accounts.mobile();
		// Gives the Weibo platform this identity for the bind flow; cleanUp clears it after the
		// test.
		Platform.setIdentity(SinaWeibo.NAME, openID, "小红");
		AccountActivity a = open(AccountActivity.class, null);
		click(a, R.id.group_sina);
		Api.await(() -> "已绑定".equals(text(a, R.id.authorization_sina)));
		// After binding, logging in with the openID on server "0" returns the demo account.
		assertEquals(Api.MOBILE, Accounts.oauthLogin("0", openID).getMobile());

		click(a, R.id.group_sina);
		// A second tap on a bound platform opens a confirmation; ok confirms the unbinding.
		click(a, R.id.ok);
		awaitToast("解绑成功!");
		assertEquals("未绑定", text(a, R.id.authorization_sina));
		assertNull(Accounts.oauthLogin("0", openID));
	}
}

/*
 * Checks how the app reacts to push-service message broadcasts and to sign-in, reading the
 * notification Robolectric records. push builds the message intent the receiver listens for and
 * runs the main looper so the receiver handles it. It then returns whatever notification was
 * posted under PushMessageReceiver.NOTIFY_ID. CONST.TOKEN is cleared before each test so the bind
 * test can see it set afresh. The last two tests compare what the app holds with the tokens the
 * test server reports for a mobile.
 */
package com.drasarel.kgz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.baidu.android.pushservice.PushConstants;
import com.drasarel.kgz.Api;
import com.drasarel.kgz.PushMessageReceiver;
import com.drasarel.kgz.R;
import com.drasarel.kgz.util.CONST;

import io.rong.imkit.RongIM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


/** Baidu push messages and the IM connection, as the stand-ins deliver them. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest extends AccountTest {

	@Before
	public void noPushId() {
		// Each test starts with no push id, so the bind test's wait can only pass once the app
		// stores one.
		CONST.TOKEN = null;
	}

	/** What the push service does with a message: broadcast it to the app's receiver. */
	private static Notification push(String message) {
		Context app = RuntimeEnvironment.getApplication();
		// setPackage limits delivery to this app's own receivers.
		app.sendBroadcast(new Intent(PushConstants.ACTION_MESSAGE).setPackage(app.getPackageName())
				.putExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING, message));
		// The broadcast is handled on the main looper; until it is idled, no notification has been
		// posted.
		ShadowLooper.idleMainLooper();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Yields null when the receiver posted nothing under that id.
		return shadowOf(nm).getNotification(PushMessageReceiver.NOTIFY_ID);
	}

	/** A fresh account, signed in as registering does. */
	private static String signInFresh() {
		String mobile = Accounts.mobile();
		CONST.setUser(Accounts.create(mobile, "123456"));
		return mobile;
	}

	@Test
	public void messageNotifiesAndShowsRedDot() {
		MainActivity main = open(MainActivity.class, null);
		View dot = main.findViewById(R.id.red_warning);
		assertEquals(View.GONE, dot.getVisibility());
		// A type 1 message must both post a notification that opens the broadcast tab and make the
		// red dot visible.
		Notification n = push("{\"description\":\"您有新的面试反馈\",\"type\":1}");
		assertEquals("您有新的面试反馈", shadowOf(n).getContentText());
		// The pending intent can hold several intents; the last one is the screen the tap shows.
		Intent[] tap = shadowOf(n.contentIntent).getSavedIntents();
		Intent open = tap[tap.length - 1];
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(MainActivity.TabMenu.BROADCAST.ordinal(), open.getIntExtra("index", 0));
		assertEquals(View.VISIBLE, dot.getVisibility());
	}

	@Test
	public void forcedLogoutSignsOut() {
		// Signs in first so the message has a user to clear.
		Api.signIn();
		String text = "您的帐号在其他手机设备登录，需要您重新登录验证。";
		// A message with this text must still be shown as a notification and must also clear
		// CONST.USER.
		assertEquals(text, shadowOf(push(text)).getContentText());
		assertNull(CONST.USER);
	}

	@Test
	public void bindUploadsPushId() throws Exception {
		String mobile = signInFresh();
		open(MainActivity.class, null);
		// Going by these assertions, pushTokens holds the push id at index 0 and the IM token at
		// index 1 for that mobile.
		Api.await(() -> CONST.TOKEN != null && CONST.TOKEN.equals(Api.start().pushTokens(mobile)[0]));
	}

	@Test
	public void signInConnectsIm() throws Exception {
		String mobile = Accounts.mobile();
		Accounts.create(mobile, "123456");
		LoginActivity login = open(LoginActivity.class, null);
		type(login, R.id.username, mobile);
		type(login, R.id.password, "123456");
		click(login, R.id.submit);
		// Passes once the IM connection uses the token the server holds for this new account.
		Api.await(() -> Api.start().pushTokens(mobile)[1] != null && Api.start().pushTokens(mobile)[1].equals(RongIM.getConnectedToken()));
	}
}

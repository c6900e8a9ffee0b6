/*
 * Base for the account screen tests. It starts the server once per class and clears in-flight
 * requests and the signed-in user and résumé before each test. After each test it removes platform
 * identities and pending requests. The static helpers open activities and read, type and tap views
 * by id.
 */
package com.drasarel.kgz.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.drasarel.FinalHttp;
import com.drasarel.kgz.Api;
import com.drasarel.kgz.util.CONST;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Test support for the account screens: the server, a signed-out start, a user's taps.
 */
abstract class AccountTest {

	/**
	 * Runs before any test in the class can load CONST, which start requires.
	 */
	@BeforeClass
	public static void server() {
		Api.start();
	}

	@Before
	public void signedOut() {
		// Cancels whatever an earlier test left in flight before signing out.
		Api.reset();
		CONST.USER = null;
		CONST.RESUME = null;
	}

	/** No platform identity and no loading dialog outlive a test. */
	@After
	public void cleanUp() {
		Platform.setIdentity(QQ.NAME, null, null);
		Platform.setIdentity(SinaWeibo.NAME, null, null);
		FinalHttp.cancelAll();
	}

	static <A extends Activity> A open(Class<A> type, Intent intent) {
		// setup runs create, start and resume, so the returned activity is visible and bound.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		// performClick returns false when the view has no click listener, so tapping a view that
		// does nothing fails here.
		assertTrue(a.findViewById(id).performClick());
	}

	static void awaitToast(String text) {
		try {
			Api.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		} catch (AssertionError e) {
			// The time-out is reported again with the latest toast text, so the failure shows what
			// appeared instead.
			throw new AssertionError("no toast \"" + text + "\"; latest: " + ShadowToast.getTextOfLatestToast());
		}
	}
}

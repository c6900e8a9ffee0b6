/*
 * Shared support for the kgz tests. start launches one ApiServer per class loader and publishes
 * its URL in the kgz.host property before CONST reads it. reset clears state that FinalHttp keeps
 * in statics between tests. await pumps the main looper until a condition holds. signIn logs the
 * demo account in through the real request path and waits until CONST holds both the user and a
 * résumé.
 */
package com.drasarel.kgz;

import com.drasarel.FinalHttp;
import com.drasarel.FinalKit;
import com.drasarel.core.ion.Ion;
import com.drasarel.extend.json.ResultCode;
import com.drasarel.kgz.entity.User;
import com.drasarel.kgz.server.ApiServer;
import com.drasarel.kgz.util.CONST;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/**
 * Test support: the stand-in API server in-process, waiting for callbacks, signing the demo account in.
 * Call {@link #start()} in a @BeforeClass (before anything touches CONST): it sets kgz.host.
 */
public class Api {

	public static final String MOBILE = "13800000000";
	public static final String PASSWORD = "123456";

	/**
	 * Shared by every test in the class loader; start is synchronized so that concurrent callers
	 * see a single instance.
	 */
	private static ApiServer server;

	/** Starts the server once per class loader on a free loopback port and points kgz.host at it. */
	public static synchronized ApiServer start() {
		if (server == null) {
			// Port 0 lets the OS pick a free port, which is then read back for kgz.host.
			server = ApiServer.start(0);
			System.setProperty("kgz.host", "http://127.0.0.1:" + server.port() + "/");
			// Touching CONST.HOST loads CONST here if it was not loaded yet. If CONST was loaded
			// earlier its HOST differs from the property, and this check fails at once instead of
			// letting requests go to another host.
			if (!CONST.HOST.equals(System.getProperty("kgz.host")))
				throw new IllegalStateException("CONST was loaded before Api.start(): " + CONST.HOST);
		}
		return server;
	}

	/**
	 * Drops what an earlier test left in the process: the requests still in flight (their answers would land
	 * in this test) and FinalHttp's one loading dialog, which belongs to the earlier test's window manager.
	 */
	public static void reset() {
		// Cancels every request of Ion's default instance, so no late reply reaches the next
		// test's callbacks.
		Ion.getDefault(FinalKit.CONTEXT).cancelAll();
		try {
			// Reflection on FinalHttp's private static fields "dialog" and "queueSize"; if those
			// names change, reset throws a RuntimeException.
			Field dialog = FinalHttp.class.getDeclaredField("dialog");
			dialog.setAccessible(true);
			dialog.set(null, null);
			Field queue = FinalHttp.class.getDeclaredField("queueSize");
			queue.setAccessible(true);
			((AtomicInteger) queue.get(null)).set(0);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Idles the main looper (where HTTP callbacks arrive) with short sleeps until cond holds; fails after 10 s. */
	public static void await(Callable<Boolean> cond) {
		// The deadline is checked before each idle, so a condition that never holds fails after
		// about 10 s of wall time.
		long end = System.currentTimeMillis() + 10000;
		try {
			// Boolean.TRUE.equals treats a null result as false, so the loop keeps waiting.
			while (!Boolean.TRUE.equals(cond.call())) {
				if (System.currentTimeMillis() > end)
					throw new AssertionError("timed out waiting");
				ShadowLooper.idleMainLooper();
				Thread.sleep(20);
			}
		} catch (RuntimeException | Error e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Logs the demo account in as LoginActivity does, hands it to CONST.setUser and waits for CONST.RESUME. */
	public static User<?> signIn() {
		start();
		final User<?>[] user = new User<?>[1];
		// RESUME is cleared first, so the final wait ends only once setUser has brought a new
		// résumé.
		CONST.RESUME = null;
		FinalHttp.with(CONST.ACCOUNT_LOGIN).setParams("Mobile", MOBILE).setParams("Password", PASSWORD)
				.callback(new FinalHttp.CallBack<User>() {
					@Override
					public void onSuccess(User result) {
						user[0] = result;
					}
				}).send();
		// The callback handles only onSuccess, so a failed request ends this wait with the
		// time-out error.
		await(() -> user[0] != null);
		// A reply with a non-SUCCESS code is turned into an assertion carrying the server's
		// message.
		if (user[0].getCode() != ResultCode.SUCCESS)
			throw new AssertionError("login failed: " + user[0].getMsg());
		CONST.setUser(user[0]);
		await(() -> CONST.RESUME != null);
		return user[0];
	}
}

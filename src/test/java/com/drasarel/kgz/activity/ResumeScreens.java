/*
 * Shared base for the résumé screen tests. Every test gets a reset test server signed in to the
 * demo account and the reference database copied into place, and pending HTTP calls are cancelled
 * afterwards. The static helpers act like a user: open builds a shown activity, type and click
 * work on views by id, and pick turns a picker wheel and confirms. list and serverResume read a
 * screen's list and the server's résumé. await is the common wait: it advances the main looper
 * until a condition holds, so asynchronous loads and callbacks get to run.
 */
package com.drasarel.kgz.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drasarel.FinalHttp;
import com.drasarel.FinalKit;
import com.drasarel.kgz.Api;
import com.drasarel.kgz.R;
import com.drasarel.kgz.entity.Resume;
import com.drasarel.kgz.util.CONST;
import com.drasarel.widget.WheelView;
import com.drasarel.widget.listview.pullrefresh.PullToRefreshSwipeListView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

/**
 * Test support for the résumé screens: the demo account signed in, the reference database in place
 * (as WelcomeActivity leaves it), and a user's taps on screens, pickers and lists.
 */
abstract class ResumeScreens {

	@BeforeClass
	public static void server() {
		// Starts the test server once for the class; Api.reset clears its state before each test.
		Api.start();
	}

	@Before
	public void signedIn() {
		Api.reset();
		Api.signIn();
		// The picker wheels read from this copy of kgz.db.
		FinalKit.copyAssets("kgz.db", FinalKit.getDiskCacheDir("database") + "kgz.db");
	}

	@After
	public void cleanUp() {
		// Cancels outstanding requests so their callbacks cannot reach the next test.
		FinalHttp.cancelAll();
	}

	static <A extends Activity> A open(Class<A> type, Intent intent) {
		// setup takes the activity through create, start and resume until it is visible, so the
		// screen is fully shown when returned.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The résumé page, once it shows the résumé. */
	static ResumeActivity resumePage() {
		ResumeActivity a = open(ResumeActivity.class, null);
		// The demo mobile appearing in the phone field marks the résumé as loaded.
		await(() -> Api.MOBILE.equals(text(a, R.id.phone)));
		return a;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Types into a field, which then has the focus (Robolectric reports only the focus a test gives). */
	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
		shadowOf(a).setCurrentFocus(a.findViewById(id));
	}

	static void click(Activity a, int id) {
		// Asserting the result fails the test when the view has no click listener.
		assertTrue(a.findViewById(id).performClick());
	}

	/** Taps the first action of the screen's top bar (add / save). */
	static void action(Activity a) {
		assertTrue(((ViewGroup) a.findViewById(R.id.bar_action_group)).getChildAt(0).performClick());
	}

	/**
	 * In the open picker, turns the last wheel by {@code step} from its preselected item (0 keeps it),
	 * confirms, and returns the text of the item confirmed on that wheel.
	 */
	static String pick(Activity a, int step) {
		ViewGroup wheels = (ViewGroup) a.findViewById(R.id.picker_container);
		// Only the last wheel is moved; earlier wheels keep their preselected items.
		WheelView last = (WheelView) wheels.getChildAt(wheels.getChildCount() - 1);
		await(() -> last.getSelectedItem() != null);
		int from = last.getSelectedIndex();
		// Example: with index 3 selected and step 1 it asks for index 4. If the selection is still
		// 3 afterwards, the next check moves it to index 0 so a different item is confirmed.
		last.setDefault(from + step);
		if (step != 0 && last.getSelectedIndex() == from)
			last.setDefault(0);
		// The text is taken before the confirming tap, so it is the item being confirmed.
		String item = last.getSelectedItem().toString();
		click(a, R.id.picker_ok);
		return item;
	}

	/** Items of a screen's pull-to-refresh list (without header rows). */
	static BaseAdapter list(Activity a) {
		ListView lv = ((PullToRefreshSwipeListView) a.findViewById(R.id.list_view)).getRefreshableView();
		Adapter adapter = lv.getAdapter();
		// ListView wraps its adapter in HeaderViewListAdapter when it has headers; unwrapping
		// keeps positions free of header rows.
		return (BaseAdapter) (adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter);
	}

	/** The signed-in user's résumé as the server now holds it. */
	static Resume<?> serverResume() {
		Resume<?>[] r = new Resume<?>[1];
		// Reads the résumé straight from the server using the signed-in user's id and token,
		// instead of the copy the app holds.
		FinalHttp.with(CONST.RESUME_GET).setParams("AccountID", String.valueOf(CONST.USER.getID()))
				.setParams("token", CONST.USER.getToken()).callback(new FinalHttp.CallBack<Resume>() {
					@Override
					public void onSuccess(Resume result) {
						r[0] = result;
					}
				}).send();
		// The callback arrives through the main looper, which await drives.
		await(() -> r[0] != null);
		return r[0];
	}

	/** Runs the main looper, letting its clock move on (delayed refreshes), until cond holds; 10 s at most. */
	static void await(Callable<Boolean> cond) {
		// Example: a condition that first holds on the 30th poll returns after about 1.5 s of
		// looper time, well within the 10-second wall-clock limit.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!Boolean.TRUE.equals(cond.call())) {
				if (System.currentTimeMillis() > end)
					throw new AssertionError("timed out waiting");
				// idleFor moves the looper's clock on, so delayed posts fire; the sleep gives
				// background threads time to finish.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				Thread.sleep(20);
			}
		} catch (RuntimeException | Error e) {
			// Assertion errors and runtime exceptions from the condition pass through unchanged;
			// checked exceptions are wrapped.
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}

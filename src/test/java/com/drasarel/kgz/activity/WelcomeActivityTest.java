/*
 * Covers the start-up screen on the first run and on later runs. On the first run the test pages
 * through the five-page banner to reveal the start button and taps it. It then checks that the
 * reference database was copied and opens the main screen from the started intent. Later runs set
 * the is_frist preference to false and use the virtual clock: the main screen must start between
 * 1.5 and 2.1 seconds after setup. A home-key press during the splash must hold that back until
 * the screen is resumed. The last test stores a login type, mobile and password and expects a
 * silent sign-in.
 */
package com.drasarel.kgz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.drasarel.FinalKit;
import com.drasarel.kgz.Api;
import com.drasarel.kgz.R;
import com.drasarel.kgz.util.CONST;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest extends AccountTest {

	/** 第一次启动: 五页引导, 最后一页的按钮进入主界面的"快圈"页, 显示服务器的帮助页 */
	@Test
	public void firstRunGuideOpensMainOnClique() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		View banner = welcome.findViewById(R.id.banner);
		View start = welcome.findViewById(R.id.startApp);
		assertEquals(View.VISIBLE, banner.getVisibility());
		ViewPager pager = (ViewPager) banner.findViewById(com.drasarel.sdk.R.id.banner_viewpager);
		assertEquals(5, pager.getAdapter().getCount());
		// The start button stays hidden until the last page, index 4, is current.
		assertEquals(View.GONE, start.getVisibility());
		pager.setCurrentItem(4);
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
		// Tapping start must leave a non-empty kgz.db in the cache database folder.
		assertTrue(new File(FinalKit.getDiskCacheDir("database") + "kgz.db").length() > 0);

		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.help).getVisibility());
		// Gives the main screen's delayed work one second of looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		final GridView icons = (GridView) main.findViewById(R.id.grid_view);
		assertTrue(icons.isShown());
		Api.await(() -> icons.getAdapter() != null);
		// The grid must hold six icons, and the first cell's label is checked against a fixed
		// text.
		assertEquals(6, icons.getAdapter().getCount());
		View cell = icons.getAdapter().getView(0, null, icons);
		assertEquals("推荐赚钱", ((TextView) cell.findViewById(R.id.text)).getText().toString());
		// The help page is loaded as data with a base URL, and its content must contain the
		// expected text.
		assertTrue(shadowOf((android.webkit.WebView) main.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("求职帮"));
	}

	/** 以后启动: 闪屏两秒后进入主界面 */
	@Test
	public void laterRunGoesThroughSplash() {
		FinalKit.putBoolean("is_frist", false);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(View.GONE, welcome.findViewById(R.id.banner).getVisibility());
		// Example: at 1.5 s nothing has started; after 0.6 s more, 2.1 s in total, the main screen
		// must have started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(null, shadowOf(welcome).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	/** 闪屏时按 Home 键, 回来后照样进入主界面 */
	@Test
	public void homeDuringSplashThenBackGoesOn() {
		FinalKit.putBoolean("is_frist", false);
		ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
		// Sends the system's home-key broadcast before the screen is paused and stopped.
		controller.get().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		controller.pause().stop();
		// While stopped, the full splash time passes without the main screen starting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
		// Back in the foreground, another 2.1 s must be enough to open the main screen.
		controller.restart().start().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals(MainActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
	}

	/** 保存过的账号在启动时静默登录 */
	@Test
	public void savedCredentialsSignInSilently() {
		// Keys u and p hold the saved mobile and password read at start-up.
		FinalKit.putString("login_type", "normal");
		FinalKit.putString("u", Api.MOBILE);
		FinalKit.putString("p", Api.PASSWORD);
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		Api.await(() -> CONST.USER != null);
		assertEquals(Api.MOBILE, CONST.USER.getMobile());
	}
}

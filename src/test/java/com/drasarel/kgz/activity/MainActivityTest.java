/*
 * Covers MainActivity's bottom bar and the CLIQUE and ME tab pages under Robolectric. Api.start
 * runs once for the class and Api.reset before each test. Each test sets CONST.USER itself:
 * clearing it, calling Api.signIn, or using a fresh account from Accounts. Navigation is checked
 * through the intent each click starts, read with getNextStartedActivity. opened() reduces such an
 * intent to its class name and url extra so that one assertEquals checks both.
 */
package com.drasarel.kgz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.drasarel.activity.BrowserActivity;
import com.drasarel.kgz.Api;
import com.drasarel.kgz.R;
import com.drasarel.kgz.util.CONST;

import de.greenrobot.event.EventBus;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@BeforeClass
	public static void server() {
		Api.start();
	}

	@Before
	public void reset() {
		Api.reset();
	}

	/** 未登录时点"我的"先去登录, 底栏不切换 */
	@Test
	public void meAsksForLoginWhenSignedOut() {
		CONST.USER = null;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_item_four).performClick();
		// The click starts LoginActivity, but btn_item_four must not become selected, so the
		// bottom bar keeps its current tab.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertFalse(main.findViewById(R.id.btn_item_four).isSelected());
	}

	/** 主界面销毁后底栏不再挂在 EventBus 上 */
	@Test
	public void bottomBarLeavesTheBusWhenMainIsDestroyed() {
		CONST.USER = null;
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		View bar = controller.get().findViewById(R.id.bottom_bar);
		// After setup the bar is subscribed to the default EventBus.
		assertTrue(EventBus.getDefault().isRegistered(bar));
		// The full pause, stop and destroy sequence is driven, so the bar is released at the same
		// point in the lifecycle as on a device.
		controller.pause().stop().destroy();
		assertFalse(EventBus.getDefault().isRegistered(bar));
	}

	/** 打开的界面: 类名和 url */
	private static String opened(MainActivity main) {
		Intent i = shadowOf(main).getNextStartedActivity();
		// String concatenation turns a missing url extra into the text "null", which would fail
		// the comparisons.
		return i.getComponent().getClassName() + " " + i.getStringExtra("url");
	}

	/** "快圈"的图标: 快管家开聊天, 网页图标和横幅开浏览器, 找工作切到职位页 */
	@Test
	public void cliqueIconsAndBannerNavigate() {
		Api.signIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("index", MainActivity.TabMenu.CLIQUE.ordinal())).setup().get();
		// One second of looper time lets the tab page's delayed work run before the grid is
		// queried.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		GridView icons = (GridView) main.findViewById(R.id.grid_view);
		Api.await(() -> icons.getAdapter() != null);
		// Item 1 starts a VIEW intent whose data carries a targetId rather than naming an activity
		// class.
		icons.performItemClick(null, 1, 0);
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, chat.getAction());
		assertEquals("KEFU001", chat.getData().getQueryParameter("targetId"));
		icons.performItemClick(null, 3, 0);
		assertEquals(BrowserActivity.class.getName() + " " + CONST.HOST + "page/skills", opened(main));
		// Idling gives the banner pager its page views before child 0 is clicked.
		ShadowLooper.idleMainLooper();
		((ViewPager) main.findViewById(com.drasarel.sdk.R.id.banner_viewpager)).getChildAt(0).performClick();
		assertEquals(BrowserActivity.class.getName() + " " + CONST.HOST + "page/award", opened(main));
		// Item 2 switches tabs inside MainActivity, so btn_item_one becomes selected and no
		// activity is started.
		icons.performItemClick(null, 2, 0);
		assertTrue(main.findViewById(R.id.btn_item_one).isSelected());
	}

	/** "我的"里的 VIP 入口: VIP 页, 提交后进简历页申请, 服务器记下 VIP */
	@Test
	public void vipApplicationIsReceivedAndAccountStaysNotVip() {
		String mobile = Accounts.mobile();
		// A newly created account starts as not VIP.
		CONST.setUser(Accounts.create(mobile, "123456"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("index", MainActivity.TabMenu.ME.ordinal())).setup().get();
		main.findViewById(R.id.vip).performClick();
		ArticleActivity vip = Robolectric.buildActivity(ArticleActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("VIP会员", ((TextView) vip.findViewById(R.id.bar_title)).getText().toString());
		assertEquals("file:///android_asset/vip.html", shadowOf((android.webkit.WebView) vip.findViewById(R.id.web_view)).getLastLoadedUrl());
		vip.findViewById(R.id.submit).performClick();
		ResumeActivity resume = Robolectric.buildActivity(ResumeActivity.class, shadowOf(vip).getNextStartedActivity()).setup().get();
		((ViewGroup) resume.findViewById(R.id.bar_action_group)).getChildAt(0).performClick();
		// The toast is the only sign that the application reached the server; logging in again
		// then shows the account's VIP flag is still false.
		Api.await(() -> "申请已提交，请等待审核".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(Accounts.login(mobile, "123456").isVIP());
	}
}

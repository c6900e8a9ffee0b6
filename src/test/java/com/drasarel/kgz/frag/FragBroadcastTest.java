/*
 * Tests the main screen opened on its broadcast tab, whose child pages hold found articles,
 * interview feedback and online service. screen builds MainActivity with the tab index extra. list
 * searches the broadcast fragment's child fragments for the requested page and returns its
 * pull-to-refresh ListView. Each test resets the test server first. Signed-out cases set
 * CONST.USER to null, signed-in ones use Api.signIn or a fresh account, and feedback items are
 * created on the server before the screen opens.
 */
package com.drasarel.kgz.frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drasarel.kgz.Api;
import com.drasarel.kgz.R;
import com.drasarel.kgz.activity.Accounts;
import com.drasarel.kgz.activity.ArticleActivity;
import com.drasarel.kgz.activity.JobListActivityTest;
import com.drasarel.kgz.activity.LoginActivity;
import com.drasarel.kgz.activity.MainActivity;
import com.drasarel.kgz.entity.News;
import com.drasarel.kgz.util.CONST;
import com.drasarel.widget.listview.pullrefresh.PullToRefreshBase;

import io.rong.imkit.ConversationActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class FragBroadcastTest {

	@BeforeClass
	public static void server() {
		Api.start();
	}

	@Before
	public void reset() {
		// Clears server state so feedback added by one test does not show up in another.
		Api.reset();
	}

	private static MainActivity broadcast() {
		return screen().get();
	}

	private static ActivityController<MainActivity> screen() {
		Intent intent = new Intent().putExtra("index", MainActivity.TabMenu.BROADCAST.ordinal());
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	/** 广播页里某个子页的列表 */
	private static ListView list(MainActivity main, Class<?> page) {
		// Only fragments already attached are searched; a page not yet created ends in the
		// assertion error.
		for (Fragment tab : main.getSupportFragmentManager().getFragments())
			if (tab instanceof FragBroadcast)
				for (Fragment f : tab.getChildFragmentManager().getFragments())
					if (page.isInstance(f))
						return ((PullToRefreshBase<ListView>) f.getView().findViewById(R.id.list_view)).getRefreshableView();
		throw new AssertionError(page + " not shown");
	}

	/** "发现"列出服务器的文章, 点一篇打开文章页 */
	@Test
	public void foundListsArticlesAndOpensOne() {
		CONST.USER = null;
		MainActivity main = broadcast();
		// Gives the child pages time to attach before list searches for them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		final ListView list = list(main, FragFound.class);
		// Position 1 is the row clicked next, so at least two rows are awaited.
		Api.await(() -> list.getAdapter() != null && list.getCount() > 1);
		list.performItemClick(null, 1, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		// The article arrives as a serialized News under PARAM_KEY.
		News news = (News) open.getSerializableExtra("PARAM_KEY");
		assertEquals("求职技巧", news.getShowMessageType());
		ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, open).setup().get();
		ShadowWebView web = shadowOf((android.webkit.WebView) article.findViewById(R.id.web_view));
		assertTrue(web.getLastLoadDataWithBaseURL().data.contains("面试的五个小技巧"));
	}

	/** 已登录用户的"面试反馈"列出反馈, 删除一条后服务器少一条 */
	@Test
	public void feedbackListsAndDeletesOne() {
		Api.signIn();
		// Adds one interview feedback for job 105 on the server before the screen loads.
		Accounts.post(CONST.INTERVIEW_ADD, "105");
		MainActivity main = broadcast();
		main.findViewById(R.id.tab_title_first).performClick();
		final ListView list = list(main, FragFeedback.class);
		Api.await(() -> list.getAdapter() != null && list.getCount() > 1);
		// Records the count so the wait can detect exactly one row fewer after the delete.
		final int before = list.getAdapter().getCount();
		View row = list.getAdapter().getView(1, null, list);
		assertTrue(((TextView) row.findViewById(R.id.content)).getText().length() > 0);
		row.findViewById(R.id.c_delete).performClick();
		Api.await(() -> list.getAdapter().getCount() == before - 1);
	}

	/** 未登录时横滑到"面试反馈"与点它一样: 去登录, 停在"发现" */
	@Test
	public void swipeSignedOutOpensLogin() {
		CONST.USER = null;
		MainActivity main = broadcast();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		pager.setCurrentItem(0, true); // 横滑的结果
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Signed out, the pager must stay on page 1 and that tab must remain selected.
		assertEquals(1, pager.getCurrentItem());
		assertTrue(main.findViewById(R.id.tab_title_middle).isSelected());
	}

	/** 面试反馈多于一页时上拉加载下一页; 退出登录再回来, 刷新随即结束 */
	@Test
	public void feedbackPagesThenStopsRefreshingSignedOut() {
		Accounts.signInAnew(); // 还没有面试反馈
		// Posts 28 feedback items, jobs 101 through 128, so the list has more than its first page.
		for (int job = 101; job <= 128; job++)
			Accounts.post(CONST.INTERVIEW_ADD, String.valueOf(job));
		ActivityController<MainActivity> screen = screen();
		screen.get().findViewById(R.id.tab_title_first).performClick();
		final ListView list = list(screen.get(), FragFeedback.class);
		// Example: with 28 items on the server the first page fills the list to 11 rows, so a
		// larger count later proves another page was loaded.
		Api.await(() -> list.getAdapter() != null && list.getCount() == 11);
		final long settled = System.currentTimeMillis() + 500; // 第一页也请求了第二次 (onResume 与 setRefreshing), 等它的回答
		Api.await(() -> System.currentTimeMillis() > settled);
		// The pull-to-refresh wrapper is two parents up from the ListView; pulling it 300 upward
		// asks for the next page.
		JobListActivityTest.pull((PullToRefreshBase<? extends ListView>) list.getParent().getParent(), -300);
		Api.await(() -> list.getCount() > 11);

		CONST.setUser(null);
		// Signed out, a pause and resume must end refreshing; the first child of row 0 is then
		// expected to be hidden.
		screen.pause().resume();
		assertEquals(View.GONE, ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0).getVisibility());
	}

	/** 离开主页后才到的空的面试反馈不使应用崩溃 */
	@Test
	public void emptyFeedbackAfterLeaving() {
		Accounts.signInAnew(); // 还没有面试反馈
		ActivityController<MainActivity> screen = screen();
		final ListView list = list(screen.get(), FragFeedback.class);
		// The screen is destroyed before the empty answer arrives; the wait passes once the list
		// gets its empty view without a crash.
		screen.pause().stop().destroy();
		Api.await(() -> list.getEmptyView() != null);
	}

	/** "在线客服"列出客服, 点一行打开与快管家的聊天 */
	@Test
	public void onlineServiceOpensChat() {
		Api.signIn();
		MainActivity main = broadcast();
		main.findViewById(R.id.tab_title_last).performClick();
		final ListView list = list(main, FragOnline.class);
		Api.await(() -> list.getAdapter() != null && list.getCount() > 1);
		list.performItemClick(null, 1, 0);
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, chat.getAction());
		// The chat intent is a view URI whose targetId query parameter names the service account.
		assertEquals("KEFU001", chat.getData().getQueryParameter("targetId"));
		// Resolving the intent through the package manager confirms it reaches
		// ConversationActivity.
		assertEquals(ConversationActivity.class.getName(), main.getPackageManager().resolveActivity(chat, 0).activityInfo.name);
		ConversationActivity screen = Robolectric.buildActivity(ConversationActivity.class, chat).setup().get();
		// The conversation screen's first content child is read as a TextView holding the chat
		// title.
		TextView text = (TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(text.getText().toString().contains("快管家"));
	}
}

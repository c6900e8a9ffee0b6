/*
 * Covers the job detail screen and the flows started from it: favourites, interview booking,
 * referrals to contacts, similar jobs and sharing. Every test talks to the in-process server and
 * starts signed out with no requests in flight. Helpers build activities from recorded intents,
 * find a fragment page by type, read list items past the header rows, and wait on toasts. Holding
 * the server object's monitor while building a screen keeps replies from arriving until the first
 * frame is done. Contacts is registered as the contacts provider where a test needs the phone
 * book.
 */
package com.drasarel.kgz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.drasarel.kgz.Api;
import com.drasarel.kgz.R;
import com.drasarel.kgz.entity.Contact;
import com.drasarel.kgz.entity.Job;
import com.drasarel.kgz.entity.Recommend;
import com.drasarel.kgz.entity.User;
import com.drasarel.kgz.event.LoadCompleteEvent;
import com.drasarel.kgz.frag.FragClique;
import com.drasarel.kgz.frag.FragCompany;
import com.drasarel.kgz.frag.FragContact;
import com.drasarel.kgz.frag.FragJob;
import com.drasarel.kgz.frag.FragSimilar;
import com.drasarel.kgz.util.CONST;
import com.drasarel.widget.listview.pullrefresh.PullToRefreshBase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

/** 职位详情及从它出发的收藏、预约、推荐 */
@RunWith(RobolectricTestRunner.class)
public class JobActivityTest {

	@Before
	public void setUp() {
		Api.start();
		Api.reset();
		CONST.USER = null;
	}

	/**
	 * For screens the test does not need to destroy itself; idling after setup lets the list's
	 * delayed refresh go out.
	 */
	private static <T extends Activity> T open(Class<T> c, Intent intent) {
		T a = Robolectric.buildActivity(c, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // 列表 0.2 s 后自动刷新
		return a;
	}

	/**
	 * Fails unless the next recorded start targets the expected class; the intent is returned for
	 * open.
	 */
	private static Intent next(Activity a, Class<?> expected) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * Searches the support fragments by type; a missing page fails with that type's simple name.
	 */
	private static View page(JobActivity a, Class<? extends Fragment> c) {
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (c.isInstance(f))
				return f.getView();
		throw new AssertionError(c.getSimpleName());
	}

	/** 打开职位, 等职位页显示出职位名 */
	private static JobActivity openJob(String id, final String name) {
		return job(id, name).get();
	}

	/**
	 * Returns the controller so that a test can later pause, stop and destroy the screen. The wait
	 * polls the job page's name field until it shows the expected title.
	 */
	private static ActivityController<JobActivity> job(String id, final String name) {
		final ActivityController<JobActivity> c;
		synchronized (Api.start()) { // 服务器在首帧 (ViewPager 装入三页) 之后才回答, 如同真机网络慢于首帧
			c = Robolectric.buildActivity(JobActivity.class, new Intent().putExtra("PARAM_KEY", id)).setup();
		}
		Api.await(() -> name.equals(((TextView) page(c.get(), FragJob.class).findViewById(R.id.name)).getText().toString()));
		return c;
	}

	private static ListView list(View root) {
		// The list view is wrapped in a PullToRefreshBase; the inner ListView is what holds the
		// items.
		return ((PullToRefreshBase<? extends ListView>) root.findViewById(R.id.list_view)).getRefreshableView();
	}

	/** 列表第 index 项的行视图 */
	private static View row(ListView list, int index) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// index counts data items only: header rows are added, and the first visible position is
		// subtracted because getChildAt counts on-screen children. Idling first lets the rows be
		// laid out.
		return list.getChildAt(list.getHeaderViewsCount() + index - list.getFirstVisiblePosition());
	}

	private static List<String> names(ListView list) {
		List<String> n = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			Object o = list.getItemAtPosition(i);
			// Items are either Job or Recommend; a referral reads as contact name, "/", job name.
			n.add(o instanceof Job ? ((Job) o).getName() : ((Recommend) o).getRealName() + "/" + ((Recommend) o).getName());
		}
		return n;
	}

	private static void awaitToast(final String text) {
		Api.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void jobPageShowsTheJobAndItsCompany() {
		final JobActivity a = openJob("101", "餐厅服务员");
		View job = page(a, FragJob.class);
		assertEquals("北京味道餐饮有限公司", ((TextView) job.findViewById(R.id.company_name)).getText().toString());
		assertEquals("3000-4000/月", ((TextView) job.findViewById(R.id.salary)).getText().toString());
		// The job is expected to list three welfare tags.
		assertEquals(3, ((ViewGroup) job.findViewById(R.id.welfare_container)).getChildCount());
		// The company page fills separately from the job page, so it is awaited on its own.
		Api.await(() -> "北京味道餐饮有限公司".equals(((TextView) page(a, FragCompany.class).findViewById(R.id.company_name)).getText().toString()));
		assertEquals("100-499人", ((TextView) page(a, FragCompany.class).findViewById(R.id.company_size)).getText().toString());
	}

	@Test
	public void favouriteThenSeeItInFavouritesAndDelete() {
		Api.signIn();
		JobActivity job = openJob("106", "仓库管理员");
		page(job, FragJob.class).findViewById(R.id.collect).performClick();
		awaitToast("收藏成功！");

		// The favourites list only shows after its delayed auto-refresh, which open idles through.
		FavoriteActivity fav = open(FavoriteActivity.class, new Intent());
		final ListView list = list(fav.getWindow().getDecorView());
		Api.await(() -> names(list).contains("仓库管理员"));
		// The row is found by the job's position in the current list, and its delete button is
		// pressed.
		row(list, names(list).indexOf("仓库管理员")).findViewById(R.id.action_delete).performClick();
		Api.await(() -> !names(list).contains("仓库管理员"));
	}

	@Test
	public void bookInterviewSeeItUnderWaitingThenDelete() {
		Api.signIn();
		JobActivity job = openJob("105", "快递员");
		page(job, FragJob.class).findViewById(R.id.appointment).performClick();
		// The booking reply arrives before the result screen is started, so the test waits until a
		// start has been recorded.
		Api.await(() -> shadowOf(job).peekNextStartedActivity() != null);
		ResultActivity result = open(ResultActivity.class, next(job, ResultActivity.class));
		assertEquals("继续预约", ((TextView) result.findViewById(R.id.submit)).getText().toString());

		// 点 "查看我的预约"
		TextView info = (TextView) result.findViewById(R.id.text_group);
		ClickableSpan[] links = ((Spanned) info.getText()).getSpans(0, info.length(), ClickableSpan.class);
		// The second clickable span in the message opens the interviews list.
		links[1].onClick(info);
		InterviewActivity interviews = open(InterviewActivity.class, next(result, InterviewActivity.class));
		((android.support.v4.view.ViewPager) interviews.findViewById(R.id.viewpager)).setCurrentItem(1); // 等待中
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// The pages are read straight from the adapter's fragments array; index 1 is the waiting
		// tab.
		Fragment waiting = ((InterviewActivity.InterviewFragmentAdapter) ((android.support.v4.view.ViewPager) interviews
				.findViewById(R.id.viewpager)).getAdapter()).fragments[1];
		final ListView list = list(waiting.getView());
		Api.await(() -> names(list).contains("快递员"));
		row(list, names(list).indexOf("快递员")).findViewById(R.id.action_delete).performClick();
		Api.await(() -> !names(list).contains("快递员"));
	}

	/** 简历不符 (空简历, 收银员要高中): 提示后 3 秒转到简历; 提示时已返回, 就不再转 */
	@Test
	public void unfitBookingThenBackOpensNothing() {
		// A new account with an empty résumé, so this job's education requirement is not met.
		Accounts.signInAnew();
		ActivityController<JobActivity> c = job("104", "收银员");
		page(c.get(), FragJob.class).findViewById(R.id.appointment).performClick();
		awaitToast("您的简历不符合该职位招聘要求，请修改简历!");
		// The screen is destroyed before the 3 s delay ends; the 4 s idle then covers the moment
		// the résumé screen would have been started.
		c.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(shadowOf(c.get()).getNextStartedActivity());
	}

	/** 关闭职位详情后, 它的三页不再留在 EventBus 上 */
	@Test
	public void closedJobScreenLeavesTheEventBus() {
		ActivityController<JobActivity> c = job("101", "餐厅服务员");
		// Copied before destroy, because the fragment manager no longer lists the pages
		// afterwards.
		List<Fragment> pages = new ArrayList<Fragment>(c.get().getSupportFragmentManager().getFragments());
		assertEquals(3, pages.size());
		c.pause().stop().destroy();
		for (Fragment f : pages)
			assertFalse(f.getClass().getSimpleName(), EventBus.getDefault().isRegistered(f));
	}

	/** 收藏 11 个、推荐 11 次: 两个列表第一页各 10 条, 上拉加载出其余 */
	@Test
	public void favouritesAndReferralsLoadMoreOnPullUp() {
		Accounts.signInAnew();
		// Ids 115 to 125 inclusive give 11 of each, so with 10 per page the second page brings in
		// the eleventh.
		for (int id = 115; id <= 125; id++) {
			Accounts.post(CONST.FAVORITE_ADD, String.valueOf(id));
			Accounts.post(CONST.RECOMMEND_ADD, String.valueOf(id));
		}
		for (Class<? extends Activity> screen : Arrays.asList(FavoriteActivity.class, RecommendActivity.class)) {
			Activity a = open(screen, new Intent());
			final ListView list = list(a.getWindow().getDecorView());
			Api.await(() -> names(list).size() == 10);
			// A negative offset drags the list up, which asks for the next page.
			JobListActivityTest.pull((PullToRefreshBase<? extends ListView>) a.findViewById(R.id.list_view), -300);
			Api.await(() -> names(list).size() > 10);
		}
	}

	/** 未登录时打开"我的预约": 自动刷新照样结束 (显示空列表提示), 登录后下拉列出预约 (第一页 10 个), 上拉加载其余; 关闭后不留在 EventBus 上 */
	@Test
	public void interviewsOpenedSignedOutLoadAfterSignInAndPage() {
		User<?> user = Accounts.signInAnew();
		for (String id : "115 119 120 121 122 123 124 125 126 127 128".split(" ")) // 不限学历、经验、性别的 11 个
			Accounts.post(CONST.INTERVIEW_ADD, id);
		// The user is cleared after posting, so the screen opens signed out.
		CONST.USER = null;
		ActivityController<InterviewActivity> c = Robolectric.buildActivity(InterviewActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // 列表 0.2 s 后自动刷新
		PullToRefreshBase<? extends ListView> all = (PullToRefreshBase<? extends ListView>) ((InterviewActivity.InterviewFragmentAdapter)
				((android.support.v4.view.ViewPager) c.get().findViewById(R.id.viewpager)).getAdapter()).fragments[0].getView().findViewById(R.id.list_view);
		final ListView list = all.getRefreshableView();
		// The empty view is shown, which means the signed-out auto-refresh still completed.
		assertTrue(list.getEmptyView().isShown()); // "暂无数据"
		// Restoring the user before pulling down makes the refresh load that account's bookings.
		CONST.USER = user;
		JobListActivityTest.pull(all, 300);
		Api.await(() -> names(list).size() == 10);
		JobListActivityTest.pull(all, -300);
		Api.await(() -> names(list).size() > 10);
		c.pause().stop().destroy();
		// Destroying the activity takes it off the EventBus.
		assertFalse(EventBus.getDefault().isRegistered(c.get()));
	}

	/** 推荐页: 通讯录还在读 (在后台, 较慢) 时下拉刷新, 两次都读完后那一位只列一次 */
	@Test
	public void contactsPulledWhileLoadingListedOnce() {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		final List<Runnable> reads = new ArrayList<Runnable>();
		// AsyncTask jobs are collected instead of run. Opening the tab and then pulling both start
		// a contact read, and the two stay pending at once.
		ShadowPausedAsyncTask.overrideExecutor(reads::add);
		JobActivity job = openJob("113", "客服专员");
		job.findViewById(R.id.radio_recommend).performClick();
		PullToRefreshBase<? extends ListView> ptr = (PullToRefreshBase<? extends ListView>) page(job, FragContact.class).findViewById(R.id.list_view);
		JobListActivityTest.pull(ptr, 300);
		// Exactly two reads are pending: one from opening the tab, one from the pull.
		assertEquals(2, reads.size());
		// Running both reads afterwards plays out the overlap; the list must still hold the single
		// contact once.
		for (Runnable r : reads)
			r.run();
		final ListView contacts = ptr.getRefreshableView();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(1, contacts.getCount() - contacts.getHeaderViewsCount());
		assertEquals("李雷", ((Contact) contacts.getItemAtPosition(contacts.getHeaderViewsCount())).getContactName());
	}

	@Test
	public void bookingWhenSignedOutGoesToRegister() {
		JobActivity job = openJob("103", "传菜员");
		page(job, FragJob.class).findViewById(R.id.appointment).performClick();
		Intent register = next(job, RegisterActivity.class);
		assertFalse(register.getBooleanExtra("PARAM_KEY", true));
		assertEquals("103", register.getStringExtra("PARAM_VALUE"));
	}

	@Test
	public void recommendToAContactShowsInReferrals() {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Api.signIn();
		JobActivity job = openJob("113", "客服专员");
		job.findViewById(R.id.radio_recommend).performClick();
		final ListView contacts = list(page(job, FragContact.class));
		Api.await(() -> contacts.getCount() - contacts.getHeaderViewsCount() == 1);
		row(contacts, 0).findViewById(R.id.check_box).performClick();
		((ViewGroup) job.findViewById(R.id.bar_action_group)).getChildAt(0).performClick(); // 推荐
		awaitToast("推荐完成，可以到我的推荐中查看结果!");

		RecommendActivity referrals = open(RecommendActivity.class, new Intent());
		final ListView list = list(referrals.getWindow().getDecorView());
		Api.await(() -> names(list).contains("李雷/客服专员"));
		// The row shows the contact's name, spaces, and the number as 11 plain digits, without the
		// country code and dashes the phone book holds.
		assertEquals("李雷     13900000001", ((TextView) row(list, names(list).indexOf("李雷/客服专员"))
				.findViewById(R.id.friend_name)).getText().toString());
	}

	/** 推荐好友页 (带职位 id 打开): 勾选联系人, 点 "推荐", 服务器记下这条推荐 */
	@Test
	public void contactScreenRecommendsTheJob() {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Api.signIn();
		// Opened with a job id, so the recommendation is for that job.
		ContactActivity a = open(ContactActivity.class, new Intent().putExtra(CONST.PARAM_KEY, "108"));
		final ListView contacts = list(a.getWindow().getDecorView());
		Api.await(() -> contacts.getCount() - contacts.getHeaderViewsCount() == 1);
		row(contacts, 0).findViewById(R.id.check_box).performClick();
		((ViewGroup) a.findViewById(R.id.bar_action_group)).getChildAt(0).performClick();
		awaitToast("推荐完成，可以到我的推荐中查看结果!");
		final ListView list = list(open(RecommendActivity.class, new Intent()).getWindow().getDecorView());
		Api.await(() -> names(list).contains("李雷/电话销售"));
	}

	/** 快圈 "推荐赚钱" 图标 → 伯乐页: 只列出有推荐奖励的岗位, 点一行打开该职位 */
	@Test
	public void cliqueRewardIconListsRewardJobs() {
		MainActivity main = open(MainActivity.class, new Intent()); // 首次启动停在快圈
		// 800 ms of app time passes the grid's 1 s delayed load; the rest is awaited below.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800)); // 1 s 后加载
		final GridView icons = (GridView) main.findViewById(R.id.grid_view);
		Api.await(() -> icons.getAdapter() != null);
		int i = 0;
		// Scans the grid for the icon whose Url is "RecommendJob".
		while (!"RecommendJob".equals(((FragClique.Response.Icon) icons.getItemAtPosition(i)).Url))
			i++;
		// A null view is enough, because the click is routed by position.
		icons.performItemClick(null, i, 0);
		BoleActivity bole = open(BoleActivity.class, next(main, BoleActivity.class));
		final ListView list = list(bole.getWindow().getDecorView());
		Api.await(() -> names(list).size() == 4);
		assertEquals(Arrays.asList("餐厅服务员", "快递员", "销售代表", "电子厂普工"), names(list));
		// Header rows plus 1 is the second job, whose id is 105.
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
		assertEquals("105", next(bole, JobActivity.class).getStringExtra("PARAM_KEY"));
	}

	/** 相似职位: 如 JobActivity 载入职位后发出 LoadCompleteEvent, 列出同类岗位, 点一行打开该职位 */
	@Test
	public void similarListsJobsOfTheSameKind() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FragSimilar similar = new FragSimilar();
		// commitNow attaches the fragment synchronously, so its view exists right after.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, similar).commitNow();
		Job job = new Job();
		job.setID("101");
		// Posts the same event JobActivity sends once a job has loaded.
		EventBus.getDefault().post(new LoadCompleteEvent(job));
		final ListView list = list(similar.getView());
		Api.await(() -> names(list).size() == 10);
		assertEquals(Arrays.asList("中餐厨师", "传菜员", "收银员", "周末兼职服务员", "包间服务员"), names(list).subList(0, 5));
		// The first similar job opens with id 102.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		assertEquals("102", next(host, JobActivity.class).getStringExtra("PARAM_KEY"));
	}

	/** 相似职位: 职位在视图建立之前送到 (构造时已订阅), 视图建立后照样列出; 关闭后不留在 EventBus 上 */
	@Test
	public void similarTakesAJobSentBeforeItsView() {
		// The fragment is never attached before the event; per the test's premise, it subscribes
		// at construction.
		FragSimilar similar = new FragSimilar();
		Job job = new Job();
		job.setID("101");
		EventBus.getDefault().post(new LoadCompleteEvent(job));
		final long end = System.currentTimeMillis() + 1000;
		// Idles for 1 s of wall time, so that any request the early event started has time to
		// answer before the view exists.
		Api.await(() -> System.currentTimeMillis() > end); // 若此时就发了请求, 它的回答先到
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, similar).commitNow();
		final ListView list = list(similar.getView());
		Api.await(() -> names(list).size() == 10);
		host.pause().stop().destroy();
		assertFalse(EventBus.getDefault().isRegistered(similar));
	}

	/** 职位还没载入 (网络慢) 时点底栏的 "分享": 什么也不做 */
	@Test
	public void shareBeforeTheJobLoadsDoesNothing() {
		JobActivity a;
		// Holding the server's monitor keeps the job from loading, so the tap on share lands while
		// the job page is still empty.
		synchronized (Api.start()) {
			a = Robolectric.buildActivity(JobActivity.class, new Intent().putExtra("PARAM_KEY", "101")).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			page(a, FragJob.class).findViewById(R.id.share).performClick();
		}
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** 职位页 "分享": 系统分享选择器, 正文说出职位并带链接 */
	@Test
	public void shareOffersTheJobToOtherApps() {
		JobActivity a = openJob("101", "餐厅服务员");
		page(a, FragJob.class).findViewById(R.id.share).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		// The text names the job and ends with that job's page path.
		assertTrue(text, text.contains("餐厅服务员") && text.endsWith("/page/job/101"));
	}

	/** 手机通讯录: 一位联系人 */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.NUMBER });
			c.addRow(new Object[] { "李雷", "+86 139-0000-0001" });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}

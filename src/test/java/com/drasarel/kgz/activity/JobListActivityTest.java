/*
 * Drives JobListActivity under Robolectric and checks which Job names the pull-to-refresh list
 * shows. The search criteria travel in a Bundle under the "PARAM_KEY" extra. Each test builds the
 * screen in one of two ways: directly through search(), or from the intent MainActivity starts
 * when start_search is clicked. It then advances the main looper past the delayed first load and
 * waits through names() until the expected row count appears. Filters are changed by clicking the
 * salary, area and nearby controls, and paging is triggered by pull(), which plays a synthetic
 * drag gesture.
 */
package com.drasarel.kgz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.drasarel.FinalKit;
import com.drasarel.kgz.Api;
import com.drasarel.kgz.R;
import com.drasarel.kgz.entity.Job;
import com.drasarel.kgz.util.CONST;
import com.drasarel.widget.WheelView;
import com.drasarel.widget.listview.pullrefresh.PullToRefreshBase;
import com.drasarel.widget.listview.pullrefresh.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 职位列表: 搜索条件来自"找工作"页 (FragHome 交给 JobListActivity 的 Bundle) */
@RunWith(RobolectricTestRunner.class)
public class JobListActivityTest {

	@Before
	public void setUp() {
		// Api.start and Api.reset run before every test, so each test begins from the helper's
		// initial state rather than from what an earlier test left behind.
		Api.start();
		Api.reset();
		// Every test starts signed out; the form test signs in on its own.
		CONST.USER = null;
		// Only create() is run on WelcomeActivity; the activity is never started or resumed.
		Robolectric.buildActivity(WelcomeActivity.class).create(); // 启动时复制 kgz.db
	}

	/** 男, 1995年, 高中, 1-3年, 北京 */
	private static JobListActivity search() {
		Bundle b = new Bundle();
		b.putString("Gender", "0");
		b.putString("Birthday", "1995");
		b.putString("Education", "6");
		b.putString("WorkExperience", "3");
		b.putString("CityPY", "beijing");
		// setup() runs create, start and resume, so the delayed first load is already scheduled
		// when the looper is advanced below.
		JobListActivity a = Robolectric.buildActivity(JobListActivity.class,
				new Intent().putExtra("PARAM_KEY", b)).setup().get();
		// Idling 100 ms beyond the 0.5 s delay makes sure the posted refresh has run; with less,
		// the list would stay empty and every wait would fail.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // 0.5 s 后自动刷新
		return a;
	}

	/**
	 * Counting starts at getHeaderViewsCount() because the list puts header views ahead of the
	 * data rows, and their items are not Job. When only headers are present, the result is an
	 * empty list.
	 */
	static List<String> names(ListView list) {
		List<String> n = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++)
			n.add(((Job) list.getItemAtPosition(i)).getName());
		return n;
	}

	/**
	 * The widget found by id only wraps the list; getRefreshableView returns the inner ListView,
	 * which owns the adapter and the header views.
	 */
	private static ListView list(JobListActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.list_view)).getRefreshableView();
	}

	/** 手指在列表上拖动 dy 像素后松开: 负数为上拉加载 (先滚到底), 正数为下拉刷新 */
	public static void pull(PullToRefreshBase<? extends ListView> ptr, int dy) {
		// For a pull-up, the list is first scrolled to its last row, and the 100 ms idle lets the
		// posted selection take effect before the gesture starts.
		if (dy < 0) {
			ptr.getRefreshableView().setSelection(ptr.getRefreshableView().getCount() - 1);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// The drag starts at y = 400 when moving up and at y = 100 when moving down, so a drag of
		// plus or minus 300 px stays between 100 and 400.
		int y = dy < 0 ? 400 : 100;
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		// Ten MOVE events 10 ms apart split the drag evenly: with dy = -300 they report y = 370,
		// 340 and so on down to 100, and UP lands at t + 120 on the final position.
		for (int i = 1; i <= 10; i++)
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y + dy * i / 10, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, y + dy, 0));
	}

	/** 薪资筛选选第 index 项 */
	private static void salary(JobListActivity a, int index) {
		// The click opens the salary picker, whose wheels are added to picker_container.
		a.findViewById(R.id.filter_salary).performClick();
		final ViewGroup wheels = (ViewGroup) a.findViewById(R.id.picker_container);
		// The test waits until the first wheel exists and has a selected item; calling setDefault
		// before the wheel is filled would act on an empty wheel.
		Api.await(() -> wheels.getChildCount() > 0 && ((WheelView) wheels.getChildAt(0)).getSelectedItem() != null);
		((WheelView) wheels.getChildAt(0)).setDefault(index);
		a.findViewById(R.id.picker_ok).performClick();
	}

	/** "找工作"页从演示简历填好 (北京 朝阳区, 餐饮 服务员), 搜索: 第一页 10 个, 上拉加载出其余 2 个 */
	@Test
	public void formSearchShowsMatchingJobsAndNextPageOnPullUp() {
		// Saving the JOB tab's ordinal as last_tab makes MainActivity open on the page that holds
		// start_search.
		FinalKit.putInt("last_tab", MainActivity.TabMenu.JOB.ordinal());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Api.signIn(); // CacheResumeEvent fills the form from the résumé
		main.findViewById(R.id.start_search).performClick();
		// The intent that MainActivity started carries the criteria read from the form, so the
		// real hand-off is exercised instead of a hand-made Bundle.
		JobListActivity a = Robolectric.buildActivity(JobListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // 0.5 s 后自动刷新
		final ListView list = list(a);
		Api.await(() -> names(list).size() == 10);
		assertEquals(Arrays.asList("餐厅服务员", "周末兼职服务员", "包间服务员"), names(list).subList(0, 3)); // 中餐厨师 不是服务员, 快递员 不在朝阳区 ...

		// A 300 px upward drag at the bottom asks for the next page. The new rows are appended, so
		// rows 0 to 9 stay in place and the two new ones sit at 10 and 11.
		pull((PullToRefreshListView) a.findViewById(R.id.list_view), -300);
		Api.await(() -> names(list).size() == 12);
		assertEquals(Arrays.asList("夜班服务员", "自助餐厅服务员"), names(list).subList(10, 12));
	}

	/** 薪资筛选: 北京的岗位中 4000-5000 的 2 个; 改回 "不限" 后又能翻页 */
	@Test
	public void salaryFilterNarrowsTheList() {
		JobListActivity a = search();
		final ListView list = list(a);
		Api.await(() -> names(list).size() == 10);

		salary(a, 4);
		assertEquals("4000-5000", ((Button) a.findViewById(R.id.filter_salary)).getText().toString());
		// Two rows is less than a page of 10, so this filtered result fits on one page.
		Api.await(() -> names(list).size() == 2);
		assertEquals(Arrays.asList("仓库管理员", "电话销售"), names(list));

		// 改回 "不限": 又是多页, 上拉仍能加载下一页
		salary(a, 0);
		// After switching back to index 0, the full first page of 10 returns, and the pull-up
		// below must still add rows.
		Api.await(() -> names(list).size() == 10);
		pull((PullToRefreshListView) a.findViewById(R.id.list_view), -300);
		Api.await(() -> names(list).size() > 10);
	}

	/** 区域: 海淀区 - 中关村 */
	@Test
	public void regionNarrowsTheList() {
		JobListActivity a = search();
		final ListView list = list(a);
		Api.await(() -> names(list).size() == 10);

		// The area popup holds two lists: lv_menu for districts and lv_subject for the places
		// within the selected district.
		a.findViewById(R.id.area).performClick();
		ListView menu = (ListView) a.findViewById(R.id.lv_menu);
		ListView subject = (ListView) a.findViewById(R.id.lv_subject);
		assertEquals("朝阳区", menu.getItemAtPosition(0).toString());
		assertEquals("国贸", subject.getItemAtPosition(0).toString());
		// Picking district 1 refills lv_subject, which is why its first entry changes.
		menu.performItemClick(null, 1, 0);
		assertEquals("中关村", subject.getItemAtPosition(0).toString());
		subject.performItemClick(null, 0, 0);
		// A null result shows that the popup's views have left the activity once a place was
		// picked.
		assertNull(a.findViewById(R.id.lv_menu)); // 弹窗已关闭
		Api.await(() -> names(list).size() == 2);
		assertEquals(Arrays.asList("快递员", "临时搬运工"), names(list));
	}

	/** 定位在中关村 (高德替身 → LocationManager / Geocoder): "附近" 按距离排出北京的岗位并显示距离 */
	@Test
	public void nearbySortsByDistanceAndShowsIt() {
		// MainActivity.lat is cleared so a value from an earlier test cannot take the place of the
		// simulated fix below.
		MainActivity.lat = null;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Address city = new Address(Locale.CHINA);
		city.setLocality("北京市");
		// The shadowed Geocoder answers reverse lookups with this single address.
		shadowOf(new Geocoder(main)).setFromLocation(Arrays.asList(city));
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(39.98);
		fix.setLongitude(116.32);
		// simulateLocation delivers the network fix at 39.98, 116.32 to listeners registered with
		// LocationManager.
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Idling runs the posted callbacks, so MainActivity has handled the fix before the job
		// list opens.
		shadowOf(Looper.getMainLooper()).idle();

		JobListActivity a = search();
		final ListView list = list(a);
		Api.await(() -> names(list).size() == 10);
		a.findViewById(R.id.nearby).performClick();
		// The test waits for the new first row rather than for a count, because the re-sorted list
		// still holds 10 rows.
		Api.await(() -> names(list).indexOf("快递员") == 0);
		assertEquals(Arrays.asList("快递员", "仓库管理员", "临时搬运工"), names(list).subList(0, 3));
		// The view for the first data row, past the headers, is built through the adapter, so the
		// check does not depend on the list's layout.
		TextView distance = (TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.distance);
		assertEquals(" | 距离503米", distance.getText().toString());
	}
}

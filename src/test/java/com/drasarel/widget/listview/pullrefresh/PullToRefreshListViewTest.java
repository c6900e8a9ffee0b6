/*
 * Robolectric test of a PullToRefreshListView built in code with Mode.BOTH. Each refresh callback
 * records whether the view's scrollY is at most 0, which tells a reload from the top (true) apart
 * from a pull-up load (false). Item clicks record their list position. setRefreshing, a pull-up
 * and a pull-down must each add one entry, and each refresh is completed before the next gesture.
 */
package com.drasarel.widget.listview.pullrefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {
	private final List<Boolean> reloads = new ArrayList<Boolean>();
	private final List<Integer> clicks = new ArrayList<Integer>();

	@Test
	public void refreshReloadsPullUpLoadsMoreAndClicksCountTheHeader() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final PullToRefreshListView ptr = new PullToRefreshListView(activity, null);
		activity.setContentView(ptr);
		ptr.setMode(PullToRefreshBase.Mode.BOTH);
		ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 同界面上的写法：loadDatas(refreshView.getScrollY() <= 0)
				reloads.add(refreshView.getScrollY() <= 0);
			}
		});
		ptr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
				clicks.add(position);
			}
		});
		ptr.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));
		ShadowLooper.idleMainLooper();

		// The callback has already run by the time setRefreshing returns, with scrollY at 0 or
		// less.
		ptr.setRefreshing();
		assertEquals(1, reloads.size());
		assertTrue(reloads.get(0));
		ptr.onRefreshComplete();

		// 上拉：短列表已到底，拖过一个提示行的高度后松开
		drag(ptr, 400, 100);
		assertEquals(2, reloads.size());
		assertEquals(false, reloads.get(1));
		ptr.onRefreshComplete();
		// 下拉
		drag(ptr, 50, 400);
		assertEquals(3, reloads.size());
		assertTrue(reloads.get(2));
		ptr.onRefreshComplete();
		ShadowLooper.idleMainLooper();

		ListView list = ptr.getRefreshableView();
		// 数据第 2 项在列表中的位置是 3
		list.performItemClick(list.getChildAt(3), 3, list.getItemIdAtPosition(3));
		assertEquals(Integer.valueOf(3), clicks.get(0));
		assertEquals("c", list.getItemAtPosition(3));
	}

	/**
	 * Sends DOWN at fromY, ten evenly spaced MOVEs and UP at toY, with x fixed; for example, 400
	 * to 100 passes through 370, 340, …, 100.
	 */
	private static void drag(PullToRefreshListView ptr, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
	}
}

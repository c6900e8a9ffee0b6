/*
 * Robolectric test of a swipe-to-reveal row. It inflates activity_desired, sets up the
 * SwipeListView as DesiredActivity does, and fills it with four named Jobs through
 * SwipeJobAdapter. It then drags row 3 left and checks that its front view slid about 50dp.
 * Finally it clicks that row's delete button and expects onDismiss for data position 2.
 */
package com.drasarel.widget.listview.swipe1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.drasarel.kgz.R;
import com.drasarel.kgz.adapter.SwipeJobAdapter;
import com.drasarel.kgz.entity.Job;
import com.drasarel.widget.listview.pullrefresh.PullToRefreshSwipeListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwipeListViewTest {
	private int[] dismissed;

	@Test
	public void swipeLeftThenDeleteDismissesThatRow() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(LayoutInflater.from(activity).inflate(R.layout.activity_desired, null));
		PullToRefreshSwipeListView ptr = (PullToRefreshSwipeListView) activity.findViewById(R.id.list_view);
		SwipeListView list = ptr.getRefreshableView();
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		// 50dp in pixels, for example 50 at density 1, where a 320px-wide screen gives an offset
		// of 270.
		int fifty = (int) (50 * activity.getResources().getDisplayMetrics().density);
		// 与 DesiredActivity 相同的设置
		list.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onDismiss(int[] reverseSortedPositions) {
				dismissed = reverseSortedPositions;
			}
		});
		list.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
		list.setSwipeActionLeft(SwipeListView.SWIPE_ACTION_REVEAL);
		list.setOffsetLeft(width - fifty);
		list.setAnimationTime(0);
		list.setSwipeOpenOnLongPress(false);
		List<Job> jobs = new ArrayList<Job>();
		for (int i = 0; i < 4; i++) {
			Job job = new Job();
			job.setName("job" + i);
			jobs.add(job);
		}
		ptr.setAdapter(new SwipeJobAdapter(jobs, list));
		ShadowLooper.idleMainLooper();

		// 数据第 2 项是列表第 3 行（第 0 行是刷新提示行）
		View row = list.getChildAt(3);
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A 150px leftward drag that starts 20px inside the right edge and moves in ten 15px
		// steps, ending at width - 170.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width - 20, y, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, width - 20 - i * 15, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, width - 170, y, 0));
		// Runs main-looper work due within one second, so the zero-length reveal animation has
		// finished.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		// The front must have moved left by at least fifty pixels, less one for rounding.
		assertTrue(row.findViewById(R.id.front).getTranslationX() <= -fifty + 1);

		row.findViewById(R.id.action_delete).performClick();
		// onDismiss gets data position 2, not list row 3, as a one-entry array.
		assertArrayEquals(new int[]{2}, dismissed);
	}
}

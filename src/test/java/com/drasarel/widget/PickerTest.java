/*
 * Robolectric tests of MultiPicker and DatePicker shown over a bare Activity. Each test reads the
 * wheels out of picker_container by position, moves one with a synthetic drag of one 40dp row, and
 * confirms with picker_ok. The callbacks only store their result for the asserts. MultiPicker's
 * producer answers off the main thread, so its test polls with waitFor; DatePicker's wheels are
 * ready after one idle of the main looper.
 */
package com.drasarel.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.drasarel.sdk.R;
import com.drasarel.widget.picker.DatePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {
	/**
	 * Written only by the callbacks below; JUnit makes a new instance per test, so both start
	 * null.
	 */
	private List<String> picked;
	private Date pickedDate;

	@Test
	public void multiPickerReturnsTheWheelsChoice() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MultiPicker.with(activity, new MultiPicker.Producer<String>() {
			@Override
			public List<String> produce(int level, String father) {
				// Level 1 is built from the chosen parent: for example, father "上海" gives "上海1区"
				// and "上海2区".
				return level == 0 ? Arrays.asList("北京", "上海", "广州") : Arrays.asList(father + "1区", father + "2区");
			}
		}, 2).callback(new MultiPicker.CallBack<String>() {
			@Override
			public void onResult(List<String> result) {
				picked = result;
			}
		}).setTitle("城市").show();
		LinearLayout container = (LinearLayout) activity.findViewById(R.id.picker_container);
		WheelView first = (WheelView) container.getChildAt(0);
		WheelView second = (WheelView) container.getChildAt(1);
		// The second wheel showing "北京1区" means the first wheel starts on "北京" and level 1 was
		// produced from it.
		waitFor(second, "北京1区");

		// 向上拖一格选中“上海”，第二个滚轮随之刷新
		long t = SystemClock.uptimeMillis();
		// One row is dragged as 40dp in pixels, for example 40 at density 1.
		float unit = 40 * activity.getResources().getDisplayMetrics().density;
		// The finger moves up one unit in two steps (200, then 180, then 160 at density 1), which
		// selects the next item, "上海".
		first.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
		first.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 200 - unit / 2, 0));
		first.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 200 - unit, 0));
		first.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, 200 - unit, 0));
		waitFor(second, "上海1区");

		activity.findViewById(R.id.picker_ok).performClick();
		// The result lists each level's selection, first wheel first.
		assertEquals(Arrays.asList("上海", "上海1区"), picked);
	}

	@Test
	public void datePickerStartsOnTheDefaultDateSilently() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		DatePicker.with(activity).setDefault(format.parse("1990-06-15")).callback(new DatePicker.CallBack() {
			@Override
			public void onResult(Date date) {
				pickedDate = date;
			}
		}).show();
		ShadowLooper.idleMainLooper();
		LinearLayout container = (LinearLayout) activity.findViewById(R.id.picker_container);
		List<Object> shown = new ArrayList<Object>();
		for (int i = 0; i < container.getChildCount(); i++) {
			shown.add(((WheelView) container.getChildAt(i)).getSelectedItem());
		}
		// The wheels show plain numbers, so June is "6", not "06".
		assertEquals(Arrays.<Object>asList("1990", "6", "15"), shown);
		// Setting the default and showing the picker do not call back; the OK click does.
		assertNull(pickedDate);

		activity.findViewById(R.id.picker_ok).performClick();
		assertEquals("1990-06-15", format.format(pickedDate));
	}

	/** 年份换到最小日期所在年：月份重填为 2 月起，日期也随之重填，不会得出 2 月 31 日 */
	@Test
	public void datePickerRefillsDaysWhenTheYearChanges() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		DatePicker.with(activity).setMin(format.parse("2000-02-10")).setDefault(format.parse("2001-01-31")).callback(new DatePicker.CallBack() {
			@Override
			public void onResult(Date date) {
				pickedDate = date;
			}
		}).show();
		ShadowLooper.idleMainLooper();
		WheelView year = (WheelView) ((LinearLayout) activity.findViewById(R.id.picker_container)).getChildAt(0);
		// 向下拖一格：2001 -> 2000
		long t = SystemClock.uptimeMillis();
		float unit = 40 * activity.getResources().getDisplayMetrics().density;
		year.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
		year.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 200 + unit / 2, 0));
		year.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 200 + unit, 0));
		year.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, 200 + unit, 0));
		activity.findViewById(R.id.picker_ok).performClick();
		DatePicker.with(activity).setMin(null);
		// January 31 from the default cannot stand in 2000, so the month and day fall back to the
		// earliest ones allowed there, giving the minimum date itself.
		assertEquals("2000-02-10", format.format(pickedDate));
	}

	/** 生产者在后台线程运行，结果回到主线程 */
	private static void waitFor(WheelView wheel, Object item) throws InterruptedException {
		// Polls up to 100 times, 20 ms apart (about 2 s), running queued main-looper work each
		// time; the final assert then fails showing the item actually selected.
		for (int i = 0; i < 100 && !item.equals(wheel.getSelectedItem()); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(item, wheel.getSelectedItem());
	}
}

/*
 * Robolectric tests of the job-search tab in MainActivity. One test fills the search form through
 * its wheel pickers and checks the Bundle handed to JobListActivity. The other checks that
 * FragHome leaves EventBus when the activity is destroyed. Both tests clear CONST.USER and store
 * the JOB ordinal under "last_tab" before building MainActivity, which is how it opens on that
 * tab.
 */
package com.drasarel.kgz.frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drasarel.FinalKit;
import com.drasarel.kgz.Api;
import com.drasarel.kgz.R;
import com.drasarel.kgz.activity.JobListActivity;
import com.drasarel.kgz.activity.MainActivity;
import com.drasarel.kgz.activity.WelcomeActivity;
import com.drasarel.kgz.util.CONST;
import com.drasarel.widget.WheelView;

import java.util.Calendar;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class FragHomeTest {

	@BeforeClass
	public static void server() {
		Api.start();
	}

	@Before
	public void reset() {
		Api.reset();
	}

	/** 点开一项, 等滚轮从 kgz.db 填好, 按 choices 选中各列 (-1 = 默认), 点确定 */
	private static void pick(Activity a, int group, int... choices) {
		// Wheels appear and fill only after the click returns, so each level is awaited before it
		// is touched; levels past the end of choices are neither awaited nor set. Example: (-1, 1)
		// keeps wheel 0's item, then waits for wheel 1 and selects its index 1.
		a.findViewById(group).performClick();
		final ViewGroup wheels = (ViewGroup) a.findViewById(R.id.picker_container);
		for (int i = 0; i < choices.length; i++) {
			final int level = i;
			Api.await(() -> wheels.getChildCount() > level && ((WheelView) wheels.getChildAt(level)).getSelectedItem() != null);
			if (choices[i] >= 0)
				((WheelView) wheels.getChildAt(i)).setDefault(choices[i]);
		}
		a.findViewById(R.id.picker_ok).performClick();
	}

	/** "找工作"页(上次停留的页)的表单从 kgz.db 选值, 搜索时把所选的值交给职位列表 */
	@Test
	public void searchFormFillsFromDbAndStartsJobList() {
		CONST.USER = null;
		FinalKit.putInt("last_tab", MainActivity.TabMenu.JOB.ordinal());
		// Only create() is needed for the copy, and it runs before MainActivity so the pickers
		// have data to read.
		Robolectric.buildActivity(WelcomeActivity.class).create(); // 启动时复制 kgz.db
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Index 1 is "女", which is sent on as Gender "1".
		pick(main, R.id.gender_group, 1);
		// These three keep their defaults, which the bundle carries as the year 25 years back,
		// Education "6" ("高中") and WorkExperience "1".
		pick(main, R.id.group_birthday, -1);
		pick(main, R.id.group_education, -1);
		pick(main, R.id.group_work_experience, -1);
		pick(main, R.id.group_work_place, -1, -1);
		// The first wheel keeps its default "餐饮" and the second takes index 1, "服务员"; the bundle
		// carries them as parentPositionID "10" and PositionID "1001".
		pick(main, R.id.group_hope, -1, 1);
		assertEquals("女", ((TextView) main.findViewById(R.id.gender)).getText().toString());
		assertEquals("高中", ((TextView) main.findViewById(R.id.education)).getText().toString());
		// Each level's name is followed by a space, hence the trailing one.
		assertEquals("北京 朝阳区 ", ((TextView) main.findViewById(R.id.work_place)).getText().toString());
		assertEquals("餐饮 服务员 ", ((TextView) main.findViewById(R.id.hope)).getText().toString());

		main.findViewById(R.id.start_search).performClick();
		android.content.Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(JobListActivity.class.getName(), next.getComponent().getClassName());
		Bundle search = next.getBundleExtra("PARAM_KEY");
		assertEquals("1", search.getString("Gender"));
		// Computed from the clock so the check holds in any year.
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 25), search.getString("Birthday"));
		assertEquals("6", search.getString("Education"));
		assertEquals("1", search.getString("WorkExperience"));
		assertEquals("beijing", search.getString("CityPY"));
		assertEquals("110105", search.getString("RegionCode"));
		assertEquals("10", search.getString("parentPositionID"));
		assertEquals("1001", search.getString("PositionID"));
	}

	/** 关闭主界面后, "找工作"页不再留在 EventBus 上 */
	@Test
	public void closedMainLeavesTheEventBus() {
		CONST.USER = null;
		FinalKit.putInt("last_tab", MainActivity.TabMenu.JOB.ordinal());
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// If several fragments match, the last FragHome found is kept; if none match, home stays
		// null.
		Fragment home = null;
		for (Fragment f : main.get().getSupportFragmentManager().getFragments())
			if (f instanceof FragHome)
				home = f;
		assertTrue(EventBus.getDefault().isRegistered(home));
		main.pause().stop().destroy();
		assertFalse(EventBus.getDefault().isRegistered(home));
	}
}

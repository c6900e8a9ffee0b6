/*
 * Drives the work-place and desired-position screens opened from the résumé page, using the
 * ResumeScreens helpers for opening screens, tapping, picking and waiting. addAndDelete adds one
 * item through the top-bar action and the picker. It then finds the item's row by name with row,
 * taps that row's delete button and waits for the row to disappear. The signed-out test instead
 * checks that both screens send the user to LoginActivity.
 */
package com.drasarel.kgz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.drasarel.kgz.R;
import com.drasarel.kgz.entity.Desired;
import com.drasarel.kgz.entity.Place;
import com.drasarel.kgz.util.CONST;
import com.drasarel.widget.listview.pullrefresh.PullToRefreshSwipeListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Work places and desired positions: added through their pickers, deleted with a row's delete button. */
@RunWith(RobolectricTestRunner.class)
public class PlaceActivityTest extends ResumeScreens {

	@Test
	public void addsAndDeletesWorkPlaceAndDesiredPosition() {
		ResumeActivity resume = resumePage();
		click(resume, R.id.group_hope_place);
		// The résumé page only records the intent it starts, so the test builds the next screen
		// from that intent itself.
		PlaceActivity places = open(PlaceActivity.class, shadowOf(resume).getNextStartedActivity());
		addAndDelete(places, 1);

		click(resume, R.id.group_position);
		DesiredActivity desired = open(DesiredActivity.class, shadowOf(resume).getNextStartedActivity());
		addAndDelete(desired, 2);
	}

	/** Signed out: picking a work place opens login; the desired positions open it and close (no login again on return). */
	@Test
	public void signedOutUserIsSentToLogin() {
		CONST.USER = null;
		PlaceActivity places = open(PlaceActivity.class, new Intent());
		// The list adapter exists only after the screen's first load, so the top-bar action has to
		// wait for it.
		await(() -> list(places) != null);
		action(places);
		pick(places, 0);
		assertEquals(LoginActivity.class.getName(), shadowOf(places).getNextStartedActivity().getComponent().getClassName());

		DesiredActivity desired = open(DesiredActivity.class, new Intent());
		// Nothing is tapped here: DesiredActivity starts login on its own, so the test waits for
		// any started activity.
		await(() -> shadowOf(desired).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(desired).getNextStartedActivity().getComponent().getClassName());
		assertTrue(desired.isFinishing());
	}

	/** Adds the item {@code step} rows below the picker's preselected last-level item, then deletes it. */
	private static void addAndDelete(Activity a, int step) {
		await(() -> list(a) != null);
		action(a);
		String name = pick(a, step);
		// The new row appears only after the server call and list refresh, which await drives
		// through the main looper.
		await(() -> row(a, name) >= 0);

		BaseAdapter adapter = list(a);
		ListView lv = ((PullToRefreshSwipeListView) a.findViewById(R.id.list_view)).getRefreshableView();
		// Builds a fresh row view for the item's position and taps its delete button; performClick
		// returns true only when a click listener is attached.
		assertTrue(adapter.getView(row(a, name), null, lv).findViewById(R.id.action_delete).performClick());
		await(() -> row(a, name) < 0);
	}

	private static int row(Activity a, String name) {
		BaseAdapter adapter = list(a);
		// The null check lets row return -1 while the list has no adapter yet.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Items are Place on the place screen and are otherwise cast to Desired. contains, not
			// equals, so a row whose name holds more than the picked text still matches.
			String text = item instanceof Place ? ((Place) item).getName() : ((Desired) item).getName();
			if (text.contains(name))
				return i;
		}
		return -1;
	}
}

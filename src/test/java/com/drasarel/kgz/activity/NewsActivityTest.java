/*
 * Checks NewsActivity's message list for a fresh account. Each test first waits for the single
 * greeting row. It then checks that a swipe delete or the clear-all action empties the list, or
 * that tapping the row opens ArticleActivity with that message. freshUser runs before each test,
 * so exactly one message exists. openWithGreeting waits for that message and returns the inner
 * ListView. adapter() removes any header wrapper, so counts cover messages only.
 */
package com.drasarel.kgz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drasarel.kgz.Api;
import com.drasarel.kgz.R;
import com.drasarel.kgz.entity.News;
import com.drasarel.kgz.util.CONST;
import com.drasarel.widget.listview.pullrefresh.PullToRefreshSwipeListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The message list of a signed-in user (a fresh account: the server greets it with one message). */
@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest extends AccountTest {

	@Before
	public void freshUser() {
		// A new number for each test gives it its own account and greeting, so a deletion in one
		// test cannot affect another.
		CONST.setUser(Accounts.create(Accounts.mobile(), "123456"));
	}

	private static ListAdapter adapter(ListView list) {
		ListAdapter a = list.getAdapter();
		// A list with headers or footers returns a HeaderViewListAdapter; unwrapping it makes
		// getCount the number of messages, with headers excluded.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** Opens the list and waits for the greeting; returns the list. */
	private static ListView openWithGreeting(NewsActivity news) {
		ListView list = ((PullToRefreshSwipeListView) news.findViewById(R.id.list_view)).getRefreshableView();
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); // the screen starts loading 200 ms after it opens
		Api.await(() -> adapter(list) != null && adapter(list).getCount() == 1);
		// Passing a null convertView builds a fresh row, so the check does not depend on the list
		// having laid out its children.
		View row = adapter(list).getView(0, null, list);
		assertTrue(((TextView) row.findViewById(R.id.content)).getText().toString().startsWith("欢迎使用"));
		return list;
	}

	@Test
	public void swipeDeleteRemovesMessage() {
		NewsActivity news = open(NewsActivity.class, null);
		ListView list = openWithGreeting(news);
		// The adapter shown before the action is kept so the wait can tell a reloaded list from
		// the old one: the condition needs a different adapter object as well as zero rows.
		ListAdapter shown = adapter(list);
		// performClick returns true only when a click listener ran, so the assertion also proves
		// the delete button is wired.
		assertTrue(shown.getView(0, null, list).findViewById(R.id.action_delete).performClick());
		Api.await(() -> adapter(list) != shown && adapter(list).getCount() == 0);
	}

	@Test
	public void clearAllEmptiesList() {
		NewsActivity news = open(NewsActivity.class, null);
		ListView list = openWithGreeting(news);
		ListAdapter shown = adapter(list);
		assertTrue(((ViewGroup) news.findViewById(R.id.bar_action_group)).getChildAt(0).performClick());
		// The latest dialog is the confirmation opened by the bar action.
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
		Api.await(() -> adapter(list) != shown && adapter(list).getCount() == 0);
	}

	@Test
	public void tapOpensArticle() {
		NewsActivity news = open(NewsActivity.class, null);
		ListView list = openWithGreeting(news);
		// Idling lets the list attach its child views, which getChildAt needs.
		ShadowLooper.idleMainLooper();
		// Child 0 is taken by a header view, so child 1 is the greeting row, and its front layer
		// receives the tap.
		assertTrue(list.getChildAt(1).findViewById(R.id.front).performClick());
		Intent open = shadowOf(news).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), open.getComponent().getClassName());
		// The tapped message travels to ArticleActivity as a Serializable under PARAM_KEY.
		assertTrue(((News) open.getSerializableExtra("PARAM_KEY")).getContent().startsWith("欢迎使用"));
	}
}

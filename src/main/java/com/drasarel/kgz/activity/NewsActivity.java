/*
 * Shows the signed-in user's news in a pull-to-refresh list whose rows swipe left to reveal a back
 * view, loading pages from the server. Every reload goes through the list's refreshing state:
 * `refreshListener` turns a pull into `loadDatas`, and `loadDatas` either replaces or extends
 * `mNewsList`. The top-bar action clears all news and a dismissed row deletes one item, and both
 * reload the list afterwards. Any action without a signed-in `USER` opens `LoginActivity` instead
 * of making a request.
 */
package com.drasarel.kgz.activity;

import com.drasarel.kgz.util.CONST;
import static com.drasarel.kgz.util.CONST.USER;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.drasarel.FinalHttp;
import com.drasarel.FinalHttp.CallBack;
import com.drasarel.FinalKit;
import com.drasarel.FinalView;
import com.drasarel.core.xutils.view.annotation.ViewInject;
import com.drasarel.core.xutils.view.annotation.event.OnClick;
import com.drasarel.extend.json.ResultCode;
import com.drasarel.kgz.R;
import com.drasarel.kgz.adapter.NewsAdapter;
import com.drasarel.kgz.entity.News;
import com.drasarel.kgz.entity.ResultObject;
import com.drasarel.util.T;
import com.drasarel.widget.ActionBar;
import com.drasarel.widget.ActionBar.ActionClickListener;
import com.drasarel.widget.listview.pullrefresh.PullToRefreshBase;
import com.drasarel.widget.listview.pullrefresh.PullToRefreshBase.Mode;
import com.drasarel.widget.listview.pullrefresh.PullToRefreshSwipeListView;
import com.drasarel.widget.listview.swipe1.BaseSwipeListViewListener;
import com.drasarel.widget.listview.swipe1.SwipeListView;

import java.util.List;

public class NewsActivity extends Activity {

	/**
	 * The adapter reads this same list, and the swipe callbacks index into it. A first-page load
	 * replaces it and later pages append to it.
	 */
	private List<News> mNewsList;
	private NewsAdapter mNewsAdapter;
	private int deviceWidth;

	@ViewInject(R.id.list_view)
	private PullToRefreshSwipeListView list_view;
	@ViewInject(R.id.top_bar)
	private ActionBar top_bar;

	/**
	 * Set to 1 or incremented just before a request, then overwritten with the page the server
	 * reports. It is compared with `count` to decide whether pulling up for more stays enabled.
	 */
	private int page = 0;
	private int count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		FinalView.inject(this);
		deviceWidth = this.getResources().getDisplayMetrics().widthPixels;
		list_view.getRefreshableView().setSwipeListViewListener(
				new NewsSwipeListener());
		list_view.setOnRefreshListener(refreshListener);
		list_view.setMode(Mode.PULL_FROM_START);
		list_view.setScrollingWhileRefreshingEnabled(true);
		list_view.getRefreshableView().setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
		list_view.getRefreshableView().setSwipeActionLeft(SwipeListView.SWIPE_ACTION_REVEAL);
		// The offset is the screen width in pixels less 50 dp, converted with `dip2px`, so it
		// follows the device's width.
		list_view.getRefreshableView().setOffsetLeft(
				deviceWidth - FinalKit.dip2px(50.0F));
		list_view.getRefreshableView().setAnimationTime(0L);// 设置动画时间
		list_view.getRefreshableView().setSwipeOpenOnLongPress(false);
		// The top-bar action only opens a confirmation dialog. `clear()` runs from its positive
		// button, and the negative button has no listener, so it just closes the dialog.
		top_bar.setOnActionClickListener(new ActionClickListener() {

			@Override
			public void onActionClick(View v, int position) {
				Builder builder = new AlertDialog.Builder(NewsActivity.this)
						.setMessage("是否全部清空，在考虑一下？").setTitle("提示")
						.setPositiveButton("确认", new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								clear();
							}
						}).setNegativeButton("取消", null);
				builder.create().show();
			}
		});

		// Starts the first load 200 ms after creation by putting the list into its refreshing
		// state, which reaches `loadDatas` through `refreshListener`.
		Handler handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				list_view.setRefreshing();
				return true;
			}
		});
		handler.sendEmptyMessageDelayed(0, 200);
	}

	/**
	 * Asks the server to clear all of this account's news, sending the account ID and token. On
	 * success it reloads through the refreshing state; otherwise it shows the server's message.
	 */
	private void clear() {
		if (USER == null) {
			startActivity(new Intent(this.getBaseContext(), LoginActivity.class));
		} else {
			FinalHttp
					.with(CONST.NEWS_CLEAR)
					.setParams("AccountID", String.valueOf(USER.getID()))
					.setParams("token", USER.getToken())
					.callback(
							new CallBack<ResultObject>() {
								@Override
								public void onSuccess(ResultObject result) {
									// Only a `SUCCESS` code triggers the reload, so on failure the
									// displayed list is left unchanged.
									if (result.getCode() == ResultCode.SUCCESS) {
										list_view.setRefreshing();
									} else {
										T.showShort(getApplication(),
												result.getMsg());
									}
								}
							}).message().send();
		}
	}

	private PullToRefreshBase.OnRefreshListener<SwipeListView> refreshListener = new PullToRefreshBase.OnRefreshListener<SwipeListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<SwipeListView> refreshView) {
			// A non-positive scroll offset means the pull came from the top, so page one is
			// reloaded. Otherwise the next page is requested.
			loadDatas(refreshView.getScrollY() <= 0);
		}
	};

	@OnClick(R.id.top_back)
	public void onClick(View v) {
		// When opened with `fromNotify` set, back starts `MainActivity` instead of finishing this
		// screen.
		if (getIntent().getBooleanExtra("fromNotify", false)) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		} else {
			finish();
		}
	}

	/**
	 * `firstPage` selects between resetting to page 1 and advancing `page`. The callback then
	 * replaces or extends the list and sets the pull mode from the server's paging.
	 */
	private void loadDatas(final boolean firstPage) {
		if (USER == null) {
			startActivity(new Intent(this.getBaseContext(), LoginActivity.class));
			// No request is made in this branch, so the refresh indicator must be ended here or it
			// would keep spinning.
			list_view.onRefreshComplete();
		} else {
			if (firstPage)
				page = 1;
			else
				page++;
			FinalHttp
					.with(CONST.NEWS_LIST)
					.setParams("pageIndex", String.valueOf(page))
					.setParams("AccountID", String.valueOf(USER.getID()))
					.setParams("token", USER.getToken())
					.callback(
							new CallBack<ResultObject<List<News>>>() {
								@Override
								public void onSuccess(
										ResultObject<List<News>> object) {
									// Ends the indicator before the data is applied, so it stops
									// even if the data handling below fails.
									list_view.onRefreshComplete();
									// The server's page and count take precedence over the local
									// guess made before the request.
									page = object.getPage();
									count = object.getCount();
									// A first page builds a new adapter around the fresh list.
									// Later pages append in place and only notify the existing
									// adapter.
									if (firstPage) {
										mNewsList = object.getDatas();
										mNewsAdapter = new NewsAdapter(
												mNewsList,
												list_view
														.getRefreshableView());
										list_view
												.setAdapter(mNewsAdapter);
									} else {
										mNewsList.addAll(object.getDatas());
										mNewsAdapter.notifyDataSetChanged();
									}

									// The empty layout is attached only when the list ends up null
									// or has no items.
									if (mNewsList == null
											|| mNewsList.size() == 0) {
										list_view
												.setEmptyView(LayoutInflater
														.from(getBaseContext())
														.inflate(
																R.layout.layout_list_view_empty,
																null));
									}
									// For example, with page 3 of count 3 only pull-from-start is
									// allowed. With page 1 of count 3 the mode is `BOTH`, so
									// pulling up loads page 2.
									if (page == count) {
										list_view
												.setMode(Mode.PULL_FROM_START);
									} else {
										list_view.setMode(Mode.BOTH);
									}
								}

								@Override
								public void onFailure(String msg) {
									super.onFailure(msg);
									// Ends the indicator after the base failure handling, so a
									// failed request does not leave the list stuck refreshing.
									list_view.onRefreshComplete();
								}
							}).message().send();
		}
	}

	class NewsSwipeListener extends BaseSwipeListViewListener {

		@Override
		public void onClickFrontView(int position) {
			super.onClickFrontView(position);
			Intent intent = new Intent(getApplication(), ArticleActivity.class);
			// Opens `ArticleActivity` with the `News` item at one less than the clicked position,
			// passed under `PARAM_KEY`.
			intent.putExtra("PARAM_KEY", mNewsList
					.get(position - 1));
			startActivity(intent);
		}

		@Override
		public void onDismiss(int[] reverseSortedPositions) {
			if (USER == null) {
				startActivity(new Intent(NewsActivity.this.getBaseContext(),
						LoginActivity.class));
			} else {
				for (int position : reverseSortedPositions) {
					// The `News` object is captured before the request, so the callback later
					// removes that object rather than whatever sits at the position by then.
					final News news = mNewsList.get(position);
					FinalHttp
							.with(CONST.NEWS_DEL + (news.getID()))
							.setParams("AccountID", String.valueOf(USER.getID()))
							.setParams("token", USER.getToken())
							.callback(
									new CallBack<ResultObject>() {
										@Override
										public void onSuccess(
												ResultObject result) {
											if (result.getCode() == ResultCode.SUCCESS) {
												mNewsList.remove(news);
												// After a successful delete the whole list is
												// reloaded from the server, not just redrawn.
												list_view.setRefreshing();
											} else {
												T.showShort(getApplication(),
														result.getMsg());
											}
										}
									}).send();
				}
			}
		}

	}

}

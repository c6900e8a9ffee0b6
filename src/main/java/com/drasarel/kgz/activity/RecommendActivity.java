/*
 * Lists job recommendations in a pull-to-refresh swipe list that pages through the server's
 * results. `loadDatas` replaces or extends `mRecommendList` and sets the pull mode from the
 * reported page and count. Clicking a row opens `JobActivity` for that recommendation's job, and
 * dismissing rows deletes them on the server and drops them from the local list.
 */
package com.drasarel.kgz.activity;

import com.drasarel.kgz.util.CONST;
import static com.drasarel.kgz.util.CONST.USER;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;

import com.drasarel.FinalHttp;
import com.drasarel.FinalHttp.CallBack;
import com.drasarel.FinalKit;
import com.drasarel.FinalView;
import com.drasarel.core.xutils.view.annotation.ViewInject;
import com.drasarel.extend.json.ResultCode;
import com.drasarel.kgz.R;
import com.drasarel.kgz.adapter.RecommendAdapter;
import com.drasarel.kgz.entity.Recommend;
import com.drasarel.kgz.entity.ResultObject;
import com.drasarel.util.T;
import com.drasarel.widget.listview.pullrefresh.PullToRefreshBase;
import com.drasarel.widget.listview.pullrefresh.PullToRefreshBase.Mode;
import com.drasarel.widget.listview.pullrefresh.PullToRefreshSwipeListView;
import com.drasarel.widget.listview.swipe1.BaseSwipeListViewListener;
import com.drasarel.widget.listview.swipe1.SwipeListView;

import java.util.List;

public class RecommendActivity extends Activity {

	private List<Recommend> mRecommendList;

	private RecommendAdapter mRecommendAdapter;

	private int deviceWidth;

	@ViewInject(R.id.list_view)
	private PullToRefreshSwipeListView list_view;

	/**
	 * Set to 1 or incremented before each request and then replaced by the server's page. It is
	 * compared with `count` to choose the pull mode.
	 */
	private int page = 0;
	private int count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
		FinalView.inject(this);
		deviceWidth = this.getResources().getDisplayMetrics().widthPixels;
		list_view.getRefreshableView().setSwipeListViewListener(
				new RecommendSwipeListener());
		list_view.setOnRefreshListener(refreshListener);
		list_view.setMode(Mode.PULL_FROM_START);
		list_view.setScrollingWhileRefreshingEnabled(true);
		list_view.getRefreshableView().setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
		list_view.getRefreshableView().setSwipeActionLeft(SwipeListView.SWIPE_ACTION_REVEAL);
		list_view.getRefreshableView().setOffsetLeft(
				deviceWidth - FinalKit.dip2px(50.0F));
		list_view.getRefreshableView().setAnimationTime(0L);// 设置动画时间
		list_view.getRefreshableView().setSwipeOpenOnLongPress(false);

		// Kicks off the first load 200 ms after creation by entering the refreshing state, which
		// `refreshListener` routes to `loadDatas`.
		new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				list_view.setRefreshing();
				return true;
			}
		}).sendEmptyMessageDelayed(0, 200);
	}

	private PullToRefreshBase.OnRefreshListener<SwipeListView> refreshListener = new PullToRefreshBase.OnRefreshListener<SwipeListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<SwipeListView> refreshView) {
			// A non-positive scroll offset reloads page one, and any other value requests the next
			// page.
			loadDatas(refreshView.getScrollY() <= 0);
		}
	};

	private void loadDatas(final boolean firstPage) {

		if (firstPage)
			page = 1;
		else
			page++;
		
		FinalHttp http = FinalHttp.with(CONST.RECOMMEND_LIST);
		
		// Credentials are attached only when a user is signed in, so the list is also requested
		// anonymously.
		if (USER != null) {
			http.setParams("token", USER.getToken()).setParams("AccountID",
					String.valueOf(USER.getID()));
		}
		http.setParams("pageIndex", String.valueOf(page))
		.callback(
				new CallBack<ResultObject<List<Recommend>>>() {
					@Override
					public void onSuccess(ResultObject<List<Recommend>> object) {
						list_view.onRefreshComplete();
						page = object.getPage();
						count = object.getCount();
						// The first page gets a new adapter around the fresh list. Later pages are
						// appended to the same list and the existing adapter is notified.
						if (firstPage) {
							mRecommendList = object.getDatas();
							mRecommendAdapter = new RecommendAdapter(
									mRecommendList,
									list_view.getRefreshableView());
							list_view.setAdapter(mRecommendAdapter);
						} else {
							mRecommendList.addAll(object.getDatas());
							mRecommendAdapter.notifyDataSetChanged();
						}

						// The empty layout is attached only when the list is null or has no items
						// after this response.
						if (mRecommendList == null || mRecommendList.size() == 0) {
							list_view.setEmptyView(LayoutInflater
									.from(getBaseContext()).inflate(
											R.layout.layout_list_view_empty,
											null));
						}
						// For example, page 2 of count 2 allows only pull-from-start. Page 1 of
						// count 2 switches to `BOTH`, so pulling up requests page 2.
						if (page == count) {
							list_view.setMode(Mode.PULL_FROM_START);
						} else {
							list_view.setMode(Mode.BOTH);
						}
					}

					@Override
					public void onFailure(String msg) {
						super.onFailure(msg);
						// Stops the refresh indicator after the base failure handling runs.
						list_view.onRefreshComplete();
					}
				}).send();
	}

	class RecommendSwipeListener extends BaseSwipeListViewListener {

		@Override
		public void onClickFrontView(int position) {
			super.onClickFrontView(position);
			Intent intent = new Intent(getApplication(), JobActivity.class);
			// Passes only the job ID of the recommendation at one less than the clicked position,
			// under `PARAM_KEY`.
			intent.putExtra("PARAM_KEY", mRecommendList.get(position - 1)
					.getJobID());
			startActivity(intent);
		}

		@Override
		public void onDismiss(int[] reverseSortedPositions) {
			if (USER == null) {
				startActivity(new Intent(RecommendActivity.this.getBaseContext(),
						LoginActivity.class));
			} else {
				for (int position : reverseSortedPositions) {
					final Recommend recommend = mRecommendList
							.get(position);
					FinalHttp
							.with(CONST.RECOMMEND_DEL + recommend.getID())
							.setParams("AccountID",
									String.valueOf(USER.getID()))
							.setParams("token", USER.getToken())
							.callback(
									new CallBack<ResultObject>() {
										@Override
										public void onSuccess(
												ResultObject result) {
											// On success the captured object is removed and the
											// adapter redrawn, with no reload. That differs from
											// the news and place screens, which refresh from the
											// server.
											if (result.getCode() == ResultCode.SUCCESS) {
												mRecommendList
														.remove(recommend);
												mRecommendAdapter
														.notifyDataSetChanged();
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

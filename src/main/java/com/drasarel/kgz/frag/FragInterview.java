/*
 * Shows one page-by-page, pull-to-refresh list of the user's interview bookings, filtered by the
 * status int passed in the "PARAM_KEY" argument. A delayed call puts the list into its refreshing
 * state, and refreshListener turns each pull into a loadDatas call. Pulling from the top reloads
 * page one, and pulling from the end appends the next page. The server's page and count decide
 * whether the end pull stays enabled. Rows swipe left to reveal actions, a tap opens the job, and
 * a dismiss sends one delete request per row.
 */
package com.drasarel.kgz.frag;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drasarel.FinalHttp;
import com.drasarel.FinalHttp.CallBack;
import com.drasarel.FinalKit;
import com.drasarel.FinalView;
import com.drasarel.core.xutils.view.annotation.ViewInject;
import com.drasarel.extend.json.ResultCode;
import com.drasarel.kgz.R;
import com.drasarel.kgz.activity.JobActivity;
import com.drasarel.kgz.activity.LoginActivity;
import com.drasarel.kgz.adapter.SwipeJobAdapter;
import com.drasarel.kgz.entity.Job;
import com.drasarel.kgz.entity.ResultObject;
import com.drasarel.kgz.util.CONST;
import com.drasarel.util.T;
import com.drasarel.widget.listview.pullrefresh.PullToRefreshBase;
import com.drasarel.widget.listview.pullrefresh.PullToRefreshBase.Mode;
import com.drasarel.widget.listview.pullrefresh.PullToRefreshBase.OnRefreshListener;
import com.drasarel.widget.listview.pullrefresh.PullToRefreshSwipeListView;
import com.drasarel.widget.listview.swipe1.BaseSwipeListViewListener;
import com.drasarel.widget.listview.swipe1.SwipeListView;

import java.util.List;

public class FragInterview extends Fragment {
	@ViewInject(R.id.list_view)
	private PullToRefreshSwipeListView list_view;
	private List<Job> mJobList;
	private SwipeJobAdapter mReserveAdapter;

	/**
	 * page holds the last page index the server reported, and count holds the total it reported;
	 * loadDatas increments page to ask for the next one.
	 */
	private int page = 0, count = 0, deviceWidth;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.frag_reserve, null);
		FinalView.inject(this, view);

		deviceWidth = getResources().getDisplayMetrics().widthPixels;

		list_view.getRefreshableView().setSwipeListViewListener(new InterviewSwipeListener());
		list_view.setOnRefreshListener(refreshListener);
		list_view.setMode(Mode.PULL_FROM_START);
		list_view.setScrollingWhileRefreshingEnabled(true);

		list_view.getRefreshableView().setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
		list_view.getRefreshableView().setSwipeActionLeft(SwipeListView.SWIPE_ACTION_REVEAL);
		// Worked example: on a 1080px-wide screen where dip2px(50) returns 150, the left offset is
		// 930px.
		list_view.getRefreshableView().setOffsetLeft(deviceWidth - FinalKit.dip2px(50));
		list_view.getRefreshableView().setAnimationTime(0);
		list_view.getRefreshableView().setSwipeOpenOnLongPress(false);

		// start the first refresh shortly after the view is created
		new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				// Posted 200 ms after onCreateView so the list is attached before it is put into
				// refreshing state.
				list_view.setRefreshing();
				return true;
			}
		}).sendEmptyMessageDelayed(0, 200);

		return view;
	}

	private OnRefreshListener<SwipeListView> refreshListener = new OnRefreshListener<SwipeListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<SwipeListView> refreshView) {
			// A pull from the top leaves scrollY at or below zero, which reloads page one; any
			// other pull appends the next page.
			loadDatas(refreshView.getScrollY() <= 0);
		}
	};

	private void loadDatas(final boolean firstPage) {
		// When nobody is logged in, no request is sent; the spinner is stopped and the empty view
		// is shown.
		if (CONST.USER == null) {
			list_view.onRefreshComplete();
			list_view.setEmptyView(LayoutInflater.from(getActivity()).inflate(R.layout.layout_list_view_empty, null));
			return;
		}
		if (firstPage) {
			page = 1;
		} else {
			page++;
		}

		// Defaults to -1 when the argument is absent, and the value is sent as-is as
		// StatusOfInterview.
		int status = getArguments().getInt("PARAM_KEY", -1);
		FinalHttp.with(CONST.INTERVIEW_LIST)
				.setParams("StatusOfInterview", String.valueOf(status))
				.setParams("pageIndex", String.valueOf(page))
				.setParams("AccountID", String.valueOf(CONST.USER.getID()))
				.setParams("token", CONST.USER.getToken())
				.callback(new CallBack<ResultObject<List<Job>>>() {

					@Override
					public void onSuccess(ResultObject<List<Job>> object) {
						list_view.onRefreshComplete();
						// The server's page overwrites the local counter, so the next increment
						// continues from what the server actually returned.
						FragInterview.this.page = object.getPage();
						FragInterview.this.count = object.getCount();

						if (firstPage) {
							// Page one replaces both the list and the adapter, so stale rows from
							// an earlier load are dropped.
							mJobList = object.getDatas();
							mReserveAdapter = new SwipeJobAdapter(mJobList,
									list_view.getRefreshableView(), "删除", "预约");
							list_view.setAdapter(mReserveAdapter);
						} else {
							// Appending relies on mJobList and mReserveAdapter already existing
							// from an earlier first-page load.
							mJobList.addAll(object.getDatas());
							mReserveAdapter.notifyDataSetChanged();
						}
						if (mJobList == null || mJobList.size() == 0) {
							if (list_view != null && getActivity() != null) {
								list_view.setEmptyView(LayoutInflater.from(
										getActivity()).inflate(
										R.layout.layout_list_view_empty, null));
							}
						}

						// For example, page 2 of 3 sets BOTH so a pull at the end loads page 3;
						// page 3 of 3 leaves only pull-from-top.
						if (FragInterview.this.page == FragInterview.this.count) {
							list_view.setMode(Mode.PULL_FROM_START);
						} else {
							list_view.setMode(Mode.BOTH);
						}
					}

					@Override
					public void onFailure(String msg) {
						list_view.onRefreshComplete();
						T.showShort(getActivity(), msg);
					}

				}).send();
	}

	class InterviewSwipeListener extends BaseSwipeListViewListener {

		@Override
		public void onClickFrontView(int position) {
			super.onClickFrontView(position);
			Intent intent = new Intent(getActivity(), JobActivity.class);
			// The tapped position is shifted down by one before indexing, so row position 1 opens
			// mJobList entry 0.
			intent.putExtra("PARAM_KEY", mJobList.get(position - 1).getJobID());
			startActivity(intent);
		}

		@Override
		public void onDismiss(final int[] reverseSortedPositions) {
			if (CONST.USER == null) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
				return;
			}
			for (int position : reverseSortedPositions) {
				// The Job is captured here and later removed by object, not by index, so responses
				// that arrive in any order still remove the right row.
				final Job job = mJobList.get(position);
				FinalHttp.with(CONST.INTERVIEW_DEL + job.getID())
						.setParams("AccountID", String.valueOf(CONST.USER.getID()))
						.setParams("token", CONST.USER.getToken())
						.callback(new CallBack<ResultObject>() {

							@Override
							public void onSuccess(ResultObject result) {
								// The row leaves the list only after the server confirms; any
								// other code shows the server's message and keeps the row.
								if(result.getCode() == ResultCode.SUCCESS)
								{
									mJobList.remove(job);
									mReserveAdapter.notifyDataSetChanged();
								}else{
									T.showShort(getActivity(), result.getMsg());
								}
							}

						}).message().send();
			}
		}

	}
}

/*
 * Shows the signed-in user's feedback entries as a paged pull-to-refresh list whose rows can be
 * swiped left or dismissed. Each resume reloads page 1 through loadDatas, and the refresh listener
 * later asks for page 1 or the next page depending on where the pull started. Each server reply
 * overwrites the shared page and count fields, and comparing them decides whether pulling from the
 * bottom is allowed. Tapping a row opens the job it refers to. Dismissing rows sends one delete
 * request per position and then sets the list refreshing again.
 */
package com.drasarel.kgz.frag;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drasarel.FinalHttp;
import com.drasarel.FinalKit;
import com.drasarel.FinalView;
import com.drasarel.core.xutils.view.annotation.ViewInject;
import com.drasarel.extend.json.ResultCode;
import com.drasarel.kgz.R;
import com.drasarel.kgz.activity.JobActivity;
import com.drasarel.kgz.activity.LoginActivity;
import com.drasarel.kgz.adapter.FeedbackAdapter;
import com.drasarel.kgz.entity.Feedback;
import com.drasarel.kgz.entity.ResultObject;
import com.drasarel.kgz.util.CONST;
import com.drasarel.widget.listview.pullrefresh.PullToRefreshBase;
import com.drasarel.widget.listview.pullrefresh.PullToRefreshSwipeListView;
import com.drasarel.widget.listview.swipe1.BaseSwipeListViewListener;
import com.drasarel.widget.listview.swipe1.SwipeListView;

import java.util.List;

public class FragFeedback extends Fragment {

	/**
	 * Current page number: 1 after a first-page load, then replaced by the page the server
	 * reports.
	 */
	private int page = 0;
	@ViewInject(R.id.list_view)
	private PullToRefreshSwipeListView list_view;
	private List<Feedback> mFeedbackList;
	private FeedbackAdapter mFeedbackAdapter;
	private int deviceWidth;
	/**
	 * Value reported by the server and compared with page to tell whether more pages remain.
	 */
	private int count = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// FinalView.inject must run before any use of list_view, because the @ViewInject field is
		// null until then.
		View view = inflater.inflate(R.layout.frag_feedback, null);
		FinalView.inject(this, view);

		deviceWidth = getResources().getDisplayMetrics().widthPixels;
		list_view.getRefreshableView().setSwipeListViewListener(new FeedbackSwipeListener());
		list_view.setOnRefreshListener(refreshListener);
		list_view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		list_view.setScrollingWhileRefreshingEnabled(true);

		list_view.getRefreshableView().setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
		list_view.getRefreshableView().setSwipeActionLeft(SwipeListView.SWIPE_ACTION_REVEAL);
		// A swiped row stops at the screen width less 50dp; on a 1080px screen at density 3 that
		// is 1080 - 150 = 930 pixels.
		list_view.getRefreshableView().setOffsetLeft(deviceWidth - FinalKit.dip2px(50));
		list_view.getRefreshableView().setAnimationTime(0);
		list_view.getRefreshableView().setSwipeOpenOnLongPress(false);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every return to this fragment, for example back from JobActivity, reloads from page 1.
		loadDatas(true);
	}

	/**
	 * True starts again at page 1 and false asks for the next page. Without a logged-in user no
	 * request is sent and the refresh ends at once.
	 */
	private void loadDatas(final boolean firstPage) {
		// The indicator is shown before the user check so that both branches below can end it with
		// onRefreshComplete.
		list_view.setRefreshing();
		if (CONST.USER != null) {
			if (firstPage) {
				page = 1;
			} else {
				page++;
			}
			FinalHttp.with(CONST.FEEDBACK_LIST)
					.setParams("pageIndex", String.valueOf(page))
					.setParams("AccountID", String.valueOf(CONST.USER.getID()))
					.setParams("token", CONST.USER.getToken())
					.callback(new FinalHttp.CallBack<ResultObject<List<Feedback>>>() {
						@Override
						public void onSuccess(ResultObject<List<Feedback>> object) {
							list_view.onRefreshComplete();
							// The local counter is replaced with the server's value, so the next
							// page++ continues from what the server reported.
							page = object.getPage();
							count = object.getCount();
							if (firstPage) {
								mFeedbackList = object.getDatas();
								mFeedbackAdapter = new FeedbackAdapter(mFeedbackList, list_view.getRefreshableView());
								list_view.setAdapter(mFeedbackAdapter);
							} else {
								// Appending needs an earlier first-page load, since the list and
								// adapter are only created when firstPage is true.
								mFeedbackList.addAll(object.getDatas());
								mFeedbackAdapter.notifyDataSetChanged();
							}
							// The empty layout is attached only when the first or appended result
							// leaves no rows.
							if (mFeedbackList == null || mFeedbackList.size() == 0) {
								list_view.setEmptyView(LayoutInflater.from(list_view.getContext()).inflate(R.layout.layout_list_view_empty, null));
							}
							// On the last page only pull-from-start stays enabled; for example
							// page 2 with count 5 gives BOTH, and page 5 with count 5 gives
							// PULL_FROM_START.
							if(page==count) list_view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							else list_view.setMode(PullToRefreshBase.Mode.BOTH);
						}

						@Override
						public void onFailure(String msg) {
							super.onFailure(msg);
							list_view.onRefreshComplete();
						}
					}).send();
		} else {
			// No request is sent without a user, so the indicator started above is stopped here.
			list_view.onRefreshComplete();
		}
	}

	// Pulling from the top reloads the first page, otherwise the next page is loaded
	private PullToRefreshBase.OnRefreshListener<SwipeListView> refreshListener = new PullToRefreshBase.OnRefreshListener<SwipeListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<SwipeListView> refreshView) {
			loadDatas(refreshView.getScrollY()<=0);
		}
	};

	/**
	 * Handles the swipe list's row clicks and dismissals; it reads mFeedbackList, so a page must
	 * already be loaded.
	 */
	class FeedbackSwipeListener extends BaseSwipeListViewListener {
		@Override
		public void onClickFrontView(int position) {
			super.onClickFrontView(position);
			Intent intent = new Intent(getActivity(), JobActivity.class);
			// Click positions are one higher than list indexes, so position 1 opens the job of
			// element 0.
			intent.putExtra("PARAM_KEY", String.valueOf(mFeedbackList.get(position - 1).getJobID()));
			startActivity(intent);
		}

		@Override
		public void onDismiss(int[] reverseSortedPositions) {
			if (CONST.USER == null) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			} else {
				// Each dismissed position starts its own delete request and indexes mFeedbackList
				// directly, without the minus one used for clicks.
				for (final int position : reverseSortedPositions) {
					Feedback item = mFeedbackList.get(position);
					// The feedback ID is appended to the delete URL, and the account and token go
					// as parameters.
					FinalHttp.with(CONST.FEEDBACK_DEL + item.getID())
							.setParams("AccountID", String.valueOf(CONST.USER.getID()))
							.setParams("token", CONST.USER.getToken())
							.callback(new FinalHttp.CallBack<ResultObject>() {
								@Override
								public void onSuccess(ResultObject result) {
									if (result.getCode() == ResultCode.SUCCESS) {
										// On success the row is not removed locally; the list is
										// only put back into the refreshing state.
										list_view.setRefreshing();
									} else {
										// Any other result code shows the server's message as a
										// short toast.
										com.drasarel.util.T.showShort(getActivity(), result.getMsg());
									}
								}

							}).message().send();
				}
			}
		}
	}

}

/*
 * Shows a paged, pull-to-refresh list of works for the resume ID passed as PARAM_KEY, with
 * swipe-left rows and delete requests. Each resume triggers a refresh after 200 ms, and the
 * refresh listener calls loadDatas, which replaces or extends mWorkList. That list is shared with
 * the swipe listener, which opens details on a row tap and deletes rows on dismiss. Both the
 * action bar and row taps open WorkDetailActivity, passing resumeId as PARAM_OTHER.
 */
package com.drasarel.kgz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.drasarel.FinalHttp;
import com.drasarel.FinalKit;
import com.drasarel.FinalView;
import com.drasarel.core.xutils.view.annotation.ViewInject;
import com.drasarel.kgz.R;
import com.drasarel.kgz.adapter.WorkAdapter;
import com.drasarel.kgz.entity.ResultObject;
import com.drasarel.kgz.entity.Work;
import com.drasarel.kgz.util.CONST;
import com.drasarel.widget.ActionBar;
import com.drasarel.widget.listview.pullrefresh.PullToRefreshBase;
import com.drasarel.widget.listview.pullrefresh.PullToRefreshSwipeListView;
import com.drasarel.widget.listview.swipe1.BaseSwipeListViewListener;
import com.drasarel.widget.listview.swipe1.SwipeListView;

import java.util.List;

public class WorkActivity extends Activity{
	@ViewInject(R.id.top_bar) private ActionBar top_bar;
	@ViewInject(R.id.list_view) private PullToRefreshSwipeListView list_view;

	private WorkAdapter mWorkAdapter;
	private List<Work> mWorkList;
	
	/**
	 * page and count are overwritten from each server response. resumeId is -1 when the intent has
	 * no PARAM_KEY.
	 */
	private int page = 0,count = 0,resumeId;
	private int deviceWidth;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work);
		FinalView.inject(this);
		deviceWidth = getResources().getDisplayMetrics().widthPixels;
		list_view.getRefreshableView().setSwipeListViewListener(new WorkSwipeListener());
		list_view.setOnRefreshListener(refreshListener);
		list_view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		list_view.setScrollingWhileRefreshingEnabled(true);
		list_view.getRefreshableView().setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
		list_view.getRefreshableView().setSwipeActionLeft(SwipeListView.SWIPE_ACTION_REVEAL);
		// The revealed front view keeps 50 dp visible. For example, on a 1080 px screen at density
		// 3 the offset is 1080 - 150 = 930 px.
		list_view.getRefreshableView().setOffsetLeft(deviceWidth-FinalKit.dip2px(50));
		list_view.getRefreshableView().setAnimationTime(0);
		list_view.getRefreshableView().setSwipeOpenOnLongPress(false);
		resumeId = getIntent().getIntExtra("PARAM_KEY",-1);
		top_bar.setOnActionClickListener(new ActionBar.ActionClickListener() {
			@Override
			public void onActionClick(View v, int position) {
				Intent intent = new Intent(getApplication(),WorkDetailActivity.class);
				intent.putExtra("PARAM_OTHER", resumeId);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The short delay lets the list finish layout before setRefreshing, which fires
		// refreshListener and so reloads the first page on every resume.
		new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message message) {
				list_view.setRefreshing();
				return true;
			}
		}).sendEmptyMessageDelayed(0,200);
	}

	private void loadDatas(final boolean firstPage) {
		if (firstPage) {
			page = 1;
		} else {
			page++;
		}
		FinalHttp http = FinalHttp.with(CONST.WORK_LIST);
		// The token and AccountID are sent only when a user is logged in; otherwise the request
		// carries just ResumeID.
		if(CONST.USER!=null){
			http.setParams("token", CONST.USER.getToken())
			.setParams("AccountID", String.valueOf(CONST.USER.getID()));
		}
		http.setParams("ResumeID", String.valueOf(resumeId))
		.callback(new FinalHttp.CallBack<ResultObject<List<Work>>>() {
			@Override
			public void onSuccess(ResultObject<List<Work>> object) {
				list_view.onRefreshComplete();
				page = object.getPage();
				count = object.getCount();
				if (firstPage) {
					// A first-page load replaces both the list and the adapter. Later pages append
					// to the existing list, so a first-page load must have succeeded before any
					// other page.
					mWorkList = object.getDatas();
					mWorkAdapter = new WorkAdapter(mWorkList);
					list_view.setAdapter(mWorkAdapter);
				} else {
					mWorkList.addAll(object.getDatas());
					mWorkAdapter.notifyDataSetChanged();
				}
				// The empty placeholder is inflated only when the result list is null or has no
				// items.
				if(mWorkList == null || mWorkList.size() == 0){
					list_view.setEmptyView(LayoutInflater.from(getBaseContext())
							.inflate(R.layout.layout_list_view_empty, null));
				}
				if (page == count) {
					list_view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}
			@Override
			public void onFailure(String msg) {
				super.onFailure(msg);
				list_view.onRefreshComplete();
			}
		}).message().send();
	}
	
	private PullToRefreshBase.OnRefreshListener<SwipeListView> refreshListener = new PullToRefreshBase.OnRefreshListener<SwipeListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<SwipeListView> refreshView) {
			// A scroll position at or above the top counts as a pull from the start and reloads
			// page one; anything else is treated as the next page.
			loadDatas(refreshView.getScrollY() <= 0);
		}
	};
	
	class WorkSwipeListener extends BaseSwipeListViewListener {
		@Override
		public void onClickFrontView(int position) {
			super.onClickFrontView(position);
			Intent intent = new Intent(getApplication(),WorkDetailActivity.class);
			// Click positions are offset by one from indices in mWorkList.
			intent.putExtra("PARAM_KEY", mWorkList.get(position-1).getID());
			intent.putExtra("PARAM_OTHER", resumeId);
			startActivity(intent);
		};

		@Override
		public void onDismiss(int[] reverseSortedPositions) {
			// Without a logged-in user, the dismiss only opens LoginActivity and nothing is
			// deleted.
			if(CONST.USER == null){
				startActivity(new Intent(getBaseContext(),LoginActivity.class));
			}else{
				for (int position : reverseSortedPositions) {
					final Work work = mWorkList.get(position);
					// Each dismissed row sends its own request. The captured Work is removed by
					// identity on success, so removals stay correct even after earlier ones shift
					// the indices.
					FinalHttp.with(CONST.WORK_DEL+work.getID())
					.setParams("AccountID", String.valueOf(CONST.USER.getID()))
					.setParams("token", CONST.USER.getToken())
					.callback(new FinalHttp.CallBack<ResultObject>(){
						@Override
						public void onSuccess(ResultObject object) {
							mWorkList.remove(work);
							mWorkAdapter.notifyDataSetChanged();
						}
					}).message().send();
				}
			}
		}
	}
}

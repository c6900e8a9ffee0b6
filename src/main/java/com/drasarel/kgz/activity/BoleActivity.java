/*
 * Shows a pull-to-refresh list of jobs from JOB_LIST, requested with statusOfJobAward 1, under a
 * banner header. Each resume installs the refresh listener and starts a refresh. A pull at the top
 * reloads page 1 and replaces the adapter, while a pull at the bottom appends the next page.
 * Tapping a job opens JobActivity with that job's ID, at most once per second.
 */
package com.drasarel.kgz.activity;

import com.drasarel.kgz.util.CONST;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drasarel.FinalDb;
import com.drasarel.FinalHttp;
import com.drasarel.FinalView;
import com.drasarel.core.xutils.view.annotation.ViewInject;
import com.drasarel.core.xutils.view.annotation.event.OnItemClick;
import com.drasarel.kgz.R;
import com.drasarel.kgz.adapter.JobAdapter;
import com.drasarel.kgz.entity.Job;
import com.drasarel.kgz.entity.ResultObject;
import com.drasarel.widget.listview.pullrefresh.PullToRefreshBase;
import com.drasarel.widget.listview.pullrefresh.PullToRefreshListView;

import java.util.List;

public class BoleActivity extends Activity {

	@ViewInject(R.id.filter_job)
	private TextView filter_job;
	@ViewInject(R.id.filter_salary)
	private TextView filter_salary;
	@ViewInject(R.id.filter_attribute)
	private TextView filter_attribute;
	@ViewInject(R.id.filter_welfare)
	private TextView filter_welfare;
	@ViewInject(R.id.list_view)
	private PullToRefreshListView list_view;
	@ViewInject(R.id.area)
	private View area;
	
	private FinalDb db;
	private static String parentPositionID;
	/**
	 * page is the last page requested, overwritten by the server's page number on success; count
	 * is the server's total page count.
	 */
	private int page = 0;
	private int count = 0;
	private List<Job> mJobList;
	private JobAdapter mJobAdapter;
	/**
	 * Ensures the empty view is inflated and installed only once.
	 */
	private boolean isInitEmpty = false;
	private long lastClick = 0;
	/**
	 * Public and static, reset to false on every creation; nothing in this class sets it true.
	 */
	public static boolean isNearby = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isNearby = false;
		setContentView(R.layout.activity_bole);
		FinalView.inject(this);
		// BOTH allows a pull from the bottom for paging; loadDatas narrows it once the last page
		// is reached.
		list_view.setMode(PullToRefreshBase.Mode.BOTH);
		list_view.setScrollingWhileRefreshingEnabled(true);
		ImageView header = new ImageView(this);
		header.setScaleType(ImageView.ScaleType.CENTER_CROP);
		header.setImageResource(R.drawable.recommend_banner);
		list_view.getRefreshableView().addHeaderView(header);
	}

	@Override
	protected void onResume() {
		super.onResume();
		list_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull from the top leaves the scroll offset at or below zero and reloads page
				// 1; any other pull loads the next page.
				loadDatas(refreshView.getScrollY() <= 0);
			}
		});
		// Puts the list into its refreshing state 200 ms after each resume.
		new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				list_view.setRefreshing();
				return true;
			}
		}).sendEmptyMessageDelayed(0, 200);
		
	}

	private static Bundle bundle;
	
	@OnItemClick(R.id.list_view)
	public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
		// Ignores taps within 1000 ms of the last accepted one: after a tap accepted at 5000 ms, a
		// tap at 5600 fails because 6000 > 5600.
		if (lastClick + 1000 <= System.currentTimeMillis()) {
			lastClick = System.currentTimeMillis();
			Intent intent = new Intent(this, JobActivity.class);
			// Subtracts 2 for the rows ahead of the first job, one of which is the banner added in
			// onCreate.
			intent.putExtra("PARAM_KEY", mJobList.get(position - 2).getID());
			startActivity(intent);
		}
	}

	private void loadDatas(final boolean firstPage) {
		// The page number is set before the request and sent as pageIndex, starting at 1.
		if (firstPage) {
			page = 1;
		} else {
			page++;
		}
		FinalHttp.with(CONST.JOB_LIST)
		.setParams("pageIndex", String.valueOf(page))
		.setParams("statusOfJobAward", "1")
		.callback(new FinalHttp.CallBack<ResultObject<List<Job>>>() {

					@Override
					public void onSuccess(ResultObject<List<Job>> object) {
						list_view.onRefreshComplete();
						page = object.getPage();
						count = object.getCount();
						// A first page replaces both the list and the adapter; later pages append
						// to mJobList, so a first page must have loaded before.
						if (firstPage) {
							mJobList = object.getDatas();
							mJobAdapter = new JobAdapter(mJobList);
							list_view.setAdapter(mJobAdapter);
						} else {
							mJobList.addAll(object.getDatas());
							mJobAdapter.notifyDataSetChanged();
						}

						if ((mJobList == null || mJobList.size() == 0)
								&& !isInitEmpty) {
							View v = LayoutInflater.from(getBaseContext()).inflate(R.layout.layout_list_view_empty, null);
							((TextView) v.findViewById(R.id.text)).setText("暂无适合您的职位，请返回重新尝试");
							list_view.setEmptyView(v);
							isInitEmpty = true;
						}
						// Once the returned page equals the page count, pulling from the end is
						// turned off: with count 3, loading page 3 leaves only pull-from-start.
						if (page == count) {
							list_view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						} else {
							list_view.setMode(PullToRefreshBase.Mode.BOTH);
						}
					}
					@Override
					public void onFailure(String msg) {
						super.onFailure(msg);
						list_view.onRefreshComplete();
					}
				}).send();
	}

}

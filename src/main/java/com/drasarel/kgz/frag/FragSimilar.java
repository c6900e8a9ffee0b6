/*
 * Lists jobs similar to one job, which arrives as a LoadCompleteEvent over EventBus. Pull-down
 * restarts the list and pull-up loads further pages. The fragment registers in its constructor and
 * unregisters in onDestroy, so an event may arrive before or after the view exists; the job is
 * kept in a field and loadDatas sends nothing until it is set. Results feed a JobAdapter that is
 * replaced on page 1 and appended to afterwards, and tapping a row opens that job and closes the
 * current screen.
 */
package com.drasarel.kgz.frag;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.drasarel.FinalHttp;
import com.drasarel.FinalView;
import com.drasarel.core.xutils.view.annotation.ViewInject;
import com.drasarel.core.xutils.view.annotation.event.OnItemClick;
import de.greenrobot.event.EventBus;
import com.drasarel.kgz.R;
import com.drasarel.kgz.activity.JobActivity;
import com.drasarel.kgz.adapter.JobAdapter;
import com.drasarel.kgz.entity.Job;
import com.drasarel.kgz.entity.ResultObject;
import com.drasarel.kgz.event.LoadCompleteEvent;
import com.drasarel.kgz.util.CONST;
import com.drasarel.widget.listview.pullrefresh.PullToRefreshBase;
import com.drasarel.widget.listview.pullrefresh.PullToRefreshListView;

import java.util.List;

public class FragSimilar extends Fragment {

	@ViewInject(R.id.list_view)
	private PullToRefreshListView list_view;

	/**
	 * null until the first successful page-1 load; later pages are appended to this same list.
	 */
	private List<Job> mJobList;
	private JobAdapter mJobAdapter;
	private int page = 0, count = 0;
	/**
	 * Set only by onEventMainThread; while it is null, loadDatas makes no request.
	 */
	private Job job;

	public FragSimilar()
	{
		// Registering in the constructor means events are received even before onCreateView has
		// inflated the list.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.frag_similar, null);
		FinalView.inject(this, view);
		list_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				loadDatas(refreshView.getScrollY() <= 0);
			}
		});
		// A job that arrived before the view is loaded now.
		loadDatas(true);
		return view;
	}

	/**
	 * Delivered on the main thread. Stores the job and, once the view exists, reloads from page 1.
	 */
	public void onEventMainThread(LoadCompleteEvent event)
	{
		this.job = event.getJob();
		// list_view stays null until onCreateView injects it, so an early event only stores the
		// job and the load happens when the view is created.
		if (list_view != null)
			loadDatas(true);
	}

	/**
	 * 刷新及加载更多
	 */
	private void loadDatas(final boolean firstPage)
	{
		// The page counter changes even when job is null and no request follows.
		if (firstPage)
			page = 1;
		else
			page++;
		if (job != null)
		{
			FinalHttp http = FinalHttp.with(CONST.JOB_SIMILAR);
			http.setParams("JobID", String.valueOf(job.getID()));
			http.setParams("pageIndex", String.valueOf(page));
			if (CONST.USER != null)
			{
				http.setParams("AccountID", String.valueOf(CONST.USER.getID()));
				http.setParams("token", CONST.USER.getToken());
			}
			http.callback(new FinalHttp.CallBack<ResultObject<List<Job>>>() {
				@Override
				public void onCompleted()
				{
					// Called after the request finishes, so the spinner stops whether or not the
					// request succeeded.
					list_view.onRefreshComplete();
				}

				@Override
				public void onSuccess(ResultObject<List<Job>> object)
				{
					page = object.getPage();
					count = object.getCount();
					// Page 1 swaps in the response list and a new adapter; later pages append to
					// the existing list, which relies on an earlier page-1 load having created
					// mJobList and mJobAdapter.
					if (firstPage)
					{
						mJobList = object.getDatas();
						mJobAdapter = new JobAdapter(mJobList);
						list_view.setAdapter(mJobAdapter);
					}
					else
					{
						mJobList.addAll(object.getDatas());
						mJobAdapter.notifyDataSetChanged();
					}
					if (mJobList == null || mJobList.size() == 0)
					{
						list_view.setEmptyView(LayoutInflater.from(getActivity()).inflate(R.layout.layout_list_view_empty, null));

					}
					// With page 3 of count 3 only pull-down stays on; with page 1 of 3 both
					// directions are enabled, so a pull-up fetches page 2.
					if (page == count)
					{
						list_view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
					else
					{
						list_view.setMode(PullToRefreshBase.Mode.BOTH);
					}
				}
			}).send();
		}
	}

	@OnItemClick(R.id.list_view)
	public void onItemClick(AdapterView<?> parent, final View view, final int position, long id)
	{
		Intent intent = new Intent(getActivity(), JobActivity.class);
		// The row position is reduced by one before indexing the list, so row 1 maps to the first
		// job.
		intent.putExtra(CONST.PARAM_KEY, mJobList.get(position - 1).getID());
		startActivity(intent);
		// The current activity is closed, so the new job screen replaces it instead of stacking on
		// top of it.
		getActivity().finish();
	}
}

/*
 * Shows a paged pull-to-refresh list of news items that needs no signed-in user. 200ms after the
 * view is created, a handler message sets the list refreshing. The refresh listener then picks
 * page 1 or the next page for loadDatas, and each server reply overwrites the shared page and
 * count fields that decide whether pulling from the bottom is allowed. A tapped item is passed
 * whole to ArticleActivity, with a one-second guard against repeated taps.
 */
package com.drasarel.kgz.frag;

import com.drasarel.kgz.util.CONST;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.drasarel.kgz.R;
import com.drasarel.kgz.activity.ArticleActivity;
import com.drasarel.kgz.adapter.FoundAdapter;
import com.drasarel.kgz.entity.News;
import com.drasarel.kgz.entity.ResultObject;
import com.drasarel.widget.listview.pullrefresh.PullToRefreshBase;
import com.drasarel.widget.listview.pullrefresh.PullToRefreshListView;

import java.util.List;

public class FragFound extends Fragment {

	/**
	 * Current page number: 1 after a first-page load, then replaced by the page the server
	 * reports.
	 */
	private int page = 0;
	@ViewInject(R.id.list_view)
	private PullToRefreshListView list_view;
	private FoundAdapter mAdapter;
	private List<News> mNewsList;
	/**
	 * Value reported by the server and compared with page to tell whether more pages remain.
	 */
	private int count = 0;
	/**
	 * Time in milliseconds of the last accepted click; starting at 0 lets the first click through.
	 */
	private long lastClick = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_found, null);
		FinalView.inject(this, view);

		list_view.setOnRefreshListener(refreshListener);
		list_view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		list_view.setScrollingWhileRefreshingEnabled(true);
		// Start the first load shortly after the view is created
		new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				list_view.setRefreshing();
				return true;
			}
		}).sendEmptyMessageDelayed(0, 200);
		return view;
	}

	/**
	 * Unlike a refresh started by the user, this method does not show the indicator itself; it
	 * relies on the caller's refreshing state and ends it in both callbacks.
	 */
	private void loadDatas(final boolean firstPage) {
		if (firstPage) {
			page = 1;
		} else {
			page++;
		}
		FinalHttp.with(CONST.NEWS_FOUND)
				.callback(new FinalHttp.CallBack<ResultObject<List<News>>>() {
					@Override
					public void onSuccess(ResultObject<List<News>> object) {
						list_view.onRefreshComplete();
						// The server's page and count replace the local values before the list
						// mode is chosen below.
						page = object.getPage();
						count = object.getCount();
						if (firstPage) {
							mNewsList = object.getDatas();
							mAdapter = new FoundAdapter(mNewsList);
							list_view.setAdapter(mAdapter);
						} else {
							// Appending needs an earlier first-page load, since the list and
							// adapter are only created when firstPage is true.
							mNewsList.addAll(object.getDatas());
							mAdapter.notifyDataSetChanged();
						}
						// The empty layout is attached only when the loaded rows leave the list
						// empty.
						if (mNewsList == null || mNewsList.size() == 0) {
							list_view.setEmptyView(LayoutInflater.from(list_view.getContext()).inflate(R.layout.layout_list_view_empty, null));
						}
						// On the last page only pull-from-start stays enabled; when page differs
						// from count, pulling from the bottom is allowed too.
						if(page==count)list_view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						else list_view.setMode(PullToRefreshBase.Mode.BOTH);
						
					}

					@Override
					public void onFailure(String msg) {
						super.onFailure(msg);
						list_view.onRefreshComplete();
					}

				}).setParams("pageIndex", String.valueOf(page))
				.send();
	}

	// Pulling from the top reloads the first page, otherwise the next page is loaded
	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			loadDatas(refreshView.getScrollY()<=0);
		}
	};

	@OnItemClick(R.id.list_view)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Ignore clicks that follow within a second of the last one
		if(lastClick + 1000 <= System.currentTimeMillis()){
			lastClick = System.currentTimeMillis(); 
			Intent intent = new Intent(getActivity(), ArticleActivity.class);
			// Position 1 maps to element 0, and the News object itself is put in the Intent, so it
			// must be Serializable or Parcelable for this call to compile.
			intent.putExtra("PARAM_KEY", mNewsList.get(position - 1));
			startActivity(intent);
		}
	}
}

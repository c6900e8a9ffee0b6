/*
 * Lists the work places attached to one resume, whose ID comes from the `PARAM_KEY` intent extra,
 * in a pull-to-refresh swipe list. The top-bar action opens a three-level `MultiPicker` fed from
 * the local `Hotspot` table in `kgz.db`. The chosen path is joined with `|` and posted by `doAdd`.
 * Adding, deleting and every `onResume` all refresh through the list's refreshing state, which
 * `refreshListener` routes to `loadDatas`.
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
import android.view.View;

import com.drasarel.FinalDb;
import com.drasarel.FinalHttp;
import com.drasarel.FinalHttp.CallBack;
import com.drasarel.FinalKit;
import com.drasarel.FinalView;
import com.drasarel.core.xutils.db.sqlite.Selector;
import com.drasarel.core.xutils.exception.DbException;
import com.drasarel.core.xutils.view.annotation.ViewInject;
import com.drasarel.kgz.R;
import com.drasarel.kgz.adapter.PlaceAdapter;
import com.drasarel.kgz.entity.Hotspot;
import com.drasarel.kgz.entity.Place;
import com.drasarel.kgz.entity.ResultObject;
import com.drasarel.widget.ActionBar;
import com.drasarel.widget.ActionBar.ActionClickListener;
import com.drasarel.widget.MultiPicker;
import com.drasarel.widget.MultiPicker.Producer;
import com.drasarel.widget.listview.pullrefresh.PullToRefreshBase;
import com.drasarel.widget.listview.pullrefresh.PullToRefreshBase.Mode;
import com.drasarel.widget.listview.pullrefresh.PullToRefreshSwipeListView;
import com.drasarel.widget.listview.swipe1.BaseSwipeListViewListener;
import com.drasarel.widget.listview.swipe1.SwipeListView;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PlaceActivity extends Activity {

	/**
	 * Opened in `onCreate` on the disk-cache `database` directory. Only the picker's `produce`
	 * queries it.
	 */
	private FinalDb db;

	private List<Place> mWorkPlaceList;
	private PlaceAdapter mWorkPlaceAdapter;

	private int deviceWidth;

	@ViewInject(R.id.list_view)
	private PullToRefreshSwipeListView list_view;
	@ViewInject(R.id.top_bar)
	private ActionBar top_bar;

	private int page = 0;
	private int count = 0;

	/**
	 * The resume whose places are listed and added. It is -1 when the intent carries no
	 * `PARAM_KEY`, and that value is still sent as `ResumeID`.
	 */
	private int resumeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		db = FinalDb.create(this, FinalKit.getDiskCacheDir("database"),
				"kgz.db");
		setContentView(R.layout.activity_palce);
		FinalView.inject(this);
		deviceWidth = this.getResources().getDisplayMetrics().widthPixels;
		list_view.getRefreshableView().setSwipeListViewListener(
				new PlaceSwipeListener());
		list_view.setOnRefreshListener(refreshListener);
		list_view.setMode(Mode.PULL_FROM_START);
		list_view.setScrollingWhileRefreshingEnabled(true);
		list_view.getRefreshableView().setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
		list_view.getRefreshableView().setSwipeActionLeft(SwipeListView.SWIPE_ACTION_REVEAL);
		list_view.getRefreshableView().setOffsetLeft(
				deviceWidth - FinalKit.dip2px(50.0F));
		list_view.getRefreshableView().setAnimationTime(0L);// 设置动画时间
		list_view.getRefreshableView().setSwipeOpenOnLongPress(false);
		// Read before the listeners can fire, since `loadDatas` and `doAdd` both send it.
		resumeId = getIntent().getIntExtra("PARAM_KEY", -1);
		top_bar.setOnActionClickListener(new ActionClickListener() {

			@Override
			public void onActionClick(View v, int position) {
				MultiPicker.with(
						PlaceActivity.this,
						new Producer<Hotspot>() {

							@Override
							public List<Hotspot> produce(int level,
									Hotspot father) {
								try {
									// Builds one query per picker level. Level 0 takes rows whose
									// parent is `"0"`, level 1 takes `"0|"` plus the father's
									// code, and level 2 takes the father's own parent plus `"|"`
									// plus its code. For example, a level-1 father with parent
									// `"0|A"` and code `"B"` yields children whose parent is
									// `"0|A|B"`.
									Selector selector = Selector.from(Hotspot.class);
									switch (level) {
									case 0:
										selector.where("parent", "=","0");
										break;
									case 1:
										selector.where("parent", "=","0|"+ father.getCode());
										break;
									case 2:
										selector.where("parent", "=",father.getParent()+"|"+ father.getCode());
										break;
									}
									// The level filter applies to every case, and any level
									// outside 0 to 2 is filtered by level alone.
									selector.and("level", "=", String.valueOf(level));
									return db.findAll(selector);
								} catch (DbException e) {
									e.printStackTrace();
									// A database error is printed and the picker receives null for
									// that level.
									return null;
								}
							}
						}, 3)
						.callback(new MultiPicker.CallBack<Hotspot>() {

							@Override
							public void onResult(List<Hotspot> result) {
								// Builds the place string from the picked path: the first item
								// contributes its `PY` value and every later one its code, each
								// followed by `|`. The trailing `|` is then removed. For example,
								// picks yielding `"x"`, `"12"` and `"345"` give `"x|12|345"`.
								if (result.size() > 0) {
									StringBuilder liveID = new StringBuilder();
									for (int i = 0; i < result.size(); i++) {
										Hotspot p = result.get(i);
										if (i == 0) {
											liveID.append(p.getPY()).append("|");
										} else {
											liveID.append(p.getCode())
													.append("|");
										}
									}
									doAdd(StringUtils
											.removeEnd(liveID.toString(), "|"));
								}
							}
						}).setTitle("请选择工作地点").show();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first, so the list is reloaded 200 ms after
		// returning to this screen.
		Handler handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				list_view.setRefreshing();
				return true;
			}
		});
		handler.sendEmptyMessageDelayed(0, 200);
	}

	private PullToRefreshBase.OnRefreshListener<SwipeListView> refreshListener = new PullToRefreshBase.OnRefreshListener<SwipeListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<SwipeListView> refreshView) {
			// A non-positive scroll offset means the pull started at the top and reloads page one.
			// Otherwise the next page is requested.
			loadDatas(refreshView.getScrollY() <= 0);
		}
	};

	/**
	 * Unlike the add and delete actions, listing works without a signed-in user: the token and
	 * account ID are sent only when `USER` is set.
	 */
	private void loadDatas(final boolean firstPage) {

		if (firstPage)
			page = 1;
		else
			page++;

		FinalHttp http = FinalHttp.with(CONST.PLACE_LIST).setParams("ResumeID", String.valueOf(resumeId));
		if (USER != null) {
			http.setParams("token", USER.getToken()).setParams("AccountID",
					String.valueOf(USER.getID()));
		}
		http.callback(new CallBack<ResultObject<List<Place>>>() {
			@Override
			public void onSuccess(ResultObject<List<Place>> object) {
				list_view.onRefreshComplete();
				// The server's page and count replace the values set before the request.
				page = object.getPage();
				count = object.getCount();
				if (firstPage) {
					mWorkPlaceList = object.getDatas();
					mWorkPlaceAdapter = new PlaceAdapter(
							mWorkPlaceList,
							list_view.getRefreshableView());
					list_view.setAdapter(mWorkPlaceAdapter);
				} else {
					mWorkPlaceList.addAll(object.getDatas());
					mWorkPlaceAdapter.notifyDataSetChanged();
				}

				if (mWorkPlaceList == null || mWorkPlaceList.size() == 0) {
					list_view.setEmptyView(LayoutInflater
							.from(getBaseContext()).inflate(
									R.layout.layout_list_view_empty, null));
				}
				// When the last page is reached, the list is limited to pulling from the start.
				// There is no other branch, so the mode is otherwise left as it was.
				if (page == count) {
					list_view.setMode(Mode.PULL_FROM_START);
				}
			}

			@Override
			public void onFailure(String msg) {
				super.onFailure(msg);
				list_view.onRefreshComplete();
			}
		}).message().send();
	}

	/**
	 * Requires a signed-in user, otherwise it opens login and returns without a request.
	 */
	private void doAdd(String place) {
		if (USER == null) {
			startActivity(new Intent(getBaseContext(), LoginActivity.class));
			return;
		}
		FinalHttp http = FinalHttp.with(CONST.PLACE_ADD);
		http.setParams("AccountID", String.valueOf(USER.getID()));
		http.setParams("token", USER.getToken());
		http.setParams("ResumeID", String.valueOf(resumeId));
		// Splits the picker's string on `|` and maps position 0 to `CityPY`, 1 to `RegionCode` and
		// 2 to `HotspotCode`. A shorter path sends fewer of these, and any part beyond the third
		// is ignored. `"x|12|345"` sends all three.
		String[] citys = place.split("\\|");
		for (int i = 0; i < citys.length; i++) {
			if (i == 0) {
				http.setParams("CityPY", citys[0]);
			} else if (i == 1) {
				http.setParams("RegionCode", citys[1]);
			} else if (i == 2) {
				http.setParams("HotspotCode", citys[2]);
			}
		}
		http.callback(
				new CallBack<ResultObject>() {
					@Override
					public void onSuccess(ResultObject result) {
						// Any success callback reloads the list without checking the result code.
						list_view.setRefreshing();
					}
				}).message().send();
	}

	class PlaceSwipeListener extends BaseSwipeListViewListener {

		@Override
		public void onClickFrontView(int position) {
			super.onClickFrontView(position);
		}

		@Override
		public void onDismiss(int[] reverseSortedPositions) {
			if (USER == null) {
				startActivity(new Intent(PlaceActivity.this.getBaseContext(),
						LoginActivity.class));
			} else {
				for (int position : reverseSortedPositions) {
					Place place = mWorkPlaceList.get(position);
					FinalHttp.with(CONST.PLACE_DEL + (place.getID()))
							.setParams("AccountID", String.valueOf(USER.getID()))
							.setParams("token", USER.getToken())
							.callback(
									new CallBack<ResultObject>() {
										@Override
										public void onSuccess(ResultObject result) {
											list_view.setRefreshing();
										}
									}).message().send();
				}
			}
		}
	}

}

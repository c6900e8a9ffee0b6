/*
 * Lists jobs page by page from the server, filtered by the query Bundle passed in the intent and
 * narrowed by location, region, position, salary, welfare and job-type pickers. Every filter
 * change only rewrites keys in that Bundle and calls setRefreshing, whose refresh listener runs
 * loadDatas. loadDatas then sends each Bundle entry as a request parameter. Picker choices come
 * from the local kgz.db database, and pull-up loading is turned off once the server reports the
 * last page.
 */
package com.drasarel.kgz.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasarel.FinalDb;
import com.drasarel.FinalHttp;
import com.drasarel.FinalKit;
import com.drasarel.FinalView;
import com.drasarel.core.xutils.db.sqlite.Selector;
import com.drasarel.core.xutils.db.sqlite.WhereBuilder;
import com.drasarel.core.xutils.exception.DbException;
import com.drasarel.core.xutils.view.annotation.ViewInject;
import com.drasarel.core.xutils.view.annotation.event.OnClick;
import com.drasarel.core.xutils.view.annotation.event.OnItemClick;
import com.drasarel.kgz.R;
import com.drasarel.kgz.adapter.JobAdapter;
import com.drasarel.kgz.entity.Attribute;
import com.drasarel.kgz.entity.Hotspot;
import com.drasarel.kgz.entity.Job;
import com.drasarel.kgz.entity.Position;
import com.drasarel.kgz.entity.ResultObject;
import com.drasarel.kgz.entity.Salary;
import com.drasarel.kgz.entity.Welfare;
import com.drasarel.kgz.util.CONST;
import com.drasarel.util.T;
import com.drasarel.widget.MultiPicker;
import com.drasarel.widget.PopupRegion;
import com.drasarel.widget.listview.pullrefresh.PullToRefreshBase;
import com.drasarel.widget.listview.pullrefresh.PullToRefreshListView;

import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * 职位列表
 * 
 */
public class JobListActivity extends Activity {

	/**
	 * Static, like bundle, so the values are shared by the whole class; every onCreate overwrites
	 * both.
	 */
	private static String parentPositionID;// 跳转后获取的查询条件
	private FinalDb db;// 数据库
	private static Bundle bundle;// bundle装载查询条件

	/**
	 * Set true by the nearby button, set false by a region choice, and reset on every onCreate.
	 */
	public static boolean isNearby = false;

	@ViewInject(R.id.list_view)
	private PullToRefreshListView list_view;// 职位列表

	@ViewInject(R.id.filter_job)
	private TextView filter_job;

	@ViewInject(R.id.filter_salary)
	private TextView filter_salary;

	@ViewInject(R.id.filter_welfare)
	private TextView filter_welfare;

	@ViewInject(R.id.filter_attribute)
	private TextView filter_attribute;

	@ViewInject(R.id.area)
	private View area;

	private List<Job> mJobList;// 职位列表
	private JobAdapter mJobAdapter;// 职位列表适配器

	/**
	 * Set to 1 for a fresh load or incremented for the next page, then replaced by the page the
	 * server echoes back; count holds the server's total page count.
	 */
	private int page = 0; // 页数
	private int count = 0; // 总页数
	private boolean isInitEmpty = false;
	/**
	 * Time in milliseconds of the last accepted list click, used to drop any click within one
	 * second of it.
	 */
	private long lastClick = 0L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isNearby = false;
		setContentView(R.layout.activity_job_list);

		db = FinalDb.create(this, FinalKit.getDiskCacheDir("database"), "kgz.db");

		// 注入控件
		FinalView.inject(this);

		// 下拉刷新
		list_view.setMode(PullToRefreshBase.Mode.BOTH);
		list_view.setScrollingWhileRefreshingEnabled(true);

		// The intent must carry a Bundle under PARAM_KEY, or the next line throws.
		bundle = getIntent().getBundleExtra("PARAM_KEY");
		parentPositionID = bundle.getString("parentPositionID");
	}

	@Override
	protected void onResume() {
		super.onResume();
		list_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull from the top leaves the scroll offset at or below zero and reloads page
				// 1; a pull from the bottom scrolls positively and fetches the next page.
				loadDatas(refreshView.getScrollY() <= 0);
			}
		});
		// Starts an automatic refresh 500 ms after each resume, so the list refreshes every time
		// the screen returns.
		new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				list_view.setRefreshing();
				return true;
			}
		}).sendEmptyMessageDelayed(0, 500);
	}

	/* 列表单击事件 */
	@OnItemClick(R.id.list_view)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Example: a click at 5000 ms sets lastClick to 5000; a click at 5600 fails 6000 <= 5600
		// and is ignored; a click at 6000 opens the job.
		if (lastClick + 1000 <= System.currentTimeMillis()) {
			lastClick = System.currentTimeMillis();
			Intent intent = new Intent(JobListActivity.this, JobActivity.class);
			// The list view's positions run one ahead of mJobList, hence position - 1.
			intent.putExtra("PARAM_KEY", mJobList.get(position - 1).getID());
			startActivity(intent);
		}
	}

	/* 视图点击 */
	@OnClick({ R.id.nearby, R.id.area, R.id.filter_job, R.id.filter_salary, R.id.filter_welfare, R.id.filter_attribute })
	public void onClick(final View v) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		switch (v.getId()) {

		// 附近
		case R.id.nearby:
			if (MainActivity.lat == null || MainActivity.lng == null) {
				T.showShort(getApplication(), "定位不可用,请尝试其他方式!");
			} else {
				// Location and region filters exclude each other: choosing nearby drops the region
				// and hotspot codes, and a region choice drops Lat and Lng.
				bundle.remove("RegionCode");
				bundle.remove("HotspotCode");
				bundle.putString("Lat", String.valueOf(MainActivity.lat));
				bundle.putString("Lng", String.valueOf(MainActivity.lng));
				isNearby = true;
				list_view.setRefreshing();
			}
			break;

		// 位置
		case R.id.area:
			lp.addRule(RelativeLayout.ALIGN_TOP, R.id.top_tool_bar);
			lp.addRule(RelativeLayout.ABOVE, R.id.bottom_tool_bar);
			String CityPY = bundle.getString("CityPY");
			String RegionCode = bundle.getString("RegionCode");
			PopupRegion.with(this, CityPY, RegionCode, area).callback(new PopupRegion.CallBack() {
				@Override
				public void onResult(List<Hotspot> result) {
					if (result != null) {
						bundle.remove("Lat");
						bundle.remove("Lng");
						// Fewer than two hotspots clears the region filter; otherwise the first
						// hotspot supplies RegionCode and the second supplies HotspotCode.
						if (result == null || result.size() <= 1) {
							bundle.remove("RegionCode");
							bundle.remove("HotspotCode");
						} else {
							bundle.putString("RegionCode", result.get(0).getCode());
							bundle.putString("HotspotCode", result.get(1).getCode());
						}
						isNearby = false;
						list_view.setRefreshing();
					}
				}
			}).show();
			return;

		// 工作
		case R.id.filter_job:

			// 薪资
		case R.id.filter_salary:

			// 福利
		case R.id.filter_welfare:

			// 属性
		case R.id.filter_attribute:
			// The four filter buttons fall through to this shared picker. The id of v decides both
			// where the options come from and which Bundle key the choice writes.
			lp.addRule(RelativeLayout.BELOW, R.id.top_tool_bar);
			int batchCount = 1;
			// 更改按钮图标
			Drawable right = getResources().getDrawable(R.drawable.arrowup_white_small);
			((Button) v).setCompoundDrawablesWithIntrinsicBounds(null, null, right, null);
			MultiPicker.with(this, new MultiPicker.Producer<Position>() {
				@Override
				public List<Position> produce(int level, Position parent) {
					// On a DbException the stack trace is printed and null is returned as the
					// option list.
					List list = null;
					try {
						switch (v.getId()) {
						case R.id.filter_job:
							WhereBuilder b = WhereBuilder.b("level", "=", "1");
							// Only level-1 positions are offered, limited to the children of
							// parentPositionID when the caller supplied one.
							if (StringUtils.isNotBlank(parentPositionID)) {
								b.and("ParentID", "=", parentPositionID);
							}
							list = db.findAll(Selector.from(Position.class).where(b));
							break;
						case R.id.filter_salary:
							list = db.findAll(Salary.class);
							break;

						case R.id.filter_welfare:
							list = db.findAll(Welfare.class);
							break;

						case R.id.filter_attribute:
							list = db.findAll(Attribute.class);
							break;
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
					return list;
				}
			}, batchCount).callback(new MultiPicker.CallBack() {
				@Override
				public void onResult(List result) {
					// 更改按钮图标
					Drawable right = getResources().getDrawable(R.drawable.arrowdown_white_small);
					((Button) v).setCompoundDrawablesWithIntrinsicBounds(null, null, right, null);
					// Cancelling or picking nothing restores the arrow icon but leaves the filters
					// and the list unchanged.
					if (result == null || result.size() <= 0) {
						return;
					}
					Object picked = result.get(0);
					// 设置按钮显示
					switch (v.getId()) {
					case R.id.filter_job:
						filter_job.setText(picked.toString());
						bundle.putString("PositionID", ((Position) picked).getID());
						break;
					case R.id.filter_salary:
						filter_salary.setText(picked.toString());
						bundle.putString("Salary", ((Salary) picked).getKey());
						break;
					case R.id.filter_welfare:
						filter_welfare.setText(picked.toString());
						// Unlike the other filters, welfare sends its display text rather than a
						// key.
						bundle.putString("Tag", picked.toString());
						break;
					case R.id.filter_attribute:
						filter_attribute.setText(picked.toString());
						bundle.putString("JobType", ((Attribute) picked).getKey());
						break;
					}
					list_view.setRefreshing();
				}
			}).setTitle(getTitle(v.getId())).show();
			break;
		}
	}

	/**
	 * Ids other than the four filter buttons get an empty title.
	 */
	private String getTitle(int rid) {
		String title = "";
		switch (rid) {
		case R.id.filter_job:
			title = "选择职位";
			break;
		case R.id.filter_salary:
			title = "选择薪资";
			break;
		case R.id.filter_welfare:
			title = "选择福利";
			break;
		case R.id.filter_attribute:
			title = "选择属性";
			break;
		}
		return title;
	}

	private void loadDatas(final boolean firstPage) {
		// 页数
		if (firstPage) // 下拉刷新
			page = 1;
		else
			// 上拉加载
			page++;
		// 获取参数
		FinalHttp http = FinalHttp.with(CONST.JOB_LIST);
		if (bundle != null) {
			// parentPositionID only limits the position picker, so it is removed here and never
			// sent. Through the loop below, every other Bundle entry, such as Lat, RegionCode or
			// Salary, becomes a request parameter of the same name.
			bundle.remove("parentPositionID");
			Set<String> keySet = bundle.keySet();
			for (String key : keySet) {
				http.setParams(key, bundle.getString(key));
			}
		}
		http.setParams("pageIndex", String.valueOf(page));
		if (CONST.USER != null) {
			http.setParams("AccountID", String.valueOf(CONST.USER.getID()));
			http.setParams("token", CONST.USER.getToken());
		}
		http.callback(new FinalHttp.CallBack<ResultObject<List<Job>>>() {

			@Override
			public void onSuccess(ResultObject<List<Job>> object) {
				// 关闭刷新效果
				list_view.onRefreshComplete();

				// The server's page replaces the local counter, so the next pull-up increments
				// from the page that was actually returned.
				JobListActivity.this.page = object.getPage();
				// count is compared with page after the list update. For example, at page 3 of
				// count 3 only pull-down stays enabled; at page 2 of 3, pull-up is restored to
				// fetch page 3.
				JobListActivity.this.count = object.getCount();

				// 第一次加载数据
				if (firstPage) {
					// A first-page load replaces the list and the adapter outright; later pages
					// append to the same list.
					mJobList = object.getDatas();
					mJobAdapter = new JobAdapter(mJobList);
					list_view.setAdapter(mJobAdapter);
				} else {// 其他页数
					mJobList.addAll(object.getDatas());
					mJobAdapter.notifyDataSetChanged();
				}
				// 显示无数据View
				if ((mJobList == null || mJobList.size() == 0) && !isInitEmpty) {
					// The empty view is built at most once per activity, guarded by isInitEmpty.
					View v = LayoutInflater.from(getBaseContext()).inflate(R.layout.layout_list_view_empty, null);
					TextView text = (TextView) v.findViewById(R.id.text);
					text.setText("暂无适合您的职位，请返回重新尝试");
					list_view.setEmptyView(v);
					isInitEmpty = true;
				}

				// 已是最后一页
				if (page == count) // 设置下拉刷新 ，不设置上拉刷新
					list_view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				else // 还有下一页, 恢复上拉加载
					list_view.setMode(PullToRefreshBase.Mode.BOTH);
			}

			@Override
			public void onFailure(String msg) {
				super.onFailure(msg);
				// Apart from the base handling, a failure only stops the refresh animation; the
				// list keeps its current rows.
				list_view.onRefreshComplete();
			}
		}).send();
	}

}

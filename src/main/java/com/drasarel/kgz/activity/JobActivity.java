/*
 * Shows one job's details on three pager tabs (job, company, contact), kept in step with a radio
 * group, and fetches the job by the ID passed in the intent. The fetched Job is stored in the
 * activity, exposed through getJob and announced with a LoadCompleteEvent so the tabs can fill
 * themselves; until a response arrives, getJob returns null. The action group in the bar appears
 * only on the third page, and a click on its action is relayed as a DoRecommendEvent.
 */
package com.drasarel.kgz.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.drasarel.FinalHttp;
import com.drasarel.FinalView;
import com.drasarel.core.xutils.view.annotation.ViewInject;
import com.drasarel.core.xutils.view.annotation.event.OnRadioGroupCheckedChange;
import de.greenrobot.event.EventBus;
import com.drasarel.extend.json.ResultCode;
import com.drasarel.kgz.R;
import com.drasarel.kgz.entity.Job;
import com.drasarel.kgz.event.DoRecommendEvent;
import com.drasarel.kgz.event.LoadCompleteEvent;
import com.drasarel.kgz.frag.FragCompany;
import com.drasarel.kgz.frag.FragContact;
import com.drasarel.kgz.frag.FragJob;
import com.drasarel.kgz.util.CONST;
import com.drasarel.util.T;
import com.drasarel.widget.ActionBar;

/**
 * 职位详情
 * 
 */
public class JobActivity extends FragmentActivity {
	@ViewInject(R.id.top_bar)
	private ActionBar top_bar;

	@ViewInject(R.id.page_indicator)
	private RadioGroup page_indicator;

	@ViewInject(R.id.viewpager)
	private ViewPager viewpager;

	@ViewInject(R.id.bar_action_group)
	private View bar_action_group;

	private String jid;// JobID
	private Job job;// 职位信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_job);
		FinalView.inject(this);
		// It starts hidden because the pager opens on page 0; onPageSelected shows it only for
		// page 2.
		bar_action_group.setVisibility(View.GONE);
		this.jid = this.getIntent().getStringExtra("PARAM_KEY");

		FragmentStatePagerAdapter adapter = new TabFragmentAdapter(getSupportFragmentManager());
		// With only three pages, a limit of 4 keeps every page's fragment in place rather than
		// destroying off-screen ones.
		viewpager.setOffscreenPageLimit(4);
		viewpager.setAdapter(adapter);
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				bar_action_group.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
				// Checking a radio fires onCheckedChanged, which sets the pager back to the same
				// page. RadioGroup.check on an id that is already checked does nothing, so the
				// round trip stops there.
				switch (position) {
				case 0:
					page_indicator.check(R.id.radio_job);
					break;
				case 1:
					page_indicator.check(R.id.radio_company);
					break;
				case 2:
					page_indicator.check(R.id.radio_recommend);
					break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		top_bar.setOnActionClickListener(new ActionBar.ActionClickListener() {
			@Override
			public void onActionClick(View view, int position) {
				EventBus.getDefault().post(new DoRecommendEvent());
			}
		});
		loadData();

	}

	public class TabFragmentAdapter extends FragmentStatePagerAdapter {

		Fragment[] fragments = new Fragment[] {// 设置Fragment
		new FragJob(), new FragCompany(), new FragContact() };

		public TabFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return fragments.length;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments[position];
		}

	}

	public Job getJob() {
		return job;
	}

	private void loadData() {
		FinalHttp http = FinalHttp.with(CONST.JOB_GET);
		http.setParams("JobID", jid);
		// Credentials are sent only when a user is logged in; an anonymous request carries the
		// JobID alone.
		if (CONST.USER != null) {
			http.setParams("AccountID", String.valueOf(CONST.USER.getID()));
			http.setParams("token", CONST.USER.getToken());
		}
		http.callback(new FinalHttp.CallBack<Job>() {
			@Override
			public void onSuccess(Job job) {
				// The response is stored even when its code is not SUCCESS, so getJob then returns
				// that failed response.
				JobActivity.this.job = job;
				if (JobActivity.this.job.getCode() == ResultCode.SUCCESS) {
					JobActivity.this.top_bar.setTitle(JobActivity.this.job.getName());
					// Posted only on success; the event carries the loaded job to its subscribers.
					EventBus.getDefault().post(new LoadCompleteEvent(JobActivity.this.job));
				} else {
					T.showLong(getApplication(), JobActivity.this.job.getMsg());
				}
			}
		}).message().send();
	}

	@OnRadioGroupCheckedChange(R.id.page_indicator)
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radio_job:
			viewpager.setCurrentItem(0);
			break;
		case R.id.radio_company:
			viewpager.setCurrentItem(1);
			break;
		case R.id.radio_recommend:
			viewpager.setCurrentItem(2);
			break;
		}
	}

	/**
	 * 进入公司详情
	 */
	public void toCompany() {
		// Goes through the radio group, so onCheckedChanged moves the pager to page 1 and
		// onPageSelected then hides the action group.
		page_indicator.check(R.id.radio_company);
	}

}

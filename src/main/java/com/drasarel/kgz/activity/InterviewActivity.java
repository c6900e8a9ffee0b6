/*
 * Shows interview records in four swipeable tabs, each a FragInterview that gets its status filter
 * through its arguments, with the TabPageIndicator labelling pages from TITLE. The activity stays
 * registered on the default EventBus from onCreate to onDestroy, so a RegisterEvent posted from
 * elsewhere can jump the pager to a tab.
 */
package com.drasarel.kgz.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.drasarel.FinalView;
import com.drasarel.core.xutils.view.annotation.ViewInject;
import de.greenrobot.event.EventBus;
import com.drasarel.kgz.R;
import com.drasarel.kgz.event.RegisterEvent;
import com.drasarel.kgz.frag.FragInterview;
import com.drasarel.widget.viewpage.indicator.TabPageIndicator;

/**
 * 面试列表
 * 
 */
public class InterviewActivity extends FragmentActivity {

	@ViewInject(R.id.indicator)
	private TabPageIndicator indicator;

	@ViewInject(R.id.viewpager)
	private ViewPager viewpager;

	private static final String[] TITLE = new String[] { "全部", "等待中", "已成功", "已失败" };
	/**
	 * Parallel to TITLE by index: "全部" sends -1, tab 1 "等待中" sends 0, tab 2 "已成功" sends 2 and tab
	 * 3 "已失败" sends 1, so the order is not ascending.
	 */
	private static final int STATUS[] = { -1, 0, 2, 1 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reserve);

		// 注入控件
		FinalView.inject(this);
		EventBus.getDefault().register(this);
		// 初始化数据
		FragmentStatePagerAdapter adapter = new InterviewFragmentAdapter(getSupportFragmentManager());
		viewpager.setAdapter(adapter);
		indicator.setViewPager(viewpager);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(RegisterEvent event) {
		// The event's index should be 0 to 3; ViewPager clamps an index outside the adapter count
		// to the nearest page.
		viewpager.setCurrentItem(event.getIndex());
	}

	public class InterviewFragmentAdapter extends FragmentStatePagerAdapter {

		Fragment[] fragments = new Fragment[] {// 设置Fragment
		new FragInterview(), new FragInterview(), new FragInterview(), new FragInterview() };

		public InterviewFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return fragments.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLE[position % fragments.length];
		}

		@Override
		public Fragment getItem(int position) {

			Fragment fragment = fragments[position];
			Bundle bundle = new Bundle();
			// Arguments are set again on the same prebuilt instance each time the pager asks for
			// it. For example, position 2 always gets PARAM_KEY = 2.
			bundle.putInt("PARAM_KEY", STATUS[position]);
			fragment.setArguments(bundle);
			return fragments[position];
		}

	}

}

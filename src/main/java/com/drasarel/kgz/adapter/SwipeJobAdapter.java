/*
 * Binds Job entries to swipeable rows, reusing one ViewHolder per row through the view's tag. The
 * optional varargs change how rows look: the first value, when given, replaces the text of the
 * delete action, and with at most one value the job name is drawn gray for interviewed jobs and
 * black otherwise. Each bind records the row's position and Job in the holder. The delete handler
 * uses that position to close open rows and dismiss the row through the shared SwipeListView.
 */
package com.drasarel.kgz.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drasarel.FinalView;
import com.drasarel.core.xutils.view.annotation.ViewInject;
import com.drasarel.core.xutils.view.annotation.event.OnClick;
import com.drasarel.kgz.R;
import com.drasarel.kgz.entity.Job;
import com.drasarel.widget.listview.swipe1.SwipeListView;

import java.util.List;

public class SwipeJobAdapter extends BaseAdapter {

	private List<Job> mList;
	private SwipeListView mSwipeListView; // 用来关闭打开的item
	/**
	 * Optional display arguments: index 0 is the delete action's label, and passing two or more
	 * also turns off the interview coloring.
	 */
	private String[] mArgs;

	private Context mContext;

	public SwipeJobAdapter(List<Job> mList, SwipeListView swipeListView, String... args) {

		this.mList = mList;
		mSwipeListView = swipeListView;
		mArgs = args;
	}

	@Override
	public int getCount() {

		return mList == null ? 0 : mList.size();
	}

	@Override
	public Job getItem(int position) {

		return mList == null ? null : position < mList.size() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			mContext = parent.getContext();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_swipe_job, null);
			holder = new ViewHolder();
			// 注入控件
			FinalView.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		holder.position = position;
		// Read straight from the list, without getItem's null and range checks.
		holder.item = mList.get(position);

		// 设置内容
		holder.name.setText(holder.item.getName());
		// 已面试的岗位名称显示为灰色
		if (null == mArgs || mArgs.length <= 1) {
			// Both branches set a color because rows are recycled, so a row that was gray for an
			// interviewed job turns black again. With no args or one arg this runs; with two args
			// it is skipped and the layout's color stays.
			holder.name.setTextColor(holder.item.isInterview() ? Color.parseColor("#6C6C6C") : Color.BLACK);
		}

		holder.company_name.setText(holder.item.getCompanyName());
		holder.salary.setText(holder.item.getSalary());

		if (mArgs != null && mArgs.length > 0) {
			// Without args the action keeps the label from the item layout.
			holder.action_delete.setText(mArgs[0]);
		}
		holder.address.setText(" | " + holder.item.getArea());
		holder.salary.setText(holder.item.getSalary());
		holder.work_experience.setText(" | " + holder.item.getWorkExperience());

		return convertView;
	}

	class ViewHolder {

		@ViewInject(R.id.action_delete)
		TextView action_delete;

		@ViewInject(R.id.name)
		TextView name;

		@ViewInject(R.id.company_name)
		TextView company_name;

		@ViewInject(R.id.address)
		TextView address;

		@ViewInject(R.id.salary)
		TextView salary;

		@ViewInject(R.id.work_experience)
		TextView work_experience;

		// ListView的位置
		int position;

		/**
		 * The Job bound most recently to this row, replaced on each getView.
		 */
		Job item;

		/** 关闭打开的item并移除当前位置 */
		@OnClick(R.id.action_delete)
		public void onClick(View view) {

			// Closes any open swiped rows, then dismisses the row at the holder's last bound
			// position.
			mSwipeListView.closeOpenedItems();
			mSwipeListView.dismiss(position);
		}
	}
}

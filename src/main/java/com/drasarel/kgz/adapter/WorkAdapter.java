/*
 * Binds work history rows of company, position and date range, and turns the swipe delete on or
 * off depending on where the adapter is placed. Unlike the other swipe adapters it takes no list
 * in its constructor. getView captures the parent as the SwipeListView when it is one, and the
 * row's back view is shown only then. The delete handler in each holder uses that captured list
 * and the position saved at bind time.
 */
package com.drasarel.kgz.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drasarel.FinalView;
import com.drasarel.core.xutils.view.annotation.ViewInject;
import com.drasarel.core.xutils.view.annotation.event.OnClick;
import com.drasarel.kgz.R;
import com.drasarel.kgz.entity.Work;
import com.drasarel.widget.listview.swipe1.SwipeListView;

import java.util.List;

/**
 * 工作经历列表适配器: 公司, 职位, 起止年月. 放在 SwipeListView 里时可滑动删除, 否则不显示删除按钮.
 */
public class WorkAdapter extends BaseAdapter {

	private List<Work> mList;
	private SwipeListView mSwipeListView; // 用来关闭打开的item

	public WorkAdapter(List<Work> list) {
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Work getItem(int position) {
		return mList == null || position >= mList.size() ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (parent instanceof SwipeListView)
			mSwipeListView = (SwipeListView) parent;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_work, null);
			holder = new ViewHolder();
			// 注入控件
			FinalView.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.position = position;
		Work item = mList.get(position);
		// Hidden with GONE when no SwipeListView has been captured, so rows under an ordinary list
		// show no delete control.
		holder.back.setVisibility(mSwipeListView == null ? View.GONE : View.VISIBLE);
		holder.work_name.setText(item.getCompanyName());
		holder.work_position.setText(item.getPosition());
		// Same "start - end" joining as SchoolAdapter; a null time prints as "null".
		holder.date.setText(item.getStartTime() + " - " + item.getLeaveTime());
		return convertView;
	}

	class ViewHolder {
		@ViewInject(R.id.back)
		View back;
		@ViewInject(R.id.work_name)
		TextView work_name;
		@ViewInject(R.id.work_position)
		TextView work_position;
		@ViewInject(R.id.date)
		TextView date;
		// ListView的位置
		int position;

		/** 关闭打开的item并移除当前位置 */
		@OnClick(R.id.action_delete)
		public void onClick(View view) {
			mSwipeListView.closeOpenedItems();
			mSwipeListView.dismiss(position);
		}
	}
}

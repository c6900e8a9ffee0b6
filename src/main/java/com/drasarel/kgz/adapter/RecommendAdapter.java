/*
 * Binds a list of Recommend entries to the rows of a SwipeListView, inflating one item layout per
 * row and recycling it through a ViewHolder kept in the row's tag. getView writes the entry's name
 * and phone, company, area, salary and work experience into the holder's text views, and records
 * the row's position in the holder. The holder's delete handler reads that position to close any
 * open swipe row and then dismiss that row through the shared SwipeListView.
 */
package com.drasarel.kgz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drasarel.FinalView;
import com.drasarel.core.xutils.view.annotation.ViewInject;
import com.drasarel.core.xutils.view.annotation.event.OnClick;
import com.drasarel.kgz.R;
import com.drasarel.kgz.entity.Recommend;
import com.drasarel.widget.listview.swipe1.SwipeListView;

import java.util.List;

public class RecommendAdapter extends BaseAdapter {

	private List<Recommend> mList;
	private SwipeListView mSwipeListView; // 用来关闭打开的item

	private Context mContext;

	public RecommendAdapter(List<Recommend> mList, SwipeListView swipeListView) {

		this.mList = mList;
		mSwipeListView = swipeListView;
	}

	@Override
	public int getCount() {

		// A null list shows as zero rows instead of failing.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Recommend getItem(int position) {

		// Returns null for a null list or a position past the end, e.g. position 3 of a 3-item
		// list.
		return mList == null ? null : position < mList.size() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {

		// Every row reports id 0, so no row has a distinct id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			// The context is captured only when a new row is inflated, and it comes from the
			// parent list.
			mContext = parent.getContext();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recommend, null);
			holder = new ViewHolder();
			// 注入控件
			FinalView.inject(holder, convertView);
			// Storing the holder in the tag lets a recycled row skip inflation and injection.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		// Rewritten on every bind because a recycled holder still carries the position of the row
		// it showed last; the delete handler depends on this value.
		holder.position = position;
		Recommend item = getItem(position);
		// Name and phone are joined by five spaces, e.g. name A and phone B give "A     B".
		holder.friend_name.setText(item.getRealName() + "     " + item.getPhone());
		holder.company_name.setText(item.getName());
		// Area and work experience are prefixed with " | " as separators.
		holder.address.setText(" | " + item.getArea());
		holder.salary.setText(item.getSalary());
		holder.work_experience.setText(" | " + item.getWorkExperience());

		return convertView;
	}

	class ViewHolder {

		@ViewInject(R.id.friend_name)
		TextView friend_name;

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

		/** 关闭打开的item并移除当前位置 */
		@OnClick(R.id.action_delete)
		public void onClick(View view) {

			// Open swiped rows are closed first, then the row at the holder's last bound position
			// is dismissed.
			mSwipeListView.closeOpenedItems();
			mSwipeListView.dismiss(position);
		}
	}
}

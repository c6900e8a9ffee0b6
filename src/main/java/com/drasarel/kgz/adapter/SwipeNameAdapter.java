/*
 * Base for lists whose rows show only a name and can be swiped open to a delete action; subclasses
 * supply getName to turn an item into its text. Deletes go to the SwipeListView given to the
 * constructor. The holder stores the row's position on every bind, and its click handler first
 * closes any opened rows, then dismisses the row at that position.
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
import com.drasarel.widget.listview.swipe1.SwipeListView;

import java.util.List;

/**
 * 名称列表适配器: 名称, 滑动删除 (期望职位, 工作地点)
 */
public abstract class SwipeNameAdapter<T> extends BaseAdapter {

	private List<T> mList;
	private SwipeListView mSwipeListView; // 用来关闭打开的item

	public SwipeNameAdapter(List<T> list, SwipeListView swipeListView) {
		this.mList = list;
		mSwipeListView = swipeListView;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList == null || position >= mList.size() ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_swipe_name, null);
			holder = new ViewHolder();
			// 注入控件
			FinalView.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rewritten on each bind because convertView may come from another position; a stale value
		// would make delete target the wrong row.
		holder.position = position;
		holder.name.setText(getName(mList.get(position)));
		return convertView;
	}

	/** 列表项显示的名称 */
	protected abstract String getName(T item);

	class ViewHolder {
		@ViewInject(R.id.name)
		TextView name;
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

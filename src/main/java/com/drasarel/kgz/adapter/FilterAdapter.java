/*
 * Shows any list of objects as single-line text rows using each element's toString, so KeyValue
 * subclasses, City, Hotspot and Position appear by their display text. The row id is simply its
 * position.
 */
package com.drasarel.kgz.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drasarel.FinalView;
import com.drasarel.core.xutils.view.annotation.ViewInject;
import com.drasarel.kgz.R;

import java.util.List;

/**
 * @describe [筛选列表适配器] 每项显示 toString()
 */
public class FilterAdapter extends BaseAdapter {

	private List<?> mList;

	public FilterAdapter(List<?> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null || position >= mList.size() ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, null);
			holder = new ViewHolder();
			FinalView.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// String.valueOf turns a null element into the text "null". For a non-null element it
		// calls toString, which gives the value for KeyValue and the name for City.
		holder.tv_name.setText(String.valueOf(mList.get(position)));
		return convertView;
	}

	class ViewHolder {
		@ViewInject(R.id.tv_name)
		TextView tv_name;
	}
}

/*
 * Binds education entries as rows of school name, major and date range. Each bind reads the School
 * at that position from the constructor's list and fills three text views through a recycled
 * ViewHolder. These rows have no delete action.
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
import com.drasarel.kgz.entity.School;

import java.util.List;

/**
 * 教育经历列表适配器: 学校, 专业, 起止年月
 */
public class SchoolAdapter extends BaseAdapter {

	private List<School> mList;

	public SchoolAdapter(List<School> list) {
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public School getItem(int position) {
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
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_school, null);
			holder = new ViewHolder();
			FinalView.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		School item = mList.get(position);
		holder.school_name.setText(item.getSchoolName());
		holder.school_major.setText(item.getSpecialty());
		// Joins the two times as "start - end", so start "S" and leave "L" give "S - L". A null
		// time is printed as "null" by string concatenation.
		holder.date.setText(item.getStartTime() + " - " + item.getLeaveTime());
		return convertView;
	}

	class ViewHolder {
		@ViewInject(R.id.school_name)
		TextView school_name;
		@ViewInject(R.id.school_major)
		TextView school_major;
		@ViewInject(R.id.date)
		TextView date;
	}
}

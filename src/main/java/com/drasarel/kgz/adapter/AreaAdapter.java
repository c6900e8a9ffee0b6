/*
 * Lists Hotspot rows by name and highlights one selected row. setData and checked both store new
 * state and call notifyDataSetChanged so the list rebinds. getView compares each position with
 * mChecked to choose the text color, the background and the vertical marker, so the selection is
 * held here rather than in the ListView.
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
import com.drasarel.kgz.R;
import com.drasarel.kgz.entity.Hotspot;

import java.util.List;

/**
 * @describe [区域列表适配器] getItemId 返回选中的行(-1 = 无)
 */
public class AreaAdapter extends BaseAdapter {

	private Context mContext;
	private List<Hotspot> mList;
	/**
	 * Index of the highlighted row. It starts at 0, so the first row shows as selected until
	 * checked() is called; a value outside 0..count-1, such as -1, highlights nothing.
	 */
	private int mChecked = 0;

	public AreaAdapter(Context context) {
		mContext = context;
	}

	/** 设置数据 */
	public void setData(List<Hotspot> list) {
		mList = list;
		notifyDataSetChanged();
	}

	/** 选中一行 */
	public void checked(int position) {
		mChecked = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Hotspot getItem(int position) {
		// Also rejects negative positions, so any out-of-range index returns null.
		return mList == null || position < 0 || position >= mList.size() ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ignores position and returns the selected index for every row, so callers read the
		// current selection through getItemId.
		return mChecked;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_area, null);
			holder = new ViewHolder();
			FinalView.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		boolean checked = position == mChecked;
		holder.tv_name.setText(mList.get(position).getName());
		holder.tv_name.setTextColor(checked ? Color.parseColor("#1EB4C7") : Color.BLACK);
		convertView.setBackgroundColor(checked ? Color.parseColor("#EEEEEE") : Color.WHITE);
		holder.v_line_vertical.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	class ViewHolder {
		@ViewInject(R.id.tv_name)
		TextView tv_name;
		@ViewInject(R.id.v_line_vertical)
		View v_line_vertical;
	}
}

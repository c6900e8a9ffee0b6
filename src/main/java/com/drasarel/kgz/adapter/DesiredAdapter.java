/*
 * Shows Desired entries by name in the swipe-to-delete list built by SwipeNameAdapter; this class
 * only supplies the name.
 */
package com.drasarel.kgz.adapter;

import com.drasarel.kgz.entity.Desired;
import com.drasarel.widget.listview.swipe1.SwipeListView;

import java.util.List;

/**
 * 期望职位列表适配器: 名称, 滑动删除
 */
public class DesiredAdapter extends SwipeNameAdapter<Desired> {

	public DesiredAdapter(List<Desired> list, SwipeListView swipeListView) {
		super(list, swipeListView);
	}

	@Override
	protected String getName(Desired item) {
		return item.getName();
	}
}

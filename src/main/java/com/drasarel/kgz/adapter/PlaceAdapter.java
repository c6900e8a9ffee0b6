/*
 * Shows Place entries by name in the swipe-to-delete list built by SwipeNameAdapter; this class
 * only supplies the name.
 */
package com.drasarel.kgz.adapter;

import com.drasarel.kgz.entity.Place;
import com.drasarel.widget.listview.swipe1.SwipeListView;

import java.util.List;

/**
 * 工作地点列表适配器: 名称, 滑动删除
 */
public class PlaceAdapter extends SwipeNameAdapter<Place> {

	public PlaceAdapter(List<Place> list, SwipeListView swipeListView) {
		super(list, swipeListView);
	}

	@Override
	protected String getName(Place item) {
		return item.getName();
	}
}

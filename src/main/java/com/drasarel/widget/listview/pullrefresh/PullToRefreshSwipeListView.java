/*
 * Supplies a SwipeListView as the refreshable content of the pull-to-refresh container. Its
 * setEmptyView calls are redirected to the container, and setEmptyViewInternal reaches the list's
 * own implementation.
 */
package com.drasarel.widget.listview.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.drasarel.widget.listview.pullrefresh.internal.EmptyViewMethodAccessor;
import com.drasarel.widget.listview.swipe1.SwipeListView;

/**
 * 下拉刷新的 SwipeListView；写在本控件上的 swipe* 属性交给内部的 SwipeListView
 */
public class PullToRefreshSwipeListView extends PullToRefreshAdapterViewBase<SwipeListView> {

	public PullToRefreshSwipeListView(Context context) {
		this(context, null);
	}

	public PullToRefreshSwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected SwipeListView createRefreshableView(Context context, AttributeSet attrs) {
		// The container's AttributeSet is passed through unchanged, so swipe* attributes written
		// on the container are read by SwipeListView's constructor.
		SwipeListView lv = new InternalSwipeListView(context, attrs);
		// android.R.id.list lets code that looks the list up by the platform id find it.
		lv.setId(android.R.id.list);
		return lv;
	}

	class InternalSwipeListView extends SwipeListView implements EmptyViewMethodAccessor {

		public InternalSwipeListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			// Goes to the container rather than the list; the inherited setEmptyView is reached
			// only through setEmptyViewInternal.
			PullToRefreshSwipeListView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
}

/*
 * Supplies a ListView as the refreshable content, gives it the platform list id, and sends its
 * setEmptyView calls to the container, while setEmptyViewInternal reaches ListView's own
 * setEmptyView.
 */
package com.drasarel.widget.listview.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.drasarel.widget.listview.pullrefresh.internal.EmptyViewMethodAccessor;

/**
 * 下拉刷新的 ListView
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new InternalListView(context, attrs);
		// android.R.id.list lets code that looks the list up by the platform id find it.
		lv.setId(android.R.id.list);
		return lv;
	}

	class InternalListView extends ListView implements EmptyViewMethodAccessor {

		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		/**
		 * Empty-view calls made on the list are redirected to the container; setEmptyViewInternal
		 * is the only route here to ListView's own implementation.
		 */
		@Override
		public void setEmptyView(View emptyView) {
			PullToRefreshListView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
}

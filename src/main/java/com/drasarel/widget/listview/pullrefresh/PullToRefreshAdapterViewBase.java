/*
 * Adds list-specific behavior to the pull-to-refresh base. A hidden loading row is inserted as the
 * list's first header, which cannot be selected. The row is shown when a refresh starts from the
 * top and hidden again on reset. The two readiness checks tell the base when the list is at its
 * very top or bottom, where a pull should move the whole view instead of scrolling the list. An
 * empty view is kept in the wrapper around the list and attached to the list.
 */
package com.drasarel.widget.listview.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.drasarel.widget.listview.pullrefresh.internal.EmptyViewMethodAccessor;
import com.drasarel.widget.listview.pullrefresh.internal.LoadingLayout;

/**
 * 列表的下拉刷新。列表第一行是刷新提示行，所以数据第 i 项在列表中的位置是 i + 1。
 */
public abstract class PullToRefreshAdapterViewBase<T extends ListView> extends PullToRefreshBase<T> {
	private LoadingLayout mListHeader;
	private View mEmptyView;

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		FrameLayout frame = new FrameLayout(context);
		mListHeader = new LoadingLayout(context, false);
		mListHeader.setVisibility(View.GONE);
		frame.addView(mListHeader, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// The loading row sits inside a frame so it can be hidden without removing the header;
		// passing false for isSelectable stops the header row from being selected or clicked.
		getRefreshableView().addHeaderView(frame, null, false);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	/**
	 * 转给内部列表；position 含刷新提示行
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	/**
	 * 设置空视图，替换之前设置的
	 */
	public final void setEmptyView(View newEmptyView) {
		FrameLayout wrapper = getRefreshableViewWrapper();
		if (mEmptyView != null) {
			// Removes the previous empty view so the wrapper only ever holds one.
			wrapper.removeView(mEmptyView);
		}
		if (newEmptyView != null) {
			ViewParent parent = newEmptyView.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(newEmptyView);
			}
			wrapper.addView(newEmptyView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		}
		T view = getRefreshableView();
		if (view instanceof EmptyViewMethodAccessor) {
			((EmptyViewMethodAccessor) view).setEmptyViewInternal(newEmptyView);
		} else {
			view.setEmptyView(newEmptyView);
		}
		mEmptyView = newEmptyView;
	}

	@Override
	protected void onRefreshingFromStart() {
		mListHeader.setVisibility(View.VISIBLE);
		mListHeader.refreshing();
		// Returns the base scroll to rest and jumps the list to position 0, the header, so the
		// loading row can be seen.
		scrollTo(0, 0);
		getRefreshableView().setSelection(0);
	}

	@Override
	protected void onReset() {
		mListHeader.reset();
		mListHeader.setVisibility(View.GONE);
	}

	@Override
	protected boolean isReadyForPullStart() {
		T list = getRefreshableView();
		// With no data, a pull is allowed in both directions.
		if (list.getAdapter() == null || list.getAdapter().isEmpty()) {
			return true;
		}
		// Position 0 is the header, so the list still counts as at the top while the first visible
		// position is 0 or 1 and the first child's top is not scrolled above the list.
		if (list.getFirstVisiblePosition() <= 1) {
			View first = list.getChildAt(0);
			return first == null || first.getTop() >= 0;
		}
		return false;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		T list = getRefreshableView();
		if (list.getAdapter() == null || list.getAdapter().isEmpty()) {
			return true;
		}
		int last = list.getLastVisiblePosition();
		// The end is reached only when the last row is visible and its bottom is not below the
		// list's bottom.
		if (last >= list.getCount() - 1) {
			View lastChild = list.getChildAt(last - list.getFirstVisiblePosition());
			return lastChild != null && lastChild.getBottom() <= list.getHeight();
		}
		return false;
	}
}

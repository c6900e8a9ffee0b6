/*
 * A horizontal strip backed by an adapter, which rebuilds all its children on every layout pass.
 * onLayout offers the current children back to the adapter for reuse by position, then asks for
 * every item. Each item is sized to the inner height and to its fixed width, or to a width equal
 * to the height when none is set. Items are placed shifted left by mOffset. Dragging changes
 * mOffset within 0 to mMaxOffset and requests a layout, which moves every item. Adapter changes
 * come in through a data set observer, which also triggers a layout.
 */
package com.drasarel.widget.listview;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.drasarel.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向列表：各项从左到右排开，左右拖动滚动；未指定宽度的项取与高度相同的宽度
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	private int mDividerWidth;
	/**
	 * Horizontal scroll in pixels; 0 shows the first item at the left padding.
	 */
	private int mOffset;
	/**
	 * The largest useful scroll, computed in onLayout from the total content width.
	 */
	private int mMaxOffset;
	private float mLastX;
	private boolean mDragging;
	private int mTouchSlop;
	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalListView);
		mDividerWidth = a.getDimensionPixelSize(R.styleable.HorizontalListView_dividerWidth, 0);
		a.recycle();
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			// Unregisters from the old adapter so that its changes no longer trigger layouts here.
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mOffset = 0;
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Collects the current children before removing them, so getView can reuse the child at
		// the same position as its convertView.
		List<View> old = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			old.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		if (mAdapter == null) {
			return;
		}
		int height = bottom - top - getPaddingTop() - getPaddingBottom();
		int x = getPaddingLeft();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View child = mAdapter.getView(i, i < old.size() ? old.get(i) : null, this);
			LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, lp, true);
			// Only a positive width counts as fixed; WRAP_CONTENT and MATCH_PARENT are negative,
			// so those items come out square.
			int width = lp.width > 0 ? lp.width : height;
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			child.layout(x - mOffset, getPaddingTop(), x - mOffset + width, getPaddingTop() + height);
			x += width + mDividerWidth;
		}
		// Content end minus view width; for example, three items 100 wide with divider 10, no
		// padding and a view 250 wide: x ends at 330, and 330 − 10 − 250 = 70.
		mMaxOffset = Math.max(0, x - mDividerWidth + getPaddingRight() - (right - left));
		// When the data shrinks, the old offset may now be too far, so it is clamped and layout
		// runs again.
		if (mOffset > mMaxOffset) {
			mOffset = mMaxOffset;
			requestLayout();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mLastX = ev.getX();
			mDragging = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mLastX) > mTouchSlop) {
			mDragging = true;
			mLastX = ev.getX();
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastX = ev.getX();
				return true;
			case MotionEvent.ACTION_MOVE:
				// Moving the finger right (positive dx) lowers the offset and reveals earlier
				// items.
				mOffset = Math.max(0, Math.min(mMaxOffset, mOffset - (int) (ev.getX() - mLastX)));
				mLastX = ev.getX();
				requestLayout();
				return true;
		}
		return super.onTouchEvent(ev);
	}
}

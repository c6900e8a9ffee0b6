/*
 * Shows items as centered text rows one unit height apart, with the selected row in the middle
 * between two lines. mSelected holds the chosen index, and mOffset holds the drag distance not yet
 * turned into whole rows. onDraw places item i at the center plus (i − mSelected) units plus
 * mOffset. Dragging moves mOffset and shifts mSelected one row at a time, reporting each change
 * through selecting. On release the offset snaps back to zero, and endSelect fires if the index
 * differs from the one when the touch began. A tap shorter than the touch slop selects the row
 * under the finger.
 */
package com.drasarel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.drasarel.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：上下拖动或点选一项，停在中间的即为选中项，文字取各项的 toString()
 */
public class WheelView extends View {
	private List<?> mData = new ArrayList<Object>();
	private int mSelected;
	/**
	 * The index when the finger went down, compared on release to decide whether endSelect fires.
	 */
	private int mDownSelected;
	/**
	 * Pixels dragged past the selected row, kept within half a unit either way.
	 */
	private float mOffset;
	private float mLastY;
	private float mDownY;
	private int mNormalColor;
	private int mSelectedColor;
	private int mLineColor;
	private float mNormalSize;
	private float mSelectedSize;
	private float mUnitHeight;
	/**
	 * Number of rows shown at once; the preferred height is this many unit heights.
	 */
	private int mItemNumber;
	private boolean mEnable;
	private int mTouchSlop;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnSelectListener mListener;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WheelView);
		mNormalColor = a.getColor(R.styleable.WheelView_normalTextColor, 0xFF999999);
		mNormalSize = a.getDimension(R.styleable.WheelView_normalTextSize, 14 * density);
		mSelectedColor = a.getColor(R.styleable.WheelView_selecredTextColor, 0xFF222222);
		mSelectedSize = a.getDimension(R.styleable.WheelView_selecredTextSize, 17 * density);
		mUnitHeight = a.getDimension(R.styleable.WheelView_unitHight, 40 * density);
		mItemNumber = a.getInt(R.styleable.WheelView_itemNumber, 5);
		mLineColor = a.getColor(R.styleable.WheelView_lineColor, 0xFF3F8FD2);
		mEnable = a.getBoolean(R.styleable.WheelView_isEnable, true);
		a.recycle();
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = resolveSize((int) (mUnitHeight * mItemNumber), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float center = getHeight() / 2f;
		float x = getWidth() / 2f;
		for (int i = 0; i < mData.size(); i++) {
			float y = center + (i - mSelected) * mUnitHeight + mOffset;
			// Skips rows more than one unit outside the view.
			if (y < -mUnitHeight || y > getHeight() + mUnitHeight) {
				continue;
			}
			boolean selected = i == mSelected;
			mPaint.setColor(selected ? mSelectedColor : mNormalColor);
			mPaint.setTextSize(selected ? mSelectedSize : mNormalSize);
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			canvas.drawText(String.valueOf(mData.get(i)), x, y - (fm.ascent + fm.descent) / 2, mPaint);
		}
		mPaint.setColor(mLineColor);
		canvas.drawLine(0, center - mUnitHeight / 2, getWidth(), center - mUnitHeight / 2, mPaint);
		canvas.drawLine(0, center + mUnitHeight / 2, getWidth(), center + mUnitHeight / 2, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mEnable || mData.isEmpty()) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = mLastY = event.getY();
				mDownSelected = mSelected;
				if (getParent() != null) {
					// Stops parents such as a scroll view from taking over the vertical drag.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				mOffset += event.getY() - mLastY;
				mLastY = event.getY();
				int before = mSelected;
				// The selection changes each time the offset passes half a unit; for example, with
				// unit 40, a downward drag to offset 50 moves the index back one row and leaves an
				// offset of 10.
				while (mOffset > mUnitHeight / 2 && mSelected > 0) {
					mSelected--;
					mOffset -= mUnitHeight;
				}
				while (mOffset < -mUnitHeight / 2 && mSelected < mData.size() - 1) {
					mSelected++;
					mOffset += mUnitHeight;
				}
				// 到头后不再越界
				mOffset = Math.max(-mUnitHeight / 2, Math.min(mUnitHeight / 2, mOffset));
				if (before != mSelected && mListener != null) {
					mListener.selecting(this, mSelected, getSelectedItem());
				}
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				// 点击某一行即选中该行
				if (Math.abs(event.getY() - mDownY) < mTouchSlop) {
					// A tap counts rows from the center; for example, height 200, unit 40 and tap
					// y 170 give (170 − 100) / 40 = 1.75, which rounds to 2, so the selection
					// moves two rows down, clamped to the list.
					int target = mSelected + Math.round((event.getY() - getHeight() / 2f) / mUnitHeight);
					mSelected = Math.max(0, Math.min(mData.size() - 1, target));
				}
			// UP falls through into CANCEL, so both snap the offset back and report the final
			// choice.
			case MotionEvent.ACTION_CANCEL:
				mOffset = 0;
				invalidate();
				if (mSelected != mDownSelected && mListener != null) {
					mListener.endSelect(this, mSelected, getSelectedItem());
				}
				break;
		}
		return true;
	}

	public void setOnSelectListener(OnSelectListener listener) {
		mListener = listener;
	}

	/**
	 * 设置数据，选中项回到第一项
	 */
	public void setData(List<?> data) {
		// Null becomes an empty list, so mData is never null; touches are passed to the superclass
		// while the list is empty.
		mData = data == null ? new ArrayList<Object>() : data;
		mSelected = 0;
		mOffset = 0;
		invalidate();
	}

	/**
	 * 设置默认选中项，不触发回调；越界时忽略
	 */
	public void setDefault(int index) {
		if (index >= 0 && index < mData.size()) {
			mSelected = index;
			mOffset = 0;
			invalidate();
		}
	}

	public Object getSelectedItem() {
		// Returns null when there is no data.
		return mData.isEmpty() ? null : mData.get(mSelected);
	}

	public int getSelectedIndex() {
		return mSelected;
	}

	public interface OnSelectListener {
		void endSelect(WheelView view, int index, Object item);

		void selecting(WheelView view, int index, Object item);
	}
}

/*
 * Lets each list row slide sideways: the row's child with id mFrontViewId is translated to uncover
 * what lies beneath it. onInterceptTouchEvent records the touched row and starts a swipe once
 * horizontal movement beats both the slop and the vertical movement, and canSwipe allows that
 * direction. onTouchEvent then moves the front within the offset bounds and, on release, opens it
 * or animates it back. At most one row is open, held in mOpenedPosition and mOpenedX, and
 * layoutChildren reapplies that state to recycled rows.
 */
package com.drasarel.widget.listview.swipe1;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.drasarel.sdk.R;

/**
 * 可侧滑的 ListView：每行的 front 视图（swipeFrontView 属性）盖在 back 视图上，
 * 横向拖动 front 露出 back。回调的位置是列表位置（含头部行）；dismiss(position) 原样回传给 onDismiss。
 */
public class SwipeListView extends ListView {
	public final static int SWIPE_MODE_DEFAULT = -1;
	public final static int SWIPE_MODE_NONE = 0;
	public final static int SWIPE_MODE_BOTH = 1;
	public final static int SWIPE_MODE_RIGHT = 2;
	public final static int SWIPE_MODE_LEFT = 3;
	public final static int SWIPE_ACTION_REVEAL = 0;
	public final static int SWIPE_ACTION_DISMISS = 1;
	public final static int SWIPE_ACTION_CHOICE = 2;
	public final static int SWIPE_ACTION_NONE = 3;

	private int mFrontViewId;
	private int mSwipeMode;
	private int mSwipeActionLeft;
	/**
	 * How much of the row stays covered at the far edge when open: a left-opened front rests at
	 * -(width - mOffsetLeft).
	 */
	private float mOffsetLeft;
	private float mOffsetRight;
	private long mAnimationTime;
	private boolean mOpenOnLongPress;
	private SwipeListViewListener mListener;

	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	/**
	 * The row and its front view under the last ACTION_DOWN; a swipe always applies to these.
	 */
	private int mDownPosition = INVALID_POSITION;
	private View mDownFront;
	private boolean mSwiping;
	/**
	 * The single open row, or INVALID_POSITION when none is open; mOpenedX is its translation and
	 * is negative when it was opened leftward.
	 */
	private int mOpenedPosition = INVALID_POSITION;
	private float mOpenedX;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeListView);
		// Defaults: swipe both ways, zero offsets so the front slides fully out, and animation
		// time 0, which animateFront turns into the system short duration.
		mSwipeMode = a.getInt(R.styleable.SwipeListView_swipeMode, SWIPE_MODE_BOTH);
		mSwipeActionLeft = a.getInt(R.styleable.SwipeListView_swipeActionLeft, SWIPE_ACTION_REVEAL);
		mOffsetLeft = a.getDimension(R.styleable.SwipeListView_swipeOffsetLeft, 0);
		mOffsetRight = a.getDimension(R.styleable.SwipeListView_swipeOffsetRight, 0);
		mAnimationTime = a.getInteger(R.styleable.SwipeListView_swipeAnimationTime, 0);
		mOpenOnLongPress = a.getBoolean(R.styleable.SwipeListView_swipeOpenOnLongPress, true);
		mFrontViewId = a.getResourceId(R.styleable.SwipeListView_swipeFrontView, 0);
		a.recycle();
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeListViewListener(SwipeListViewListener listener) {
		mListener = listener;
	}

	/**
	 * @param swipeMode SWIPE_MODE_*
	 */
	public void setSwipeMode(int swipeMode) {
		mSwipeMode = swipeMode;
	}

	/**
	 * @param swipeActionLeft SWIPE_ACTION_*
	 */
	public void setSwipeActionLeft(int swipeActionLeft) {
		mSwipeActionLeft = swipeActionLeft;
	}

	/**
	 * 左滑打开后 front 视图左边留在 offsetLeft 处，即左移 行宽 - offsetLeft
	 */
	public void setOffsetLeft(float offsetLeft) {
		mOffsetLeft = offsetLeft;
	}

	/**
	 * @param animationTime 毫秒，&lt;= 0 时用系统短动画时长
	 */
	public void setAnimationTime(long animationTime) {
		mAnimationTime = animationTime;
	}

	public void setSwipeOpenOnLongPress(boolean openOnLongPress) {
		mOpenOnLongPress = openOnLongPress;
	}

	/**
	 * 关闭打开的行
	 */
	public void closeOpenedItems() {
		if (mOpenedPosition != INVALID_POSITION) {
			int position = mOpenedPosition;
			// A negative translation means the row opened to the left and closes by moving right,
			// which is what fromRight reports.
			boolean fromRight = mOpenedX < 0;
			mOpenedPosition = INVALID_POSITION;
			// Null when the row has scrolled off screen; layoutChildren then lays any recycled
			// view at 0, because its position no longer matches.
			View front = frontAt(position);
			if (front != null) {
				animateFront(front, 0);
			}
			if (mListener != null) {
				mListener.onClosed(position, fromRight);
			}
		}
	}

	/**
	 * 移除一行：回调 onDismiss，位置原样传回
	 */
	public void dismiss(int position) {
		// Clears the open row and snaps every visible front to 0 without animation; removing the
		// item is left to the onDismiss listener.
		mOpenedPosition = INVALID_POSITION;
		for (int i = 0; i < getChildCount(); i++) {
			View front = getChildAt(i).findViewById(mFrontViewId);
			if (front != null) {
				front.setTranslationX(0);
			}
		}
		if (mListener != null) {
			mListener.onDismiss(new int[]{position});
		}
	}

	private View frontAt(int position) {
		// Child index is position minus the first visible position; rows off screen give a null
		// child.
		View child = getChildAt(position - getFirstVisiblePosition());
		return child == null ? null : child.findViewById(mFrontViewId);
	}

	private void animateFront(View front, float x) {
		// Non-positive times fall back to config_shortAnimTime.
		long time = mAnimationTime > 0 ? mAnimationTime : getResources().getInteger(android.R.integer.config_shortAnimTime);
		front.animate().translationX(x).setDuration(time);
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// 复用的行：只有打开的那一行保持打开，front 点击报告该行的位置
		for (int i = 0; i < getChildCount(); i++) {
			View front = getChildAt(i).findViewById(mFrontViewId);
			if (front == null) {
				continue;
			}
			final int position = getFirstVisiblePosition() + i;
			if (!(mSwiping && front == mDownFront)) {
				// Cancelled first, so an animation started for an earlier position cannot move a
				// recycled row.
				front.animate().cancel();
				front.setTranslationX(position == mOpenedPosition ? mOpenedX : 0);
			}
			// A new listener each pass captures the current position; tapping the open row closes
			// it instead of reporting a click.
			front.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOpenedPosition == position) {
						closeOpenedItems();
					} else if (mListener != null) {
						mListener.onClickFrontView(position);
					}
				}
			});
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// A new gesture clears the swipe flag, and an open row other than the touched one
				// closes at once.
				mSwiping = false;
				mDownX = ev.getX();
				mDownY = ev.getY();
				// INVALID_POSITION when the touch lands outside every row, which leaves mDownFront
				// null so no swipe can start.
				mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
				mDownFront = mDownPosition == INVALID_POSITION ? null : frontAt(mDownPosition);
				if (mOpenedPosition != INVALID_POSITION && mOpenedPosition != mDownPosition) {
					closeOpenedItems();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - mDownX;
				// Example with slop 24: dx -30 and dy 10 start a leftward swipe, while dx -30 and
				// dy 40 stay a list scroll.
				if (!mSwiping && mDownFront != null && Math.abs(dx) > mTouchSlop
						&& Math.abs(dx) > Math.abs(ev.getY() - mDownY) && canSwipe(dx)) {
					mSwiping = true;
					// Rebasing mDownX here stops the front from jumping by the slop distance when
					// the swipe starts.
					mDownX = ev.getX();
					if (getParent() != null) {
						// Keeps parents such as the pull-to-refresh container from taking over the
						// gesture mid-swipe.
						getParent().requestDisallowInterceptTouchEvent(true);
					}
					// onStartOpen fires only for a row that is not already open; dragging the open
					// row back reports nothing here.
					if (mListener != null && mOpenedPosition != mDownPosition) {
						mListener.onStartOpen(mDownPosition, mSwipeActionLeft, dx > 0);
					}
				}
				break;
		}
		// Once swiping, this returns true, so the rest of the gesture goes to onTouchEvent.
		return mSwiping || super.onInterceptTouchEvent(ev);
	}

	private boolean canSwipe(float dx) {
		// The open row may only move back toward 0.
		if (mOpenedPosition == mDownPosition) {
			// 打开的行可以滑回去
			return mOpenedX < 0 ? dx > 0 : dx < 0;
		}
		if (dx < 0) {
			return mSwipeMode == SWIPE_MODE_BOTH || mSwipeMode == SWIPE_MODE_LEFT;
		}
		return mSwipeMode == SWIPE_MODE_BOTH || mSwipeMode == SWIPE_MODE_RIGHT;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without a swipe in progress, the list scrolls normally.
		if (!mSwiping) {
			return super.onTouchEvent(ev);
		}
		// Clamp example: width 400 and mOffsetLeft 100 give leftX -300. A direction that is not
		// allowed has its bound set to 0, and the open row starts from mOpenedX rather than 0.
		float width = mDownFront.getWidth();
		float leftX = -(width - mOffsetLeft);
		float rightX = width - mOffsetRight;
		float base = mOpenedPosition == mDownPosition ? mOpenedX : 0;
		float x = base + ev.getX() - mDownX;
		x = Math.max(canSwipeLeft() ? leftX : 0, Math.min(canSwipeRight() ? rightX : 0, x));
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				mDownFront.setTranslationX(x);
				if (mListener != null) {
					mListener.onMove(mDownPosition, x);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mSwiping = false;
				// Passing half the open distance opens the row. With leftX -300, x -160 opens to
				// -300, while x -120 springs back, closing the row if it was the open one.
				if (x < 0 && x <= leftX / 2) {
					open(leftX);
				} else if (x > 0 && x >= rightX / 2) {
					open(rightX);
				} else if (mOpenedPosition == mDownPosition) {
					closeOpenedItems();
				} else {
					animateFront(mDownFront, 0);
				}
				break;
		}
		return true;
	}

	private boolean canSwipeLeft() {
		// The open row is allowed both ways, so it can be dragged back whatever the mode.
		return mOpenedPosition == mDownPosition || mSwipeMode == SWIPE_MODE_BOTH || mSwipeMode == SWIPE_MODE_LEFT;
	}

	private boolean canSwipeRight() {
		return mOpenedPosition == mDownPosition || mSwipeMode == SWIPE_MODE_BOTH || mSwipeMode == SWIPE_MODE_RIGHT;
	}

	private void open(float target) {
		// Takes over the open slot; any other open row was already closed at ACTION_DOWN.
		mOpenedPosition = mDownPosition;
		mOpenedX = target;
		animateFront(mDownFront, target);
		if (mListener != null) {
			mListener.onOpened(mDownPosition, target > 0);
		}
	}
}

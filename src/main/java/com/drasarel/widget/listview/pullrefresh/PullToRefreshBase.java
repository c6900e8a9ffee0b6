/*
 * Wraps a subclass-supplied content view in a vertical LinearLayout with a loading row above it
 * and another below it, and turns vertical drags into scroll offsets that reveal one of the two
 * rows. onInterceptTouchEvent and onTouchEvent share the drag fields. A drag starts only once the
 * finger passes the touch slop, moving mostly vertically, and only if the subclass reports that
 * the content sits at its start or end. Releasing after pulling at least one row height calls
 * startRefreshing, which pins the row in view and notifies the listener. The owner must then call
 * onRefreshComplete to scroll back and reset both rows.
 */
package com.drasarel.widget.listview.pullrefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.drasarel.sdk.R;
import com.drasarel.widget.listview.pullrefresh.internal.LoadingLayout;

/**
 * 下拉刷新/上拉加载的容器。刷新时回调 OnRefreshListener：从顶部刷新时 getScrollY() &lt;= 0，
 * 从底部加载时 getScrollY() &gt; 0。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	/**
	 * Finger travel is divided by this, so the rows follow at half speed: a 120-pixel pull scrolls
	 * 60 pixels.
	 */
	private static final float FRICTION = 2.0f;
	private T mRefreshableView;
	private FrameLayout mRefreshableViewWrapper;
	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;
	private int mLoadingSize;
	private Mode mMode = Mode.PULL_FROM_START;
	/**
	 * Which row the current drag or refresh uses; PULL_FROM_END means the footer and a positive
	 * scrollY.
	 */
	private Mode mCurrentMode = Mode.PULL_FROM_START;
	private boolean mRefreshing;
	private boolean mBeingDragged;
	/**
	 * Set by pullEvent once the pull reaches a full row height, and read on release to choose
	 * between refreshing and snapping back.
	 */
	private boolean mReleaseToRefresh;
	private boolean mScrollingWhileRefreshingEnabled;
	/**
	 * mInitialY is the origin the scroll offset is measured from. Until a drag starts, mLastY
	 * still holds the down point, so checkDragStart measures the slop from there.
	 */
	private float mInitialY;
	private float mLastY;
	private float mLastX;
	private int mTouchSlop;
	private OnRefreshListener<T> mOnRefreshListener;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		// Maps the mode only when the attribute is set, keeping the PULL_FROM_START default
		// otherwise; unknown integers also map to PULL_FROM_START.
		if (a.hasValue(R.styleable.PullToRefresh_ptrMode)) {
			mMode = Mode.mapIntToValue(a.getInteger(R.styleable.PullToRefresh_ptrMode, 0));
		}
		mScrollingWhileRefreshingEnabled = a.getBoolean(R.styleable.PullToRefresh_ptrScrollingWhileRefreshingEnabled, false);
		a.recycle();

		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableViewWrapper = new FrameLayout(context);
		mRefreshableViewWrapper.addView(mRefreshableView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// 头尾提示放在可见区之外，拖动时随滚动露出
		mLoadingSize = (int) (60 * getResources().getDisplayMetrics().density);
		mHeaderLayout = new LoadingLayout(context, false);
		mFooterLayout = new LoadingLayout(context, true);
		addViewInLayout(mHeaderLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingSize));
		// A height of 0 with weight 1 gives the wrapper all the space left after the two
		// fixed-height rows.
		addViewInLayout(mRefreshableViewWrapper, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addViewInLayout(mFooterLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingSize));
		// Negative top and bottom padding of one row height pushes the header above the visible
		// area and the footer below it, so scrollY 0 shows only the content.
		setPadding(getPaddingLeft(), -mLoadingSize, getPaddingRight(), -mLoadingSize);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	protected FrameLayout getRefreshableViewWrapper() {
		return mRefreshableViewWrapper;
	}

	public final Mode getMode() {
		return mMode;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public final void setScrollingWhileRefreshingEnabled(boolean allowScrollingWhileRefreshing) {
		mScrollingWhileRefreshingEnabled = allowScrollingWhileRefreshing;
	}

	/**
	 * 从顶部开始刷新并回调监听（重新加载，getScrollY() &lt;= 0）
	 */
	public final void setRefreshing() {
		// Ignored while already refreshing, so the listener is not called twice.
		if (!mRefreshing) {
			startRefreshing(Mode.PULL_FROM_START);
		}
	}

	/**
	 * 结束刷新，头尾提示复位
	 */
	public final void onRefreshComplete() {
		mRefreshing = false;
		mReleaseToRefresh = false;
		mCurrentMode = Mode.PULL_FROM_START;
		mHeaderLayout.reset();
		mFooterLayout.reset();
		// Scrolling to 0 hides both rows again; onReset runs afterwards so subclasses see the
		// finished reset state.
		scrollTo(0, 0);
		onReset();
	}

	/**
	 * The footer is pinned at +mLoadingSize and the header at -mLoadingSize, so the sign of
	 * getScrollY tells a listener which end triggered the refresh.
	 */
	private void startRefreshing(Mode mode) {
		mRefreshing = true;
		mCurrentMode = mode;
		if (mode == Mode.PULL_FROM_END) {
			mFooterLayout.refreshing();
			scrollTo(0, mLoadingSize);
		} else {
			onRefreshingFromStart();
		}
		// The listener is called only after the row and scroll are set, so getScrollY already
		// carries the right sign.
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
	}

	/**
	 * 从顶部刷新时显示的提示；子类可换成列表自己的头部
	 */
	protected void onRefreshingFromStart() {
		mHeaderLayout.refreshing();
		scrollTo(0, -mLoadingSize);
	}

	protected void onReset() {
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		if (!mMode.permitsPullToRefresh()) {
			return false;
		}
		// While refreshing, every touch is consumed, which blocks the content, unless scrolling
		// while refreshing is enabled; in that case touches pass through untouched.
		if (mRefreshing) {
			return !mScrollingWhileRefreshingEnabled;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mInitialY = mLastY = event.getY();
				mLastX = event.getX();
				// Each gesture starts undragged; once checkDragStart sets mBeingDragged, returning
				// true takes the rest of the gesture away from the child.
				mBeingDragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				checkDragStart(event);
				break;
		}
		return mBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (!mMode.permitsPullToRefresh()) {
			return false;
		}
		if (mRefreshing) {
			return !mScrollingWhileRefreshingEnabled;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mInitialY = mLastY = event.getY();
				mLastX = event.getX();
				// DOWN is claimed only at an edge, so this view receives the following MOVE events
				// when no child took the gesture.
				return isReadyForPullStart() || isReadyForPullEnd();
			case MotionEvent.ACTION_MOVE:
				if (!mBeingDragged) {
					checkDragStart(event);
				}
				if (mBeingDragged) {
					mLastY = event.getY();
					pullEvent();
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// On release, an armed pull refreshes in the drag's mode; a shorter pull calls
				// onRefreshComplete only to snap back and reset the labels.
				if (mBeingDragged) {
					mBeingDragged = false;
					if (mReleaseToRefresh) {
						startRefreshing(mCurrentMode);
					} else {
						onRefreshComplete();
					}
					return true;
				}
				break;
		}
		return false;
	}

	private void checkDragStart(MotionEvent event) {
		// Vertical movement wins only when it exceeds both the slop and the horizontal movement.
		// dy > 0 (finger moving down) picks the header; dy < 0 picks the footer.
		float dy = event.getY() - mLastY;
		float dx = event.getX() - mLastX;
		if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
			if (mMode.showHeaderLoadingLayout() && dy > 0 && isReadyForPullStart()) {
				mCurrentMode = Mode.PULL_FROM_START;
				mBeingDragged = true;
			} else if (mMode.showFooterLoadingLayout() && dy < 0 && isReadyForPullEnd()) {
				mCurrentMode = Mode.PULL_FROM_END;
				mBeingDragged = true;
			}
		}
	}

	private void pullEvent() {
		int scroll;
		LoadingLayout layout;
		if (mCurrentMode == Mode.PULL_FROM_END) {
			// For the footer, an upward finger gives a positive scroll, clamped at 0 so reversing
			// past the origin cannot show the header. Example: 500 - 200 = 300, divided by 2 gives
			// 150.
			scroll = Math.round(Math.max(mInitialY - mLastY, 0) / FRICTION);
			layout = mFooterLayout;
		} else {
			// min(..., 0) keeps the header scroll zero or negative; pulling down 400 pixels gives
			// -200.
			scroll = Math.round(Math.min(mInitialY - mLastY, 0) / FRICTION);
			layout = mHeaderLayout;
		}
		scrollTo(0, scroll);
		// With mLoadingSize 180, a scroll of -200 arms the refresh and -150 does not.
		mReleaseToRefresh = Math.abs(scroll) >= mLoadingSize;
		if (mReleaseToRefresh) {
			layout.releaseToRefresh();
		} else {
			layout.pullToRefresh();
		}
	}

	public static enum Mode {
		DISABLED(0x0), PULL_FROM_START(0x1), PULL_FROM_END(0x2), BOTH(0x3), MANUAL_REFRESH_ONLY(0x4);

		private int mIntValue;

		Mode(int modeInt) {
			mIntValue = modeInt;
		}

		/**
		 * Unknown values fall back to PULL_FROM_START instead of throwing.
		 */
		static Mode mapIntToValue(int modeInt) {
			for (Mode value : Mode.values()) {
				if (modeInt == value.mIntValue) {
					return value;
				}
			}
			return PULL_FROM_START;
		}

		boolean permitsPullToRefresh() {
			// MANUAL_REFRESH_ONLY blocks pulls by touch, but setRefreshing still works because it
			// never checks the mode.
			return !(this == DISABLED || this == MANUAL_REFRESH_ONLY);
		}

		boolean showHeaderLoadingLayout() {
			// With BOTH, each drag picks one row by its direction.
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean showFooterLoadingLayout() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public static interface OnRefreshListener<V extends View> {
		public void onRefresh(final PullToRefreshBase<V> refreshView);
	}
}

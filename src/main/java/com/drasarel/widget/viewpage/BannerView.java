/*
 * Wraps an inflated ViewPager with a dot indicator and a title. setAdapter builds one dot per page
 * and starts play. mPlayTask advances one page, wrapping to the first, and then calls play, which
 * removes any pending post before posting again, so at most one tick is queued. Posting happens
 * only while the view is attached: onAttachedToWindow restarts the cycle and onDetachedFromWindow
 * stops it. Page selections update the dots and title, then go to the external listener.
 */
package com.drasarel.widget.viewpage;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasarel.sdk.R;

/**
 * 轮播图：内部是一个 ViewPager，下方圆点指示当前页；默认自动轮播，最后一页之后回到第一页
 */
public class BannerView extends RelativeLayout {
	/**
	 * Milliseconds between automatic page changes.
	 */
	private static final long INTERVAL = 4000;
	private ViewPager mViewPager;
	private LinearLayout mIndicator;
	private TextView mTitle;
	private boolean mAutoPlay = true;
	private ViewPager.OnPageChangeListener mOnPageChangeListener;
	private Handler mHandler = new Handler();
	/**
	 * Example: with 3 pages, page 2 goes to (2 + 1) % 3 = 0. With no adapter or a single page it
	 * does not move but still reposts, and once mAutoPlay is false play posts nothing, which ends
	 * the loop.
	 */
	private Runnable mPlayTask = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = mViewPager.getAdapter();
			if (mAutoPlay && adapter != null && adapter.getCount() > 1) {
				mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % adapter.getCount());
			}
			play();
		}
	};

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.drasarel_banner, this);
		mViewPager = (ViewPager) findViewById(R.id.banner_viewpager);
		mIndicator = (LinearLayout) findViewById(R.id.banner_indicator);
		mTitle = (TextView) findViewById(R.id.banner_title);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BannerView);
		// android:gravity on the view positions the dots; the default is centered.
		mIndicator.setGravity(a.getInt(R.styleable.BannerView_android_gravity, Gravity.CENTER));
		a.recycle();
		// This class keeps the pager's page listener for itself and forwards each event; outside
		// code should use this class's setOnPageChangeListener so the indicator keeps updating.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (mOnPageChangeListener != null) {
					mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				updateIndicator(position);
				if (mOnPageChangeListener != null) {
					mOnPageChangeListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (mOnPageChangeListener != null) {
					mOnPageChangeListener.onPageScrollStateChanged(state);
				}
			}
		});
	}

	public void setAdapter(PagerAdapter adapter) {
		mViewPager.setAdapter(adapter);
		mIndicator.removeAllViews();
		// 8dp dots with a 4dp margin on every side.
		int size = (int) (8 * getResources().getDisplayMetrics().density);
		// The adapter must not be null. The dot count is fixed here, so pages added later get no
		// dots.
		for (int i = 0; i < adapter.getCount(); i++) {
			View dot = new View(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(size / 2, size / 2, size / 2, size / 2);
			mIndicator.addView(dot, lp);
		}
		updateIndicator(mViewPager.getCurrentItem());
		// Restarts the timer, so the first automatic change comes a full interval after the
		// adapter is set.
		play();
	}

	/**
	 * 圆点指示器（和标题）是否显示
	 */
	public void setIndicatorVisibility(int visibility) {
		mIndicator.setVisibility(visibility);
		mTitle.setVisibility(visibility);
	}

	/**
	 * 是否自动轮播，默认开启
	 */
	public void setAutoPlay(boolean autoPlay) {
		mAutoPlay = autoPlay;
		// Turning it off cancels the pending tick; turning it on schedules one if the view is
		// attached.
		play();
	}

	/**
	 * 页面切换监听，页码即适配器中的位置
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mOnPageChangeListener = listener;
	}

	private void updateIndicator(int position) {
		for (int i = 0; i < mIndicator.getChildCount(); i++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			// Opaque white marks the current page; the other dots are half-transparent black.
			dot.setColor(i == position ? 0xFFFFFFFF : 0x80000000);
			mIndicator.getChildAt(i).setBackgroundDrawable(dot);
		}
		PagerAdapter adapter = mViewPager.getAdapter();
		// No title when there is no adapter or the position is past the last page.
		CharSequence title = adapter == null || position >= adapter.getCount() ? null : adapter.getPageTitle(position);
		mTitle.setText(title);
	}

	private void play() {
		mHandler.removeCallbacks(mPlayTask);
		// The window token is null before attachment, so a detached banner never queues ticks.
		if (mAutoPlay && getWindowToken() != null) {
			mHandler.postDelayed(mPlayTask, INTERVAL);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		play();
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(mPlayTask);
		super.onDetachedFromWindow();
	}
}

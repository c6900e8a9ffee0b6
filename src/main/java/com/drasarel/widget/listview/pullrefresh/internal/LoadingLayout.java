/*
 * A hint row inflated from a layout that holds an image, a progress bar, a main text and a sub
 * text. The pull container calls pullToRefresh, releaseToRefresh and refreshing as a drag moves
 * through its states, then calls reset when it ends. fromEnd only chooses between the bottom and
 * the top set of label strings. The label setters store new text without touching the views, so a
 * change appears at the next state call.
 */
package com.drasarel.widget.listview.pullrefresh.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drasarel.sdk.R;
import com.drasarel.widget.listview.pullrefresh.ILoadingLayout;

/**
 * 下拉刷新/上拉加载的提示行：文字随状态变化，刷新时显示进度
 */
public class LoadingLayout extends FrameLayout implements ILoadingLayout {
	private ImageView mHeaderImage;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderText;
	private TextView mSubHeaderText;
	private CharSequence mPullLabel;
	private CharSequence mRefreshingLabel;
	private CharSequence mReleaseLabel;

	/**
	 * @param fromEnd true 为列表底部的上拉提示
	 */
	public LoadingLayout(Context context, boolean fromEnd) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.drasarel_pull_to_refresh_header_vertical, this);
		mHeaderImage = (ImageView) findViewById(R.id.pull_to_refresh_image);
		mHeaderProgress = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
		mHeaderText = (TextView) findViewById(R.id.pull_to_refresh_text);
		mSubHeaderText = (TextView) findViewById(R.id.pull_to_refresh_sub_text);
		mPullLabel = context.getString(fromEnd ? R.string.pull_to_refresh_from_bottom_pull_label : R.string.pull_to_refresh_pull_label);
		mRefreshingLabel = context.getString(fromEnd ? R.string.pull_to_refresh_from_bottom_refreshing_label : R.string.pull_to_refresh_refreshing_label);
		mReleaseLabel = context.getString(fromEnd ? R.string.pull_to_refresh_from_bottom_release_label : R.string.pull_to_refresh_release_label);
		// Starts in the idle state: pull label shown, progress hidden, image visible only if it
		// has a drawable.
		reset();
	}

	public void pullToRefresh() {
		mHeaderText.setText(mPullLabel);
	}

	public void releaseToRefresh() {
		mHeaderText.setText(mReleaseLabel);
	}

	public void refreshing() {
		mHeaderText.setText(mRefreshingLabel);
		// The spinner replaces the image here, and only reset hides the spinner again.
		mHeaderImage.setVisibility(View.GONE);
		mHeaderProgress.setVisibility(View.VISIBLE);
	}

	public void reset() {
		mHeaderText.setText(mPullLabel);
		// Set to GONE when there is no drawable, so an empty image takes no space.
		mHeaderImage.setVisibility(mHeaderImage.getDrawable() == null ? View.GONE : View.VISIBLE);
		mHeaderProgress.setVisibility(View.GONE);
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		mSubHeaderText.setText(label);
		// A null or empty label hides the sub text line.
		mSubHeaderText.setVisibility(label == null || label.length() == 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setLoadingDrawable(Drawable drawable) {
		mHeaderImage.setImageDrawable(drawable);
		mHeaderImage.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		// Only stored; it is shown at the next pullToRefresh or reset call.
		mPullLabel = pullLabel;
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		mReleaseLabel = releaseLabel;
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		mHeaderText.setTypeface(tf);
	}
}

/*
 * Builds its whole view in code: a translucent full-screen dialog with a dimmed root that closes
 * it on tap, and a bottom panel of buttons that setAdapter fills. Every button and the root share
 * one click handler. The item index travels in each button's tag, with -1 for cancel, and the root
 * has no tag, so only real items reach the listener. The dialog is dismissed before the listener
 * runs.
 */
package com.drasarel.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 底部弹出的选项菜单：点选一项回调其下标后关闭；点“取消”或空白处只关闭，不回调
 */
public class ActionSheet extends Dialog implements View.OnClickListener {
	private LinearLayout mPanel;
	private OnSheetItemClickListener mListener;

	public ActionSheet(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		FrameLayout root = new FrameLayout(context);
		root.setBackgroundDrawable(new ColorDrawable(0x80000000));
		root.setOnClickListener(this);
		mPanel = new LinearLayout(context);
		mPanel.setOrientation(LinearLayout.VERTICAL);
		// A clickable panel swallows taps on its padding and the gaps between buttons, so they do
		// not reach the root and close the sheet.
		mPanel.setClickable(true);
		int padding = dp(10);
		mPanel.setPadding(padding, padding, padding, padding);
		root.addView(mPanel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		setContentView(root);
	}

	/**
	 * 设置选项，最后自动加一个“取消”
	 */
	public void setAdapter(String[] items) {
		// Clears the old buttons so that calling setAdapter again replaces the items instead of
		// adding to them.
		mPanel.removeAllViews();
		for (int i = 0; i < items.length; i++) {
			mPanel.addView(createButton(items[i], i, 0xFF007AFF, 0));
		}
		mPanel.addView(createButton("取消", -1, 0xFFFF3B30, dp(8)));
	}

	public void setOnSheetItemClickListener(OnSheetItemClickListener listener) {
		mListener = listener;
	}

	private Button createButton(String text, int position, int textColor, int marginTop) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setTextColor(textColor);
		button.setBackgroundColor(0xFFF7F7F7);
		button.setTag(position);
		button.setOnClickListener(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
		// Items get a 1-pixel top margin, which leaves a thin line of the dimmed background
		// between them; cancel gets the larger gap passed in.
		lp.setMargins(0, marginTop == 0 ? 1 : marginTop, 0, 0);
		button.setLayoutParams(lp);
		return button;
	}

	private int dp(int value) {
		// Converts dp to pixels by screen density and truncates the result; for example, 48 at
		// density 2.75 gives 132.
		return (int) (value * getContext().getResources().getDisplayMetrics().density);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		Object tag = v.getTag();
		if (tag instanceof Integer && (Integer) tag >= 0 && mListener != null) {
			mListener.onItemClick(v, (Integer) tag);
		}
	}

	public interface OnSheetItemClickListener {
		void onItemClick(View v, int position);
	}
}

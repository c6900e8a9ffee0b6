/*
 * A four-button bottom tab bar inflated from bottom_bar. Button clicks go through
 * setSelectedIndex, which maps a 0–3 index or a button id to a position, asks the
 * OnItemChangedListener, and then selects one button unless the listener refuses. The bar
 * registers with the default EventBus when it is built and unregisters when it is detached; each
 * NewMessageEvent shows or hides the red dot from a stored flag. showIndicate and hideIndicate
 * control a separate number badge.
 */
package com.drasarel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasarel.FinalKit;
import com.drasarel.FinalView;
import com.drasarel.core.xutils.view.annotation.ViewInject;
import com.drasarel.core.xutils.view.annotation.event.OnClick;
import com.drasarel.kgz.R;
import com.drasarel.kgz.event.NewMessageEvent;

import de.greenrobot.event.EventBus;

public class BottomBar extends LinearLayout implements View.OnClickListener {
	@SuppressWarnings("unused")
	private static final String LOG_TAG = BottomBar.class.getSimpleName();
	@ViewInject(R.id.btn_item_one) private Button btnOne;
	@ViewInject(R.id.btn_item_two) private Button btnTwo;
	@ViewInject(R.id.btn_item_three) private Button btnThree;
	@ViewInject(R.id.btn_item_four) private Button btnFour;
	@ViewInject(R.id.tv_warming) private TextView tvIndicate;
	@ViewInject(R.id.red_warning) private View red_warning;
	private OnItemChangedListener onItemChangedListener;

	public BottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public BottomBar(Context context) {
		super(context);
		init();
	}
	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so its layout params are set by hand (weight 1) before addView.
		View layout = inflater.inflate(R.layout.bottom_bar, null);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
		FinalView.inject(this, layout);
		addView(layout);
		// Pairs with the unregister in onDetachedFromWindow; without that pairing, the bus would
		// keep receiving events for a dead view.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		// The bar leaves the window when its activity is destroyed.
		EventBus.getDefault().unregister(this);
		super.onDetachedFromWindow();
	}

	@Override
	@OnClick({R.id.btn_item_one, R.id.btn_item_two, R.id.btn_item_three, R.id.btn_item_four})
	public void onClick(View v) {
		// Passes the button's id, which setSelectedIndex accepts in place of a 0–3 index.
		setSelectedIndex(v.getId());
	}

	/**
	 * 选中第几个按钮
	 * @param index 0~3 或按钮的 id
	 */
	public void setSelectedIndex(int index) {
		// Stays 0 for any value that matches no case, so setSelectedIndex(7) selects the first
		// tab.
		int position = 0;
		switch (index) {
			case 0:
			case R.id.btn_item_one:
				position = 0;
				break;
			case 1:
			case R.id.btn_item_two:
				position = 1;
				break;
			case 2:
			case R.id.btn_item_three:
				position = 2;
				break;
			case 3:
			case R.id.btn_item_four:
				position = 3;
				break;
		}
		/**
		 * 监听器返回false时，不切换选中状态
		 */
		boolean result = false;
		if (onItemChangedListener != null) {
			// result is inverted: it becomes true only when the listener returns false, which
			// vetoes the change. With no listener, the switch always goes ahead.
			result = !onItemChangedListener.onItemChanged(position);
		}
		if (!result) {
			// Clears every button first, so at most one is selected afterwards.
			clearState();
			if (position == 0) {
				btnOne.setSelected(true);
			} else if (position == 1) {
				btnTwo.setSelected(true);
			} else if (position == 2) {
				btnThree.setSelected(true);
			} else if (position == 3) {
				btnFour.setSelected(true);
			}
		}
	}

	private void clearState() {
		btnOne.setSelected(false);
		btnTwo.setSelected(false);
		btnThree.setSelected(false);
		btnFour.setSelected(false);
	}

	public void showIndicate(int value) {
		// Shows the raw number, so 5 displays "5"; no cap is applied.
		tvIndicate.setText(String.valueOf(value));
		tvIndicate.setVisibility(View.VISIBLE);
	}

	public void hideIndicate() {
		tvIndicate.setVisibility(View.GONE);
	}

	public void setOnItemChangedListener(OnItemChangedListener onItemChangedListener) {
		this.onItemChangedListener = onItemChangedListener;
	}
	public interface OnItemChangedListener {
		/**
		 * 返回false，则不切换选中状态
		 * @param index
		 * @return
		 */
		public boolean onItemChanged(int index);
	}

	/**
	 * EventBus calls this on the main thread. The event itself is ignored, and the dot follows the
	 * stored "have_new_message" flag, hidden by default.
	 */
	public void onEventMainThread(NewMessageEvent event) {
		boolean hasNewMessage = FinalKit.fetchBoolean("have_new_message", false);
		red_warning.setVisibility(hasNewMessage ? View.VISIBLE : View.GONE);
	}
}

/*
 * A cascading wheel picker shown in a popup. with() sets the static wheel count and instance, and
 * init inflates one WheelView per level and starts loading level 0. fillData asks the Producer for
 * a level's items, given the parent item, on a shared background thread; handleMessage places them
 * on that level's wheel, picks a default through the Comparer, and requests the next level with
 * the chosen item, so one load cascades down every level. When any wheel except the last stops on
 * an item, the levels after it reload. OK passes the selected items to the callback, and both
 * buttons close all popups.
 */
package com.drasarel.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasarel.kgz.R;
import com.drasarel.util.PopupUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MultiPicker<T> extends LinearLayout implements View.OnClickListener, Handler.Callback {
	/**
	 * 层级数（滚轮个数）
	 */
	private static int mCount = 0;
	private static MultiPicker instance;
	/**
	 * A single thread shared by all pickers, so produce calls run one at a time, in submission
	 * order.
	 */
	private static final ExecutorService PRODUCER = Executors.newSingleThreadExecutor();
	private Producer<T> mProducer;
	private List<WheelView> wheelViews = new ArrayList<>();
	private LayoutInflater mLayoutInflater;
	private T[] defaultValues; // 默认选中值
	/**
	 * Handler(Callback) binds to the looper of the thread that builds the picker, so handleMessage
	 * runs on that thread.
	 */
	private Handler mHandler = new Handler(this);
	private CallBack<T> mCallback;
	private Comparer<T> mComparer;
	private String mTitle;
	private TextView picker_title;
	public MultiPicker(Context context) {
		super(context);
	}

	public MultiPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The count is assigned before init so that init builds that many wheels.
	 */
	public static <T> MultiPicker  with(Context context, Producer<T> producer, int count) {
		mCount = count;
		instance = new MultiPicker<>(context);
		instance.mProducer = producer;
		instance.init();
		return instance;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.picker_ok && mCallback != null) {
			mCallback.onResult(getSelected());
		}
		PopupUtil.closeAll();
	}

	private void init() {
		mLayoutInflater = LayoutInflater.from(getContext());
		mLayoutInflater.inflate(R.layout.dialog_wheel_picker, this);
		picker_title = (TextView) findViewById(R.id.picker_title);
		findViewById(R.id.picker_cancel).setOnClickListener(this);
		findViewById(R.id.picker_ok).setOnClickListener(this);
		LinearLayout container = (LinearLayout) findViewById(R.id.picker_container);
		for (int i = 0; i < mCount; i++) {
			WheelView wheelView = (WheelView) mLayoutInflater.inflate(R.layout.item_wheel_piker, null);
			LinearLayout.LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
			container.addView(wheelView, lp);
			wheelView.setTag(i);
			wheelViews.add(wheelView);
			// The last wheel gets no listener, because no level follows it to reload.
			if (i < (mCount - 1)) {
				wheelView.setOnSelectListener(mOnSelectListener);
			}
		}
		fillData(0, null);
	}

	private WheelView.OnSelectListener mOnSelectListener = new WheelView.OnSelectListener() {
		@Override
		public void endSelect(WheelView wheelView, int index, Object value) {
			// The tag is the wheel's level, so stopping on level 1 reloads level 2 with the chosen
			// value as parent.
			fillData((Integer)wheelView.getTag() + 1, (T)value);
		}

		@Override
		public void selecting(WheelView wheelView, int index, Object value) {
		}
	};

	@Override
	public boolean handleMessage(Message msg) {
		// produce must return a non-null list, since list.size() is called on it.
		List<T> list = (List<T>) msg.obj;
		int index = msg.what;
		WheelView wheelView = wheelViews.get(index);
		wheelView.setData(list);
		if (list.size() > 0) {
			// Stays 0 when there is no Comparer or no item matches. For [A, B, C] where
			// compare(level, B) is true, B at index 1 is chosen.
			int selectedIndex = 0;
			if (mComparer != null) {
				for (int i = 0; i < list.size(); i++) {
					if (mComparer.compare(index, list.get(i))) {
						selectedIndex = i;
						break;
					}
				}
			}
			wheelView.setDefault(selectedIndex);
		}
		// The cascade stops at the last level. With an empty list no default is set, but the next
		// level is still requested.
		if (index < (mCount - 1)) {
			fillData(index + 1, (T) wheelView.getSelectedItem());
		}
		return true;
	}

	/**
	 * produce runs on one background thread, in call order, so results reach mHandler in the
	 * order the wheels changed. mHandler runs handleMessage on the thread that built the picker,
	 * so views are touched only there.
	 */
	private void fillData(final int index, final T father) {
		PRODUCER.execute(new Runnable() {
			@Override
			public void run() {
				Message msg = mHandler.obtainMessage();
				msg.what = index;
				// produce runs on the background thread and may block; its list travels to
				// handleMessage as msg.obj.
				msg.obj = mProducer.produce(index, father);
				msg.sendToTarget();
			}
		});
	}

	public List<T> getSelected() {
		List<T> result = new ArrayList<>();
		for (WheelView wheel : wheelViews) {
			// Wheels with nothing selected are skipped, so the result can be shorter than the
			// wheel count.
			if (wheel.getSelectedItem() != null) {
				result.add((T)wheel.getSelectedItem());
			}
		}
		return result;
	}

	public interface CallBack<T> {
		void onResult(List<T> result);
	}

	public interface Comparer<T> {
		boolean compare(int index, T value);
	}

	public interface Producer<T> {
		List<T> produce(int index, T father);
	}

	public MultiPicker setSelected(T... selected) {
		// The values are kept only when one is given per wheel; any other length is ignored.
		if (selected != null && selected.length == mCount) {
			this.defaultValues = selected;
		}

		return instance;
	}

	public MultiPicker setTitle(String title) {
		this.mTitle = title;
		// Works because with() has already run init, which found picker_title.
		picker_title.setText(mTitle);
		return instance;
	}

	public MultiPicker<T> callback(CallBack<T> callback) {
		mCallback = callback;
		return instance;
	}

	public MultiPicker<T> compare(Comparer<T> comparer) {
		mComparer = comparer;
		return instance;
	}

	public void show() {
		// The context must be an Activity for the cast; the shown content is the static instance.
		PopupUtil.make((Activity) getContext())
				.setFillType(LayoutParams.MATCH_PARENT)
				.setAnimationStyle(R.anim.drasarel_popup_fade_in)
				.setGravity(Gravity.CENTER)
				.setContentView(instance)
				.show();
	}
}

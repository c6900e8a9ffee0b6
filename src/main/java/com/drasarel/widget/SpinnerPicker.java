/*
 * Builds an AlertDialog holding a row of count linked spinners, where each level's items are
 * produced from the item selected one level up. Each request runs the Producer on a new thread and
 * posts the result back as a Message whose what is the level; handleMessage then fills that
 * spinner on the handler's thread. Selecting in any spinner except the last requests the next
 * level, so choices cascade along the row. The OK button passes the selected positions and items
 * to the callback.
 */
package com.drasarel.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.drasarel.kgz.R;

import java.util.ArrayList;
import java.util.List;

public class SpinnerPicker<T> extends Handler {
	private static SpinnerPicker instance;
	/**
	 * Number of spinners, fixed at construction; getSelectedPosition sizes its array by this
	 * value.
	 */
	private int mCount = 0;
	private CallBack<T> callback;
	private String mTitle;
	private Context mContext;
	private List<Spinner> viewList = new ArrayList<Spinner>();
	private Producer<T> mProducer;
	/**
	 * Default position per level, applied when that level's list arrives, so it must be set before
	 * the results come back.
	 */
	private int[] mSelected;
	private LinearLayout container;
	private AlertDialog.Builder builder;

	/**
	 * The no-argument Handler constructor binds to the calling thread's Looper, so build this on a
	 * thread with a Looper, normally the UI thread, where the spinners are filled.
	 */
	public SpinnerPicker(String title, int count, Context context) {
		mCount = count;
		mTitle = title;
		mContext = context;
		init();
	}

	/**
	 * 使用此方法调用类
	 * 
	 * @param context
	 * @return SpinnerPicker
	 * @param producer
	 */
	public static <T> SpinnerPicker with(Context context, String title, int count, Producer<T> producer) {
		instance = new SpinnerPicker<T>(title, count, context);
		instance.mProducer = producer;

		return instance;
	}

	private AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The tag is the spinner's level, so a pick at level i asks the producer for level i+1
			// with the picked item as parent.
			int index = (Integer) parent.getTag();
			updateLinkage(index + 1, (T) viewList.get(index).getSelectedItem());
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	};

	/**
	 * 创建单个联动下拉框
	 *
	 * @return
	 */
	private Spinner createSpinner(int tag) {

		Spinner spinner = new Spinner(mContext);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, (int) mContext.getResources().getDimension(R.dimen.spinner_height));
		params.weight = 1;
		spinner.setLayoutParams(params);
		spinner.setTag(tag);
		// Stays disabled until handleMessage gives it a non-empty list.
		spinner.setEnabled(false);
		return spinner;
	}

	private void init() {
		builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mTitle);
		container = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.spinner_picker, null);
		builder.setView(container);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				int[] positions = getSelectedPosition();
				List<T> items = getSelectedItem();
				// getSelectedPosition always returns an array of length mCount, so this passes
				// when mCount > 0 and at least one spinner has a selected item; the callback then
				// receives freshly recomputed values.
				if (callback != null && (positions != null && positions.length > 0 && items != null && items.size() > 0)) {
					callback.onResult(getSelectedPosition(), getSelectedItem());
				}
			}
		});
		builder.setNegativeButton("取消", null);
		for (int i = 0; i < mCount; i++) {
			Spinner s = createSpinner(i);
			viewList.add(s);
			container.addView(s);
			// The last spinner gets no listener because there is no next level to fill.
			if (i < mCount - 1) {
				s.setOnItemSelectedListener(listener);
			}
		}
		// Level 0 is requested with a null parent.
		updateLinkage(0, null);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		int index = msg.what;
		List<T> list = (List<T>) msg.obj;

		// A null or empty result leaves that spinner unchanged.
		if (list != null && list.size() > 0) {

			ArrayAdapter<T> adapter = new ArrayAdapter<T>(mContext, R.layout.simple_spinner_item, list);

			Spinner spinner = viewList.get(index);
			spinner.setAdapter(adapter);
			spinner.setEnabled(true);

			// A default applies only when it is in range; for example, mSelected {2, 5} with a
			// 3-item list at level 1 selects index 2 at level 0 and leaves level 1 at its default.
			if (mSelected != null && mSelected.length > index && mSelected[index] < spinner.getCount()) {
				spinner.setSelection(mSelected[index]);
			}
		}
	}

	/**
	 * 更新内容
	 *
	 * @param index
	 * @param father
	 */
	private void updateLinkage(final int index, final T father) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = obtainMessage();
				msg.what = index;
				// produce runs off the handler's thread, so it may block but must not touch views.
				msg.obj = mProducer.produce(index, father);
				msg.sendToTarget();
			}
		}).start();
	}

	public List<T> getSelectedItem() {
		List<T> result = new ArrayList<T>();

		for (Spinner spinner : viewList) {
			// Levels with no selected item are skipped, so the list can be shorter than the
			// spinner count and its indexes need not match the levels.
			T selecteditem = (T) spinner.getSelectedItem();
			if (selecteditem != null) {
				result.add(selecteditem);
			}
		}

		return result;
	}

	public int[] getSelectedPosition() {
		int[] result = new int[mCount];

		for (int i = 0; i < mCount; i++) {
			int index = viewList.get(i).getSelectedItemPosition();
			// A spinner with no selection keeps the array's default 0, the same value as a real
			// first-item pick.
			if (index >= 0) {
				result[i] = index;
			}
		}

		return result;
	}

	/**
	 * 设置默认选中项
	 * 
	 * @param selected
	 *            数组，为空是全部是第一项，个数少于选择总数，少的位置必为第一项
	 * @return SpinnerPicker
	 */
	public SpinnerPicker<T> setSelected(int[] selected) {
		mSelected = selected;
		return instance;
	}

	/**
	 * 设置回调
	 * 
	 * @param callback
	 * @return SpinnerPicker
	 */
	public SpinnerPicker<T> callback(CallBack<T> callback) {
		this.callback = callback;
		return instance;
	}

	public void show() {
		builder.create().show();
	}

	/**
	 * 回调接口
	 * 
	 * @param <T>
	 * 
	 */
	public interface CallBack<T> {

		void onResult(int[] positions, List<T> items);
	}

	/**
	 * 链式列表生成接口
	 * 
	 * @param <T>
	 * 
	 */
	public interface Producer<T> {

		/**
		 * depth is the spinner level starting at 0; parent is null for level 0 and otherwise the
		 * item picked one level up.
		 */
		List<T> produce(int depth, T parent);
	}

}

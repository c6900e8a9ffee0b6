/*
 * Shows a popup listing the filter options of one category, loaded from the local "kgz.db"
 * database, and reports the tapped row through a callback. The static with() factory builds the
 * view and stores the type, parent and anchor. It then runs init(), which inflates the layout,
 * injects the views, checks the radio button whose id equals the type and queries the table for
 * that category. Callers chain callback() and then show(), which hands the view to PopupUtil.
 * Tapping a row reports that row and closes all popups, while the close listener reports a null
 * selection.
 */
package com.drasarel.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.drasarel.FinalDb;
import com.drasarel.FinalKit;
import com.drasarel.FinalView;
import com.drasarel.core.xutils.db.sqlite.Selector;
import com.drasarel.core.xutils.db.sqlite.WhereBuilder;
import com.drasarel.core.xutils.exception.DbException;
import com.drasarel.core.xutils.view.annotation.ViewInject;
import com.drasarel.core.xutils.view.annotation.event.OnItemClick;
import com.drasarel.kgz.R;
import com.drasarel.kgz.adapter.FilterAdapter;
import com.drasarel.kgz.entity.Attribute;
import com.drasarel.kgz.entity.Position;
import com.drasarel.kgz.entity.Salary;
import com.drasarel.kgz.entity.Welfare;
import com.drasarel.util.PopupUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 统一筛选弹窗
 * 
 */
public class PopupFilter extends LinearLayout {

	/**
	 * Holds the newest instance made by with(); callback() returns this field rather than the
	 * receiver, so chaining works on the most recently built popup.
	 */
	private static PopupFilter instance;
	@ViewInject(R.id.list_view)
	private ListView list_view;
	@ViewInject(R.id.filter_type)
	private RadioGroup filter_type;
	private FilterAdapter mFilterAdapter;
	private FinalDb db;
	/**
	 * Rows of whichever table init() queried, in the order given to the adapter, so a list
	 * position can index it directly on click.
	 */
	private List<?> mList;
	private CallBack callback;
	private View mAnchor;
	/**
	 * A radio button id from the dialog_filter layout; init() checks that button and then branches
	 * on the checked id.
	 */
	private int mType;
	private String mParent;

	public PopupFilter(Context context) {
		super(context);
	}

	public PopupFilter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 使用此方法调用类
	 * 
	 * @param context
	 * @return PopupFilter
	 */
	public static PopupFilter with(Context context, int type, View anchor, String parent) {
		instance = new PopupFilter(context);
		instance.mType = type;
		instance.mParent = parent;
		instance.mAnchor = anchor;
		instance.init();
		return instance;
	}

	@SuppressWarnings("static-access")
	private void init() {
		try {
			db = FinalDb.create(getContext(), FinalKit.getDiskCacheDir("database"), "kgz.db");
			LayoutInflater.from(getContext()).inflate(R.layout.dialog_filter, this);
			FinalView.inject(this);

			// The query follows the checked button id; an id that matches none of the four cases
			// leaves mList null.
			filter_type.check(mType);
			switch (filter_type.getCheckedRadioButtonId()) {
			case R.id.filter_job:
				// The job category lists level-1 positions, narrowed by ParentID when a non-blank
				// parent is given; for example, parent "7" gives level = 1 and ParentID = 7.
				WhereBuilder b = WhereBuilder.b("level", "=", "1");
				if(StringUtils.isNotBlank(mParent)) {
					b.and("ParentID", "=" ,mParent);
				}
				mList = db.findAll(Selector.from(Position.class).where(b));
				break;
			case R.id.filter_salary:
				mList = db.findAll(Salary.class);
				break;
			case R.id.filter_welfare:
				mList = db.findAll(Welfare.class);
				break;
			case R.id.filter_attribute:
				mList = db.findAll(Attribute.class);
				break;
			}

			mFilterAdapter = new FilterAdapter(mList);

			list_view.setAdapter(mFilterAdapter);
		} catch (DbException e) {
			// Any database error skips the remaining steps, so the adapter is never set and the
			// list shows nothing.
			e.printStackTrace();
		}
	}

	@OnItemClick(R.id.list_view)
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

		// The callback receives the checked category id together with the tapped row; all popups
		// then close whether or not a callback is set.
		if (callback != null) {
			callback.onResult(filter_type.getCheckedRadioButtonId(), mList.get(position));
		}

		PopupUtil.closeAll();
	}

	/**
	 * 设置回调
	 * 
	 * @param callback
	 * @return PopupFilter
	 */
	public PopupFilter callback(CallBack callback) {
		this.callback = callback;
		return instance;
	}

	/**
	 * 展示弹窗
	 * 
	 */
	public void show() {

		PopupUtil.make((Activity) getContext()).setOnCloseListener(new PopupUtil.OnCloseListener() {

			@Override
			public void onClose() {
				// Reports the checked category with a null selection.
				if (callback != null) {
					callback.onResult(filter_type.getCheckedRadioButtonId(),null);
				}
			}
		}).setContentView(instance).setFillType(LayoutParams.MATCH_PARENT).setAnimationStyle(R.anim.slide_in_from_top).setAnchor(mAnchor).show();
	}

	/**
	 * 回调接口
	 * 
	 */
	public interface CallBack {

		/**
		 * type is a radio button id from the layout; selected is a row of that category's entity
		 * class, or null from the close listener.
		 */
		void onResult(int type, Object selected);
	}

}

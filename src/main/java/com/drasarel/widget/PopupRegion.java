/*
 * A two-column region picker. The left list holds level-1 hotspots, and the right list holds the
 * level-2 hotspots whose parent path matches the item chosen on the left. with() stores the
 * anchor, the city PY and the region code, then runs init(). init() fills both columns and
 * preselects the left item whose code equals the region code, or the first item if none does. A
 * left tap reloads the right column, or ends the pick when the item's code is blank. A right tap
 * reports a two-element list and closes the popup, and the close listener reports null.
 */
package com.drasarel.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.drasarel.FinalDb;
import com.drasarel.FinalKit;
import com.drasarel.FinalView;
import com.drasarel.core.xutils.db.sqlite.Selector;
import com.drasarel.core.xutils.db.sqlite.WhereBuilder;
import com.drasarel.core.xutils.exception.DbException;
import com.drasarel.core.xutils.view.annotation.ViewInject;
import com.drasarel.core.xutils.view.annotation.event.OnItemClick;
import com.drasarel.kgz.R;
import com.drasarel.kgz.adapter.AreaAdapter;
import com.drasarel.kgz.entity.Hotspot;
import com.drasarel.util.PopupUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 区域选择弹窗
 * 
 */
public class PopupRegion extends LinearLayout {

	private static PopupRegion instance;
	@ViewInject(R.id.lv_menu)
	private ListView menuLv;
	@ViewInject(R.id.lv_subject)
	private ListView subjectLv;
	private AreaAdapter menuAdapter;
	private AreaAdapter subjectAdapter;
	private FinalDb db;
	private CallBack callback;
	private View mAnchor;
	private String city;
	/**
	 * Code of the first-column hotspot to preselect; if no row matches, index 0 is used.
	 */
	private String region;

	public PopupRegion(Context context) {
		super(context);
	}

	public PopupRegion(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 使用此方法调用类
	 * 
	 * @param context
	 * @return PopupRegion
	 */
	public static PopupRegion with(Context context, String cityPY, String regionCode, View anchor) {
		instance = new PopupRegion(context);
		instance.mAnchor = anchor;
		instance.city = cityPY;
		instance.region = regionCode;
		instance.init();
		return instance;
	}

	private void init() {
		db = FinalDb.create(getContext(), FinalKit.getDiskCacheDir("database"), "kgz.db");
		LayoutInflater.from(getContext()).inflate(R.layout.dialog_region, this);
		FinalView.inject(this);

		menuAdapter = new AreaAdapter(getContext());
		// The first column lists level-1 hotspots, limited to the city's children when the PY of
		// a known city is given.
		List<Hotspot> firstList = allocateData(null);
		menuAdapter.setData(firstList);
		menuLv.setAdapter(menuAdapter);

		subjectAdapter = new AreaAdapter(getContext());
		subjectAdapter.checked(-1);
		int selected = 0;

		// Matches by calling getCode().equals(region), so a null region matches no row and the
		// selection stays at index 0.
		for (int i = 0; i < firstList.size(); i++) {
			Hotspot hotspot = firstList.get(i);
			if (hotspot.getCode().equals(region)) {
				selected = i;
				break;
			}
		}
		menuAdapter.checked(selected);
		menuLv.setSelection(selected);

		// The second column starts with the children of the preselected first-column item.
		subjectAdapter.setData(allocateData(menuAdapter.getItem(selected)));
		subjectLv.setAdapter(subjectAdapter);
	}

	/**
	 * 查询数据
	 * 
	 * @param father
	 * @return
	 */
	private List<Hotspot> allocateData(Hotspot father) {
		try {
			Selector selector = Selector.from(Hotspot.class);
			if (father == null) {
				selector.where("level", "=", "1");
				if(StringUtils.isNotBlank(city)) {
					Hotspot cityHotspot = db.findFirst(Selector.from(Hotspot.class).where(WhereBuilder.b("PY", "=", city)));
					// Level-1 rows under a city store parent as "0|" plus the city code, e.g. city
					// code "C" gives "0|C". A PY matching no city lists every city's rows, as a
					// blank one does.
					if (cityHotspot != null) selector.and("parent", "=", "0|" + cityHotspot.getCode());
				}
			} else {
				// The parent path is built from the father's own parent, a bar, then its code; for
				// example, a level-1 row with parent "0|C" and code "D" yields "0|C|D" for its
				// level-2 rows.
				selector.where("parent", "=", father.getParent() + "|" + father.getCode()).and("level", "=", "2");
			}
			return db.findAll(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}

		// A database error returns null, which callers pass straight to the adapters.
		return null;
	}

	@OnItemClick({ R.id.lv_menu, R.id.lv_subject })
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.lv_menu:
			menuAdapter.checked(position);
			// A first-column row with a blank code ends the pick at once with an empty list,
			// instead of loading children.
			if (StringUtils.isBlank(menuAdapter.getItem(position).getCode())) {
				if (callback != null) {
					callback.onResult(new ArrayList<Hotspot>());
				}
				PopupUtil.closeAll();
				return;
			}
			subjectAdapter.setData(allocateData(menuAdapter.getItem(position)));
			subjectAdapter.notifyDataSetChanged();
			subjectLv.setSelection(0);
			break;
		case R.id.lv_subject:
			if (callback != null) {
				List<Hotspot> list = new ArrayList<Hotspot>();
				// Pairs the first-column item at the position AreaAdapter.getItemId(0) returns
				// with the tapped second-column item, in that order.
				list.add(menuAdapter.getItem((int) menuAdapter.getItemId(0)));
				list.add(subjectAdapter.getItem(position));
				callback.onResult(list);
			}
			PopupUtil.closeAll();
			break;
		}

	}

	/**
	 * 设置回调
	 * 
	 * @param callback
	 * @return PopupRegion
	 */
	public PopupRegion callback(CallBack callback) {
		this.callback = callback;
		return instance;
	}

	/**
	 * 展示弹窗
	 * 
	 */
	public void show() {

		// The vertical offset is the anchor height plus 1dp.
		PopupUtil.make((Activity) getContext()).setGravity(Gravity.BOTTOM).setOnCloseListener(new PopupUtil.OnCloseListener() {

			@Override
			public void onClose() {
				if (callback != null) {
					// Close listener result: null here, distinct from the empty list sent for a
					// blank-code row.
					callback.onResult(null);
				}
			}
		}).setPosition(0, mAnchor.getHeight() + FinalKit.dip2px(1)).setContentView(instance).setWidthFillType(LayoutParams.MATCH_PARENT).setAnimationStyle(R.anim.slide_in_from_top).setAnchor(mAnchor).show();
	}

	/**
	 * 回调接口
	 * 
	 */
	public interface CallBack {

		/**
		 * selected is null from the close listener, empty for a blank-code first-column row, and
		 * otherwise holds a first-column item followed by a second-column item.
		 */
		void onResult(List<Hotspot> selected);
	}

}

/*
 * Shows a popup of level-0 hotspots from the local database, with an extra first row built from
 * the GPS-located hotspot stored in MainActivity.gpsHotspot. with() stores the anchor and runs
 * init(), which queries the database and prepends that row. Callers then chain callback() and
 * show(). Tapping a row reports a Hotspot and closes all popups, and closing the popup reports
 * null.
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

import com.drasarel.FinalDb;
import com.drasarel.FinalKit;
import com.drasarel.FinalView;
import com.drasarel.core.xutils.db.sqlite.Selector;
import com.drasarel.core.xutils.db.sqlite.WhereBuilder;
import com.drasarel.core.xutils.exception.DbException;
import com.drasarel.core.xutils.view.annotation.ViewInject;
import com.drasarel.core.xutils.view.annotation.event.OnItemClick;
import com.drasarel.kgz.R;
import com.drasarel.kgz.activity.MainActivity;
import com.drasarel.kgz.adapter.FilterAdapter;
import com.drasarel.kgz.entity.Hotspot;
import com.drasarel.util.PopupUtil;

import java.util.List;

/**
 * 选择当前位置
 * 
 */
public class PopupGPS extends LinearLayout {

	private static PopupGPS instance;
	@ViewInject(R.id.list_view)
	private ListView list_view;
	private FilterAdapter mFilterAdapter;
	private FinalDb db;
	/**
	 * After init() succeeds, index 0 holds the added located row and the database rows start at
	 * index 1.
	 */
	private List<Hotspot> mList;
	private CallBack callback;
	private View mAnchor;

	public PopupGPS(Context context) {
		super(context);
	}

	public PopupGPS(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 使用此方法调用类
	 * 
	 * @param context
	 * @return PopupGPS
	 */
	public static PopupGPS with(Context context, View anchor) {
		instance = new PopupGPS(context);
		instance.mAnchor = anchor;
		instance.init();
		return instance;
	}

	private void init() {
		try {
			db = FinalDb.create(getContext(), FinalKit.getDiskCacheDir("database"), "kgz.db");
			LayoutInflater.from(getContext()).inflate(R.layout.dialog_gps, this);
			FinalView.inject(this);
			
			mList = db.findAll(Selector.from(Hotspot.class).where(WhereBuilder.b("level", "=", "0")));
			// The located row copies the GPS hotspot's fields under a prefixed display name; it is
			// shown only, because a tap on row 0 reports MainActivity.gpsHotspot itself.
			Hotspot located = new Hotspot();
			if (MainActivity.gpsHotspot != null) {
				located.setName("定位位置:" + MainActivity.gpsHotspot);
				located.setCode(MainActivity.gpsHotspot.getCode());
				located.setId(MainActivity.gpsHotspot.getId());
				located.setLevel(MainActivity.gpsHotspot.getLevel());
				located.setPY(MainActivity.gpsHotspot.getPY());
				located.setParent(MainActivity.gpsHotspot.getParent());
			} else {
				// Without a located hotspot, the row carries only a prompt text and no code or id.
				located.setName("定位失败，请选择适合你的位置!");
			}
			
			// Prepending the row shifts every database row down by one; onItemClick handles this
			// by treating position 0 separately.
			mList.add(0, located);
			
			mFilterAdapter = new FilterAdapter(mList);

			list_view.setAdapter(mFilterAdapter);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@OnItemClick(R.id.list_view)
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

		if (callback != null) {
			// When there is no located hotspot, tapping row 0 does nothing and the popup stays
			// open; with no callback set, no tap closes the popup.
			if(position == 0) {
				if (MainActivity.gpsHotspot != null) {
					callback.onResult(MainActivity.gpsHotspot);
					PopupUtil.closeAll();
				}
			} else {
				callback.onResult(mList.get(position));
				PopupUtil.closeAll();
			}
		}

	}

	/**
	 * 设置回调
	 * 
	 * @param callback
	 * @return PopupGPS
	 */
	public PopupGPS callback(CallBack callback) {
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
				if (callback != null) {
					// Close listener result: null means no hotspot was reported.
					callback.onResult(null);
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
		 * selected is a Hotspot, or null from the close listener.
		 */
		void onResult(Object selected);
	}

}

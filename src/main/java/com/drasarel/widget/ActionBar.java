/*
 * A top bar view that inflates widget_top_bar into itself, injects its child views, and then reads
 * styled attributes to set the title, the back button's text, size, colour and drawables, and a
 * row of action views built from an array resource. Tapping back sends a synthetic back key from a
 * worker thread. Tapping an action goes to the registered ActionClickListener; with no listener
 * and no logged-in user, it opens LoginActivity instead. The context must be an Activity, because
 * init casts it.
 */
package com.drasarel.widget;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasarel.FinalKit;
import com.drasarel.FinalView;
import com.drasarel.core.xutils.view.annotation.ViewInject;
import com.drasarel.kgz.R;
import com.drasarel.kgz.activity.LoginActivity;
import com.drasarel.kgz.util.CONST;

import org.apache.commons.lang3.StringUtils;

public class ActionBar extends LinearLayout implements View.OnClickListener {
	@ViewInject(R.id.bar_back) private TextView bar_back;
	@ViewInject(R.id.bar_title) private TextView bar_title;
	@ViewInject(R.id.bar_action_group) private LinearLayout bar_action_group;
	/**
	 * Holds pixels once init has read the attribute; the 18 dip default is converted by
	 * FinalKit.dip2px only when the attribute is absent.
	 */
	private float textSize = 18.0F;
	/**
	 * Opaque white in ARGB.
	 */
	private int textColor = 0xFFFFFFFF;
	private TypedArray actions;
	private boolean useTabTitle = false;
	private ActionClickListener mActionClickListener;
	@ViewInject(R.id.tab_titles) private LinearLayout tab_titles;
	private Activity attachedActivity;

	public ActionBar(Context context) {
		super(context);
		init(null);
	}

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		// Throws ClassCastException when the bar is built from a context that is not an Activity.
		attachedActivity = (Activity) this.getContext();
		LayoutInflater inflater = LayoutInflater.from(this.getContext());
		View layout = inflater.inflate(R.layout.widget_top_bar, this);
		// Must run before bar_back, bar_title, tab_titles and bar_action_group are touched, since
		// they stay null until injection.
		FinalView.inject(this, layout);
		bar_back.setOnClickListener(this);
		// Built from code with no attributes, the bar keeps the layout's own title and actions and
		// sets up no action views.
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.com_drasarel_widget_TopBar);
			String title = a.getString(R.styleable.com_drasarel_widget_TopBar_android_title);
			textSize = a.getDimension(R.styleable.com_drasarel_widget_TopBar_android_textSize, FinalKit.dip2px(textSize));
			textColor = a.getColor(R.styleable.com_drasarel_widget_TopBar_android_textColor, textColor);
			useTabTitle = a.getBoolean(R.styleable.com_drasarel_widget_TopBar_useTabTitle, false);

			// The title is shown only when it is non-blank and tab mode is off; in every other
			// case it is hidden.
			if (title != null && title.trim().length() > 0 && (!useTabTitle)) {
				bar_title.setText(title);
			} else {
				bar_title.setVisibility(View.GONE);
			}
			tab_titles.setVisibility(useTabTitle ? View.VISIBLE : View.GONE);

			String backTitle = a.getString(R.styleable.com_drasarel_widget_TopBar_android_text);
			bar_back.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			bar_back.setTextColor(textColor);
			if (StringUtils.isNotBlank(backTitle)) {
				bar_back.setText(backTitle);
			}

			Drawable left = a.getDrawable(R.styleable.com_drasarel_widget_TopBar_android_drawableLeft);
			Drawable right = a.getDrawable(R.styleable.com_drasarel_widget_TopBar_android_drawableRight);
			bar_back.setCompoundDrawablesWithIntrinsicBounds(left, null, right, null);

			// When the action attribute is missing, the actions come from R.array.action_user.
			int actionResourceId = a.getResourceId(R.styleable.com_drasarel_widget_TopBar_action, R.array.action_user);
			actions = getResources().obtainTypedArray(actionResourceId);
			if (actions != null) {
				bar_action_group.removeAllViews();
				for (int i = 0; i < actions.length(); i++) {
					String string = actions.getString(i);
					// An entry whose string contains "drawable" is a drawable reference and
					// becomes an ImageView; any other entry becomes a text label in the bar's
					// colour and size.
					View view = string.contains("drawable") ? createImageView(actions.getResourceId(i, -1)) : createTextView(string);
					// The tag carries the array position that onActionClick later receives.
					view.setTag(i);
					LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					// The left margin is 10 raw pixels, not dip.
					lp.setMargins(10, 0, 0, 0);
					view.setLayoutParams(lp);
					view.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// A registered listener always takes precedence; without one, the
							// click does something only when CONST.USER is null.
							if (mActionClickListener != null) {
								mActionClickListener.onActionClick(v, (Integer) v.getTag());
							} else if (CONST.USER == null) {
								attachedActivity.startActivity(new Intent(getContext(), LoginActivity.class));
							}
						}
					});
					bar_action_group.addView(view);
				}
				// Recycled only after the loop, because getString and getResourceId read from it
				// on every pass.
				actions.recycle();
			}
			a.recycle();
		}
	}

	private View createImageView(int resourceId) {
		ImageView imageView = new ImageView(getContext());
		imageView.setImageResource(resourceId);
		return imageView;
	}

	private View createTextView(String text) {
		TextView textView = new TextView(getContext());
		textView.setText(text);
		textView.setTextColor(textColor);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		return textView;
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bar_back:
				// Instrumentation.sendKeyDownUpSync may not be called on the main thread, so the
				// back key is injected from a new thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						new Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
					}
				}).start();
				break;
		}
	}

	/**
	 * 设置标题
	 * @param title 标题
	 */
	public void setTitle(String title) {
		bar_title.setText(title);
	}

	public void setTitle(int resId) {
		// Uses getText rather than getString, so any styling in the resource is kept.
		bar_title.setText(getResources().getText(resId));
	}

	/**
	 * 设置Action的点击监听
	 * @param listener
	 */
	public void setOnActionClickListener(ActionClickListener listener) {
		mActionClickListener = listener;
	}

	/**
	 * 设置Action按钮是否可见
	 * @param visibility
	 */
	public void setActionVisibility(int visibility) {
		bar_action_group.setVisibility(visibility);
	}

	public interface ActionClickListener {
		/**
		 * position is the action's index in the array resource used by init.
		 */
		void onActionClick(View action, int position);
	}
}

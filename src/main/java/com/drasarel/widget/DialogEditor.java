/*
 * A one-line text editor shown in a popup and set up through chained calls. with() builds a new
 * editor and stores it in a static field, the builder methods set validation flags, limits, title,
 * default and callback, and show() puts that static instance into PopupUtil. On OK the checks run
 * in order: blank, special characters, length, email, then ID card. The first failure shows a
 * toast and leaves the popup open; success passes the trimmed text to the callback and closes
 * every popup.
 */
package com.drasarel.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasarel.kgz.R;
import com.drasarel.kgz.util.CONST;
import com.drasarel.util.IDCardUtil;
import com.drasarel.util.PopupUtil;
import com.drasarel.util.T;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class DialogEditor extends LinearLayout implements View.OnClickListener {
	private TextView dialog_edit_text, dialog_edit_title;
	private CallBack callback;
	/**
	 * Replaced by each with() call. The flag setters and show() act on this field, so chain them
	 * on the object with() returned.
	 */
	private static DialogEditor instance;
	private boolean isEmail = false;
	private boolean isFilter = false;
	private boolean isIdCard = false;
	private Integer mMax;
	private Integer mMin;
	private String title;
	private String defaultValue;
	public DialogEditor(Context context) {
		super(context);
		init();
	}

	public DialogEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Each call creates a fresh editor, so settings from an earlier with() do not carry over.
	 */
	public static DialogEditor with(Context context) {
		instance = new DialogEditor(context);
		return instance;
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.dialog_contact_editor, this);
		dialog_edit_text = (TextView) findViewById(R.id.dialog_edit_text);
		dialog_edit_title = (TextView) findViewById(R.id.dialog_edit_title);
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.dialog_edit_clear).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.dialog_edit_clear:
				dialog_edit_text.setText("");
				break;
			case R.id.ok:
				// isBlank also treats whitespace-only input as empty.
				if (StringUtils.isBlank(dialog_edit_text.getText())) {
					T.showLong(getContext(), this.title + "不能为空！");
					break;
				} else if (isFilter && !CONST.verifyName(dialog_edit_text.getText())) {
					T.showLong(getContext(), this.title + "不能输入特殊字符！");
					break;
				} else if ((mMin != null && dialog_edit_text.getText().length() < mMin) || (mMax != null && dialog_edit_text.getText().length() > mMax)) {
					T.showLong(getContext(), this.title + "长度要求" + mMin + "~" + mMax + "之间！");
					break;
				} else if (isEmail && !verifyEmail(dialog_edit_text.getText().toString())) {
					T.showLong(getContext(), "邮箱格式不正确！");
					break;
				} else {
					// validate runs on every input, but its message matters only when isIdCard is
					// set; a non-blank message means the number was rejected.
					String idCardError = IDCardUtil.validate(dialog_edit_text.getText().toString());
					if (isIdCard && StringUtils.isNotBlank(idCardError)) {
						T.showLong(getContext(), idCardError);
						break;
					} else if (callback != null) {
						callback.onResult(dialog_edit_text.getText().toString().trim());
					}
				}
			// The success path has no break and falls into this case, so a valid OK closes the
			// popup just as cancel does.
			case R.id.cancel:
				PopupUtil.closeAll();
				break;
		}
	}

	/**
	 * 设置输入框参数为 email
	 * @param isEmail
	 * @return
	 */
	public DialogEditor isEmail(boolean isEmail) {
		// Writes to the static instance rather than this, and likewise in isFilter, isIdCard and
		// setLimit.
		DialogEditor.instance.isEmail = isEmail;
		return DialogEditor.instance;
	}

	/**
	 * 设置是否过滤特殊字符
	 * @param isFilter
	 * @return
	 */
	public DialogEditor isFilter(boolean isFilter) {
		DialogEditor.instance.isFilter = isFilter;
		return DialogEditor.instance;
	}

	/**
	 * 设置输入框参数为身份证号
	 * @param isIdCard
	 * @return
	 */
	public DialogEditor isIdCard(boolean isIdCard) {
		DialogEditor.instance.isIdCard = isIdCard;
		return DialogEditor.instance;
	}

	/**
	 * 设置输入长度范围
	 * @param min
	 * @param max
	 * @return
	 */
	public DialogEditor setLimit(int min, int max) {
		// Once set, both bounds are non-null, so the length message never shows "null".
		DialogEditor.instance.mMin = min;
		DialogEditor.instance.mMax = max;
		return DialogEditor.instance;
	}

	/**
	 * 设置标题
	 * @param title
	 * @return
	 */
	public DialogEditor setTitle(String title) {
		dialog_edit_title.setText(title);
		this.title = title;
		return DialogEditor.instance;
	}

	/**
	 * 设置结果回调
	 * @param callback
	 * @return
	 */
	public DialogEditor callback(CallBack callback) {
		this.callback = callback;
		return DialogEditor.instance;
	}

	/**
	 * 设置默认值
	 * @param value 显示值
	 * @return
	 */
	public DialogEditor setDefault(CharSequence value) {
		// value must be non-null, since toString is called on it directly.
		this.defaultValue = value.toString();
		return DialogEditor.instance;
	}

	/**
	 * 验证email是否可用
	 * @param str 要验证的email
	 * @return
	 */
	public boolean verifyEmail(String str) {
		String regEx = "^\\w+([-+.']\\w*)*@\\w*([-.]\\w*)*\\.\\w*([-.]\\w*)*$";
		Pattern p = Pattern.compile(regEx);
		return p.matcher(str).find();
	}

	public interface CallBack {
		public void onResult(String result);
	}

	public void show() {
		// The default is copied into the field only here, and a blank default leaves the text as
		// it is.
		if(StringUtils.isNotBlank(defaultValue)) {
			dialog_edit_text.setText(defaultValue);
		}
		// The context must be an Activity for this cast to succeed.
		PopupUtil.make((Activity) getContext())
				.setContentView(DialogEditor.instance)
				.setAnimationStyle(R.anim.drasarel_popup_fade_in)
				.setFillType(LayoutParams.MATCH_PARENT)
				.setGravity(Gravity.CENTER)
				.show();
	}
}

/*
 * Edits the resume's single education entry. onCreate fills the name, major and both dates from
 * the School passed as "PARAM_KEY". Each date field opens a two-level year and month picker that
 * preselects from the field's current text, or from today's date when the field is empty. The
 * action button runs submit, which validates the fields in order, posts them to RESUME_UPDATE and
 * closes the screen on a success code.
 */
package com.drasarel.kgz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.drasarel.FinalHttp;
import com.drasarel.FinalKit;
import com.drasarel.FinalView;
import com.drasarel.core.xutils.view.annotation.ViewInject;
import com.drasarel.core.xutils.view.annotation.event.OnClick;
import com.drasarel.extend.json.ResultCode;
import com.drasarel.kgz.R;
import com.drasarel.kgz.entity.ResultObject;
import com.drasarel.kgz.entity.School;
import com.drasarel.kgz.util.CONST;
import com.drasarel.util.T;
import com.drasarel.widget.ActionBar;
import com.drasarel.widget.MultiPicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * 教育经历详情
 */
public class SchoolDetailActivity extends Activity {

	@ViewInject(R.id.school_name)
	private TextView school_name;
	@ViewInject(R.id.school_start_date)
	private TextView school_start_date;
	@ViewInject(R.id.school_end_date)
	private TextView school_end_date;
	@ViewInject(R.id.school_major)
	private TextView school_major;
	@ViewInject(R.id.top_bar)
	private ActionBar top_bar;

	/**
	 * Parses both date fields for the start-before-end check, and formats today's date to
	 * preselect an empty field in the pickers.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM",
			Locale.getDefault());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_detail);
		
		FinalView.inject(this);
		top_bar.setOnActionClickListener(new ActionBar.ActionClickListener() {

			@Override
			public void onActionClick(View v, int position) {
				submit();
			}
		});

		// Both ResumeActivity paths put a School under this key, built from the resume's school
		// fields.
		School school = (School) getIntent().getSerializableExtra("PARAM_KEY");
		
		school_name.setText(school.getSchoolName());
		school_start_date.setText(school.getStartTime());
		school_end_date.setText(school.getLeaveTime());
		school_major.setText(school.getSpecialty());
	}

	@OnClick({ R.id.school_start_date, R.id.school_end_date })
	public void onCick(final View v) {
		// The keyboard is hidden first so it does not cover the picker.
		hideSoftKeyboard();
		switch (v.getId()) {
		case R.id.school_start_date:
			// A null parent means the first level: the years Y-60 through Y, where Y is the
			// current year, which gives 61 entries. Any chosen year yields months 1 to 12.
			MultiPicker.with(this, new MultiPicker.Producer<String>() {

				@Override
				public List<String> produce(int level, String parent) {
					List<String> list = new ArrayList<String>();
					if (parent == null) {
						int year = Calendar.getInstance().get(Calendar.YEAR);
						int first = year - 60;

						for (int i = first; i <= year; i++) {
							list.add(String.valueOf(i));
						}
					} else {
						list = Arrays.asList(new String[] { "1", "2", "3", "4",
								"5", "6", "7", "8", "9", "10", "11", "12" });
					}
					return list;
				}

			}, 2).callback(new MultiPicker.CallBack<String>() {

				@Override
				public void onResult(List<String> records) {
					// The field is written only when both a year and a month were picked; both are
					// parsed to ints to fill the year_month string.
					if (records.size() > 1) {
						school_start_date.setText(FinalKit.getString(
								R.string.year_month,
								Integer.parseInt(records.get(0)),
								Integer.parseInt(records.get(1))));
					}
				}
			}).compare(new MultiPicker.Comparer<String>() {

				@Override
				public boolean compare(int index, String refer) {

					// Chooses the preselected entry from the field's "yyyy-MM" text, or today's when
					// the field is empty: the year by prefix (index 0), the month by its two-digit
					// suffix.
					String fieldText = school_start_date.getText().toString();
					if (TextUtils.isEmpty(fieldText)) {
						String today = dateFormat.format(new Date());
						return index == 0 ? today.startsWith(refer) : today.endsWith("-" + StringUtils.leftPad(refer, 2, '0'));
					} else {
						return index == 0 ? fieldText.startsWith(refer)
								: fieldText.endsWith("-" + StringUtils.leftPad(refer, 2, '0'));
					}
				}
			}).setTitle("请选择入学年月").show();
			break;

		case R.id.school_end_date:
			MultiPicker.with(this, new MultiPicker.Producer<String>() {

				@Override
				public List<String> produce(int level, String parent) {
					List<String> list = new ArrayList<String>();
					if (parent == null) {
						int year = Calendar.getInstance().get(Calendar.YEAR);
						int first = year - 60;

						for (int i = first; i <= year; i++) {
							list.add(String.valueOf(i));
						}
					} else {
						list = Arrays.asList(new String[] { "1", "2", "3", "4",
								"5", "6", "7", "8", "9", "10", "11", "12" });
					}
					return list;
				}

			}, 2).callback(new MultiPicker.CallBack<String>() {

				@Override
				public void onResult(List<String> records) {
					if (records.size() > 1) {
						school_end_date.setText(FinalKit.getString(
								R.string.year_month,
								Integer.parseInt(records.get(0)),
								Integer.parseInt(records.get(1))));
					}

				}
			}).compare(new MultiPicker.Comparer<String>() {

				@Override
				public boolean compare(int index, String refer) {

					String fieldText = school_end_date.getText().toString();
					// This works as in the start picker but reads the end field. A month such as
					// "3" is padded to "03", so only the "-03" suffix matches.
					if (TextUtils.isEmpty(fieldText)) {
						String today = dateFormat.format(new Date());
						return index == 0 ? today.startsWith(refer) : today.endsWith("-" + StringUtils.leftPad(refer, 2, '0'));
					} else {
						return index == 0 ? fieldText.startsWith(refer)
								: fieldText.endsWith("-" + StringUtils.leftPad(refer, 2, '0'));
					}
				}
			}).setTitle("请选择毕业年月").show();

			break;

		default:
			break;

		}
	}

	private void hideSoftKeyboard() {
		InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * The checks run in this order: sign-in, school name blank, name format, start date, end date,
	 * date order, major blank, major format. The first failing check shows a toast and stops.
	 */
	private void submit() {
		if (CONST.USER == null) {
			startActivity(new Intent(getBaseContext(), LoginActivity.class));
		} else if (StringUtils.isBlank(school_name.getText())) {
			T.showLong(this, "学校名称不能为空!");
		} else if (!CONST.verifyString(school_name.getText())) {
			T.showLong(this, "学校名称格式不正确!");
		} else if (StringUtils.isBlank(school_start_date.getText())) {
			T.showLong(this, "入学日期不能为空!");
		} else if (StringUtils.isBlank(school_end_date.getText())) {
			T.showLong(this, "毕业日期不能为空!");
		} else {

			try {
				Calendar c1 = Calendar.getInstance();
				c1.setTime(dateFormat.parse(school_start_date.getText()
						.toString()));
				Calendar c2 = Calendar.getInstance();
				c2.setTime(dateFormat.parse(school_end_date.getText()
						.toString()));
				// For example, a start of "yyyy-09" and an end of "yyyy-06" in the same year make
				// c1 later than c2. If either text does not parse, the catch skips this check and
				// the submit goes on.
				if (c1.after(c2)) {
					T.showLong(this, "毕业日期不能小于入学日期!");
					return;
				}
			} catch (ParseException e) {
			}

			if (StringUtils.isBlank(school_major.getText())) {
				T.showLong(this, "所学专业不能为空!");
			} else if (!CONST.verifyString(school_major.getText())) {
				T.showLong(this, "所学专业格式不正确!");
			} else {
				if (CONST.USER == null) {
					startActivity(new Intent(getBaseContext(),
							LoginActivity.class));
				} else {

					FinalHttp http = FinalHttp.with(CONST.RESUME_UPDATE);

					http.setParams("AccountID", String.valueOf(CONST.USER.getID()));
					http.setParams("token", CONST.USER.getToken());
					// Each parameter is added only when its field is non-empty; the earlier checks
					// have already rejected blank name, major and dates.
					if (!TextUtils.isEmpty(school_name.getText())) {
						http.setParams("School", school_name.getText()
								.toString());
					}
					if (!TextUtils.isEmpty(school_major.getText())) {
						http.setParams("Specialty", school_major.getText()
								.toString());
					}
					if (!TextUtils.isEmpty(school_start_date.getText())) {
						http.setParams("StartTime", school_start_date.getText()
								.toString());
					}
					if (!TextUtils.isEmpty(school_end_date.getText())) {
						http.setParams("LeaveTime", school_end_date.getText()
								.toString());
					}

					http.callback(new FinalHttp.CallBack<ResultObject>() {

						@Override
						public void onSuccess(ResultObject data) {
							// A success code toasts and finishes, and ResumeActivity's onResume
							// then reloads the resume. Any other code shows the server message and
							// keeps the screen open.
							if (data.getCode() == ResultCode.SUCCESS) {
								T.showLong(getBaseContext(), "操作成功!");
								finish();
							} else {
								T.showLong(getBaseContext(), data.getMsg());
							}
						}
					}).send();
				}
			}

		}
	}

}

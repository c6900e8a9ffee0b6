/*
 * Shows the signed-in user's resume and opens the screens that edit it. Each onResume runs
 * loadData, which fetches the resume from the server and stores it in the resume field. On a
 * success code, updateUI then fills the header, summary, desired places and positions, the salary
 * label and the school and work lists, using the local database to turn salary keys and position
 * IDs into names. Section taps open editor activities with the resume ID or a School built from
 * resume fields. Salary is picked in place and posted by submitSalary, which reloads on success.
 * Launched with the ApplyVIP extra, the action button posts a VIP request instead.
 */
package com.drasarel.kgz.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drasarel.FinalDb;
import com.drasarel.FinalHttp;
import com.drasarel.FinalKit;
import com.drasarel.FinalView;
import com.drasarel.core.ion.Ion;
import com.drasarel.core.xutils.db.sqlite.Selector;
import com.drasarel.core.xutils.exception.DbException;
import com.drasarel.core.xutils.view.annotation.ViewInject;
import com.drasarel.core.xutils.view.annotation.event.OnClick;
import com.drasarel.core.xutils.view.annotation.event.OnItemClick;
import com.drasarel.extend.json.ResultCode;
import com.drasarel.extend.transform.RoundedTransform;
import com.drasarel.kgz.R;
import com.drasarel.kgz.adapter.SchoolAdapter;
import com.drasarel.kgz.adapter.WorkAdapter;
import com.drasarel.kgz.entity.Desired;
import com.drasarel.kgz.entity.Place;
import com.drasarel.kgz.entity.Position;
import com.drasarel.kgz.entity.ResultObject;
import com.drasarel.kgz.entity.Resume;
import com.drasarel.kgz.entity.Salary;
import com.drasarel.kgz.entity.School;
import com.drasarel.kgz.entity.Work;
import com.drasarel.kgz.util.CONST;
import com.drasarel.util.T;
import com.drasarel.widget.ActionBar;
import com.drasarel.widget.MultiPicker;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 简历
 */

public class ResumeActivity extends Activity {

	@ViewInject(R.id.phone)
	private TextView phone;
	@ViewInject(R.id.hope_place)
	private TextView hope_place;
	@ViewInject(R.id.hope)
	private TextView hope;
	@ViewInject(R.id.salary)
	private TextView salary;
	@ViewInject(R.id.avatar)
	private ImageView avatar;
	@ViewInject(R.id.real_name)
	private TextView real_name;
	@ViewInject(R.id.school_list_view)
	private ListView school_list_view;
	@ViewInject(R.id.work_list_view)
	private ListView work_list_view;
	@ViewInject(R.id.summary)
	private TextView summary;
	@ViewInject(R.id.top_bar)
	private ActionBar top_bar;
	@ViewInject(R.id.school_list_view_empty)
	private TextView school_list_view_empty;
	@ViewInject(R.id.work_list_view_empty)
	private TextView work_list_view_empty;

	/**
	 * Latest response stored by loadData, even when its code is not a success; it stays null until
	 * the first response arrives, which onClick checks.
	 */
	private Resume<?> resume;

	/**
	 * Local database used for Salary key-to-label lookups and the two-level Position hierarchy;
	 * opened in onCreate before any lookup runs.
	 */
	private FinalDb db;

	/**
	 * Read once from the launching intent; it decides whether the action button is shown and
	 * wired, and is sent as the ApplyVIP parameter.
	 */
	private boolean ApplyVIP = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		db = FinalDb.create(this, FinalKit.getDiskCacheDir("database"),
				"kgz.db");

		setContentView(R.layout.activity_resume);
		// Must run after setContentView, because the following lines immediately use the injected
		// views.
		FinalView.inject(this);

		ApplyVIP = getIntent().getBooleanExtra("ApplyVIP", false);
		// The listener is attached only in ApplyVIP mode, so doApplyVIP always posts ApplyVIP as
		// true.
		top_bar.setActionVisibility(ApplyVIP ? View.VISIBLE : View.GONE);
		if (ApplyVIP)
			top_bar.setOnActionClickListener(new ActionBar.ActionClickListener() {

				@Override
				public void onActionClick(View v, int position) {
					doApplyVIP();
				}
			});

		school_list_view_empty.setText("暂无教育经历数据!");
		// The empty views appear whenever updateUI sets an adapter with no rows, for example when
		// any school field is missing.
		school_list_view.setEmptyView(school_list_view_empty);

		work_list_view_empty.setText("暂无工作经验数据!");
		work_list_view.setEmptyView(work_list_view_empty);

	}

	/**
	 * Without a signed-in user this opens login. Otherwise it posts the account ID, token and
	 * flag, and shows the server message only on a success code; other codes give no feedback
	 * here.
	 */
	private void doApplyVIP() {
		if (CONST.USER == null) {
			startActivity(new Intent(getBaseContext(), LoginActivity.class));
		} else {
			FinalHttp
					.with(CONST.RESUME_UPDATE)
					.setParams("AccountID", String.valueOf(CONST.USER.getID()))
					.setParams("token", CONST.USER.getToken())
					.setParams("ApplyVIP", String.valueOf(ApplyVIP))
					.callback(new FinalHttp.CallBack<ResultObject>() {

						@Override
						public void onSuccess(ResultObject data) {
							if (data.getCode() == ResultCode.SUCCESS) {
								T.showLong(getBaseContext(), data.getMsg());
							}
						}
					}).send();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume makes edits saved in the child editor screens show up when the
		// user returns.
		loadData();
	}

	private void updateUI() {

		if (resume != null) {
			String realName = resume.getRealName();
			// A blank resume name falls back to the account's real name.
			if (StringUtils.isBlank(realName) && CONST.USER != null) {
				realName = CONST.USER.getRealName();
			}
			Ion.with(avatar).transform(RoundedTransform.with(avatar).setCorner(FinalKit.dip2px(10)))
			.placeholder(R.drawable.avatar_null)
			.error(R.drawable.avatar_null)
			.load(CONST.USER.getImage());
			
			real_name.setText(realName);
			Drawable drawable = getResources().getDrawable(
					resume.isGenderID() ? R.drawable.female : R.drawable.male);
			// setCompoundDrawables draws with the drawable's own bounds, so without setBounds the
			// gender icon would have zero size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			real_name.setCompoundDrawables(null, null, drawable, null);

			// Empty parts drop out along with their separator: hometown "A", no education and
			// experience "C" give "A | C".
			String s = TextUtils.isEmpty(resume.getHometown()) ? "" : resume
					.getHometown() + " | ";
			s += TextUtils.isEmpty(resume.getEducation()) ? "" : resume
					.getEducation() + " | ";
			s += resume.getWorkExperience();
			summary.setText(s);
			phone.setText(CONST.USER.getMobile());

			StringBuilder sb = new StringBuilder();
			// Names are joined with "+" and the trailing one is removed, so [X, Y] becomes "X+Y+"
			// and then "X+Y"; an empty list gives "".
			for (Place item : resume.getWorkPlaceList()) {
				sb.append(item.getName()).append("+");
			}
			hope_place.setText(StringUtils.removeEnd(sb.toString(), "+"));

			sb = new StringBuilder();
			for (Desired item : resume.getPositionList()) {
				sb.append(item.getName()).append("+");
			}
			hope.setText(StringUtils.removeEnd(sb.toString(), "+"));

			try {
				// A key below 0 means no salary set. The tag keeps the key so the salary picker
				// can preselect it.
				if (resume.getSalary() > -1) {
					Salary sal = db.findFirst(Selector.from(Salary.class)
							.where("key", "=", resume.getSalary()));
					if (sal != null) {
						salary.setText(sal.getValue());
						salary.setTag(String.valueOf(resume.getSalary()));
					}
				}

				// The resume's position is looked up as a level-1 row. A parent ID of "0" leaves
				// hope showing the joined desired names; otherwise the level-0 parent replaces
				// that text.
				Position first = db.findFirst(Selector.from(Position.class)
						.where("ID", "=", resume.getPositionID())
						.and("level", "=", "1"));
				if (first != null && !"0".equals(first.getParentID())) {
					hope.setTag(first.getID());
					Position firstParent = db.findFirst(Selector
							.from(Position.class)
							.where("ID", "=", first.getParentID())
							.and("level", "=", "0"));
					if (firstParent != null) {
						// The result is "Parent Child", or just the parent name followed by a
						// space when the row's ID equals its parent ID.
						hope.setText(firstParent.getName()
								+ " "
								+ (first.getID().equals(first.getParentID()) ? ""
										: first.getName()));
						List<Position> fList = db.findAll(Selector.from(
								Position.class).where("level", "=", "0"));
						List<Position> sList = db.findAll(Selector.from(
								Position.class).where("ParentID", "=",
								firstParent.getID()));
						// picker indexes of the parent and child position
						int[] postion = new int[2];
						// An ID with no match leaves its index at 0.
						for (int i = 0; i < fList.size(); i++) {
							if (fList.get(i).getID().equals(firstParent.getID())) {
								postion[0] = i;
								break;
							}
						}

						for (int i = 0; i < sList.size(); i++) {
							if (sList.get(i).getID().equals(first.getID())) {
								postion[1] = i;
								break;
							}
						}
						// This is stored under its own tag key, so the plain tag set earlier still
						// holds the child ID.
						hope.setTag(R.id.tag_first, postion);
					}
				}

			} catch (DbException e) {
				// A database error leaves the labels as far as they were filled before the
				// failure.
				e.printStackTrace();
			}
		}

		List<School> list = new ArrayList<School>();
		// The school list gets its single row only when all four fields are non-empty.
		if (!TextUtils.isEmpty(resume.getSchool())
				&& !TextUtils.isEmpty(resume.getSpecialty())
				&& !TextUtils.isEmpty(resume.getStartTime())
				&& !TextUtils.isEmpty(resume.getLeaveTime())) {
			School school = new School();
			school.setSchoolName(resume.getSchool());
			school.setSpecialty(resume.getSpecialty());
			school.setStartTime(resume.getStartTime());
			school.setLeaveTime(resume.getLeaveTime());
			list.add(school);
		}

		school_list_view.setAdapter(new SchoolAdapter(list));
		work_list_view.setAdapter(new WorkAdapter(resume.getWorkExperienceList()));
	}

	@OnClick({ R.id.userinfo, R.id.group_hope_place, R.id.group_salary,
			R.id.group_work, R.id.group_position, R.id.group_school })
	public void onClick(final View v) {

		// Until a fetch has stored a resume there is no ID to pass on, so every section tap is
		// refused with a toast.
		if(resume == null){
			T.showLong(getBaseContext(),"会话失效请返回后重试!");
			return;
		}
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.userinfo:
			startActivity(new Intent(this, UserDetailActivity.class));
			break;
		case R.id.group_hope_place:
			intent.setClass(this, PlaceActivity.class);
			intent.putExtra("PARAM_KEY", resume.getID());
			startActivity(intent);
			break;
		case R.id.group_salary:
			// The picker has one level; the producer ignores its arguments and returns the whole
			// Salary table, or null on a database error.
			MultiPicker.with(this, new MultiPicker.Producer<Salary>() {

				@Override
				public List<Salary> produce(int index, Salary parent) {
					List<Salary> list = null;
					try {
						list = db.findAll(Salary.class);
					} catch (DbException e) {
						e.printStackTrace();
					}
					return list;
				}
			}, 1).callback(new MultiPicker.CallBack<Salary>() {

				@Override
				public void onResult(List<Salary> list) {
					if (list != null && list.size() > 0) {
						salary.setText(list.get(0).toString());
						// The chosen key goes into the tag, where submitSalary sends it and
						// compare uses it to preselect the row next time.
						salary.setTag(list.get(0).getKey());
						submitSalary();
					}
				}

			}).compare(new MultiPicker.Comparer<Salary>() {

				@Override
				public boolean compare(int level, Salary t) {
					return t.getKey().equals(salary.getTag());
				}

			}).setTitle("请选择期望薪资").show();

			break;
		case R.id.group_position:
			intent.setClass(this, DesiredActivity.class);
			intent.putExtra("PARAM_KEY", resume.getID());
			startActivity(intent);
			break;
		case R.id.group_school:
			intent.setClass(getApplication(), SchoolDetailActivity.class);
		
			// The school is rebuilt from the current resume fields, even when some are empty, and
			// passed as a Serializable that SchoolDetailActivity reads in onCreate.
			School school = new School();
			school.setSchoolName(resume.getSchool());
			school.setSpecialty(resume.getSpecialty());
			school.setStartTime(resume.getStartTime());
			school.setLeaveTime(resume.getLeaveTime());
			
			intent.putExtra("PARAM_KEY", school);
			startActivity(intent);
			break;

		case R.id.group_work:
			intent.setClass(getApplication(), WorkDetailActivity.class);
			// Only the resume ID is passed here; an item tap passes the work item's ID as
			// PARAM_KEY as well.
			intent.putExtra("PARAM_OTHER", resume.getID());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	
	/**
	 * Nothing is fetched without a signed-in user. The response replaces resume before its code is
	 * checked, and only a success code redraws.
	 */
	private void loadData() {
		if (CONST.USER != null) {
			FinalHttp
					.with(CONST.RESUME_GET)
					.setParams("AccountID", String.valueOf(CONST.USER.getID()))
					.setParams("token", CONST.USER.getToken()).callback(new FinalHttp.CallBack<Resume>() {

						@Override
						public void onSuccess(final Resume t) {
							resume = t;

							if (resume.getCode() == ResultCode.SUCCESS) {
								updateUI();
							}
						}
					}).message().send();
		}
	}

	/**
	 * Posts the key held in the salary tag, then reloads so the screen shows what the server
	 * stored.
	 */
	private void submitSalary() {
		if (CONST.USER == null) {
			startActivity(new Intent(getBaseContext(), LoginActivity.class));
		} else {
			FinalHttp
					.with(CONST.RESUME_UPDATE)
					.setParams("AccountID", String.valueOf(CONST.USER.getID()))
					.setParams("token", CONST.USER.getToken())
					.setParams("Salary", salary.getTag().toString()).callback(new FinalHttp.CallBack<ResultObject>() {

						@Override
						public void onSuccess(ResultObject data) {
							if (data.getCode() == ResultCode.SUCCESS) {
								loadData();
							}
						}

					}).send();
		}
	}

	@OnItemClick({ R.id.work_list_view, R.id.school_list_view })
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The two lists are told apart by view ID, so each adapter's items can be cast to Work or
		// School.
		if (parent.getId() == R.id.work_list_view) {
			Work item = (Work) parent.getAdapter().getItem(position);

			Intent intent = new Intent(getApplication(),
					WorkDetailActivity.class);
			intent.putExtra("PARAM_KEY", item.getID());
			intent.putExtra("PARAM_OTHER", resume.getID());
			startActivity(intent);
		} else {
			School item = (School) parent.getAdapter().getItem(position);
			
			Intent intent = new Intent(getApplication(),
					SchoolDetailActivity.class);
			intent.putExtra("PARAM_KEY", item);
			
			startActivity(intent);
		}
	}

}

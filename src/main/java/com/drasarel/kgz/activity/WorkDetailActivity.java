/*
 * Edits one work-experience entry of a resume. Opening with a positive id fetches that entry from
 * the server and shows the delete button; otherwise the screen starts blank for a new entry. Start
 * and end dates are picked in a two-column year and month picker and written into the date fields
 * as text. submit later validates, parses and sends that same text. Every network action first
 * checks for a logged-in user and opens the login screen instead if none is set. A successful save
 * or delete closes the screen, and a failure shows the server's message.
 */
package com.drasarel.kgz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.drasarel.FinalHttp;
import com.drasarel.FinalKit;
import com.drasarel.FinalView;
import com.drasarel.core.xutils.view.annotation.ViewInject;
import com.drasarel.core.xutils.view.annotation.event.OnClick;
import com.drasarel.extend.json.ResultCode;
import com.drasarel.kgz.R;
import com.drasarel.kgz.entity.ResultObject;
import com.drasarel.kgz.entity.Work;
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
 * @describe [工作经历]
 */
public class WorkDetailActivity extends Activity {

    @ViewInject(R.id.top_bar)
    private ActionBar top_bar;
    @ViewInject(R.id.work_name)
    private TextView work_name;
    @ViewInject(R.id.work_position)
    private TextView work_position;
    @ViewInject(R.id.work_start_date)
    private TextView work_start_date;
    @ViewInject(R.id.work_end_date)
    private TextView work_end_date;
    @ViewInject(R.id.delete)
    private View delete;

    /**
     * Id of the entry being edited, read from the PARAM_KEY extra and -1 when absent. Any value
     * above zero switches the screen to edit mode and selects the get, update and delete
     * endpoints.
     */
    private int wid;
    /**
     * Resume id from the PARAM_OTHER extra. It is sent as ResumeID only when above zero.
     */
    private int rid;

    /**
     * Used both to preselect picker items and to parse the dates in submit, so the date fields are
     * read as a four-digit year, a dash and a two-digit month.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM", Locale.getDefault());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_detail);
        FinalView.inject(this);
        // Both extras default to -1, which the positive checks below treat as absent.
        wid = getIntent().getIntExtra("PARAM_KEY", -1);
        rid = getIntent().getIntExtra("PARAM_OTHER", -1);

        // Every action in the bar runs submit, whatever its position.
        top_bar.setOnActionClickListener(new ActionBar.ActionClickListener() {
            @Override
            public void onActionClick(View v, int position) {
                submit();
            }
        });

        // Only an existing entry can be loaded or deleted, so a new entry has its delete view
        // hidden.
        if (wid > 0) {
            loadDatas();
            delete.setVisibility(View.VISIBLE);
        } else
            delete.setVisibility(View.GONE);

    }

    /**
     * Both date rows open the same kind of picker and differ only in the field they read and write
     * and in the title. The delete row sends the delete request.
     */
    @OnClick({R.id.group_start_date, R.id.group_end_date, R.id.delete})
    public void onCick(View view) {
        switch (view.getId()) {
            case R.id.group_start_date:
                // The depth of 2 gives a year column followed by a month column.
                MultiPicker.with(this, new MultiPicker.Producer<String>() {
                    @Override
                    public List<String> produce(int depth, String parent) {
                        List<String> list = new ArrayList<>();
                        // A null parent means the first column, which holds the years from 60
                        // before the current year up to the current year, 61 entries in all. Every
                        // chosen year gets the same twelve months.
                        if (parent == null) {
                            int year = Calendar.getInstance().get(Calendar.YEAR);
                            int begin = year - 60;
                            for (int i = begin; i <= year; i++) {
                                list.add(String.valueOf(i));
                            }
                        } else {
                            list = Arrays.asList(new String[]{"1",
                                    "2", "3", "4", "5", "6", "7", "8",
                                    "9", "10", "11", "12"});
                        }
                        return list;
                    }
                }, 2).callback(new MultiPicker.CallBack<String>() {
                    @Override
                    public void onResult(List<String> items) {
                        // Nothing is written unless both a year and a month came back. The two
                        // strings are parsed to int and formatted through the year_month string
                        // resource.
                        if (items.size() > 1)
                            work_start_date.setText(FinalKit
                                    .getString(R.string.year_month, Integer
                                                    .parseInt(items.get(0)),
                                            Integer.parseInt(items.get(1))));
                    }
                }).compare(new MultiPicker.Comparer<String>() {
                    @Override
                    public boolean compare(int depth, String item) {
                        boolean result = false;
                        // The current field text decides which items start selected. An empty
                        // field falls back to the current month formatted by dateFormat.
                        String oldStr = work_start_date.getText().toString();
                        if (TextUtils.isEmpty(oldStr)) {
                            String newStr = dateFormat.format(new Date());
                            // Years match by prefix and months by suffix after left-padding, so
                            // month item 3 becomes 03 and matches text ending in -03.
                            result = depth == 0 ? newStr.startsWith(item) : newStr.endsWith("-" + StringUtils.leftPad(item, 2, '0'));
                        } else {
                            if (depth == 0)
                                result = oldStr.startsWith(item);
                            else
                                result = oldStr.endsWith("-" + StringUtils.leftPad(item, 2, '0'));
                        }
                        return result;
                    }
                }).setTitle("请选择入职日期").show();
                break;
            case R.id.group_end_date:
                // Same picker as for the start date, but it reads and writes the end date field.
                MultiPicker.with(this, new MultiPicker.Producer<String>() {
                    @Override
                    public List<String> produce(int depth, String parent) {
                        List<String> list = new ArrayList<>();
                        if (parent == null) {
                            int year = Calendar.getInstance().get(Calendar.YEAR);
                            int begin = year - 60;
                            for (int i = begin; i <= year; i++) {
                                list.add(String.valueOf(i));
                            }
                        } else {
                            list = Arrays.asList(new String[]{"1",
                                    "2", "3", "4", "5", "6", "7", "8",
                                    "9", "10", "11", "12"});
                        }
                        return list;
                    }
                }, 2).callback(new MultiPicker.CallBack<String>() {
                    @Override
                    public void onResult(List<String> items) {
                        if (items.size() > 1)
                            work_end_date.setText(FinalKit
                                    .getString(R.string.year_month, Integer
                                                    .parseInt(items.get(0)),
                                            Integer.parseInt(items.get(1))));
                    }
                }).compare(new MultiPicker.Comparer<String>() {
                    @Override
                    public boolean compare(int depth, String item) {
                        boolean result = false;
                        String oldStr = work_end_date.getText().toString();
                        if (TextUtils.isEmpty(oldStr)) {
                            String newStr = dateFormat.format(new Date());
                            result = depth == 0 ? newStr.startsWith(item) : newStr.endsWith("-" + StringUtils.leftPad(item, 2, '0'));
                        } else {
                            if (depth == 0)
                                result = oldStr.startsWith(item);
                            else
                                result = oldStr.endsWith("-" + StringUtils.leftPad(item, 2, '0'));
                        }
                        return result;
                    }
                }).setTitle("请选择离职日期").show();
                break;
            case R.id.delete:
                delete();
                break;
        }
    }

    /**
     * Fetches the entry by appending wid to the get endpoint, then fills all four fields from the
     * reply. The dates are shown exactly as the server sends them.
     */
    private void loadDatas() {
        if (CONST.USER == null)
            startActivity(new Intent(getBaseContext(), LoginActivity.class));
        else {
            FinalHttp
                    .with(CONST.WORK_GET
                            + wid)
                    .setParams("token", CONST.USER.getToken())
                    .setParams("AccountID", String.valueOf(CONST.USER.getID()))
                    .callback(new FinalHttp.CallBack<Work>() {
                        @Override
                        public void onSuccess(Work result) {
                            // For any other result code the fields stay as they were and the
                            // server message is shown.
                            if (result.getCode() == ResultCode.SUCCESS) {
                                work_name.setText(result.getCompanyName());
                                work_position.setText(result.getPosition());
                                work_start_date.setText(result.getStartTime());
                                work_end_date.setText(result.getLeaveTime());
                            } else
                                T.showShort(getApplication(), result.getMsg());
                        }
                    }).message().send();
        }
    }

    /**
     * Appends wid to the delete endpoint. On success it confirms with a toast and closes. On
     * failure the screen stays open and shows the server message.
     */
    private void delete() {
        if (CONST.USER == null)
            startActivity(new Intent(getBaseContext(), LoginActivity.class));
        else {
            FinalHttp
                    .with(CONST.WORK_DEL
                            + wid)
                    .setParams("AccountID", String.valueOf(CONST.USER.getID()))
                    .setParams("token", CONST.USER.getToken())
                    .callback(new FinalHttp.CallBack<ResultObject>() {
                        @Override
                        public void onSuccess(ResultObject result) {
                            if (result.getCode() == ResultCode.SUCCESS) {
                                T.showShort(getApplication(), "删除成功!");
                                finish();
                            } else
                                T.showShort(getApplication(), result.getMsg());
                        }
                    }).message().send();
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast: company name,
     * position, start date, end date, then date order.
     */
    private void submit() {
        if (CONST.USER == null)
            startActivity(new Intent(getBaseContext(), LoginActivity.class));
        else {
            // For the name and position, the toast reports empty when the text is blank and badly
            // formed when verifyString rejects non-blank text.
            if (!CONST.verifyString(work_name.getText()))
                T.showLong(this, "公司名称" + (StringUtils.isBlank(work_name.getText()) ? "不能为空!" : "格式不正确!"));
            else if (!CONST.verifyString(work_position.getText()))
                T.showLong(this, "任职职位" + (StringUtils.isBlank(work_position.getText()) ? "不能为空!" : "格式不正确!"));
            else if (StringUtils.isBlank(work_start_date.getText()))
                T.showLong(this, "入职日期不能为空!");
            else if (StringUtils.isBlank(work_end_date.getText()))
                T.showLong(this, "离职日期不能为空!");
            else {
                try {
                    Calendar begin = Calendar.getInstance();
                    begin.setTime(dateFormat.parse(work_start_date.getText().toString()));
                    Calendar end = Calendar.getInstance();
                    end.setTime(dateFormat.parse(work_end_date.getText().toString()));

                    // Equal months pass, because only a start strictly after the end is rejected.
                    if (begin.after(end)) {
                        T.showLong(this, "离职日期不能小于入职日期!");
                        return;
                    }
                } catch (ParseException e) {

                }
                // A positive wid updates that entry; otherwise a new entry is added.
                FinalHttp http = FinalHttp.with(wid > 0 ? CONST.WORK_UPDATE
                        + wid : CONST.WORK_ADD);
                // ResumeID is left out entirely when no resume id was passed.
                if (rid > 0)
                    http.setParams("ResumeID", String.valueOf(rid));
                // Name, position and both dates are trimmed before sending.
                http.setParams("CompanyName",
                        work_name.getText().toString().trim())
                        .setParams("Position",
                                work_position.getText().toString().trim())
                        .setParams("StartTime",
                                work_start_date.getText().toString().trim())
                        .setParams("LeaveTime",
                                work_end_date.getText().toString().trim())
                        .setParams("AccountID", String.valueOf(CONST.USER.getID()))
                        .setParams("token", CONST.USER.getToken())
                        .callback(new FinalHttp.CallBack<ResultObject>() {
                            @Override
                            public void onSuccess(ResultObject result) {
                                // Success closes the screen without a toast, unlike delete.
                                if (result.getCode() == ResultCode.SUCCESS)
                                    finish();
                                else
                                    T.showShort(getApplication(),
                                            result.getMsg());
                            }
                        }).message().send();
            }
        }
    }
}

/*
 * Runs one form that either registers an account or, when the boolean extra "PARAM_KEY" is false,
 * registers and then books an interview for the job id passed as "PARAM_VALUE". Requesting an SMS
 * code first calls ACCOUNT_VERIFY. A non-success answer leads to ACCOUNT_SEND and a 60-second
 * countdown on the code button, while a SUCCESS answer shows a popup whose buttons lead to
 * LoginActivity. Gender, education and experience options come from tables in the local FinalDb,
 * and each field keeps its display text in the view and its key in the view tag. Submit validates
 * the fields and posts them to ACCOUNT_ADD. A successful result is stored with CONST.setUser, and
 * doAudition then reads the id and token back from CONST.USER.
 */
package com.drasarel.kgz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drasarel.FinalDb;
import com.drasarel.FinalHttp;
import com.drasarel.FinalKit;
import com.drasarel.FinalView;
import com.drasarel.core.xutils.exception.DbException;
import com.drasarel.core.xutils.view.annotation.ViewInject;
import com.drasarel.core.xutils.view.annotation.event.OnClick;
import com.drasarel.extend.json.ResultCode;
import com.drasarel.kgz.R;
import com.drasarel.kgz.entity.Education;
import com.drasarel.kgz.entity.Experience;
import com.drasarel.kgz.entity.Gender;
import com.drasarel.kgz.entity.ResultObject;
import com.drasarel.kgz.entity.User;
import com.drasarel.kgz.util.CONST;
import com.drasarel.util.PopupUtil;
import com.drasarel.util.T;
import com.drasarel.widget.ActionBar;
import com.drasarel.widget.MultiPicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class RegisterActivity extends Activity
{

    @ViewInject(R.id.top_bar)
    private ActionBar top_bar;
    @ViewInject(R.id.phone)
    private TextView phone;
    @ViewInject(R.id.validate_code)
    private TextView validate_code;
    @ViewInject(R.id.text_countdown)
    private TextView text_countdown;
    @ViewInject(R.id.real_name)
    private TextView real_name;
    @ViewInject(R.id.password)
    private TextView password;
    @ViewInject(R.id.gender)
    private TextView gender;
    @ViewInject(R.id.birthday)
    private TextView birthday;
    @ViewInject(R.id.education)
    private TextView education;
    @ViewInject(R.id.experience)
    private TextView experience;
    @ViewInject(R.id.submit)
    private TextView submit;
    /**
     * Opened in onCreate on "kgz.db" under the disk cache "database" directory. The gender,
     * education and experience pickers read their option lists from it.
     */
    private FinalDb db;
    /**
     * Overwritten from the intent in onCreate. True means plain registration that finishes on
     * success; false means the registration is followed by doAudition.
     */
    boolean isFromLogin = true;

    // 倒计时部分
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Seconds left in the SMS code countdown. It drops by one per tick and is reset to 60 when the
     * countdown ends.
     */
    private int timeCast = 60;
    /**
     * Cleared in onDestroy so the next pending tick stops the chain. The end-of-countdown branch
     * sets it back to true.
     */
    private boolean running = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        FinalView.inject(this);
        // Must be opened before any picker is shown, because every producer below queries this
        // instance.
        db = FinalDb.create(this, FinalKit.getDiskCacheDir("database"), "kgz.db");
        // A missing extra counts as the plain registration flow.
        isFromLogin = this.getIntent().getBooleanExtra("PARAM_KEY", true);
        if (isFromLogin)
        {
            top_bar.setTitle("注册账户");
            submit.setText("立即注册");
        }
        else
        {
            top_bar.setTitle("预约面试");
            submit.setText("立即预约");
        }
        // Runs after FinalView.inject because it writes into the injected views.
        setDefaultValue();
    }


    private void setDefaultValue()
    {
        // Each picker field is seeded with display text and a key tag from values saved under the
        // "home_*" keys. For gender, education and experience, submit checks and sends the tag,
        // not the text; birthday has text only.
        gender.setText(FinalKit.fetchString("home_gender0"));
        gender.setTag(FinalKit.fetchString("home_gender1"));
        birthday.setText(FinalKit.fetchString("home_birthday"));
        education.setText(FinalKit.fetchString("home_education0"));
        education.setTag(FinalKit.fetchString("home_education1"));
        experience.setText(FinalKit.fetchString("home_experience0"));
        experience.setTag(FinalKit.fetchString("home_experience1"));
    }


    /**
     * 处理验证码倒计时的逻辑
     */
    private void doCountDown()
    {
        // Each call posts a single delayed message on a fresh Handler, and the callback calls
        // doCountDown again to schedule the next one. The countdown is therefore a chain of
        // one-second messages, not a timer. Starting from 60, the ticks show 60, 59 … 1, and the
        // 61st tick, seeing 0, restores the button.
        Handler handler = new Handler(new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message msg)
            {
                // Either condition failing ends the chain: the time running out, or onDestroy
                // clearing running.
                if (timeCast > 0 && running)
                {
                    // The countdown string resource is formatted with the remaining seconds and
                    // parsed as HTML before display.
                    Spanned text = Html.fromHtml(FinalKit
                            .getString(R.string.countdown, timeCast));
                    text_countdown.setText(text);
                    timeCast--;
                    doCountDown();
                }
                else
                {
                    // Restores everything doCountDown's caller changed: the flag, the enabled
                    // state, the 60-second budget and the button label. A later code request can
                    // then start a fresh countdown.
                    running = true;
                    text_countdown.setEnabled(true);
                    timeCast = 60;
                    text_countdown.setText("获取验证码");
                }
                return true;
            }
        });
        // The first label change appears one second after the code is sent, not at once.
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    protected void onDestroy()
    {
        // The next pending tick takes the reset branch instead of posting another message.
        running = false;
        super.onDestroy();
    }

    private void verify()
    {
        // Sends the trimmed phone as "MobilePhone". The follow-up send request names the same
        // value "Mobile".
        FinalHttp.with(CONST.ACCOUNT_VERIFY)
                .setParams("MobilePhone", phone.getText().toString().trim())
                .callback(new FinalHttp.CallBack<ResultObject>()
                {
                    @Override
                    public void onSuccess(ResultObject result)
                    {
                        // Only a non-success verify result leads to sending an SMS code. SUCCESS
                        // goes to the prompt popup in the else branch.
                        if (result.getCode() != ResultCode.SUCCESS)
                        {
                            FinalHttp.with(CONST.ACCOUNT_SEND)

                                    .setParams("Mobile",
                                            phone.getText().toString().trim())
                                    .callback(new FinalHttp.CallBack<ResultObject>()
                                    {
                                        @Override
                                        public void onSuccess(ResultObject result)
                                        {
                                            if (result.getCode() == ResultCode.SUCCESS)
                                            {
                                                T.showLong(RegisterActivity.this, "请查收手机短信，并填写验证码！");
                                                // Disabling the view stops it receiving clicks, so
                                                // no second code request can start while the
                                                // countdown runs. The countdown's last tick
                                                // re-enables it.
                                                text_countdown.setEnabled(false);
                                                doCountDown();
                                            }
                                            else
                                            {
                                                T.showLong(RegisterActivity.this,
                                                        result.getMsg());
                                            }
                                        }
                                    }).message().send();
                        }
                        else
                        {
                            // The popup is built from dialog_prompt, and this activity's
                            // annotations are injected against it. This lets the annotated
                            // handlers bind to views inside the popup.
                            View v = LayoutInflater.from(RegisterActivity.this).inflate(
                                    R.layout.dialog_prompt, null);
                            FinalView.inject(RegisterActivity.this, v);
                            PopupUtil.make(RegisterActivity.this).setContentView(v)
                                    .setAnimationStyle(R.anim.drasarel_popup_fade_in).setFillType(ViewGroup.LayoutParams.MATCH_PARENT)
                                    .setGravity(Gravity.CENTER).show();
                        }
                    }
                }).message().send();
    }

    /**
     * Both popup buttons behave the same way. They open LoginActivity with the typed phone as
     * "default_phone", finish this screen, and close the popup.
     */
    @OnClick({R.id.button_login, R.id.button_close})
    public void onPopupDialogClick(View v)
    {
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        intent.putExtra("default_phone", phone.getText().toString());
        startActivity(intent);
        finish();
        PopupUtil.close();
    }

    /**
     * Handles the submit button, the code button, and the four picker rows.
     */
    @OnClick({R.id.submit, R.id.text_countdown, R.id.gender_group, R.id.group_birthday,
            R.id.group_education, R.id.group_work_experience})
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.submit:
                // Checks run in a fixed order, and the first failure shows its toast and breaks.
                // The user sees one message at a time, and no request is sent until every check
                // passes.
                if (StringUtils.isBlank(phone.getText()))
                {
                    T.showLong(this, "手机号为空，请输入手机号！");
                    break;
                }
                if (!FinalKit.isMobile(phone.getText().toString()))
                {
                    T.showLong(this, "您所输入的手机号错误，请先确认后重新输入确！");
                    break;
                }
                if (StringUtils.isBlank(validate_code.getText()))
                {
                    T.showLong(this, "验证码为空，请输入验证码！");
                    break;
                }
                if (StringUtils.isBlank(real_name.getText()))
                {
                    T.showLong(this, "真实姓名为空，请输入真实姓名！");
                    break;
                }
                if (!CONST.verifyName(real_name.getText()))
                {
                    T.showLong(this, "您所输入的真实姓名错误，请先确认后重新输入确！");
                    break;
                }
                if (StringUtils.isBlank(password.getText()))
                {
                    T.showLong(this, "密码为空，请输入密码！");
                    break;
                }
                // Gender, education and experience count as set by their tags, birthday by its
                // text.
                if (gender.getTag() == null)
                {
                    T.showShort(this, "性别为空，请输入性别！");
                    break;
                }
                if (StringUtils.isBlank(birthday.getText()))
                {
                    T.showShort(this, "出生年份为空，请输入出生年份！");
                    break;
                }
                if (education.getTag() == null)
                {
                    T.showShort(this, "学历为空，请输入学历！");
                    break;
                }
                if (experience.getTag() == null)
                {
                    T.showShort(this, "工作经验为空，请输入工作经验！");
                    break;
                }

                // Text inputs are trimmed, but birthday is sent as chosen. The gender tag is safe
                // to call toString on because the null check above has passed. RegisterSource
                // comes from FinalKit.getMetaValue("CHANNEL").
                FinalHttp.with(CONST.ACCOUNT_ADD)
                        .setParams("Mobile", phone.getText().toString().trim())
                        .setParams("Password", password.getText().toString().trim())
                        .setParams("RealName", real_name.getText().toString().trim())
                        .setParams("ValidateCode", validate_code.getText().toString().trim())
                        .setParams("Gender", gender.getTag().toString())
                        .setParams("BirthdayYear", birthday.getText().toString())
                        .setParams("RegisterSource", FinalKit.getMetaValue("CHANNEL"))
                        .setParams("Education", String.valueOf(education.getTag()))
                        .setParams("WorkExperience", String.valueOf(experience.getTag()))
                        .callback(new FinalHttp.CallBack<User>()
                        {
                            @Override
                            public void onSuccess(User result)
                            {
                                if (result.getCode() == ResultCode.SUCCESS)
                                {
                                    // The user is stored before branching because doAudition reads
                                    // CONST.USER for its account id and token.
                                    CONST.setUser(result);
                                    if (isFromLogin)
                                    {
                                        // Plain registration ends here with a toast and finish.
                                        T.showLong(getBaseContext(), "注册成功!");
                                        RegisterActivity.this.finish();
                                    }
                                    else
                                    {
                                        // In the booking flow, finishing is left to doAudition's
                                        // callback.
                                        doAudition();
                                    }
                                }
                                else
                                {
                                    T.showLong(RegisterActivity.this, result.getMsg());
                                }
                            }
                        }).message().send();
                break;
            // Repeats submit's phone checks with its own blank message, so verify only runs for a
            // non-blank number that FinalKit.isMobile accepts.
            case R.id.text_countdown:
                if (StringUtils.isBlank(phone.getText()))
                {
                    T.showLong(this, "手机号不能为空！");
                    break;
                }
                if (!FinalKit.isMobile(phone.getText().toString()))
                {
                    T.showLong(this, "您所输入的手机号错误，请先确认后重新输入确！");
                    break;
                }
                verify();
                break;


            // Each picker follows one pattern. The producer supplies the options, the callback
            // copies the first chosen item into the field, and the comparer marks which option
            // starts selected.
            case R.id.gender_group:
                MultiPicker.with(this, new MultiPicker.Producer<Gender>()
                {
                    @Override
                    public List<Gender> produce(int position, Gender father)
                    {
                        List<Gender> list = null;
                        try
                        {
                            // A DbException is only printed, and the list stays null.
                            list = db.findAll(Gender.class);
                        } catch (DbException e)
                        {
                            e.printStackTrace();
                        }
                        return list;
                    }
                }, 1).callback(new MultiPicker.CallBack<Gender>()
                {
                    @Override
                    public void onResult(List<Gender> result)
                    {
                        // An empty result leaves the current text and tag unchanged.
                        if (result.size() > 0)
                        {
                            Gender g = result.get(0);
                            gender.setText(g.getValue());
                            // Shows getValue, but the key goes into the tag that submit sends as
                            // "Gender".
                            gender.setTag(g.getKey());
                        }
                    }
                }).compare(new MultiPicker.Comparer<Gender>()
                {
                    @Override
                    public boolean compare(int position, Gender refer)
                    {
                        // Preselects the option whose key equals the current tag.
                        return refer.getKey().equals(gender.getTag());
                    }
                }).setTitle("请选择性别").show();
                break;
            case R.id.group_birthday:
                MultiPicker.with(this, new MultiPicker.Producer<String>()
                {

                    @Override
                    public List<String> produce(int position, String father)
                    {
                        List<String> list = new ArrayList<>();
                        // Years run from the current year minus 65 up to start + 47, which is the
                        // current year minus 18. The range is inclusive, oldest first: for a
                        // current year Y, the list is Y-65 … Y-18, 48 entries.
                        int start = Calendar.getInstance().get(Calendar.YEAR) - 65;
                        int end = start + 47;

                        for (int i = start; i <= end; i++)
                        {
                            list.add(String.valueOf(i));
                        }
                        return list;
                    }
                }, 1).callback(new MultiPicker.CallBack<String>()
                {
                    @Override
                    public void onResult(List<String> result)
                    {
                        if (result.size() > 0)
                        {
                            birthday.setText(result.get(0));
                        }
                    }
                }).compare(new MultiPicker.Comparer<String>()
                {
                    @Override
                    public boolean compare(int position, String refer)
                    {
                        // Preselects the year already in the field. If the field is empty, it
                        // preselects the year 25 before the current one, which lies inside the
                        // produced range.
                        return refer.equals(birthday.getText())
                                || TextUtils.isEmpty(birthday.getText()) && refer.equals(String.valueOf(
                                Calendar.getInstance().get(Calendar.YEAR) - 25));
                    }
                }).setTitle("请选择出生年份").show();
                break;
            case R.id.group_education:
                MultiPicker.with(this, new MultiPicker.Producer<Education>()
                {
                    @Override
                    public List<Education> produce(int position, Education father)
                    {
                        List<Education> list = null;
                        try
                        {
                            list = db.findAll(Education.class);
                        } catch (DbException e)
                        {
                            e.printStackTrace();
                        }
                        return list;
                    }
                }, 1).callback(new MultiPicker.CallBack<Education>()
                {
                    @Override
                    public void onResult(List<Education> result)
                    {
                        if (result.size() > 0)
                        {
                            Education e = result.get(0);
                            // Unlike gender, the display text here comes from toString and not
                            // from getValue.
                            education.setText(e.toString());
                            education.setTag(e.getKey());
                        }
                    }
                }).compare(new MultiPicker.Comparer<Education>()
                {
                    @Override
                    public boolean compare(int position, Education refer)
                    {
                        // Matches the current tag. With no tag set, the option with key "6" starts
                        // selected.
                        return refer.getKey().equals(education.getTag()) || education.getTag() == null
                                && refer.getKey().equals("6");
                    }
                }).setTitle("请选择我的学历").show();
                break;
            case R.id.group_work_experience:
                MultiPicker.with(this, new MultiPicker.Producer<Experience>()
                {
                    @Override
                    public List<Experience> produce(int position, Experience father)
                    {
                        List<Experience> list = null;
                        try
                        {
                            list = db.findAll(Experience.class);
                        } catch (DbException e)
                        {
                            e.printStackTrace();
                        }
                        return list;
                    }
                }, 1).callback(new MultiPicker.CallBack<Experience>()
                {
                    @Override
                    public void onResult(List<Experience> result)
                    {
                        if (result.size() > 0)
                        {
                            Experience e = result.get(0);
                            experience.setText(e.toString());
                            experience.setTag(e.getKey());
                        }
                    }
                }).compare(new MultiPicker.Comparer<Experience>()
                {
                    @Override
                    public boolean compare(int position, Experience refer)
                    {
                        // Same rule as education, but the fallback when no tag is set is key "1".
                        return refer.getKey().equals(experience.getTag()) || experience.getTag() == null
                                && refer.getKey().equals("1");
                    }
                }).setTitle("请选择工作经验").show();
                break;
            default:
                break;

        }
    }


    /**
     * Books the job given by the "PARAM_VALUE" extra. The account id and token are added only when
     * CONST.USER is set, so without a stored user the request goes without them.
     */
    public void doAudition()
    {
        FinalHttp http = FinalHttp.with(CONST.INTERVIEW_ADD);
        http.setParams("JobID", getIntent().getStringExtra("PARAM_VALUE"));
        if (CONST.USER != null)
        {
            http.setParams("AccountID", String.valueOf(CONST.USER.getID()))
                    .setParams("token", CONST.USER.getToken());
        }
        http.callback(new FinalHttp.CallBack<ResultObject>()
        {
            @Override
            public void onSuccess(ResultObject result)
            {
                if (result.getCode() == ResultCode.SUCCESS)
                {
                    // Passes "预约" as "PARAM_KEY", so ResultActivity shows its booking title and
                    // the "继续预约" (continue booking) button.
                    Intent intent = new Intent(getApplicationContext(), ResultActivity.class);
                    intent.putExtra("PARAM_KEY", "预约");
                    startActivity(intent);
                }
                else if (result.getCode() == ResultCode.UNAUTHORIZED)
                {
                    // This is the case where the server rejects the résumé for the job. After the
                    // toast, ResumeActivity is opened 3000 ms later. Because finish() below runs
                    // at once, that start happens after this screen has begun finishing.
                    T.showLong(getBaseContext(), "您的简历不符合该职位招聘要求，请修改简历!");
                    new Handler(new Handler.Callback()
                    {
                        @Override
                        public boolean handleMessage(Message msg)
                        {
                            startActivity(new Intent(getBaseContext(), ResumeActivity.class));
                            return true;
                        }
                    }).sendEmptyMessageDelayed(0, 3000);
                }
                else
                {
                    T.showLong(getApplicationContext(), "预约失败请重试!");
                }
                // Every outcome closes this screen, so the form is never left open after a booking
                // attempt.
                finish();
            }
        }).send();
    }
}

/*
 * Shows the logged-in user's profile and résumé and edits them field by field. Each edit is sent
 * to the server at once. On create, the upload notification and the local database are prepared.
 * If a user is stored in CONST.USER, basic fields are drawn and the résumé is requested, and
 * updateUI runs again when it arrives. Each picker, reached through onClick, writes a display text
 * and a key tag into its view. submitResume then reads every tag back, so the views themselves
 * hold the edit state. An avatar picked through PictureActivity arrives in onResult and is
 * uploaded with a progress notification.
 */
package com.drasarel.kgz.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasarel.FinalDb;
import com.drasarel.FinalHttp;
import com.drasarel.FinalKit;
import com.drasarel.FinalView;
import com.drasarel.activity.PictureActivity;
import com.drasarel.core.ion.Ion;
import com.drasarel.core.ion.ProgressCallback;
import com.drasarel.core.xutils.db.sqlite.Selector;
import com.drasarel.core.xutils.db.sqlite.WhereBuilder;
import com.drasarel.core.xutils.exception.DbException;
import com.drasarel.core.xutils.view.annotation.ViewInject;
import com.drasarel.core.xutils.view.annotation.event.OnClick;
import com.drasarel.extend.json.ResultCode;
import com.drasarel.extend.transform.RoundedTransform;
import com.drasarel.kgz.R;
import com.drasarel.kgz.entity.City;
import com.drasarel.kgz.entity.Education;
import com.drasarel.kgz.entity.Experience;
import com.drasarel.kgz.entity.Gender;
import com.drasarel.kgz.entity.ResultObject;
import com.drasarel.kgz.entity.Resume;
import com.drasarel.kgz.entity.Upload;
import com.drasarel.kgz.util.CONST;
import com.drasarel.widget.DialogEditor;
import com.drasarel.widget.MultiPicker;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class UserDetailActivity extends PictureActivity {

    /**
     * One builder is shared by the setup in onCreate and by the upload callbacks, which change its
     * text and progress before posting it again.
     */
    private NotificationCompat.Builder mBuilder;
    /**
     * Every upload uses this single id, so a new upload replaces the notification of the one
     * before.
     */
    public static final int NOTIFY_ID = 0;
    private NotificationManager mNotifyManager;
    @ViewInject(R.id.avatar)
    private ImageView avatar;
    @ViewInject(R.id.real_name)
    private TextView real_name;
    @ViewInject(R.id.phone)
    private TextView phone;
    @ViewInject(R.id.gender)
    private TextView gender;
    @ViewInject(R.id.education)
    private TextView education;
    @ViewInject(R.id.birthday)
    private TextView birthday;
    @ViewInject(R.id.household)
    private TextView household;
    @ViewInject(R.id.experience)
    private TextView experience;

    /**
     * Opened on "kgz.db" in the "database" cache directory. It supplies the gender, education and
     * experience lists for the pickers.
     */
    private FinalDb db;
    /**
     * Stays null until loadResumeData succeeds. updateUI fills the résumé fields only when it is
     * non-null.
     */
    private Resume<?> resume;


    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The notification is configured once, before any upload: a title, an upload icon,
        // setWhen(0) and auto-cancel on tap.
        mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContentTitle("图片上传")
                .setContentText("上传进行中...")
                .setWhen(0)
                .setAutoCancel(true)
                .setSmallIcon(android.R.drawable.stat_sys_upload);

        db = FinalDb.create(this, FinalKit.getDiskCacheDir("database"), "kgz.db");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail);
        FinalView.inject(this);
        // Without a logged-in user, only LoginActivity is started. This activity is not finished
        // and its fields stay empty.
        if (CONST.USER == null) {
            startActivity(new Intent(getBaseContext(), LoginActivity.class));
        }else{
            updateUI();
            loadResumeData();
        }

    }

    /**
     * Called twice. The first call, from onCreate, has resume still null, so only the avatar, name
     * and phone are set. The second call comes after the résumé loads and also fills gender,
     * education, birth year, hometown and experience.
     */
    private void updateUI() {

        Ion.with(avatar).
                transform(RoundedTransform.with(avatar)
                        .setCorner(FinalKit.dip2px(10))).
                placeholder(R.drawable.avatar_null).
                error(R.drawable.avatar_null).
                load(CONST.USER.getImage());
        real_name.setText(CONST.USER.getRealName());

        phone.setText(CONST.USER.getMobile());

        if(resume != null) {
            gender.setText(resume.getGender());
            // Text is what the user sees, while the tag holds the key that submitResume sends;
            // here gender's tag becomes "1" or "0" from isGenderID.
            gender.setTag(resume.isGenderID() ? "1":"0");
            // An id of -1 or lower leaves both text and tag unset, so submitResume leaves out
            // Education until the user picks one.
            if(resume.getEducationID() > -1) {
                education.setText(resume.getEducation());
                education.setTag(String.valueOf(resume.getEducationID()));
            }
            birthday.setText(String.valueOf(resume.getBirthdayYear()));
            household.setText(resume.getHometown());
            // The tag is set to the single hometown id here, while the household picker writes a
            // "1|code|code|" path into it.
            household.setTag(String.valueOf(resume.getHometownID()));
            if(resume.getWorkExperienceID() > -1) {
                experience.setText(resume.getWorkExperience());
                experience.setTag(String.valueOf(resume.getWorkExperienceID()));
            }
        }

    }


    /**
     * 单选本地选项
     *
     * @param v
     */
    @OnClick({R.id.group_avatar, R.id.group_real_name, R.id.gender_group, R.id.group_education, R.id.group_birthday, R.id.group_household, R.id.group_experience})
    public void onClick(View v) {

        // Each case opens an editor or picker. When a value is chosen, the view's text and tag are
        // updated and submitResume sends all the fields that are set.
        switch (v.getId()) {
            case R.id.group_avatar:
                // The chosen image comes back through the onResult override below, which shows it
                // and uploads it.
                showFrom(0);
                break;
            case R.id.group_real_name:
                DialogEditor.with(this).callback(new DialogEditor.CallBack() {
                    @Override
                    public void onResult(String value) {
                        // A blank name is refused with a message, and the old name stays in the
                        // view.
                        if (StringUtils.isBlank(value)) {
                            com.drasarel.util.T.showLong(getApplicationContext(), "真实姓名不能为空!");
                        } else {
                            real_name.setText(value);
                            //更新账户信息和简历的姓名
                            submitAccount();
                            // The name goes to two endpoints: the account request and the résumé
                            // request are sent separately and do not wait for each other.
                            submitResume();
                        }
                    }
                }).setTitle("真实姓名").isFilter(true).setDefault(real_name.getText()).setLimit(2, 10).show();
                break;
            case R.id.gender_group:
                MultiPicker.with(this, new MultiPicker.Producer<Gender>() {

                    @Override
                    public List<Gender> produce(int level, Gender father) {
                        try {
                            // If the query fails, the stack trace is printed and the producer
                            // returns null.
                            return db.findAll(Gender.class);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }, 1).callback(new MultiPicker.CallBack<Gender>() {
                    @Override
                    public void onResult(List<Gender> value) {
                        // An empty selection changes nothing and sends nothing.
                        if (value.size() > 0) {
                            Gender gender_ = value.get(0);
                            gender.setText(gender_.getValue());
                            gender.setTag(gender_.getKey());
                            submitResume();
                        }
                    }
                }).compare(new MultiPicker.Comparer<Gender>() {

                    @Override
                    public boolean compare(int level, Gender value) {
                        // The comparer picks the preselected entry by matching its key with the
                        // tag. While the tag is still null, no entry matches.
                        return value.getKey().equals(gender.getTag());
                    }
                }).setTitle("请选择性别").show();
                break;
            case R.id.group_education:
                MultiPicker.with(this, new MultiPicker.Producer<Education>() {

                    @Override
                    public List<Education> produce(int level, Education father) {
                        try {
                            // The entry whose value is "不限" is filtered out, so it cannot be
                            // chosen as the user's own education.
                            return db.findAll(Selector.from(Education.class).where(WhereBuilder.b("value", "<>", "不限")));
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }, 1).callback(new MultiPicker.CallBack<Education>() {
                    @Override
                    public void onResult(List<Education> value) {
                        if (value.size() > 0) {
                            Education education_ = value.get(0);
                            education.setText(education_.toString());
                            education.setTag(education_.getKey());
                            submitResume();
                        }
                    }
                }).compare(new MultiPicker.Comparer<Education>() {
                    @Override
                    public boolean compare(int level, Education value) {
                        // When no education is set yet, the entry with key "6" is preselected.
                        return value.getKey().equals(education.getTag()) || (education.getTag() == null && value.getKey().equals("6"));
                    }
                }).setTitle("请选择我的学历").show();
                break;
            case R.id.group_birthday:
                MultiPicker.with(this, new MultiPicker.Producer<String>() {
                    @Override
                    public List<String> produce(int level, String father) {
                        List<String> list = new ArrayList<String>();
                        // For a current year Y, the list runs from Y-65 to Y-65+47 = Y-18, which
                        // gives 48 years in ascending order.
                        int year = Calendar.getInstance().get(Calendar.YEAR);
                        int start = year - 65;
                        int end = start + 47;
                        for (int i = start; i <= end; i++) {
                            list.add(String.valueOf(i));
                        }
                        return list;
                    }
                }, 1).callback(new MultiPicker.CallBack<String>() {
                    @Override
                    public void onResult(List<String> value) {
                        if (value.size() > 0) {
                            birthday.setText(value.get(0));
                            submitResume();
                        }
                    }
                }).compare(new MultiPicker.Comparer<String>() {
                    @Override
                    public boolean compare(int level, String value) {
                        // With an empty birthday, "1990" is preselected; otherwise the year shown
                        // in the view is.
                        return TextUtils.isEmpty(birthday.getText()) ? value.equals("1990") : value.equals(birthday.getText());
                    }
                }).setTitle("请选择出生年份").show();
                break;
            case R.id.group_household:
                MultiPicker.with(this, new MultiPicker.Producer<City>() {
                    @Override
                    public List<City> produce(int level, City father) {
                        // At the top level, father is null and the provinces from getCity are
                        // returned. At deeper levels, the chosen parent's child list is returned.
                        // A parse failure returns null.
                        if (father != null) {
                            return father.getList();
                        }
                        try {
                            return getCity();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }, 1).callback(new MultiPicker.CallBack<City>() {
                    @Override
                    public void onResult(List<City> value) {
                        if (value.size() > 0) {
                            StringBuilder local = new StringBuilder();
                            // The tag is built as "1|" followed by each chosen code and a bar. For
                            // codes 11, 1101 and 110101 that gives "1|11|1101|110101|", and the
                            // text becomes the names joined by spaces.
                            StringBuilder local_id = new StringBuilder("1|");
                            for (City c : value) {
                                local.append(c.getName()).append(" ");
                                local_id.append(c.getCode()).append("|");
                            }
                            household.setText(local);
                            household.setTag(local_id.toString());
                            submitResume();
                        }
                    }
                }).compare(new MultiPicker.Comparer<City>() {
                    @Override
                    public boolean compare(int level, City value) {

                        boolean result = false;
                        if( household.getTag() != null) {
                            // The trailing bar is removed before splitting. For example,
                            // "1|11|1101|" becomes ["1", "11", "1101"], and the entry at picker
                            // level i is compared with ids[i].
                            String[] ids = StringUtils.removeEnd(household.getTag().toString(), "|")
                                    .split("\\|");

                            // At levels deeper than the stored path, nothing is preselected.
                            if(level < ids.length){
                                result = value.getCode().equals(ids[level]);
                            }
                        }
                        return result;
                    }
                }).setTitle("请选择户籍地").show();
                break;
            case R.id.group_experience:
                MultiPicker.with(this, new MultiPicker.Producer<Experience>() {
                    @Override
                    public List<Experience> produce(int level, Experience father) {
                        try {
                            return db.findAll(Selector.from(Experience.class).where(WhereBuilder.b("value", "<>", "不限")));
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }, 1).callback(new MultiPicker.CallBack<Experience>() {
                    @Override
                    public void onResult(List<Experience> value) {
                        if (value.size() > 0) {
                            Experience experience_ = value.get(0);
                            experience.setText(experience_.toString());
                            experience.setTag(experience_.getKey());
                            submitResume();
                        }
                    }
                }).compare(new MultiPicker.Comparer<Experience>() {
                    @Override
                    public boolean compare(int level, Experience value) {
                        // When no experience is set yet, the entry with key "1" is preselected.
                        return experience.getTag() == null ? value.getKey().equals("1") : value.getKey().equals(experience.getTag());
                    }
                }).setTitle("请选择工作年限").show();
                break;
        }
    }

    /**
     * 提交个人资料
     */
    private void submitAccount(){
        // Only RealName is sent, with the account id and token. The cached user's name changes
        // only when the server answers SUCCESS.
        if (CONST.USER == null) {
            startActivity(new Intent(getBaseContext(), LoginActivity.class));
        } else {
            FinalHttp.with(CONST.ACCOUNT_UPDATE)
                    .setParams("AccountID", String.valueOf(CONST.USER.getID()))
                    .setParams("token", CONST.USER.getToken())
                    .setParams("RealName", real_name.getText().toString().trim())
                    .callback(new FinalHttp.CallBack<ResultObject>() {
                        @Override
                        public void onSuccess(ResultObject result) {
                            if(result.getCode() == ResultCode.SUCCESS) {
                                CONST.USER.setRealName(real_name.getText().toString().trim());
                            }
                        }
                    }).send();
        }
    }

    /**
     * 提交我的简历
     */
    private void submitResume() {

        if (CONST.USER == null) {
            startActivity(new Intent(getBaseContext(), LoginActivity.class));
        } else {
            // Each optional field is added only when its tag or text is set, so fields the user
            // has never filled are left out. No callback is attached, so the response is not read.
            FinalHttp http = FinalHttp.with(CONST.RESUME_UPDATE);
            http.setParams("AccountID", String.valueOf(CONST.USER.getID()));
            http.setParams("token", CONST.USER.getToken());
            // RealName is included only when CONST.verifyName accepts the current text.
            if (CONST.verifyName(real_name.getText())) {
                http.setParams("RealName", real_name.getText().toString().trim());
            }
            if (gender.getTag() != null) {
                http.setParams("Gender", gender.getTag().toString());
            }
            if (education.getTag() != null) {
                http.setParams("Education", education.getTag().toString());
            }
            if (StringUtils.isNotBlank(birthday.getText().toString()) ) {
                http.setParams("BirthdayYear", birthday.getText().toString().trim());
            }
            if (experience.getTag() != null) {
                http.setParams("WorkExperience", experience.getTag().toString());
            }
            if (household.getTag() != null) {
                http.setParams("HometownID", household.getTag().toString());
            }
            http.send();
        }
    }


    /**
     * 图片选择器回调
     *
     * @param requestToken 自定义token
     * @param values       图片base地址
     */
    @Override
    public void onResult(int requestToken, String... values) {

        if (CONST.USER == null) {
            startActivity(new Intent(getBaseContext(), LoginActivity.class));
        } else {
            // values[0] is the picked image's path. It is shown as the avatar right away, before
            // the upload finishes.
            avatar.setImageURI(Uri.parse(values[0]));

            // The notification is posted before the request starts, and each progress callback
            // posts it again.
            mNotifyManager.notify(NOTIFY_ID, mBuilder.build());
            FinalHttp.with(CONST.ACCOUNT_AVATAR)
                    .setParams("AccountID", String.valueOf(CONST.USER.getID()), false)
                    .setParams("token", CONST.USER.getToken(), false)
                    .setFiles("file", new File(values[0]))
                    .uploadProgress(new ProgressCallback() {
                        @Override
                        public void onProgress(long downloaded, long total) {
                            // The byte counts are cast to int to fit setProgress.
                            mBuilder.setProgress((int) total, (int) downloaded, false);
                            mNotifyManager.notify(NOTIFY_ID, mBuilder.build());
                        }
                    }).callback(new FinalHttp.CallBack<Upload>() {
                @Override
                public void onSuccess(Upload result) {

                    // A flag other than SUCCESS shows the server's info text. On SUCCESS, the new
                    // image URL is stored on the cached user.
                    if (result.getFlag() != ResultCode.SUCCESS) {
                        com.drasarel.util.T.showLong(getApplication(), result.getInfo());
                    } else {
                        CONST.USER.setImage(result.getImageUrl());
                    }
                    mBuilder.setContentText("上传完成")
                            .setProgress(0, 0, false);
                    // The notification is removed in both cases once a response arrives.
                    mNotifyManager.cancel(NOTIFY_ID);

                }

                @Override
                public void onFailure(String message) {
                    super.onFailure(message);
                    mBuilder.setContentText("上传失败请重试!")
                            .setProgress(0, 0, false);
                    // On failure, the notification is posted again with the failure text and stays
                    // until the user taps it.
                    mNotifyManager.notify(NOTIFY_ID, mBuilder.build());
                }

            }).send();
        }
    }

    /**
     * 根据用户ID获取简历
     */
    private void loadResumeData() {

        // This relies on CONST.USER being non-null, which onCreate checks before calling it.
        FinalHttp.with(CONST.RESUME_GET)
                .setParams("AccountID", String.valueOf(CONST.USER.getID()))
                .setParams("token", CONST.USER.getToken())
                .callback(new FinalHttp.CallBack<Resume>() {
                    @Override
                    public void onSuccess(Resume result) {
                        // The result is kept even when its code is not SUCCESS, but the views are
                        // refreshed only on SUCCESS.
                        resume = result;
                        if(resume.getCode() == ResultCode.SUCCESS){
                            updateUI();
                        }
                    }
                }).message().send();
    }

    /**
     * Parses assets/city.xml into a three-level tree. Each State under CountryRegion becomes a
     * City with its City children, and each of those gets its Region children. Every node takes
     * its name and code from the "Name" and "Code" attributes. Parse and IO errors are passed up
     * to the picker's producer.
     */
    private List<City> getCity() throws DocumentException, IOException {
        List<City> result = new ArrayList<City>();
        SAXReader saxReader = new SAXReader();
        Document document = saxReader.read(getResources().getAssets().open("city.xml"));
        Element root = document.getRootElement();
        Element country = root.element("CountryRegion");
        List<Element> listState = country.elements("State");
        for (Element elementState : listState) {
            City state = new City();
            state.setName(elementState.attributeValue("Name"));
            state.setCode(elementState.attributeValue("Code"));
            List<Element> listCity = elementState.elements("City");
            List<City> citys = new ArrayList<City>();
            for (Element elementCity : listCity) {
                City city = new City();
                city.setName(elementCity.attributeValue("Name"));
                city.setCode(elementCity.attributeValue("Code"));
                List<Element> listRegion = elementCity.elements("Region");
                List<City> regions = new ArrayList<City>();
                for (Element elementRegion : listRegion) {
                    City region = new City();
                    region.setName(elementRegion.attributeValue("Name"));
                    region.setCode(elementRegion.attributeValue("Code"));
                    // Regions are leaves, so no child list is set on them.
                    regions.add(region);
                }
                city.setList(regions);
                citys.add(city);
            }
            state.setList(citys);
            result.add(state);
        }
        return result;
    }
}

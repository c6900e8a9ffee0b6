/*
 * Runs a job-search form whose six fields each keep a display label and a code, mirrored into
 * key-value storage under paired HOME_* keys. The view's text holds the label and its tag holds
 * the code. A CacheResumeEvent pre-fills only the pairs that are still blank, and onResume and
 * each event reload every view from storage through setDefault. Tapping a row opens a MultiPicker
 * fed from kgz.db, and its callback writes the pick back to the view and to storage. The search
 * button requires all six fields before it passes their codes on to JobListActivity.
 */
package com.drasarel.kgz.frag;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drasarel.FinalDb;
import com.drasarel.FinalKit;
import com.drasarel.FinalView;
import com.drasarel.base.BaseFragment;
import com.drasarel.core.xutils.db.sqlite.Selector;
import com.drasarel.core.xutils.db.sqlite.WhereBuilder;
import com.drasarel.core.xutils.exception.DbException;
import com.drasarel.core.xutils.view.annotation.ViewInject;
import com.drasarel.core.xutils.view.annotation.event.OnClick;
import de.greenrobot.event.EventBus;
import com.drasarel.kgz.R;
import com.drasarel.kgz.activity.JobListActivity;
import com.drasarel.kgz.entity.Desired;
import com.drasarel.kgz.entity.Education;
import com.drasarel.kgz.entity.Experience;
import com.drasarel.kgz.entity.Gender;
import com.drasarel.kgz.entity.Hotspot;
import com.drasarel.kgz.entity.Place;
import com.drasarel.kgz.entity.Position;
import com.drasarel.kgz.entity.Resume;
import com.drasarel.kgz.event.CacheResumeEvent;
import com.drasarel.util.T;
import com.drasarel.widget.MultiPicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * The views are the live state for the search. Any tag left null blocks the search, so a field
 * counts as chosen once its tag is set, not its text.
 */
public class FragHome extends BaseFragment {
    /**
     * Keys come in pairs: the one ending in 0 stores the shown label and the one ending in 1
     * stores the code that setDefault puts into the view tag. HOME_BIRTHDAY is the only single
     * key, because the year is both label and value.
     */
    public static final String HOME_GENDER0 = "home_gender0";
    public static final String HOME_GENDER1 = "home_gender1";
    public static final String HOME_BIRTHDAY = "home_birthday";
    public static final String HOME_EDUCATION0 = "home_education0";
    public static final String HOME_EDUCATION1 = "home_education1";
    public static final String HOME_POSITION0 = "home_position0";
    public static final String HOME_POSITION1 = "home_position1";
    public static final String HOME_EXPERIENCE0 = "home_experience0";
    public static final String HOME_EXPERIENCE1 = "home_experience1";
    public static final String HOME_HOTSPOT0 = "home_hotspot0";
    public static final String HOME_HOTSPOT1 = "home_hotspot1";
    /**
     * Static and reassigned on every onCreateView. The pickers and the event handler all use
     * whichever instance was created last.
     */
    private static FinalDb db;
    @ViewInject(R.id.gender)
    private TextView gender;
    @ViewInject(R.id.birthday)
    private TextView birthday;
    @ViewInject(R.id.hope)
    private TextView hope;
    @ViewInject(R.id.experience)
    private TextView experience;
    @ViewInject(R.id.education)
    private TextView education;
    @ViewInject(R.id.work_place)
    private TextView work_place;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // FinalView.inject must run after inflation so the @ViewInject fields and @OnClick handler
        // bind to this layout before any event or click reaches them.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.frag_home, null);
        FinalView.inject(this, view);
        db = FinalDb.create(getActivity(), FinalKit.getDiskCacheDir("database"), "kgz.db");
        // Registration is paired with the unregister in onDestroyView, so it lasts for one view
        // lifetime. The handler can touch the injected views only while they exist.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Fills storage from a cached resume without overwriting anything the user already chose: each
     * pair is written only while its label key is blank. setDefault runs even when the resume is
     * null, so the views still show what is already stored.
     */
    public void onEventMainThread(CacheResumeEvent event) {
        Resume<?> resume = event.getResume();
        if (resume != null) {
            if (StringUtils.isBlank(FinalKit.fetchString(HOME_GENDER0))) {
                FinalKit.putString(HOME_GENDER0, resume.getGender());
                // The code is "1" (女) when isGenderID() is true and "0" otherwise, as in kgz.db.
                FinalKit.putString(HOME_GENDER1, resume.isGenderID() ? "1" : "0");
            }
            if (StringUtils.isBlank(FinalKit.fetchString(HOME_BIRTHDAY))) {
                FinalKit.putString(HOME_BIRTHDAY, resume.getBirthdayYear());
            }
            // An ID of -1 or less is skipped, leaving the pair blank so the picker later falls
            // back to its default entry.
            if (StringUtils.isBlank(FinalKit.fetchString(HOME_EDUCATION0)) && resume.getEducationID() > -1) {
                FinalKit.putString(HOME_EDUCATION0, resume.getEducation());
                FinalKit.putString(HOME_EDUCATION1, String.valueOf(resume.getEducationID()));
            }
            if (StringUtils.isBlank(FinalKit.fetchString(HOME_EXPERIENCE0)) && resume.getWorkExperienceID() > -1) {
                FinalKit.putString(HOME_EXPERIENCE0, resume.getWorkExperience());
                FinalKit.putString(HOME_EXPERIENCE1, String.valueOf(resume.getWorkExperienceID()));
            }
            // Only the first work place is used. Its tag joins city pinyin, region code and
            // hotspot code with commas, dropping the trailing comma. With pinyin "abc", region
            // "12" and no hotspot code, it gives "abc,12". The pinyin slot is kept even when
            // empty (",12"), so the region code stays second; empty region and hotspot parts are
            // dropped.
            if (StringUtils.isBlank(FinalKit.fetchString(HOME_HOTSPOT0)) && resume.getWorkPlaceList().size() > 0) {
                Place place = resume.getWorkPlaceList().get(0);
                FinalKit.putString(HOME_HOTSPOT0, place.getName());
                StringBuilder tag = new StringBuilder();
                if (!TextUtils.isEmpty(place.getCityPy())) {
                    tag.append(place.getCityPy());
                }
                tag.append(",");
                if (!TextUtils.isEmpty(place.getRegionCode())) {
                    tag.append(place.getRegionCode()).append(",");
                }
                if (!TextUtils.isEmpty(place.getHotspotCode())) {
                    tag.append(place.getHotspotCode()).append(",");
                }
                FinalKit.putString(HOME_HOTSPOT1, StringUtils.removeEnd(tag.toString(), ","));
            }
            // Only the first desired position is used. The stored value must have the
            // "parent|child" shape that the hope picker and the search split on.
            if (StringUtils.isBlank(FinalKit.fetchString(HOME_POSITION0)) && resume.getPositionList().size() > 0) {
                Desired job = resume.getPositionList().get(0);
                String positionLabel = null;
                String positionValue = null;
                try {
                    // The resume ID is looked up as a level-1 Position, then its ParentID is
                    // looked up at level 0. Both rows must exist or the pair gets nulls.
                    Position fath, p = db.findFirst(Selector.from(Position.class).where(WhereBuilder.b("ID", "=", job.getID()).and("level", "=", "1")));
                    if (p != null) {
                        fath = db.findFirst(Selector.from(Position.class).where(WhereBuilder.b("ID", "=", p.getParentID()).and("level", "=", "0")));
                        if (fath != null) {
                            // Mirrors the hope picker's text rule: a child whose ID equals its
                            // ParentID contributes no name. Parent "10" named A with child "10"
                            // gives the label "A " and the value "10|10".
                            positionLabel = new StringBuilder().append(fath.getName()).append(" ").append((p.getID().equals(p.getParentID())) ? "" : p.getName()).toString();
                            positionValue = fath.getID() + "|" + p.getID();
                        }
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
                FinalKit.putString(HOME_POSITION0, positionLabel);
                FinalKit.putString(HOME_POSITION1, positionValue);
            }
        }
        // Runs on every event, including when nothing was written, so the views always match
        // storage afterwards.
        setDefault();
    }

    /**
     * Copies every stored label into view text and every stored code into view tag. A key with no
     * stored value gives the view whatever fetchString returns for it, which controls whether the
     * search check at start_search sees a null tag.
     */
    private void setDefault() {
        gender.setText(FinalKit.fetchString(HOME_GENDER0));
        gender.setTag(FinalKit.fetchString(HOME_GENDER1));
        birthday.setText(FinalKit.fetchString(HOME_BIRTHDAY));
        education.setText(FinalKit.fetchString(HOME_EDUCATION0));
        education.setTag(FinalKit.fetchString(HOME_EDUCATION1));
        hope.setText(FinalKit.fetchString(HOME_POSITION0));
        hope.setTag(FinalKit.fetchString(HOME_POSITION1));
        experience.setText(FinalKit.fetchString(HOME_EXPERIENCE0));
        experience.setTag(FinalKit.fetchString(HOME_EXPERIENCE1));
        work_place.setText(FinalKit.fetchString(HOME_HOTSPOT0));
        work_place.setTag(FinalKit.fetchString(HOME_HOTSPOT1));
    }

    /**
     * Parses a stored list such as "[3, 5]" into {3, 5}. It drops brackets and spaces, splits on
     * commas and parses each part. It returns null for a blank value, and Integer.parseInt throws
     * NumberFormatException on any non-numeric part.
     */
    private int[] stringToIntArray(String flag) {
        String temp = FinalKit.fetchString(flag, "").replace("[", "").replace("]", "").replace(" ", "");
        int[] result = null;
        if (StringUtils.isNotBlank(temp)) {
            String[] stringArray = temp.split(",");
            result = new int[stringArray.length];
            for (int i = 0; i < result.length; i++) {
                result[i] = Integer.parseInt(stringArray[i]);
            }
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        setDefault();
    }

    /**
     * Every case opens a MultiPicker with a producer for each column, a callback for the result,
     * and a comparer that decides which entry starts selected. The number after the producer is
     * the column count.
     */
    @OnClick({R.id.gender_group, R.id.group_birthday, R.id.group_hope, R.id.group_work_experience, R.id.group_work_place, R.id.group_education, R.id.start_search})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gender_group:
                MultiPicker.with(getActivity(), new MultiPicker.Producer<Gender>() {
                    @Override
                    public List<Gender> produce(int position, Gender father) {
                        List<Gender> list = null;
                        try {
                            list = db.findAll(Gender.class);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        return list;
                    }
                }, 1).callback(new MultiPicker.CallBack<Gender>() {
                    @Override
                    public void onResult(List<Gender> result) {
                        // Writes the view and storage together, so the choice survives until the
                        // next onResume reloads it. The text uses getValue while storage keeps
                        // toString.
                        if (result.size() > 0) {
                            Gender g = result.get(0);
                            gender.setText(g.getValue());
                            gender.setTag(g.getKey());
                            FinalKit.putString(HOME_GENDER0, g.toString());
                            FinalKit.putString(HOME_GENDER1, g.getKey());
                        }
                    }
                }).compare(new MultiPicker.Comparer<Gender>() {
                    @Override
                    public boolean compare(int index, Gender refer) {
                        // Preselects the row whose key equals the current tag. With a null tag
                        // nothing matches.
                        return refer.getKey().equals(gender.getTag());
                    }
                }).setTitle("请选择性别").show();
                break;
            case R.id.group_birthday:
                MultiPicker.with(getActivity(), new MultiPicker.Producer<String>() {
                    @Override
                    public List<String> produce(int position, String father) {
                        List<String> list = new ArrayList<>();
                        // Offers birth years from 65 to 18 years back, 48 entries in all. If the
                        // current year is Y, the list runs Y-65 to Y-18.
                        int start = Calendar.getInstance().get(Calendar.YEAR) - 65;
                        int end = start + 47;
                        for (int i = start; i <= end; i++) {
                            list.add(String.valueOf(i));
                        }
                        return list;
                    }
                }, 1).callback(new MultiPicker.CallBack<String>() {
                    @Override
                    public void onResult(List<String> result) {
                        if (result.size() > 0) {
                            birthday.setText(result.get(0));
                            FinalKit.putString(HOME_BIRTHDAY, result.get(0));
                        }
                    }
                }).compare(new MultiPicker.Comparer<String>() {
                    @Override
                    public boolean compare(int index, String refer) {
                        // Keeps the shown year selected. With no year shown it falls back to Y-25,
                        // so the picker opens mid-range.
                        return refer.equals(birthday.getText()) || (TextUtils.isEmpty(birthday.getText()) && refer.equals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 25)));
                    }
                }).setTitle("请选择出生年份").show();
                break;
            case R.id.group_education:
                MultiPicker.with(getActivity(), new MultiPicker.Producer<Education>() {
                    @Override
                    public List<Education> produce(int position, Education father) {
                        List<Education> list = null;
                        try {
                            list = db.findAll(Education.class);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        return list;
                    }
                }, 1).callback(new MultiPicker.CallBack<Education>() {
                    @Override
                    public void onResult(List<Education> result) {
                        if (result.size() > 0) {
                            Education e = result.get(0);
                            education.setText(e.toString());
                            education.setTag(e.getKey());
                            FinalKit.putString(HOME_EDUCATION0, e.toString());
                            FinalKit.putString(HOME_EDUCATION1, e.getKey());
                        }
                    }
                }).compare(new MultiPicker.Comparer<Education>() {
                    @Override
                    public boolean compare(int index, Education refer) {
                        // With no tag yet, the row with key "6" starts selected. Experience does
                        // the same with key "1".
                        return refer.getKey().equals(education.getTag()) || (education.getTag() == null && refer.getKey().equals("6"));
                    }
                }).setTitle("请选择我的学历").show();
                break;
            case R.id.group_work_experience:
                MultiPicker.with(getActivity(), new MultiPicker.Producer<Experience>() {
                    @Override
                    public List<Experience> produce(int position, Experience father) {
                        List<Experience> list = null;
                        try {
                            list = db.findAll(Experience.class);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        return list;
                    }
                }, 1).callback(new MultiPicker.CallBack<Experience>() {
                    @Override
                    public void onResult(List<Experience> result) {
                        if (result.size() > 0) {
                            Experience e = result.get(0);
                            experience.setText(e.toString());
                            experience.setTag(e.getKey());
                            FinalKit.putString(HOME_EXPERIENCE0, e.toString());
                            FinalKit.putString(HOME_EXPERIENCE1, e.getKey());
                        }
                    }
                }).compare(new MultiPicker.Comparer<Experience>() {
                    @Override
                    public boolean compare(int index, Experience refer) {
                        return refer.getKey().equals(experience.getTag()) || (experience.getTag() == null && refer.getKey().equals("1"));
                    }
                }).setTitle("请选择工作经验").show();
                break;
            case R.id.group_work_place:
                MultiPicker.with(getActivity(), new MultiPicker.Producer<Hotspot>() {
                    @Override
                    public List<Hotspot> produce(int position, Hotspot father) {
                        try {
                            // Column 0 loads level-0 rows whose parent is "0". Column 1 loads
                            // level-1 rows whose parent is "0|" plus the code picked in column 0.
                            Selector selector = Selector.from(Hotspot.class).where("parent", "=", father == null ? "0" : "0|" + father.getCode()).and("level", "=", String.valueOf(position));
                            return db.findAll(selector);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }, 2).callback(new MultiPicker.CallBack<Hotspot>() {
                    @Override
                    public void onResult(List<Hotspot> result) {
                        if (result.size() > 0) {
                            // Builds a tag such as "abc,12," from the first row's PY and the
                            // second row's code. Blank parts are skipped, so the positions can
                            // shift. The text lists only names whose code is not blank.
                            StringBuilder text = new StringBuilder();
                            StringBuilder tag = new StringBuilder();
                            for (int i = 0; i < result.size(); i++) {
                                Hotspot p = result.get(i);
                                if (StringUtils.isNotBlank(p.getCode())) text.append(p.getName()).append(" ");
                                if (i == 0) {
                                    if (StringUtils.isNotBlank(p.getPY())) tag.append(p.getPY()).append(",");
                                } else {
                                    if (StringUtils.isNotBlank(p.getCode())) tag.append(p.getCode()).append(",");
                                }
                            }
                            work_place.setText(text);
                            work_place.setTag(tag.toString());
                            FinalKit.putString(HOME_HOTSPOT0, text.toString());
                            FinalKit.putString(HOME_HOTSPOT1, tag.toString());
                        }
                    }
                }).compare(new MultiPicker.Comparer<Hotspot>() {
                    @Override
                    public boolean compare(int index, Hotspot refer) {
                        // Splitting "abc,12," gives ["abc","12"], because String.split drops
                        // trailing empty strings. Index 0 is matched against PY and later columns
                        // against code.
                        if (work_place.getTag() == null) return false;
                        String[] ids = ((String) work_place.getTag()).split(",");
                        if (ids.length <= index) return false;
                        if (index == 0) return ids[index].equals(refer.getPY());
                        return ids[index].equals(refer.getCode());
                    }
                }).setTitle("请选择工作地点").show();
                break;
            case R.id.group_hope:
                MultiPicker.with(getActivity(), new MultiPicker.Producer<Position>() {
                    @Override
                    public List<Position> produce(int position, Position father) {
                        try {
                            Selector selector = Selector.from(Position.class);
                            // Column 0 lists level-0 parents. Column 1 lists the parent's children
                            // plus a level-1 row whose ID equals the parent's, which stands for
                            // the parent itself.
                            if (father == null)
                                selector.where("level", "=", "0");
                            else
                                selector.where("ParentID", "=", father.getID()).or(WhereBuilder.b("ID", "=", father.getID()).and("level", "=", "1"));
                            return db.findAll(selector);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }, 2).callback(new MultiPicker.CallBack<Position>() {
                    @Override
                    public void onResult(List<Position> result) {
                        if (result.size() > 0) {
                            StringBuilder text = new StringBuilder();
                            StringBuilder tag = new StringBuilder();
                            for (int i = 0, size = result.size(); i < size; i++) {
                                Position p = result.get(i);
                                // The self-row shares its parent's ID, so its name is left out to
                                // avoid repeating the parent's name.
                                if (!p.getID().equals(p.getParentID()))
                                    text.append(p.getName()).append(" ");
                                // The tag becomes "parentID|childID". The view gets it without the
                                // trailing "|" and storage keeps it, but split("\\|") yields the
                                // same IDs for both.
                                tag.append(p.getID()).append("|");
                            }
                            hope.setText(text);
                            hope.setTag(StringUtils.removeEnd(tag.toString(), "|"));
                            FinalKit.putString(HOME_POSITION0, text.toString());
                            FinalKit.putString(HOME_POSITION1, tag.toString());
                        }
                    }
                }).compare(new MultiPicker.Comparer<Position>() {
                    @Override
                    public boolean compare(int index, Position refer) {
                        if (hope.getTag() == null) return false;
                        // Column index i is matched against the i-th ID, so "10|1001" preselects
                        // 10 in column 0 and 1001 in column 1.
                        String[] ids = ((String) hope.getTag()).split("\\|");
                        return refer.getID().equals(ids[index]);
                    }
                }).setTitle("请选择期望的职位").show();
                break;
            case R.id.start_search:
                // The checks run in screen order, and only the first field lacking a value
                // triggers its T.showShort message. No activity starts until all six are set.
                if (gender.getTag() == null) {
                    T.showShort(getActivity(), "请选择他还是她");
                } else if (StringUtils.isBlank(birthday.getText())) {
                    T.showShort(getActivity(), "请选择出生年份");
                } else if (education.getTag() == null) {
                    T.showShort(getActivity(), "请选择我的学历");
                } else if (experience.getTag() == null) {
                    T.showShort(getActivity(), "请选择工作经验");
                } else if (work_place.getTag() == null) {
                    T.showShort(getActivity(), "请选择期望地点");
                } else if (hope.getTag() == null) {
                    T.showShort(getActivity(), "请选择期望职位");
                } else {
                    Bundle bundle = new Bundle();
                    if (gender.getTag() != null)
                        bundle.putString("Gender", gender.getTag().toString());
                    if (StringUtils.isNotBlank(birthday.getText()))
                        bundle.putString("Birthday", birthday.getText().toString());
                    if (education.getTag() != null)
                        bundle.putString("Education", education.getTag().toString());
                    if (experience.getTag() != null)
                        bundle.putString("WorkExperience", experience.getTag().toString());
                    // Only the first two comma parts of the work-place tag are sent. With
                    // "abc,12,7", CityPY is "abc" and RegionCode is "12", and the third part is
                    // not passed.
                    if (work_place.getTag() != null) {
                        String[] code = work_place.getTag().toString().split(",");
                        if (code.length > 0) bundle.putString("CityPY", code[0]);
                        if (code.length > 1) bundle.putString("RegionCode", code[1]);
                    }
                    if (hope.getTag() != null) {
                        // "10|1001" sends parentPositionID "10" and PositionID "1001". A single ID
                        // sends only the parent.
                        String[] ids = hope.getTag().toString().split("\\|");
                        if (ids.length > 0) bundle.putString("parentPositionID", ids[0]);
                        if (ids.length > 1) bundle.putString("PositionID", ids[1]);
                    }
                    Intent intent = new Intent(getActivity(), JobListActivity.class);
                    // All search parameters travel in one nested Bundle under "PARAM_KEY", so
                    // JobListActivity must read them from there rather than from top-level extras.
                    intent.putExtra("PARAM_KEY", bundle);
                    startActivity(intent);
                }
                break;
        }
    }
}

/*
 * Holds the app's global session state and endpoint addresses, plus the steps that run when a user
 * logs in. setUser stores the user, then updateToken sends the stored push token and syncs the
 * chat token. loadResume then fetches the résumé and, on success, fills an empty résumé with the
 * saved default place and position before posting a CacheResumeEvent. USER, RESUME and TOKEN are
 * public static fields read and written across the app, and only updateToken takes a lock. Two
 * regex checks validate company names and personal names.
 */
package com.drasarel.kgz.util;

import android.text.TextUtils;

import com.drasarel.FinalHttp;
import com.drasarel.FinalKit;
import de.greenrobot.event.EventBus;
import com.drasarel.extend.json.ResultCode;
import com.drasarel.kgz.PushApplication;
import com.drasarel.kgz.entity.Resume;
import com.drasarel.kgz.entity.User;
import com.drasarel.kgz.event.CacheResumeEvent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * 全局常量
 */
public class CONST
{

    /******************************************** 接口常量 *******************************************************/

    public static final ModeType MODE = ModeType.DEV;
    /**
     * null means no one is logged in; callers such as the list fragments check it before sending
     * an account ID and token.
     */
    public static User<?> USER = null;
    public static Resume<?> RESUME = null;
    /**
     * Push token kept until a user exists; updateToken sends it only while USER is set.
     */
    public static String TOKEN = null;

    public static final String APP_DB_NAME = "kgz.db";
    public static final String PARAM_KEY = "PARAM_KEY";
    public static final String PARAM_OTHER = "PARAM_OTHER";
    public static final String PARAM_VALUE = "PARAM_VALUE";
    /**
     * Read from the system property kgz.host when present, otherwise the built-in default; every
     * endpoint below is built from it when the class loads, so changing the property later has no
     * effect.
     */
    public static final String HOST = System.getProperty("kgz.host", "https://api.jobsite.example/");

    public static final String PARAM_PASSWORD = "PARAM_PASSWORD";
    public static final String PARAM_USERNAME = "PARAM_USERNAME";
    public static final String PARAM_REMEMBER = "PARAM_REMEMBER";

    public static final String ACCOUNT_LOGIN = HOST + "/api/Accounts/Login";
    public static final String ACCOUNT_ADD = HOST + "/api/Accounts/Add";
    public static final String ACCOUNT_FORGET = HOST + "/api/Accounts/ResetPassword";
    public static final String ACCOUNT_VERIFY = HOST + "/api/Accounts/isExistMobile";
    public static final String ACCOUNT_SEND = HOST + "/api/Accounts/SendMobileCode";
    public static final String ACCOUNT_AVATAR = HOST + "/api/Accounts/UploadAvatar";
    public static final String ACCOUNT_UPDATE = HOST + "/api/Accounts/Update";
    public static final String ACCOUNT_VALIDATE = HOST + "/api/Accounts/ValidateMobileCode";
    public static final String ACCOUNT_RESET = HOST + "/api/Accounts/UpdatePassword";
    public static final String ACCOUNT_GET = HOST + "/api/Accounts/Get";

    public static final String ACCOUNT_OAUTH = HOST + "/api/Accounts/OAuthLogin";
    public static final String ACCOUNT_BIND = HOST + "/api/Accounts/OAuthBind";
    public static final String ACCOUNT_BIND_LIST = HOST + "/api/Accounts/OAuthBindList";
    public static final String ACCOUNT_BIND_UPDATE = HOST + "/api/Accounts/OAuthLoginUpdateUserInfo";
    public static final String ACCOUNT_BIND_DEL = HOST + "/api/Accounts/OAuthBindDelete/";

    public static final String PUSH_NOTIFY = "push_notify";
    public static final String PUSH_NEWS = "push_news";
    public static final String TOKEN_BAIDU = HOST + "/api/Accounts/SetBaiDuToken";
    public static final String TOKEN_RONGCLOUD = HOST + "/api/Accounts/SetRongCloudToken";
    public static final String RONG_TOKEN = HOST + "/api/Accounts/GetRongCloudToken";

    public static final String BOLE_LOGIN = HOST + "/api/Jobs/GetList";
    public static final String JOB_GET = HOST + "/api/Jobs/Get";
    public static final String JOB_COMPANY = HOST + "/api/Companies/Get";
    public static final String JOB_LIST = HOST + "/api/Jobs/GetList";
    public static final String JOB_SIMILAR = HOST + "/api/Jobs/GetSimilarList";
    public static final String RECOMMEND_LIST = HOST + "/api/RecommendJob/GetList";
    public static final String RECOMMEND_ADD = HOST + "/api/RecommendJob/Add";
    public static final String RECOMMEND_DEL = HOST + "/api/RecommendJob/Delete/";
    public static final String FAVORITE_LIST = HOST + "/api/FavoriteJob/GetList";
    public static final String FAVORITE_ADD = HOST + "/api/FavoriteJob/Add";
    public static final String FAVORITE_DEL = HOST + "/api/FavoriteJob/Delete/";
    public static final String INTERVIEW_LIST = HOST + "/api/InterviewJob/GetList";
    public static final String INTERVIEW_DEL = HOST + "/api/InterviewJob/Delete/";
    public static final String INTERVIEW_ADD = HOST + "/api/InterviewJob/Add";

    /**
     * Holds a literal {id} placeholder that this constant does not fill in.
     */
    public static final String INTERVIEW_CANCEL = HOST + "/api/InterviewJob/CancelJobInterview/{id}";
    public static final String FEEDBACK_LIST = HOST + "/api/Message/GetInterviewList";
    public static final String FEEDBACK_DEL = HOST + "/api/Message/Delete/";
    public static final String NEWS_FOUND = HOST + "/api/Message/GetAppList";
    public static final String NEWS_LIST = HOST + "/api/Message/GetList";
    public static final String NEWS_COUNT = HOST + "/api/Message/GetNotReadMessageCount";
    public static final String NEWS_CLEAR = HOST + "/api/Message/DeleteAll";
    public static final String NEWS_DEL = HOST + "/api/Message/Delete/";
    public static final String NEWS_CLIQUE = HOST + "/api/JobsHelp/Get";
    public static final String CLIQUE_LIST = HOST + "/api/JobsHelp/GetPage";
    public static final String NEWS_READ = HOST + "/api/Message/ReadMessage/";

    public static final String PLACE_LIST = HOST + "/api/ResumeWorkPlace/Get";
    public static final String PLACE_ADD = HOST + "/api/ResumeWorkPlace/Add";
    public static final String PLACE_DEL = HOST + "/api/ResumeWorkPlace/Delete/";
    public static final String WORK_LIST = HOST + "/api/ResumeWorkExperience/getResumeWorkExperience";
    public static final String WORK_GET = HOST + "/api/ResumeWorkExperience/Get/";
    public static final String WORK_DEL = HOST + "/api/ResumeWorkExperience/Delete/";
    public static final String WORK_ADD = HOST + "/api/ResumeWorkExperience/Add";
    public static final String WORK_UPDATE = HOST + "/api/ResumeWorkExperience/Update/";
    public static final String POSITION_LIST = HOST + "/api/ResumePosition/Get";
    public static final String POSITION_ADD = HOST + "/api/ResumePosition/Add";
    public static final String POSITION_DEL = HOST + "/api/ResumePosition/Delete/";

    public static final String ONLINE_LIST = HOST + "/api/PrivateLetter/GetList";
    public static final String ONLINE_ADD = HOST + "/api/PrivateLetter/Add";

    public static final String RESUME_DESCRIPTION = HOST + "/api/Resumes/UpdateDescription";
    public static final String RESUME_GET = HOST + "/api/Resumes/GetByUserID";
    public static final String RESUME_UPDATE = HOST + "/api/Resumes/Update";
    public static final String CITY_LIST = HOST + "/api/Hotspot/CityList";
    public static final String CITY_REGION = HOST + "/api/Hotspot/RegionList";

    public static final String BASE_MARRIAGE = HOST + "/api/Resumes/getMarriageList";
    public static final String BASE_GENDER = HOST + "/api/Resumes/getGenberList";
    public static final String BASE_AGE = HOST + "/api/Resumes/getAgeList";
    public static final String BASE_STATUS = HOST + "/api/Resumes/getStatusList";
    public static final String BASE_EXPERIENCE = HOST + "/api/Resumes/getWorkExperienceList";
    public static final String BASE_EDUCATION = HOST + "/api/Resumes/getEducationList";
    public static final String BASE_SALARY = HOST + "/api/Resumes/getSalaryList";
    public static final String BASE_POSITION = HOST + "/api/Positions/Get";
    public static final String BASE_HOTSPOT = HOST + "/api/Hotspot/Get";
    public static final String BASE_ATTRIBUTE = HOST + "/api/Jobs/getJobTypeList";
    public static final String BASE_WELFARE = HOST + "/api/Jobs/getTagList";

    public static void setUser(User<?> _user)
    {
        // USER must be set first, because both following calls read it and do nothing when it is
        // null.
        USER = _user;
        updateToken();
        // Runs after the token sync; the résumé request is asynchronous, so RESUME still holds its
        // old value when setUser returns.
        loadResume();
    }

    public static void setToken(String _token)
    {
        TOKEN = _token;
        // A token set before login is only stored; the later setUser call sends it.
        updateToken();
    }

    private static void loadResume()
    {
        if (USER != null)
        {
            FinalHttp.with(RESUME_GET).setParams("AccountID", String.valueOf(USER.getID()))//
                    .setParams("token", USER.getToken())//
                    .callback(new FinalHttp.CallBack<Resume>() {
                        @Override
                        public void onSuccess(Resume result)
                        {
                            // The response is cached even when its code is not SUCCESS.
                            RESUME = result;
                            // Defaults are applied and the event is posted only when the response
                            // code is SUCCESS.
                            if (RESUME.getCode() == ResultCode.SUCCESS)
                            {
                                updateDefaultResumeValue(RESUME);
                                //发布事件
                                EventBus.getDefault().post(new CacheResumeEvent(RESUME));
                            }
                        }
                    }).send();
        }
    }

    /**
     * 更新默认的地点及职位
     */
    private static void updateDefaultResumeValue(Resume resume)
    {
        //更新默认的地点
        if (!TextUtils.isEmpty(FinalKit.fetchString("home_hotspot1")) && resume.getWorkPlaceList().size() == 0)
        {
            // Reached only when a default place is saved and the résumé has no work places, so an
            // existing place list is never added to.
            FinalHttp http = FinalHttp.with(PLACE_ADD);
            http.setParams("AccountID", String.valueOf(USER.getID()));//
            http.setParams("token", USER.getToken());//
            http.setParams("ResumeID", String.valueOf(resume.getID()));
            // The saved value is comma-separated: "a,b,c" sends CityPY a and RegionCode b, and any
            // field after the second is ignored; a value without a comma sends only CityPY.
            String[] citys = FinalKit.fetchString("home_hotspot1").split(",");
            for (int i = 0; i < citys.length; i++)
            {
                if (i == 0)
                    http.setParams("CityPY", citys[0]);
                else if (i == 1)
                    http.setParams("RegionCode", citys[1]);
            }
            // Sent without a callback, so the result is not checked.
            http.send();
        }

        //更新默认的职位
        if (!TextUtils.isEmpty(FinalKit.fetchString("home_position1")) && resume.getPositionList().size() == 0)
        {
            // One trailing "|" is stripped and the text after the last remaining "|" becomes the
            // position ID: "1|12|123|" becomes "1|12|123" and then "123"; with no "|" at all
            // lastIndexOf gives -1 and the whole string is kept.
            String position = StringUtils.removeEnd(FinalKit.fetchString("home_position1"), "|");
            position = position.substring(position.lastIndexOf("|") + 1);
            FinalHttp.with(POSITION_ADD).setParams("AccountID", String.valueOf(USER.getID()))//
                    .setParams("token", USER.getToken())//
                    .setParams("ResumeID", String.valueOf(resume.getID()))//
                    .setParams("PositionID", position)
                    .send();
        }
    }

    /**
     * 更新Token
     */
    private static synchronized void updateToken()
    {
        // The method is synchronized on the CONST class, so concurrent setUser and setToken calls
        // run these sends one at a time. The chat token is synced whenever a user exists;
        // String.valueOf turns a null real name or image into the text "null".
        if (USER != null)
        {
            // The push token goes out once both it and the user exist, from whichever of setUser
            // or setToken runs last.
            if (TOKEN != null)
            {
                FinalHttp.with(TOKEN_BAIDU).setParams("AccountID", String.valueOf(USER.getID()))//
                        .setParams("token", USER.getToken())//
                        .setParams("BaiDuToken", TOKEN)
                        .send();
            }
            //更新融云Token
            PushApplication.getIntance().synchroRongCloudToken(//
                    String.valueOf(USER.getID()),//
                    String.valueOf(USER.getRealName()),//
                    String.valueOf(USER.getImage()));
        }
    }
    /***********************************************************************************************/

    /**
     * 验证企业名称
     */
    public static boolean verifyString(CharSequence str)
    {
        boolean result = false;
        // Accepts 2 to 50 characters, each a CJK ideograph in U+4E00 to U+9FA5, an underscore, an
        // ASCII letter or digit, or one of . ( ) （ ） + #; "AB" passes, "A" and "A B" fail. The ^
        // and $ anchors make find match only the whole string.
        String regEx = "^[\u4e00-\u9fa5_a-zA-Z0-9\\.()（）+#]{2,50}$";
        Pattern p = Pattern.compile(regEx);
        // The pattern is compiled on every call, and a null argument throws NullPointerException
        // at toString.
        Matcher m = p.matcher(str.toString());
        if (m.find())
        {
            result = true;
        }
        return result;
    }

    /**
     * 验证姓名
     */
    public static boolean verifyName(CharSequence str)
    {
        boolean result = false;
        // Names are 1 to 20 CJK ideographs, underscores or ASCII letters; digits, spaces and dots
        // are rejected, so "Li Lei" fails while "LiLei" passes.
        String regEx = "^[\u4e00-\u9fa5_a-zA-Z]{1,20}$";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str.toString());
        if (m.find())
        {
            result = true;
        }
        return result;
    }

    /**
     * MODE above is fixed to DEV; this enum lists the three possible values.
     */
    public enum ModeType
    {
        DEV, DEBUG, RELEASE
    }
}

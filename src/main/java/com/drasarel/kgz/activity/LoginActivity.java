/*
 * Signs the user in either with a mobile number and password or through a SinaWeibo, QQ or Renren
 * account via ShareSDK. Password login checks the fields, saves or clears the remembered
 * credentials, and posts to CONST.ACCOUNT_LOGIN. Every third-party outcome becomes a MSG_AUTH_*
 * message sent through UIHandler with this activity as callback, so handleMessage runs the
 * CONST.ACCOUNT_OAUTH request. On a success code, both paths store the user in CONST, record the
 * login type and credentials with FinalKit, finish, and post a LoginEvent carrying the caller's
 * "action" extra.
 */
package com.drasarel.kgz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.drasarel.FinalHttp;
import com.drasarel.FinalKit;
import com.drasarel.FinalView;
import com.drasarel.core.xutils.view.annotation.ViewInject;
import com.drasarel.core.xutils.view.annotation.event.OnClick;
import de.greenrobot.event.EventBus;
import com.drasarel.extend.json.ResultCode;
import com.drasarel.kgz.R;
import com.drasarel.kgz.entity.User;
import com.drasarel.kgz.event.LoginEvent;
import com.drasarel.kgz.util.CONST;
import com.drasarel.util.T;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class LoginActivity extends Activity implements PlatformActionListener, Handler.Callback {

    @ViewInject(R.id.username)
    private TextView username;

    @ViewInject(R.id.password)
    private TextView password;

    @ViewInject(R.id.register_link)
    private TextView register_link;

    @ViewInject(R.id.check_box)
    private CheckBox check_box;

    /**
     * Intent extra key; when the launching intent carries a non-empty value under it, onCreate
     * pre-fills the username field.
     */
    public static final String DEFAULT_PHONE = "default_phone";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Binds the @ViewInject fields and the @OnClick handler, so it must follow setContentView,
        // which inflates the views they refer to.
        FinalView.inject(this);
        // ShareSDK is initialised here, before authorize creates any Platform object.
        ShareSDK.initSDK(this);
        if (!TextUtils.isEmpty(getIntent().getStringExtra(DEFAULT_PHONE)))
            username.setText(getIntent().getStringExtra(DEFAULT_PHONE));
    }

    @OnClick({ R.id.submit, R.id.register_link, R.id.forget_password, R.id.sina, R.id.qq, R.id.renren })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                // Checks run in a fixed order: username blank, username not a mobile number,
                // password blank. Each failure shows a toast, puts the error icon on the right of
                // that field and returns before any request. isBlank also rejects input made only
                // of whitespace.
                if (StringUtils.isBlank(username.getText())) {
                    T.showLong(getApplication(), "用户名不能为空！");
                    username.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            getResources().getDrawable(R.drawable.error_small), null);
                    return;
                } else if (!FinalKit.isMobile(username.getText().toString())) {
                    T.showLong(getApplication(), " 手机号格式不正确！");
                    username.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            getResources().getDrawable(R.drawable.error_small), null);
                    return;
                } else {
                    // A field that passes gets the success icon, which replaces any error mark
                    // left from an earlier attempt.
                    username.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            getResources().getDrawable(R.drawable.succes_small), null);
                }
                if (StringUtils.isBlank(password.getText())) {
                    T.showLong(getApplication(), "密码不能为空！");
                    password.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            getResources().getDrawable(R.drawable.error_small), null);
                    return;
                } else {
                    password.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            getResources().getDrawable(R.drawable.succes_small), null);
                }
                // Validation used the untrimmed text, but the values stored and sent are trimmed.
                final String uString = username.getText().toString().trim();
                final String pString = password.getText().toString().trim();

                // The remember box decides whether PARAM_USERNAME and PARAM_PASSWORD hold the
                // entered values or are overwritten with null, and PARAM_REMEMBER mirrors the box.
                // This is written before the request, so it happens whether or not the login
                // succeeds.
                if (check_box.isChecked()) {
                    FinalKit.putString("PARAM_USERNAME", uString);
                    FinalKit.putString("PARAM_PASSWORD", pString);
                    FinalKit.putBoolean("PARAM_REMEMBER", true);
                } else {
                    FinalKit.putString("PARAM_USERNAME", null);
                    FinalKit.putString("PARAM_PASSWORD", null);
                    FinalKit.putBoolean("PARAM_REMEMBER", false);
                }
                // onSuccess branches on the server's result code, not only on the request
                // arriving.
                FinalHttp.with(CONST.ACCOUNT_LOGIN).setParams("Mobile", uString)
                        .setParams("Password", pString).callback(new FinalHttp.CallBack<User>() {
                            @Override
                            public void onSuccess(User result) {
                                if (result.getCode() == ResultCode.SUCCESS) {
                                    T.showLong(getApplication(), "登录成功!");
                                    // finish() comes before the state updates, but the callback
                                    // still runs to the end, so the user, login_type, u and p are
                                    // saved and the event is posted.
                                    finish();
                                    CONST.setUser(result);
                                    FinalKit.putString("login_type", "normal");
                                    FinalKit.putString("u", uString);
                                    // p keeps the password only while the remember box is checked
                                    // and is set to null otherwise; u always keeps the number.
                                    FinalKit.putString("p", check_box.isChecked() ? pString : null);
                                    EventBus.getDefault().post(
                                            new LoginEvent(getIntent().getStringExtra("action")));
                                } else {
                                    // A non-success code leaves the activity open and shows the
                                    // server's message.
                                    T.showLong(getApplication(), result.getMsg());
                                }

                            };
                        }).message().send();
                break;
            case R.id.register_link:
                // Registration closes this screen. Forgot-password, below, leaves it on the back
                // stack.
                startActivity(new Intent(this, RegisterActivity.class));
                finish();
                break;
            case R.id.forget_password:
                startActivity(new Intent(this, ForgetPasswordActivity.class));
                break;
            case R.id.sina:
                authorize(new SinaWeibo(this));
                break;
            case R.id.qq:
                authorize(new QQ(this));
                break;
            case R.id.renren:
                authorize(new Renren(this));
                break;
        }
    }

    /**
     * what codes for messages sent through UIHandler; handleMessage needs only that they differ.
     */
    private static final int MSG_AUTH_COMPLETE = 3;

    private static final int MSG_AUTH_ERROR = 2;

    private static final int MSG_AUTH_CANCEL = 1;

    /**
     * Handles the messages posted by authorize, onComplete, onCancel and onError. Cancel and error
     * show only a short toast. Complete carries a map with userId, plat and realName.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_AUTH_CANCEL:
                T.showShort(this, R.string.auth_cancel);
                break;
            case MSG_AUTH_ERROR:
                T.showShort(this, R.string.auth_error);
                break;
            case MSG_AUTH_COMPLETE:
                @SuppressWarnings("unchecked")
                final HashMap<String, String> map = (HashMap<String, String>) msg.obj;
                // Sends the platform code and the platform user id to the server.
                FinalHttp.with(CONST.ACCOUNT_OAUTH).setParams("Server", map.get("plat"))
                        .setParams("openID", map.get("userId")).callback(new FinalHttp.CallBack<User>() {
                            @Override
                            public void onSuccess(User result) {
                                // The activity is closed in both branches.
                                finish();
                                // On a non-success code the server message is shown and
                                // BindingActivity opens with Server, openID, realName and the
                                // original action, so the platform identity carries over.
                                if (result.getCode() != ResultCode.SUCCESS) {
                                    T.showLong(getApplication(), result.getMsg());
                                    Intent intent = new Intent(LoginActivity.this, BindingActivity.class);
                                    intent.putExtra("Server", map.get("plat"));
                                    intent.putExtra("openID", map.get("userId"));
                                    intent.putExtra("realName", map.get("realName"));
                                    intent.putExtra("action", getIntent().getStringExtra("action"));
                                    startActivity(intent);
                                } else {
                                    T.showLong(getApplication(), "登录成功!");
                                    CONST.setUser(result);
                                    FinalKit.putString("login_type", "platform");
                                    // For platform logins u holds the platform code and p the
                                    // platform user id. For example, a QQ login stores "1" and the
                                    // QQ user id, instead of a phone and password.
                                    FinalKit.putString("u", map.get("plat"));
                                    FinalKit.putString("p", map.get("userId"));
                                    EventBus.getDefault().post(
                                            new LoginEvent(getIntent().getStringExtra("action")));
                                }
                            };
                        }).message().send();

                break;
        }
        return false;
    }

    @Override
    public void onCancel(Platform platform, int action) {
        // Only the user-info action started by showUser is reported; cancels of other actions are
        // ignored.
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
        }
    }

    /**
     * Builds the same userId/plat/realName map as the cached path in authorize, but realName comes
     * from the profile response: "nickname" for QQ, "name" for Renren and any other platform.
     * Codes are Renren "3", QQ "1" and anything else "0", and must match authorize.
     */
    @Override
    public void onComplete(final Platform platform, int action, final HashMap<String, Object> res) {
        if (action == Platform.ACTION_USER_INFOR) {
            final HashMap<String, String> map = new HashMap<String, String>();
            map.put("userId", platform.getDb().getUserId());
            String realName;
            if (Renren.NAME.equals(platform.getName())) {
                map.put("plat", "3");
                realName = res.get("name").toString();
            } else if (QQ.NAME.equals(platform.getName())) {
                map.put("plat", "1");
                realName = res.get("nickname").toString();
            } else {
                map.put("plat", "0");
                realName = res.get("name").toString();
            }
            map.put("realName", realName);
            Message msg = new Message();
            msg.what = MSG_AUTH_COMPLETE;
            msg.obj = map;
            UIHandler.sendMessage(msg, this);
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
        }
        // The stack trace is printed for every action, but a toast follows only for user-info
        // errors.
        t.printStackTrace();
    }

    /**
     * When the platform already holds a valid authorization with a non-empty user id, posts
     * MSG_AUTH_COMPLETE at once, with realName from the stored user name, and returns without
     * contacting the platform.
     */
    private void authorize(Platform plat) {
        if (plat.isValid()) {
            String userId = plat.getDb().getUserId();
            if (!TextUtils.isEmpty(userId)) {
                final HashMap<String, String> map = new HashMap<String, String>();
                map.put("userId", userId);
                if (Renren.NAME.equals(plat.getName()))
                    map.put("plat", "3");
                else if (QQ.NAME.equals(plat.getName()))
                    map.put("plat", "1");
                else
                    map.put("plat", "0");
                map.put("realName", plat.getDb().getUserName());

                Message msg = new Message();
                msg.what = MSG_AUTH_COMPLETE;
                msg.obj = map;
                UIHandler.sendMessage(msg, this);
                return;
            }
        }
        // Otherwise registers this activity for the callbacks before requesting the current user's
        // profile. The result arrives in onComplete, onCancel or onError.
        plat.setPlatformActionListener(this);
        plat.SSOSetting(true);
        plat.showUser(null);
    }
}

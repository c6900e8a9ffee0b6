/*
 * Resets a forgotten password by phone number. The retry button asks the server to send a
 * verification code, then starts a one-second countdown that keeps the button disabled. Submit
 * sends the phone, the new password and the code. timeCast and running are shared between the
 * countdown and the request callbacks: clearing running ends the countdown at its next tick and
 * re-enables the button. A successful reset closes the screen.
 */
package com.drasarel.kgz.activity;

import com.drasarel.kgz.util.CONST;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.drasarel.FinalHttp;
import com.drasarel.FinalView;
import com.drasarel.core.xutils.view.annotation.ViewInject;
import com.drasarel.core.xutils.view.annotation.event.OnClick;
import com.drasarel.extend.json.ResultCode;
import com.drasarel.kgz.R;
import com.drasarel.kgz.entity.ResultObject;
import com.drasarel.util.T;

import org.apache.commons.lang3.StringUtils;

public class ForgetPasswordActivity extends Activity {
    @ViewInject(R.id.submit)
    private View submit;
    @ViewInject(R.id.phone)
    private TextView phone;
    @ViewInject(R.id.password)
    private TextView password;
    @ViewInject(R.id.validate_code)
    private TextView validate_code;
    @ViewInject(R.id.retry)
    private TextView retry;
    /**
     * Seconds left on the countdown; reset to 60 whenever the countdown ends.
     */
    private int timeCast = 60;
    /**
     * Set to false to stop the countdown at its next tick. The tick that stops it sets it back to
     * true so that a later countdown can run.
     */
    private boolean running = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        FinalView.inject(this);
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown chain so that no further ticks are scheduled after the screen is
        // gone.
        running = false;
        super.onDestroy();
    }

    /**
     * Each call posts one tick 1 s later, and each tick that continues calls doCountDown again, so
     * only one tick is pending at a time. Starting from 60, the label shows 60, 59 and so on down
     * to 01. The tick after 01 finds timeCast at 0 and restores the button, about 61 s in all.
     */
    private void doCountDown() {
        new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (timeCast > 0 && running) {
                    retry.setEnabled(false);
                    retry.setText(String.format("获取验证码(%02d)", timeCast));
                    timeCast--;
                    doCountDown();
                } else {
                    running = true;
                    retry.setEnabled(true);
                    retry.setText("获取验证码");
                    timeCast = 60;
                }
                return true;
            }
        }).sendEmptyMessageDelayed(0, 1000);
    }

    @OnClick({R.id.submit, R.id.retry})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                // The fields are checked in order (phone, then password, then code), and only the
                // first blank one is reported. isBlank also treats whitespace-only input as empty.
                if (StringUtils.isBlank(phone.getText())) {
                    T.showLong(getApplication(), "注册的手机号不能为空！");
                } else if (StringUtils.isBlank(password.getText())) {
                    T.showLong(getApplication(), "新密码不能为空！");
                } else if (StringUtils.isBlank(validate_code.getText())) {
                    T.showLong(getApplication(), "验证码不能为空！");
                } else
                    FinalHttp.with(CONST.ACCOUNT_FORGET)
                            .setParams("MobilePhone", phone.getText().toString().trim())
                            .setParams("Password", password.getText().toString().trim())
                            .setParams("ValidateCode", validate_code.getText().toString().trim())
                            .callback(new FinalHttp.CallBack<ResultObject>() {
                                @Override
                                public void onSuccess(ResultObject result) {
                                    if (result.getCode() == ResultCode.SUCCESS) {
                                        T.showLong(getApplication(), "重置成功，请重新登录！");
                                        finish();
                                    } else {
                                        T.showLong(getApplication(), result.getMsg());
                                        // A rejected reset ends any running countdown so the user
                                        // can request a new code at once.
                                        running = false;
                                    }
                                }
                            }).message().send();

                break;
            case R.id.retry:
                // Only the phone number is needed to request a code.
                if (StringUtils.isBlank(phone.getText())) {
                    T.showLong(getApplication(), "注册的手机号不能为空！");
                } else
                    FinalHttp.with(CONST.ACCOUNT_SEND)
                            .setParams("Mobile", phone.getText().toString().trim())
                            .callback(new FinalHttp.CallBack<ResultObject>() {
                                @Override
                                public void onSuccess(ResultObject result) {
                                    // On a failure code the message is shown and no countdown
                                    // starts, so retry stays enabled.
                                    if (result.getCode() != ResultCode.SUCCESS) {
                                        T.showLong(getApplication(), result.getMsg());
                                        return;
                                    }
                                    retry.setEnabled(false);
                                    // The label is set to 60 right away because the first tick
                                    // arrives only one second later. submit is made visible here,
                                    // once a code has been sent.
                                    retry.setText("获取验证码(60)");
                                    submit.setVisibility(View.VISIBLE);
                                    doCountDown();
                                }
                            }).message().send();
        }
    }
}

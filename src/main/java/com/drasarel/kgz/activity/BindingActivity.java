/*
 * Binds an external account, identified by the openID and Server extras, to a phone number.
 * Tapping the code button first checks the number with a verify request. A SUCCESS reply sends the
 * user to LoginActivity. Any other reply requests a verification code, and the button then counts
 * down one tick per second. Submit validates the form in a fixed order and posts the bind request:
 * success stores the returned user, finishes the screen and posts a LoginEvent, while failure
 * resets the countdown state.
 */
package com.drasarel.kgz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drasarel.FinalHttp;
import com.drasarel.FinalKit;
import com.drasarel.FinalView;
import com.drasarel.core.xutils.view.annotation.ViewInject;
import com.drasarel.core.xutils.view.annotation.event.OnClick;
import de.greenrobot.event.EventBus;
import com.drasarel.extend.json.ResultCode;
import com.drasarel.kgz.R;
import com.drasarel.kgz.entity.ResultObject;
import com.drasarel.kgz.entity.User;
import com.drasarel.kgz.event.LoginEvent;
import com.drasarel.kgz.util.CONST;
import com.drasarel.util.T;

import org.apache.commons.lang3.StringUtils;

public class BindingActivity extends Activity {

	@ViewInject(R.id.check_box)
	private CheckBox check_box;
	@ViewInject(R.id.real_name)
	private TextView real_name;
	@ViewInject(R.id.phone)
	private TextView phone;
	@ViewInject(R.id.captcha)
	private TextView captcha;
	@ViewInject(R.id.password)
	private TextView password;
	@ViewInject(R.id.btn_captcha)
	private TextView btn_captcha;
	@ViewInject(R.id.viewpager)
	private ViewPager viewpager;
	
	/**
	 * openID and Server come from the starting intent and are passed unchanged to the bind
	 * request; getStringExtra gives null when an extra is absent.
	 */
	private String openID;
	private String Server;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding);
		FinalView.inject(this);
		openID = getIntent().getStringExtra("openID");
		Server = getIntent().getStringExtra("Server");
		real_name.setText(getIntent().getStringExtra("realName"));
	}
	
	
	/**
	 * Two chained requests: the verify reply decides whether ACCOUNT_SEND is called at all, and a
	 * SUCCESS reply is treated as an already registered number.
	 */
	private void verify() {
		FinalHttp.with(CONST.ACCOUNT_VERIFY).setParams("MobilePhone", phone.getText().toString().trim())
		.callback(new FinalHttp.CallBack<ResultObject>() {
					@Override
					public void onSuccess(ResultObject result) {
						if (result.getCode() != ResultCode.SUCCESS) {
							FinalHttp.with(CONST.ACCOUNT_SEND)
							.setParams("Mobile", phone.getText().toString().trim())
							.callback(new FinalHttp.CallBack<ResultObject>() {
										@Override
										public void onSuccess(ResultObject result) {
											if (result.getCode() == ResultCode.SUCCESS) {
												T.showLong(getApplication(), "验证码已发送到你的手机注意查收！");
												// The button is disabled and labelled before the
												// first tick, which covers the one second until the
												// Handler first fires.
												btn_captcha.setEnabled(false);
												btn_captcha.setText("获取验证码(60)");
												doCountDown();
											} else {
												T.showLong(getApplication(),result.getMsg());
											}
										}

									}).message().send();
						} else {
							T.showShort(BindingActivity.this, "你的手机已经注册过,请直接登录");
							startActivity(new Intent(BindingActivity.this,LoginActivity.class));
							BindingActivity.this.finish();
						}
					}

				}).message().send();
	}

	@OnClick({R.id.btn_captcha,R.id.submit})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			// Checks run in order, and the first failure shows its toast and breaks out, so only
			// one message appears per tap; the message suffix depends on whether the field is
			// blank or only malformed.
			if (!CONST.verifyName(real_name.getText())) {
				T.showLong(getApplication(), "真实姓名"
						+ (StringUtils.isBlank(real_name.getText()) ? "不能为空!"
								: "格式不正确！"));
				break;
			}
			if (!FinalKit.isMobile(phone.getText().toString())) {
				T.showLong(getApplication(), "手机"
						+ (StringUtils.isBlank(phone.getText()) ? "不能为空!"
								: "格式不正确！"));
				break;
			}
			if (StringUtils.isBlank(captcha.getText())) {
				T.showLong(getApplication(), "验证码不能为空！");
				break;
			}
			if (StringUtils.isBlank(password.getText())) {
				T.showLong(getApplication(), "登录密码不能为空！");
				break;
			}
			if (!check_box.isChecked()) {
				T.showLong(getApplication(), "必须同意我们的用户协议！");
				break;
			}
			 // Only reached when all five checks have passed.
			 FinalHttp.with(CONST.ACCOUNT_BIND_UPDATE)
			 .setParams("openID", openID)
			 .setParams("Server", Server)
			 .setParams("Mobile", phone.getText().toString())
			 .setParams("RealName", real_name.getText().toString())
			 .setParams("ValidateCode", captcha.getText().toString())
			 .setParams("RegisterSource", FinalKit.getMetaValue("CHANNEL"))
			 .setParams("Password", password.getText().toString())
			 .callback(new FinalHttp.CallBack<User>() {
						@Override
						public void onSuccess(User result) {
							if (result.getCode() == ResultCode.SUCCESS) {
								// The user is stored before the screen finishes, and the event
								// carries the "action" extra of the intent that opened this
								// screen, which may be null.
								CONST.setUser(result);
								BindingActivity.this.finish();
								EventBus.getDefault().post(new LoginEvent(getIntent().getStringExtra("action")));
							} else {
								T.showLong(getApplication(),result.getMsg());
								// With running cleared, the next pending tick takes the reset
								// branch of doCountDown, which turns running back on; the button
								// is also reset here so it is usable at once.
								running = false;
								btn_captcha.setEnabled(true);
								btn_captcha.setText("获取验证码");
								timeCast = 60;
							}
						}

					}).message().send();
			break;
		case R.id.btn_captcha:
			if (!FinalKit.isMobile(phone.getText().toString())) {
				T.showLong(getApplication(), "手机"
						+ (StringUtils.isBlank(phone.getText()) ? "不能为空!"
								: "格式不正确！"));
				break;
			}
			verify();
			break;
		default:
			break;
		}
	}

	/**
	 * timeCast counts the seconds left; running gates the tick chain and is cleared by onDestroy
	 * and by a failed bind.
	 */
	private int timeCast = 60;
	private boolean running = true;

	@Override
	protected void onDestroy() {
		running = false;
		super.onDestroy();
	}

	/**
	 * Each call posts one message one second ahead, and each tick calls doCountDown again, forming
	 * a chain rather than a repeating timer. Starting from 60, the ticks show 60, 59 … 1; then
	 * timeCast is 0 and the else branch re-enables the button and restores 60 and running, so a
	 * later countdown can start.
	 */
	private void doCountDown() {
		new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (timeCast > 0 && running) {
					btn_captcha.setEnabled(false);
					btn_captcha.setText(String.format("获取验证码(%02d)", timeCast));
					timeCast--;
					doCountDown();
				} else {
					running = true;
					btn_captcha.setEnabled(true);
					btn_captcha.setText("获取验证码");
					timeCast = 60;
				}
				return true;
			}
		}).sendEmptyMessageDelayed(0, 1000);

	}

}

/*
 * Shows the logged-in user's email and phone and lets the user change the email, open password
 * reset, and bind or unbind Sina Weibo, QQ and Renren accounts. Each platform row keeps its state
 * in the label text ("已绑定" bound or "未绑定" unbound) and in its tag, which holds the server's
 * binding ID. loadBindState fills that state, the click handler reads it to choose between
 * unbinding and authorizing, and doUnBind uses the tag. Binding runs authorize, then the ShareSDK
 * callbacks relayed through UIHandler to handleMessage, then doBind, then a reload of the bind
 * list. Most server methods open LoginActivity instead when CONST.USER is null.
 */
package com.drasarel.kgz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.drasarel.FinalHttp;
import com.drasarel.FinalView;
import com.drasarel.core.xutils.view.annotation.ViewInject;
import com.drasarel.core.xutils.view.annotation.event.OnClick;
import com.drasarel.extend.json.ResultCode;
import com.drasarel.kgz.R;
import com.drasarel.kgz.entity.BindInfo;
import com.drasarel.kgz.entity.ResultObject;
import com.drasarel.kgz.entity.Resume;
import com.drasarel.kgz.util.CONST;
import com.drasarel.util.PopupUtil;
import com.drasarel.util.T;
import com.drasarel.widget.DialogEditor;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 基本信息和认证信息
 * */
public class AccountActivity extends Activity implements PlatformActionListener, Handler.Callback {
	@ViewInject(R.id.email)
	private TextView email;
	@ViewInject(R.id.phone)
	private TextView phone;
	@ViewInject(R.id.authorization_sina)
	private TextView authorization_sina;
	@ViewInject(R.id.authorization_qq)
	private TextView authorization_qq;
	@ViewInject(R.id.authorization_renren)
	private TextView authorization_renren;

	/**
	 * alert re-injects these three fields from each newly inflated prompt view, so they always
	 * point at the latest popup.
	 */
	@ViewInject(R.id.dialog_edit_title)
	private TextView dialog_edit_title;
	@ViewInject(R.id.message)
	private TextView message;
	@ViewInject(R.id.ok)
	private TextView ok;
	/**
	 * Set by loadResumeData from the resume request.
	 */
	private Resume<?> resume;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		FinalView.inject(this);
		// Without a user, the login screen opens but this activity stays and loads no data.
		if (CONST.USER == null) {
			startActivity(new Intent(this.getBaseContext(), LoginActivity.class));
		} else {
			updateUI();
			// Both requests are sent from here, and the code does not depend on which one answers
			// first.
			loadBindState();
			loadResumeData();
		}
	}

	private void updateUI() {
		this.email.setText(CONST.USER.getEmail());
		this.phone.setText(CONST.USER.getMobile());
	}

	/**
	 * The three platform branches follow one pattern, keyed on their row's label text.
	 */
	@OnClick({ R.id.group_email, R.id.group_password, R.id.group_sina, R.id.group_tencent, R.id.group_renren })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.group_email:
			DialogEditor.with(this).callback(new DialogEditor.CallBack() {
				@Override
				public void onResult(String result) {
					// Blank input (empty or whitespace only) is rejected. Otherwise the field is
					// updated before the request, because submitAccount reads the new value from
					// the TextView.
					if (StringUtils.isBlank(result)) {
						T.showLong(getApplicationContext(), "邮箱不能为空!");
					} else {
						email.setText(result);
						submitAccount();
					}
				}
			}).setTitle("邮箱").isEmail(true).setDefault(email.getText()).show();
			break;
		case R.id.group_password:
			this.startActivity(new Intent(this, ResetPasswordActivity.class));
			break;
		case R.id.group_sina:
			final Platform platSina = new SinaWeibo(this);
			// The label text, not a separate flag, decides the action: "已绑定" leads to an unbind
			// confirmation, and any other text starts authorization.
			if ("已绑定".equals(authorization_sina.getText().toString())) {
				alert("新浪微博", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PopupUtil.close();
						// Confirming removes the platform's local authorization and clears all
						// WebView cookies of the app, not only the platform's own.
						platSina.removeAccount();
						CookieSyncManager.createInstance(getApplicationContext());
						CookieSyncManager.getInstance().startSync();
						CookieManager.getInstance().removeAllCookie();
						// The tag holds the binding ID set by loadBindState. With no tag, only the
						// local state is cleared.
						if (authorization_sina.getTag() != null) {
							doUnBind((String) authorization_sina.getTag());
						}
						// Reset here because loadBindState only ever marks rows as bound and would
						// not clear this one.
						authorization_sina.setText("未绑定");
					}
				});
			} else {
				authorize(platSina);
			}
			break;
		case R.id.group_tencent:
			final Platform platQQ = new QQ(this);
			if ("已绑定".equals(authorization_qq.getText().toString())) {
				alert("QQ", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PopupUtil.close();
						platQQ.removeAccount();
						CookieSyncManager.createInstance(getApplicationContext());
						CookieSyncManager.getInstance().startSync();
						CookieManager.getInstance().removeAllCookie();
						if (authorization_qq.getTag() != null) {
							doUnBind((String) authorization_qq.getTag());
						}
						authorization_qq.setText("未绑定");
					}
				});
			} else {
				authorize(platQQ);
			}
			break;
		case R.id.group_renren:
			final Platform platRenren = new Renren(this);
			if ("已绑定".equals(authorization_renren.getText().toString())) {
				alert("人人", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PopupUtil.close();
						platRenren.removeAccount();
						CookieSyncManager.createInstance(getApplicationContext());
						CookieSyncManager.getInstance().startSync();
						CookieManager.getInstance().removeAllCookie();
						if (authorization_renren.getTag() != null) {
							doUnBind((String) authorization_renren.getTag());
						}
						authorization_renren.setText("未绑定");
					}
				});
			} else {
				authorize(platRenren);
			}
			break;
		}
	}

	@OnClick({ R.id.alert_cancel })
	public void onAlartCancel(View v) {
		// Closes the prompt opened by alert when its alert_cancel button is tapped.
		PopupUtil.close();
	}

	private void alert(String platform, View.OnClickListener listener) {
		// Inflating and injecting must come before setting the texts, because injection rebinds
		// dialog_edit_title, message and ok to this new view. The ok button then runs the caller's
		// unbind action.
		View v = LayoutInflater.from(AccountActivity.this).inflate(R.layout.dialog_prompt, null);
		FinalView.inject(AccountActivity.this, v);

		dialog_edit_title.setText("提示");
		message.setText("确定要解除" + platform + "的绑定吗?");
		ok.setText("解除");
		ok.setOnClickListener(listener);
		PopupUtil.make(AccountActivity.this).setContentView(v).setAnimationStyle(R.anim.drasarel_popup_fade_in).setFillType(ViewGroup.LayoutParams.FILL_PARENT)
				.setGravity(Gravity.CENTER).show();
	}

	/**
	 * Sends the trimmed email. CONST.USER is changed only when the server reports success.
	 */
	private void submitAccount() {
		if (CONST.USER == null) {
			startActivity(new Intent(this.getBaseContext(), LoginActivity.class));
		} else {
			FinalHttp.with(CONST.ACCOUNT_UPDATE).setParams("AccountID", String.valueOf(CONST.USER.getID())).setParams("token", CONST.USER.getToken())
					.setParams("Email", this.email.getText().toString().trim()).callback(new FinalHttp.CallBack<ResultObject>() {
						@Override
						public void onSuccess(ResultObject result) {
							if (result.getCode() == ResultCode.SUCCESS) {
								CONST.USER.setEmail(email.getText().toString().trim());
							}
						}
					}).send();
		}
	}

	private void submitResume() {
		if (CONST.USER == null) {
			startActivity(new Intent(this.getBaseContext(), LoginActivity.class));
		} else {
			FinalHttp http = FinalHttp.with(CONST.RESUME_UPDATE);
			http.setParams("AccountID", String.valueOf(CONST.USER.getID()));
			http.setParams("token", CONST.USER.getToken());
			if (StringUtils.isNotBlank(email.getText().toString())) {
				http.setParams("Email", email.getText().toString());
			}
			http.send();
		}
	}

	/**
	 * 加载简历信息
	 * */
	private void loadResumeData() {
		// Only called from onCreate after the null check, so CONST.USER is assumed non-null here.
		FinalHttp.with(CONST.RESUME_GET).setParams("AccountID", String.valueOf(CONST.USER.getID())).setParams("token", CONST.USER.getToken())
				.callback(new FinalHttp.CallBack<Resume>() {
					@Override
					public void onSuccess(Resume result) {
						// Stored even when the result code is a failure; only success triggers
						// updateUI, which refreshes email and phone from CONST.USER.
						resume = result;
						if (resume.getCode() == ResultCode.SUCCESS) {
							updateUI();
						}
					}
				}).message().send();
	}

	/**
	 * 加载认证状态
	 */
	private void loadBindState() {
		if (CONST.USER == null) {
			startActivity(new Intent(this.getBaseContext(), LoginActivity.class));
		} else {
			FinalHttp.with(CONST.ACCOUNT_BIND_LIST).setParams("AccountID", String.valueOf(CONST.USER.getID())).setParams("token", CONST.USER.getToken())
					.callback(new FinalHttp.CallBack<ResultObject<List<BindInfo>>>() {
						@Override
						public void onSuccess(ResultObject<List<BindInfo>> result) {
							// Server codes map to rows: 0 is Sina Weibo, 1 is QQ, 3 is Renren, and
							// any other value is ignored. Each match stores the binding ID as a
							// string tag for doUnBind; for example, an entry with server 1 and ID
							// 42 marks QQ bound with tag "42".
							List<BindInfo> list = result.getDatas();
							for (BindInfo bindInfo : list) {
								if (bindInfo.getServer() == 0) {
									authorization_sina.setTag(String.valueOf(bindInfo.getID()));
									authorization_sina.setText("已绑定");
								}
								if (bindInfo.getServer() == 1) {
									authorization_qq.setTag(String.valueOf(bindInfo.getID()));
									authorization_qq.setText("已绑定");
								}
								if (bindInfo.getServer() == 3) {
									authorization_renren.setTag(String.valueOf(bindInfo.getID()));
									authorization_renren.setText("已绑定");
								}
							}
						}
					}).message().send();
		}
	}

	/**
	 * 执行解绑操作
	 */
	private void doUnBind(String id) {
		if (CONST.USER == null) {
			startActivity(new Intent(this.getBaseContext(), LoginActivity.class));
		} else {
			// The binding ID is appended to the ACCOUNT_BIND_DEL address. A success reloads the
			// bind list; a failure shows the server's message.
			FinalHttp.with(CONST.ACCOUNT_BIND_DEL + id).setParams("AccountID", String.valueOf(CONST.USER.getID()))
					.setParams("token", CONST.USER.getToken()).callback(new FinalHttp.CallBack<ResultObject>() {
						@Override
						public void onSuccess(ResultObject result) {
							if (result.getCode() == ResultCode.SUCCESS) {
								T.showLong(AccountActivity.this.getApplication(), "解绑成功!");
								loadBindState();
							} else {
								T.showLong(AccountActivity.this.getApplication(), result.getMsg());
							}
						}
					}).message().send();
		}
	}

	/**
	 * 执行绑定操作
	 */
	private void doBind(String openID, String server) {
		if (CONST.USER == null) {
			startActivity(new Intent(this.getBaseContext(), LoginActivity.class));
		} else {
			// The server codes sent here match the ones loadBindState reads, so a successful bind
			// shows up in the reload that follows.
			FinalHttp.with(CONST.ACCOUNT_BIND).setParams("openID", openID).setParams("Server", server)
					.setParams("AccountID", String.valueOf(CONST.USER.getID())).setParams("token", CONST.USER.getToken())
					.callback(new FinalHttp.CallBack<ResultObject>() {
						@Override
						public void onSuccess(ResultObject result) {
							if (result.getCode() == ResultCode.SUCCESS) {
								T.showLong(AccountActivity.this.getApplication(), "绑定成功!");
								loadBindState();
							} else {
								T.showLong(AccountActivity.this.getApplication(), result.getMsg());
							}
						}
					}).message().send();
		}
	}

	// /////////////////////////////////////第三方绑定///////////////////////////////
	@Override
	public boolean handleMessage(Message msg) {
		// Message 0 comes from onComplete with the platform name in obj, 1 comes from onCancel,
		// and 2 comes from onError. All three are relayed through UIHandler with this activity as
		// the callback.
		switch (msg.what) {
		case 0:
			String openID;
			String server;
			if (SinaWeibo.NAME.equals(msg.obj)) {
				server = "0";
				// The openID is read from the platform's local store, which the completed
				// authorization has filled.
				openID = new SinaWeibo(this).getDb().getUserId();
			} else if (QQ.NAME.equals(msg.obj)) {
				server = "1";
				openID = new QQ(this).getDb().getUserId();
			} else {
				// Any name other than Sina Weibo or QQ is treated as Renren, with server code 3.
				server = "3";
				openID = new Renren(this).getDb().getUserId();
			}
			doBind(openID, server);
			break;
		case 1:
			T.showLong(this.getApplication(), "绑定被取消!");
			break;
		case 2:
			T.showLong(this.getApplication(), "绑定失败!");
			break;
		}
		return false;
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// Only ACTION_USER_INFOR callbacks are forwarded. Other actions are ignored.
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(1, this);
		}
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// Only a user-info result counts as a finished authorization; the platform name travels in
		// msg.obj to pick the server code.
		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = platform.getName();
			UIHandler.sendMessage(msg, this);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		// The stack trace is printed for every action, but only user-info failures reach the UI.
		t.printStackTrace();
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(2, this);
		}
	}

	/**
	 * showUser(null) requests the authorized user's own profile, which produces the
	 * ACTION_USER_INFOR callbacks handled above. The listener is set first so those callbacks
	 * reach this activity.
	 */
	private void authorize(Platform plat) {
		plat.setPlatformActionListener(this);
		plat.SSOSetting(false);
		plat.showUser(null);
	}
}

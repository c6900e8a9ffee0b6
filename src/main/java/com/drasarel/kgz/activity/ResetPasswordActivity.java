/*
 * Lets a logged-in user change their password. Submit checks that a user is stored and that both
 * fields are non-blank. It then posts the account id, token, old password and new password to
 * ACCOUNT_RESET. On success it updates the saved "PARAM_PASSWORD" only when "PARAM_REMEMBER" is
 * true, then closes; on failure it shows the server's message.
 */
package com.drasarel.kgz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.drasarel.kgz.util.CONST;
import com.drasarel.util.T;

import org.apache.commons.lang3.StringUtils;

public class ResetPasswordActivity extends Activity {

    @ViewInject(R.id.old_password)
    private TextView old_password;

    @ViewInject(R.id.new_password)
    private TextView new_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        FinalView.inject(this);
    }

    @OnClick({R.id.submit})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                // Without CONST.USER there is no id or token to send. It opens LoginActivity and
                // leaves this screen open.
                if (CONST.USER == null) {
                    startActivity(new Intent(getBaseContext(), LoginActivity.class));
                    break;
                }
                if (StringUtils.isBlank(old_password.getText())) {
                    T.showLong(getApplication(), "原密码不能为空！");
                    break;
                }
                if (StringUtils.isBlank(new_password.getText())) {
                    T.showLong(getApplication(), "新密码不能为空！");
                    break;
                }
                // Both passwords are trimmed. Whitespace-only input was already rejected by
                // isBlank.
                FinalHttp.with(CONST.ACCOUNT_RESET)
                        .setParams("AccountID", String.valueOf(CONST.USER.getID()))
                        .setParams("OldPassword", old_password.getText().toString().trim())
                        .setParams("Password", new_password.getText().toString().trim())
                        .setParams("token", CONST.USER.getToken())
                        .callback(new FinalHttp.CallBack<ResultObject>() {
                            @Override
                            public void onSuccess(ResultObject result) {
                                if (result.getCode() == ResultCode.SUCCESS) {
                                    T.showLong(getApplication(), "重置成功！");
                                    // Without this, a remembered login would keep the old password
                                    // after the change.
                                    if (FinalKit.fetchBoolean("PARAM_REMEMBER", false)){
                                        FinalKit.putString("PARAM_PASSWORD", new_password.getText().toString().trim());
                                    }
                                    ResetPasswordActivity.this.finish();
                                } else {
                                    T.showLong(getApplication(), result.getMsg());
                                }
                            }
                        }).message().send();
                break;
            default:
                break;
        }
    }
}

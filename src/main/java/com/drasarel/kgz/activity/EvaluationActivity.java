/*
 * Edits the self-description of one resume. The text arrives pre-filled from the starting Intent,
 * and the action bar's button posts it to the server. On a success code the screen toasts and
 * closes; otherwise it shows the server's message and stays open so the user can try again.
 */
package com.drasarel.kgz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drasarel.FinalHttp;
import com.drasarel.FinalView;
import com.drasarel.core.xutils.view.annotation.ViewInject;
import com.drasarel.extend.json.ResultCode;
import com.drasarel.kgz.R;
import com.drasarel.kgz.entity.ResultObject;
import com.drasarel.kgz.util.CONST;
import com.drasarel.util.T;
import com.drasarel.widget.ActionBar;

public class EvaluationActivity extends Activity {
    @ViewInject(R.id.evaluation)
    private TextView evaluation;
    @ViewInject(R.id.top_bar)
    private ActionBar top_bar;
    /**
     * Resume ID taken from PARAM_KEY, or -1 when the Intent has none; it is sent unchanged as
     * ResumeID.
     */
    private int rid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation);
        FinalView.inject(this);
        rid = getIntent().getIntExtra("PARAM_KEY", -1);
        evaluation.setText(getIntent().getStringExtra("PARAM_OTHER"));

        top_bar.setOnActionClickListener(new ActionBar.ActionClickListener() {
            @Override
            public void onActionClick(View v, int position) {
                submit();
            }
        });

    }

    /**
     * Without a logged-in user this only opens LoginActivity, and this screen stays open with the
     * typed text. The description is trimmed before it is sent.
     */
    private void submit() {
        if (CONST.USER == null) {
            startActivity(new Intent(getBaseContext(), LoginActivity.class));
        } else {
            FinalHttp.with(CONST.RESUME_DESCRIPTION)
                    .setParams("Description", evaluation.getText().toString().trim())
                    .setParams("ResumeID", String.valueOf(rid))
                    .setParams("token", CONST.USER.getToken())
                    .setParams("AccountID", String.valueOf(CONST.USER.getID()))
                    .callback(new FinalHttp.CallBack<ResultObject>() {
                        @Override
                        public void onSuccess(ResultObject result) {
                            // A reply that reaches onSuccess can still carry a failure code, so
                            // the code is checked before the screen closes.
                            if (result.getCode() == ResultCode.SUCCESS) {
                                T.showShort(getApplication(), "保存成功!");
                                finish();
                            } else
                                T.showShort(getApplication(), result.getMsg());

                        }
                    }).message().send();
        }
    }
}

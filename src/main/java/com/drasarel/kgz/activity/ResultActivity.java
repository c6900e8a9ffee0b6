/*
 * Shows the outcome screen reached after a booking. The title and button text come from the
 * "PARAM_KEY" string extra, defaulting to "预约". The HTML info text has its links rebuilt as
 * MyURLSpan so they use the custom style and stay clickable. The button only finishes the
 * activity.
 */
package com.drasarel.kgz.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.drasarel.FinalKit;
import com.drasarel.FinalView;
import com.drasarel.core.xutils.view.annotation.ViewInject;
import com.drasarel.core.xutils.view.annotation.event.OnClick;
import com.drasarel.kgz.R;
import com.drasarel.kgz.util.MyURLSpan;
import com.drasarel.widget.ActionBar;

public class ResultActivity extends Activity {

    @ViewInject(R.id.top_bar)
    private ActionBar top_bar;
    @ViewInject(R.id.text_success)
    private TextView text_success;
    @ViewInject(R.id.text_group)
    private TextView text_group;
    @ViewInject(R.id.submit)
    private TextView submit;

    private String prefix;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        FinalView.inject(this);

        text_group.setText(Html.fromHtml(FinalKit.getString(R.string.result_info)));
        //自定义超链接样式
        //第一步：让TextView支持html文本点击
        text_group.setClickable(true);
        // Setting the movement method before reading the text matters. A TextView with a movement
        // method keeps its text as a Spannable, which the check below relies on.
        text_group.setMovementMethod(LinkMovementMethod.getInstance());

        //第二步：设置自定义样式
        CharSequence text = text_group.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) text_group.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);

            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // The copy keeps the characters but starts with no spans. Only the MyURLSpans added
            // below end up on it, each with the original link's URL and range.
            style.clearSpans();//should clear old spans

            for (URLSpan url : urls) {
                MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
                style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            //第三步：把修改后的文本显示在textview上
            text_group.setText(style);
        }

        prefix = getIntent().getStringExtra("PARAM_KEY");
        // A missing or empty extra falls back to the booking wording.
        if (TextUtils.isEmpty(prefix)) {
            prefix = "预约";
        }
        top_bar.setTitle(prefix + "结果");
        // The button reads "继续预约" (continue booking) only for "预约". Any other prefix gets "返回继续"
        // (go back and continue).
        submit.setText("预约".equals(prefix) ? "继续预约" : "返回继续");
    }

    @OnClick({R.id.submit})
    public void onClick(View v) {
        finish();
    }
}

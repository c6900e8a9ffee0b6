/*
 * A text span that, when tapped, opens the résumé screen for the link value "event1" and the
 * interview screen for any other value, then closes the activity hosting the text; it draws in a
 * fixed colour.
 */
package com.drasarel.kgz.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.drasarel.kgz.activity.InterviewActivity;
import com.drasarel.kgz.activity.ResumeActivity;

public class MyURLSpan extends ClickableSpan {

    private String mUrl;

    public MyURLSpan(String url) {
        mUrl = url;
    }

    @Override
    public void onClick(View widget) {

        // The host view's context must be an Activity, or this cast throws ClassCastException.
        Activity activity = (Activity) widget.getContext();
        // equals is called on the constant, so a null mUrl falls through to the interview branch
        // instead of throwing.
        if ("event1".equals(mUrl)) {
            activity.startActivity(new Intent(activity, ResumeActivity.class));
        } else {
            activity.startActivity(new Intent(activity, InterviewActivity.class));
        }
        // The current screen is finished after the next one starts, so Back does not return to it.
        activity.finish();
    }

    @Override
    public void updateDrawState(TextPaint ds) {

        // A fixed link colour, used whatever link colour the theme sets.
        ds.setColor(Color.parseColor("#1EB4C7"));
        ds.setUnderlineText(false); //去除超链接的下划线
    }
}

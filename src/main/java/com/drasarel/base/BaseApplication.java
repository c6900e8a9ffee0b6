/*
 * Gives FinalKit its application context at startup, before any activity is created.
 */
package com.drasarel.base;

import android.app.Application;

import com.drasarel.FinalKit;

/**
 * <p class="detail">
 * 功能:应用基类,设置FinalKit.CONTEXT
 * </p>
 */
public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FinalKit.CONTEXT = getApplicationContext();
    }
}

/*
 * Turns the close-system-dialogs broadcast into Home key callbacks. startWatch registers an
 * internal receiver, and stopWatch unregisters it. The receiver reads the broadcast's reason extra
 * and calls onHomePressed for homekey or onHomeLongPressed for recentapps. The mWatching flag
 * makes both calls safe to repeat, so the receiver is registered at most once and never
 * unregistered twice. The listener can be set or replaced at any time, because the receiver reads
 * it afresh on each broadcast.
 */
package com.drasarel.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * <p class="detail">
 * 功能:监听Home键(系统关闭对话框广播,reason为homekey/recentapps)
 * </p>
 */
public class HomeWatcher {
    private final Context mContext;
    private final IntentFilter mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    private OnHomePressedListener mListener;
    /**
     * True from a startWatch that registered the receiver until the next stopWatch.
     */
    private boolean mWatching;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            // With no listener or no reason extra there is nothing to report; reasons other than
            // the two below are ignored as well.
            if (mListener == null || reason == null) {
                return;
            }
            if ("homekey".equals(reason)) {
                mListener.onHomePressed();
            } else if ("recentapps".equals(reason)) {
                mListener.onHomeLongPressed();
            }
        }
    };

    public HomeWatcher(Context context) {
        mContext = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
    }

    public void startWatch() {
        if (!mWatching) {
            // From TIRAMISU on, registerReceiver takes an export flag; older platforms have only
            // the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(mReceiver, mFilter, Context.RECEIVER_EXPORTED);
            } else {
                mContext.registerReceiver(mReceiver, mFilter);
            }
            mWatching = true;
        }
    }

    /**
     * 停止监听,可重复调用
     */
    public void stopWatch() {
        if (mWatching) {
            mContext.unregisterReceiver(mReceiver);
            mWatching = false;
        }
    }

    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();
    }
}

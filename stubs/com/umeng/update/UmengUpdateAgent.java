// Stand-in for Umeng's UmengUpdateAgent: every update check answers "no update" (status 1) to the
// listener, if one is set.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static UmengUpdateListener listener;

	/**
	 * Ignored here; Umeng's agent then checks for updates only on Wi-Fi.
	 */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	/** 检查更新：稍后在主线程回报 1（已是最新版本）。 */
	public static void update(Context context) {
		final UmengUpdateListener l = listener;
		if (l != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					l.onUpdateReturned(1, new UpdateResponse());
				}
			});
		}
	}
}

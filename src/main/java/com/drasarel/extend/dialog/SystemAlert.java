/*
 * Dialog that can be shown from a non-Activity context because it uses an overlay window type; it
 * has no title and a fully transparent background.
 */
package com.drasarel.extend.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * <p class="detail">
 * 功能:系统级对话框,可用应用上下文创建(悬浮窗类型,需SYSTEM_ALERT_WINDOW权限),无标题、透明背景
 * </p>
 */
public class SystemAlert extends Dialog {

    public SystemAlert(Context context) {
        super(context);
        Window window = getWindow();
        // This must run before any content is set, and here it runs in the constructor, before the
        // caller can set content.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(0));
        // From Android O onward apps use TYPE_APPLICATION_OVERLAY; older releases take
        // TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
    }
}

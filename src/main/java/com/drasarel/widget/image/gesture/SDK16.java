/*
 * Posts a runnable to run on a view's next animation frame, using the API 16 View method.
 */
package com.drasarel.widget.image.gesture;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16{
    public static void postOnAnimation(View view, Runnable runnable){
        view.postOnAnimation(runnable);
    }
}

/*
 * Lists the setters a pull-to-refresh loading header exposes: its pull, release and refreshing
 * labels, its last-updated label, its loading drawable and its text typeface.
 */
package com.drasarel.widget.listview.pullrefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

    void setLastUpdatedLabel(CharSequence label);

    void setLoadingDrawable(Drawable drawable);

    void setPullLabel(CharSequence pullLabel);

    void setReleaseLabel(CharSequence releaseLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setTextTypeface(Typeface tf);

}

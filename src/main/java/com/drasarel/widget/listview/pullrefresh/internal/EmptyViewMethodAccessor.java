/*
 * Declares two ways to attach an empty view, a public setter and an internal one.
 */
package com.drasarel.widget.listview.pullrefresh.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

    void setEmptyView(View emptyView);

    void setEmptyViewInternal(View emptyView);

}

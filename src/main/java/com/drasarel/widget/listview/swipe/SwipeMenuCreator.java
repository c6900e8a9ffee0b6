/*
 * Callback that fills a SwipeMenu passed in for it to build.
 */
package com.drasarel.widget.listview.swipe;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);

}

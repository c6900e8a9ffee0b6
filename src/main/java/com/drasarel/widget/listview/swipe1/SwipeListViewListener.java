/*
 * Receives the events of a swipeable list: rows opening, closing and moving with their direction,
 * clicks on front and back views, dismissals, choice mode changes, and reaching the list's ends.
 */
package com.drasarel.widget.listview.swipe1;

public interface SwipeListViewListener {

        public void onOpened(int position, boolean toRight);

        public void onClosed(int position, boolean fromRight);

        public void onListChanged();

        public void onMove(int position, float x);

        public void onStartOpen(int position, int action, boolean right);

        public void onStartClose(int position, boolean right);

        public void onClickFrontView(int position);

        public void onClickBackView(int position);

        /**
         * Dismissed rows arrive together as one array of positions, not one call per row.
         */
        public void onDismiss(int[] position);

        /**
         * Returns an int swipe mode for the given row, letting the listener change it per
         * position.
         */
        public int onChangeSwipeMode(int position);

        public void onChoiceChanged(int position, boolean selected);

        public void onChoiceStarted();

        public void onChoiceEnded();

        public void onFirstListItem();

        public void onLastListItem();
}

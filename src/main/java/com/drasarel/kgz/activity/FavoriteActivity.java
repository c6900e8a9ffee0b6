/*
 * Lists the user's favorite jobs in a pull-to-refresh list whose rows can be swiped left to delete
 * or tapped to open the job. Loading starts once, 200 ms after onCreate, and goes through
 * refreshListener into loadDatas. loadDatas pages through the server list and allows pulling up
 * while more pages remain. Deletions are sent one by one, and a row leaves the local list only
 * when the server reports success. Loading works without login; AccountID and token are added only
 * when CONST.USER is set.
 */
package com.drasarel.kgz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;

import com.drasarel.FinalHttp;
import com.drasarel.FinalKit;
import com.drasarel.FinalView;
import com.drasarel.core.xutils.view.annotation.ViewInject;
import com.drasarel.extend.json.ResultCode;
import com.drasarel.kgz.R;
import com.drasarel.kgz.adapter.SwipeJobAdapter;
import com.drasarel.kgz.entity.Job;
import com.drasarel.kgz.entity.ResultObject;
import com.drasarel.kgz.util.CONST;
import com.drasarel.util.T;
import com.drasarel.widget.listview.pullrefresh.PullToRefreshBase;
import com.drasarel.widget.listview.pullrefresh.PullToRefreshSwipeListView;
import com.drasarel.widget.listview.swipe1.BaseSwipeListViewListener;
import com.drasarel.widget.listview.swipe1.SwipeListView;

import java.util.List;

public class FavoriteActivity extends Activity {

    @ViewInject(R.id.list_view)
    private PullToRefreshSwipeListView list_view;
    private SwipeJobAdapter mJobAdapter;
    private int deviceWidth;
    /**
     * Replaced by each first-page reply and appended to by later pages; the adapter wraps this
     * same object.
     */
    private List<Job>mJobList;
    /**
     * page is bumped before a next-page request and then overwritten by the server's page. count
     * is the server's count, and comparing the two decides the pull mode.
     */
    private int page = 0;
    private int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        FinalView.inject(this);
        deviceWidth = getResources().getDisplayMetrics().widthPixels;
        list_view.getRefreshableView().setSwipeListViewListener(new FavoriteSwipeListener());
        list_view.setOnRefreshListener(refreshListener);
        list_view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        list_view.setScrollingWhileRefreshingEnabled(true);
        list_view.getRefreshableView().setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
        list_view.getRefreshableView().setSwipeActionLeft(SwipeListView.SWIPE_ACTION_REVEAL);
        // Left swipes reveal the back view, offset by the screen width minus 50dp, with no
        // animation.
        list_view.getRefreshableView().setOffsetLeft(deviceWidth - FinalKit.dip2px(50));
        list_view.getRefreshableView().setAnimationTime(0);
        list_view.getRefreshableView().setSwipeOpenOnLongPress(false);
        // The first load is deferred 200 ms through a Handler. It runs only once per activity
        // instance, not on every resume.
        new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                list_view.setRefreshing();
                return true;
            }
        }).sendEmptyMessageDelayed(0, 200);
    }


    class FavoriteSwipeListener extends BaseSwipeListViewListener {

        @Override
        public void onClickFrontView(int position) {
            super.onClickFrontView(position);
            // Opens JobActivity with the job's JobID, not the favorite record's own ID that
            // deletion uses.
            Intent intent = new Intent(getApplication(), JobActivity.class);
            intent.putExtra("PARAM_KEY", mJobList.get(position-1).getJobID());
            startActivity(intent);
        }

        @Override
        public void onDismiss(int[] reverseSortedPositions) {
            // Each dismissed favorite is deleted by its ID. The Job object is captured so that
            // remove(job) drops the right entry even if the indexes have shifted by the time the
            // reply arrives.
            for (int position : reverseSortedPositions) {
                final Job job = mJobList.get(position);
                FinalHttp.with(CONST.FAVORITE_DEL + job.getID())
                        .setParams("AccountID", String.valueOf(CONST.USER.getID()))
                        .setParams("token", CONST.USER.getToken())
                        .callback(new FinalHttp.CallBack<ResultObject>() {
                            @Override
                            public void onSuccess(ResultObject result) {
                                // Only a success code removes the row; on any other code the
                                // server's message is shown and the list stays as it is.
                                if (result.getCode() == ResultCode.SUCCESS) {
                                    mJobList.remove(job);
                                    mJobAdapter.notifyDataSetChanged();
                                } else {
                                    T.showShort(getApplication(), result.getMsg());
                                }
                            }
                        }).send();
            }
        }
    }

    /**
     * Requests page 1 when firstPage is true, otherwise page + 1, and sends it as pageIndex. For
     * example, after a reply with page 2, a pull up requests page 3.
     */
    private void loadDatas(final boolean firstPage) {
        if (firstPage)
            page = 1;
        else
            page++;
        FinalHttp http=FinalHttp.with(CONST.FAVORITE_LIST)
                .setParams("pageIndex", String.valueOf(page));
        if(CONST.USER!=null)
           http.setParams("AccountID", String.valueOf(CONST.USER.getID())).setParams("token", CONST.USER.getToken());
        http.callback(new FinalHttp.CallBack<ResultObject<List<Job>>>() {
                        @Override
                        public void onSuccess(ResultObject<List<Job>> object) {
                            list_view.onRefreshComplete();
                            page = object.getPage();
                            count = object.getCount();
                            if (firstPage) {
                                mJobList = object.getDatas();
                                mJobAdapter = new SwipeJobAdapter( mJobList, list_view.getRefreshableView());
                                list_view.setAdapter(mJobAdapter);
                            } else {
                                mJobList.addAll(object.getDatas());
                                mJobAdapter.notifyDataSetChanged();
                            }
                            if (mJobList == null || mJobList.size() == 0)
                                list_view.setEmptyView(LayoutInflater.from(FavoriteActivity.this.getBaseContext()).inflate(R.layout.layout_list_view_empty, null));
                            // On the last page only pull-down stays enabled; otherwise BOTH also
                            // allows pulling up for the next page. For example, page 1 of count 3
                            // allows a pull up, while page 3 of 3 does not.
                            if (page == count)
                                list_view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            else
                                list_view.setMode(PullToRefreshBase.Mode.BOTH);
                        }

                        @Override
                        public void onFailure(String msg) {
                            super.onFailure(msg);
                            list_view.onRefreshComplete();
                            T.showShort(getApplication(), msg);
                        }
                    }).send();
    }

    /**
     * Pulling down from the top gives scrollY <= 0 and reloads page 1; a pull from the end gives a
     * positive offset and loads the next page.
     */
    private PullToRefreshBase.OnRefreshListener<SwipeListView> refreshListener = new PullToRefreshBase.OnRefreshListener<SwipeListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<SwipeListView> refreshView) {
            loadDatas(refreshView.getScrollY() <= 0);
        }
    };

}

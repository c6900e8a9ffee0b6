/*
 * Shows the desired positions tied to one resume in a swipeable pull-to-refresh list. The user
 * adds a position by picking it from the local database and deletes one by swiping its row. Every
 * load goes through refreshListener into loadDatas. A refresh is started by a delayed
 * setRefreshing in onResume and again after each successful add or delete, so server changes
 * appear by reloading the list rather than by editing it locally. All server calls need
 * CONST.USER; when it is null the user is sent to LoginActivity instead.
 */
package com.drasarel.kgz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.drasarel.FinalDb;
import com.drasarel.FinalHttp;
import com.drasarel.FinalKit;
import com.drasarel.FinalView;
import com.drasarel.core.xutils.db.sqlite.Selector;
import com.drasarel.core.xutils.db.sqlite.WhereBuilder;
import com.drasarel.core.xutils.exception.DbException;
import com.drasarel.core.xutils.view.annotation.ViewInject;
import com.drasarel.kgz.R;
import com.drasarel.kgz.adapter.DesiredAdapter;
import com.drasarel.kgz.entity.Desired;
import com.drasarel.kgz.entity.Position;
import com.drasarel.kgz.entity.ResultObject;
import com.drasarel.kgz.util.CONST;
import com.drasarel.widget.ActionBar;
import com.drasarel.widget.MultiPicker;
import com.drasarel.widget.listview.pullrefresh.PullToRefreshBase;
import com.drasarel.widget.listview.pullrefresh.PullToRefreshSwipeListView;
import com.drasarel.widget.listview.swipe1.BaseSwipeListViewListener;
import com.drasarel.widget.listview.swipe1.SwipeListView;

import java.util.List;

public class DesiredActivity extends Activity {

    @ViewInject(R.id.top_bar)
    private ActionBar top_bar;
    @ViewInject(R.id.list_view)
    private PullToRefreshSwipeListView list_view;
    /**
     * Created anew on each first-page load, so it always wraps the same list object as
     * mDesiredList.
     */
    private DesiredAdapter mDesiredAdapter;
    private int deviceWidth;
    private List<Desired>mDesiredList;
    /**
     * page and count are overwritten from each server reply and compared there to set the pull
     * mode.
     */
    private int page = 0;
    private int count = 0;
    /**
     * Resume whose positions are listed and to which new ones are added. It is -1 when the
     * starting Intent carries no PARAM_KEY, and that -1 is still sent as ResumeID.
     */
    private int resumeId;
    /**
     * Local database opened in onCreate and read only by the picker's producer.
     */
    private FinalDb db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = FinalDb.create(this, FinalKit.getDiskCacheDir("database"), "kgz.db");
        setContentView(R.layout.activity_desired);
        FinalView.inject(this);
        deviceWidth = getResources().getDisplayMetrics().widthPixels;
        list_view.getRefreshableView().setSwipeListViewListener(new DesiredSwipeListener());
        list_view.setOnRefreshListener(refreshListener);
        list_view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        list_view.setScrollingWhileRefreshingEnabled(true);
        // Only left swipes are handled, and they reveal the back view. The offset is the screen
        // width minus 50dp; for example, a 1080px screen with dip2px(50) = 150 gives 930px. An
        // animation time of 0 makes the swipe snap into place.
        list_view.getRefreshableView().setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
        list_view.getRefreshableView().setSwipeActionLeft(SwipeListView.SWIPE_ACTION_REVEAL);
        list_view.getRefreshableView().setOffsetLeft(deviceWidth - FinalKit.dip2px(50));
        list_view.getRefreshableView().setAnimationTime(0);
        list_view.getRefreshableView().setSwipeOpenOnLongPress(false);
        resumeId = getIntent().getIntExtra("PARAM_KEY", -1);

        top_bar.setOnActionClickListener(new ActionBar.ActionClickListener() {
            @Override
            public void onActionClick(View v, int position) {
                // The picker asks the producer for each of its 2 levels: the first request gets
                // father null, the next gets the position chosen at the level above.
                MultiPicker.with(DesiredActivity.this, new MultiPicker.Producer<Position>() {
                    @Override
                    public List<Position> produce(int level, Position father) {
                        try {
                            Selector selector=Selector.from(Position.class);
                            // The top level lists only positions whose level is 0.
                            if(father==null) {
                                selector.where("level","=","0");
                            }else{
                                // For a chosen parent this matches its children, plus the parent
                                // row itself when that row has level 1, so such a parent also
                                // appears as a choice on the next level.
                                selector.where("ParentID","=",father.getID()).or(WhereBuilder.b("ID","=",father.getID()).and("level","=","1"));
                            }
                            return db.findAll(selector);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        // On a DbException the producer hands null to the picker.
                        return null;
                    }
                }, 2).callback(new MultiPicker.CallBack<Position>() {
                    @Override
                    public void onResult(List<Position> result) {
                        // The loop appends only the last entry, so tag ends up holding the ID of
                        // the deepest chosen position. For example, a result [A, B] sends B's ID
                        // to doAdd. An empty result adds nothing.
                        if (result.size() > 0) {
                            StringBuilder tag = new StringBuilder();
                            for (int i = 0, s = result.size(); i < s; i++) {
                                Position p = result.get(i);
                                if (i == s - 1) tag.append(p.getID());
                            }
                            doAdd(tag.toString());
                        }
                    }
                }).setTitle("请选择期望的职位").show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The refresh is posted 200 ms later through a Handler on the current thread. Because this
        // runs on every resume, returning from another screen reloads the list.
        new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                list_view.setRefreshing();
                return true;
            }
        }).sendEmptyMessageDelayed(0, 200);
    }

    class DesiredSwipeListener extends BaseSwipeListViewListener {

        @Override
        public void onClickFrontView(int position) {
            super.onClickFrontView(position);
        }

        @Override
        public void onDismiss(int[] reverseSortedPositions) {
            // Deleting needs a logged-in user; without one the swipe only opens LoginActivity.
            if (CONST.USER == null) {
                startActivity(new Intent(getBaseContext(), LoginActivity.class));
            } else {
                // Each dismissed position is deleted by appending its Desired ID to the delete
                // URL. The local list is left untouched, and the refresh started on success
                // reloads it.
                for (int position : reverseSortedPositions) {
                    final Desired desired = mDesiredList.get(position);
                    FinalHttp.with(CONST.POSITION_DEL + desired.getID())
                            .setParams("AccountID", String.valueOf(CONST.USER.getID()))
                            .setParams("token", CONST.USER.getToken())
                            .callback(new FinalHttp.CallBack<ResultObject>() {
                                @Override
                                public void onSuccess(ResultObject result) {
                                    list_view.setRefreshing();
                                }
                            }).message().send();
                }
            }
        }
    }

    /**
     * Fetches this resume's desired positions. When firstPage is true the reply replaces the list
     * and the adapter; otherwise it is appended. Without a user the activity opens login and
     * closes itself.
     */
    private void loadDatas(final boolean firstPage) {
        if (CONST.USER == null) {
            startActivity(new Intent(getBaseContext(), LoginActivity.class));
            finish();
        } else {
            if (firstPage)
                page = 1;
            else
                page++;
            FinalHttp.with(CONST.POSITION_LIST)
                    .setParams("ResumeID", String.valueOf(resumeId))
                    .setParams("token", CONST.USER.getToken())
                    .setParams("AccountID", String.valueOf(CONST.USER.getID()))
                    .callback(new FinalHttp.CallBack<ResultObject<List<Desired>>>() {
                        @Override
                        public void onSuccess(ResultObject<List<Desired>> object) {
                            list_view.onRefreshComplete();
                            page = object.getPage();
                            count = object.getCount();
                            if (firstPage) {
                                mDesiredList = object.getDatas();
                                mDesiredAdapter = new DesiredAdapter(mDesiredList, list_view.getRefreshableView());
                                list_view.setAdapter(mDesiredAdapter);
                            } else {
                                mDesiredList.addAll(object.getDatas());
                                mDesiredAdapter.notifyDataSetChanged();
                            }
                            // A null or empty result list shows the empty layout as the list's
                            // empty view.
                            if (mDesiredList == null || mDesiredList.size() == 0)
                                list_view.setEmptyView(LayoutInflater.from(DesiredActivity.this.getBaseContext()).inflate(R.layout.layout_list_view_empty, null));
                            if (page == count)
                                list_view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }

                        @Override
                        public void onFailure(String msg) {
                            super.onFailure(msg);
                            list_view.onRefreshComplete();
                        }
                    }).message().send();
        }
    }

    /**
     * Adds the position with the given ID to this resume. Success starts a refresh, so the new
     * entry shows up from the server's list. Without a user the method only opens login.
     */
    private void doAdd(final String positionID) {
        if (CONST.USER == null) {
            startActivity(new Intent(getBaseContext(), LoginActivity.class));
            return;
        }
        FinalHttp.with(CONST.POSITION_ADD)
                .setParams("AccountID", String.valueOf(CONST.USER.getID()))
                .setParams("token", CONST.USER.getToken())
                .setParams("ResumeID", String.valueOf(resumeId))
                .setParams("PositionID", positionID)
                .callback(new FinalHttp.CallBack<ResultObject>() {
                    @Override
                    public void onSuccess(ResultObject result) {
                        list_view.setRefreshing();
                    }
                }).message().send();
    }


    /**
     * The pull direction is told apart by scroll offset. A pull from the top leaves scrollY at
     * zero or below and reloads the first page; a positive offset loads the next page.
     */
    private PullToRefreshBase.OnRefreshListener<SwipeListView> refreshListener = new PullToRefreshBase.OnRefreshListener<SwipeListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<SwipeListView> refreshView) {
            loadDatas(refreshView.getScrollY() <= 0);
        }
    };

}

/*
 * Shows a pull-to-refresh list of customer-service entries fetched from the server for the
 * logged-in user, and opens a private chat when any row is tapped. Each onResume and each pull
 * calls loadDatas, which reads the shared user in CONST and posts the page index with the account
 * ID and token. On success it rebuilds the adapter from the response. The page and count fields
 * are overwritten with what the server reports, so a following "more" request continues from the
 * server's page rather than the local counter.
 */
package com.drasarel.kgz.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.drasarel.FinalHttp;
import com.drasarel.FinalKit;
import com.drasarel.FinalView;
import com.drasarel.base.BaseFragment;
import com.drasarel.core.xutils.view.annotation.ViewInject;
import com.drasarel.core.xutils.view.annotation.event.OnItemClick;
import com.drasarel.kgz.R;
import com.drasarel.kgz.adapter.OnlineAdapter;
import com.drasarel.kgz.entity.CustomerService;
import com.drasarel.kgz.entity.ResultObject;
import com.drasarel.kgz.util.CONST;
import com.drasarel.widget.listview.pullrefresh.PullToRefreshBase;
import com.drasarel.widget.listview.pullrefresh.PullToRefreshListView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;

public class FragOnline extends BaseFragment {

    @ViewInject(R.id.list_view)
    private PullToRefreshListView list_view;

    @ViewInject(R.id.message)
    private TextView message;

    private OnlineAdapter mOnlineAdapter;

    /**
     * page is the index last requested or last reported by the server; count is the total page
     * count from the latest response; both are 0 before any load.
     */
    private int page = 0, count = 0;
    /**
     * Cleared and refilled on each success, so it only ever holds the latest response.
     */
    private List<CustomerService> mServiceList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_online, null);
        FinalView.inject(this, view);
        list_view.setOnRefreshListener(refreshListener);
        // Only pull-down from the top is enabled, so refreshes started by the user normally reach
        // loadDatas with firstPage true.
        list_view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        list_view.setScrollingWhileRefreshingEnabled(true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page 1 every time the fragment becomes visible again, for example when
        // coming back from the chat screen.
        loadDatas(true);
    }

    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // A pull made while the list is scrolled to the top (scrollY 0 or less) restarts at
            // page 1; any other position asks for the next page.
            loadDatas(refreshView.getScrollY() <= 0);
        }
    };

    /**
     * 刷新及加载更多
     */
    private void loadDatas(final boolean firstPage) {
        // The spinner is shown before the login check, so the early return below has to end it
        // again with onRefreshComplete.
        list_view.setRefreshing();
        // Without a logged-in user there is no account ID or token to send, so no request is made.
        if (CONST.USER == null) {
            list_view.onRefreshComplete();
            return;
        } else {
            // firstPage resets the counter to 1; otherwise it advances, for example from 2 to 3.
            if (firstPage) page = 1;
            else page++;
        }

        FinalHttp.with(CONST.ONLINE_LIST)
                .setParams("pageIndex", String.valueOf(page))
                .setParams("AccountID", String.valueOf(CONST.USER.getID()))
                .setParams("token", CONST.USER.getToken())
                .callback(new FinalHttp.CallBack<ResultObject<CustomerService>>() {
                    @Override
                    public void onSuccess(ResultObject<CustomerService> object) {
                        list_view.onRefreshComplete();

                        // Server values replace the local state: a reply with page 2 and count 5
                        // makes the next "more" request ask for page 3.
                        page = object.getPage();
                        count = object.getCount();
                        mServiceList.clear();
                        // The typed response carries a single CustomerService in getDatas, which
                        // becomes the list's only item.
                        mServiceList.add(object.getDatas());

                        // A new adapter is built and attached on every success instead of
                        // notifying the old one.
                        mOnlineAdapter = new OnlineAdapter(mServiceList);
                        list_view.setAdapter(mOnlineAdapter);
                        if (mServiceList == null || mServiceList.size() == 0) {
                            list_view.setEmptyView(LayoutInflater.from(getActivity()).inflate(R.layout.layout_list_view_empty, null));
                        }
                        // When the server reports the last page, only pull-down stays enabled.
                        if (page == count) {
                            list_view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        super.onFailure(msg);
                        // Stops the spinner on failure too, after the base handler has dealt with
                        // the message.
                        list_view.onRefreshComplete();
                    }
                }).send();
    }

    @OnItemClick(R.id.list_view)
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        //打开与客服的私聊会话
        String uid = FinalKit.getMetaValue("RONG_CLOUD_CUSTOMER_ID");
        // The row position is not used: every row opens the same private conversation, whose
        // target ID comes from the app metadata key RONG_CLOUD_CUSTOMER_ID, under a fixed title.
        RongIM.getInstance().startConversation(getActivity(), RongIMClient.ConversationType.PRIVATE, uid, "快管家");
    }
}

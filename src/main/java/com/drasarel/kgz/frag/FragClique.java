/*
 * Shows a home page made of a banner carousel, a six-icon grid and an HTML block, all filled from
 * one CLIQUE_LIST request. onCreateView sizes the banner from the screen width, sets up the
 * WebView and schedules load one second later. The success callback of load builds both adapters
 * from the Response and loads its Content into the WebView. Grid clicks dispatch on the icon's
 * Url: fixed keywords open the recommendation screen, a customer-service chat (login required) or
 * the job tab, and any other value opens in BrowserActivity. Response is the shape the request
 * result is delivered in, with fixed Banner1..3 and Icon1..6 slots flattened into lists.
 */
package com.drasarel.kgz.frag;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.drasarel.FinalHttp;
import com.drasarel.FinalKit;
import com.drasarel.FinalView;
import com.drasarel.activity.BrowserActivity;
import com.drasarel.base.BaseFragment;
import com.drasarel.core.xutils.view.annotation.ViewInject;
import com.drasarel.core.xutils.view.annotation.event.OnItemClick;
import com.drasarel.kgz.R;
import com.drasarel.kgz.activity.BoleActivity;
import com.drasarel.kgz.activity.LoginActivity;
import com.drasarel.kgz.activity.MainActivity;
import com.drasarel.kgz.adapter.BannerAdapter;
import com.drasarel.kgz.adapter.CliqueAdapter;
import com.drasarel.kgz.util.CONST;
import com.drasarel.util.T;
import com.drasarel.widget.viewpage.BannerView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;

public class FragClique extends BaseFragment {

    @ViewInject(R.id.grid_view)
    private GridView grid_view;

    @ViewInject(R.id.banner)
    private BannerView banner;

    @ViewInject(R.id.webView)
    private WebView webView;

    private static final String LOG_TAG = FragClique.class.getSimpleName();

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_clique, null);

        FinalView.inject(this, view);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Width in physical pixels of the default display.
        int screenWidth = dm.widthPixels;

        // The cast requires the banner's parent to be a LinearLayout.
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) banner.getLayoutParams(); //取banner当前的布局参数
        // Example: a 1080 px wide screen gives 1080 / 2.11 ≈ 511.8, truncated to 511 px.
        linearParams.height = (int) (screenWidth / 2.11);// 高度按屏幕宽度等比设置
        banner.setLayoutParams(linearParams);

        banner.setIndicatorVisibility(View.VISIBLE);

        WebSettings webSettings = webView.getSettings();
        // SINGLE_COLUMN makes the HTML reflow to the view width.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // The WebView cannot take focus, so loading content does not move focus to it.
        webView.setFocusable(false);
        webView.setFocusableInTouchMode(false);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // setBackground needs API 16, which is why onCreateView carries @TargetApi(JELLY_BEAN).
        webView.setBackground(new BitmapDrawable());
        // The Handler is built on the main thread in onCreateView, so load runs there one second
        // later; returning true marks the message handled.
        new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                load();
                return true;
            }
        }).sendEmptyMessageDelayed(0, 1000);

        return view;
    }

    private void load() {
         FinalHttp.with(CONST.CLIQUE_LIST)
                .callback(new FinalHttp.CallBack<Response>() {
                    @Override
                    public void onSuccess(Response result) {
                        // Both adapters are rebuilt on every successful response; the banner list
                        // always has three entries and the icon list six.
                        BannerAdapter adapter = new BannerAdapter(getActivity(), result.Info.getBannerList());
                        banner.setAdapter(adapter);

                        CliqueAdapter cliqueAdapter = new CliqueAdapter(result.Info.getIconList());

                        grid_view.setAdapter(cliqueAdapter);

                        // Empty or null Content leaves the WebView as it was; CONST.HOST as base
                        // URL lets relative links and images resolve against the server.
                        if (!TextUtils.isEmpty(result.Info.Content))
                            webView.loadDataWithBaseURL(CONST.HOST, result.Info.Content, "text/html", "utf-8", null);
                    }
                }).send();
    }

    @OnItemClick(R.id.grid_view)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast holds because load installs a CliqueAdapter built from the Response.Icon list.
        Response.Icon icon = (Response.Icon) parent.getAdapter().getItem(position);
        // The literal comes first so a null Url does not throw; it falls through to the last
        // branch and is passed as the url extra.
        if ("RecommendJob".equals(icon.Url)) {
            // 跳转至推荐页面
            startActivity(new Intent(getActivity(), BoleActivity.class));
        } else if ("KManager".equals(icon.Url)) {
            if (CONST.USER != null) {
                // 调至快管家对话页面
                String uid = FinalKit.getMetaValue("RONG_CLOUD_CUSTOMER_ID");
                RongIM.getInstance().startConversation(getActivity(), RongIMClient.ConversationType.PRIVATE, uid, "快管家");
            } else {
                startActivity(new Intent(getActivity(), LoginActivity.class));
                T.showLong(getActivity(), "请你先登录！");
            }
        } else if ("SearchJob".equals(icon.Url)) {
            ((MainActivity) getActivity()).showTab(MainActivity.TabMenu.JOB.ordinal());
        } else {
            // 跳转至H5页面
            Intent intent = new Intent(getActivity(), BrowserActivity.class);
            // Any Url that matches none of the keywords is treated as a web address.
            intent.putExtra("url", icon.Url);
            startActivity(intent);
        }
    }

    public class Response {

        public class Info {

            private IconList IconList;
            private BannerList BannerList;
            public String Content;

            /**
             * Returns the six slots in fixed order, keeping null slots as null entries; IconList
             * itself must be present.
             */
            public List<Icon> getIconList() {
                List<Icon> list = new ArrayList<>();
                list.add(IconList.Icon1);
                list.add(IconList.Icon2);
                list.add(IconList.Icon3);
                list.add(IconList.Icon4);
                list.add(IconList.Icon5);
                list.add(IconList.Icon6);
                return list;
            }

            /**
             * Returns the three banner slots in fixed order, null slots included; BannerList
             * itself must be present.
             */
            public List<Banner> getBannerList() {
                List<Banner> list = new ArrayList<>();

                list.add(BannerList.Banner1);
                list.add(BannerList.Banner2);
                list.add(BannerList.Banner3);
                return list;
            }
        }

        public class BannerList {

            public Banner Banner1;

            public Banner Banner2;

            public Banner Banner3;

        }

        public class IconList {

            public Icon Icon1;

            public Icon Icon2;

            public Icon Icon3;

            public Icon Icon4;

            public Icon Icon5;

            public Icon Icon6;

        }

        public class Icon {

            public String Image;

            public String Title;

            public String Url;

            public int Type;
        }

        public class Banner {

            public String Image;

            public String Title;

            public String Url;
        }

        public int flag;

        public Info Info;
    }
}

/*
 * Hosts the four main tabs in a FrameLayout, swapping fragments from a FragmentStatePagerAdapter
 * when the BottomBar selection changes, and starts app-wide services: update checks, ShareSDK,
 * push, analytics and EventBus. It also runs a network-only location request. The first usable
 * city is matched against Hotspot rows in the local database, and the result and coordinates are
 * published through static fields. The tab is restored from preferences, a first-run help overlay
 * steps through five images, and a second back press within two seconds saves the tab and exits.
 */
package com.drasarel.kgz.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.drasarel.FinalDb;
import com.drasarel.FinalKit;
import com.drasarel.FinalView;
import com.drasarel.base.BaseFragment;
import com.drasarel.core.xutils.db.sqlite.Selector;
import com.drasarel.core.xutils.db.sqlite.WhereBuilder;
import com.drasarel.core.xutils.exception.DbException;
import com.drasarel.core.xutils.view.annotation.ViewInject;
import de.greenrobot.event.EventBus;
import com.drasarel.kgz.R;
import com.drasarel.kgz.entity.Hotspot;
import com.drasarel.kgz.event.BottomBarVisibleEvent;
import com.drasarel.kgz.frag.FragBroadcast;
import com.drasarel.kgz.frag.FragClique;
import com.drasarel.kgz.frag.FragHome;
import com.drasarel.kgz.frag.FragMe;
import com.drasarel.kgz.util.CONST;
import com.drasarel.widget.BottomBar;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

/**
 * 项目的主界面
 */
public class MainActivity extends FragmentActivity implements AMapLocationListener {

    @ViewInject(R.id.details)
    private FrameLayout mDetails;

    @ViewInject(R.id.bottom_bar)
    private BottomBar bottomBar;

    @ViewInject(R.id.help)
    RelativeLayout mHelp;

    @ViewInject(R.id.help_01)
    ImageView mHelp01;

    @ViewInject(R.id.help_02)
    ImageView mHelp02;

    @ViewInject(R.id.help_03)
    ImageView mHelp03;

    @ViewInject(R.id.help_04)
    ImageView mHelp04;

    @ViewInject(R.id.help_05)
    ImageView mHelp05;

    private long exitTime = 0;

    private int selectIndex = -1;

    private static final String LAST_TAB = "last_tab";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The database sits in a static field that onLocationChanged queries, and it is reopened
        // on every onCreate.
        db = FinalDb.create(this, FinalKit.getDiskCacheDir("database"), "kgz.db");
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(this);
        ShareSDK.initSDK(this);
        PushManager.startWork(getApplicationContext(), PushConstants.LOGIN_TYPE_API_KEY, FinalKit.getMetaValue("api_key"));
        EventBus.getDefault().register(this);
        mLocationManagerProxy = LocationManagerProxy.getInstance(this);
        // 仅用网络定位，每隔固定时间发起一次定位请求
        mLocationManagerProxy.requestLocationData(LocationProviderProxy.AMapNetwork, 60 * 1000, 15, this);
        mLocationManagerProxy.setGpsEnable(false);
        setContentView(R.layout.activity_main);
        FinalView.inject(this);
        // Returning false vetoes the change. The ME tab is refused while CONST.USER is null, and
        // LoginActivity opens instead. Any other index switches the fragment.
        bottomBar.setOnItemChangedListener(new BottomBar.OnItemChangedListener() {
            @Override
            public boolean onItemChanged(int index) {
                if (CONST.USER == null && index == TabMenu.ME.ordinal()) {
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                    return false;
                } else {
                    showTab(index);
                    return true;
                }
            }
        });
        // Restores the tab saved on exit, defaulting to CLIQUE (ordinal 2).
        bottomBar.setSelectedIndex(FinalKit.fetchInt(LAST_TAB, TabMenu.CLIQUE.ordinal()));

        // First run shows the help overlay and schedules the handler's first step 3000 ms later.
        // The is_frist flag is cleared only when the tour ends.
        if (FinalKit.fetchBoolean("is_frist", true)) {
            mHelp.setVisibility(View.VISIBLE);
            handler.sendEmptyMessageDelayed(0, 3000);
        }
    }

    /**
     * Used to manage a plain container, not a ViewPager. Positions are TabMenu ordinals, so
     * getItem must follow the enum's order.
     */
    private FragmentStatePagerAdapter mFragmentPagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {

        @Override
        public int getCount() {
            return TabMenu.values().length;
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment;
            switch (TabMenu.values()[position]) {
                case CLIQUE:
                    fragment = new FragClique();
                    break;
                case BROADCAST:
                    fragment = new FragBroadcast();
                    break;
                case JOB:
                    fragment = new FragHome();
                    break;
                case ME:
                    fragment = new FragMe();
                    break;
                default:
                    fragment = new FragHome();
            }
            return fragment;
        }
    };

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Each resume re-applies an "index" extra from the launching intent, if it is 0 or more,
        // to jump to that tab.
        int index = getIntent().getIntExtra("index", -1);
        if (index >= 0)
            bottomBar.setSelectedIndex(index);
    }

    /**
     * Switches tabs by calling the adapter directly: instantiateItem creates or restores the
     * fragment, setPrimaryItem makes it the current one, and finishUpdate commits the pending
     * transaction. Selecting the current tab again does nothing.
     */
    public void showTab(int index) {
        if (selectIndex != index) {
            Fragment fragment = (Fragment) mFragmentPagerAdapter.instantiateItem(mDetails, index);
            mFragmentPagerAdapter.setPrimaryItem(mDetails, 0, fragment);
            mFragmentPagerAdapter.finishUpdate(mDetails);
            selectIndex = index;
            bottomBar.setSelectedIndex(selectIndex);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isExit = true;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // A first back press, or one more than 2000 ms after the last, shows a toast and
            // consumes the key. A second press within 2000 ms saves selectIndex to LAST_TAB and
            // ends the process. For example, presses at 0 and 1500 ms exit, while presses at 0 and
            // 2500 ms only toast twice.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次将退出应用！", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
                isExit = false;
            } else {
                FinalKit.putInt(LAST_TAB, selectIndex);
                finish();
                System.exit(0);
            }
        }
        // Consumed presses return true; every other key falls through to the default handling.
        return !isExit || super.onKeyDown(keyCode, event);
    }

    /**
     * Ordinals are the tab indexes used by BottomBar, the adapter, the "index" extra and LAST_TAB,
     * so reordering shifts saved and passed indexes.
     */
    public enum TabMenu {
        JOB, BROADCAST, CLIQUE, ME
    }

    public void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
        // Location restarts only when onPause has cleared the proxy and no hotspot has been
        // matched yet. Once gpsHotspot is set, no further requests are made.
        if (mLocationManagerProxy == null && gpsHotspot == null) {
            mLocationManagerProxy = LocationManagerProxy.getInstance(this);
            mLocationManagerProxy.requestLocationData(LocationProviderProxy.AMapNetwork, 60 * 1000, 15, this);
            mLocationManagerProxy.setGpsEnable(false);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus delivers this on the main thread. The activity is registered in onCreate and
     * unregistered in onDestroy.
     */
    public void onEventMainThread(BottomBarVisibleEvent event) {
        bottomBar.setVisibility(event.getVisible());
    }

    private static FinalDb db;

    /**
     * Results of the location lookup, null until a fix arrives. gpsHotspot stays null if no row
     * matches.
     */
    public static Hotspot gpsHotspot;

    public static Double lng;

    public static Double lat;

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Only error-free fixes count. The characters 区, 县, 市 and 省 are stripped before a LIKE
        // search among level "0" Hotspot rows. For example, 北京市 becomes 北京 and matches any Name
        // containing it.
        if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
            lat = amapLocation.getLatitude();
            lng = amapLocation.getLongitude();
            String cityName = amapLocation.getCity();
            if (cityName != null) {
                cityName = cityName.replaceAll("区|县|市|省", "");
                try {
                    gpsHotspot =
                            db.findFirst(Selector.from(Hotspot.class).where(WhereBuilder.b("Name", "like", "%" + cityName + "%")
                                    .and("level", "=", "0")));
                } catch (DbException e) {
                    e.printStackTrace();
                }
                // The proxy is destroyed after the first fix that has a city, even if no hotspot
                // matched or the query failed. A fix without a city keeps updates coming.
                mLocationManagerProxy.destory();
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        // Stops and drops the proxy on every pause, so onResume can decide whether to start it
        // again.
        if (mLocationManagerProxy != null) {
           mLocationManagerProxy.removeUpdates(this);
           mLocationManagerProxy.destory();
        }
         mLocationManagerProxy = null;
        super.onPause();
    }

    private LocationManagerProxy mLocationManagerProxy;

    private int helpIndex = 0;

    /**
     * Runs the help tour: each message advances helpIndex and shows the matching image. Starting
     * from 0, the first message (at 3 s) shows help_02 and the fourth shows help_05. The fifth, at
     * 15 s, hides the overlay and stores is_frist as false.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            helpIndex += 1;
            mHelp01.setVisibility(helpIndex == 0 ? View.VISIBLE : View.GONE);
            mHelp02.setVisibility(helpIndex == 1 ? View.VISIBLE : View.GONE);
            mHelp03.setVisibility(helpIndex == 2 ? View.VISIBLE : View.GONE);
            mHelp04.setVisibility(helpIndex == 3 ? View.VISIBLE : View.GONE);
            mHelp05.setVisibility(helpIndex == 4 ? View.VISIBLE : View.GONE);
            if (helpIndex < 5) {
                handler.sendEmptyMessageDelayed(0, 3000);
            } else {
                mHelp.setVisibility(View.GONE);
                FinalKit.putBoolean("is_frist", false);
            }
        }
    };

}

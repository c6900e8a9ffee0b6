/*
 * Hosts a three-page ViewPager (FragFeedback, FragFound, FragOnline) driven by three tab buttons,
 * where the first and last tabs need a logged-in user. Tab clicks and page swipes both go through
 * onClick, which clears every tab, selects the pressed one and moves the pager. With no user, the
 * first and last tabs open LoginActivity instead and leave selection and page unchanged. The page
 * listener relies on that and snaps back to page 1 when the swiped-to tab did not become selected.
 * On each resume it clears the stored new-message flag and posts NewMessageEvent.
 */
package com.drasarel.kgz.frag;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.drasarel.FinalKit;
import com.drasarel.FinalView;
import com.drasarel.base.BaseFragment;
import com.drasarel.core.xutils.view.annotation.ViewInject;
import com.drasarel.core.xutils.view.annotation.event.OnClick;
import com.drasarel.kgz.R;
import com.drasarel.kgz.activity.LoginActivity;
import com.drasarel.kgz.event.NewMessageEvent;
import com.drasarel.kgz.util.CONST;

import de.greenrobot.event.EventBus;

public class FragBroadcast extends BaseFragment {
    @ViewInject(R.id.viewpager)
    private ViewPager viewpager;

    @ViewInject(R.id.tab_title_first)
    Button tab_title_first;
    @ViewInject(R.id.tab_title_middle)
    Button tab_title_middle;
    @ViewInject(R.id.tab_title_last)
    Button tab_title_last;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.frag_broadcast, null);

        // Fills the @ViewInject fields from the inflated view; everything below uses them, so this
        // must come first.
        FinalView.inject(this, view);

        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        viewpager.setAdapter(new AuditionFragmentAdapter(getChildFragmentManager()));
        // Opened from a notification by a logged-in user: the pager stays on its default page 0
        // and only the first tab needs highlighting; otherwise it starts on the middle page.
        if (getActivity().getIntent().getBooleanExtra("fromNotify", false) && CONST.USER != null) {
            tab_title_first.setSelected(true);
        } else {
            tab_title_middle.setSelected(true);
            // Runs before the page listener is attached, so this initial move does not go through
            // onClick.
            viewpager.setCurrentItem(1);
        }
        //滑动翻页与点标签相同；未登录时标签不选中，翻回中间页
        viewpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Maps page 0, 1 and 2 to their tabs; any other position falls to the last tab,
                // though the adapter only has three pages.
                Button tab = position == 0 ? tab_title_first : position == 1 ? tab_title_middle : tab_title_last;
                onClick(tab);
                // Example: logged out, the user swipes to page 0. onClick(first) starts
                // LoginActivity and returns before selecting, so the tab stays unselected and the
                // pager goes back to page 1. There onClick selects the middle tab, so it does not
                // loop.
                if (!tab.isSelected()) viewpager.setCurrentItem(1);
            }
        });
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        //清除新消息标记
        FinalKit.putBoolean("have_new_message", false);
        //发送消息重置事件消息
        EventBus.getDefault().post(new NewMessageEvent());
    }


    /**
     * Creates the three page fragments once; getItem hands back these same instances by position
     * whenever the pager asks again.
     */
    public class AuditionFragmentAdapter extends FragmentStatePagerAdapter {

        Fragment[] fragments;

        public AuditionFragmentAdapter(FragmentManager fm) {
            super(fm);

            fragments = new Fragment[3];
            fragments[0] = new FragFeedback();
            fragments[1] = new FragFound();
            fragments[2] = new FragOnline();
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

    }

    @OnClick({R.id.tab_title_first, R.id.tab_title_middle, R.id.tab_title_last})
    public void onClick(View v) {
        // An unrecognised id keeps index 0 and still changes selection below.
        int index = 0;

        switch (v.getId()) {
            case R.id.tab_title_middle:
                index = 1;
                break;
            case R.id.tab_title_last:

                // Returning early leaves the tab states and page untouched, which the page
                // listener checks to undo a swipe.
                if (CONST.USER == null) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }

                index = 2;
                break;
            case R.id.tab_title_first:
                if (CONST.USER == null) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                index = 0;
                break;
            default:
                break;
        }

        // Clearing all three and then selecting v keeps exactly one tab selected.
        tab_title_first.setSelected(false);
        tab_title_middle.setSelected(false);
        tab_title_last.setSelected(false);

        v.setSelected(true);
        viewpager.setCurrentItem(index);
    }
}

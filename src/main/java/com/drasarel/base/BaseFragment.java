/*
 * Sets the fragment view's visibility from the user-visible hint, both when the view is created
 * and whenever the hint changes afterwards.
 */
package com.drasarel.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * <p class="detail">
 * 功能:Fragment基类。不在ViewPager中时(如主界面的单个容器),对用户不可见的Fragment隐藏其View,避免叠在一起
 * </p>
 */
public class BaseFragment extends Fragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyVisible(view);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can be set before the view exists; in that case onViewCreated applies it later.
        if (getView() != null) {
            applyVisible(getView());
        }
    }

    private void applyVisible(View view) {
        // Views inside a ViewPager are left as they are, because the pager lays out its pages
        // itself.
        if (!(view.getParent() instanceof ViewPager)) {
            view.setVisibility(getUserVisibleHint() ? View.VISIBLE : View.GONE);
        }
    }
}

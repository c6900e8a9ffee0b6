/*
 * Feeds a pager with one full-size image page per banner. Each page loads the banner's image
 * through Ion and opens the banner's url in BrowserActivity when tapped. Pages are built when the
 * pager asks for them and removed when it drops them. instantiateItem returns the page view itself
 * as the key object, so the identity check in isViewFromObject is enough.
 */
package com.drasarel.kgz.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drasarel.activity.BrowserActivity;
import com.drasarel.core.ion.Ion;
import com.drasarel.kgz.frag.FragClique;

import java.util.List;

public class BannerAdapter extends PagerAdapter {
    private Context mContext;
    private List<FragClique.Response.Banner> mBanners;

    public BannerAdapter(Context context, List<FragClique.Response.Banner> beans) {
        this.mContext = context;
        this.mBanners = beans;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        // A null list yields an empty pager.
        return mBanners == null ? 0 : mBanners.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    @Override
    public Object instantiateItem(View container, int position) {
        final ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        // The banner is captured as final so the click listener keeps this page's banner.
        final FragClique.Response.Banner bean = mBanners.get(position);
        Ion.with(imageView).load(bean.Image);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, BrowserActivity.class);
                // The url travels under the "url" extra key.
                intent.putExtra("url", bean.Url);
                mContext.startActivity(intent);
            }
        });

        ((ViewPager) container).addView(imageView);
        return imageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}

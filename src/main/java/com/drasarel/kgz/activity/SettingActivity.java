/*
 * Shows the settings screen and runs its actions: logging out, opening the account and about
 * pages, clearing caches, checking for updates and sharing the app. On create, views are injected,
 * then the version label and the combined cache size are filled in. One annotated click handler
 * switches on the view id, and each branch starts its work directly. The share branch hands off to
 * a helper that builds a OnekeyShare dialog.
 */
package com.drasarel.kgz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.drasarel.FinalKit;
import com.drasarel.FinalView;
import com.drasarel.core.ion.Ion;
import com.drasarel.core.xutils.view.annotation.ViewInject;
import com.drasarel.core.xutils.view.annotation.event.OnClick;
import com.drasarel.kgz.R;
import com.drasarel.kgz.util.CONST;
import com.drasarel.util.T;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

public class SettingActivity extends Activity {
    /**
     * Set in onCreate from FinalKit's disk cache directory and used only to measure its size.
     */
    private File cache;
    @ViewInject(R.id.cache_size)
    private TextView cache_size;
    @ViewInject(R.id.version)
    private TextView version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        FinalView.inject(this);
        version.setText("当前版本:V" + FinalKit.getVersion());
        cache = new File(FinalKit.getDiskCacheDir());
        // The displayed total adds Ion's cache size to the bytes under the disk cache directory,
        // then FinalKit.getDataSize formats the sum.
        long size = Ion.getDefault(getBaseContext()).getCache().size() + FinalKit.getDirSize(cache);
        cache_size.setText(FinalKit.getDataSize(size));
    }

    @OnClick({R.id.submit, R.id.account, R.id.clear, R.id.version_check, R.id.about_us, R.id.share_app})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                /**
                 * 清理用户账户信息
                 */

                CONST.setUser(null);
                // Together with clearing the user above, this drops the QQ and Sina Weibo accounts
                // kept by ShareSDK.
                new QQ(this).removeAccount();
                new SinaWeibo(this).removeAccount();

                // The stored "login_type", "u" and "p" values are overwritten with null.
                FinalKit.putString("login_type", null);
                FinalKit.putString("u", null);
                FinalKit.putString("p", null);

                Intent intent = new Intent(this, MainActivity.class);
                // With CLEAR_TOP, if MainActivity is already in the back stack, every activity
                // above it, this one included, is finished.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                break;
            case R.id.account:
                intent = new Intent(this, AccountActivity.class);
                startActivity(intent);
                break;
            case R.id.clear:
                // Shared preferences and Ion's cache are cleared, and the label is set to a
                // formatted zero without measuring the directory again.
                FinalKit.clearShared();
                Ion.getDefault(getBaseContext()).getCache().clear();
                cache_size.setText(FinalKit.getDataSize(0));
                break;
            case R.id.version_check:
                // The listener is registered on UmengUpdateAgent before update() is called, so it
                // is in place when the result arrives. Each branch acts only when updateInfo is
                // non-null.
                UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                    @Override
                    public void onUpdateReturned(int updateStatus, final UpdateResponse updateInfo) {
                        if (updateStatus == 0 && updateInfo != null) {
                            T.showShort(getApplication(), "有可更新版本" + updateInfo.version);
                        } else if (updateStatus == 1 && updateInfo != null) {
                            T.showShort(getApplication(), "已经是最新版本了");
                        } else if (updateStatus == 2 && updateInfo != null) {

                        } else if (updateStatus == 3 && updateInfo != null) {
                            T.showShort(getApplication(), "连接超时，请稍后重试。");
                        }
                    }
                });
                UmengUpdateAgent.update(getApplication());
                break;
            case R.id.about_us:
                intent = new Intent(this, ArticleActivity.class);
                // The about page is a bundled asset. ArticleActivity receives its URL under
                // "PARAM_VALUE" and its title under "PARAM_OTHER".
                intent.putExtra("PARAM_VALUE", "file:///android_asset/aboutus.html");
                intent.putExtra("PARAM_OTHER", "关于我们");
                startActivity(intent);
                break;
            case R.id.share_app:
                showShare();
                break;
        }
    }

    private void showShare() {

        // ShareSDK is initialised on every share, before the OnekeyShare dialog is built.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();

// text是分享文本，所有平台都需要这个字段
        oks.setText("Hi,这款求职应用“快工作”感觉真的很赞。“四十秒快速求职”，还有您专属的私人求职管家进行“一对一”面试辅导。“您的工作，您做主！”~~求职原来如此简单！http://m.jobapp.example/app.html");
        oks.setTitle(getString(R.string.app_name));
        oks.setTitleUrl("http://m.jobapp.example/app.html");
// imagePath是图片的本地路径，Linked-In以外的平台都支持此参数
        String path = FinalKit.getDiskCacheDir("files") + File.separator + "temp.png";
        // setImagePath takes a local file, so welcome.png is copied from the assets to temp.png in
        // the "files" cache directory on each share, overwriting any earlier copy.
        FinalKit.copyAssets("welcome.png", path);
        oks.setImagePath(path);
// url在微信、Facebook等平台中使用
        oks.setUrl("http://m.jobapp.example/app.html");
// comment是我对这条分享的评论，仅在人人网使用
        oks.setComment("很好用");
// site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite(getString(R.string.app_name));
// siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl("http://m.jobapp.example/app.html");

// 启动分享GUI
        oks.show(this);
    }

}

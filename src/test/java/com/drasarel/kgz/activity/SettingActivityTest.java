/*
 * Covers the settings screen. Logging out must clear the signed-in user and the saved login type
 * and go to the main screen. The other rows must show and clear the cache size, report that the
 * version is current, and open the about page in ArticleActivity.
 */
package com.drasarel.kgz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.drasarel.FinalKit;
import com.drasarel.kgz.Api;
import com.drasarel.kgz.R;
import com.drasarel.kgz.util.CONST;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends AccountTest {

	@Test
	public void logOutClearsUser() {
		Api.signIn();
		// Stores a login type so the test can see logout remove it.
		FinalKit.putString("login_type", "normal");
		SettingActivity a = open(SettingActivity.class, null);
		click(a, R.id.submit);
		assertNull(CONST.USER);
		assertNull(FinalKit.fetchString("login_type"));
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** 缓存大小, 清除后为 0B; 检查更新答"已是最新"; 关于打开 aboutus.html */
	@Test
	public void cacheUpdateCheckAndAbout() {
		SettingActivity a = open(SettingActivity.class, null);
		// Accepts a decimal size with an optional K, M or G before B, such as 1.5MB or 0B.
		assertTrue(text(a, R.id.cache_size).matches("[\\d.]+[KMG]?B"));
		click(a, R.id.clear);
		assertEquals("0B", text(a, R.id.cache_size));
		click(a, R.id.version_check);
		awaitToast("已经是最新版本了");
		click(a, R.id.about_us);
		Intent about = shadowOf(a).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), about.getComponent().getClassName());
		// The about page is passed as an asset URL in the PARAM_VALUE extra.
		assertEquals("file:///android_asset/aboutus.html", about.getStringExtra("PARAM_VALUE"));
	}
}

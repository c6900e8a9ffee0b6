package com.drasarel.kgz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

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
		FinalKit.putString("login_type", "normal");
		SettingActivity a = open(SettingActivity.class, null);
		click(a, R.id.submit);
		assertNull(CONST.USER);
		assertNull(FinalKit.fetchString("login_type"));
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}

package com.drasarel.kgz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.drasarel.kgz.Api;
import com.drasarel.kgz.R;
import com.drasarel.kgz.util.CONST;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@BeforeClass
	public static void server() {
		Api.start();
	}

	@Before
	public void reset() {
		Api.reset();
	}

	/** 未登录时点"我的"先去登录, 底栏不切换 */
	@Test
	public void meAsksForLoginWhenSignedOut() {
		CONST.USER = null;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_item_four).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertFalse(main.findViewById(R.id.btn_item_four).isSelected());
	}
}

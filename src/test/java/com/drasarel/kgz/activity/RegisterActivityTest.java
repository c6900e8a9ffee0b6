/*
 * Registers new accounts through RegisterActivity, using the verification code the test server
 * issues. fill types the phone number, asks for a code and reads it back with Accounts.awaitCode,
 * then fills name, password and four pickers. Each pick waits for the first wheel to be filled
 * before confirming. The before hook copies kgz.db into the cache database folder because the
 * picker wheels are filled from it.
 */
package com.drasarel.kgz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.drasarel.FinalKit;
import com.drasarel.kgz.Api;
import com.drasarel.kgz.R;
import com.drasarel.kgz.util.CONST;
import com.drasarel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends AccountTest {

	@Before
	public void referenceDb() {
		// as WelcomeActivity does at start
		FinalKit.copyAssets("kgz.db", FinalKit.getDiskCacheDir("database") + "kgz.db");
	}

	/** Opens a picker row, waits for its wheel to fill from kgz.db and confirms the choice. */
	private static void pick(RegisterActivity a, int group, int field) {
		// Tapping the group opens the picker, whose wheels load asynchronously.
		click(a, group);
		Api.await(() -> {
			ViewGroup wheels = (ViewGroup) a.findViewById(R.id.picker_container);
			// A selected item on the first wheel is taken as the sign that its data has loaded.
			return wheels != null && ((WheelView) wheels.getChildAt(0)).getSelectedItem() != null;
		});
		click(a, R.id.picker_ok);
		// Confirming must write a non-empty value into the group's display field.
		assertTrue(((TextView) a.findViewById(field)).length() > 0);
	}

	/** Fills the form as a user would, asking the server for a code; returns the code it sent. */
	private static String fill(RegisterActivity a, String mobile) {
		type(a, R.id.phone, mobile);
		click(a, R.id.text_countdown);
		// The code read here is typed in by the success test and avoided by the failure test.
		String code = Accounts.awaitCode(mobile);
		type(a, R.id.real_name, "张三");
		type(a, R.id.password, "123456");
		pick(a, R.id.gender_group, R.id.gender);
		pick(a, R.id.group_birthday, R.id.birthday);
		pick(a, R.id.group_education, R.id.education);
		pick(a, R.id.group_work_experience, R.id.experience);
		return code;
	}

	@Test
	public void registersWithIssuedCode() {
		String mobile = Accounts.mobile();
		RegisterActivity a = open(RegisterActivity.class, null);
		type(a, R.id.validate_code, fill(a, mobile));
		click(a, R.id.submit);
		// A successful registration sets both the user and the résumé; both must be present before
		// the checks.
		Api.await(() -> CONST.USER != null && CONST.RESUME != null);
		assertEquals(mobile, CONST.USER.getMobile());
		assertEquals("张三", CONST.RESUME.getRealName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void wrongCodeShowsServerMessage() {
		RegisterActivity a = open(RegisterActivity.class, null);
		String code = fill(a, Accounts.mobile());
		// Chooses whichever of two fixed codes differs from the issued one, so the submitted code
		// is always wrong.
		type(a, R.id.validate_code, code.equals("000000") ? "111111" : "000000");
		click(a, R.id.submit);
		// Waits for the server's error message as a toast; no user may be signed in afterward.
		awaitToast("验证码错误");
		assertNull(CONST.USER);
	}
}

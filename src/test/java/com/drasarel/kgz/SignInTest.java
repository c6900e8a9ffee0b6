package com.drasarel.kgz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.drasarel.extend.json.ResultCode;
import com.drasarel.kgz.entity.Resume;
import com.drasarel.kgz.entity.User;
import com.drasarel.kgz.event.CacheResumeEvent;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.greenrobot.event.EventBus;

/** Issue 5: signing in through the app's FinalHttp and CONST.setUser brings the résumé from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	private CacheResumeEvent event;

	@BeforeClass
	public static void server() {
		Api.start();
	}

	@Before
	public void reset() {
		Api.reset();
	}

	public void onEvent(CacheResumeEvent e) {
		event = e;
	}

	@Test
	public void signInBringsResume() {
		EventBus.getDefault().register(this);
		try {
			User<?> user = Api.signIn();
			Api.await(() -> event != null);
			assertEquals(Api.MOBILE, user.getMobile());
			Resume<?> resume = event.getResume();
			assertEquals(ResultCode.SUCCESS, resume.getCode());
			assertEquals(1001, resume.getID());
			assertFalse(resume.getWorkPlaceList().isEmpty());
		} finally {
			EventBus.getDefault().unregister(this);
		}
	}
}

/*
 * Scripts one full run of the app under Robolectric and writes a screenshot of each stage. The
 * test drives the app through the guide, the main tabs, the log-in screen and the signed-in tabs.
 * run advances the main looper's clock in 100 ms steps, with short real sleeps so the server
 * thread can answer in between. open builds whatever activity an intent names. shot renders the
 * window's decor view into a bitmap and writes it as a numbered PNG into out.
 */
package com.drasarel.kgz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.drasarel.kgz.util.CONST;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (mvn -q test -Dtest=Start): starts the stand-in API server, launches the app from its
 * manifest (PushApplication, then the launcher WelcomeActivity), lets it run through Welcome into Main and its four
 * tabs (signing the demo account in when ME asks), prints each screen it reaches and saves its screenshot under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
	/**
	 * The directory two levels above the test-classpath root that holds robolectric.properties;
	 * every screenshot is written there.
	 */
	private File out;
	/**
	 * Counts the screenshots taken, so their file names sort in the order they were taken.
	 */
	private int shots;

	@Test
	public void start() throws Exception {
		// Must run before anything reads CONST, because it sets the host that CONST picks up.
		Api.start();
		System.out.println("API server " + CONST.HOST);
		out = new File(getClass().getResource("/robolectric.properties").toURI()).getParentFile().getParentFile();
		// The launcher intent from the manifest, so the first screen is whatever the app declares
		// as its entry.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.drasarel.kgz");
		Activity welcome = open(launch);
		run(1000);
		shot(welcome, "guide, page 1");
		// first run: the guide; page to its last page and press its start button
		((ViewPager) welcome.findViewById(com.drasarel.sdk.R.id.banner_viewpager)).setCurrentItem(4, false);
		run(500);
		shot(welcome, "guide, last page");
		welcome.findViewById(R.id.startApp).performClick();
		// Robolectric only records startActivity, so each next screen is opened from the recorded
		// intent.
		Activity main = open(shadowOf(welcome).getNextStartedActivity());
		run(16000); // the first-run help overlay shows for 15 s
		shot(main, "tab CLIQUE");
		main.findViewById(R.id.btn_item_one).performClick();
		run(1000);
		shot(main, "tab JOB, signed out");
		main.findViewById(R.id.btn_item_four).performClick(); // signed out: ME asks for login
		Activity login = open(shadowOf(main).getNextStartedActivity());
		((TextView) login.findViewById(R.id.username)).setText(Api.MOBILE); // the stand-in server's demo account
		((TextView) login.findViewById(R.id.password)).setText(Api.PASSWORD);
		shot(login, "ME asks for login");
		login.findViewById(R.id.submit).performClick();
		run(2000);
		main.findViewById(R.id.btn_item_four).performClick();
		run(2000);
		shot(main, "tab ME, signed in");
		main.findViewById(R.id.btn_item_one).performClick();
		run(1000);
		shot(main, "tab JOB, from the résumé");
		main.findViewById(R.id.btn_item_two).performClick();
		run(2000);
		shot(main, "tab BROADCAST");
	}

	/** Starts the activity an intent names, as the system would. */
	private static Activity open(Intent intent) throws Exception {
		// The class is loaded by the intent's component name; asSubclass throws if it is not an
		// Activity.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
	}

	/** Lets ms of app time pass while the server answers. */
	private static void run(long ms) throws InterruptedException {
		// For example, run(1000) makes 10 steps that each move app time by 100 ms and sleep 10 ms
		// of real time.
		for (long t = 0; t < ms; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}

	private void shot(Activity a, String what) throws Exception {
		View v = a.getWindow().getDecorView();
		// The size comes from the qualifiers: 360x640 dp at xhdpi (2x) gives a 720x1280 px bitmap.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		// Names look like start-1-WelcomeActivity.png, counting up across the run.
		File f = new File(out, "start-" + (++shots) + "-" + a.getClass().getSimpleName() + ".png");
		try (FileOutputStream o = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		System.out.println(a.getClass().getSimpleName() + " (" + what + ") -> " + f);
	}
}

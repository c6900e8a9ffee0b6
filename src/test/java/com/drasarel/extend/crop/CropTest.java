/*
 * Drives the crop flow under Robolectric with native graphics. The test writes an 800x600 red PNG
 * and builds a Crop request with a 200x200 maximum and a 1:1 aspect. It checks that the request is
 * started for result with REQUEST_CROP, then launches CropImageActivity from the captured intent
 * and presses done. Finally it checks that the result names the output file and that the file
 * decodes to a 200x200 image.
 */
package com.drasarel.extend.crop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.drasarel.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Native graphics mode makes Bitmap compress and decode produce real pixels, which the final size
 * check needs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropTest {

	@Test
	public void cropScreenWritesASquareOfTheMaxSize() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		File source = new File(host.getCacheDir(), "source.png");
		Bitmap picture = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(source);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		File output = new File(host.getCacheDir(), "cropped.jpg");

		// 与 PictureActivity.doCrop 相同的调用
		Crop crop = new Crop(Uri.fromFile(source)).output(Uri.fromFile(output)).withMaxSize(200, 200);
		crop.withAspect(1, 1);
		// Under Robolectric the started activity is only recorded on the host; it is taken from
		// there below.
		crop.start(host);
		ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(Crop.REQUEST_CROP, started.requestCode);

		// The crop screen is built by hand from the recorded intent, because Robolectric does not
		// launch it.
		Activity screen = Robolectric.buildActivity(CropImageActivity.class, started.intent).setup().get();
		screen.findViewById(R.id.btn_done).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals(Uri.fromFile(output), Crop.getOutput(result));
		FileInputStream in = new FileInputStream(output);
		Bitmap cropped = BitmapFactory.decodeStream(in);
		in.close();
		// A 1:1 crop of the 800x600 source is a square, which is then scaled down to the 200x200
		// limit on both sides.
		assertEquals(200, cropped.getWidth());
		assertEquals(200, cropped.getHeight());
	}
}

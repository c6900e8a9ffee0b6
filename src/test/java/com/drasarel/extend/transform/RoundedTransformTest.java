/*
 * Checks RoundedTransform on a 100x100 red source that matches the size of a laid-out 100x100
 * ImageView. The transformed bitmap keeps the colour at its centre, and the caller's source bitmap
 * is left unrecycled.
 */
package com.drasarel.extend.transform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoundedTransformTest {

	/** 原图与控件同尺寸：圆角图照出，原图（调用方的）不被回收 */
	@Test
	public void sameSizeSourceStaysUsable() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ImageView avatar = new ImageView(activity);
		// layout gives the unattached view its size directly; this size is what makes the source
		// count as "same size".
		avatar.layout(0, 0, 100, 100);
		int[] red = new int[100 * 100];
		Arrays.fill(red, Color.RED);
		Bitmap source = Bitmap.createBitmap(red, 100, 100, Bitmap.Config.ARGB_8888);
		Bitmap rounded = RoundedTransform.with(avatar).setCorner(10).transform(source);
		// The centre pixel at (50, 50) is far from the 10-px corners, so rounding cannot touch it.
		assertEquals(Color.RED, rounded.getPixel(50, 50));
		assertFalse(source.isRecycled());
	}
}

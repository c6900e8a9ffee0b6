/*
 * Exercises the personal details screen: changing name, gender and education, and picking,
 * cropping and uploading an avatar. Each change is checked on the server, through serverResume or
 * CONST.USER, and then on a freshly opened résumé page. The avatar test writes a red JPEG and
 * returns it as the album result. It then runs the crop screen itself and passes that screen's
 * result back to the details screen. isRed samples the centre pixel of the shown image, and button
 * finds dialog buttons by their text.
 */
package com.drasarel.kgz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.drasarel.extend.album.AlbumActivity;
import com.drasarel.extend.crop.CropImageActivity;
import com.drasarel.kgz.R;
import com.drasarel.kgz.entity.Resume;
import com.drasarel.kgz.util.CONST;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UserDetailActivityTest extends ResumeScreens {

	@Test
	public void savesNameGenderAndEducation() throws Exception {
		UserDetailActivity a = open(UserDetailActivity.class, null);
		// A filled gender field is taken as the sign that the details have loaded.
		await(() -> !text(a, R.id.gender).isEmpty());
		// Picks whichever of two names differs from the current one, so the save is always a
		// change.
		String name = "李娜".equals(CONST.USER.getRealName()) ? "王芳" : "李娜";
		click(a, R.id.group_real_name);
		type(a, R.id.dialog_edit_text, name);
		click(a, R.id.ok);
		click(a, R.id.gender_group);
		String shown = text(a, R.id.gender);
		// Step 0 must confirm the same gender that is already shown.
		assertEquals(shown, pick(a, 0));
		click(a, R.id.gender_group);
		// Step 1 then picks a different gender.
		String gender = pick(a, 1);
		click(a, R.id.group_education);
		String education = pick(a, 1);
		// The three saves are asynchronous; polls the server résumé until all of them have
		// arrived.
		await(() -> {
			Resume<?> r = serverResume();
			return name.equals(r.getRealName()) && gender.equals(r.getGender()) && education.equals(r.getEducation());
		});

		ResumeActivity resume = resumePage();
		assertEquals(name, text(resume, R.id.real_name));
		assertTrue(text(resume, R.id.summary).contains(education));
		Drawable icon = ((android.widget.TextView) resume.findViewById(R.id.real_name)).getCompoundDrawables()[2];
		// The name field's right-hand drawable must come from the resource matching the saved
		// gender.
		assertEquals("女".equals(gender) ? R.drawable.female : R.drawable.male, shadowOf(icon).getCreatedFromResId());
	}

	/**
	 * Native graphics give bitmaps real pixel data, which isRed samples.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cropsUploadsAndShowsAvatar() throws Exception {
		UserDetailActivity a = open(UserDetailActivity.class, null);
		File picked = new File(a.getCacheDir(), "picked.jpg");
		// A uniformly red image keeps a red centre however it is cropped or scaled.
		Bitmap red = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(picked)) {
			red.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		String before = CONST.USER.getImage();

		click(a, R.id.group_avatar);
		button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照").performClick();
		// Only the camera request is checked; no camera result is sent back.
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertTrue(camera.hasExtra(MediaStore.EXTRA_OUTPUT));

		click(a, R.id.group_avatar);
		button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相册").performClick();
		IntentForResult album = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(AlbumActivity.class.getName(), album.intent.getComponent().getClassName());
		// Sends the picked file path back as a String array under the result extra, as the album
		// screen's answer.
		shadowOf(a).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putExtra("result", new String[] { picked.getPath() }));

		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		// The crop screen is built from the intent the details screen started and is finished
		// here.
		CropImageActivity c = open(CropImageActivity.class, crop.intent);
		click(c, R.id.btn_done);
		// Passes the crop screen's result code and intent back to the details screen.
		shadowOf(a).receiveResult(crop.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		assertTrue(isRed((ImageView) a.findViewById(R.id.avatar)));
		// A new image value on the user shows that the upload finished.
		await(() -> CONST.USER.getImage() != null && !CONST.USER.getImage().equals(before));

		ResumeActivity resume = resumePage();
		await(() -> isRed((ImageView) resume.findViewById(R.id.avatar)));
	}

	static View button(View v, String text) {
		// Depth-first search of the view tree; returns the first Button whose text matches
		// exactly, or null.
		if (v instanceof Button && text.equals(((Button) v).getText().toString()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = button(((ViewGroup) v).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	static boolean isRed(ImageView v) {
		if (!(v.getDrawable() instanceof BitmapDrawable))
			return false;
		Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
		// Example: the red JPEG's centre is close to (255, 0, 0) and passes; the 200 and 60
		// thresholds leave room for compression noise.
		int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		return Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60;
	}
}

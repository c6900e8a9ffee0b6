/*
 * Loads the source image downsampled, lets CropImageView pick a region, then cuts that region out,
 * shrinks it to the requested maximum and writes it as JPEG. The settings arrive as extras set by
 * Crop; aspect and maximum default to 0, which means a free aspect and no size limit. Every
 * failure ends through finishWithError, which returns Crop.RESULT_ERROR with the Throwable
 * attached.
 */
package com.drasarel.extend.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.drasarel.sdk.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 裁剪界面：按 Crop 给出的宽高比选取范围，“完成”后按最大尺寸缩小，以 JPEG 写入输出 Uri
 */
public class CropImageActivity extends Activity implements View.OnClickListener {
	/** 解码时长边的上限 */
	private static final int MAX_DECODE = 2048;
	private CropImageView mCropView;
	private Bitmap mBitmap;
	private Uri mOutput;
	private int mMaxX;
	private int mMaxY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drasarel_activity_crop);
		mCropView = (CropImageView) findViewById(R.id.crop_image);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_done).setOnClickListener(this);

		Intent intent = getIntent();
		mOutput = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		mMaxX = intent.getIntExtra(Crop.EXTRA_MAX_X, 0);
		mMaxY = intent.getIntExtra(Crop.EXTRA_MAX_Y, 0);
		try {
			// A decode exception and a null bitmap (unreadable data) both finish at once, before
			// the view ever gets an image.
			mBitmap = decode(intent.getData());
		} catch (IOException e) {
			finishWithError(e);
			return;
		}
		if (mBitmap == null) {
			finishWithError(new IOException(getString(R.string.crop__pick_error)));
			return;
		}
		mCropView.setImage(mBitmap, intent.getIntExtra(Crop.EXTRA_ASPECT_X, 0), intent.getIntExtra(Crop.EXTRA_ASPECT_Y, 0));
	}

	private Bitmap decode(Uri source) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size, and it uses up the stream, so the source is opened
		// again for the real decode.
		options.inJustDecodeBounds = true;
		InputStream in = open(source);
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		// Doubles the sample size until the long edge fits. Example: for 5000x3000, a size of 1
		// leaves 5000 and 2 leaves 2500, then 4 gives 1250, so the image decodes at 1250x750.
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_DECODE) {
			options.inSampleSize *= 2;
		}
		in = open(source);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return bitmap;
	}

	private InputStream open(Uri uri) throws FileNotFoundException {
		// file Uris are opened directly; every other scheme goes through the ContentResolver.
		if ("file".equals(uri.getScheme())) {
			return new FileInputStream(uri.getPath());
		}
		return getContentResolver().openInputStream(uri);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_done) {
			save();
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	private void save() {
		Rect r = mCropView.getCropRect();
		// getCropRect has already clipped the rect to the bitmap, so this cut stays inside it.
		Bitmap result = Bitmap.createBitmap(mBitmap, r.left, r.top, r.width(), r.height());
		// Scales only when both limits are set and one is exceeded, and keeps the ratio. Example:
		// 1000x500 with a maximum of 400x400 gives ratio min(0.4, 0.8) = 0.4, so the result is
		// 400x200.
		if (mMaxX > 0 && mMaxY > 0 && (r.width() > mMaxX || r.height() > mMaxY)) {
			float ratio = Math.min((float) mMaxX / r.width(), (float) mMaxY / r.height());
			result = Bitmap.createScaledBitmap(result, Math.round(r.width() * ratio), Math.round(r.height() * ratio), true);
		}
		try {
			OutputStream out = "file".equals(mOutput.getScheme()) ? new FileOutputStream(mOutput.getPath())
					: getContentResolver().openOutputStream(mOutput);
			result.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			finishWithError(e);
			return;
		}
		// The output Uri is echoed back so that Crop.getOutput can read it.
		setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, mOutput));
		finish();
	}

	private void finishWithError(Throwable e) {
		// Throwable is Serializable, so it can travel as an extra for Crop.getError.
		setResult(Crop.RESULT_ERROR, new Intent().putExtra(Crop.EXTRA_ERROR, e));
		finish();
	}
}

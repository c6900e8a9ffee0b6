/*
 * Collects crop settings into a single Intent and launches CropImageActivity with it; the static
 * helpers read the output Uri or the error back from the result Intent. The extra keys are
 * package-private, so the activity reads exactly the names written here.
 */
package com.drasarel.extend.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 裁剪图片：打开 CropImageActivity，结果以 requestCode 6709 返回，
 * RESULT_OK 时 getOutput 为输出文件的 Uri，出错时结果码为 404
 */
public class Crop {
	public static final int REQUEST_CROP = 6709;
	public static final int RESULT_ERROR = 404;

	static final String EXTRA_ASPECT_X = "aspect_x";
	static final String EXTRA_ASPECT_Y = "aspect_y";
	static final String EXTRA_MAX_X = "max_x";
	static final String EXTRA_MAX_Y = "max_y";
	static final String EXTRA_ERROR = "error";

	private Intent cropIntent;

	/**
	 * @param source 要裁剪的图片
	 */
	public Crop(Uri source) {
		cropIntent = new Intent();
		// The source Uri travels as the intent's data, not as an extra.
		cropIntent.setData(source);
	}

	/**
	 * @param output 裁剪结果写入的位置
	 */
	public Crop output(Uri output) {
		cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		return this;
	}

	/**
	 * 固定宽高比
	 */
	public Crop withAspect(int x, int y) {
		cropIntent.putExtra(EXTRA_ASPECT_X, x);
		cropIntent.putExtra(EXTRA_ASPECT_Y, y);
		return this;
	}

	/**
	 * 结果的最大宽高，超出时按比例缩小
	 */
	public Crop withMaxSize(int width, int height) {
		cropIntent.putExtra(EXTRA_MAX_X, width);
		cropIntent.putExtra(EXTRA_MAX_Y, height);
		return this;
	}

	public void start(Activity activity) {
		activity.startActivityForResult(getIntent(activity), REQUEST_CROP);
	}

	public void start(Context context, android.support.v4.app.Fragment fragment) {
		// The context only supplies the package for the explicit class, and the fragment receives
		// the result.
		fragment.startActivityForResult(getIntent(context), REQUEST_CROP);
	}

	Intent getIntent(Context context) {
		// Sets the class on the same Intent and returns it, so every start reuses the settings
		// collected so far.
		cropIntent.setClass(context, CropImageActivity.class);
		return cropIntent;
	}

	public static Uri getOutput(Intent result) {
		return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
	}

	public static Throwable getError(Intent result) {
		// Null when the result carries no error extra.
		return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
	}
}

/*
 * A fragment base that lets a subclass get image file paths from the camera or from an album
 * screen, and can crop a single image first. showFrom offers both sources in an action sheet. Each
 * launcher stores the caller's requestToken and starts an activity for a result, and
 * onActivityResult routes each request code either to cropping or straight to onResult. One path
 * travels in imageUri from launch through the crop step to onReturn, and requestToken returns to
 * -1 after each delivery.
 */
package com.drasarel.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.drasarel.FinalKit;
import com.drasarel.base.BaseFragment;
import com.drasarel.extend.album.AlbumActivity;
import com.drasarel.extend.crop.Crop;
import com.drasarel.widget.ActionSheet;
import com.drasarel.widget.ActionSheet.OnSheetItemClickListener;

import java.io.File;

public abstract class PictureFragment extends BaseFragment {

	public static final int REQUEST_PICK_MULTI = 9998;
	public static final int REQUEST_PICK_SINGLE = 9997;
	public static final int REQUEST_PICK_CAMERA = 9999;
	/**
	 * An aspect of -1 means no fixed ratio, because doCrop applies the aspect only when both
	 * values are positive.
	 */
	private int outputX = 512, outputY = 512, aspectX = -1, aspectY = -1;
	private boolean crop = true;
	/**
	 * Being static, one value is shared by every instance: first the camera's target file, then
	 * the picked or cropped path.
	 */
	private static String imageUri;
	private int requestToken = -1;
	private int mode = REQUEST_PICK_SINGLE;

	/**
	 * 浮动菜单，选择上传方式
	 */
	public void showFrom(final int requestToken) {
		this.requestToken = requestToken;
		ActionSheet sheet = new ActionSheet(this.getActivity());
		sheet.setAdapter(new String[] { "拍照", "相册" });
		sheet.setOnSheetItemClickListener(new OnSheetItemClickListener() {

			@Override
			public void onItemClick(View v, int position) {
				switch (position) {
				case 0:
					showCamera(requestToken);
					break;
				default:
					// In single mode the album choice goes to the single-pick screen, which can
					// lead to cropping; any other mode opens the multi-pick screen.
					if (REQUEST_PICK_SINGLE == mode)
						showCrop(requestToken);
					else
						showGallery(requestToken);
					break;
				}
			}
		});
		sheet.show();
	}

	/**
	 * 打开系统相机
	 */
	public void showCamera(int requestToken) {
		this.requestToken = requestToken;
		// The camera writes to this path: the temp cache directory string, then the current
		// millisecond count, then ".jpg".
		imageUri = FinalKit.getDiskCacheDir("temp")
				+ System.currentTimeMillis() + ".jpg";
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri uri = Uri.fromFile(new File(imageUri));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		startActivityForResult(intent, REQUEST_PICK_CAMERA);
	}

	/**
	 * 打开相册（单选）
	 */
	public void showCrop(int requestToken) {
		this.requestToken = requestToken;
		Intent intent = new Intent(this.getActivity(), AlbumActivity.class);
		// This extra is the only difference from showGallery's intent apart from the request code.
		intent.putExtra("mode", true);
		startActivityForResult(intent, REQUEST_PICK_SINGLE);
	}

	/**
	 * 打开相册（多选）
	 */
	public void showGallery(int requestToken) {
		this.requestToken = requestToken;
		Intent intent = new Intent(this.getActivity(), AlbumActivity.class);
		startActivityForResult(intent, REQUEST_PICK_MULTI);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		// The crop screen's error result also goes on, to handleCrop.
		if (resultCode == Activity.RESULT_OK || resultCode == Crop.RESULT_ERROR) {
			String[] array;
			switch (requestCode) {
			// doCrop starts the crop screen with this fragment, so its result comes back here
			// under Crop's request code.
			case Crop.REQUEST_CROP:
				handleCrop(resultCode, result);
				break;
			case REQUEST_PICK_SINGLE:
				if (result == null)
					break;
				array = result.getStringArrayExtra("result");
				if (array == null || array.length <= 0)
					break;
				// Only the first returned path is kept, even if the array holds more.
				imageUri = array[0];
				if (crop)
					doCrop(Uri.fromFile(new File(imageUri)));
				else
					onReturn();
				break;
			case REQUEST_PICK_MULTI:
				if (result == null)
					break;
				array = result.getStringArrayExtra("result");
				if (array == null || array.length <= 0)
					break;
				onResult(requestToken, array);
				requestToken = -1;
				break;
			// The camera result carries no path that is read here; the image is at the imageUri
			// that showCamera set.
			case REQUEST_PICK_CAMERA:
				if (crop)
					doCrop(Uri.fromFile(new File(imageUri)));
				else
					onReturn();
				break;
			}
		}
	}

	private void doCrop(Uri source) {
		// Each crop writes a new timestamped file in the activity's cache directory.
		File file = new File(this.getActivity().getCacheDir(),
				System.currentTimeMillis() + ".jpg");
		Uri output = Uri.fromFile(file);
		Crop crop = new Crop(source).output(output).withMaxSize(outputX,
				outputY);
		// For example, setAspect(1, 1) forces a square crop, while the defaults leave the ratio
		// free; the size is capped at 512 by 512 unless setMaxSize changed it.
		if (aspectX > 0 && aspectY > 0)
			crop.withAspect(aspectX, aspectY);
		crop.start(this.getActivity(), this);
	}

	/**
	 * 单图裁剪的宽高比
	 */
	public void setAspect(int x, int y) {
		aspectX = x;
		aspectY = y;
	}

	/**
	 * 裁剪后的图像大小
	 * 
	 * @param width
	 *            裁剪后的图像的宽
	 * @param height
	 *            裁剪后的图像的高
	 */
	public void setMaxSize(int width, int height) {
		outputX = width;
		outputY = height;
	}

	/**
	 * 返回设置(REQUEST_PICK_SINGLE或REQUEST_PICK_MULTI)
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	private void handleCrop(int resultCode, Intent result) {
		if (resultCode == Activity.RESULT_OK) {
			Uri uri = Crop.getOutput(result);
			// Turns the crop's output URI back into a file path, so onResult receives file paths
			// from every source.
			imageUri = FinalKit.getFilePathFromContentUri(uri, getActivity());
			onReturn();
		} else if (resultCode == Crop.RESULT_ERROR) {
			// On error only a toast is shown: onResult is not called and requestToken keeps its
			// value.
			Toast.makeText(getActivity(), Crop.getError(result).getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void onReturn() {
		// Delivers the single path, then clears the token to -1.
		onResult(requestToken, imageUri);
		requestToken = -1;
	}

	/**
	 * 获取图像
	 * 
	 * @param images
	 *            返回的图像路径
	 */
	public abstract void onResult(int requestToken, String... images);

	/**
	 * 设置是否裁剪
	 * 
	 * @param crop
	 *            是否开启裁剪
	 */
	public void setCrop(boolean crop) {
		this.crop = crop;
	}

}

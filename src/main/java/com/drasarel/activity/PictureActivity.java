/*
 * Base activity that lets a subclass get image paths from the camera or an album screen,
 * optionally cropped. The paths arrive in onResult together with the token given when the pick
 * began. showFrom offers both sources in an action sheet. Camera and single-pick results pass
 * through the crop screen when crop is on, while multi-pick results are returned directly. The
 * current path is kept in a static field between the launch and its result, and requestToken
 * returns to -1 after each delivery.
 */
package com.drasarel.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.drasarel.FinalKit;
import com.drasarel.extend.album.AlbumActivity;
import com.drasarel.extend.crop.Crop;
import com.drasarel.widget.ActionSheet;

import java.io.File;

public abstract class PictureActivity extends Activity {

    public static final int REQUEST_PICK_MULTI = 9998;
    public static final int REQUEST_PICK_SINGLE = 9997;
    public static final int REQUEST_PICK_CAMERA = 9999;
    /**
     * Holds the camera output path, then the picked path, then the cropped file path. It is
     * static, so all instances share it.
     */
    private static String imageUri;
    private int outputX = 512;
    private int outputY = 512;
    /**
     * Any non-positive value leaves the crop without a fixed aspect ratio.
     */
    private int aspectX = -1;
    private int aspectY = -1;
    private boolean crop = true;
    private int requestToken = -1;
    /**
     * Decides what the album entry in showFrom opens: REQUEST_PICK_SINGLE leads to single pick
     * followed by crop, and any other value opens the multi-pick album.
     */
    private int mode = REQUEST_PICK_SINGLE;

    public void showFrom(final int requestToken) {
        this.requestToken = requestToken;

        ActionSheet sheet = new ActionSheet(this);
        sheet.setAdapter(new String[]{"拍照", "相册"});
        sheet.setOnSheetItemClickListener(new ActionSheet.OnSheetItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Position 0 is the camera; any other position goes to the album.
                switch (position) {
                    case 0:
                        showCamera(requestToken);
                        break;
                    default:
                        if (REQUEST_PICK_SINGLE == mode) {
                            showCrop(requestToken);
                        } else {
                            showGallery(requestToken);
                        }
                        break;
                }
            }
        });
        sheet.show();
    }

    public void showCamera(int requestToken) {
        this.requestToken = requestToken;
        // The file is named by the current time, for example time 123 gives the temp dir path
        // followed by "123.jpg". The camera writes there through EXTRA_OUTPUT, and
        // onActivityResult reads the same path back.
        imageUri = FinalKit.getDiskCacheDir("temp") + System.currentTimeMillis() + ".jpg";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri = Uri.fromFile(new File(imageUri));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // 低质量  
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        startActivityForResult(intent, REQUEST_PICK_CAMERA);
    }

    public void showCrop(int requestToken) {
        this.requestToken = requestToken;
        Intent intent = new Intent(this, AlbumActivity.class);
        // Only this launch sets the "mode" extra; showGallery leaves it out.
        intent.putExtra("mode", true);
        startActivityForResult(intent, REQUEST_PICK_SINGLE);
    }

    public void showGallery(int requestToken) {
        this.requestToken = requestToken;
        Intent intent = new Intent(this, AlbumActivity.class);
        startActivityForResult(intent, REQUEST_PICK_MULTI);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Canceled results are ignored, and requestToken keeps its value. The crop screen's
        // error result still goes on to handleCrop.
        if (resultCode == RESULT_OK || resultCode == Crop.RESULT_ERROR) {
            switch (requestCode) {
                case REQUEST_PICK_CAMERA:
                    // With crop off, the camera file path is delivered unchanged.
                    if (crop) {
                        doCrop(Uri.fromFile(new File(imageUri)));
                    } else {
                        onReturn();
                    }
                    break;
                // crop request
                case Crop.REQUEST_CROP:
                    handleCrop(resultCode, result);
                    break;
                case REQUEST_PICK_SINGLE:
                    if (result != null) {
                        String[] paths = result.getStringArrayExtra("result");
                        if (paths != null && paths.length > 0) {
                            imageUri = paths[0];
                            if (crop) {
                                doCrop(Uri.fromFile(new File(imageUri)));
                            } else {
                                onReturn();
                            }
                        }
                    }
                    break;
                case REQUEST_PICK_MULTI:
                    if (result != null) {
                        String[] paths = result.getStringArrayExtra("result");
                        if (paths != null && paths.length > 0) {
                            // All picked paths are delivered in one call.
                            onResult(requestToken, paths);
                            requestToken = -1;
                        }
                    }
                    break;
            }
        }
    }

    private void doCrop(Uri source) {
        // The crop output goes to the app cache dir under a time-based name, and its size is
        // capped at outputX by outputY, 512 by 512 by default.
        Uri outputUri = Uri.fromFile(new File(getCacheDir(), System.currentTimeMillis() + ".jpg"));
        Crop crop = new Crop(source).output(outputUri).withMaxSize(outputX, outputY);
        if (aspectX > 0 && aspectY > 0) {
            crop.withAspect(aspectX, aspectY);
        }
        crop.start(this);
    }

    public void setAspect(int x, int y) {
        aspectX = x;
        aspectY = y;
    }

    public void setMaxSize(int width, int height) {
        outputX = width;
        outputY = height;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            // Converts the crop output Uri into a file path before delivering it.
            imageUri = FinalKit.getFilePathFromContentUri(Crop.getOutput(result), this);
            onReturn();
        } else if (resultCode == Crop.RESULT_ERROR) {
            // crop error result
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void onReturn() {
        onResult(requestToken, imageUri);
        // Reset after delivery, so a later result that arrives without a new show call reports -1.
        requestToken = -1;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    /**
     * path holds one entry for camera and single pick, and one or more for multi pick.
     */
    public abstract void onResult(int requestToken, String... path);
}

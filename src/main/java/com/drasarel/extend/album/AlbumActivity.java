/*
 * Shows every image in the external media store whose file still exists in a grid, lets the user
 * pick photos, and returns the chosen file paths to the caller. The boolean intent extra "mode"
 * turns on single mode, where the first tap returns that one path at once. In multi mode each tap
 * toggles the Photo's selected flag and keeps paths and selectedPhotoList in step. The bottom
 * horizontal list shows the picked photos, and the confirm button shows how many there are.
 * onComplete finishes with RESULT_OK and the paths as a String array under "result".
 */
package com.drasarel.extend.album;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.drasarel.extend.album.adapter.PhotoAdapter;
import com.drasarel.extend.album.entity.Photo;
import com.drasarel.sdk.R;
import com.drasarel.widget.listview.HorizontalListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends Activity
{
	/**
	 * getAllPhoto reads DATA by name but reads _ID, BUCKET_ID and BUCKET_DISPLAY_NAME by position
	 * 3, 4 and 5, so the order of this projection must not change.
	 */
	private static final String[] STORE_IMAGES = { MediaStore.Images.Media.DISPLAY_NAME,
			MediaStore.Images.Media.DATA, MediaStore.Images.Media.LONGITUDE, MediaStore.Images.Media._ID,
			MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
	private GridView photo_grid_view;// 所有照片
	private PhotoAdapter allPhotoAdapter;
	private HorizontalListView gl_bottom;// 已选底部
	private PhotoAdapter selectedPhotoAdapter;
	private TextView btn_sure;
	/**
	 * Selected paths in tap order; this list becomes the "result" array.
	 */
	private ArrayList<String> paths = new ArrayList<String>();
	/**
	 * Holds the same Photo objects as the grid adapter's list, so a flag change shows in both
	 * views.
	 */
	private ArrayList<Photo> selectedPhotoList = new ArrayList<Photo>(); // 已选照片列表

	private boolean singleMode = false;//单张选取模式

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drasarel_activity_photo);

		this.singleMode = getIntent().getBooleanExtra("mode",false);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AlbumActivity.this.finish();
			}
		});
		photo_grid_view = (GridView) findViewById(R.id.photo_grid_view);
		photo_grid_view.setOnItemClickListener(onItemClickListener);
		// The selection indicator appears in the grid only in multi mode.
		allPhotoAdapter = new PhotoAdapter(getAllPhoto(),!singleMode);
		photo_grid_view.setAdapter(allPhotoAdapter);

		gl_bottom = (HorizontalListView) findViewById(R.id.gl_bottom);
		selectedPhotoAdapter = new PhotoAdapter(selectedPhotoList,false);
		gl_bottom.setAdapter(selectedPhotoAdapter);
		gl_bottom.setVisibility(singleMode?View.GONE : View.VISIBLE);
		
		btn_sure = (TextView) findViewById(R.id.btn_sure);
		btn_sure.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onComplete();
			}
		});
	}

	private void onComplete(){
		Intent resultIntent = new Intent();
		// If nothing was picked, the caller gets an empty array, not null.
		resultIntent.putExtra("result", paths.toArray(new String[]{}));
		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			Photo photo=(Photo) parent.getAdapter().getItem(position);
			// Single mode returns on the first tap and never sets the selected flag.
			if(singleMode){
				paths.add(photo.getPath());
				onComplete();
			}
			else{
				if (photo.isSelected())
				{
					photo.setSelected(false);
					// Removal matches by string equality and drops the first equal path.
					paths.remove(photo.getPath());
					selectedPhotoList.remove(photo);
				}
				else
				{
					photo.setSelected(true);
					paths.add(photo.getPath());
					selectedPhotoList.add(photo);
				}
				updateSelectedTitle();
				allPhotoAdapter.notifyDataSetChanged();
			}
		}
	};

	private List<Photo> getAllPhoto()
	{
		Cursor cursor = MediaStore.Images.Media.query(getContentResolver(),
													  MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STORE_IMAGES);
		List<Photo> list = new ArrayList<>();
		while (cursor.moveToNext())
		{
			String path = cursor.getString(cursor.getColumnIndex(STORE_IMAGES[1]));
			String id = cursor.getString(3);
			String bucketId = cursor.getString(4);
			String bucketName = cursor.getString(5);
			// Rows whose file is gone are skipped, so every listed path points to an existing
			// file.
			if (new File(path).exists())
			{
				list.add(new Photo(Integer.valueOf(id), path));
			}
		}
		cursor.close();
		return list;
	}

	private void updateSelectedTitle()
	{
		// After three picks, for example, the label reads "完成(3)"; the notify call redraws the
		// bottom list.
		btn_sure.setText("完成(" + selectedPhotoList.size() + ")");
		selectedPhotoAdapter.notifyDataSetChanged();
	}
}

/*
 * Feeds a list of Photo entries to an AdapterView. For each row it loads the image from its local
 * path through Ion with 10dp rounded corners and sets the selection indicator from the Photo's
 * selected flag. The list is kept by reference, so the owner changes it and then calls
 * notifyDataSetChanged.
 */
package com.drasarel.extend.album.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.drasarel.FinalKit;
import com.drasarel.core.ion.Ion;
import com.drasarel.extend.album.entity.Photo;
import com.drasarel.extend.transform.RoundedTransform;
import com.drasarel.sdk.R;

import java.util.List;

public class PhotoAdapter extends BaseAdapter
{
	private static final String LOG_TAG = PhotoAdapter.class.getSimpleName();
	private List<Photo> mList;

	private boolean showCheckbox = false;

	public PhotoAdapter(List<Photo> resList,boolean showCheckbox){
		this.mList = resList;
		this.showCheckbox = showCheckbox;
	}

	@Override
	public int getCount()
	{
		// A null list gives zero rows.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Photo getItem(int position)
	{
		// An out-of-range position returns null instead of throwing.
		return (mList != null && mList.size() > position && position >= 0) ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.drasarel_item_photo_picker, null);
			holder.mImageView = (ImageView) convertView.findViewById(R.id.photo_img_view);
			holder.mSelect = (ImageView) convertView.findViewById(R.id.photo_select);
			// Visibility is set only when a row is created; showCheckbox never changes for an
			// adapter, so recycled rows stay correct.
			holder.mSelect.setVisibility(showCheckbox?View.VISIBLE:View.GONE);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		String localPath = "file://"+mList.get(position).getPath().replaceAll(" ","%20");

		// Each bind creates a new RoundedTransform tied to this row's ImageView, with a 10dp
		// corner converted to pixels.
		Ion.with(holder.mImageView)
				.transform(RoundedTransform.with(holder.mImageView).setCorner(FinalKit.dip2px(10.0f)))
				.placeholder(R.drawable.drasarel_ic_placeholder)
				.error(R.drawable.drasarel_ic_error)
				.load(localPath);

        boolean isSelected = mList.get(position).isSelected();
        // This is set on every bind, because a recycled row still carries the previous photo's
        // state.
        holder.mSelect.setSelected(isSelected);
		return convertView;
	}

	class ViewHolder{
		ImageView mImageView;
		ImageView mSelect;
	}

}

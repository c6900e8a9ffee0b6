/*
 * Binds customer service entries as rows showing an avatar, a name and description text. Names and
 * text are set directly from the constructor's list. Avatars are fetched by Ion from each entry's
 * Image URL. Recycled rows keep their ViewHolder in the view's tag.
 */
package com.drasarel.kgz.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasarel.FinalView;
import com.drasarel.core.ion.Ion;
import com.drasarel.core.xutils.view.annotation.ViewInject;
import com.drasarel.kgz.R;
import com.drasarel.kgz.entity.CustomerService;

import java.util.List;

/**
 * @describe [在线客服列表适配器]
 */
public class OnlineAdapter extends BaseAdapter {
    private List<CustomerService> mList;

    public OnlineAdapter(List<CustomerService> list) {
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList == null || position >= mList.size() ? null : mList
                .get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows report id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_online, null);
            holder = new ViewHolder();
            FinalView.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CustomerService item = mList.get(position);
        holder.name.setText(item.getName());
        holder.content.setText(item.getContent());
        // custom_service serves as the placeholder while the avatar loads and as the fallback on
        // error, so an entry with a missing or broken Image still shows an icon.
        Ion.with(holder.icon).placeholder(R.drawable.custom_service).error(R.drawable.custom_service).load(item.getImage());
        return convertView;
    }

    class ViewHolder {
        @ViewInject(R.id.icon)
        ImageView icon;
        @ViewInject(R.id.name)
        TextView name;
        @ViewInject(R.id.content)
        TextView content;
    }
}

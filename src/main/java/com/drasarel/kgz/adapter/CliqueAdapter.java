/*
 * Binds a grid of FragClique.Response.Icon entries; each cell shows the entry's Title as text and
 * its Image loaded into an icon by Ion. The list is taken once in the constructor and held by
 * reference, so a caller that changes it must call notifyDataSetChanged itself. Views are recycled
 * through a ViewHolder kept in each view's tag.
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
import com.drasarel.kgz.frag.FragClique;

import java.util.List;

/**
 * @describe [快圈图标宫格适配器]
 */
public class CliqueAdapter extends BaseAdapter {
    private List<FragClique.Response.Icon> mList;

    public CliqueAdapter(List<FragClique.Response.Icon> list) {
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
        // Every item reports id 0, so ids cannot tell cells apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_clique, null);
            holder = new ViewHolder();
            FinalView.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FragClique.Response.Icon item = mList.get(position);
        holder.text.setText(item.Title);
        // Runs on every bind, including for recycled views, so each cell requests its own entry's
        // Image.
        Ion.with(holder.icon).load(item.Image);
        return convertView;
    }

    class ViewHolder {
        @ViewInject(R.id.icon)
        ImageView icon;
        @ViewInject(R.id.text)
        TextView text;
    }
}

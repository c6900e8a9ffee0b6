/*
 * Binds News articles into rows showing the type label, the creation time and the body text. The
 * body arrives as HTML and is reduced to plain text for the list; the title and date are shown as
 * the entity's display getters return them. The list is held by reference from the constructor,
 * and rows recycle through a tagged ViewHolder.
 */
package com.drasarel.kgz.adapter;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drasarel.FinalView;
import com.drasarel.core.xutils.view.annotation.ViewInject;
import com.drasarel.kgz.R;
import com.drasarel.kgz.entity.News;

import java.util.List;

/**
 * @describe [发现(文章)列表适配器]
 */
public class FoundAdapter extends BaseAdapter {
    private List<News> mList;

    public FoundAdapter(List<News> list) {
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_found, null);
            holder = new ViewHolder();
            FinalView.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        News item = mList.get(position);
        holder.news_title.setText(item.getShowMessageType());
        holder.news_date.setText(item.getShowCreatedTime());
        // 内容是 HTML，列表里只显示文字
        holder.news_content.setText(TextUtils.isEmpty(item.getContent()) ? "" : Html.fromHtml(item.getContent()).toString().trim());
        return convertView;
    }

    class ViewHolder {
        @ViewInject(R.id.news_title)
        TextView news_title;
        @ViewInject(R.id.news_date)
        TextView news_date;
        @ViewInject(R.id.news_content)
        TextView news_content;
    }
}

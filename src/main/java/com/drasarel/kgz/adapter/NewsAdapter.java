/*
 * Binds message rows of type, time and HTML content inside a SwipeListView, where a row can be
 * swiped open to reveal a delete action. getView records each row's current position in its
 * holder, and the holder's click handler uses that position to close any open rows and then
 * dismiss that row. The SwipeListView passed in must be the list this adapter is set on, because
 * deletes are sent to it.
 */
package com.drasarel.kgz.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drasarel.FinalView;
import com.drasarel.core.xutils.view.annotation.ViewInject;
import com.drasarel.core.xutils.view.annotation.event.OnClick;
import com.drasarel.kgz.R;
import com.drasarel.kgz.entity.News;
import com.drasarel.widget.listview.swipe1.SwipeListView;

import java.util.List;

/**
 * 消息列表：类型、时间与内容，左滑出删除按钮。
 */
public class NewsAdapter extends BaseAdapter {

	private List<News> mList;
	private SwipeListView mSwipeListView; // 用来关闭打开的item

	public NewsAdapter(List<News> list, SwipeListView swipeListView) {

		mList = list;
		mSwipeListView = swipeListView;
	}

	@Override
	public int getCount() {

		return mList == null ? 0 : mList.size();
	}

	@Override
	public News getItem(int position) {

		return mList == null ? null : position < mList.size() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news, null);
			holder = new ViewHolder();
			FinalView.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Must be refreshed on every bind, because a recycled view's holder still holds its old
		// position and the delete click would then target the wrong row.
		holder.position = position;
		News news = mList.get(position);
		holder.title.setText(news.getShowMessageType());
		holder.date.setText(news.getShowCreatedTime());
		// 内容为网页片段，列表中只显示文字
		holder.content.setText(news.getContent() == null ? "" : Html.fromHtml(news.getContent()));
		return convertView;
	}

	class ViewHolder {

		@ViewInject(R.id.title)
		TextView title;

		@ViewInject(R.id.date)
		TextView date;

		@ViewInject(R.id.content)
		TextView content;

		// ListView的位置
		int position;

		/** 关闭打开的item并移除当前位置 */
		@OnClick(R.id.action_delete)
		public void onClick(View view) {

			mSwipeListView.closeOpenedItems();
			mSwipeListView.dismiss(position);
		}
	}
}

/*
 * Shows feedback entries in a swipe list. Each row has its content, date and a status label whose
 * background depends on the interview status, plus a delete control. The adapter keeps the swipe
 * list so that tapping a row's delete control can close the open rows and ask the list to dismiss
 * that row by position.
 */
package com.drasarel.kgz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drasarel.FinalView;
import com.drasarel.core.xutils.view.annotation.ViewInject;
import com.drasarel.core.xutils.view.annotation.event.OnClick;
import com.drasarel.kgz.R;
import com.drasarel.kgz.entity.Feedback;
import com.drasarel.widget.listview.swipe1.SwipeListView;

import java.util.List;

public class FeedbackAdapter extends BaseAdapter {
    private Context mContext;
    private List<Feedback> mList;
    private String[] mArgs;
    private SwipeListView mSwipeListView;

    public FeedbackAdapter(List<Feedback> list, SwipeListView swipeListView, String... args) {
        mList = list;
        mSwipeListView = swipeListView;
        mArgs = args;
    }

    @Override

    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Feedback getItem(int i) {
        int size = mList == null ? 0 : mList.size();
        // Returns null for an empty list or an index past the end.
        return size > 0 && i < size ? mList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            // The context is taken from the parent only when a row is inflated.
            mContext = viewGroup.getContext();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.item_swipe_feedback, null);
            holder = new ViewHolder();
            FinalView.inject(holder, view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Feedback feedback = mList.get(i);
        // Stored on every bind because a recycled holder may now stand for a different row, and
        // the delete handler reads it.
        holder.position = i;
        holder.content.setText(feedback.getContent());
        holder.date.setText(feedback.getShowCreatedTime());
        holder.status.setText(feedback.getStatusOfInterviewShow());
        int resId;
        // Status 0 uses tag_fail, 1 uses tag_cancel, and any other value uses tag_success.
        switch (feedback.getInterviewStatus()) {
            case 0:
                resId = R.drawable.tag_fail;
                break;
            case 1:
                resId = R.drawable.tag_cancel;
                break;
            default:
                resId = R.drawable.tag_success;
                break;
        }
        holder.status.setBackgroundResource(resId);
        return view;
    }

    class ViewHolder {
        @ViewInject(R.id.date)
        TextView date;
        @ViewInject(R.id.status)
        TextView status;
        @ViewInject(R.id.content)
        TextView content;

        int position;

        @OnClick(R.id.c_delete)
        public void onClick(View v) {
            // Open rows are closed first, then the row at the stored position is handed to the
            // list to dismiss.
            mSwipeListView.closeOpenedItems();
            mSwipeListView.dismiss(position);
        }
    }
}

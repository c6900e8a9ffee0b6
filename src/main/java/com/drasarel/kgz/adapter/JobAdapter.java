/*
 * Renders job rows with name, area, salary, company and status badges. The static
 * JobListActivity.isNearby flag switches each row between a distance view and a work-experience
 * view. In nearby mode the distance is computed from the job's coordinates to the static
 * MainActivity.lat and lng, so those must hold the current location before the list binds. Each
 * branch sets every view it touches, because rows are recycled and would otherwise keep the
 * previous job's state.
 */
package com.drasarel.kgz.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasarel.FinalKit;
import com.drasarel.FinalView;
import com.drasarel.core.xutils.view.annotation.ViewInject;
import com.drasarel.kgz.R;
import com.drasarel.kgz.activity.JobListActivity;
import com.drasarel.kgz.activity.MainActivity;
import com.drasarel.kgz.entity.Job;

import java.util.List;

/**
 * @describe [岗位列表项目适配器]
 */
public class JobAdapter extends BaseAdapter {
    private List<Job> mList;

    public JobAdapter(List<Job> list) {
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a missing list or an out-of-range position.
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
                    R.layout.item_job, null);
            holder = new ViewHolder();
            FinalView.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.item = mList.get(position);
        holder.name.setText(holder.item.getName());
        holder.address.setText(" | " + holder.item.getArea());
        holder.work_experience.setText(" | " + holder.item.getWorkExperience());

        // The flag is read on every bind, so rows already on screen change mode only when rebound.
        if (JobListActivity.isNearby) {
            holder.distance.setVisibility(View.VISIBLE);
            holder.work_experience.setVisibility(View.GONE);
            // The result is cast to int, which truncates, so 1234.9 shows as 距离1234米.
            double distance = FinalKit.getDistance(holder.item.getLat(),
                    holder.item.getLng(), MainActivity.lat, MainActivity.lng);
            holder.distance.setText(" | 距离" + (int) distance + "米");
        } else {
            holder.distance.setVisibility(View.GONE);
            holder.work_experience.setVisibility(View.VISIBLE);
        }

        holder.company_name.setText(holder.item.getCompanyName());
        holder.salary.setText(holder.item.getSalary() + "/月");
        // Interview takes priority over favourite, so a job with both shows only the interview
        // tag. With neither, the image is cleared so a recycled row drops its old tag.
        if (holder.item.isInterview()) {
            holder.tag.setImageResource(R.drawable.tag_yue);
        } else if (holder.item.isFavourite()) {
            holder.tag.setImageResource(R.drawable.tag_cang);
        } else {
            holder.tag.setImageDrawable(null);
        }
        holder.top.setVisibility(holder.item.isRecommend() ? View.VISIBLE : View.GONE);

        // The award line is hidden when the award text is null or empty.
        if (TextUtils.isEmpty(holder.item.getAwardInfo())) {
            holder.award.setVisibility(View.GONE);
        } else {
            holder.award.setVisibility(View.VISIBLE);
            holder.award.setText(holder.item.getAwardInfo());
        }
        return convertView;
    }

    class ViewHolder {
        @ViewInject(R.id.top)
        View top;
        @ViewInject(R.id.name)
        TextView name;
        @ViewInject(R.id.address)
        TextView address;
        @ViewInject(R.id.distance)
        TextView distance;
        @ViewInject(R.id.work_experience)
        TextView work_experience;
        @ViewInject(R.id.company_name)
        TextView company_name;
        @ViewInject(R.id.salary)
        TextView salary;
        @ViewInject(R.id.tag)
        ImageView tag;
        @ViewInject(R.id.award)
        TextView award;
        Job item;
    }
}

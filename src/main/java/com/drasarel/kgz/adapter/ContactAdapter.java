/*
 * Lists contacts with checkboxes, grouped under letter headers. Each contact's section is the
 * first character of its sort key, upper-cased. A row shows the header when it is the first
 * contact of its section and a divider otherwise, so each letter appears once only if the list is
 * ordered by sort key. Ticking a box writes the selection back into the contact.
 */
package com.drasarel.kgz.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.drasarel.FinalView;
import com.drasarel.core.xutils.view.annotation.ViewInject;
import com.drasarel.core.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.drasarel.kgz.R;
import com.drasarel.kgz.entity.Contact;

import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * @describe [联系人项目适配器]
 */
public class ContactAdapter extends BaseAdapter implements SectionIndexer {

    private List<Contact> mList;

    public ContactAdapter(List<Contact> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Contact getItem(int position) {
        // Returns null instead of throwing for a missing list or a position past the end.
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
                    R.layout.item_contact, null);
            holder = new ViewHolder();
            FinalView.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The item is set before setChecked so that the checked-change listener, which may fire
        // when a recycled box changes state, updates this row's contact.
        holder.item = mList.get(position);
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            holder.item_section.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.GONE);
            // Characters outside A to Z, such as digits or the # fallback, are labeled #.
            char c = holder.item.getSortKey().toUpperCase().charAt(0);
            if (c < 'A' || c > 'Z') {
                c = '#';
            }
            holder.item_section.setText(String.valueOf(c));
        } else {
            holder.item_section.setVisibility(View.GONE);
            holder.divider.setVisibility(View.VISIBLE);
        }
        holder.check_box.setText(holder.item.getContactName());
        // The phone number is carried on the checkbox tag.
        holder.check_box.setTag(holder.item.getPhoneNumber());
        holder.check_box.setChecked(holder.item.isSelected());
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * Section indexes are character codes. The scan returns the first position whose upper-cased
     * sort key starts with that character, or -1. For sort keys alice, adam and bob the sections
     * are 65, 65 and 66, so positions 0 and 2 get headers.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        for (int i = 0; i < getCount(); i++) {
            char firstChar = mList.get(i).getSortKey()
                    .toUpperCase(Locale.getDefault()).charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // A blank sort key is replaced in the contact itself with #, so that contact groups under
        // #.
        if (StringUtils.isBlank(mList.get(position).getSortKey()))
            mList.get(position).setSortKey("#");
        return mList.get(position).getSortKey()
                .toUpperCase(Locale.getDefault()).charAt(0);
    }

    class ViewHolder {
        @ViewInject(R.id.item_section)
        TextView item_section;
        @ViewInject(R.id.divider)
        View divider;
        @ViewInject(R.id.check_box)
        CheckBox check_box;
        Contact item;

        @OnCompoundButtonCheckedChange(R.id.check_box)
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            item.setSelected(isChecked);
        }
    }
}

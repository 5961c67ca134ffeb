/*
 * Shows a list of schools, one text row per entry in list order; the item id is the position, so a
 * clicked position indexes straight back into the same list.
 */
package com.miritix.k12.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miritix.k12.R;
import com.miritix.k12.model.SchoolBody;

import java.util.List;

/**
 * 地区学校列表: 按列表顺序显示学校名称, 点击位置即列表下标
 */
public class SchoolAdapter extends BaseAdapter {
    private Context context;
    private List<SchoolBody> list;

    public SchoolAdapter(Context context, List<SchoolBody> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the SchoolBody at that index; an index outside the list throws, as List.get
        // does.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only new rows are inflated; recycled rows keep the same layout and have just their
            // name text replaced below.
            convertView = LayoutInflater.from(context).inflate(R.layout.areastore, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.area_list_item)).setText(list.get(position).getName());
        return convertView;
    }
}

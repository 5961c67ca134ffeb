/*
 * Shows exam records as list rows, each with a subject icon, name, date and score taken from an
 * ExamBody. getView reuses recycled rows through a ViewHolder stored in the view tag and reads
 * each record through getItem, so getItem and getCount must agree on the same examlist.
 */
package com.miritix.k12.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miritix.k12.R;
import com.miritix.k12.model.ExamBody;

import java.util.List;

public class ExamListAdapter extends BaseAdapter{
    private Context context;
    private List<ExamBody> examlist;

    public ExamListAdapter(Context context, List<ExamBody> examlist) {
        this.context = context;
        this.examlist=examlist;
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows.
        return examlist==null?0: examlist.size();
    }

    @Override
    public Object getItem(int position) {
        return examlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView==null) {
            // Inflating against parent with attachToRoot false keeps the layout's root parameters
            // without adding the row to the list itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.examlist_item, parent,false);
            viewHolder=new ViewHolder();
            viewHolder.kemuim=(ImageView)convertView.findViewById(R.id.kemuimg);
            viewHolder.name=(TextView)convertView.findViewById(R.id.name);
            viewHolder.dateTime=(TextView)convertView.findViewById(R.id.date);
            viewHolder.score=(TextView)convertView.findViewById(R.id.score);
            viewHolder.more=(ImageView)convertView.findViewById(R.id.more);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }
        ExamBody bean=(ExamBody)getItem(position);
        // getImg is a string parsed as an integer: "0", "1" and "2" pick the yuwen, shuxue and
        // yingyu drawables, and any other number falls to listicon1. A non-numeric or null value
        // makes Integer.valueOf throw NumberFormatException.
        switch(Integer.valueOf(bean.getImg())){
            case 0:
                viewHolder.kemuim.setImageResource(R.drawable.yuwen);
                break;
            case 1:
                viewHolder.kemuim.setImageResource(R.drawable.shuxue);
                break;
            case 2:
                viewHolder.kemuim.setImageResource(R.drawable.yingyu);
                break;
            default:
                viewHolder.kemuim.setImageResource(R.drawable.listicon1);
                break;
        }
        viewHolder.name.setText(bean.getName());
        viewHolder.dateTime.setText(bean.getDateTime());
        viewHolder.score.setText(bean.getScore());
        return convertView;
    }

    class ViewHolder{
        ImageView kemuim;
        TextView name;
        TextView dateTime;
        TextView score;
        ImageView more;
    }
}

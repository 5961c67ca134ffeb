/*
 * Adapts a list of place names for a list widget, showing one text row per entry. Rows start from
 * the list given to the constructor, whose elements are read as AreaBody or as CitiesBody
 * depending on the boolean flag. Once setUpdate has been called, every count, item and row comes
 * from the CitiesBody list it supplied instead. getCount, getItem and getView all branch on the
 * same is_update flag, so they stay in step.
 */
package com.miritix.k12.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miritix.k12.R;
import com.miritix.k12.model.AreaBody;
import com.miritix.k12.model.CitiesBody;

import java.util.List;

public class CitiesAdapter extends BaseAdapter{
    private Context context;
    private List<Object> end_city_list;
    private List<CitiesBody> list;

    /**
     * Set by setUpdate and never cleared here, so the adapter stays on the second list after the
     * first call.
     */
    private boolean is_update=false;
    private boolean is_twoChild;
    /**
     * istwoChild picks the element type of end_city_list: false means each element must be an
     * AreaBody and true a CitiesBody, and a mismatch throws ClassCastException in getView.
     */
    public CitiesAdapter(Context context, List<Object> end_city_list, boolean istwoChild){
        this.context=context;
        this.is_twoChild=istwoChild;
        this.end_city_list=end_city_list;
    }
    public void setUpdate(List<CitiesBody> list){
        this.is_update=true;
        this.list=list;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        int count=0;
        if(is_update){
            if(list !=null){
                count=list.size();
            }
        }else{
            if(end_city_list!=null)count=end_city_list.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        Object body=null;
        if(is_update){
            if(list !=null){
                body=list.get(position);
            }
        }else{
            if(end_city_list!=null)body=end_city_list.get(position);
        }
        return body;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.areastore,null);
            viewHolder=new ViewHolder();
            viewHolder.textView=(TextView) convertView.findViewById(R.id.area_list_item);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }
        if(!is_update){
            if(!is_twoChild){
                AreaBody body=(AreaBody)end_city_list.get(position);
                viewHolder.textView.setText(body.getName());
            }else{
                CitiesBody body=(CitiesBody)end_city_list.get(position);
                viewHolder.textView.setText(body.getName());
            }
        }else{
            CitiesBody body=list.get(position);
            viewHolder.textView.setText(body.getName());
        }
        return convertView;
    }
    class ViewHolder{
        private TextView textView;
    }
}

/*
 * Lists photo directories as rows, binding each entry's directory text, its formatted photo count
 * and a thumbnail of its first photo. Rows are recycled through convertView, so every field is
 * rebound on each call and nothing is left over from the previous entry.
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
import com.miritix.k12.model.PhotoCatalogEntity;
import com.miritix.k12.utils.loadLocalImg.ImageLocalLoader;
import com.miritix.k12.utils.loadLocalImg.PhotoUtils;

import java.util.List;

/**
 * 相册目录列表: 每个目录一行, 首张图片的缩略图、目录名与图片数
 */
public class PhotoCatalogListAdapter extends BaseAdapter {

    private Context context;
    private List<PhotoCatalogEntity> list;

    public PhotoCatalogListAdapter(Context context, List<PhotoCatalogEntity> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating with the parent but without attaching lets the row keep its layout
            // parameters, while the list itself adds the row.
            convertView = LayoutInflater.from(context).inflate(R.layout.photo_catalog_item, parent, false);
        }
        PhotoCatalogEntity e = list.get(position);
        ((TextView) convertView.findViewById(R.id.catalog_name)).setText(PhotoUtils.getDirectoryInfo(e.getPhotoCatalog()));
        ((TextView) convertView.findViewById(R.id.catalog_count)).setText(context.getString(R.string.photo_count, e.getPhotoCount()));
        // Recycled rows pass through here too, so the image view is pointed at this entry's first
        // photo path every time.
        ImageLocalLoader.getInstance().loadImageView(e.getFirstPhotoPath(),
                (ImageView) convertView.findViewById(R.id.catalog_img), 120);
        return convertView;
    }
}

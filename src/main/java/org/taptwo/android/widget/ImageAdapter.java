/*
 * Supplies banner image views that repeat through an array of image paths without end. The
 * reported count is huge, so every position is folded back onto the array with a modulo. Rows are
 * recycled through a holder stored in the view tag. Empty entries show a fixed background, and
 * other entries are loaded from the server address with Glide.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.miritix.k12.Globals;
import com.miritix.k12.R;
import com.bumptech.glide.Glide;

public class ImageAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;

    private String[] mDatas;

    public ImageAdapter(Context context, String[] datas) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mDatas = datas;
    }

    public void update(String[] datas) {
        mDatas = datas;
    }

    public int getCount(){
        // Lets the list scroll endlessly: with 3 entries, position 7 shows entry 7 % 3 = 1.
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        // Returns the raw position, not the image path.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The array must be non-empty, or the modulo throws.
        int index = position % mDatas.length;
        String img = mDatas[index];
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_banner, null);
            holder.iv_imageView = (ImageView) convertView
                    .findViewById(R.id.iv_imageView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (img == null || img.equals("")) {
            // Cancels any pending load into this recycled view so it cannot overwrite the fallback
            // background.
            Glide.clear(holder.iv_imageView);
            holder.iv_imageView.setImageDrawable(null);
            holder.iv_imageView.setBackgroundResource(R.drawable.top_bg);
        } else {
            // the last entry carries extra data after the 卍 marker
            if (index == mDatas.length - 1) {
                // With no marker, indexOf gives -1 and substring throws; the catch keeps the whole
                // string.
                try {
                    int markerIndex = img.indexOf("卍");
                    img = img.substring(0, markerIndex);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            // Every non-empty entry is treated as a relative path on the server address (Globals).
            img = Globals.SERVER_URL + img;


            Glide.with(mContext).load(img).centerCrop().placeholder(R.drawable.loading_before).error(R.drawable.top_bg).crossFade().into(holder.iv_imageView);

        }
        return convertView;
    }

    static class ViewHolder {
        ImageView iv_imageView;
    }

}

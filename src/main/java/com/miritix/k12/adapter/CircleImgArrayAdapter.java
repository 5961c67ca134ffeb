/*
 * Shows a wall of pictures, with one ImageView per string in the list, each loaded by Glide using
 * a placeholder and a center crop. Callers either build their own adapter or share the static one
 * from getInstance; updete and getInstance swap the list and redraw.
 */
package com.miritix.k12.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.miritix.k12.R;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 圈子列表页中空间类
 */
public class CircleImgArrayAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> list;
	/**
	 * Shared by all callers of getInstance, and it keeps whichever Context was passed last.
	 */
	private static CircleImgArrayAdapter circleImgArrayAdapter;
	private boolean isLocalImage = false;// 是否为本地读取图片

	public CircleImgArrayAdapter(Context context, List<String> commImglist, boolean isLocalImg) {
		mContext = context;
		list = commImglist;
		isLocalImage = isLocalImg;
	}

	/**
	 * Holds a single shared static instance that retains the first isLocalImg value. Later calls
	 * swap in the caller's Context and list and refresh the views.
	 */
	public static CircleImgArrayAdapter getInstance(Context context, List<String> commImglist, boolean isLocalImg) {
		if (circleImgArrayAdapter == null) {
			circleImgArrayAdapter = new CircleImgArrayAdapter(context, commImglist, isLocalImg);
		} else {
			circleImgArrayAdapter.mContext = context;
			circleImgArrayAdapter.list = commImglist;
			circleImgArrayAdapter.notifyDataSetChanged();
		}
		return circleImgArrayAdapter;
	}

	public void updete(List<String> commImglist) {
		list = commImglist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null or empty list reports zero rows.
		if (list != null && list.size() > 0) {
			return list.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int poistion) {
		if (list != null && list.size() > 0) {
			return list.get(poistion);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int poi, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A row view is inflated only when none is offered for reuse; reused views carry their
		// holder in their tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.circlef_imgs_wall_item, null);

			viewHolder.commImg = (ImageView) convertView.findViewById(R.id.circle_iv_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Only positions inside the current list are loaded, which guards against a list that
		// shrank before the redraw.
		if (poi < list.size()) {
			viewHolder.commImg.setVisibility(View.VISIBLE);
			Glide.with(mContext).load(list.get(poi)).centerCrop().placeholder(R.drawable.loading_before).crossFade().into(viewHolder.commImg);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView commImg;// 图片墙图片
	}

}

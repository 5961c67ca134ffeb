/*
 * Shows a list of subjects as rows of a name and an icon, reusing row views through a tag-stored
 * ViewHolder.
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
import com.miritix.k12.model.SubjectBody;
import com.miritix.k12.utils.ImageUtils;

import java.util.List;

public class SubjectAdapter extends BaseAdapter {
	private List<SubjectBody> list;
	private Context context;
	
	public SubjectAdapter(Context context,List<SubjectBody> subbody){
		this.context = context;
		this.list = subbody;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Inflates and caches the views only for a new row; a recycled row gets its holder back
		// from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.subject_item, null);
			
			holder = new ViewHolder();
			holder.vtitle = (TextView) convertView.findViewById(R.id.subject_id_str);
			holder.img = (ImageView)convertView.findViewById(R.id.subject_imgs);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SubjectBody body = list.get(position);
		holder.vtitle.setText(body.getName());
		// The icon is looked up by the drawable name that the subject stores, rather than by a
		// resource id held in the model.
		int id = ImageUtils.getIdByImageName(context, body.getIcon());
		holder.img.setImageResource(id);
		
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView vtitle;
	}
}

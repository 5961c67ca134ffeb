/*
 * Shows a list of daily attendance records, one row per SafetyBody, with four clock times and a
 * date, reusing row views through a tag-stored ViewHolder so each recycled row skips the
 * findViewById lookups.
 */
package com.miritix.k12.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miritix.k12.R;
import com.miritix.k12.model.SafetyBody;
import com.miritix.k12.utils.DateUtil;

import java.text.ParseException;
import java.util.List;

public class SafetyAdapter extends BaseAdapter {
	private List<SafetyBody> list;
	private Context context;
	
	public SafetyAdapter(Context context, List<SafetyBody> mSafetylist) {
		this.context = context;
		this.list = mSafetylist;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows nothing instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so row ids cannot tell items apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// A new row is inflated only when there is no recycled view; the holder is attached as the
		// tag so later calls can reuse it.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.safety_list_itm, null);
			
			holder = new ViewHolder();
			holder.date = (TextView) convertView.findViewById(R.id.data_time);
			holder.img= (ImageView) convertView.findViewById(R.id.image);
			holder.amIn = (TextView) convertView.findViewById(R.id.safety_amInDate);
			holder.amOut = (TextView) convertView.findViewById(R.id.safety_amOutDate);
			holder.pmIn = (TextView) convertView.findViewById(R.id.safety_pmInDate);
			holder.pmOut = (TextView) convertView.findViewById(R.id.safety_pmOutDate);
			holder.rlSafety = (RelativeLayout) convertView.findViewById(R.id.relative);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SafetyBody body = list.get(position);
		// Sets the raw date first, so the text is not left empty if the reformatting below throws
		// ParseException.
		holder.date.setText(body.getDate());
		
		// Each time is shown with a fixed label in parentheses after it; a null time shows as the
		// text "null" because StringBuilder appends it that way.
		holder.amIn.setText(new StringBuilder().append(body.getAmInDate())
				  	.append("(上学)").toString());
		
		holder.amOut.setText(new StringBuilder().append(body.getAmOutDate())
				 	.append("(午休)").toString());
		
		holder.pmIn.setText(new StringBuilder().append(body.getPmInDate())
				 	.append("(上课)").toString());
		
		holder.pmOut.setText(new StringBuilder().append(body.getPmOutDate())
				 	.append("(放学)").toString());
								
		
		holder.img.setImageResource(R.drawable.biaoji);
		
		try {
			// A non-null date in "yyyy-MM-dd HH:mm" form is cut down to "yy-MM-dd", dropping the
			// century and the clock time; a date in any other form stays as set above.
			if (body.getDate() != null) {
				//request format:yyyy-MM-dd HH:mm
				String date = DateUtil.formatTime(DateUtil.parseTime(
						body.getDate(), "yyyy-MM-dd HH:mm"), "yy-MM-dd");
				holder.date.setText(date);
			} else {
				holder.date.setText(body.getDate());
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return convertView;
	}

	class ViewHolder {
		TextView date,amIn,amOut,pmIn,pmOut;
		ImageView img;
		RelativeLayout rlSafety;
	}
}

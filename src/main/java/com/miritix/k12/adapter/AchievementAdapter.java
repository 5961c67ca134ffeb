/*
 * Backs a list of score rows in which each AchievementBody becomes one inflated row showing a
 * title, an exam date, the score followed by 分, and a subject icon. The constructor picks a JSON
 * map from SubjectManager once. getView then reads that map for each row to turn a subject or
 * course name into an image name, which ImageUtils resolves to a resource id. Rows are recycled
 * through ViewHolder tags, and updataAdapter swaps the list and redraws.
 */
package com.miritix.k12.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.miritix.k12.R;
import com.miritix.k12.manager.SubjectManager;
import com.miritix.k12.model.AchievementBody;
import com.miritix.k12.utils.DateUtil;
import com.miritix.k12.utils.ImageUtils;

import java.text.ParseException;
import java.util.List;

/**
 * 
 * 成绩列表ADAPTEL
 */
public class AchievementAdapter extends BaseAdapter {

	private Context context;
	private List<AchievementBody> list;
	private String subname;
	private JSONObject json;

	/**
	 * A subname of "lately" means the rows span several courses, so the map comes from the local
	 * source; any other value is a single subject, mapped from the SQL source. subname must not be
	 * null here, because equals is called on it.
	 */
	public AchievementAdapter(Context context, List<AchievementBody> list, String subname) {
		this.context = context;
		this.list = list;
		this.subname = subname;
		if (subname.equals("lately")) {
			// 加载本地数据
			this.json = SubjectManager.getInstance().initParse(context);
		} else {
			// sql数据库数据
			this.json = SubjectManager.getInstance().initParseForSQL(context);
		}
	}

	public void updataAdapter(List<AchievementBody> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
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
		ViewHolder viewHolder = null;
		// A new row is inflated only when there is no view to reuse; a reused view already carries
		// its holder in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.achievement_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.vtitle = ((TextView) convertView.findViewById(R.id.achi_title));
			viewHolder.vdate = ((TextView) convertView.findViewById(R.id.achi_date));
			viewHolder.vscore = ((TextView) convertView.findViewById(R.id.achi_score));
			viewHolder.img = ((ImageView) convertView.findViewById(R.id.achi_targer_img));

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (AchievementAdapter.ViewHolder) convertView.getTag();
		}
		AchievementBody body = list.get(position);
		// A null body or type shows no title. A null body also fails further down at getScoure.
		if ((body == null) || (body.getType() == null))
			viewHolder.vtitle.setText("");
		else {

			// Aliases over 24 characters are cut to their first 20 plus "..", so a 30-character
			// alias shows as 22 characters, while one of exactly 24 is shown whole.
			if ((body.getAlias() != null) && (body.getAlias().length() > 24)) {
				StringBuffer stringbuff = new StringBuffer();
				stringbuff.append(body.getAlias().substring(0, 20));
				stringbuff.append("..");
				viewHolder.vtitle.setText(stringbuff.toString());
			} else {
				viewHolder.vtitle.setText(body.getAlias());
			}

		}

		viewHolder.vscore.setText(new StringBuilder(String.valueOf(body.getScoure())).append("分").toString());

		try {
			if (body.getExamDate() != null) {
				// Parsing and reformatting with the same pattern keeps only the date part, e.g.
				// "2015-03-02 10:00" becomes "2015-03-02". A date that does not parse shows no
				// date.
				String time = DateUtil.formatTime(DateUtil.parseTime(body.getExamDate(), "yyyy-MM-dd"), "yyyy-MM-dd");
				viewHolder.vdate.setText(time);
			} else {
				// Only reached when the date is null, which leaves the date label empty.
				viewHolder.vdate.setText(body.getExamDate());
			}

		} catch (ParseException e) {
			e.printStackTrace();
			viewHolder.vdate.setText("");
		}
		// Clearing first keeps a reused row from showing the previous row's icon when no name is
		// found below.
		viewHolder.img.setImageDrawable(null);
		if (subname != null) {
			String name = null;
			// In the "lately" list each row is looked up by its own course name; otherwise every
			// row uses the adapter's single subject name.
			if (subname.equals("lately")) {
				name = json.getString(body.getCourseName());
			} else {
				name = json.getString(subname);
			}
			// The icon is only set when a name is found; otherwise the row shows no icon.
			if ((name != null) && (!(name.equals("")))) {
				int id = ImageUtils.getIdByImageName(context, name);
				viewHolder.img.setImageResource(id);
			}

		}
		return convertView;
	}

	class ViewHolder {
		ImageView imgrel, img;
		TextView vtitle, vdate, vscore;
	}
}

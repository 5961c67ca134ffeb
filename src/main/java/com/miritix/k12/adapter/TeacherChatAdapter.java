/*
 * Shows a list of teachers with a subject badge, a photo and an optional tab bar. The subject map
 * is read from SubjectManager once, at construction. The photo is loaded from the network when the
 * teacher has one. The index map, keyed by list position, decides whether each row's tab bar is
 * shown, and notiful swaps the list and the index map together.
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
import com.miritix.k12.manager.SubjectManager;
import com.miritix.k12.model.SubjectBody;
import com.miritix.k12.model.TeacherBody;
import com.miritix.k12.utils.ImageUtils;
import com.miritix.k12.utils.networkImgLoader.ImageLoader;

import java.util.List;
import java.util.Map;

public class TeacherChatAdapter extends BaseAdapter {

	private List<TeacherBody> list;
	private Context context;
	/**
	 * Maps a list position to a flag, where 0 hides that row's tab bar and any other value shows
	 * it; every position shown needs an entry here.
	 */
	public Map<Integer, Integer> index;
	private Map<String,SubjectBody> mapsSubject;
	private ImageLoader mImageLoader;

	public TeacherChatAdapter(Context context, List<TeacherBody> teacherBodies,
			Map<Integer, Integer> indexs) {
		this.context = context;
		this.list = teacherBodies;
		this.index = indexs;
		// Taken once here, so subjects added to the manager later are not seen by this adapter.
		mapsSubject = SubjectManager.getInstance().getMapsSubject();
		mImageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
	}
	
	/**
	 * Replaces the list and the index map together before the refresh, so getView never pairs a
	 * new list with an old index.
	 */
	public void notiful(List<TeacherBody> mlists,Map<Integer,Integer> mindexs){
		this.list = mlists;
		this.index = mindexs;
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
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.teacher_item, null);

			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.teacher_name);

			holder.head = (ImageView) convertView.findViewById(R.id.teahcer_head);
			holder.headc = (ImageView) convertView.findViewById(R.id.constact_person_runimg);
			holder.tabBar = (RelativeLayout) convertView.findViewById(R.id.child_note_cons_rl2);
						
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TeacherBody body = list.get(position);
		// The teacher's subject is the key into the subject map; an unknown subject falls back to
		// the "teacher_other" drawable name.
		SubjectBody subbody = mapsSubject.get(body.getSubject());
		String rhead = "";
		if(subbody == null){
			rhead = "teacher_other";
		}else{
			rhead = subbody.getHead();
		}
		int idc = ImageUtils.getIdByImageName(context, rhead);
		holder.headc.setImageResource(idc);
		
		holder.name.setText(body.getName());
		// Loads the photo from the network when one is set; otherwise a fixed drawable is used,
		// which also replaces any photo left from a recycled row.
		if(body.getTeaHead()!=null){
			mImageLoader.loadImage(body.getTeaHead(), holder.head, true);
		}else{
			holder.head.setImageResource(R.drawable.teamail);
		}
		if (index.get(position)==0) {
			holder.tabBar.setVisibility(View.GONE);
		} else {
			holder.tabBar.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	class ViewHolder {
		TextView name;
		ImageView head,headc;
		RelativeLayout tabBar;
	}
}

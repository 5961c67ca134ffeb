/*
 * Shows homework records as list rows with a course icon, finish date, title, content and an
 * optional image preview. The icon name for a course comes from the iconJSON mapping and is
 * resolved to a drawable id through ImageUtils. updataAdapter swaps in a new list and refreshes.
 * Glide loads the first picture of an image row, and a tap passes every picture's full address to
 * ImgPageActivity through the shared contentImg list.
 */
package com.miritix.k12.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.miritix.k12.Globals;
import com.miritix.k12.R;
import com.miritix.k12.activty.ImgPageActivity;
import com.miritix.k12.model.HomeWorkBody;
import com.miritix.k12.utils.ImageUtils;
import com.miritix.k12.utils.StringUtil;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ResultsAdapter extends BaseAdapter{
    private List<HomeWorkBody> list;
    private Context context;
    /**
     * Keyed by the course value of each HomeWorkBody, with image resource names as values; it must
     * be non-null when any row has a course.
     */
    private JSONObject iconJSON;
    private StringUtil stringUtil;
    /**
     * Shared by every row's click listener and refilled on each tap.
     */
    private ArrayList<String> contentImg = new ArrayList<String>();

    public ResultsAdapter(Context context, List<HomeWorkBody> works, JSONObject iconJSON) {
        this.context = context;
        this.list=works;
        this.iconJSON=iconJSON;
        stringUtil = StringUtil.getInstance();
    }

    /**
     * Replaces the list reference, not its contents, then triggers a redraw; passing null shows
     * zero rows.
     */
    public void updataAdapter(List<HomeWorkBody> works){
        list=works;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list==null?0:list.size();
    }

    @Override
    public Object getItem(int position) {
        return list==null?null:list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView==null) {
            convertView=LayoutInflater.from(context).inflate(R.layout.results_item, null);
            viewHolder=new ViewHolder();
            viewHolder.mTitle=(TextView)convertView.findViewById(R.id.task_title_title);
            viewHolder.mContent=(TextView)convertView.findViewById(R.id.task_contents);
            viewHolder.mImg=(ImageView)convertView.findViewById(R.id.task_title_type_icon);
            viewHolder.mDate=(TextView)convertView.findViewById(R.id.task_title_date);
            viewHolder.imgrl=(RelativeLayout)convertView.findViewById(R.id.homework_content_img);
            viewHolder.homeimg=(ImageView)convertView.findViewById(R.id.homework_cont_imgs);
            viewHolder.imgcount=(LinearLayout)convertView.findViewById(R.id.homew_cont_img_count);
            viewHolder.imgcountNum=(TextView)convertView.findViewById(R.id.hw_count_img);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }
        final HomeWorkBody mResultBody=list.get(position);

        // Cleared first so a recycled row does not keep the previous record's icon when this
        // course has no mapping.
        viewHolder.mImg.setImageDrawable(null);
        // A null or empty course skips the lookup entirely.
        if(mResultBody.getCourse() != null && !mResultBody.getCourse().equals("")) {
            // The icon is set only when a mapping exists. With no match the row shows no icon.
            String meunIcon = iconJSON.getString(mResultBody.getCourse());
            if (meunIcon != null && !meunIcon.equals("")) {
                viewHolder.mImg.setImageResource(ImageUtils.getIdByImageName(context, meunIcon));
            }
        }
        // The finish date is shown; "--" appears when it is empty.
        if(mResultBody.getFinishDate()!=null && !mResultBody.getFinishDate().equals("")){
            viewHolder.mDate.setText(mResultBody.getFinishDate());
        }else{
            viewHolder.mDate.setText("--");
        }

        if(mResultBody.getTitle() != null && !mResultBody.getTitle().equals("")) {
            viewHolder.mTitle.setText(mResultBody.getTitle());
        }
        else{

            // Without a title the begin date names the row: a begin date D shows "D 作业", and a
            // null begin date shows "null 作业".
            viewHolder.mTitle.setText(mResultBody.getBeginDate() + " 作业");
        }

        // A null content shows no text.
        if(mResultBody.getContent()!=null){
            viewHolder.mContent.setText(stringUtil.StringFilter(stringUtil.ToDBC(mResultBody.getContent())));
        }else{
            viewHolder.mContent.setText("");
        }
        if(mResultBody.isImg()){
            viewHolder.imgrl.setVisibility(View.VISIBLE);
            final String[] img=mResultBody.getImg();
            // More than one image shows a count badge, e.g. four images read "4张  >"; one image
            // hides it.
            if(img.length>1){
                viewHolder.imgcount.setVisibility(View.VISIBLE);
                viewHolder.imgcountNum.setText(img.length+"张"+"  >");
            }else{
                viewHolder.imgcount.setVisibility(View.GONE);
            }
            // Stored image entries are relative; Globals.FILE_URL is prefixed for loading and for
            // the viewer.
            String textimg=Globals.FILE_URL+img[0];
            Glide.with(context).load(textimg)
                    .centerCrop()
                    .placeholder(R.drawable.loading_before)
                    .crossFade()
                    .into(viewHolder.homeimg);
            // Each bind sets a fresh listener capturing this row's record, so a tap opens the
            // images of the record now bound to the view.
            viewHolder.homeimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String[] img=mResultBody.getImg();
                    contentImg.clear();
                    for (String strURL:img){
                        contentImg.add(Globals.FILE_URL+strURL);
                    }
                    Intent intentImg=new Intent(context, ImgPageActivity.class);
                    // The viewer receives the first picture under "curenturl" and all pictures
                    // under "url".
                    intentImg.putExtra("curenturl", Globals.FILE_URL+img[0]);
                    intentImg.putStringArrayListExtra("url", contentImg);
                    context.startActivity(intentImg);
                }
            });
        }else{
            // Hiding both the area and its badge keeps a recycled image row from showing stale
            // pictures.
            viewHolder.imgrl.setVisibility(View.GONE);
            viewHolder.imgcount.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder{
        TextView mTitle;
        TextView mContent;
        TextView mDate;
        ImageView mImg;
        ImageView homeimg;
        RelativeLayout imgrl;
        LinearLayout imgcount;
        TextView imgcountNum;
    }
}

/*
 * Shows notices as list rows with a shortened content line, a reformatted creation time, a title
 * with a category-based fallback and icon, and an optional image preview. getView fills a recycled
 * row through its ViewHolder, and each image row loads its first picture with Glide. Tapping that
 * picture rebuilds the shared contentImg list with every picture's full address and opens
 * ImgPageActivity with it. category is fixed at construction and applies to every row.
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

import com.miritix.k12.Globals;
import com.miritix.k12.R;
import com.miritix.k12.activty.ImgPageActivity;
import com.miritix.k12.fragment.RemindClassesFragment;
import com.miritix.k12.model.RemindBody;
import com.miritix.k12.utils.DateUtil;
import com.miritix.k12.utils.StringUtil;
import com.bumptech.glide.Glide;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RemindAdapter extends BaseAdapter{
    private List<RemindBody> list;
    private Context context;
    /**
     * Compared with RemindClassesFragment.FRAGMENT_TWO in getView; any other value gets the school
     * title fallback and icon.
     */
    private int category = 0;
    private StringUtil stringUtil;
    /**
     * One list reused by every row's click listener; each tap clears and refills it before
     * starting the activity.
     */
    private ArrayList<String> contentImg = new ArrayList<String>();

    public RemindAdapter(Context context, List<RemindBody> relist,int category) {
        this.context = context;
        this.list=relist;
        this.category=category;
        stringUtil = StringUtil.getInstance();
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
    public View getView(int position, View convertView,ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.remind_listitem, null);
            viewHolder=new ViewHolder();
            viewHolder.content=(TextView)convertView.findViewById(R.id.remind_content);
            viewHolder.date=(TextView)convertView.findViewById(R.id.remind_date);
            viewHolder.title=(TextView)convertView.findViewById(R.id.remind_title);
            viewHolder.icon=(ImageView)convertView.findViewById(R.id.remind_category);
            viewHolder.imgrl=(RelativeLayout)convertView.findViewById(R.id.note_content_img);
            viewHolder.homeimg=(ImageView)convertView.findViewById(R.id.note_cont_imgs);
            viewHolder.imgcount=(LinearLayout)convertView.findViewById(R.id.note_cont_img_count);
            viewHolder.imgcountNum=(TextView)convertView.findViewById(R.id.note_count_img);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }
        final RemindBody remindBody=list.get(position);
        // Content longer than 60 characters is cut to its first 35 plus "...". For example, 70
        // characters show 35 and the ellipsis, while 60 characters show in full. In both cases a
        // tab is prefixed and the text passes through ToDBC and then StringFilter.
        if(remindBody.getContent().length() > 60){
            StringBuffer buffer = new StringBuffer();
            buffer.append(remindBody.getContent().substring(0, 35));
            buffer.append("...");
            viewHolder.content.setText("\t" + stringUtil.StringFilter(stringUtil.ToDBC(buffer.toString())));
        }else{
            viewHolder.content.setText("\t" + stringUtil.StringFilter(stringUtil.ToDBC(remindBody.getContent())));
        }

        // Cleared first so a recycled row does not keep the previous notice's time when this one
        // has none or fails to parse.
        viewHolder.date.setText("");
        try {
            // The date is parsed and reformatted with the same pattern. If it is null or fails to
            // parse, the date stays empty.
            if(remindBody.getCreateData()!= null) {
                Date createDate = DateUtil.parseTime(remindBody.getCreateData(), "yyyy-MM-dd HH:mm");
                String dateText = DateUtil.formatTime(createDate, "yyyy-MM-dd HH:mm");
                viewHolder.date.setText(dateText);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A null or empty title falls back to a fixed string: remind_from_classes for this
        // category and remind_from_school otherwise, with the banji or xuexiao icon respectively.
        if(category==RemindClassesFragment.FRAGMENT_TWO){
            if(remindBody.getTitle() != null && !remindBody.getTitle().equals("")) {
                viewHolder.title.setText(remindBody.getTitle());
            }
            else{
                viewHolder.title.setText(R.string.remind_from_classes);
            }
            viewHolder.icon.setImageResource(R.drawable.banji);
        }
        else {
            if(remindBody.getTitle() != null && !remindBody.getTitle().equals("")) {
                viewHolder.title.setText(remindBody.getTitle());
            }
            else
            {
                viewHolder.title.setText(R.string.remind_from_school);
            }
            viewHolder.icon.setImageResource(R.drawable.xuexiao);
        }
        if(remindBody.isImg()){
            viewHolder.imgrl.setVisibility(View.VISIBLE);
            final String[] img=remindBody.getImg();
            // With more than one image a count badge appears, e.g. three images read "3张  >"; a
            // single image hides it so a recycled row loses an old badge.
            if(img.length>1){
                viewHolder.imgcount.setVisibility(View.VISIBLE);
                viewHolder.imgcountNum.setText(img.length+"张"+"  >");
            }else{
                viewHolder.imgcount.setVisibility(View.GONE);
            }
            // Image entries are relative: Globals.FILE_URL is prefixed both here and in the click
            // handler.
            String textimg=Globals.FILE_URL+img[0];
            Glide.with(context).load(textimg)
                    .centerCrop()
                    .placeholder(R.drawable.loading_before)
                    .crossFade()
                    .into(viewHolder.homeimg);
            // A new listener replaces any left from the view's previous row and captures this
            // row's remindBody, so the tap opens this notice's images.
            viewHolder.homeimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String[] img = remindBody.getImg();
                    contentImg.clear();
                    for(String strURL : img) {
                        contentImg.add(Globals.FILE_URL + strURL);
                    }
                    Intent intentImg = new Intent(context, ImgPageActivity.class);
                    // The first picture is passed as the one to show, with the full list under
                    // "url".
                    intentImg.putExtra("curenturl", Globals.FILE_URL + img[0]);
                    intentImg.putStringArrayListExtra("url", contentImg);
                    context.startActivity(intentImg);
                }
            });
        }else{
            // Both the image area and its badge are hidden so a recycled row from an image notice
            // shows neither.
            viewHolder.imgrl.setVisibility(View.GONE);
            viewHolder.imgcount.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder{
        private TextView content;
        private TextView date;
        private TextView title;
        private ImageView icon;
        private ImageView homeimg;
        private RelativeLayout imgrl;
        private LinearLayout imgcount;
        private TextView imgcountNum;
    }
}

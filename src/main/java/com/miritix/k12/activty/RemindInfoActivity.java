/*
 * Shows one notice's title, content, date and whether it came from the school or a class.
 * getIntentParams reads either a serialized RemindBody with an is_from_flag, or, when
 * "is_from_Jpush" is true, a "#"-separated string. prepareData then fills the four text views from
 * whichever was read.
 */
package com.miritix.k12.activty;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.miritix.k12.R;
import com.miritix.k12.custom.TitleBarView;
import com.miritix.k12.model.RemindBody;
import com.miritix.k12.utils.DateUtil;
import com.miritix.k12.utils.StringUtil;

import java.text.ParseException;

/**
 *通知详情界面
 */
public class RemindInfoActivity extends BasicActivity implements View.OnClickListener{

	private TextView mTitle;
	private TextView mContent;
	private TextView mDate;
	private TextView mFrom;

	private StringUtil stringUtil;
	
	private TitleBarView titleBarView;
	
	private RemindBody body;
	/**
	 * Defaults to true, so a notice passed without the flag is shown as coming from the school.
	 */
	private boolean is_from_flag=true;
	private boolean is_jpush=false;
	private String[] bodySplit;
	
	@Override
	protected void initVolley() {
		
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_remind_info);
		mTitle=(TextView) findViewById(R.id.remind_msg_title);
		mContent=(TextView) findViewById(R.id.remind_msg_content);
		mDate=(TextView) findViewById(R.id.remind_msg_date);
		mFrom=(TextView) findViewById(R.id.remind_msg_from);
		titleBarView=setTitleBar(R.id.remind_msg_info_titlebar,R.string.remind_from_msg);
		titleBarView.setLeftIconClickListener(this);
	}

	@SuppressWarnings("static-access")
	@Override
	protected void getIntentParams() {
		Intent intent=getIntent();
		is_jpush=intent.getBooleanExtra("is_from_Jpush", false);
		if(!is_jpush){
		  Bundle mBundle=	intent.getBundleExtra("mbundle");
		  body=(RemindBody) mBundle.getSerializable("remindBody");
		  is_from_flag=intent.getBooleanExtra("is_from_flag", true);
		}else{
		  Bundle mBundle = intent.getBundleExtra("currt_order");
	      String jsonstr = mBundle.getString("jsonobj");
		  // The pushed string is split on "#" into title, content, date and source label, in that
		  // order; for example, "T#C#D#S" gives four fields indexed 0 to 3.
		  bodySplit = jsonstr.split("#");
		}
	}

	@Override
	protected void prepareData() {
		stringUtil=StringUtil.getInstance();
		
		
		if(!is_jpush){
			mTitle.setText(body.getTitle());
			// In both branches the content goes through StringUtil's ToDBC and then StringFilter
			// before display.
			mContent.setText(stringUtil.StringFilter(stringUtil.ToDBC(body.getContent())));
			try {
				// The date is parsed and formatted with the same pattern; a null date or a
				// ParseException leaves the date view as laid out.
				if(body.getCreateData()!=null){
					String formatTime = DateUtil.formatTime(DateUtil.parseTime(body.getCreateData(), "yyyy-MM-dd HH:mm"),
							"yyyy-MM-dd HH:mm");
					mDate.setText(formatTime);
				}	
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if(is_from_flag){
				mFrom.setText(R.string.remind_from_school);
			}else{
				mFrom.setText(R.string.remind_from_classes);
			}
		
		}else{
			mTitle.setText(bodySplit[0]);
			mContent.setText(stringUtil.StringFilter(stringUtil.ToDBC(bodySplit[1])));
			mDate.setText(bodySplit[2]);
			// Only an exact match with the school-level label shows the school source; any other
			// label shows the class source.
			if(bodySplit[3].equals("校级通知"))
			   mFrom.setText(R.string.remind_from_school);
			else
			   mFrom.setText(R.string.remind_from_classes);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack_titlebar_layout:
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}

/*
 * Lists the schools handed over by the caller and returns the one tapped. getIntentParams reads
 * the list from the "mbundle" extra, prepareData binds it to a SchoolAdapter, and onItemClick puts
 * the chosen SchoolBody in a result intent and finishes.
 */
package com.miritix.k12.activty;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.miritix.k12.R;
import com.miritix.k12.adapter.SchoolAdapter;
import com.miritix.k12.custom.TitleBarView;
import com.miritix.k12.model.SchoolBody;

import java.util.List;

/**
 * 获取学校界面
 */

public class RequestSchoolActivity extends BasicActivity implements AdapterView.OnItemClickListener, View.OnClickListener{
	
	private List<SchoolBody> mSchoolList;
	private ListView mListview;
	private SchoolAdapter mSchoolAdapter;
	
	private TitleBarView titleBarView;
	
	@Override
	protected void initVolley() {
		
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_provincelist);
		titleBarView=setTitleBar(R.id.activity_provin_titlebar,R.string.select_school);
		mListview = (ListView) findViewById(R.id.listview_province);
		mListview.setOnItemClickListener(this);
		titleBarView.setLeftIconClickListener(this);
	}

	/** 从前一个activity中获取所要填充的数据,保存的数据用bundle保存*/
	@Override
	protected void getIntentParams() {
		mSchoolList = null;
		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra("mbundle");
		// Read under "mshool_list", the key RelevanceActivity writes; the same list goes to the
		// adapter, and onItemClick indexes it by row position.
		mSchoolList=(List<SchoolBody>) bundle.getSerializable("mshool_list");
	}

	@Override
	protected void prepareData() {
		
		//填充adapter到listview
		mSchoolAdapter=new SchoolAdapter(this, mSchoolList);
		//设置分割线效果
		mListview.setDivider(new ColorDrawable(Color.parseColor("#B0B0B0")));
		// A gray divider one pixel high between rows.
		mListview.setDividerHeight(1);
		mListview.setAdapter(mSchoolAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SchoolBody schoolBody = mSchoolList.get(position);	
		Intent result = new Intent();
		
		//把所选学校返回到上一个界面
		Bundle mBundle=new Bundle();
		mBundle.putSerializable("mSchoolBody",schoolBody);
		// The keys "mSchoolBundle" and "mSchoolBody" must match what RelevanceActivity reads in
		// onActivityResult.
		result.putExtra("mSchoolBundle", mBundle);
		
		setResult(RESULT_OK,result);
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ivBack_titlebar_layout:
				// Finishing without setResult returns no data, which the caller ignores.
				finish();
				break;

		default:
			break;
		}
	}

}

/*
 * Shows a static about screen whose only interaction is the title bar's back icon, which closes
 * it; the intent, request and data hooks inherited from BasicActivity are left empty.
 */
package com.miritix.k12.activty;

import android.view.View;

import com.miritix.k12.R;
import com.miritix.k12.custom.TitleBarView;

public class AboutWeActivity extends BasicActivity implements View.OnClickListener {
	
	private TitleBarView titleBarView ;

	@Override
	protected void initLayout() {
		setContentView(R.layout.about_we);
		titleBarView = setTitleBar(R.id.about_we_titlebar, R.string.about_we);
		titleBarView.setLeftIconClickListener(this);
	}
	
	@Override
	protected void getIntentParams() {
		
	}


	@Override
	protected void initVolley() {
		
	}

	@Override
	protected void prepareData() {
		
	}
	@Override
	public void onClick(View v) {
		// Only the back icon's id is handled; any other clicked view falls through and does
		// nothing.
		switch(v.getId()) {
		case R.id.ivBack_titlebar_layout:
			this.finish();
			break;
		default :
			break;
		}
	} 
	
	    @Override
	    public void onBackPressed() {
	        super.onBackPressed();
	        finish();
	    }
}

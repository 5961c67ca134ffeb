/*
 * Shows a static help page whose only action is the title bar's back button, which closes it.
 */
package com.miritix.k12.activty;

import android.view.View;

import com.miritix.k12.R;
import com.miritix.k12.custom.TitleBarView;

public class HelpActivity extends BasicActivity implements View.OnClickListener {

	private TitleBarView titleBarView;

	@Override
	protected void initVolley() {
		// The layout and title bar are set up here rather than in initLayout, which is left empty.
		setContentView(R.layout.help);
		titleBarView = setTitleBar(R.id.help_titlebar, R.string.app_help);
		titleBarView.setLeftIconClickListener(this);
	}

	@Override
	protected void initLayout() {

	}

	@Override
	protected void getIntentParams() {

	}

	@Override
	protected void prepareData() {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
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

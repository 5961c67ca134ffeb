/*
 * Base for pages with a back title bar and two tabs over a ViewPager. Subclasses pass the title,
 * two tab labels and two fragment classes to the constructor. onCreate registers the page with
 * AppManager, labels the tabs, and gives the pager an adapter that creates each fragment from its
 * class. Tab taps and page swipes keep the selected tab and the visible page in step. Leaving
 * through back cancels every pending Volley request.
 */
package com.miritix.k12.activty;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.miritix.k12.AppManager;
import com.miritix.k12.R;
import com.miritix.k12.custom.TitleBarView;
import com.miritix.k12.network.v1.VolleyRequest;

/**
 * 标题栏(返回) + 两个页签 + ViewPager; 页签所在页可见时由 BasicFragment.lazyLoad 加载数据
 */
public abstract class TabPagerActivity extends FragmentActivity implements View.OnClickListener {

	private final int title;
	/**
	 * tabNames and pages are indexed alike: index 0 is the first tab and its page.
	 */
	private final int[] tabNames;
	private final Class<?>[] pages;
	private TextView[] tabs;
	private ViewPager pager;

	protected TabPagerActivity(int title, int oneName, Class<? extends Fragment> one, int twoName,
			Class<? extends Fragment> two) {
		this.title = title;
		tabNames = new int[] { oneName, twoName };
		pages = new Class<?>[] { one, two };
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_tab_pager);
		TitleBarView titleBarView = (TitleBarView) findViewById(R.id.tab_pager_titlebar);
		titleBarView.setTitle(title);
		titleBarView.setLeftIconVisibility(true);
		titleBarView.setLeftIconClickListener(this);
		tabs = new TextView[] { (TextView) findViewById(R.id.tab_pager_one),
				(TextView) findViewById(R.id.tab_pager_two) };
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setText(tabNames[i]);
			tabs[i].setOnClickListener(this);
		}
		pager = (ViewPager) findViewById(R.id.tab_pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Fragment.instantiate creates the fragment by class name, so each page class
				// needs a public no-argument constructor.
				return Fragment.instantiate(TabPagerActivity.this, pages[position].getName());
			}

			@Override
			public int getCount() {
				return pages.length;
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Exactly two tabs: only the tab matching the new page is marked selected.
				tabs[0].setSelected(position == 0);
				tabs[1].setSelected(position == 1);
			}
		});
		// onPageSelected does not fire for the initial page 0, so the first tab is selected by
		// hand.
		tabs[0].setSelected(true);
	}

	@Override
	public void onClick(View v) {
		if (v == tabs[0] || v == tabs[1]) {
			pager.setCurrentItem(v == tabs[0] ? 0 : 1);
		} else { // R.id.ivBack_titlebar_layout
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		VolleyRequest.getInstance().cancelAll();// 退出页面取消所有网络请求
		super.onBackPressed();
	}
}

/*
 * Lets the user pick an area from a list passed in by the caller and returns the chosen name as
 * the "cityname" result. With is_two_child false the list holds AreaBody items, and one tap
 * returns. Otherwise the first tap on a CitiesBody records its name plus "/" and switches the
 * adapter to that entry's country children. The second tap appends the child name and returns,
 * giving for example "X/Y".
 */
package com.miritix.k12.activty;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.miritix.k12.R;
import com.miritix.k12.adapter.CitiesAdapter;
import com.miritix.k12.custom.TitleBarView;
import com.miritix.k12.model.AreaBody;
import com.miritix.k12.model.CitiesBody;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CitiesActivity extends BasicActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private TitleBarView titleBarView;
	private ListView clistview;
	private CitiesAdapter citiesAdapter;
	private List<Object> end_city_list = new ArrayList<Object>();
	private List<CitiesBody> list = new ArrayList<CitiesBody>();
	/**
	 * From the "is_two_child" extra, true by default. It picks one-step or two-step selection.
	 */
	private boolean is_twoChild = true;
	/**
	 * Set after the first tap in two-step mode, so the next tap is read from list rather than
	 * end_city_list.
	 */
	private boolean is_twoChild_click = false;
	/**
	 * Holds the parent name and "/" between the two taps.
	 */
	private StringBuffer stringBuffer = new StringBuffer();

	@Override
	protected void initVolley() {

	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_provincelist);
		titleBarView = setTitleBar(R.id.activity_provin_titlebar,
				R.string.city_item_title);
		titleBarView.setLeftIconClickListener(this);
		clistview = (ListView) findViewById(R.id.listview_province);
		clistview.setOnItemClickListener(this);
	}

	@Override
	protected void getIntentParams() {
		Intent intent = this.getIntent();
		// The caller must supply a bundle "mBundle" holding a serializable "area_child" list.
		end_city_list = (List<Object>) intent.getBundleExtra("mBundle")
				.getSerializable("area_child");
		is_twoChild = intent.getBooleanExtra("is_two_child", true);
	}

	@Override
	protected void prepareData() {
		citiesAdapter = new CitiesAdapter(this, end_city_list, is_twoChild);
		clistview.setDivider(new ColorDrawable(Color.parseColor("#B0B0B0")));
		clistview.setDividerHeight(1);
		clistview.setAdapter(citiesAdapter);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!is_twoChild) {
			String citiesName = ((AreaBody) end_city_list.get(position))
					.getName();
			returnResult(citiesName);
		}
		if (is_twoChild_click) {
			stringBuffer.append(list.get(position).getName());
			returnResult(stringBuffer.toString());
		} else {
			if (is_twoChild) {
				// Cleared first so a new parent selection never keeps an earlier prefix.
				stringBuffer.delete(0, stringBuffer.length());
				CitiesBody cbody = (CitiesBody) end_city_list.get(position);
				stringBuffer.append(cbody.getName());
				stringBuffer.append("/");
				List<Map<String, Object>> country = cbody.getCountry();
				// Round-trips the country maps through a JSON string to turn them into CitiesBody
				// objects for the adapter.
				list = JSON.parseArray(JSONObject.toJSONString(country),
						CitiesBody.class);
				citiesAdapter.setUpdate(list);
				is_twoChild_click = true;
			}
		}
	}

	private void returnResult(String areaName) {
		Intent result = new Intent();
		result.putExtra("cityname", areaName);
		setResult(RESULT_OK, result);
		this.finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ivBack_titlebar_layout:
			this.finish();
			break;
		}
	}
}

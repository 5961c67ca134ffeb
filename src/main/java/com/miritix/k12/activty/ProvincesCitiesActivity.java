/*
 * Shows a fixed list of Chinese provinces and lets the user drill down to a city, returning the
 * chosen path as "cityname". Tapping a row reads the same index in the area tree from AreaManager.
 * Entries with city data open CitiesActivity for a result, and the others return at once.
 * areaBuffer collects the path pieces, each followed by "/", across onItemClick and
 * onActivityResult.
 */
package com.miritix.k12.activty;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.miritix.k12.R;
import com.miritix.k12.adapter.ProvincesAdapater;
import com.miritix.k12.custom.TitleBarView;
import com.miritix.k12.manager.AreaManager;
import com.miritix.k12.model.AreaBody;
import com.miritix.k12.model.CitiesBody;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 显示省份或则市名称的列表显示页面
 */

public class ProvincesCitiesActivity extends BasicActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener {

    private TitleBarView titleBarView;

    private ProvincesAdapater provincesAdapter;

    private ListView listview;

    /**
     * Accumulated result path; for example, picking 河北省 and then a city C yields "河北省/C/".
     */
    private StringBuffer areaBuffer = new StringBuffer();

    private List<AreaBody> areaList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded after super.onCreate. onItemClick indexes it with the same position as plist, so
        // both must list the provinces in the same order.
        areaList = AreaManager.getInstance().getAreaMenus();
    }

    /**
     * Row labels. Each position here must match the entry at the same position in areaList.
     */
    String[] plist = new String[] { "北京市", "上海市", "天津市", "重庆市", "河北省", "山西省", "辽宁省", "吉林省", "江苏省", "浙江省", "安徽省", "福建省", "江西省", "山东省", "河南省",
            "湖北省", "湖南省", "广东省", "海南省", "四川省", "贵州省", "云南省", "陕西省", "黑龙江省", "甘肃省", "青海省", "西藏自治区", "广西自治区", "宁夏自治区", "新疆自治区", "内蒙古自治区",
            "台湾", "香港特别行政区", "澳门特别行政区" };

    @Override
    protected void initVolley() {

    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_provincelist);
        titleBarView = setTitleBar(R.id.activity_provin_titlebar, R.string.city_item_title);
        titleBarView.setLeftIconClickListener(this);
        listview = (ListView) findViewById(R.id.listview_province);
        listview.setOnItemClickListener(this);
    }

    @Override
    protected void getIntentParams() {

    }

    @Override
    protected void prepareData() {
        // The adapter renders plist rows with the areastore layout, and the list uses a 1-pixel
        // gray divider.
        provincesAdapter = new ProvincesAdapater(ProvincesCitiesActivity.this, R.layout.areastore, R.id.area_list_item, plist);
        listview.setDivider(new ColorDrawable(Color.parseColor("#B0B0B0")));
        listview.setDividerHeight(1);
        listview.setAdapter(provincesAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Cleared first so that a path from an earlier tap is not prefixed to the new one.
        areaBuffer.delete(0, areaBuffer.length());
        String parent_node = plist[position];
        AreaBody areaBody = areaList.get(position);
        List<?> child_node_list = areaBody.getCity();
        areaBuffer.append(parent_node);
        areaBuffer.append("/");
        Intent intent = new Intent(ProvincesCitiesActivity.this, CitiesActivity.class);
        Bundle bundle = new Bundle();
        boolean has_child_node;
        // A province counts as having cities whenever getCity() is non-null, even if the list is
        // empty.
        if (child_node_list == null) {
            has_child_node = false;
        } else {
            has_child_node = true;
        }
        if (has_child_node) {
            List<AreaBody> list = null;
            // Names ending in 市 are the municipalities. Their first city entry's "country" field
            // holds the districts, so CitiesActivity gets a single level (is_two_child false).
            if (areaBody.getName().endsWith("市")) {
                // 直辖市 取City下country属性集
                list = JSON.parseArray(((Map) areaBody.getCity().get(0)).get("country").toString(), AreaBody.class);
                intent.putExtra("is_two_child", false);
                bundle.putSerializable("area_child", (Serializable) list);
            } else {
                // 先转换为json字符串, 再解析为数组
                String jsonString = JSONObject.toJSONString(areaBody.getCity());
                List<CitiesBody> body_list_name = JSON.parseArray(jsonString, CitiesBody.class);
                intent.putExtra("is_two_child", true);
                bundle.putSerializable("area_child", (Serializable) body_list_name);
            }
            // The bundle travels nested under "mBundle" rather than as the intent's own extras;
            // request code 1.
            intent.putExtra("mBundle", bundle);
            startActivityForResult(intent, 1);
        } else {
            returnResult(areaBuffer.toString());
        }
        if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR) {
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returned intent, whatever its request or result code, is taken as a city pick. Its
        // name is appended after the province and the whole path is passed back to the caller.
        if (data != null) {
            String cityname = data.getStringExtra("cityname");
            areaBuffer.append(cityname);
            areaBuffer.append("/");
            returnResult(areaBuffer.toString());
        }
    }

    private void returnResult(String areaName) {
        Intent intent = new Intent();
        intent.putExtra("cityname", areaName);
        setResult(RESULT_OK, intent);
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
                finish();
                break;
        }
    }
}

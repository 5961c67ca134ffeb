/*
 * Application subclass that starts the app's shared components once per process and holds
 * process-wide state. onCreate stores the singleton, initializes location, the image loader, push
 * and the Volley request queue, and then requests the data dictionary. Each dictionary entry is
 * written to DictionariesCacheDao, tagged with the current version code. Pages register through
 * addActivity so they can be closed together later. The chat connection field is never assigned in
 * this class and is read by pages that send messages, while the emoticon map is built lazily from
 * drawable resources.
 */
package com.miritix.k12;

import android.app.Activity;
import android.app.Application;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.miritix.k12.db.DictionariesCacheDao;
import com.miritix.k12.interfaces.ResultInterface;
import com.miritix.k12.map.MapLocation;
import com.miritix.k12.network.v1.VolleyRequest;
import com.miritix.k12.network.v1.WebServiceIf;
import com.miritix.k12.network.v1.protocol.RequestBody;
import com.miritix.k12.utils.AppUtil;
import com.miritix.k12.utils.LogCore;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.jivesoftware.smack.XMPPConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

/**
 * 应用程序: 启动各部件, 保存打开的页面、共用的聊天连接和表情表
 */
public class AppManager extends Application {

    /**
     * Set in onCreate; getInstance returns null until the application's onCreate has run.
     */
    private static AppManager instance;

    /** MsfService 建立的聊天连接 */
    public static XMPPConnection xmppConnection;

    /**
     * getActivities hands out this live list rather than a copy, so callers see and change the
     * same list.
     */
    private final List<Activity> activities = new ArrayList<Activity>();

    private Map<String, Integer> faceMap;

    public static AppManager getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else, so getInstance is non-null for the calls below and for
        // every page.
        instance = this;
        MapLocation.getInstance().init(this);// 定位
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        JPushInterface.init(this);
        VolleyRequest.getInstance().init(this);
        loadDictionary();
    }

    /**
     * 加载数据字典 (年级、班级、性别、科目 代码 → 名称)
     */
    private void loadDictionary() {
        final DictionariesCacheDao dao = new DictionariesCacheDao(this);
        WebServiceIf.serachDictionaryInfo(this, new RequestBody(), new ResultInterface<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // If the response has no result array, the loop guard stops at once and the cache
                // is left untouched.
                JSONArray result = response.getJSONArray("result");
                // Every entry from this response gets the same version stamp; for example, version
                // code 12 is stored as "12".
                String version = String.valueOf(AppUtil.getVersionCode(AppManager.this));
                for (int i = 0; result != null && i < result.size(); i++) {
                    JSONObject item = result.getJSONObject(i);
                    dao.saveDictionariesCache(item.getString("dname"), item.getString("dcode"), version);
                }
            }

            @Override
            public void onErrorResponse(JSONObject errorMsg) {
                LogCore.printE("字典加载失败 " + errorMsg);
            }
        });
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /** 打开过的页面, 供退出时关闭 */
    public List<Activity> getActivities() {
        return activities;
    }

    /**
     * 表情: "[f001]" → 表情图片 (drawable f001, f002 …) 的资源Id
     */
    public Map<String, Integer> getFaceMap() {
        // Built on the first call only; later calls return the same map.
        if (faceMap == null) {
            faceMap = new HashMap<String, Integer>();
            // An open-ended probe over f001, f002 and so on. The first name without a drawable
            // (getIdentifier returns 0) ends the scan, so faces must be numbered without gaps.
            // With no f001, the map stays empty.
            for (int i = 1; ; i++) {
                String name = String.format("f%03d", i);
                int id = getResources().getIdentifier(name, "drawable", getPackageName());
                if (id == 0) {
                    break;
                }
                // The key is the bracketed name, for example f012 becomes "[f012]", which is the
                // token typed into chat text.
                faceMap.put("[" + name + "]", id);
            }
        }
        return faceMap;
    }
}

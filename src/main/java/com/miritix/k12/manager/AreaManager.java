/*
 * Holds the province, city and county tree parsed from an asset file, loaded on init or on first
 * request.
 */
package com.miritix.k12.manager;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.miritix.k12.AppManager;
import com.miritix.k12.model.AreaBody;
import com.miritix.k12.utils.FileUtils;
import com.miritix.k12.utils.LogCore;

import java.io.IOException;
import java.util.List;

/**
 * 省 → 市 → 区县 (assets/area.json, 省份顺序同 ProvincesCitiesActivity.plist; 直辖市的区县在 city[0].country)
 */
public class AreaManager {

    private static final AreaManager INSTANCE = new AreaManager();

    private List<AreaBody> areaMenus;

    public static AreaManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        try {
            areaMenus = JSON.parseArray(FileUtils.readByByteArray(FileUtils.getAssetsFile(context, "area.json")),
                    AreaBody.class);
        } catch (IOException e) {
            // A read failure is only logged; the list keeps its previous value, which is null if
            // it was never loaded.
            LogCore.printE("area.json: " + e);
        }
    }

    public List<AreaBody> getAreaMenus() {
        // Loads on demand with the application object as context; while loading keeps failing,
        // every call retries and returns null.
        if (areaMenus == null) {
            init(AppManager.getInstance());
        }
        return areaMenus;
    }
}

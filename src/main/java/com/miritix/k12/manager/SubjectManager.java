/*
 * Builds subject entries from a fixed table of seven names and icon keys, taking each entry's id
 * from the dictionary cache when a code is stored there and the name otherwise. init indexes the
 * entries by name and by id in a shared map; the other methods rebuild the entries or the name
 * table on each call.
 */
package com.miritix.k12.manager;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.miritix.k12.AppManager;
import com.miritix.k12.db.DictionariesCacheDao;
import com.miritix.k12.model.SubjectBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 科目: 本地的 科目名称 → 图标, 科目代码取自数据字典
 */
public class SubjectManager {

    private static final SubjectManager INSTANCE = new SubjectManager();

    /** 科目名称, 图标 (老师角标同图标) */
    private static final String[][] SUBJECTS = { { "语文", "yuwen" }, { "数学", "shuxue" }, { "英语", "yingyu" },
            { "科学", "kexue" }, { "音乐", "yinyue" }, { "体育", "tiyu" }, { "美术", "meishu" } };

    /** 老师科目 (名称或代码) → 科目 */
    private final Map<String, SubjectBody> mapsSubject = new HashMap<String, SubjectBody>();

    public static SubjectManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        for (SubjectBody body : subjects(context)) {
            // Both keys point to the same entry; with no stored code the id equals the name, so
            // only one key is written. Calling init again overwrites those keys and never removes
            // old ones.
            mapsSubject.put(body.getName(), body);
            mapsSubject.put(body.getId(), body);
        }
    }

    /** 默认科目标签 (学校课程取不到时), 每次一份新的列表 */
    public List<SubjectBody> getSubjectList() {
        return subjects(AppManager.getInstance());
    }

    /** 科目名称 → 图标 (本地数据) */
    public JSONObject initParse(Context context) {
        // The context is not used; the result comes only from the fixed table.
        JSONObject json = new JSONObject();
        for (String[] subject : SUBJECTS) {
            json.put(subject[0], subject[1]);
        }
        return json;
    }

    /** 科目代码 → 图标 (代码取自数据字典) */
    public JSONObject initParseForSQL(Context context) {
        JSONObject json = new JSONObject();
        for (SubjectBody body : subjects(context)) {
            json.put(body.getId(), body.getIcon());
        }
        return json;
    }

    public Map<String, SubjectBody> getMapsSubject() {
        return mapsSubject;
    }

    /** 本地科目, id 为字典中的科目代码 (字典尚无时为名称) */
    private List<SubjectBody> subjects(Context context) {
        DictionariesCacheDao dao = DictionariesCacheDao.getInstance(context);
        List<SubjectBody> list = new ArrayList<SubjectBody>();
        for (String[] subject : SUBJECTS) {
            String code = dao.getDictionariesCache(subject[0], false);
            SubjectBody body = new SubjectBody();
            body.setId(code != null ? code : subject[0]);
            body.setName(subject[0]);
            body.setIcon(subject[1]);
            // Head is set to the same key as the icon.
            body.setHead(subject[1]);
            list.add(body);
        }
        return list;
    }
}

/*
 * Builds push tags from the stored school, grade and class ids; each call to getInstance makes a
 * new object bound to the given context.
 */
package com.miritix.k12.manager;

import android.content.Context;
import android.text.TextUtils;

import com.miritix.k12.utils.SharedPreferencesInfo;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 推送标签: 关联学生的学校、年级、班级, 学校和班级的通知按标签推送
 */
public class JpushManager {

    private final Context context;

    private JpushManager(Context context) {
        this.context = context;
    }

    public static JpushManager getInstance(Context context) {
        return new JpushManager(context);
    }

    /**
     * @return 如 school_1, grade_1_g3, class_12 (标签只含字母、数字和 _)
     */
    public Set<String> getTags() {
        String school = SharedPreferencesInfo.getTagString(context, SharedPreferencesInfo.SCHOOL_ID);
        String grade = SharedPreferencesInfo.getTagString(context, SharedPreferencesInfo.STUDENT_GRADE);
        String classes = SharedPreferencesInfo.getTagString(context, SharedPreferencesInfo.CLASSES_ID);
        // Insertion order is kept and duplicates are dropped.
        Set<String> tags = new LinkedHashSet<String>();
        if (!TextUtils.isEmpty(school)) {
            tags.add(tag("school_" + school));
            // The grade tag is only added when there is a school, since it embeds the school id.
            if (!TextUtils.isEmpty(grade)) {
                tags.add(tag("grade_" + school + "_" + grade));
            }
        }
        if (!TextUtils.isEmpty(classes)) {
            tags.add(tag("class_" + classes));
        }
        return tags;
    }

    private static String tag(String s) {
        // Every character outside letters, digits and underscore becomes one underscore, e.g.
        // "class_1-2" becomes "class_1_2".
        return s.replaceAll("[^A-Za-z0-9_]", "_");
    }
}

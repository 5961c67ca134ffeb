/*
 * Serializable holder for one exam result, filled and read through plain getters and setters;
 * every value, the score included, is kept as text.
 */
package com.miritix.k12.model;

import java.io.Serializable;

/**
 * 成绩实体
 */
public class AchievementBody implements Serializable {
    /**
     * A fixed version lets serialized copies read back while the field set stays unchanged.
     */
    private static final long serialVersionUID = 1L;
    private String id;// 考试成绩Id
    private String alias;// 考试名称
    private String examDate;// 考试日期
    /**
     * The property is named scoure, so the JSON key must also be scoure for this field to be
     * filled.
     */
    private String scoure;// 分数
    private String courseName;// 科目名称
    private String type;
    private String semester;// 学期

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getExamDate() {
        return examDate;
    }

    public void setExamDate(String examDate) {
        this.examDate = examDate;
    }

    public String getScoure() {
        return scoure;
    }

    public void setScoure(String scoure) {
        this.scoure = scoure;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSemester() {
        return semester;
    }

    public void setSemester(String semester) {
        this.semester = semester;
    }
}

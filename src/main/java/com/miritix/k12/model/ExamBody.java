/*
 * Plain holder for one row of an exam list: subject icon code, name, date and score, all as
 * strings. Unlike most sibling models it is not Serializable, so it cannot be put into an Intent
 * extra as it stands.
 */
package com.miritix.k12.model;

/**
 * 考试列表实体
 */
public class ExamBody {
    private String img;// 科目图标代码
    private String name;
    private String dateTime;
    private String score;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }
}

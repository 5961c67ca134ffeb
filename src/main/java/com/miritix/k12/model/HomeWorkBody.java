/*
 * Holds one homework item: subject, start and finish dates, title, text and a list of relative
 * image paths, each with a getter and setter for fastjson. isImg derives whether any image is
 * attached and is kept out of JSON output.
 */
package com.miritix.k12.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 作业实体
 */
public class HomeWorkBody {
    private String course;// 科目
    private String beginDate;
    private String finishDate;
    private String title;
    private String content;
    /**
     * Null and an empty array both mean no images, and isImg treats them the same.
     */
    private String[] img;// 图片相对路径

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    public String getFinishDate() {
        return finishDate;
    }

    public void setFinishDate(String finishDate) {
        this.finishDate = finishDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String[] getImg() {
        return img;
    }

    public void setImg(String[] img) {
        this.img = img;
    }

    /** 是否带图片 */
    @JSONField(serialize = false)
    public boolean isImg() {
        // Derived on each call, not stored: two paths give true, while null or a zero-length array
        // gives false.
        return img != null && img.length > 0;
    }
}

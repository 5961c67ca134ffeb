/*
 * Serializable holder for one notice: title, text, a publish time string and relative image paths.
 * isImg is derived from the array and left out of JSON output.
 */
package com.miritix.k12.model;

import com.alibaba.fastjson.annotation.JSONField;
import java.io.Serializable;

/**
 * 通知实体
 */
public class RemindBody implements Serializable {
    private static final long serialVersionUID = 1L;
    private String title;
    private String content;
    /**
     * The same pattern that DateUtil.setCircleTime parses; for example, a time 90 minutes old
     * would read 1小时前 there.
     */
    private String createData;// 发布时间 yyyy-MM-dd HH:mm
    private String[] img;// 图片相对路径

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

    public String getCreateData() {
        return createData;
    }

    public void setCreateData(String createData) {
        this.createData = createData;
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
        // True only for a non-null array holding at least one path.
        return img != null && img.length > 0;
    }
}

/*
 * Serializable subject entry: an id that is a subject code or lately, a display name, an icon and
 * a teacher badge given as drawable names, and a free-text description.
 */
package com.miritix.k12.model;

import java.io.Serializable;

/**
 * 科目实体: id 为科目代码 (或 lately), icon 为科目图标, head 为老师角标 (drawable 名称)
 */
public class SubjectBody implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String name;
    /**
     * Holds a drawable name, not a resource id, so the lookup happens where the item is drawn.
     */
    private String icon;
    private String head;
    private String descript;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getDescript() {
        return descript;
    }

    public void setDescript(String descript) {
        this.descript = descript;
    }
}

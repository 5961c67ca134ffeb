/*
 * Holds the logged-in user's id, username and relative avatar path. UserManager builds it from the
 * login JSON by matching these property names.
 */
package com.miritix.k12.model;

/**
 * 登录用户实体
 */
public class UserBody {
    private String id;
    private String username;
    private String head;// 头像相对路径

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }
}

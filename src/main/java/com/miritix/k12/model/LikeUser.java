/*
 * Serializable record of one user who liked a post: display name and user id, plus a check for
 * whether that id is a given one.
 */
package com.miritix.k12.model;

import java.io.Serializable;

/**
 * 点赞的用户
 */
public class LikeUser implements Serializable {
    private static final long serialVersionUID = 1L;
    private String likeName;
    private String userId;

    public String getLikeName() {
        return likeName;
    }

    public void setLikeName(String likeName) {
        this.likeName = likeName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isCurrentUser(String userId) {
        // A stored null id gives false, and a null argument also gives false through equals.
        return this.userId != null && this.userId.equals(userId);
    }
}

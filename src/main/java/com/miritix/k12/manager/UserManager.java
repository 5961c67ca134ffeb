/*
 * Holds the logged-in user as one process-wide instance: initUser maps the login JSON onto a
 * UserBody, and getUser returns it, or null before initUser has run.
 */
package com.miritix.k12.manager;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.miritix.k12.model.UserBody;

/**
 * 登录用户 (偏好里的各项由 LoginActivity 自己保存)
 */
public class UserManager {

    private static final UserManager INSTANCE = new UserManager();

    private UserBody user;

    public static UserManager getInstance() {
        return INSTANCE;
    }

    public void initUser(Context context, JSONObject loginData) {
        // Each call replaces the previous user, and fastjson fills only the keys that match
        // UserBody properties.
        user = JSON.toJavaObject(loginData, UserBody.class);
    }

    public UserBody getUser() {
        return user;
    }
}

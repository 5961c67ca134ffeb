/*
 * Settings page where three checkboxes persist switches to SharedPreferences and the other rows
 * open password change, help, or logout. SWITCHES and KEYS are parallel arrays: the box at index i
 * is loaded from and saved to the key at index i, and each defaults to on. Toggling the push
 * switch also sets or clears the push tags. Logout asks for confirmation, then stops the chat
 * service, clears the tags, the preferences file and every table, and starts the login page before
 * exiting.
 */
package com.miritix.k12.activty;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.miritix.k12.R;
import com.miritix.k12.db.DBHelper;
import com.miritix.k12.interfaces.DialogCallbackIf;
import com.miritix.k12.custom.DialogUtilPool;
import com.miritix.k12.manager.JpushManager;
import com.miritix.k12.service.MsfService;
import com.miritix.k12.utils.ExitUtil;
import com.miritix.k12.utils.SharedPreferencesInfo;

import java.util.HashSet;

import cn.jpush.android.api.JPushInterface;

/**
 * 设置: 新消息声音、震动 (MsgListener 读取), 接收推送 (MainActivity 读取), 修改密码, 使用帮助, 退出登录
 */
public class UserCenterSettingActivity extends BasicActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Must keep the same length and order as KEYS, because the loops pair them by index.
     */
    private static final int[] SWITCHES = {R.id.setting_msg_voice, R.id.setting_msg_vibrate, R.id.setting_push};
    private static final String[] KEYS = {SharedPreferencesInfo.XMPP_MSG_VOICE, SharedPreferencesInfo.XMPP_MSG_VIBRATE,
            SharedPreferencesInfo.IS_PUSHMESSAGE_RECEIVE};

    @Override
    protected void getIntentParams() {
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_user_setting);
        setTitleBar(R.id.user_setting_titlebar, R.string.user_setting).setLeftIconClickListener(this);
        findViewById(R.id.setting_password).setOnClickListener(this);
        findViewById(R.id.setting_help).setOnClickListener(this);
        findViewById(R.id.setting_logout).setOnClickListener(this);
    }

    @Override
    protected void initVolley() {
    }

    @Override
    protected void prepareData() {
        for (int i = 0; i < SWITCHES.length; i++) {
            CheckBox box = (CheckBox) findViewById(SWITCHES[i]);
            // The listener is attached after setChecked, so restoring the saved state neither
            // writes it back nor resets push tags.
            box.setChecked(SharedPreferencesInfo.getTagBoolean(this, KEYS[i], true));// 默认开启
            box.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        for (int i = 0; i < SWITCHES.length; i++) {
            // Each switch id matches exactly one key; an unmatched id saves nothing.
            if (SWITCHES[i] == button.getId()) {
                SharedPreferencesInfo.saveTagBoolean(this, KEYS[i], checked);
            }
        }
        if (button.getId() == R.id.setting_push) {
            setPushTags(checked);
        }
    }

    /** 开启: 按关联学生的学校、年级、班级设标签; 关闭: 清空标签, 不再收到学校和班级的推送 */
    private void setPushTags(boolean on) {
        // An empty set clears all tags. With a null callback, the outcome is not reported here.
        JPushInterface.setTags(getApplicationContext(),
                on ? JpushManager.getInstance(this).getTags() : new HashSet<String>(), null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_password:// 修改密码
                startActivity(new Intent(this, PasswordSettingActivity.class));
                break;
            case R.id.setting_help:
                startActivity(new Intent(this, HelpActivity.class));
                break;
            case R.id.setting_logout:
                DialogUtilPool.AlertConfirmDialog(this, R.string.app_title_prompt, R.string.setting_logout_sure,
                        new DialogCallbackIf() {
                            @Override
                            public void onConfirm() {
                                logout();
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                break;
            case R.id.ivBack_titlebar_layout:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 退出登录: 停止聊天服务, 清空推送标签、偏好和各表, 关闭全部页面 (连同进程) 回到登录页
     */
    private void logout() {
        stopService(new Intent(this, MsfService.class));
        setPushTags(false);
        // Only the file named by SWIFI_PREFERENCES is cleared. commit writes synchronously before
        // the pages close.
        getSharedPreferences(SharedPreferencesInfo.SWIFI_PREFERENCES, MODE_PRIVATE).edit().clear().commit();
        DBHelper db = new DBHelper(this);
        // Every table is cleared through a writable database, and the helper is closed afterwards.
        db.cleanAllTable(db.getWritableDatabase());
        db.close();
        // The login page is started before ExitUtil closes the registered pages.
        startActivity(new Intent(this, LoginActivity.class));
        ExitUtil.getInstance(this).exit(true);
    }
}

/*
 * Drives the settings screen end to end under Robolectric: each test logs in or creates a member
 * through the AccountFlow helpers, opens the me tab, clicks its settings row, then works the
 * switches, the password change, the help page or log out. Results are checked where the app
 * leaves them: shared preferences, push tags, the chat and teacher caches in the database, and the
 * service Robolectric recorded as stopped. All tests share the application context and the server
 * started once for the class, so each test uses its own account or rewrites the state it reads.
 */
package com.miritix.k12.activty;

import static com.miritix.k12.AccountFlow.confirm;
import static com.miritix.k12.AccountFlow.login;
import static com.miritix.k12.AccountFlow.newMember;
import static com.miritix.k12.AccountFlow.next;
import static com.miritix.k12.AccountFlow.toast;
import static com.miritix.k12.AccountFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;

import com.miritix.k12.R;
import com.miritix.k12.db.ChatMsgDao;
import com.miritix.k12.db.TeacherListCacheDao;
import com.miritix.k12.fragment.UserCenterFragmentTest;
import com.miritix.k12.model.MsgBody;
import com.miritix.k12.server.SchoolServer;
import com.miritix.k12.service.MsfService;
import com.miritix.k12.utils.SharedPreferencesInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

/** Settings, opened from the "me" tab: switches, change password, help, log out. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterSettingActivityTest {
    /**
     * The Robolectric application whose preferences and database the screens under test write to.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        // Started once before any test, since every test here logs in or changes a password
        // against it.
        SchoolServer.start();
    }

    /**
     * Opens settings the way a user does: the tab from UserCenterFragmentTest.me(), a click on the
     * uc_teach_msg_ll7 row, then the activity built and resumed from the intent that next returns,
     * so a change to that row or its target breaks every test here.
     */
    private UserCenterSettingActivity settings() throws Exception {
        android.app.Activity me = UserCenterFragmentTest.me();
        me.findViewById(R.id.uc_teach_msg_ll7).performClick();
        return Robolectric.buildActivity(UserCenterSettingActivity.class, next(me, UserCenterSettingActivity.class)).setup().get();
    }

    @Test
    public void switchesKeepTheSettingsMessagesAndPushRead() throws Exception {
        login("13800138000", "123456", MainActivity.class);
        UserCenterSettingActivity settings = settings();
        CheckBox voice = (CheckBox) settings.findViewById(R.id.setting_msg_voice);
        CheckBox push = (CheckBox) settings.findViewById(R.id.setting_push);
        // Both switches start checked after this login.
        assertTrue(voice.isChecked() && push.isChecked());
        voice.performClick();
        // The default of true means this passes only if the click really stored false.
        assertFalse(SharedPreferencesInfo.getTagBoolean(ctx, "msg_is_voice", true));
        // The default here is false, so this passes only if vibrate is stored as on after the
        // voice click.
        assertTrue(SharedPreferencesInfo.getTagBoolean(ctx, "msg_is_vibrate", false));
        push.performClick();
        // Switching push off stores false and leaves no push tags; switching it back on sets the
        // class tag again.
        assertFalse(SharedPreferencesInfo.getTagBoolean(ctx, "is_pushmessage_receive", true));
        assertTrue(JPushInterface.getTags().isEmpty());
        push.performClick();
        assertTrue(JPushInterface.getTags().contains("class_C001"));
    }

    @Test
    public void changePasswordChecksTheOldOne() throws Exception {
        // A fresh account, so the changed password does not affect the accounts the other tests
        // log in with.
        newMember("13900000005", "123456");
        login("13900000005", "123456", RelevanceActivity.class);
        UserCenterSettingActivity settings = settings();
        settings.findViewById(R.id.setting_password).performClick();
        PasswordSettingActivity change = Robolectric.buildActivity(PasswordSettingActivity.class,
                next(settings, PasswordSettingActivity.class)).setup().get();
        type(change, R.id.reset_old_paw, "654321");
        type(change, R.id.reset_new_paw, "abcdef");
        type(change, R.id.reset_confirm_paw, "abcdef");
        change.findViewById(R.id.reset_password_btn).performClick();
        // A wrong old password shows the error toast and keeps the screen open for another try.
        toast("原密码错误");
        // Only the old password is retyped; the new and confirm fields still hold abcdef.
        type(change, R.id.reset_old_paw, "123456");
        change.findViewById(R.id.reset_password_btn).performClick();
        // Success returns to the login screen and empties the saved id, and the login with abcdef
        // shows the server kept the new password.
        next(change, LoginActivity.class);
        assertEquals("", SharedPreferencesInfo.getTagString(ctx, "id"));
        login("13900000005", "abcdef", RelevanceActivity.class);
    }

    @Test
    public void helpAndLogOut() throws Exception {
        login("13800138001", "123456", MainActivity.class);
        // An unread message (isReaded "0") is stored first, so the unread count reaching 0 later
        // shows log out wipes chat messages.
        MsgBody msg = new MsgBody();
        msg.setIsReaded("0");
        new ChatMsgDao(ctx).insert(msg);
        UserCenterSettingActivity settings = settings();
        settings.findViewById(R.id.setting_help).performClick();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, next(settings, HelpActivity.class)).setup().get();
        // The help screen is recognised by its title text.
        assertEquals("使用帮助", ((android.widget.TextView) help.findViewById(R.id.tvTitle_titlebar_layout)).getText().toString());

        // Log out asks first; confirm() answers that dialog before the login screen follows.
        settings.findViewById(R.id.setting_logout).performClick();
        confirm();
        next(settings, LoginActivity.class);
        // Settings finishes itself instead of staying under the login screen.
        assertTrue(settings.isFinishing());
        assertEquals("", SharedPreferencesInfo.getTagString(ctx, "id"));
        assertEquals("", SharedPreferencesInfo.getTagString(ctx, "student_id"));
        assertEquals(0, new ChatMsgDao(ctx).queryAllNotReadCount());
        // The next stopped service Robolectric recorded must be MsfService.
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(MsfService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void logOutWipesTheTeacherCacheToo() throws Exception {
        login("13800138001", "123456", MainActivity.class);
        // A teacher list cached under P001 before log out; the null afterwards shows log out
        // clears that cache too.
        TeacherListCacheDao.getInstance(ctx).saveTeacherCache("P001", "[{\"id\":\"T001\"}]");
        UserCenterSettingActivity settings = settings();
        settings.findViewById(R.id.setting_logout).performClick();
        confirm();
        next(settings, LoginActivity.class);
        assertNull(TeacherListCacheDao.getInstance(ctx).getTeacherCache("P001"));
    }
}

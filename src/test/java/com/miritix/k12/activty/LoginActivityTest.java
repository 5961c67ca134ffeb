/*
 * Checks the login screen against SchoolServer. A member with a linked pupil reaches MainActivity
 * with the member, phone and pupil fields saved in shared preferences. A member without a pupil
 * reaches RelevanceActivity. Bad input or a wrong password gives a toast and opens no screen. The
 * AccountFlow helpers type into fields, log in expecting a given next screen, and check toast
 * text.
 */
package com.miritix.k12.activty;

import static com.miritix.k12.AccountFlow.login;
import static com.miritix.k12.AccountFlow.toast;
import static com.miritix.k12.AccountFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.miritix.k12.R;
import com.miritix.k12.server.SchoolServer;
import com.miritix.k12.utils.SharedPreferencesInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Log in: the rules on the screen, the server's answer, and where the app goes next. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        SchoolServer.start();
    }

    private String pref(String key) {
        // A key that was never saved reads as "", which the last test relies on for "id".
        return SharedPreferencesInfo.getTagString(ctx, key);
    }

    @Test
    public void loginSavesThePupilAndOpensTheMainScreen() throws Exception {
        login("13800138000", "123456", MainActivity.class);
        // "id" holds the member id, which is separate from the pupil id P001 saved as student_id.
        assertEquals("M001", pref("id"));
        assertEquals("13800138000", pref("lkass_phone_num"));
        assertEquals("李小明", pref("student_name"));
        assertEquals("P001", pref("student_id"));
        assertEquals("SC001", pref("school_id"));
        assertEquals("C001", pref("classes_id"));
        assertEquals("nj_03", pref("student_grade"));
    }

    @Test
    public void memberWithoutPupilGoesToLinkOne() throws Exception {
        login("13800138002", "654321", RelevanceActivity.class);
        // is_relation_stu saved as 0 goes with landing on the linking screen.
        assertEquals(0, SharedPreferencesInfo.getTagInt(ctx, "is_relation_stu"));
    }

    @Test
    public void refusedLogins() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Ten digits starting with 2 are refused by the phone check.
        type(login, R.id.user_phone_num, "2380013800");
        type(login, R.id.user_passworld, "123456");
        login.findViewById(R.id.loginBtn).performClick();
        toast("请输入正确的手机号码");
        type(login, R.id.user_phone_num, "13800138000");
        // " 1234 " has six characters with its spaces, yet it is refused as shorter than 6, so the
        // spaces are not counted.
        type(login, R.id.user_passworld, " 1234 ");
        login.findViewById(R.id.loginBtn).performClick();
        toast("密码长度不能少于6位");
        type(login, R.id.user_passworld, "1234567");
        login.findViewById(R.id.loginBtn).performClick();
        // A well-formed seven-character password that the server refuses.
        toast("密码错误");
        // None of the three refusals opened a screen or saved a member id.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", pref("id"));
    }
}

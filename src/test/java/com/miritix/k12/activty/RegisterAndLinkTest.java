/*
 * Walks the account screens reached from login. A new member registers with an SMS code and then
 * links a pupil in the area the linking screen shows. A forgotten password is reset with an SMS
 * code, and a pupil is linked in an area and school picked by hand. SMS codes are read back
 * through SchoolServer.sms by phone number and by whether the code was for registering. A screen
 * opened for a result is built from the recorded intent, and its result intent is handed back with
 * receiveResult, so the chain of pickers runs without a real activity stack.
 */
package com.miritix.k12.activty;

import static com.miritix.k12.AccountFlow.confirm;
import static com.miritix.k12.AccountFlow.newMember;
import static com.miritix.k12.AccountFlow.next;
import static com.miritix.k12.AccountFlow.login;
import static com.miritix.k12.AccountFlow.text;
import static com.miritix.k12.AccountFlow.toast;
import static com.miritix.k12.AccountFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.miritix.k12.Offline;
import com.miritix.k12.R;
import com.miritix.k12.UiWait;
import com.miritix.k12.custom.SmsButton;
import com.miritix.k12.server.SchoolServer;
import com.miritix.k12.utils.SharedPreferencesInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.time.Duration;

/**
 * Register (then link a pupil in the located area) and the forgotten password, from the login screen;
 * linking a pupil in an area picked by hand, with the checks on the way.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterAndLinkTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        SchoolServer.start();
    }

    /** Opens the register or forgotten-password screen from the login screen. */
    private RegisterStep1Activity open(int link) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(link).performClick();
        // The intent the login screen started carries is_register, which smsCode reads to ask for
        // the registration code or the reset code.
        return Robolectric.buildActivity(RegisterStep1Activity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /** Presses the code button and types the code the SMS brings (read from the stand-in). */
    private String smsCode(RegisterStep1Activity screen, String phone) throws Exception {
        type(screen, R.id.register_phonenum, phone);
        SmsButton button = (SmsButton) screen.findViewById(R.id.verification_code_btn);
        // The button is pressed with a raw ACTION_DOWN touch, not performClick.
        button.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        boolean register = screen.getIntent().getBooleanExtra("is_register", true);
        // The wait ends once the server has issued a code for this phone and the button reports
        // its countdown state.
        UiWait.until(() -> SchoolServer.sms(phone, register) != null && button.verification_code_status());
        assertFalse(button.isClickable()); // counting down
        type(screen, R.id.verification_code_edit, SchoolServer.sms(phone, register));
        // The code is returned so a test can type a wrong one before the right one.
        return SchoolServer.sms(phone, register);
    }

    @Test
    public void registerThenLinkAPupilInTheLocatedArea() throws Exception {
        RegisterStep1Activity reg = open(R.id.register);
        String code = smsCode(reg, "13900000001");
        // Five characters are refused for length before the two passwords are compared.
        type(reg, R.id.sub_register_paw, "12345");
        type(reg, R.id.sub_register_confim_paw, "12345");
        reg.findViewById(R.id.registerBtn).performClick();
        toast("密码长度不能少于6位");
        type(reg, R.id.sub_register_paw, "123456");
        reg.findViewById(R.id.registerBtn).performClick();
        toast("两次输入的密码不一致");
        type(reg, R.id.sub_register_confim_paw, "123456");
        ((android.widget.CheckBox) reg.findViewById(R.id.agreement_checkbox)).setChecked(true);
        // Any six digits other than the issued code will do; 111111 is used in case the code is
        // 000000.
        type(reg, R.id.verification_code_edit, code.equals("000000") ? "111111" : "000000");
        reg.findViewById(R.id.registerBtn).performClick();
        toast("验证码错误");
        type(reg, R.id.verification_code_edit, code);
        reg.findViewById(R.id.registerBtn).performClick();
        // next checks that RelevanceActivity was started and returns its intent, and by then the
        // new member id, starting with M, is saved as id.
        Intent toLink = next(reg, RelevanceActivity.class);
        String id = SharedPreferencesInfo.getTagString(ctx, "id");
        assertTrue(id.startsWith("M"));

        RelevanceActivity link = Robolectric.buildActivity(RelevanceActivity.class, toLink).setup().get();
        // The area text is filled from the located area as soon as the screen is set up.
        assertEquals("广东省深圳市南山区", text(link, R.id.school_area_text));
        UiWait.until(() -> !ShadowDialog.getLatestDialog().isShowing()); // the area's schools came
        link.findViewById(R.id.school_name_text_linl).performClick();
        pickSchool(link, "南山实验小学");
        type(link, R.id.student_snos, "20230303");
        link.findViewById(R.id.completeRel).performClick();
        // confirm answers the dialog that completeRel shows before the pupil is linked.
        confirm();
        next(link, MainActivity.class);
        assertEquals("P003", SharedPreferencesInfo.getTagString(ctx, "student_id"));
        assertEquals("C001", SharedPreferencesInfo.getTagString(ctx, "classes_id"));
        assertEquals(id, SharedPreferencesInfo.getTagString(ctx, "username")); // the chat id
    }

    /** Picks the school on RequestSchoolActivity and hands it back to the linking screen. */
    private static void pickSchool(RelevanceActivity link, String name) {
        // RelevanceActivity opened the school list for a result, and that request intent is reused
        // to build it.
        IntentForResult toSchools = shadowOf(link).getNextStartedActivityForResult();
        RequestSchoolActivity schools = Robolectric.buildActivity(RequestSchoolActivity.class, toSchools.intent).setup().get();
        ListView list = (ListView) schools.findViewById(R.id.listview_province);
        // populateItems lays out the rows so clickFirstItemContainingText can find the school by
        // name.
        shadowOf(list).populateItems();
        shadowOf(list).clickFirstItemContainingText(name);
        assertTrue(schools.isFinishing());
        // The picker's result is delivered against the original request intent, as it would be
        // when the picker finishes.
        shadowOf(link).receiveResult(toSchools.intent, Activity.RESULT_OK, shadowOf(schools).getResultIntent());
        assertEquals(name, text(link, R.id.school_name_text));
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        // newMember registers the phone with this password and returns the member id.
        String id = newMember("13900000002", "123456");
        RegisterStep1Activity forget = open(R.id.forget_paw);
        String code = smsCode(forget, "13900000002");
        forget.findViewById(R.id.registerBtn).performClick();
        Intent toReset = next(forget, PasswordSettingActivity.class);
        // The reset screen receives the member id in the mids extra.
        assertEquals(id, toReset.getStringExtra("mids"));

        PasswordSettingActivity reset = Robolectric.buildActivity(PasswordSettingActivity.class, toReset).setup().get();
        // When opened from a forgotten password, the reset screen does not ask for the old
        // password.
        assertFalse(reset.findViewById(R.id.reset_old_paw).isShown());
        type(reset, R.id.reset_new_paw, "abcdef");
        type(reset, R.id.reset_confirm_paw, "abcdeg");
        reset.findViewById(R.id.reset_password_btn).performClick();
        toast("两次输入的密码不一致");
        type(reset, R.id.reset_confirm_paw, "abcdef");
        reset.findViewById(R.id.reset_password_btn).performClick();
        next(reset, LoginActivity.class);
        // The new password logs in, and with no pupil linked the member lands on
        // RelevanceActivity.
        login("13900000002", "abcdef", RelevanceActivity.class);
    }

    private static void clickRow(Activity a, String row) {
        ListView list = (ListView) a.findViewById(R.id.listview_province);
        shadowOf(list).populateItems();
        shadowOf(list).clickFirstItemContainingText(row);
    }

    @Test
    public void pickedAreaSchoolAndPupilNumber() throws Exception {
        // A member without a pupil is saved as logged in, so RelevanceActivity can be opened
        // directly.
        SharedPreferencesInfo.saveTagString(ctx, "id", newMember("13900000003", "123456"));
        RelevanceActivity link = Robolectric.buildActivity(RelevanceActivity.class).setup().get();
        UiWait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        link.findViewById(R.id.completeRel).performClick();
        // With no school chosen, the check stops at the school.
        toast("请选择学校");

        link.findViewById(R.id.school_areas_text_linl).performClick();
        IntentForResult toArea = shadowOf(link).getNextStartedActivityForResult();
        ProvincesCitiesActivity provinces = Robolectric.buildActivity(ProvincesCitiesActivity.class, toArea.intent).setup().get();
        // Picking an area takes two screens: the city picker returns 东城区 to the province picker,
        // which returns the whole area to RelevanceActivity.
        clickRow(provinces, "北京市");
        IntentForResult toCities = shadowOf(provinces).getNextStartedActivityForResult();
        CitiesActivity cities = Robolectric.buildActivity(CitiesActivity.class, toCities.intent).setup().get();
        clickRow(cities, "东城区");
        shadowOf(provinces).receiveResult(toCities.intent, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
        shadowOf(link).receiveResult(toArea.intent, Activity.RESULT_OK, shadowOf(provinces).getResultIntent());
        assertEquals("北京市东城区", text(link, R.id.school_area_text));
        // After a hand-picked area the title switches to relation_title_select.
        assertEquals(link.getString(R.string.relation_title_select), text(link, R.id.user_current_location_title));
        UiWait.until(() -> !ShadowDialog.getLatestDialog().isShowing());

        link.findViewById(R.id.school_name_text_linl).performClick();
        pickSchool(link, "东城区史家小学");
        link.findViewById(R.id.completeRel).performClick();
        toast("请输入学生学号");
        type(link, R.id.student_snos, "20230301"); // a pupil of another school
        link.findViewById(R.id.completeRel).performClick();
        confirm();
        // That number belongs to a pupil of another school, so the search within 东城区史家小学 finds
        // nobody.
        toast("未找到该学号的学生");
        type(link, R.id.student_snos, "20250101");
        link.findViewById(R.id.completeRel).performClick();
        confirm();
        next(link, MainActivity.class);
        assertEquals("SC004", SharedPreferencesInfo.getTagString(ctx, "school_id"));
        // The pupil found there belongs to school SC004 and class C004.
        assertEquals("C004", SharedPreferencesInfo.getTagString(ctx, "classes_id"));
    }

    @Test
    public void theCodeFieldWaitsForTheCodeTheSmsBrings() throws Exception {
        RegisterStep1Activity reg = open(R.id.register);
        type(reg, R.id.register_phonenum, "13900000006");
        reg.findViewById(R.id.verification_code_btn)
                .dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        UiWait.until(() -> SchoolServer.sms("13900000006", true) != null);
        for (int i = 0; i < 10; i++) { // the server's answer arrives, and fills in nothing
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The field is still empty, because the server's reply does not fill in the code.
        assertEquals("", text(reg, R.id.verification_code_edit));
    }

    @Test
    public void aPressSoonAfterARefusedCodeCountsDown() throws Exception {
        RegisterStep1Activity reg = open(R.id.register);
        type(reg, R.id.register_phonenum, "13800138000"); // registered already: refused
        SmsButton button = (SmsButton) reg.findViewById(R.id.verification_code_btn);
        // Port 0 makes the system pick a free local port, and that port is handed to Offline while
        // the first code request is sent.
        try (ServerSocket slow = new ServerSocket(0); Offline off = new Offline(slow.getLocalPort())) {
            button.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
            shadowOf(Looper.getMainLooper()).idle(); // counting down while the request waits
        }
        // The button turns clickable again once the refused request is over.
        UiWait.until(button::isClickable);
        smsCode(reg, "13900000009"); // pressed again within the second
        shadowOf(Looper.getMainLooper()).idle(); // its first tick
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One tick plus one second later the button reads 58秒后重发 and stays disabled, so the second
        // press began its own countdown.
        assertFalse(button.isClickable());
        assertEquals("58秒后重发", button.getText().toString());
    }
}

/*
 * Exercises MainActivity after login. It covers the push tags built from the saved school, grade
 * and class, switching between the home and user-centre tabs, and the unread badge that a
 * broadcast refreshes. It also checks that back finishes the screen and that recreating it does
 * not double its four tab views. The version check must offer an update only when the server's
 * version is newer than the installed one. The tab helper clicks and then drains the main looper
 * so posted work runs before any assert, and updatePrompt scans the dialogs Robolectric has seen
 * shown.
 */
package com.miritix.k12.activty;

import static com.miritix.k12.AccountFlow.login;
import static com.miritix.k12.AccountFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.miritix.k12.R;
import com.miritix.k12.UiWait;
import com.miritix.k12.custom.AlertUpdateDialog;
import com.miritix.k12.db.ChatMsgDao;
import com.miritix.k12.model.MsgBody;
import com.miritix.k12.server.SchoolServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.LinkedHashSet;

import cn.jpush.android.api.JPushInterface;

/** The main screen: tabs, unread badge, push tags, back, and the version check. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        SchoolServer.start();
    }

    private static void tab(MainActivity main, int tab) {
        main.findViewById(tab).performClick();
        // Idling the main looper runs whatever the click posted before the asserts read view
        // state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsBadgePushTagsAndBack() throws Exception {
        login("13800138000", "123456", MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tags are school_, grade_ with school and grade, and class_, built from SC001, nj_03
        // and C001 as login saved them.
        assertEquals(new LinkedHashSet<>(Arrays.asList("school_SC001", "grade_SC001_nj_03", "class_C001")), JPushInterface.getTags());
        View me = main.findViewById(R.id.uc_teach_msg_ll1);
        // uc_teach_msg_ll1 belongs to the user-centre tab, so it is hidden while home is on
        // screen.
        assertFalse(me.isShown());
        tab(main, R.id.users_centers);
        assertTrue(me.isShown());
        assertTrue(main.findViewById(R.id.img_btn_user).isSelected());
        tab(main, R.id.re_home);
        assertFalse(me.isShown());
        assertTrue(main.findViewById(R.id.img_btn_home).isSelected());

        assertEquals(View.GONE, main.findViewById(R.id.tv_newmsgs).getVisibility());
        MsgBody msg = new MsgBody();
        msg.setFromUser("T001");
        msg.setContent("明天带尺子");
        msg.setIsReaded("0");
        // The unread message ("0" in isReaded) is stored first, so the recount the broadcast
        // triggers finds exactly 1.
        new ChatMsgDao(main).insert(msg);
        main.sendBroadcast(new Intent("com.android.qq.newmsg"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", text(main, R.id.tv_newmsgs));
        assertTrue(main.findViewById(R.id.tv_newmsgs).isShown());

        // Back on the main screen finishes it rather than going to another screen.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    private AlertUpdateDialog updatePrompt() {
        // Dialogs stay in the shown list after they close, so isShowing picks out only a prompt
        // still on screen; otherwise null is returned.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertUpdateDialog && d.isShowing())
                return (AlertUpdateDialog) d;
        return null;
    }

    @Test
    public void newerVersionIsOfferedTheSameIsNot() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The version answer arrives asynchronously, so the test polls until the prompt appears
        // and then checks that it names 1.1.0.
        UiWait.until(() -> updatePrompt() != null);
        assertTrue(((android.widget.TextView) updatePrompt().findViewById(R.id.tv_msg)).getText().toString().contains("1.1.0"));
        updatePrompt().findViewById(R.id.btn_cancel).performClick();

        // With versionCode 2 the installed build matches the server's version, so no prompt may
        // follow.
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).versionCode = 2;
        Robolectric.buildActivity(MainActivity.class).setup();
        // Forty rounds of 50 ms give about two seconds, because an absent dialog cannot be polled
        // for.
        for (int i = 0; i < 40; i++) { // as long as the first answer took, and more
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(null, updatePrompt());
    }

    @Test
    public void aRecreatedMainScreenHoldsItsFourTabsOnce() throws Exception {
        org.robolectric.android.controller.ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.recreate(); // as after a rotation
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly four children must remain; tab fragments added again on recreation would raise
        // the count.
        assertEquals(4, ((android.view.ViewGroup) main.get().findViewById(R.id.flContainer_home)).getChildCount());
    }
}

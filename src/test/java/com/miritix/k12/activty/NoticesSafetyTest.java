/*
 * Covers the notices screen with its school and class tabs, the safety attendance list with its
 * common and abnormal screen, and a pushed notice being opened. Before each test the member,
 * school, class and pupil are saved to preferences and the notice cache is emptied. The helpers
 * find a tab's list through its pager fragment tag, scroll to the footer and press it to load
 * more, read a TextView or the custom toast, and build the next started screen from its intent.
 * Every list count is one header, plus the rows, plus one footer.
 */
package com.miritix.k12.activty;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.miritix.k12.Offline;
import com.miritix.k12.R;
import com.miritix.k12.UiWait;
import com.miritix.k12.db.RemindCacheDao;
import com.miritix.k12.db.SafetyCacheDao;
import com.miritix.k12.fragment.RemindSchoolFragment;
import com.miritix.k12.server.SchoolServer;
import com.miritix.k12.utils.SharedPreferencesInfo;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

/** Home's "通知提醒" and "校园安全" for the linked pupil P001, and a pushed notice being opened. */
@RunWith(RobolectricTestRunner.class)
public class NoticesSafetyTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        SchoolServer.start();
    }

    @Before
    public void linkedPupil() { // as LoginActivity.queryStudent saves them
        SharedPreferencesInfo.saveTagString(app, "id", "M001");
        SharedPreferencesInfo.saveTagString(app, "school_id", "SC001");
        SharedPreferencesInfo.saveTagString(app, "classes_id", "C001");
        SharedPreferencesInfo.saveTagString(app, "student_id", "P001");
        RemindCacheDao.getInstance(app).clearCache(); // no notices cached by an earlier test
    }

    private static ListView page(FragmentActivity a, int i) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so
        // position 0 is the first tab and 1 the second.
        return (ListView) a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.tab_pager + ":" + i)
                .getView().findViewById(R.id.remind_list_item);
    }

    private static void more(ListView list) {
        // Selecting the last item and idling lays the footer out, so findViewById can reach it
        // before the click.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewById(R.id.refresh_footer_content).performClick();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private String toast() {
        // Toasts here use a custom view, so the text is read from its tv_toast; with no toast yet
        // the result is "".
        return ShadowToast.getLatestToast() == null ? "" : text(ShadowToast.getLatestToast().getView(), R.id.tv_toast);
    }

    private static Activity open(Activity from, Class<? extends Activity> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // The helper fails if a different screen was started, and it builds the screen from that
        // same intent so its extras arrive.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    @Test
    public void noticeTabsListPageAndOpenTheirDetail() throws Exception {
        RemindActivity remind = Robolectric.buildActivity(RemindActivity.class).setup().get();
        final ListView school = page(remind, 0);
        // The school tab's first page holds 15 notices.
        UiWait.until(() -> school.getCount() == 1 + 15 + 1); // header, first page, footer
        assertEquals("新学期报到", text(school.getAdapter().getView(1, null, school), R.id.remind_title));
        more(school);
        // The second page adds 2 for 17, and a third press finds nothing and toasts
        // data_loding_down.
        UiWait.until(() -> school.getCount() == 1 + 17 + 1);
        more(school);
        UiWait.until(() -> toast().equals(app.getString(R.string.data_loding_down)));

        remind.findViewById(R.id.tab_pager_two).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ListView classes = page(remind, 1);
        UiWait.until(() -> classes.getCount() == 1 + 15 + 1);
        more(classes);
        // The class tab has 15 on its first page and 1 on the second, 16 in all.
        UiWait.until(() -> classes.getCount() == 1 + 16 + 1);
        // shown again, a tab keeps what it loaded and asks for nothing more
        remind.findViewById(R.id.tab_pager_one).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1 + 17 + 1, school.getCount());

        // Position 1 is the first class notice, just past the header, and clicking it starts
        // RemindInfoActivity with its fields.
        classes.performItemClick(classes.getAdapter().getView(1, null, classes), 1, 0);
        View info = open(remind, RemindInfoActivity.class).getWindow().getDecorView();
        assertEquals("新学期座位", text(info, R.id.remind_msg_title));
        assertEquals("新学期座位表将于开学当天公布。", text(info, R.id.remind_msg_content));
        assertEquals("2025-08-28 10:00", text(info, R.id.remind_msg_date));
        assertEquals(app.getString(R.string.remind_from_classes), text(info, R.id.remind_msg_from));

        // Position 14 is the fourteenth school notice, counting past the header.
        View sports = school.getAdapter().getView(1 + 13, null, school); // 春季运动会, two pictures
        assertEquals("2张  >", text(sports, R.id.note_count_img));
        sports.findViewById(R.id.note_cont_imgs).performClick();
        Intent pictures = shadowOf(remind).getNextStartedActivity();
        assertEquals(ImgPageActivity.class.getName(), pictures.getComponent().getClassName());
        assertEquals(2, pictures.getStringArrayListExtra("url").size());
        // The picture viewer opens on the first of the two pictures.
        assertEquals(pictures.getStringArrayListExtra("url").get(0), pictures.getStringExtra("curenturl"));
    }

    @Test
    public void openedPushOpensTheNoticeDetail() {
        // The alert carries title, content, time and source as four parts split by '#', and the
        // source 校级通知 shows as remind_from_school.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_ALERT, "运动会延期#因雨延期至下周三。#2025-03-24 18:00#校级通知"));
        shadowOf(Looper.getMainLooper()).idle();
        // The opened-notification receiver starts the detail screen from the application, so the
        // intent is read from the application's shadow.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RemindInfoActivity.class.getName(), next.getComponent().getClassName());
        View info = Robolectric.buildActivity(RemindInfoActivity.class, next).setup().get().getWindow().getDecorView();
        assertEquals("运动会延期", text(info, R.id.remind_msg_title));
        assertEquals("因雨延期至下周三。", text(info, R.id.remind_msg_content));
        assertEquals("2025-03-24 18:00", text(info, R.id.remind_msg_date));
        assertEquals(app.getString(R.string.remind_from_school), text(info, R.id.remind_msg_from));
    }

    @Test
    public void safetyPagesToTheEndAndMoreShowsCommonAndAbnormal() throws Exception {
        SafetyActivity safety = Robolectric.buildActivity(SafetyActivity.class).setup().get();
        final ListView list = (ListView) safety.findViewById(R.id.safety_list);
        // The first safety page holds 10 days.
        UiWait.until(() -> list.getCount() == 1 + 10 + 1);
        View newest = list.getAdapter().getView(1, null, list);
        assertEquals("25-06-18", text(newest, R.id.data_time));
        // Each row shows its date as yy-MM-dd and the arrival as the time followed by (上学).
        assertEquals("07:41(上学)", text(newest, R.id.safety_amInDate));
        more(list);
        // The second page adds 4 for 14, and the third comes back empty and toasts none_message.
        UiWait.until(() -> list.getCount() == 1 + 14 + 1);
        more(list);
        UiWait.until(() -> toast().equals(app.getString(R.string.none_message)));
        more(list); // after the empty page: no request, "no more", and the footer is ready again
        assertEquals(app.getString(R.string.data_done), toast());
        assertEquals(app.getString(R.string.refresh_footer_more), text(list, R.id.refresh_footer_hint));

        safety.findViewById(R.id.ivMenu_titlebar_layout).performClick();
        SafetyMoreActivity more = (SafetyMoreActivity) open(safety, SafetyMoreActivity.class);
        final ListView commons = page(more, 0);
        // The list is full as soon as it is built, taken from the cache that SafetyActivity's
        // first page filled.
        assertEquals(1 + 10 + 1, commons.getCount()); // the cached first page, at once
        more.findViewById(R.id.tab_pager_two).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ListView abnormal = page(more, 1);
        // The abnormal tab lists 5 days.
        UiWait.until(() -> abnormal.getCount() == 1 + 5 + 1);
        // Position 2 is the second abnormal day, an arrival at 08:25.
        View late = abnormal.getAdapter().getView(1 + 1, null, abnormal);
        assertEquals("25-06-15", text(late, R.id.data_time));
        assertEquals("08:25(上学)", text(late, R.id.safety_amInDate));
    }

    @Test
    public void recycledNoticeRowShowsNoDateOfAnother() throws Exception {
        SharedPreferencesInfo.saveTagString(app, "school_id", "SC003"); // a school without notices
        // Two school notices are cached for M001, and only the first has createData.
        RemindCacheDao.getInstance(app).saveRemindCache("M001", RemindSchoolFragment.SCHOOL_CODE,
                "[{\"title\":\"校服征订\",\"content\":\"请登记尺码。\",\"createData\":\"2025-03-04 10:30\"},"
                        + "{\"title\":\"家长开放日\",\"content\":\"欢迎家长到校听课。\"}]");
        RemindActivity remind = Robolectric.buildActivity(RemindActivity.class).setup().get();
        ListView school = page(remind, 0);
        View row = school.getAdapter().getView(1, null, school);
        assertEquals("2025-03-04 10:30", text(row, R.id.remind_date));
        // The second notice is rebound into the first row's view, so a stale date would still show
        // 2025-03-04 10:30.
        row = school.getAdapter().getView(2, row, school);
        assertEquals("家长开放日", text(row, R.id.remind_title));
        assertEquals("", text(row, R.id.remind_date));
    }

    /** A load-more that fails for want of network; the footer is ready again after it. */
    private void failedMore(ListView list) throws Exception {
        // Offline is closed by try-with-resources only after the footer hint reads
        // refresh_footer_more again, so the network returns for the next press.
        try (Offline off = new Offline()) {
            more(list);
            UiWait.until(() -> text(list, R.id.refresh_footer_hint).equals(app.getString(R.string.refresh_footer_more)));
        }
    }

    @Test
    public void loadMoreAfterAFailedPageAsksThatPageAgain() throws Exception {
        RemindActivity remind = Robolectric.buildActivity(RemindActivity.class).setup().get();
        final ListView school = page(remind, 0);
        UiWait.until(() -> school.getCount() == 1 + 15 + 1);
        failedMore(school);
        // The retry must bring the page that failed: 15 + 2 = 17, with no page skipped or loaded
        // twice.
        more(school);
        UiWait.until(() -> school.getCount() == 1 + 17 + 1);
        remind.findViewById(R.id.tab_pager_two).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ListView classes = page(remind, 1);
        UiWait.until(() -> classes.getCount() == 1 + 15 + 1);
        failedMore(classes);
        more(classes);
        // The class tab recovers the same way: 15 + 1 = 16.
        UiWait.until(() -> classes.getCount() == 1 + 16 + 1);

        SafetyCacheDao.getInstance(app).clearCache(); // shown only once the first page comes
        final ListView commons = page(Robolectric.buildActivity(SafetyMoreActivity.class).setup().get(), 0);
        UiWait.until(() -> commons.getCount() == 1 + 10 + 1);
        failedMore(commons);
        more(commons);
        // The common list comes back to 10 + 4 = 14 after its failed second page.
        UiWait.until(() -> commons.getCount() == 1 + 14 + 1);

        final ListView safety = (ListView) Robolectric.buildActivity(SafetyActivity.class).setup().get().findViewById(R.id.safety_list);
        UiWait.until(() -> safety.getCount() == 1 + 10 + 1);
        failedMore(safety);
        more(safety);
        // The safety list ends at the same 14 after a retry as after a plain load.
        UiWait.until(() -> safety.getCount() == 1 + 14 + 1);
    }
}

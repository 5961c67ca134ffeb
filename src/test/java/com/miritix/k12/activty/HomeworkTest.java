/*
 * Runs the homework list screen under Robolectric against SchoolServer, which starts once for the
 * class. It checks what the list shows for the latest day, after a course is chosen, and after a
 * date is picked in the title bar's dialog. It also checks that a reused row takes nothing from
 * the row bound before it. Each test first links a pupil of school SC001 through
 * GradesTest.linkedPupil and then builds TaskMainActivity. It reads the list as one string through
 * GradesTest.texts and polls with GradesTest.await until the server's answer is bound.
 */
package com.miritix.k12.activty;

import static com.miritix.k12.activty.GradesTest.await;
import static com.miritix.k12.activty.GradesTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.miritix.k12.R;
import com.miritix.k12.db.HomeWorkCacheDao;
import com.miritix.k12.server.SchoolServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** 我的作业 as Home opens it for M001's pupil P001 (三年级1班), against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkTest {

    @BeforeClass
    public static void server() throws Exception {
        // Both tests build screens that request homework from this server, so it is started before
        // any of them.
        SchoolServer.start();
    }

    @Test
    public void latestHomeworkThenByCourseAndByDate() {
        GradesTest.linkedPupil("SC001");
        // setup() runs create, start and resume, so the homework request begins here.
        TaskMainActivity task = Robolectric.buildActivity(TaskMainActivity.class).setup().get();
        ListView list = (ListView) task.findViewById(R.id.task_lists);
        // the latest day, 2025-06-02: titles, finish dates, contents, a three-picture badge
        await(() -> texts(list).contains("观察记录"));
        String latest = texts(list);
        // Row fields are joined with '|', so this pattern fixes the order for the first homework:
        // title, finish date, contents, then the picture badge.
        assertTrue(latest, latest.matches(".*日记一篇\\|2025-06-03\\|以“我的周末”为题写一篇不少于200字的日记。\\|3张  >\\|"
                + "应用题\\|2025-06-03\\|.*观察记录\\|2025-06-05\\|.*"));
        assertTrue(!latest.contains("背诵古诗"));
        // it was kept: the next opening shows it before any answer
        TaskMainActivity again = Robolectric.buildActivity(TaskMainActivity.class).create().get();
        assertTrue(texts(again.findViewById(R.id.task_lists)).contains("观察记录"));
        // a picture opens the viewer with all of that homework's pictures
        list.getChildAt(1).findViewById(R.id.homework_cont_imgs).performClick();
        Intent viewer = shadowOf(task).getNextStartedActivity();
        assertEquals(3, viewer.getStringArrayListExtra("url").size());
        // The viewer opens on the first of the three pictures, the one that was clicked.
        assertTrue(viewer.getStringExtra("curenturl").endsWith("/homework/c001_0602_1.png"));

        // 语文 over both days
        ((ViewGroup) task.findViewById(R.id.task_courses)).getChildAt(1).performClick();
        await(() -> texts(list).contains("背诵古诗"));
        assertTrue(texts(list).matches(".*日记一篇\\|.*背诵古诗\\|.*") && !texts(list).contains("应用题"));

        // by date: 2025-06-01, where an untitled piece is named by its day
        task.findViewById(R.id.ivMenu_titlebar_layout).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 5 is June and the picked day is 2025-06-01.
        picker.updateDate(2025, 5, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> texts(list).contains("口算练习"));
        // The piece with no title is shown as its day followed by 作业, here "2025-06-01 作业".
        assertTrue(texts(list).matches(".*背诵古诗\\|.*口算练习\\|.*2025-06-01 作业\\|2025-06-03\\|朗读Unit 3.*"));
        assertTrue(!texts(list).contains("日记一篇"));
    }

    @Test
    public void recycledRowShowsNoContentOfAnother() {
        GradesTest.linkedPupil("SC001");
        // Caches two homeworks for member M001 before the screen is created, so the list binds
        // them without the server; the second has no content field.
        HomeWorkCacheDao.getInstance(RuntimeEnvironment.getApplication()).saveHomeworkCache("M001",
                "[{\"course\":\"kc_01\",\"finishDate\":\"2025-06-02\",\"title\":\"背诵古诗\",\"content\":\"背诵《静夜思》。\"},"
                        + "{\"course\":\"kc_02\",\"finishDate\":\"2025-06-02\",\"title\":\"口算练习\"}]");
        TaskMainActivity task = Robolectric.buildActivity(TaskMainActivity.class).create().get();
        ListView list = (ListView) task.findViewById(R.id.task_lists);
        // Position 2 is then bound into the view built for position 1, as a ListView does when it
        // recycles a row.
        View row = list.getAdapter().getView(1, null, list);
        row = list.getAdapter().getView(2, row, list);
        assertEquals("口算练习", ((TextView) row.findViewById(R.id.task_title_title)).getText().toString());
        // The second homework has no content, so the field must be empty and not keep 背诵《静夜思》。
        // from the earlier binding.
        assertEquals("", ((TextView) row.findViewById(R.id.task_contents)).getText().toString());
    }
}

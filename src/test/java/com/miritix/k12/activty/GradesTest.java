/*
 * Opens the grades screen and its detail for a linked pupil against the HTTP server, and checks
 * what shows. Text is read from TextViews and from what the canvas is asked to draw. linkedPupil
 * saves the login preferences and waits for the dictionary's kc_01 before anything opens; open
 * then builds AchievementsMainActivity and waits for tabs. page waits until the pager's visible
 * page shows a given text, and drawn records what the score arc and rank bars paint. Tests cover
 * tab order, a reorder, default subjects, rank lookups and the chart of past exams.
 */
package com.miritix.k12.activty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.miritix.k12.R;
import com.miritix.k12.db.DictionariesCacheDao;
import com.miritix.k12.model.AchievementBody;
import com.miritix.k12.server.SchoolServer;
import com.miritix.k12.utils.SharedPreferencesInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import lecho.lib.hellocharts.model.SelectedValue;
import lecho.lib.hellocharts.view.LineChartView;

/** 我的成绩 as Home opens it for M001's pupil P001 (三年级1班 of SC001), against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GradesTest {

    @BeforeClass
    public static void server() throws Exception {
        SchoolServer.start();
    }

    /** The preferences login saves for M001's pupil; waits for the dictionary the start-up loads. */
    static void linkedPupil(String schoolId) {
        Context app = RuntimeEnvironment.getApplication();
        // Flat key/value pairs saved two at a time; school_id changes per test because each school
        // answers with different courses.
        String[] kv = {"id", "M001", "student_id", "P001", "student_sno", "20230301", "student_name", "李小明",
                "school_id", schoolId, "classes_id", "C001", "student_grade", "nj_03", "student_bclass", "bj_01"};
        for (int i = 0; i < kv.length; i += 2)
            SharedPreferencesInfo.saveTagString(app, kv[i], kv[i + 1]);
        // Saved as an int, unlike the strings above.
        SharedPreferencesInfo.saveTagInt(app, "is_relation_stu", 1);
        // The course tabs read course codes from the dictionary that the app start fills.
        await(() -> DictionariesCacheDao.getInstance(app).getDictionariesCache("kc_01", true) != null);
    }

    /** Runs the main looper (where Volley delivers) until done, 10 s at most. */
    static void await(BooleanSupplier done) {
        // The same 200 rounds of 50 ms as UiWait, but an interruption is rethrown unchecked so
        // callers need no throws clause. The idle after the loop flushes work posted in the last
        // round before the final check.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** The texts shown in a view tree, in order. */
    static String texts(View v) {
        // Lists are populated first so their rows exist as children. Groups are walked depth-first
        // and each TextView adds its text and '|', so the tab bar reads 最近|语文|数学|英语|科学|.
        if (v instanceof ListView)
            shadowOf((ListView) v).populateItems();
        if (v instanceof TextView)
            return ((TextView) v).getText() + "|";
        StringBuilder s = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    /** What the detail's score arc and rank bars draw. */
    static String drawn(Activity detail) {
        StringBuilder s = new StringBuilder();
        // The Canvas subclass records each string passed to this drawText overload with a '|' and
        // draws nothing. The arc and then the rank bars give e.g. 92|分|2/6|年级|1/3|班级|.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                s.append(text).append('|');
            }
        };
        detail.findViewById(R.id.arc).draw(canvas);
        detail.findViewById(R.id.grade_ranking).draw(canvas);
        return s.toString();
    }

    private AchievementsMainActivity open(String schoolId) {
        linkedPupil(schoolId);
        AchievementsMainActivity grades = Robolectric.buildActivity(AchievementsMainActivity.class).setup().get();
        // Tabs appear only after the courses answer has been applied.
        await(() -> tabs(grades).getChildCount() > 0);
        return grades;
    }

    private static ViewGroup tabs(Activity grades) {
        return (ViewGroup) grades.findViewById(R.id.naviga_view);
    }

    /** The list of the pager's current page, once it shows a row containing text. */
    private static ListView page(Activity grades, String text) {
        // Only the child whose left edge is the current item times the pager width is on screen.
        // Its first child is the list, and shown.add returning true ends the wait.
        ViewPager pager = (ViewPager) grades.findViewById(R.id.achieve_viewpager);
        List<ListView> shown = new ArrayList<ListView>();
        await(() -> {
            for (int i = 0; i < pager.getChildCount(); i++)
                if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth() && texts(pager.getChildAt(i)).contains(text))
                    return shown.add((ListView) ((ViewGroup) pager.getChildAt(i)).getChildAt(0));
            return false;
        });
        return shown.get(0);
    }

    @Test
    public void coursesScoresAndTheDetailWithRanks() {
        AchievementsMainActivity grades = open("SC001");
        // 最近 comes first, then the courses in the school's order.
        assertEquals("最近|语文|数学|英语|科学|", texts(tabs(grades)));
        // 最近: the latest exam of each course, newest first
        String latest = texts(page(grades, "实验考查"));
        assertTrue(latest, latest.matches(".*实验考查\\|2025-05-12\\|90分\\|期中考试\\|2025-04-30\\|86分.*"));

        // Tab 1 is 语文.
        tabs(grades).getChildAt(1).performClick();
        ListView chinese = page(grades, "三月月考");
        assertTrue(texts(chinese).matches(".*三月月考\\|2025-03-27\\|92分\\|期中考试\\|2025-04-28\\|89分\\|.*"));
        shadowOf(chinese).clickFirstItemContainingText("三月月考");
        Intent toDetail = shadowOf(grades).getNextStartedActivity();
        AchievementDetailActivity detail = Robolectric.buildActivity(AchievementDetailActivity.class, toDetail).setup().get();
        assertEquals("三月月考 (2025-03-27)  语文", ((TextView) detail.findViewById(R.id.achievement_msg_title)).getText().toString());
        // Ranks load after the detail opens; drawn contains a slash only once they are shown.
        await(() -> drawn(detail).contains("/"));
        assertEquals("92|分|2/6|年级|1/3|班级|", drawn(detail));
        // the chart holds 语文's past scores; tapping the second point loads that exam's ranks
        LineChartView chart = (LineChartView) detail.findViewById(R.id.chart);
        await(() -> chart.getLineChartData().getLines().size() == 2);
        chart.selectValue(new SelectedValue(1, 1, SelectedValue.SelectedValueType.NONE));
        chart.callTouchListener();
        await(() -> drawn(detail).contains("3/6"));
        assertEquals("89|分|3/6|年级|2/3|班级|", drawn(detail));
    }

    @Test
    public void aReorderComesBackAsTabsAndPagesInTheNewOrder() {
        AchievementsMainActivity grades = open("SC001");
        // The add button starts the subject sorter for a result. Clicking 英语 and then the
        // title-bar menu closes it, and the result handed back moves 英语 to the first tab.
        grades.findViewById(R.id.add_naviga_itme_bt).performClick();
        Intent toSort = shadowOf(grades).getNextStartedActivityForResult().intent;
        SubjectCustomizedActivity sort = Robolectric.buildActivity(SubjectCustomizedActivity.class, toSort).setup().get();
        ListView subjects = (ListView) sort.findViewById(R.id.subject_customized_list);
        shadowOf(subjects).populateItems();
        shadowOf(subjects).clickFirstItemContainingText("英语");
        sort.findViewById(R.id.ivMenu_titlebar_layout).performClick();
        assertTrue(sort.isFinishing());
        shadowOf(grades).receiveResult(toSort, shadowOf(sort).getResultCode(), shadowOf(sort).getResultIntent());
        assertEquals("英语|最近|语文|数学|科学|", texts(tabs(grades)));
        // 英语's page is the one shown after the reorder.
        assertTrue(texts(page(grades, "单元测验")).contains("单元测验|2025-03-30|80分|期中考试|2025-04-30|86分|"));
    }

    @Test
    public void withoutSchoolIdOrCoursesTheTabsAreTheDefaultSubjects() {
        String subjects = "语文|数学|英语|科学|音乐|体育|美术|";
        // An empty school id and a school answering with no courses both give the seven default
        // subjects, without a 最近 tab.
        assertEquals(subjects, texts(tabs(open(""))));
        assertEquals(subjects, texts(tabs(open("SC003")))); // a school without courses answers []
    }

    @Test
    public void aFailedRankLookupShowsZeroOfZero() {
        linkedPupil("SC001");
        // An exam whose rank lookup fails, so both ranks are drawn as 0/0.
        Bundle bundle = new Bundle();
        bundle.putSerializable("achievement", JSON.parseObject("{id:'E99_P001',alias:'补考',examDate:'2025-05-20',scoure:'60',"
                + "courseName:'语文',type:'测验',semester:'fd_01'}", AchievementBody.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AchievementDetailActivity.class).putExtra("achiBundle", bundle);
        AchievementDetailActivity detail = Robolectric.buildActivity(AchievementDetailActivity.class, intent).setup().get();
        await(() -> drawn(detail).contains("/"));
        assertEquals("60|分|0/0|年级|0/0|班级|", drawn(detail));
    }

    @Test
    public void aGradeMissingFromTheSchoolsCoursesTakesTheDefaultSubjects() {
        String subjects = "语文|数学|英语|科学|音乐|体育|美术|";
        assertEquals(subjects, texts(tabs(open("SC004")))); // SC004 lists courses for nj_01 only
        // The second open reads the cached courses and must fall back the same way.
        assertEquals(subjects, texts(tabs(open("SC004")))); // again, from the cached courses
    }

    private static AchievementDetailActivity detail(String exam) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("achievement", JSON.parseObject(exam, AchievementBody.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AchievementDetailActivity.class).putExtra("achiBundle", bundle);
        return Robolectric.buildActivity(AchievementDetailActivity.class, intent).setup().get();
    }

    @Test
    public void theChartSpansThePastExamsAndAnEmptyScoreIsDrawnAsZero() {
        linkedPupil("SC001");
        LineChartView chart = (LineChartView) detail("{id:'E01_P001',alias:'三月月考',examDate:'2025-03-27',scoure:'92',"
                + "courseName:'语文',type:'月考',semester:'fd_01'}").findViewById(R.id.chart);
        await(() -> chart.getLineChartData().getLines().size() == 2);
        // The x axis ends at 2 for 语文's past exams in this semester.
        assertEquals(2f, chart.getMaximumViewport().right, 0f); // one column for each past exam

        LineChartView none = (LineChartView) detail("{id:'E99_P001',alias:'补考',examDate:'2025-05-20',scoure:'',"
                + "courseName:'语文',type:'测验',semester:'fd_09'}").findViewById(R.id.chart); // no past exams, no score yet
        // With no past exams and an empty score, the chart still gets one point labelled with the
        // exam type and 分, at y 0.
        await(() -> java.util.Arrays.equals("测验:分".toCharArray(), none.getLineChartData().getLines().get(0).getValues().get(0).getLabelAsChars()));
        assertEquals(0f, none.getLineChartData().getLines().get(0).getValues().get(0).getY(), 0f);
    }
}

/*
 * Runs the home tab inside a bare FragmentActivity against the test server and checks the banner,
 * the four entries and the class circle feed: paging, likes, comments, replies and deletes. Before
 * each test the preferences get the member, class, school and student name, a Volley
 * finished-request listener starts counting, touch mode is set, the fragment is added and the
 * first page is awaited. The helpers build on that state: request() ties an action to the counter,
 * row() scrolls a post into view and returns its row, and send() and tapComment() drive the
 * comment bar. Most checks are repeated after onRefresh, so they show the server kept the change
 * and not only the list.
 */
package com.miritix.k12.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.miritix.k12.Globals;
import com.miritix.k12.Offline;
import com.miritix.k12.R;
import com.miritix.k12.UiWait;
import com.miritix.k12.activty.AchievementsMainActivity;
import com.miritix.k12.activty.RemindActivity;
import com.miritix.k12.activty.SafetyActivity;
import com.miritix.k12.activty.TaskMainActivity;
import com.miritix.k12.network.v1.VolleyRequest;
import com.miritix.k12.server.SchoolServer;
import com.miritix.k12.utils.SharedPreferencesInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/** The home tab of 李小明's parent (M001): school banner, entries and the class circle feed, kept by the server. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Count of requests the queue has finished; request() compares it before and after an action.
     */
    private final AtomicInteger finished = new AtomicInteger();
    private final RequestQueue.RequestFinishedListener<Object> counter = r -> finished.incrementAndGet();
    private FragmentActivity host;
    private HomeFragment home;
    private ListView list;

    @BeforeClass
    public static void server() throws Exception {
        SchoolServer.start();
    }

    @Before
    public void firstPage() throws Exception {
        // The ids the fragment sends with its requests, and the name it shows for this member's
        // own likes and comments.
        SharedPreferencesInfo.saveTagString(app, "id", "M001");
        SharedPreferencesInfo.saveTagString(app, "classes_id", "C001");
        SharedPreferencesInfo.saveTagString(app, "school_id", "SC001");
        SharedPreferencesInfo.saveTagString(app, "student_name", "李小明");
        VolleyRequest.getQueueInstance(app).addRequestFinishedListener(counter);
        // a finger on the screen: the list then scrolls to any row
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        home = new HomeFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commit();
        // Runs the commit at once, so the fragment's views exist before the list is looked up.
        host.getSupportFragmentManager().executePendingTransactions();
        list = (ListView) host.findViewById(R.id.home_circle_friend);
        UiWait.until(() -> list.getAdapter().getCount() == 13); // built-in header, banner and entries, 10 posts, footer
    }

    @After
    public void done() {
        // Unregistered after each test so the queue keeps no counter from a finished test.
        VolleyRequest.getQueueInstance(app).removeRequestFinishedListener(counter);
    }

    /** Runs what sends one request and waits until its answer is handled. */
    private void request(Runnable action) throws Exception {
        // Read before the action so a request that finished earlier cannot end the wait: with
        // before at 3 the wait ends when the count reaches 4, then idle() runs the work the
        // response posted to the main thread.
        int before = finished.get();
        action.run();
        UiWait.until(() -> finished.get() > before);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of post i (newest first), scrolled to the top. */
    private View row(int post) {
        // Positions 0 and 1 are the header and the banner row, so post 0 sits at 2; getChildAt
        // takes an index among the visible children only, hence the subtraction, which gives 0
        // when the selection put the post first.
        list.setSelection(post + 2);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(post + 2 - list.getFirstVisiblePosition());
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private View bar() {
        return host.findViewById(R.id.comments_Reply_lay);
    }

    /** Writes in the open comment bar and sends. */
    private void send(String words) throws Exception {
        shadowOf(Looper.getMainLooper()).idle(); // the "click_action" broadcast
        assertEquals(View.VISIBLE, bar().getVisibility());
        ((TextView) host.findViewById(R.id.input_sms_cr)).setText(words);
        // Sending is a server request, so it goes through request(), and the bar must be closed
        // afterwards.
        request(() -> host.findViewById(R.id.send_sms_cr).performClick());
        assertEquals(View.GONE, bar().getVisibility());
    }

    /** Taps the first comment under a post. */
    private void tapComment(int post) {
        // The comments of a post are one text with clickable spans; the first span is taken as the
        // first comment.
        TextView comments = (TextView) row(post).findViewById(R.id.circlef_comm_list_v1);
        ((Spanned) comments.getText()).getSpans(0, comments.length(), ClickableSpan.class)[0].onClick(comments);
    }

    private void tap(View v) {
        // A down and an up at the same spot and time go through dispatchTouchEvent, so the view's
        // own touch handling runs as for a finger and not only its click listener; the 200 ms idle
        // lets anything it posts with a delay run.
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void bannerEntriesAndFirstPage() throws Exception {
        // The banner value in preferences is the three picture paths joined by "#", then a
        // separator and the school id SC001.
        UiWait.until(() -> "banner/ns_1.png#banner/ns_2.png#banner/ns_3.png卍SC001"
                .equals(SharedPreferencesInfo.getTagString(app, "elegant_appearance")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500)); // the banner turns to its second picture
        final ImageView page = (ImageView) host.findViewById(R.id.iv_imageView);
        UiWait.until(() -> page.getDrawable() instanceof TransitionDrawable); // faded in from the placeholder: loaded

        // The two arrays pair up by index: tapping entries[i] must start screens[i].
        Class<?>[] screens = { TaskMainActivity.class, AchievementsMainActivity.class, RemindActivity.class, SafetyActivity.class };
        int[] entries = { R.id.homeworks_zy, R.id.grade, R.id.tongzhi, R.id.anquan };
        for (int i = 0; i < 4; i++) {
            tap(host.findViewById(entries[i]));
            assertEquals(screens[i].getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        }

        // Row 0 is the newest post.
        assertEquals("陈静老师", text(row(0), R.id.cf_teacher_names_v1));
        assertEquals("3 >", text(row(8), R.id.circle_iv_img_end_str)); // nine pictures: six shown, three more
        // Q11 and Q07 carry one picture each: a tap on Q11's opens the viewer on Q11's alone
        View q11 = list.getAdapter().getView(3, null, list);
        // Builds post 5's row (Q07, position 7) after post 1's (Q11, position 1 + 2 = 3); the
        // click on Q11's picture must still send only Q11's picture, so building another row must
        // not change what an earlier row opens.
        list.getAdapter().getView(7, null, list);
        q11.findViewById(R.id.cf_user_img_content_v2).performClick();
        // The viewer gets the picture list as the url extra, each path joined to the server
        // address.
        assertEquals("[" + Globals.SERVER_URL + "circle/q11_1.png]",
                shadowOf(host).getNextStartedActivity().getStringArrayListExtra("url").toString());
    }

    @Test
    public void loadMoreStopsAtTheEndAndBackToTop() throws Exception {
        View footer = list.findViewById(R.id.refresh_footer_content);
        // The first click loads the next page, so 13 rows become 15 with two more posts; the
        // second click finds no more, keeps 15 and shows the data_loding_down toast.
        request(footer::performClick);
        assertEquals(15, list.getAdapter().getCount());
        request(footer::performClick);
        assertEquals(15, list.getAdapter().getCount());
        assertEquals(app.getString(R.string.data_loding_down), text(ShadowToast.getLatestToast().getView(), R.id.tv_toast));

        View top = host.findViewById(R.id.return_list_top_btn);
        // Position 12 is far enough down for the back-to-top button to show; its click scrolls to
        // 0 and hides it again.
        list.setSelection(12);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, top.getVisibility());
        top.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getFirstVisiblePosition());
        assertEquals(View.GONE, top.getVisibility());
    }

    @Test
    public void likeAndUnlikeAreKept() throws Exception {
        // Q12, the newest post, has no likes
        request(() -> row(0).findViewById(R.id.sf_bingo_comm_zan_v1).performClick());
        // The like puts this member's name under the post, and it is still there after onRefresh
        // reloads from the server.
        assertEquals("李小明", text(row(0), R.id.cf_zan_username_v1).trim());
        request(home::onRefresh);
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.cf_zan_username_v1).getVisibility());
        assertEquals("李小明", text(row(0), R.id.cf_zan_username_v1).trim());

        // A second click on the same button removes the like and hides the names line, also after
        // a refresh.
        request(() -> row(0).findViewById(R.id.sf_bingo_comm_zan_v1).performClick());
        assertEquals(View.GONE, row(0).findViewById(R.id.cf_zan_username_v1).getVisibility());
        request(home::onRefresh);
        assertEquals(View.GONE, row(0).findViewById(R.id.cf_zan_username_v1).getVisibility());
    }

    @Test
    public void commentAndReplyJoinThePostAndAreKept() throws Exception {
        // Q10 has no comments; Q09 has 王小红's "收到"
        row(2).findViewById(R.id.sf_bingo_comm_v1).performClick();
        send("老师辛苦了");
        // A comment reads name, colon, a no-break space, then the words.
        assertEquals("李小明:\u00a0老师辛苦了", text(row(2), R.id.circlef_comm_list_v1).trim());
        // Tapping another member's comment on post 3 opens the bar as a reply to that member.
        tapComment(3);
        send("我们也收到");
        assertTrue(text(row(3), R.id.circlef_comm_list_v1).contains("李小明 回复 王小红:\u00a0我们也收到"));

        request(home::onRefresh);
        assertEquals("李小明:\u00a0老师辛苦了", text(row(2), R.id.circlef_comm_list_v1).trim());
        assertTrue(text(row(3), R.id.circlef_comm_list_v1).contains("李小明 回复 王小红:\u00a0我们也收到"));
    }

    @Test
    public void ownCommentIsDeletedAfterConfirming() throws Exception {
        // Q05 carries 李小明's own "继续加油！"
        tapComment(7);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(app.getString(R.string.circle_dlete_sure_comm), text(dialog, R.id.tv_msg));
        // Confirming sends the delete; the comments line is empty at once and the comment stays
        // gone after a refresh.
        request(() -> dialog.findViewById(R.id.btn_positive).performClick());
        assertEquals("", text(row(7), R.id.circlef_comm_list_v1));
        request(home::onRefresh);
        assertFalse(text(row(7), R.id.circlef_comm_list_v1).contains("继续加油"));
    }

    @Test
    public void emptyCommentClosesTheBarWithoutRequest() {
        row(0).findViewById(R.id.sf_bingo_comm_v1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, bar().getVisibility());
        // Send with nothing typed only closes the bar.
        host.findViewById(R.id.send_sms_cr).performClick();
        assertEquals(View.GONE, bar().getVisibility());
        assertNull(ShadowDialog.getLatestDialog()); // no "评论中.." dialog, so no request
    }

    @Test
    public void loadMoreAfterAFailedPageAsksThatPageAgain() throws Exception {
        View footer = list.findViewById(R.id.refresh_footer_content);
        // While offline the footer click fails; the try block ends Offline before the retry.
        try (Offline off = new Offline()) {
            request(footer::performClick);
        }
        // The retry yields 15 rows, the same as one good load, so the failed page was asked for
        // again rather than skipped.
        request(footer::performClick);
        assertEquals(15, list.getAdapter().getCount());
    }
}

/*
 * Exercises the class circle list against the HTTP server: pull-to-refresh and the load-more
 * footer, and a post's picture opened in the pager viewer. It also covers a refused comment,
 * picture visibility in recycled rows, and retrying a page after a failed load. Before each test,
 * firstPage saves the member and class preferences, opens the circle and waits until the first
 * page fills the adapter. The tests then touch, scroll and click the list and wait on the main
 * looper through UiWait.
 */
package com.miritix.k12.activty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miritix.k12.Offline;
import com.miritix.k12.R;
import com.miritix.k12.UiWait;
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

/** The class circle's list (RefreshListView) and its pictures, opened in the viewer. */
@RunWith(RobolectricTestRunner.class)
public class CircleFriendsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private CircleFriendsActivity circle;
    private ListView list;

    @BeforeClass
    public static void server() throws Exception {
        SchoolServer.start();
    }

    @Before
    public void firstPage() throws Exception {
        SharedPreferencesInfo.saveTagString(app, "id", "M001");
        SharedPreferencesInfo.saveTagString(app, "classes_id", "C001");
        circle = Robolectric.buildActivity(CircleFriendsActivity.class).setup().get();
        list = (ListView) circle.findViewById(R.id.circle_friend_lv);
        // one built-in header, the circle's header, ten posts of the first page, the footer
        UiWait.until(() -> list.getAdapter().getCount() == 13);
    }

    /**
     * One synthetic touch at x 100 and the given y, with down time and event time both now; the
     * list's own touch handling does the rest.
     */
    private void touch(int action, float y) {
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, y, 0));
    }

    @Test
    public void pullRefreshesAndFooterLoadsMore() throws Exception {
        // A one-element array lets the anonymous listener count calls; a count above zero shows
        // the list reported a scroll.
        final int[] scrolled = {0};
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int state) {
            }

            public void onScroll(AbsListView view, int first, int count, int total) {
                scrolled[0]++;
            }
        });
        final TextView hint = (TextView) list.findViewById(R.id.refresh_header_hint);
        // Down at y 10, then ten moves in 40-pixel steps to 410, then up at 410. The 400-pixel
        // pull must trigger a refresh, since the hint then reads the loading text.
        touch(MotionEvent.ACTION_DOWN, 10);
        for (int y = 50; y <= 410; y += 40)
            touch(MotionEvent.ACTION_MOVE, y);
        touch(MotionEvent.ACTION_UP, 410);
        assertEquals(app.getString(R.string.refresh_loading), hint.getText().toString());
        // The refresh is over when the hint returns to the pull text; the count stays 13, the
        // first page again.
        UiWait.until(() -> hint.getText().toString().equals(app.getString(R.string.refresh_header_pull)));
        assertEquals(13, list.getAdapter().getCount());

        // Position 12 is the footer; selecting it scrolls the list there before its content is
        // clicked.
        list.setSelection(12);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scrolled[0] > 0);
        list.findViewById(R.id.refresh_footer_content).performClick();
        // Two more posts make 15.
        UiWait.until(() -> list.getAdapter().getCount() == 15);
    }

    @Test
    public void pictureOpensTheViewerOnIt() throws Exception {
        // the fifth post (newest first) carries four pictures
        View row = list.getAdapter().getView(2 + 4, null, list);
        // The post's second picture, so the viewer must open on index 1 of its four.
        row.findViewById(R.id.circle_iv_img_02).performClick();

        Intent open = shadowOf(circle).getNextStartedActivity();
        assertEquals(ImgPageActivity.class.getName(), open.getComponent().getClassName());
        ImgPageActivity page = Robolectric.buildActivity(ImgPageActivity.class, open).setup().get();
        ViewPager pager = (ViewPager) page.findViewById(R.id.imgloder_viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        View shown = null;
        // The page on screen is the child whose left edge equals the pager's scroll offset; its
        // image must get a drawable and its progress view must be gone.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX())
                shown = pager.getChildAt(i);
        assertNotNull(shown);
        final ImageView img = (ImageView) shown.findViewById(R.id.img);
        final View progress = shown.findViewById(R.id.loading_progress);
        UiWait.until(() -> img.getDrawable() != null && progress.getVisibility() == View.GONE);
    }

    @Test
    public void refusedCommentShowsTheCommentToast() throws Exception {
        // the newest post has no picture; the server refuses a blank comment
        list.getAdapter().getView(2, null, list).findViewById(R.id.sf_bingo_comm_v1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) circle.findViewById(R.id.input_sms_cr)).setText("  ");
        // The comment is whitespace only.
        circle.findViewById(R.id.send_sms_cr).performClick();
        UiWait.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.circle_comm_failed),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString());
    }

    @Test
    public void recycledRowShowsAllOfItsPictures() throws Exception {
        // Class C002 has three posts, with four, two and one picture.
        SharedPreferencesInfo.saveTagString(app, "classes_id", "C002");
        CircleFriendsActivity two = Robolectric.buildActivity(CircleFriendsActivity.class).setup().get();
        ListView posts = (ListView) two.findViewById(R.id.circle_friend_lv);
        UiWait.until(() -> posts.getAdapter().getCount() == 2 + 3 + 1); // four, two and one picture
        // Position 3 is the post with two pictures, so the third slot is gone. Reusing that row
        // for position 2, the four-picture post, must show the slot again.
        View row = posts.getAdapter().getView(2 + 1, null, posts);
        assertEquals(View.GONE, row.findViewById(R.id.circle_iv_img_03).getVisibility());
        row = posts.getAdapter().getView(2, row, posts);
        assertEquals(View.VISIBLE, row.findViewById(R.id.circle_iv_img_03).getVisibility());
    }

    @Test
    public void loadMoreAfterAFailedPageAsksTheSamePageAgain() throws Exception {
        // The footer click fails under Offline and shows the no-data toast. Once the proxy is
        // restored, the next click must fetch the same second page, reaching exactly 15.
        list.setSelection(12);
        shadowOf(Looper.getMainLooper()).idle();
        try (Offline off = new Offline()) { // no network for the second page
            list.findViewById(R.id.refresh_footer_content).performClick();
            UiWait.until(() -> ShadowToast.getLatestToast() != null && app.getString(R.string.no_data_database)
                    .equals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString()));
        }
        list.findViewById(R.id.refresh_footer_content).performClick();
        UiWait.until(() -> list.getAdapter().getCount() == 15); // the last two posts
    }
}

/*
 * Exercises the app's reusable widgets directly on a bare Activity, with no screen around them:
 * both overloads of the confirm dialog, the toast with an id and with a string, the title bar
 * built from an attribute set, and the photo dialog made with only a theme. The callback appends
 * each call's name to one list, so the order in which the buttons fired can be checked at the end.
 */
package com.miritix.k12.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.miritix.k12.R;
import com.miritix.k12.interfaces.DialogCallbackIf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The shared widgets on the app's own layouts: confirm dialog, toast and title bar. */
@RunWith(RobolectricTestRunner.class)
public class SharedWidgetsTest {
    /**
     * JUnit builds a new test instance per method, so each test gets a fresh activity and an empty
     * call list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> calls = new ArrayList<>();
    private final DialogCallbackIf callback = new DialogCallbackIf() {
        public void onCancel() { calls.add("cancel"); }
        public void onConfirm() { calls.add("confirm"); }
    };

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void confirmDialogCallsBackAndCloses() {
        // The overload with only title and message ids; the positive click must call onConfirm and
        // dismiss.
        DialogUtilPool.AlertConfirmDialog(activity, R.string.app_title_prompt, R.string.relation_title_qur, callback);
        Dialog d = ShadowDialog.getLatestDialog();
        View w = d.getWindow().getDecorView();
        assertEquals("提示", text(w, R.id.tv_title));
        assertEquals("确定关联该学生吗？", text(w, R.id.tv_msg));
        w.findViewById(R.id.btn_positive).performClick();
        assertFalse(d.isShowing());

        // With two button texts, the first lands on btn_cancel and the second on btn_positive.
        DialogUtilPool.AlertConfirmDialog(activity, R.string.app_title_prompt, R.string.circle_sure_comm_callback, "删除评论", "回复评论", callback);
        d = ShadowDialog.getLatestDialog();
        w = d.getWindow().getDecorView();
        assertEquals("回复评论", text(w, R.id.btn_positive));
        assertEquals("删除评论", text(w, R.id.btn_cancel));
        w.findViewById(R.id.btn_cancel).performClick();
        assertFalse(d.isShowing());
        // One confirm from the first dialog, then one cancel from the second, in that order.
        assertEquals("[confirm, cancel]", calls.toString());
    }

    @Test
    public void toastShowsTextInTheCentre() {
        // The id overload is checked for text and centre gravity, the string overload for text.
        ToastView.makeText(activity, R.string.none_message);
        assertEquals("暂无数据", text(ShadowToast.getLatestToast().getView(), R.id.tv_toast));
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
        ToastView.makeText(activity, "清除成功");
        assertEquals("清除成功", text(ShadowToast.getLatestToast().getView(), R.id.tv_toast));
    }

    @Test
    public void titleBarReadsItsAttributesByIndex() {
        // Attributes given as a layout would: a title string, a right button text and the left
        // icon switched on.
        TitleBarView bar = new TitleBarView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.barTitle, "@string/grade")
                .addAttribute(R.attr.rightText, "@string/bar_more")
                .addAttribute(R.attr.showLeftIcon, "true").build());
        assertEquals("我的成绩", text(bar, R.id.tvTitle_titlebar_layout));
        Button right = (Button) bar.findViewById(R.id.ivMenu_titlebar_layout);
        assertEquals("更多", right.getText().toString());
        assertEquals(View.VISIBLE, right.getVisibility());
        assertEquals(View.VISIBLE, bar.findViewById(R.id.ivBack_titlebar_layout_img).getVisibility());
        // Hiding the right button makes it INVISIBLE, not GONE, so it still takes its space in the
        // bar.
        bar.setRightIconVisibility(false);
        assertEquals(View.INVISIBLE, right.getVisibility());
    }

    @Test
    public void photoDialogWithOnlyAThemeClosesOnAnOption() {
        // Built with only a theme; choosing the photograph option must dismiss it.
        DialogPhoto d = new DialogPhoto(activity, R.style.style_dialog);
        d.show();
        d.findViewById(R.id.user_center_photograph).performClick();
        assertFalse(d.isShowing());
    }
}

/*
 * Tests the me tab and the screens it opens: the head photo taken from the album, cropped and
 * uploaded, the personal info named through the dictionary cache, about us, feedback, and clearing
 * the caches. me() builds the tab in a plain host and is public and static so the settings tests
 * open their screen through it. Native graphics mode gives real bitmaps, so the cropped head can
 * be read back and measured. Several tests set the saved id directly instead of logging in, and
 * the cache tests reach the DAOs through getInstance.
 */
package com.miritix.k12.fragment;

import static com.miritix.k12.AccountFlow.confirm;
import static com.miritix.k12.AccountFlow.login;
import static com.miritix.k12.AccountFlow.newMember;
import static com.miritix.k12.AccountFlow.next;
import static com.miritix.k12.AccountFlow.text;
import static com.miritix.k12.AccountFlow.toast;
import static com.miritix.k12.AccountFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.miritix.k12.R;
import com.miritix.k12.UiWait;
import com.miritix.k12.activty.AboutWeActivity;
import com.miritix.k12.activty.FeedbackActivity;
import com.miritix.k12.activty.MyPersonalActivity;
import com.miritix.k12.activty.RelevanceActivity;
import com.miritix.k12.activty.MainActivity;
import com.miritix.k12.db.AchievementCacheDao;
import com.miritix.k12.db.DBHelper;
import com.miritix.k12.db.DictionariesCacheDao;
import com.miritix.k12.db.HomeWorkCacheDao;
import com.miritix.k12.db.RemindCacheDao;
import com.miritix.k12.db.SafetyCacheDao;
import com.miritix.k12.db.SchoolGradeCourseDao;
import com.miritix.k12.db.SubjectCacheDao;
import com.miritix.k12.db.TeacherListCacheDao;
import com.miritix.k12.server.SchoolServer;
import com.miritix.k12.utils.SharedPreferencesInfo;
import com.miritix.k12.utils.imgCut.CropImageActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** The "me" tab and the screens it opens (settings: UserCenterSettingActivityTest). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserCenterFragmentTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        SchoolServer.start();
    }

    /** The tab in a plain host, as MainActivity shows it. */
    public static FragmentActivity me() {
        // executePendingTransactions runs the commit before returning, so callers can find the
        // tab's views at once.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new UserCenterFragment()).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        return host;
    }

    @Test
    public void headPhotoFromTheAlbumIsCroppedAndUploaded() throws Exception {
        // newMember returns the new member's id; saving it as id makes the tab act as that member
        // without a login.
        String id = newMember("13900000004", "123456");
        SharedPreferencesInfo.saveTagString(ctx, "id", id);
        FragmentActivity host = me();
        // The logo opens a choice dialog whose album option starts a GET_CONTENT pick for a
        // result.
        host.findViewById(R.id.user_center_img_logo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.user_center_photo_forsys).performClick();
        IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // A real 300 by 200 PNG written to a temp file is returned as the picked item's file Uri.
        File photo = File.createTempFile("album", ".png");
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // The pick result makes the host start the crop screen for a result; the crop's own result
        // code and intent are then relayed back to the host.
        IntentForResult toCrop = shadowOf(host).getNextStartedActivityForResult();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, toCrop.intent).setup().get();
        crop.findViewById(R.id.crop_done).performClick();
        shadowOf(host).receiveResult(toCrop.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        String head = SharedPreferencesInfo.getTagString(ctx, "user_head_icon");
        assertEquals(160, ImageIO.read(new File(head)).getWidth()); // the square head, saved
        UiWait.until(() -> !ShadowDialog.getLatestDialog().isShowing()); // uploaded

        // A fresh login reads the head from the server, so the saved value now points under
        // upload/head/ with this member's id.
        login("13900000004", "123456", RelevanceActivity.class); // the server now gives the head
        assertTrue(SharedPreferencesInfo.getTagString(ctx, "user_head_icon").contains("upload/head/" + id));
    }

    @Test
    public void myInfoNamesFromTheDictionaryAndAboutUs() throws Exception {
        login("13800138000", "123456", MainActivity.class);
        // Waiting for the bj_01 entry lets the info screen turn its codes into names.
        UiWait.until(() -> DictionariesCacheDao.getInstance(ctx).getDictionariesCache("bj_01", true) != null);
        FragmentActivity host = me();
        assertEquals("李小明", text(host, R.id.student_name));
        // Row uc_teach_msg_ll1 opens the info screen; sex, class and school are checked as names,
        // not codes.
        host.findViewById(R.id.uc_teach_msg_ll1).performClick();
        MyPersonalActivity info = Robolectric.buildActivity(MyPersonalActivity.class, next(host, MyPersonalActivity.class)).setup().get();
        assertEquals("李小明", text(info, R.id.user_student_name));
        assertEquals("男", text(info, R.id.user_student_sex));
        assertEquals("三年级1班", text(info, R.id.user_student_class_name));
        assertEquals("南山实验小学", text(info, R.id.user_student_school));

        // Row uc_teach_msg_ll8 opens about us, whose title bar back button finishes it.
        host.findViewById(R.id.uc_teach_msg_ll8).performClick();
        AboutWeActivity about = Robolectric.buildActivity(AboutWeActivity.class, next(host, AboutWeActivity.class)).setup().get();
        about.findViewById(R.id.ivBack_titlebar_layout).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void feedbackIsSentAfterConfirming() throws Exception {
        // This test sends feedback with only the saved id, no login.
        SharedPreferencesInfo.saveTagString(ctx, "id", "M002");
        FragmentActivity host = me();
        host.findViewById(R.id.uc_teach_msg_ll3).performClick();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, next(host, FeedbackActivity.class)).setup().get();
        // An empty message is refused with a toast; once text is typed, the send waits for
        // confirm() before the success toast and the finish.
        feedback.findViewById(R.id.feed_back_btn).performClick();
        toast("请输入反馈内容");
        type(feedback, R.id.feed_back_msg, "希望增加请假功能");
        feedback.findViewById(R.id.feed_back_btn).performClick();
        confirm();
        toast("提交成功，感谢您的反馈");
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void clearCacheEmptiesTheCachesItNames() throws Exception {
        // One teacher list row and one image in the loader's memory cache, so the clear has
        // something to remove.
        TeacherListCacheDao.getInstance(ctx).saveTeacherCache("P001", "[{\"id\":\"T001\"}]");
        ImageLoader.getInstance().getMemoryCache().put("head", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        assertNotNull(TeacherListCacheDao.getInstance(ctx).getTeacherCache("P001"));
        me().findViewById(R.id.uc_teach_msg_ll5).performClick();
        toast("清除成功");
        assertNull(ImageLoader.getInstance().getMemoryCache().get("head"));
        String left = TeacherListCacheDao.getInstance(ctx).getTeacherCache("P001");
        // Both no row and an empty value count as cleared.
        assertTrue(left == null || left.isEmpty());
    }

    @Test
    public void cachesClosedBeforeAreOpenedAgainWhenUsed() throws Exception {
        // Rows are written through five DAOs, then all eight DAOs close their databases, so the
        // clear must work after its handles were closed.
        AchievementCacheDao.getInstance(ctx).saveAchievementCache("P001", "[]");
        HomeWorkCacheDao.getInstance(ctx).saveHomeworkCache("P001", "[]");
        RemindCacheDao.getInstance(ctx).saveRemindCache("P001", "1", "[]");
        SchoolGradeCourseDao.getInstance(ctx).saveSchoolGradeCourseCache("S001", "[]");
        TeacherListCacheDao.getInstance(ctx).saveTeacherCache("P001", "[]");
        AchievementCacheDao.getInstance(ctx).closeDB();
        DictionariesCacheDao.getInstance(ctx).closeDB();
        HomeWorkCacheDao.getInstance(ctx).closeDB();
        RemindCacheDao.getInstance(ctx).closeDB();
        SafetyCacheDao.getInstance(ctx).closeDB();
        SchoolGradeCourseDao.getInstance(ctx).closeDB();
        SubjectCacheDao.getInstance(ctx).closeDB();
        TeacherListCacheDao.getInstance(ctx).closeDB();

        // Clearing goes through the same uc_teach_msg_ll5 row and toast as the test above.
        me().findViewById(R.id.uc_teach_msg_ll5).performClick();
        toast("清除成功");
        // A separate DBHelper checks that the five tables written above are now empty.
        android.database.sqlite.SQLiteDatabase db = new DBHelper(ctx).getReadableDatabase();
        for (String table : new String[]{"achievementCache", "homeworkCache", "remindCache", "table_sys_sch_grade_cour", "tacherCache"}) {
            android.database.Cursor rows = db.rawQuery("select * from " + table, null);
            assertEquals(table, 0, rows.getCount());
            rows.close();
        }
        db.close();
        // The three DAOs closed without any rows are checked by a save and read round trip,
        // showing a closed DAO opens again when used.
        DictionariesCacheDao.getInstance(ctx).saveDictionariesCache("语文", "kc_01", "1");
        assertEquals("语文", DictionariesCacheDao.getInstance(ctx).getDictionariesCache("kc_01", true));
        SafetyCacheDao.getInstance(ctx).saveSafetyCache("P001", "[]");
        assertEquals("[]", SafetyCacheDao.getInstance(ctx).getSafetyCache("P001"));
        SubjectCacheDao.getInstance(ctx).saveSubjectCache("P001", "[]");
        assertEquals("[]", SubjectCacheDao.getInstance(ctx).getSubjectCache("P001"));
    }
}

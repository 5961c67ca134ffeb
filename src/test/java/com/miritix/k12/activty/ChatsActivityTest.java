/*
 * Checks the teacher list, the session list, the chat screen, photo picking and reconnection. The
 * parent's side runs through MsfService, and a teacher's side is a separate Smack XMPPConnection
 * on the chat server. servers starts the HTTP server, and starts the chat script only when nothing
 * answers on the chat port. loggedIn writes the login preferences before each test. online brings
 * the service up and waits for AppManager.xmppConnection to authenticate before the teacher logs
 * in, so both ends of teacherSays and teacherGets are ready. close destroys the service and
 * disconnects the teacher after each test.
 */
package com.miritix.k12.activty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.miritix.k12.AppManager;
import com.miritix.k12.Globals;
import com.miritix.k12.R;
import com.miritix.k12.db.ChatMsgDao;
import com.miritix.k12.fragment.MessageFragmrnt;
import com.miritix.k12.fragment.NewsFragment;
import com.miritix.k12.model.MsgBody;
import com.miritix.k12.listener.CheckConnectionListener;
import com.miritix.k12.server.SchoolServer;
import com.miritix.k12.service.MsfService;
import com.miritix.k12.utils.SharedPreferencesInfo;
import com.miritix.k12.utils.ThreadPool;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Teachers and chat: the teacher list from the server stand-in, and chat through MsfService against
 * the chat server (prosody, stubs/chat), a teacher's side being a second Smack client.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatsActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Set only by online; close destroys it when set.
     */
    private ServiceController<MsfService> service;
    /**
     * The teacher's own client; it stays null in tests that never call online.
     */
    private XMPPConnection teacher;
    /**
     * Filled on Smack's listener thread with every Message the teacher receives and drained by
     * teacherGets; the blocking queue carries them across threads.
     */
    private final BlockingQueue<Message> toTeacher = new LinkedBlockingQueue<>();

    @BeforeClass
    public static void servers() throws Exception {
        SchoolServer.start();
        // A successful connect means the chat server already listens, so the script is skipped;
        // any connect failure lands in the catch and starts it.
        try (Socket s = new Socket("127.0.0.1", Globals.CHAT_PORT)) {
            return; // .ci/run started it
        } catch (Exception notUp) {
            // The start script must exit with 0, or the whole class fails here.
            assertEquals(0, new ProcessBuilder("bash", "stubs/chat/chat.sh", "start").inheritIO().start().waitFor());
            // The hook stops the server started here when the test JVM exits; errors while
            // stopping are ignored.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try {
                    new ProcessBuilder("bash", "stubs/chat/chat.sh", "stop").start().waitFor();
                } catch (Exception ignored) {
                }
            }));
        }
    }

    /** The linked pupil's preferences as login saves them (member M001, pupil P001 in C001). */
    @Before
    public void loggedIn() {
        // Flat key/value pairs: even indexes are preference keys and odd ones are their values,
        // and the loop saves them two at a time.
        String[] prefs = { "id", "M001", "username", "M001", "pwd", Globals.CHAT_PASSWORD, "lkass_account", "李小明家长",
                "school_id", "SC001", "student_grade", "nj_03", "student_bclass", "bj_01" };
        for (int i = 0; i < prefs.length; i += 2)
            SharedPreferencesInfo.saveTagString(ctx, prefs[i], prefs[i + 1]);
    }

    @After
    public void close() throws Exception {
        // Null when the test never went online.
        if (service != null)
            service.destroy();
        if (teacher != null) {
            // Disconnect runs on its own thread and is waited on for at most 5 s, so a slow
            // disconnect cannot hold up the next test.
            XMPPConnection t = teacher;
            Thread bye = new Thread(t::disconnect);
            bye.start();
            bye.join(5000);
        }
    }

    /**
     * Each round idles the main looper and sleeps 50 ms, for 200 rounds, so a condition gets about
     * 10 s plus the looper's work. The final assert reports a timeout as a failure.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The parent online through MsfService, and the teacher's own client. */
    private void online(String teacherId) throws Exception {
        // Only create() is called on the service; authentication of AppManager's static connection
        // is then awaited rather than assumed.
        service = Robolectric.buildService(MsfService.class).create();
        await(() -> AppManager.xmppConnection.isAuthenticated());
        // The teacher connects only after the parent is online, so whatever the teacher sends has
        // someone to receive it.
        teacher = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", Globals.CHAT_PORT, Globals.CHAT_DOMAIN));
        teacher.connect();
        teacher.login(teacherId, Globals.CHAT_PASSWORD, "desk");
        // The listener is added after login, so a message reaching the teacher before this line is
        // not queued.
        teacher.addPacketListener(p -> toTeacher.add((Message) p), new PacketTypeFilter(Message.class));
    }

    private void teacherSays(String name, String type, String body) {
        // Addressed to the parent's JID, M001 on the chat domain.
        Message m = new Message("M001@" + Globals.CHAT_DOMAIN, Message.Type.chat);
        // The subject joins sender name, timestamp and message type with 卍. The reply check below
        // expects the app's own messages in the same three-part form.
        m.setSubject(name + "卍2024-05-06 08:00:00卍" + type);
        m.setBody(body);
        teacher.sendPacket(m);
    }

    private Message teacherGets() throws InterruptedException {
        // Each round idles the main looper so the app can move its send along, then waits up to 50
        // ms on the queue. After 200 empty rounds it returns null.
        Message m = null;
        for (int i = 0; i < 200 && m == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            m = toTeacher.poll(50, TimeUnit.MILLISECONDS);
        }
        return m;
    }

    /**
     * A fragment needs a host: an empty FragmentActivity gets the fragment in its content view.
     * Pending transactions run at once and the looper is idled, so the fragment's view exists on
     * return.
     */
    private static FragmentActivity host(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps row `position` (after the list's header) and returns the row view. */
    private static View tap(ListView list, int position) {
        // getView builds a fresh row with no convert view, and performItemClick hands that row to
        // the click listener, with the position also used as id. Position 0 is the header, so the
        // first teacher is at 1.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        return row;
    }

    @Test
    public void teacherListCallsTextsAndOpensChat() throws Exception {
        FragmentActivity activity = host(new MessageFragmrnt());
        ListView list = (ListView) activity.findViewById(R.id.teacher_listview);
        await(() -> list.getAdapter().getCount() == 4 + 2); // T001-T004 of C001, header and footer

        // The first teacher after the header.
        View wang = tap(list, 1);
        assertEquals("王芳", text(wang, R.id.teacher_name));
        // The row's three buttons (dial, SMS, chat) are each checked by the intent they start.
        wang.findViewById(R.id.child_note_cons_c_ll1).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals(Uri.parse("tel:13912340001"), call.getData());
        wang.findViewById(R.id.child_note_cons_c_ll2).performClick();
        assertEquals(Uri.parse("smsto:13912340001"), shadowOf(activity).getNextStartedActivity().getData());
        wang.findViewById(R.id.child_note_cons_c_ll3).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatsActivity.class.getName(), chat.getComponent().getClassName());
        // The chat id is the lower-case teacher id at the chat domain.
        assertEquals("t001@" + Globals.CHAT_DOMAIN, chat.getStringExtra("id"));

        View li = tap(list, 2); // 李强 has no phone number
        li.findViewById(R.id.child_note_cons_c_ll1).performClick();
        // Without a number no activity starts; a toast shows instead, read from the tv_toast of
        // its custom view.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.cannot_find_phoe),
                text(ShadowToast.getLatestToast().getView(), R.id.tv_toast));
    }

    @Test
    public void teacherMessageIsStoredListedAndShown() throws Exception {
        // The notification shows the message arrived. It must then be stored unread, listed in
        // NewsFragment, and marked read once the chat opens.
        online("T001");
        teacherSays("王芳", "msg_type_text", "明天带尺子[f002]");
        ChatMsgDao dao = new ChatMsgDao(ctx);
        ShadowNotificationManager notices = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE));
        await(() -> notices.size() == 1);
        assertEquals(1, dao.queryAllNotReadCount());
        Notification notice = notices.getAllNotifications().get(0);
        // The notification's intent carries notify_fromId, the teacher's chat id as Globals.chatId
        // builds it.
        assertEquals(Globals.chatId("T001"), shadowOf(notice.contentIntent).getSavedIntent().getStringExtra("notify_fromId"));

        FragmentActivity activity = host(new NewsFragment());
        ListView sessions = (ListView) activity.findViewById(R.id.news_msg_listview);
        View row = tap(sessions, 1);
        assertEquals("王芳", text(row, R.id.session_name));
        assertEquals("明天带尺子[f002]", text(row, R.id.session_content));
        // Unread shows 1 before the chat opens, and opening ChatsActivity from the tapped session
        // brings the unread count to 0.
        assertEquals("1", text(row, R.id.session_unread));

        Intent open = shadowOf(activity).getNextStartedActivity();
        Activity chat = Robolectric.buildActivity(ChatsActivity.class, open).setup().get();
        ListView msgs = (ListView) chat.findViewById(R.id.chat_list);
        TextView content = (TextView) msgs.getAdapter().getView(0, null, msgs).findViewById(R.id.chat_content);
        // The [f002] code loses its brackets and gains a trailing space, and the text carries one
        // ImageSpan.
        assertEquals("明天带尺子f002 ", content.getText().toString());
        assertEquals(1, ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class).length);
        assertEquals(0, dao.queryAllNotReadCount());
    }

    @Test
    public void replyAndPictureReachTheTeacher() throws Exception {
        // The sent text must reach the teacher's client. Its subject holds the parent's
        // lkass_account name, a send-time timestamp matched only by pattern, and the text type.
        online("T003");
        Intent open = new Intent(ctx, ChatsActivity.class).putExtra("id", Globals.chatId("T003")).putExtra("name", "陈静");
        Activity chat = Robolectric.buildActivity(ChatsActivity.class, open).setup().get();

        ((TextView) chat.findViewById(R.id.chat_input)).setText("收到，谢谢老师");
        // Clicking send must deliver the text already typed into chat_input.
        chat.findViewById(R.id.chat_send).performClick();
        Message reply = teacherGets();
        assertEquals("收到，谢谢老师", reply.getBody());
        assertTrue(reply.getSubject(), reply.getSubject().matches("李小明家长卍\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d卍msg_type_text"));

        // A short file whose bytes are compared whole after the upload and download.
        File picture = File.createTempFile("pic", ".png");
        byte[] bytes = { (byte) 0x89, 'P', 'N', 'G', 7, 7, 7 };
        Files.write(picture.toPath(), bytes);
        chat.findViewById(R.id.chat_pic).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivity();
        assertEquals(PhotoWallActivity.class.getName(), pick.getComponent().getClassName());
        java.util.ArrayList<String> chosen = new java.util.ArrayList<>();
        chosen.add(picture.getPath());
        // The picker's result is handed back by hand under seleImg. The body then has to be a URL
        // under FILE_URL that serves the same bytes.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("seleImg", chosen));
        Message img = teacherGets();
        assertTrue(img.getSubject().endsWith("卍msg_type_img"));
        assertTrue(img.getBody(), img.getBody().startsWith(Globals.FILE_URL));
        try (InputStream in = new URL(img.getBody()).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
        ChatMsgDao dao = new ChatMsgDao(ctx); // both sent, kept with the conversation
        // Teacher id comes first although the parent sent both messages, so the lookup covers the
        // conversation in both directions.
        assertEquals(2, dao.queryMsg(Globals.chatId("T003"), Globals.chatId("M001"), 0).size());
    }

    @Test
    public void deletingASessionRemovesItsMessages() throws Exception {
        // An image message whose body is a URL.
        online("T004");
        teacherSays("周涛", "msg_type_img", "http://127.0.0.1:18080/head/t001.png");
        ChatMsgDao dao = new ChatMsgDao(ctx);
        String from = Globals.chatId("T004"), me = Globals.chatId("M001");
        await(() -> dao.queryMsg(from, me, 0).size() == 1);

        FragmentActivity activity = host(new NewsFragment());
        ListView sessions = (ListView) activity.findViewById(R.id.news_msg_listview);
        View row = sessions.getAdapter().getView(1, null, sessions);
        // An image message is listed as [图片] in the session row, not as its URL.
        assertEquals("[图片]", text(row, R.id.session_content));
        // Long-clicking the session opens a dialog whose first item deletes it. Afterwards no
        // messages remain for that pair and the empty-list view shows.
        sessions.getOnItemLongClickListener().onItemLongClick(sessions, row, 1, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, dao.queryMsg(from, me, 0).size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nothing_all_msg_newfrag).getVisibility());
    }

    /** The chat with 王芳 (T001) holding these messages from her, each {type, content, bak2}. */
    private ListView chatWith(String[]... msgs) {
        // Messages go straight into ChatMsgDao, already read and with a fixed date, so no server
        // is needed. bak2 is null for a location and a length such as 3" for voice. The chat then
        // lists them from position 0.
        ChatMsgDao dao = new ChatMsgDao(ctx);
        for (String[] m : msgs) {
            MsgBody b = new MsgBody();
            b.setFromUser(Globals.chatId("T001"));
            b.setToUser(Globals.chatId("M001"));
            b.setType(m[0]);
            b.setContent(m[1]);
            b.setBak2(m[2]);
            b.setDate("2024-05-06 08:00:00");
            b.setIsReaded("1");
            dao.insert(b);
        }
        Intent open = new Intent(ctx, ChatsActivity.class).putExtra("id", Globals.chatId("T001")).putExtra("name", "王芳");
        return (ListView) Robolectric.buildActivity(ChatsActivity.class, open).setup().get().findViewById(R.id.chat_list);
    }

    @Test
    public void locationRowShowsTheSentPlace() {
        // Location content is two comma-separated numbers.
        ListView msgs = chatWith(new String[] { "msg_type_location", "121.47,31.23", null });
        // Clicking the row's image starts an activity whose url list holds a map URL with center=
        // set to that pair.
        msgs.getAdapter().getView(0, null, msgs).findViewById(R.id.chat_img).performClick();
        Intent map = shadowOf((Activity) msgs.getContext()).getNextStartedActivity();
        assertTrue(map.getStringArrayListExtra("url").get(0).contains("center=121.47,31.23&"));
    }

    @Test
    public void voicePlaysAgainAfterAClipFails() {
        List<MediaPlayer> players = new ArrayList<>();
        // Each MediaPlayer the app creates is recorded. Calls in a wrong state are emulated rather
        // than thrown.
        ShadowMediaPlayer.setCreateListener((p, s) -> {
            players.add(p);
            s.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // as a device does
        });
        // Both clip paths are registered with a 3000 ms duration so the shadow can prepare them.
        String[] clips = { "/tmp/k12-voice-1.amr", "/tmp/k12-voice-2.amr" };
        for (String clip : clips)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ListView msgs = chatWith(new String[] { "msg_type_voice", clips[0], "3\"" }, new String[] { "msg_type_voice", clips[1], "3\"" });
        // The player created when the chat opened; the test expects both clips to play through it.
        MediaPlayer player = players.get(0);
        msgs.getAdapter().getView(0, null, msgs).findViewById(R.id.recorder_length_voice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
        // the clip fails: the player is in its error state when it calls the error listener
        shadowOf(player).setState(ShadowMediaPlayer.State.ERROR);
        // Robolectric keeps the listener in a private field, so the test fires it itself with the
        // player already in ERROR.
        ReflectionHelpers.<MediaPlayer.OnErrorListener>getField(shadowOf(player), "errorListener")
                .onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // The second clip must play on the same player, so the error path has to leave it usable.
        msgs.getAdapter().getView(1, null, msgs).findViewById(R.id.recorder_length_voice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
    }

    @Test
    public void recycledPhotoRowShowsItsOwnSelection() throws Exception {
        // Two MediaStore rows, so the photo wall has two items.
        for (String name : new String[] { "a.jpg", "b.jpg" }) { // two photos on the device
            ContentValues photo = new ContentValues();
            photo.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            photo.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/");
            photo.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            ctx.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
        }
        Activity wall = Robolectric.buildActivity(PhotoWallActivity.class).setup().get();
        GridView grid = (GridView) wall.findViewById(R.id.gridView);
        // The adapter appears only once the photos have been read.
        await(() -> grid.getAdapter() != null);
        View row = grid.getAdapter().getView(0, null, grid);
        grid.performItemClick(row, 0, 0); // selects the first photo
        // One row view is reused for positions 0 and 1. The second call must hide the tick, so
        // selection follows the position, not what the reused view last showed.
        assertEquals(View.VISIBLE, grid.getAdapter().getView(0, row, grid).findViewById(R.id.iv_select).getVisibility());
        assertEquals(View.GONE, grid.getAdapter().getView(1, row, grid).findViewById(R.id.iv_select).getVisibility());
    }

    @Test
    public void confirmBeforeThePhotosAreReadDoesNothing() throws Exception {
        // Every pool thread is parked on the latch, so the wall's photo read queued behind them
        // cannot run while confirm is clicked.
        CountDownLatch busy = new CountDownLatch(1);
        for (int i = 0; i < ThreadPool.getInstance().getThreadNumber(); i++) // the photos are read after these
            ThreadPool.getInstance().execute(() -> {
                try {
                    busy.await();
                } catch (InterruptedException ignored) {
                }
            });
        try {
            Activity wall = Robolectric.buildActivity(PhotoWallActivity.class).setup().get();
            wall.findViewById(R.id.btn_cfm).performClick();
            // With no photos read, confirm must leave the wall open.
            assertFalse(wall.isFinishing());
        } finally {
            // Released in finally, so a failed assert does not leave the shared pool blocked for
            // later tests.
            busy.countDown();
        }
    }

    @Test
    public void theSessionListReloadsOnceAfterItsViewIsRebuilt() {
        // Detach and attach rebuild the fragment's view.
        NewsFragment news = new NewsFragment();
        FragmentActivity activity = host(news);
        activity.getSupportFragmentManager().beginTransaction().detach(news).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.getSupportFragmentManager().beginTransaction().attach(news).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        // Exactly one receiver for the add-friend action must remain after the rebuild.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent("com.android.qq.addfriend")).size());
    }

    @Test
    public void aReconnectThatFindsNoServerTriesAgain() throws Exception {
        // Nothing listens on port 1. connectionClosed is called directly on the listener to start
        // a reconnect.
        AppManager.xmppConnection = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 1, Globals.CHAT_DOMAIN));
        new CheckConnectionListener(Robolectric.buildService(MsfService.class).get()).connectionClosed();
        // Wait past the first failed try, so the connection swapped in next is what a later try
        // meets.
        Thread.sleep(3000); // the try 2 s after the close finds nothing on port 1; the server is back after it
        XMPPConnection back = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", Globals.CHAT_PORT, Globals.CHAT_DOMAIN));
        // The listener's later try is expected to pick up this connection from AppManager and log
        // it in.
        AppManager.xmppConnection = back;
        try {
            await(back::isAuthenticated);
        } finally {
            // Disconnect runs on its own thread and is not waited for.
            new Thread(back::disconnect).start();
        }
    }
}

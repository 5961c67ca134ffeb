/*
 * Exercises the app's request calls end to end against a local SchoolServer started once for the
 * class: login, SMS-code registration, head upload and a reply that is an HTML page. Each call
 * hands an Answer to WebServiceIf, and Answer.await runs the Robolectric main looper until Volley
 * delivers to onResponse or onErrorResponse, so tests read ok or error only after await. Tests
 * share the server's state: a member registered in one call is then found by the login helper, and
 * htmlNext is called before a login so that the login ends in the error callback.
 */
package com.miritix.k12.network.v1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.miritix.k12.Globals;
import com.miritix.k12.interfaces.ResultInterface;
import com.miritix.k12.network.v1.protocol.RequestBody;
import com.miritix.k12.server.SchoolServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** The request layer (WebServiceIf → VolleyRequest, encrypted) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceIfTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        SchoolServer.start();
    }

    /** Collects the callback, waiting on the main looper where Volley delivers (10 s at most). */
    static class Answer implements ResultInterface<JSONObject> {
        /**
         * At most one of these is expected to be set per call; both stay null if nothing arrives
         * within the wait.
         */
        JSONObject ok, error;

        public void onResponse(JSONObject response) {
            ok = response;
        }

        public void onErrorResponse(JSONObject errorMsg) {
            error = errorMsg;
        }

        Answer await() throws InterruptedException {
            // 200 rounds with a 50 ms sleep give the 10 s cap. The loop stops as soon as either
            // callback has fired. On timeout it returns with both fields null, so the caller's
            // assertNotNull fails instead of the test hanging.
            for (int i = 0; i < 200 && ok == null && error == null; i++) {
                // Volley posts its delivery to the main looper, which Robolectric runs only when
                // it is idled here; without this step the callbacks would never run.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            return this;
        }
    }

    /**
     * Takes the arguments as key, value, key, value; an odd count throws
     * ArrayIndexOutOfBoundsException when it reads the value for the last key.
     */
    static RequestBody body(String... kv) {
        RequestBody body = new RequestBody();
        for (int i = 0; i < kv.length; i += 2)
            body.put(kv[i], kv[i + 1]);
        return body;
    }

    /**
     * Returns the success payload when ok is true and the error payload otherwise, after asserting
     * that the expected one arrived.
     */
    private JSONObject login(String phone, String password, boolean ok) throws Exception {
        Answer a = new Answer();
        WebServiceIf.login(ctx, body("phone", phone, "password", password), a);
        a.await();
        assertNotNull(ok ? a.ok : a.error);
        return ok ? a.ok : a.error;
    }

    @Test
    public void loginChecksThePassword() throws Exception {
        assertEquals("M001", login("13800138000", "123456", true).getString("id"));
        JSONObject error = login("13800138000", "1234567", false);
        assertEquals("0", error.getString("ret"));
        assertEquals("密码错误", error.getString("errMsg"));
    }

    @Test
    public void registerPassesOnlyWithTheSmsCode() throws Exception {
        String phone = "13712340000";
        Answer sms = new Answer();
        WebServiceIf.registerValidCode(ctx, body("phone", phone), sms);
        String code = sms.await().ok.getString("code");
        // Builds a code that is certain to differ but still has six digits: 123456 becomes 123457,
        // and 999999 wraps to 000000.
        String wrong = String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);

        Answer refused = new Answer();
        WebServiceIf.register(ctx, body("phone", phone, "password", "abc123", "code", wrong), refused);
        assertNull(refused.await().ok);
        assertEquals("验证码错误", refused.error.getString("errMsg"));

        Answer done = new Answer();
        WebServiceIf.register(ctx, body("phone", phone, "password", "abc123", "code", code), done);
        String id = done.await().ok.getString("id");
        // The id returned by registration must match the one that the new phone and password log
        // in with.
        assertEquals(id, login(phone, "abc123", true).getString("id"));
    }

    @Test
    public void savedHeadIsServed() throws Exception {
        File head = File.createTempFile("head", ".png");
        // A PNG signature followed by arbitrary bytes; the test checks that the server serves back
        // exactly these bytes, not that they decode as an image.
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, (byte) 0xFF};
        Files.write(head.toPath(), bytes);
        Answer saved = new Answer();
        WebServiceIf.saveHead(ctx, head, body("memberId", "M002"), saved);
        assertNotNull(saved.await().ok);

        // This login must give member M002's record, whose head was just saved; its head path is
        // then appended to SERVER_URL and fetched directly.
        String path = login("13800138001", "123456", true).getString("head");
        try (InputStream in = new URL(Globals.SERVER_URL + path).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void anHtmlPageInsteadOfAnAnswerIsAnError() throws Exception {
        SchoolServer.htmlNext("IF00010001");
        Answer a = new Answer();
        WebServiceIf.login(ctx, body("phone", "13800138000", "password", "123456"), a);
        a.await();
        assertNull(a.ok);
        // A reply that is not JSON reaches onErrorResponse, with Volley's error text under the
        // VolleyError key.
        assertNotNull(a.error.getString("VolleyError"));
    }
}

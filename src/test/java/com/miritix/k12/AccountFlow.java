package com.miritix.k12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.miritix.k12.activty.LoginActivity;
import com.miritix.k12.interfaces.ResultInterface;
import com.miritix.k12.network.v1.WebServiceIf;
import com.miritix.k12.network.v1.protocol.RequestBody;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps the account tests share: typing, toasts, confirm dialogs, waiting for the next screen. */
public class AccountFlow {

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for the toast with this text (the server's answer may come first). */
    public static void toast(String text) throws Exception {
        // Only the latest toast is checked, read from its tv_toast view. A matching toast that has
        // been followed by another will not match.
        UiWait.until(() -> {
            Toast t = ShadowToast.getLatestToast();
            return t != null && text.equals(((TextView) t.getView().findViewById(R.id.tv_toast)).getText().toString());
        });
    }

    public static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog must be showing; its positive button is then clicked.
        assertEquals(true, d.isShowing());
        d.findViewById(R.id.btn_positive).performClick();
    }

    /** The screen the app starts last, once it is the expected one (after the server's answer). */
    public static Intent next(Activity a, Class<?> expected) throws Exception {
        // Peeking leaves the intent queued until the expected class appears; then it is taken off,
        // so each call consumes one started screen.
        UiWait.until(() -> shadowOf(a).peekNextStartedActivity() != null
                && expected.getName().equals(shadowOf(a).peekNextStartedActivity().getComponent().getClassName()));
        return shadowOf(a).getNextStartedActivity();
    }

    /** Logs in on the login screen; returns the screen it opens (its keys are then saved). */
    public static Intent login(String phone, String password, Class<?> expected) throws Exception {
        // setup() runs the activity through create, start and resume so its views exist before
        // typing.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.user_phone_num, phone);
        type(login, R.id.user_passworld, password);
        login.findViewById(R.id.loginBtn).performClick();
        return next(login, expected);
    }

    /** A new member without a pupil, made with the code the stand-in sends; returns its id. */
    public static String newMember(String phone, String password) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        RequestBody body = new RequestBody();
        body.put("phone", phone);
        // The code comes from the first call's answer; the second call registers with the phone,
        // code and password.
        body.put("code", call(ctx, "code", body, true).getString("code"));
        body.put("password", password);
        return call(ctx, "id", body, false).getString("id");
    }

    private static JSONObject call(Context ctx, String key, RequestBody body, boolean code) throws Exception {
        // A one-element array lets the anonymous callback set the answer. Error answers are stored
        // the same way.
        JSONObject[] answer = new JSONObject[1];
        ResultInterface<JSONObject> back = new ResultInterface<JSONObject>() {
            public void onResponse(JSONObject response) {
                answer[0] = response;
            }

            public void onErrorResponse(JSONObject error) {
                answer[0] = error;
            }
        };
        // code chooses which request is sent: the validation-code request or the registration.
        if (code)
            WebServiceIf.registerValidCode(ctx, body, back);
        else
            WebServiceIf.register(ctx, body, back);
        // Waits for either callback. The key must be present, so an answer without it fails the
        // test.
        UiWait.until(() -> answer[0] != null);
        assertNotNull(answer[0].getString(key));
        return answer[0];
    }
}

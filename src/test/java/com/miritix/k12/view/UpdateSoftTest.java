/*
 * Checks the update flow against SchoolServer. confirmUpdate fetches the version info, maps it
 * into LastVerInfo, prefixes FILE_URL to its update address, and requires UpdateSoft.checkVersion
 * to return true. Clicking the prompt's positive button must then replace the prompt with a
 * DownLoadDialog. One test lets the download run until the install intent starts; the other
 * cancels it and checks that the stop callback ran and that no installer started.
 */
package com.miritix.k12.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.miritix.k12.Globals;
import com.miritix.k12.R;
import com.miritix.k12.UiWait;
import com.miritix.k12.custom.DownLoadDialog;
import com.miritix.k12.interfaces.ResultInterface;
import com.miritix.k12.model.LastVerInfo;
import com.miritix.k12.network.v1.WebServiceIf;
import com.miritix.k12.network.v1.protocol.RequestBody;
import com.miritix.k12.server.SchoolServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/**
 * The version check as MainActivity makes it (its request, its update address) and the update it
 * starts: the prompt, the download of the server's file, the hand-off to the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateSoftTest {
    private Activity main;
    /**
     * Set by the callback handed to UpdateSoft; only the cancel path is expected to set it.
     */
    private boolean stopped;

    @BeforeClass
    public static void server() throws Exception {
        SchoolServer.start();
    }

    /** Asks the server for the latest version, lets UpdateSoft check it and confirms its prompt. */
    private void confirmUpdate() throws Exception {
        main = Robolectric.buildActivity(Activity.class).setup().get();
        RequestBody body = new RequestBody();
        body.put(Globals.SOFT_UPDATE_KEY, Globals.SOFT_UPDATE_VALUE);
        // A one-element array lets the anonymous callback store the response, because it cannot
        // assign a local variable of the enclosing method.
        final JSONObject[] latest = new JSONObject[1];
        WebServiceIf.getVersionInfo(main, body, new ResultInterface<JSONObject>() {
            public void onResponse(JSONObject response) {
                latest[0] = response;
            }

            public void onErrorResponse(JSONObject errorMsg) {
            }
        });
        UiWait.until(() -> latest[0] != null);
        LastVerInfo info = JSON.toJavaObject(latest[0], LastVerInfo.class);
        // The update address from the server is appended to FILE_URL before UpdateSoft sees it, so
        // the download is taken from that server.
        info.setUpdateUrl(Globals.FILE_URL + info.getUpdateUrl());
        // True here means the server's version counts as newer and the prompt is now the latest
        // dialog.
        assertTrue(new UpdateSoft(main, info, () -> stopped = true).checkVersion());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DownLoadDialog);
    }

    @Test
    public void downloadsTheUpdateAndStartsTheInstaller() throws Exception {
        confirmUpdate();
        UiWait.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // The file must hold exactly the server's content, which proves the bytes were fetched and
        // saved, not merely that an intent went out.
        assertEquals("k12 parent app 1.1.0", new String(Files.readAllBytes(apk.toPath())));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A finished download closes its dialog without calling the stop callback.
        assertFalse(stopped);
    }

    @Test
    public void cancelStopsTheDownload() throws Exception {
        confirmUpdate();
        Dialog progress = ShadowDialog.getLatestDialog();
        progress.findViewById(R.id.btn_cancel).performClick();
        assertFalse(progress.isShowing());
        assertTrue(stopped);
        // About one second of looper idling gives any download still running time to finish and
        // start the installer; after a cancel, none may start.
        for (int i = 0; i < 20; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}

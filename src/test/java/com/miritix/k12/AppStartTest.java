package com.miritix.k12;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.miritix.k12.db.DictionariesCacheDao;
import com.miritix.k12.manager.SubjectManager;
import com.miritix.k12.server.SchoolServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start (AppManager) loads the server's dictionary, which "my info" and the grades read. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void server() throws Exception {
        // The dictionary request made at app start needs the server listening before the first
        // test runs.
        SchoolServer.start();
    }

    @Test
    public void startFillsTheDictionary() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        DictionariesCacheDao dao = DictionariesCacheDao.getInstance(app);
        // Polls up to 200 times with a 50 ms sleep, about 10 s in all, because the start loads the
        // dictionary asynchronously; an immediate read would see null.
        for (int i = 0; i < 200 && dao.getDictionariesCache("nj_03", true) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("三年级", dao.getDictionariesCache("nj_03", true));
        assertEquals("女", dao.getDictionariesCache("xb_02", true));
        // course codes come from the dictionary too: the grade tabs' icons are keyed by them
        assertEquals("yuwen", SubjectManager.getInstance().initParseForSQL(app).getString("kc_01"));
    }
}

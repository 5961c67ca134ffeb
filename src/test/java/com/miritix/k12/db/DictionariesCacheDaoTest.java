/*
 * Checks that DictionariesCacheDao stores a name and code pair once and finds it both ways: by
 * code with true it gives the name, by name with false it gives the code, and an unknown code
 * gives null.
 */
package com.miritix.k12.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The dictionary that grades and "my info" read: codes to names and back. */
@RunWith(RobolectricTestRunner.class)
public class DictionariesCacheDaoTest {

    @Test
    public void savesOnceAndLooksUpBothWays() {
        DictionariesCacheDao dao = new DictionariesCacheDao(RuntimeEnvironment.getApplication());
        dao.saveDictionariesCache("语文", "kc_01", "1");
        // The same pair saved twice must still leave one row for kc_01.
        dao.saveDictionariesCache("语文", "kc_01", "1");
        dao.saveDictionariesCache("数学", "kc_02", "1");

        assertEquals("语文", dao.getDictionariesCache("kc_01", true));
        assertEquals("kc_02", dao.getDictionariesCache("数学", false));
        assertNull(dao.getDictionariesCache("kc_99", true));
        // Reads the table through its own DBHelper so the row count does not rest on the DAO.
        SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        Cursor rows = db.rawQuery("select * from dictionariesCache where dcode=?", new String[]{"kc_01"});
        assertEquals(1, rows.getCount());
        rows.close();
        db.close();
        dao.closeDB();
    }
}

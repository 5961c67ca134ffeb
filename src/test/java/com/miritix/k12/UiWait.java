package com.miritix.k12;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Runs the main looper (where Volley, image loading and downloads deliver) until a condition holds, 10 s at most. */
public class UiWait {
    public static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Checked once more after the loop, so a condition met in the last round still passes and
        // a timeout fails the test.
        assertTrue(done.call());
    }
}

/*
 * The start, the host's part (stands in for a device's launcher): run under Robolectric by
 * `mvn -q -Pstart`. It starts the school server stand-in, tells whether the chat server is up
 * (the app's chat service then connects to it), launches the activity the manifest names as
 * launcher through the Application, prints the texts of its screen and draws it to
 * target/start.png. It is not a test; no plain `mvn test` runs it.
 */
package com.miritix.k12.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.miritix.k12.Globals;
import com.miritix.k12.server.SchoolServer;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** Before the Application starts: it loads the dictionary from the server at once. */
    @BeforeClass
    public static void server() throws Exception {
        SchoolServer.start();
    }

    @Test
    public void start() throws Exception {
        System.out.println("School server stand-in: http://127.0.0.1:" + SchoolServer.PORT + "/");
        System.out.println("Chat server " + Globals.CHAT_HOST + ":" + Globals.CHAT_PORT + ": "
                + (chatUp() ? "up" : "not running (chat stays offline)"));

        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Robolectric runs the main looper only when it is idled, unlike a device, where it runs
        // on its own. These 20 rounds of 50 ms give the start's requests about one second.
        // Anything posted to the main looper after that is not in the printout or in
        // target/start.png.
        for (int i = 0; i < 20; i++) { // let the start's requests (the dictionary) come back
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("Launcher: " + launch.getComponent().getClassName());
        View root = activity.getWindow().getDecorView();
        print(root);
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen drawn to target/start.png");
    }

    private static boolean chatUp() {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(Globals.CHAT_HOST, Globals.CHAT_PORT), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Texts of the visible views in layout order; an empty field shows its hint. */
    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            boolean hint = t instanceof EditText && t.getText().length() == 0;
            CharSequence text = hint ? t.getHint() : t.getText();
            if (text != null && text.length() > 0)
                System.out.println("  [" + v.getClass().getSimpleName() + "] " + (hint ? "(" + text + ")" : text));
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                print(((ViewGroup) v).getChildAt(i));
    }
}

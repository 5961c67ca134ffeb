/*
 * Drives the head-photo crop flow in Robolectric. A fragment hosted in a FragmentActivity starts
 * the album pick and then Crop's screen, and the test builds CropImageActivity from the captured
 * intent. Clicking crop_done must finish the screen with RESULT_OK and an output that BitmapUtil
 * reads as a 160 by 160 bitmap and saves as a PNG. A file that is not an image must end the screen
 * with Crop.RESULT_ERROR. NATIVE graphics mode makes bitmaps hold real decoded pixels, so their
 * sizes can be checked.
 */
package com.miritix.k12.utils.imgCut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.miritix.k12.Globals;
import com.miritix.k12.R;
import com.miritix.k12.utils.networkImgLoader.BitmapUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * The head photo as UserCenterFragment crops it: album pick (9162), then Crop with a square
 * (6709), then its handler reads the output with BitmapUtil and saves the head PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropTest {
    private FragmentActivity host;
    private IntentForResult started;

    /** Starts the crop screen from a fragment the way UserCenterFragment.beginCrop does. */
    private CropImageActivity crop(File picked) {
        // The fragment needs a host with a fragment manager; executePendingTransactions attaches
        // it at once, so its activity starts go through host and show up on host's shadow.
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment me = new Fragment();
        host.getSupportFragmentManager().beginTransaction().add(me, "me").commit();
        host.getSupportFragmentManager().executePendingTransactions();
        Crop.pickImage(me);
        IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // A support Fragment's request code carries the fragment's index in its upper 16 bits, so
        // only the low 16 bits are compared with 9162.
        assertEquals(9162, pick.requestCode & 0xffff);

        Uri output = Uri.fromFile(new File(new File(Globals.HEAD_SAVE_DIR, "headTemp"), "Temp_1"));
        // The parent folder is created first because the crop writes its output file into it.
        new File(output.getPath()).getParentFile().mkdirs();
        new Crop(Uri.fromFile(picked)).output(output).setCropType(false).start(me);
        started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(6709, started.requestCode & 0xffff);
        return Robolectric.buildActivity(CropImageActivity.class, started.intent).setup().get();
    }

    @Test
    public void albumPictureBecomesASquareHead() throws Exception {
        File photo = File.createTempFile("album", ".png");
        // A 300 by 200 source is not square, so a 160 by 160 result shows that the crop both
        // squared and scaled it.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", photo);
        CropImageActivity screen = crop(photo);
        screen.findViewById(R.id.crop_done).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(FragmentActivity.RESULT_OK, shadowOf(screen).getResultCode());

        Bitmap head = BitmapUtil.getPathBitmap(host, Crop.getOutput(shadowOf(screen).getResultIntent()));
        assertEquals(160, head.getWidth());
        assertEquals(160, head.getHeight());
        // Reading the saved file back with ImageIO checks that a valid 160-wide PNG was written to
        // disk, not only that the bitmap was right in memory.
        assertEquals(160, ImageIO.read(new File(BitmapUtil.saveToLocalPNG(head))).getWidth());
    }

    @Test
    public void notAPictureIsAnError() throws Exception {
        File text = File.createTempFile("album", ".txt");
        Files.write(text.toPath(), "no picture".getBytes());
        CropImageActivity screen = crop(text);
        // No click is needed: the screen finishes on its own once it fails to load the text file.
        assertTrue(screen.isFinishing());
        assertEquals(Crop.RESULT_ERROR, shadowOf(screen).getResultCode());
    }
}

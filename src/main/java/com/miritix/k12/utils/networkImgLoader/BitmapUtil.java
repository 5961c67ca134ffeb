/*
 * Reads a bitmap from a content Uri, and saves a bitmap as a PNG named by the current time under
 * Globals.HEAD_SAVE_DIR. Reading throws FileNotFoundException when the Uri cannot be opened, while
 * saving signals failure by returning null.
 */
package com.miritix.k12.utils.networkImgLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.miritix.k12.Globals;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 头像图片的读取与保存
 */
public class BitmapUtil {

    /** 读出 uri 指向的图片；无法解码时为 null */
    public static Bitmap getPathBitmap(Context context, Uri uri) throws FileNotFoundException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            // Decodes at full size with no sampling.
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                // An error while closing is ignored, so the bitmap already decoded is still
                // returned.
                in.close();
            } catch (IOException e) {
            }
        }
    }

    /** 把图片存成 Globals.HEAD_SAVE_DIR 下的 PNG，返回文件路径；失败为 null */
    public static String saveToLocalPNG(Bitmap bitmap) {
        // Named by the time in milliseconds, so saves made in different milliseconds get different
        // files.
        File file = new File(Globals.HEAD_SAVE_DIR, "head_" + System.currentTimeMillis() + ".png");
        // The result of mkdirs is not checked, so a directory that cannot be made shows up as the
        // IOException from opening the stream.
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality value of 100 has no effect here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            return file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}

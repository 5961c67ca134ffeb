/*
 * A lazily created singleton that builds its base with 8 and Type.LIFO. It supplies
 * getBitmapByAsync, which decodes a file path with a power-of-two sample size chosen from maxSize.
 * The first decode reads only the bounds, and the second decodes the pixels.
 */
package com.miritix.k12.utils.loadLocalImg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 本地相册缩略图加载：按最大边长抽样解码文件，其余（缓存、队列、线程）由 ImageLoader 完成。
 */
public class ImageLocalLoader extends ImageLoader {

    private static ImageLocalLoader mInstance;

    private ImageLocalLoader() {
        super(8, Type.LIFO);
    }

    public static synchronized ImageLocalLoader getInstance() {
        if (mInstance == null) {
            mInstance = new ImageLocalLoader();
        }
        return mInstance;
    }

    @Override
    protected Bitmap getBitmapByAsync(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int side = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        // Doubles only while half the current result would still reach maxSize, so the decoded
        // side stays at or above maxSize. Example: side 3000 with maxSize 400 gives 4, for a 750px
        // side. A maxSize of 0 or less decodes at full size.
        while (maxSize > 0 && side / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}

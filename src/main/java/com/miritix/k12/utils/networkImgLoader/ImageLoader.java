/*
 * A singleton wrapper around Universal Image Loader's global instance. The first getInstance call
 * fixes the thread count and queue order, and the first loadImage call uses them to initialize the
 * library. Every display then uses the same options: caching in memory and on disk, and honoring
 * EXIF orientation.
 */
package com.miritix.k12.utils.networkImgLoader;

import android.net.Uri;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

/**
 * 头像等图片的异步加载（网络地址或本地文件），交给 Universal Image Loader 完成：
 * 内存、磁盘缓存，控件复用时只显示最后请求的图片。
 */
public class ImageLoader {

    /**
     * Maps to the library's queue order, where LIFO serves the newest request first.
     */
    public enum Type {
        FIFO, LIFO
    }

    private static ImageLoader mInstance;
    private final int mThreadCount;
    private final Type mType;
    private final DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

    private ImageLoader(int threadCount, Type type) {
        mThreadCount = threadCount;
        mType = type;
    }

    /**
     * The arguments count only on the first call, and later calls return the existing instance
     * unchanged.
     */
    public static synchronized ImageLoader getInstance(int threadCount, Type type) {
        if (mInstance == null) {
            mInstance = new ImageLoader(threadCount, type);
        }
        return mInstance;
    }

    /**
     * @param isFromNet true：path 是网址；false：path 是本地文件路径
     */
    public void loadImage(String path, ImageView imageView, boolean isFromNet) {
        com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // The library is initialized only once per process. If it was already initialized
        // elsewhere, mThreadCount and mType are never applied.
        if (!loader.isInited()) {
            // Passes the application context, so the library keeps no reference to the view's
            // activity.
            loader.init(new ImageLoaderConfiguration.Builder(imageView.getContext().getApplicationContext())
                    .threadPoolSize(mThreadCount)
                    .tasksProcessingOrder(mType == Type.FIFO ? QueueProcessingType.FIFO : QueueProcessingType.LIFO)
                    .build());
        }
        loader.displayImage(isFromNet ? path : Uri.fromFile(new File(path)).toString(), imageView, mOptions);
    }
}

/*
 * Keeps bitmaps in memory in two tiers. A byte-bounded LruCache holds strong references, and the
 * entries it evicts move into a small access-ordered map of soft references that the garbage
 * collector may clear. A lookup checks the strong tier first, then promotes a surviving soft entry
 * back into it. Every read and write of either tier in these methods happens inside a block
 * synchronized on mLruCache.
 */
package com.miritix.k12.utils.loadLocalImg;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 核心图像缓存类(先从强引用中获取bitmap数据,如果强引用中没有再到软引用中去取bitmap数据)
 */
public class ImageMemoryCache {

    /**
     * 强引用缓存，采用LruCache缓存算法
     */
    private LruCache<String, Bitmap> mLruCache;
    /**
     * 软引用缓存
     */
    private static LinkedHashMap<String, SoftReference<Bitmap>> mSoftCache;
    /**
     * 软引用缓存空间
     */
    private static final int SOFT_CACHE_SIZE = 16;

    /**
     * @param scaleMaxSize 图片缓存大小最大值=系统最大分配内存/scaleMaxSize
     */
    public ImageMemoryCache(int scaleMaxSize) {
        // 获取到系统分配给应用的最大内存,以字节为单位
        int maxMemory = (int) Runtime.getRuntime().maxMemory();

        // 设置图片缓存大小为最大内存的 1/scaleMaxSize
        int mCacheSize = (maxMemory / scaleMaxSize);

        // 建立强引用缓存
        mLruCache = new LruCache<String, Bitmap>(mCacheSize) {

            // Sizes are in bytes, matching the byte budget given to the constructor. For example,
            // with a 256 MB heap limit and scaleMaxSize 8 the budget is 32 MB, and a 100x100
            // ARGB_8888 bitmap has 400 row bytes and counts 40,000.
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // 每个图片占用的字节数
                return value != null ? value.getRowBytes() * value.getHeight() : 0;
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                // Only evictions move to the soft cache; explicit remove and replace do not. Runs
                // under the mLruCache lock that every put and clearCache hold, which guards mSoftCache.
                if (oldValue != null && evicted) {
                    // 向软引用缓存中添加被强引用移除的对象
                    mSoftCache.put(key, new SoftReference<Bitmap>(oldValue));
                }
            }

        };

        // 建立软引用缓存
        mSoftCache = new LinkedHashMap<String, SoftReference<Bitmap>>(SOFT_CACHE_SIZE, 0.75f, true) {

            private static final long serialVersionUID = 8104388714486686160L;

            /**
             * 按访问顺序排列（accessOrder为true），超出容量时移除最近最久未访问的元素
             */
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, SoftReference<Bitmap>> eldest) {
                // 元素个数超过SOFT_CACHE_SIZE时，从mSoftCache中移除最近最久未使用的数据。
                return size() > SOFT_CACHE_SIZE;
            }

        };

    }

    /**
     * 从缓存中获取图片
     */
    public Bitmap getMemoryCache(String url) {
        Bitmap bitmap;
        // 先从强引用缓存中获取
        synchronized (mLruCache) {
            bitmap = mLruCache.get(url);
            if (bitmap != null) {
                // 如果找到的话，把元素移到LinkedHashMap的最前面，进而保证在LRU算法中是后被删除
                // 只有将其移除再插入的操作才能真正实现位置移动到最前面
                mLruCache.remove(url);
                // The remove above reports evicted as false, so the bitmap is not copied into the
                // soft tier during this reinsertion.
                mLruCache.put(url, bitmap);
                return bitmap;
            }
        }

        // 如果强引用中没有，再到软引用中寻找图片数据
        synchronized (mLruCache) {
            // mSoftCache is access-ordered, so this get also marks the entry as the most recent
            // one.
            SoftReference<Bitmap> bitmapReference = mSoftCache.get(url);
            if (bitmapReference != null) {
                // 取得图片
                bitmap = bitmapReference.get();
                // Putting the bitmap back can push other strong entries out. entryRemoved then
                // adds them to mSoftCache while this block still holds the same lock.
                if (bitmap != null) {
                    // 将图片移回LruCache
                    mLruCache.put(url, bitmap);
                    mSoftCache.remove(url);
                    return bitmap;
                } else {
                    // 如果软引用的对象已经被JVM自动回收，那么移除它的Key值
                    mSoftCache.remove(url);
                }
            }
        }
        return null;
    }

    /**
     * 向缓存中添加图片
     */
    public void addMemoryCache(String url, Bitmap bitmap) {
        // Null bitmaps are dropped, so a failed decode leaves no entry and a later lookup misses
        // again.
        if (null == bitmap) {
            return;
        }
        synchronized (mLruCache) {
            mLruCache.put(url, bitmap);
        }
    }

    /**
     * 清除缓存
     */
    public void clearCache() {
        synchronized (mLruCache) {
            // evictAll reports each entry as evicted, so the strong entries first land in
            // mSoftCache. The clear that follows then empties both tiers.
            mLruCache.evictAll();
            mSoftCache.clear();
        }
    }
    
}

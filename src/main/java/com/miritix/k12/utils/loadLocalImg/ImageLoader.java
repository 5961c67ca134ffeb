/*
 * Loads bitmaps into ImageViews through two paths: a memory cache hit is posted straight to a UI
 * handler, while a miss becomes a task that is queued here and drained by a looper thread, which
 * hands one task at a time to a shared thread pool. A semaphore sized to the pool's thread count
 * throttles that hand-off, so the looper thread blocks once every worker is busy and resumes when
 * a task finishes. Subclasses supply only the decoding step, getBitmapByAsync, which runs on a
 * pool thread. Its result is shown if the view still wants that path, and is then cached.
 */
package com.miritix.k12.utils.loadLocalImg;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.miritix.k12.utils.ThreadPool;

import java.util.LinkedList;
import java.util.concurrent.Semaphore;

public abstract class ImageLoader {
    /**
     * 图片缓存的核心类
     */
    private ImageMemoryCache mMemoryCache;
    /**
     * 任务队列
     */
    private LinkedList<Runnable> mTaskQueue;
    /**
     * UI Handler
     */
    private Handler mUIHandler;
    /**
     * 后台轮询线程及Handler
     */
    private Thread mBackThread;
    private Handler mBackThreadHandler;
    /**
     * Starts at zero and is released once the looper thread has created mBackThreadHandler, so
     * addTask can wait for that handler.
     */
    private Semaphore mSemaphoreBackThread;
    /**
     * 执行任务的线程池
     */
    private ThreadPool mThreadPool;
    /**
     * Permits equal the pool's thread count. The looper thread takes one after each dispatch, and
     * each task returns one when it ends.
     */
    private Semaphore mSemaphoreThreadPool;
    /**
     * 任务出队列顺序
     */
    private Type mType;

    protected enum Type {
        /**
         * 先进先出
         */
        FIFO,
        /**
         * 后进先出
         */
        LIFO
    }

    /**
     * @param scaleMaxSize 图片缓存大小最大值=系统最大分配内存/scaleMaxSize
     */
    public ImageLoader(int scaleMaxSize, Type type) {
        // Started before the other fields are set. The looper thread only touches mThreadPool and
        // the queue when a message arrives, and messages are sent only from addTask after
        // construction.
        initBackThread();
        mMemoryCache = new ImageMemoryCache(scaleMaxSize);
        mThreadPool = ThreadPool.getInstance();
        mSemaphoreThreadPool = new Semaphore(mThreadPool.getThreadNumber());
        mTaskQueue = new LinkedList<>();
        // A null type falls back to LIFO, so the most recently requested image is decoded first.
        mType = type == null ? Type.LIFO : type;
    }

    /**
     * 添加图片到内存缓存
     */
    private void addBitmapMemory(String url, Bitmap bitmap) {
        mMemoryCache.addMemoryCache(url, bitmap);
    }

    /**
     * 根据url获取图片（exp:只在内存缓存中查找图片）
     */
    private Bitmap getBitmapMemory(String url) {
        return mMemoryCache.getMemoryCache(url);
    }

    /**
     * 清除缓存
     */
    public void clearMemory() {
        mMemoryCache.clearCache();
    }

    /**
     * 子类实现异步初始化bitmap数据
     */
    protected abstract Bitmap getBitmapByAsync(String path, int maxSize);

    /**
     * 初始化并开启一个线程
     */
    @SuppressLint("HandlerLeak")
    private void initBackThread() {
        mSemaphoreBackThread = new Semaphore(0);
        mBackThread = new Thread() {
            public void run() {
                Looper.prepare();
                mBackThreadHandler = new Handler() {
                    public void handleMessage(android.os.Message msg) {
                        // Each message pairs with one addTask call, so the queue holds a task when
                        // it is read here. Which task is taken depends on mType, not on the order
                        // in which the messages arrived.
                        mThreadPool.execute(getTask());
                        try {
                            // Blocks this looper thread until a permit is free. Further messages
                            // wait in the looper queue, so at most getThreadNumber() tasks run at
                            // once.
                            mSemaphoreThreadPool.acquire();
                        } catch (InterruptedException e) {
                        }
                    }

                };
                // 释放一个信号量
                mSemaphoreBackThread.release();
                // Looper.prepare before the Handler and Looper.loop after it are needed so that
                // the Handler binds to this thread's looper and its messages are dispatched.
                Looper.loop();
            }

        };
        mBackThread.start();
    }

    /**
     * 获取一个task
     */
    private synchronized Runnable getTask() {
        if (mType == Type.FIFO) {
            // FIFO takes the oldest request, LIFO the newest.
            return mTaskQueue.removeFirst();
        } else if (mType == Type.LIFO) {
            return mTaskQueue.removeLast();
        }
        return null;
    }

    /**
     * 添加任务
     */
    private synchronized void addTask(Runnable runnable) {
        try {
            // 请求信号量，防止mBackThreadHandler为null
            if (mBackThreadHandler == null)
                mSemaphoreBackThread.acquire();
        } catch (InterruptedException e) {
        }
        mTaskQueue.add(runnable);
        // Sends one message per queued task; the task itself is chosen later, in getTask.
        mBackThreadHandler.sendMessage(android.os.Message.obtain());
    }

    /**
     * 加载图片
     */
    @SuppressLint("HandlerLeak")
    public void loadImageView(final String path, final ImageView imageView, final int maxWith) {
        // set tag
        imageView.setTag(path);
        // UI线程，主线程标识
        if (mUIHandler == null) {
            // The no-argument Handler binds to the looper of the thread making the first
            // loadImageView call, so that call must come from the UI thread for setImageBitmap to
            // run there.
            mUIHandler = new Handler() {
                @Override
                public void handleMessage(android.os.Message msg) {
                    // 获取得到图片, 为Imageview设置图片
                    ImageViewHolder holder = (ImageViewHolder) msg.obj;
                    ImageView imageview = holder.imageView;
                    Bitmap bm = holder.bitmap;
                    String path = holder.path;
                    // Compares the tag set at the start of loadImageView with the path carried in
                    // the holder. A recycled view that has since been asked for another path keeps
                    // its newer image.
                    if (imageview.getTag().toString().equals(path)) {
                        imageview.setImageBitmap(bm);
                    }
                }

            };
        }
        // 从已缓存的图片中获取图片
        Bitmap bm = getBitmapMemory(path);
        if (bm != null) {
            // 如果缓存中有图片，则发送消息
            sendBigmapMsg(path, imageView, bm);
        } else {
            // 添加图片处理任务
            addTask(createWorkTask(path, imageView, maxWith));
        }
    }

    /**
     * 创建一个生成图片的任务
     */
    private Runnable createWorkTask(final String path, final ImageView imageView, final int maxWith) {
        return new Runnable() {
            @Override
            public void run() {
                // The finally block returns the permit even if decoding throws; without it the
                // looper thread would eventually block forever on acquire.
                try {
                    // 为ImageView创建缩略图
                    Bitmap bm = getBitmapByAsync(path, maxWith);
                    // 发送消息
                    sendBigmapMsg(path, imageView, bm);
                    // 将图片添加到缓存中
                    addBitmapMemory(path, bm);
                } finally {
                    // 释放后台线程处理的信号量
                    mSemaphoreThreadPool.release();
                }
            }

        };
    }

    /**
     * 发送一个msg,消息对象包含需要加载的图片
     */
    private void sendBigmapMsg(String path, ImageView imageView, Bitmap bm) {
        Message message = Message.obtain();
        ImageViewHolder holder = new ImageViewHolder();
        holder.bitmap = bm;
        holder.path = path;
        holder.imageView = imageView;
        message.obj = holder;
        // Cache hits also go through here, so every bitmap is applied on the UI handler's thread,
        // never directly by the caller.
        mUIHandler.sendMessage(message);
    }

    private class ImageViewHolder {
        Bitmap bitmap;
        ImageView imageView;
        String path;
    }

}

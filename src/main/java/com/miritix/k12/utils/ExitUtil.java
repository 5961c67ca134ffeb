/*
 * Closes every screen the application object keeps in its activity list and can then end the
 * process. The application context must be an AppManager for the cast to succeed. getInstance
 * builds a new wrapper on each call, so the only state shared is that list.
 */
package com.miritix.k12.utils;

import android.app.Activity;
import android.content.Context;

import com.miritix.k12.AppManager;

/**
 * 退出应用: 关闭 AppManager 记下的全部页面
 */
public class ExitUtil {

    private final AppManager app;

    private ExitUtil(Context context) {
        app = (AppManager) context.getApplicationContext();
    }

    public static ExitUtil getInstance(Context context) {
        return new ExitUtil(context);
    }

    /**
     * @param killProcess 是否同时结束进程 (连同聊天服务)
     */
    public void exit(boolean killProcess) {
        // Screens that are already finishing are skipped, so finish is requested only once for
        // each.
        for (Activity activity : app.getActivities()) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // The list is emptied so it holds no screens that have finished.
        app.getActivities().clear();
        if (killProcess) {
            // Kills this process by its own pid, and nothing after this call runs.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}

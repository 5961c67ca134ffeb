/*
 * Compares the server's version code with the installed one, and if the server's is newer, asks
 * the user whether to update. On confirm, it downloads the package on a background thread into the
 * app's external files folder. The thread posts PROGRESS, DONE or FAIL to a main-looper Handler,
 * which updates the DownLoadDialog, opens the installer, or shows a toast and calls the callback.
 * The mStop flag is set by stopDown, which is called on the update prompt's cancel and passed to
 * DownLoadDialog as its callback. Both the copy loop and the Handler check it.
 */
package com.miritix.k12.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.miritix.k12.R;
import com.miritix.k12.custom.AlertUpdateDialog;
import com.miritix.k12.custom.DownLoadDialog;
import com.miritix.k12.interfaces.StopDownCallBack;
import com.miritix.k12.model.LastVerInfo;
import com.miritix.k12.utils.AppUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：提示框确认后下载 info 的更新地址（进度显示在 DownLoadDialog），下载完交给系统安装；
 * 提示框或下载框取消时停止下载并调用 StopDownCallBack.stopDown。
 */
public class UpdateSoft implements StopDownCallBack {

    /**
     * PROGRESS carries the percent in arg1, DONE carries the file in obj, and FAIL carries
     * nothing.
     */
    private static final int PROGRESS = 1, DONE = 2, FAIL = 3;
    private final Context mContext;
    private final LastVerInfo mInfo;
    private final StopDownCallBack mCallBack;
    private DownLoadDialog mDownDialog;
    /**
     * volatile because the download thread reads it while the main thread sets it.
     */
    private volatile boolean mStop;

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after a cancel are dropped, including a FAIL, so the callback
            // is not called twice.
            if (mStop) {
                return;// 已取消：不再显示进度，也不安装
            }
            if (msg.what == PROGRESS) {
                mDownDialog.updateProgress(msg.arg1);
                return;
            }
            // DONE and FAIL both close the progress dialog before acting.
            mDownDialog.dismiss();
            if (msg.what == DONE) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile((File) msg.obj), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } else {
                Toast.makeText(mContext, R.string.update_fail, Toast.LENGTH_SHORT).show();
                // A failure notifies the caller in the same way as a cancel.
                mCallBack.stopDown();
            }
        }
    };

    public UpdateSoft(Context context, LastVerInfo info, StopDownCallBack callBack) {
        mContext = context;
        mInfo = info;
        mCallBack = callBack;
    }

    /**
     * 有新版本时弹出更新提示并返回 true，否则返回 false
     */
    public boolean checkVersion() {
        // An equal or lower server version means no prompt at all.
        if (mInfo.getVersionCode() <= AppUtil.getVersionCode(mContext)) {
            return false;
        }
        final AlertUpdateDialog dialog = new AlertUpdateDialog(mContext);
        dialog.setTitle(mContext.getString(R.string.update_title));
        dialog.setMessage(mContext.getString(R.string.update_msg, mInfo.getVersion()));
        dialog.setPositiveOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                download();
            }
        });
        dialog.setNegativeOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Declining sets mStop and tells the caller, and no download ever starts.
                stopDown();
            }
        });
        dialog.show();
        return true;
    }

    @Override
    public void stopDown() {
        mStop = true;
        mCallBack.stopDown();
    }

    private void download() {
        mDownDialog = new DownLoadDialog(mContext, this);
        mDownDialog.setTitle(mContext.getString(R.string.update_downloading));
        mDownDialog.show();
        mDownDialog.updateProgress(0);
        // The file name is fixed, so each download overwrites the last one.
        final File apk = new File(mContext.getExternalFilesDir(null), "k12_update.apk");
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(mInfo.getUpdateUrl()).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + conn.getResponseCode());
                    }
                    // getContentLength returns -1 when the server sends no length, and progress
                    // then stays at 0.
                    long total = conn.getContentLength(), done = 0;
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(apk);
                    try {
                        byte[] buf = new byte[8192];
                        int n, shown = 0;
                        // mStop is checked before each read, so a cancel stops the copy within one
                        // buffer.
                        while (!mStop && (n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            done += n;
                            // Example: 3,000,000 of 12,000,000 bytes gives 25. A message is sent
                            // only when the whole percent changes, so at most 100 are posted.
                            int progress = total > 0 ? (int) (done * 100 / total) : 0;
                            if (progress != shown) {
                                shown = progress;
                                mHandler.obtainMessage(PROGRESS, progress, 0).sendToTarget();
                            }
                        }
                    } finally {
                        in.close();
                        out.close();
                        conn.disconnect();
                    }
                    // A cancelled download's partial file is deleted and no DONE is sent.
                    if (mStop) {
                        apk.delete();
                    } else {
                        mHandler.obtainMessage(DONE, apk).sendToTarget();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // The partial file is removed before FAIL is posted.
                    apk.delete();
                    mHandler.sendEmptyMessage(FAIL);
                }
            }
        }.start();
    }
}

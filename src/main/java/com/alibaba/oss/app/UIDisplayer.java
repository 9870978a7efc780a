/*
 * Turns upload events into UI changes. uploadStart resets and shows the progress dialog, and
 * updateProgress moves it. uploadComplete and uploadFail both go through finish, which dismisses
 * the dialog, shows the button and toasts the result. Every change is posted with runOnUiThread,
 * so callers may call from background threads.
 */
package com.alibaba.oss.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

/**
 * 在界面线程中显示上传的进度和结果
 */
public class UIDisplayer {

    private ProgressDialog progress;
    private Button button;
    private Activity activity;

    public UIDisplayer(ProgressDialog progress, Button button, Activity activity) {
        this.progress = progress;
        this.button = button;
        this.activity = activity;
    }

    public void uploadStart() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress.setProgress(0);
                progress.show();
            }
        });
    }

    /**
     * percent is final so that the posted Runnable can capture it; queued values are applied
     * later, in the order they were posted.
     */
    public void updateProgress(final int percent) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress.setProgress(percent);
            }
        });
    }

    public void uploadComplete() {
        finish("暂存数据上传成功");
    }

    public void uploadFail(String info) {
        finish("暂存数据上传失败：" + info);
    }

    /**
     * Both outcomes share this path, so the dialog is dismissed and the button restored whether
     * the upload succeeded or failed.
     */
    private void finish(final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress.dismiss();
                button.setVisibility(View.VISIBLE);
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}

/*
 * Uploads one local file to an OSS bucket and reports each stage through a UIDisplayer.
 * asyncPutImage first checks that the file exists, then calls uploadStart and hands a
 * PutObjectRequest to the OSS client. The client's progress callback feeds updateProgress, and its
 * completion callback ends in uploadComplete or uploadFail. UIDisplayer posts every update to the
 * UI thread, so these callbacks may arrive on any thread.
 */
package com.alibaba.oss.app;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;

/**
 * 把本地文件上传到对象存储，进度和结果交给UIDisplayer显示
 */
public class OssService {

    /**
     * The client, bucket and displayer are fixed at construction and shared by every upload
     * started from this instance.
     */
    private OSS oss;
    private String bucket;
    private UIDisplayer displayer;

    public OssService(OSS oss, String bucket, UIDisplayer displayer) {
        this.oss = oss;
        this.bucket = bucket;
        this.displayer = displayer;
    }

    public void asyncPutImage(String object, String localFile) {
        // A missing path is reported as a failure without calling uploadStart; uploadFail still
        // dismisses the dialog and shows the button.
        if (!new File(localFile).isFile()) {
            displayer.uploadFail("本地文件不存在：" + localFile);
            return;
        }
        displayer.uploadStart();
        PutObjectRequest put = new PutObjectRequest(bucket, object, localFile);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // The percentage is computed in long before the int cast: 512 of 2048 bytes gives
                // 51200 / 2048 = 25.
                displayer.updateProgress((int) (currentSize * 100 / totalSize));
            }
        });
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                displayer.uploadComplete();
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // When both exceptions are set, the service error code and raw message overwrite
                // the client message; with neither set, the failure text is empty.
                String info = "";
                if (clientException != null) {
                    info = clientException.getMessage();
                }
                if (serviceException != null) {
                    info = serviceException.getErrorCode() + " " + serviceException.getRawMessage();
                }
                displayer.uploadFail(info);
            }
        });
    }
}

/*
 * Sends one synchronous JSON POST to the url1 address held by GlobalVariable4Shualian and returns
 * the response body as text. It blocks the calling thread, so callers run it off the main thread.
 */
package com.dorlevel.jkka.Webservice;

import com.dorlevel.jkka.crash.GlobalVariable4Shualian;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 健康服务接口调用
 */
public class WebService {

    /**
     * 把请求JSON以UTF-8 POST到服务地址ws_url1，返回应答内容；失败时抛出异常
     */
    public static String InvokeSys(String json) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(GlobalVariable4Shualian.getInstance().getUrl1()).openConnection();
        try {
            // The connect and read steps each give up after 15 000 ms and throw.
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(15 * 1000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            out.close();
            // Any status other than 200, including other 2xx codes, becomes an IOException that
            // carries the code.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            // The whole body is buffered in memory and then decoded as UTF-8.
            return body.toString("UTF-8");
        } finally {
            // disconnect runs both on success and on every exception.
            conn.disconnect();
        }
    }
}

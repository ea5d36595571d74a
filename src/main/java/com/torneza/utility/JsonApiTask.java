/*
 * Runs one HTTP request on AsyncThreadTask's shared background thread and hands the UTF-8 body to
 * a callback on the main thread. execute posts with the instance's callback, while the
 * package-level request also serves the GETs of HttpClientTask, so both share one status check and
 * one decoding path.
 */
package com.torneza.utility;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class JsonApiTask {

    public interface CallBack {
        void onResponse(String item);
    }

    private final CallBack callBack;

    public JsonApiTask(CallBack callBack) {
        this.callBack = callBack;
    }

    // POSTs the form params to the url.
    public void execute(String url, String params) {
        request(url, params, callBack);
    }

    // POST when params is not null, GET otherwise. The body, or null on any failure or a non-2xx
    // answer, goes to the callback on the main thread.
    static void request(String url, String params, CallBack callBack) {
        new AsyncThreadTask<String, String>() {
            @Override
            protected String doInBackground(String param) {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // A null param keeps the default GET method and writes no request body.
                    if (param != null) {
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        try (OutputStream out = conn.getOutputStream()) {
                            out.write(param.getBytes("UTF-8"));
                        }
                    }
                    // Integer division keeps only the status class: 204 gives 2 and reading goes
                    // on, while 404 gives 4 and returns null before any body is read.
                    if (conn.getResponseCode() / 100 != 2) return null;
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    try (InputStream in = conn.getInputStream()) {
                        byte[] buf = new byte[4096];
                        // Copies in 4096-byte chunks until read returns -1, so the whole body is
                        // held in memory.
                        for (int n; (n = in.read(buf)) != -1; ) body.write(buf, 0, n);
                    }
                    return body.toString("UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String result) {
                // This is called even when result is null, so every callback has to handle null.
                callBack.onResponse(result);
            }
        }.execute(params);
    }
}

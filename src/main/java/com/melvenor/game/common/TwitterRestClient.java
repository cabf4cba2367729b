/*
 * Sends a form-encoded POST on a shared worker pool and passes the status, headers and body to the
 * handler on the main thread, followed by onFinish. Any reply that reaches getResponseCode goes to
 * onSuccess, whatever its status, with that status and body. Only an IOException goes to
 * onFailure, with the status reached so far and the headers gathered until then.
 */
package com.melvenor.game.common;

import android.os.Handler;
import android.os.Looper;

import com.melvenor.game.sdk.task.SdkAsyncHttpResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步表单 POST（UTF-8）：在后台线程用 HttpURLConnection 发送，应答回到主线程交给 handler。
 */
public class TwitterRestClient {

    /**
     * Three fixed threads, so at most three posts run at once and any further ones wait in the
     * pool's queue.
     */
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3);

    public static void post(final String url, final Map<String, String> params, final SdkAsyncHttpResponseHandler handler) {
        // Bound to the main looper, so the handler's callbacks run on the main thread whatever
        // thread calls post.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Stays 0 if the request fails before a response code is read, and onFailure then
                // gets that 0.
                int status = 0;
                Map<String, String> headers = new HashMap<String, String>();
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(formBody(params).getBytes("UTF-8"));
                    out.close();
                    status = conn.getResponseCode();
                    // HttpURLConnection lists the status line under a null key, which is skipped;
                    // for a repeated header only its first value is kept.
                    for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
                        if (e.getKey() != null && !e.getValue().isEmpty()) {
                            headers.put(e.getKey(), e.getValue().get(0));
                        }
                    }
                    // A status of 400 or above reads the error stream, which can be null; readAll
                    // then returns an empty body.
                    InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    final byte[] body = readAll(in);
                    conn.disconnect();
                    // Copied into a final local so that the main-thread Runnable can capture it.
                    final int code = status;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onSuccess(code, headers, body);
                            handler.onFinish();
                        }
                    });
                } catch (final IOException e) {
                    final int code = status;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onFailure(code, headers, null, e);
                            handler.onFinish();
                        }
                    });
                }
            }
        });
    }

    /**
     * Joins URL-encoded key=value pairs with '&' in the map's iteration order. An empty map gives
     * an empty body, and a map iterating name="a b" then id="1" gives name=a+b&id=1.
     */
    private static String formBody(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // 未知的值（如没有 adid）按空串发送
            String value = e.getValue() == null ? "" : e.getValue();
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        return sb.toString();
    }

    /**
     * Reads to end of stream in 4 KB chunks and closes the stream; a null stream yields an empty
     * array.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            in.close();
        }
        return bos.toByteArray();
    }
}

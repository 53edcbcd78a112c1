/*
 * Posts form-encoded requests on a cached thread pool and returns each answer through a
 * main-looper Handler. One lazily built instance shares the pool and handler across all callers.
 * post builds the body, sets the headers, writes the body, then reads the whole reply as UTF-8.
 * Any IOException, including an error status, ends in onError. The caller's requestCode rides
 * along unchanged.
 */
package com.garvelor.bollywoodadda.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garvelor.bollywoodadda.interfaces.ApiResponseListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts forms to the backend at ApiConstants.BASE_URL. The request runs off the main thread, and
 * its answer reaches the listener on the main thread: the body on a 2xx answer, else onError.
 */
public class ApiCall {
    /**
     * Built on first use. getInstance is synchronized, so racing threads still get one instance.
     */
    private static ApiCall apiCall;
    /**
     * A cached pool starts a new thread when none is idle, so concurrent requests do not wait on
     * each other.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized ApiCall getInstance() {
        if (apiCall == null) {
            apiCall = new ApiCall();
        }
        return apiCall;
    }

    /**
     * Header values that are null are not sent. loaderMessage is not shown.
     */
    public void makePostRequest(Context context, final String path, final HashMap<String, String> params,
                                final Map<String, String> headers, final ApiResponseListener listener,
                                String loaderMessage, final int requestCode) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // BASE_URL is read on each request, so setting it, as tests do, redirects all
                    // later requests.
                    final String response = post(ApiConstants.BASE_URL + path, params, headers);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(response, requestCode);
                        }
                    });
                } catch (final IOException e) {
                    // Only IOException is caught here. e.toString() gives the exception class and
                    // message.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e.toString(), requestCode);
                        }
                    });
                }
            }
        });
    }

    private String post(String url, Map<String, String> params, Map<String, String> headers) throws IOException {
        StringBuilder form = new StringBuilder();
        // HashMap order is unspecified, so charge_code and device_id may come out in either order.
        // Servers read forms by key, so this does not matter.
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            // A null value is sent as an empty one, for example "device_id=".
            String value = param.getValue() == null ? "" : param.getValue();
            // URLEncoder turns a space into + and & into %26, so "a b&c" becomes "a+b%26c".
            form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            // Without setDoOutput, getOutputStream below would throw.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getValue() != null) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // Closing the stream finishes the body before the reply is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            // For a status of 400 or more, HttpURLConnection throws IOException here, and that
            // reaches onError.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Copies 4096-byte chunks until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            }
        } finally {
            // Runs on success and on failure, so every connection is released.
            connection.disconnect();
        }
    }
}

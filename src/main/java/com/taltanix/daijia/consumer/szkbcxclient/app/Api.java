/*
 * Fetches one order with a plain HTTP GET on a new background thread and parses the body into
 * ApiResult with Gson. The outcome is posted back through a Handler on the main looper, so the
 * callbacks run on the UI thread. One shared instance owns that Handler.
 */
package com.taltanix.daijia.consumer.szkbcxclient.app;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.taltanix.daijia.consumer.szkbcxclient.params.ApiResult;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 直接以 URL 访问的接口
 */
public class Api {
    private static final Api instance = new Api();

    /**
     * Bound to the main looper, so posts from the worker thread reach the UI thread no matter
     * which thread called findOne.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static Api getInstance() {
        return instance;
    }

    public interface ApiCallbackJson1 {
        void doSuccess(JsonElement data);

        void doError(String message);

        void connErr();
    }

    /*查询单个订单，回调在主线程*/
    public void findOne(final String urlHost, final long orderId, final ApiCallbackJson1 callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(urlHost + "orderId=" + orderId).openConnection();
                    InputStreamReader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
                    final ApiResult result = new Gson().fromJson(reader, ApiResult.class);
                    reader.close();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A code of 0 hands data to doSuccess; any other code passes the
                            // server message to doError.
                            if (result.code == 0) {
                                callback.doSuccess(result.data);
                            } else {
                                callback.doError(result.message);
                            }
                        }
                    });
                } catch (IOException e) {
                    // I/O failures, including an unreachable host or an error status that makes
                    // getInputStream throw, go to connErr.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.connErr();
                        }
                    });
                }
            }
        }).start();
    }
}

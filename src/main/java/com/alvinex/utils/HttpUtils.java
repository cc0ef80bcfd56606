/*
 * Posts a body synchronously and returns the response body as a string, using a new OkHttpClient
 * per call with 60-second read and write timeouts.
 */
package com.alvinex.utils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.util.concurrent.TimeUnit;

public class HttpUtils {
    public static String sendPost(String url, RequestBody postBody) {
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.readTimeout(60 * 1000, TimeUnit.MILLISECONDS);
        httpClientBuilder.writeTimeout(60 * 1000, TimeUnit.MILLISECONDS);
        OkHttpClient client = httpClientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.post(postBody);
        Request request = requestBuilder.build();

        try {
            // Blocks the calling thread. Any exception, including a missing body, is printed and
            // yields an empty string. HTTP error statuses still return their body.
            return client.newCall(request).execute().body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }
}

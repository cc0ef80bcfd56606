package com.alvinex.utils;

import j.b0;
import j.d0;
import j.e0;

import java.util.concurrent.TimeUnit;

public class HttpUtils {
    public static String sendPost(String url, e0 postBody) {
        b0.a httpClientBuilder = new b0.a();
        httpClientBuilder.G(60 * 1000, TimeUnit.MILLISECONDS);
        httpClientBuilder.H(60 * 1000, TimeUnit.MILLISECONDS);
        b0 client = httpClientBuilder.a();

        d0.a requestBuilder = new d0.a();
        requestBuilder.h(url);
        requestBuilder.f(postBody);
        d0 request = requestBuilder.a();

        try {
            return client.a(request).e().d().m();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }
}

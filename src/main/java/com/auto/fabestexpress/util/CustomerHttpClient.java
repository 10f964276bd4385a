package com.auto.fabestexpress.util;

import com.loopj.android.http.AsyncHttpClient;

/**
 * The one AsyncHttpClient that every screen and service sends its requests through.
 */
public class CustomerHttpClient {
    private static AsyncHttpClient client;

    public static synchronized AsyncHttpClient getInstance() {
        if (client == null) {
            client = new AsyncHttpClient();
        }
        return client;
    }
}

package com.zalrevan.restaurant.host;

import com.facebook.Request;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host shadow: the Facebook SDK asks every connection for chunked streaming, which the JDK's
 * HttpURLConnection (Robolectric's network stack) refuses for a GET, unlike a device's. This opens
 * the connection the same way without it.
 */
@Implements(Request.class)
public class ShadowFacebookRequest {

    @Implementation
    protected static HttpURLConnection createConnection(URL url) throws IOException {
        // The connection is opened without chunked streaming. Only the Accept-Language header,
        // from the default locale, is set on it.
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("Accept-Language", Locale.getDefault().toString());
        return connection;
    }
}

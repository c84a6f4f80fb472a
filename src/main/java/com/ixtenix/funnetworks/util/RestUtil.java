/*
 * Performs a blocking GET and parses the reply as one JSON object. The connection is released on
 * success and on every failure.
 */
package com.ixtenix.funnetworks.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain HTTP calls to the Fun Networks server.
 */
public class RestUtil {

    /**
     * GETs url with the given extra request headers (may be null) and returns the body as JSON.
     * useCaches lets the connection answer from the HTTP cache. A status other than 200 throws.
     */
    public static JSONObject getJson(final String url, final Map<String, String> headers, final boolean useCaches, final String userAgent) throws IOException, JSONException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Each limit is 15 s, one for connecting and one for every read wait. A timeout
            // surfaces as an IOException.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setUseCaches(useCaches);
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            if (headers != null) {
                for (final Map.Entry<String, String> header : headers.entrySet()) {
                    // These are applied after the user agent, so a "User-Agent" entry in headers
                    // overrides the userAgent argument.
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // Reading the status sends the request. Any other status, including 204, becomes an
            // IOException naming the code and the URL.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                // The body is decoded as UTF-8 whatever the Content-Type says. A top-level JSON
                // array or an empty body throws JSONException.
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } finally {
            connection.disconnect();
        }
    }
}

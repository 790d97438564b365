/* Stand-in for the Volley fork that the app imports: a string request over HttpURLConnection, GET, or POST of its params. */
package com.android.volley.toolbox;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class GeneralStringRequest {
    private final String url;
    private final Map<String, String> params;
    private final Response.Listener<String> listener;
    private final Response.ErrorListener errorListener;
    private final Response.ParseListener<String> parseListener;

    public GeneralStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener,
                                Response.ParseListener<String> parseListener) {
        this(url, null, listener, errorListener, parseListener);
    }

    public GeneralStringRequest(String url, Map<String, String> params, Response.Listener<String> listener,
                                Response.ErrorListener errorListener, Response.ParseListener<String> parseListener) {
        this.url = url;
        this.params = params;
        this.listener = listener;
        this.errorListener = errorListener;
        this.parseListener = parseListener;
    }

    /** Fetches and parses off the main thread; returns the delivery for the main thread. */
    public Runnable perform() {
        try {
            final String response = fetch();
            parseListener.onParse(response);
            return () -> listener.onResponse(response);
        } catch (IOException e) {
            return () -> errorListener.onErrorResponse(new VolleyError(e));
        } catch (final VolleyError e) {
            return () -> errorListener.onErrorResponse(e);
        }
    }

    private String fetch() throws IOException, VolleyError {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (params != null) {
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                throw new VolleyError("HTTP " + status + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }
}

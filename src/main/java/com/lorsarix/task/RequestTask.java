/*
 * AsyncTask that sends the first Request it is given. It URL-encodes the parameters, appends them
 * to the URL for non-POST methods or writes them as the body for POST, sets the headers, and reads
 * the whole response. doInBackground runs off the main thread; onPostExecute delivers the
 * Response, tagged with the request's payload, on the main thread.
 */
package com.lorsarix.task;

import android.content.Context;
import android.os.AsyncTask;

import com.lorsarix.api.NameValuePair;
import com.lorsarix.callback.RequestListener;
import com.lorsarix.request.Request;
import com.lorsarix.request.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends a request over HTTP (GET parameters in the query, POST parameters form-encoded) and hands
 * the Response, or null when the connection failed, to the listener if there is one.
 */
public class RequestTask extends AsyncTask<Request, Void, Response> {

    /**
     * May be null, in which case the result is dropped.
     */
    private final RequestListener listener;

    public RequestTask(Context context, RequestListener listener) {
        this.listener = listener;
    }

    @Override
    protected Response doInBackground(Request... requests) {
        // Only the first request is sent; any others passed to execute are ignored.
        Request request = requests[0];
        try {
            StringBuilder params = new StringBuilder();
            for (NameValuePair param : request.getParams()) {
                // Example: a="x y" and b="1" give "a=x+y&b=1". URLEncoder turns the space into
                // "+", and "&" goes before every pair except the first.
                params.append(params.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getName(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            boolean post = "POST".equals(request.getMethod());
            // For GET with the parameters above, the URL becomes base + "?a=x+y&b=1". With no
            // parameters, no "?" is added.
            String url = request.getUrl() + (post || params.length() == 0 ? "" : "?" + params);

            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(request.getMethod());
            for (NameValuePair header : request.getHeaders()) {
                connection.setRequestProperty(header.getName(), header.getValue());
            }
            if (post) {
                connection.setDoOutput(true);
                // Set after the request's headers, so it replaces any Content-Type they gave.
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(params.toString().getBytes("UTF-8"));
                out.close();
            }

            // An error status still gives a Response, with the error body.
            int status = connection.getResponseCode();
            // A status of 400 or more is read from the error stream, which can be null, hence the
            // check below.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                // read returns -1 at end of stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            connection.disconnect();
            return new Response(status, body.toByteArray(), request.getPayload());

        } catch (IOException e) {
            // Any IOException, whether from connecting, writing or reading, becomes null, which
            // listeners treat as a request that got no answer.
            return null;
        }
    }

    @Override
    protected void onPostExecute(Response response) {
        if (this.listener != null) {
            this.listener.onRequestComplete(response);
        }
    }
}

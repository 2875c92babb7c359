/*
 * Callback through which RequestTask returns the outcome of one web API request on the main
 * thread.
 */
package com.lorsarix.callback;

import com.lorsarix.request.Response;

public interface RequestListener {
    /** Gets null when the request failed before an answer came. */
    void onRequestComplete(Response response);
}

/*
 * Receives a KGHttp request's outcome; each request calls exactly one of the two methods.
 */
package com.lorlabex.tools.http;

/**
 * Answered on the main thread.
 */
public interface Callback {

    void onResponse(KGResponse response);

    /**
     * A transport error (code -1) or an HTTP status outside 2xx.
     */
    void onError(KGResponse response);
}

/*
 * Generic wrapper for bodies of the form {"response": ...}, returned by getContent.
 */
package com.zalmerio.zero2hero.network.model;

public class ZthResponse<T> {
    private T response;

    public T getContent() {
        return response;
    }
}

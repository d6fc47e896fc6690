// Stand-in for Fast Android Networking's ANError: a failed request, either a transport failure or a
// non-2xx answer.
package com.androidnetworking.error;

public class ANError extends Exception {

    public ANError(String message) {
        super(message);
    }

    public ANError(Throwable cause) {
        super(cause);
    }
}

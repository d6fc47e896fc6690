// Stand-in for the Facebook SDK's FacebookCallback: the result callback of a sign-in/share request.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}

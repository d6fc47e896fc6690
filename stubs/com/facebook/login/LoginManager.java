// Stand-in for the Facebook SDK's LoginManager: sign-in answers at once with the stand-in's signed-in
// test user (there is no Facebook here to sign in to); logging out is a no-op.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;

public class LoginManager {

    public static final String TEST_USER_ID = "fb-test-user";

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logIn(Activity activity, FacebookCallback<LoginResult> callback) {
        callback.onSuccess(new LoginResult(new AccessToken(TEST_USER_ID)));
    }

    public void logOut() {
    }
}

// Stand-in for the VK SDK's VKSdk: sign-in answers at once with the stand-in's signed-in test user
// (there is no VK here to sign in to); logging out is a no-op.
package com.vk.sdk;

import android.app.Activity;

public class VKSdk {

    public static final String TEST_USER_ID = "vk-test-user";

    public static void login(Activity activity, VKCallback<VKAccessToken> callback) {
        callback.onResult(new VKAccessToken(TEST_USER_ID));
    }

    public static void logout() {
    }
}

// Stand-in for the VK SDK's VKSdk: sign-in is not available here, so logging out is a no-op.
package com.vk.sdk;

public class VKSdk {

    public static void logout() {
    }
}

// Stand-in for the VK SDK's VKCallback: the result callback of a sign-in.
package com.vk.sdk;

import com.vk.sdk.api.VKError;

public interface VKCallback<RESULT> {

    void onResult(RESULT result);

    void onError(VKError error);
}

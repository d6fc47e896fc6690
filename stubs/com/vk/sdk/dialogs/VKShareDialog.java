// Stand-in for the VK SDK's VKShareDialog: only the listener interface the callers implement.
package com.vk.sdk.dialogs;

import com.vk.sdk.api.VKError;

public class VKShareDialog {

    public interface VKShareDialogListener {

        void onVkShareComplete(int postId);

        void onVkShareCancel();

        void onVkShareError(VKError error);
    }
}

// Stand-in for the VK SDK's VKShareDialog: the stand-in's test user posts whatever is shared at
// once, and the listener hears of the post (there is no VK wall here).
package com.vk.sdk.dialogs;

import android.app.Activity;
import android.graphics.Bitmap;

import com.vk.sdk.api.VKError;

public class VKShareDialog {

    private static int lastPostId;

    private Bitmap image;
    private VKShareDialogListener listener;

    public VKShareDialog setAttachmentImages(Bitmap image) {
        this.image = image;
        return this;
    }

    public VKShareDialog setShareDialogListener(VKShareDialogListener listener) {
        this.listener = listener;
        return this;
    }

    public void show(Activity activity) {
        if (image == null) {
            listener.onVkShareError(new VKError());
        } else {
            listener.onVkShareComplete(++lastPostId);
        }
    }

    public interface VKShareDialogListener {

        void onVkShareComplete(int postId);

        void onVkShareCancel();

        void onVkShareError(VKError error);
    }
}

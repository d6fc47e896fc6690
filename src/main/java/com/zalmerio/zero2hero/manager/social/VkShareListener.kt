/*
 * Listens to a VK share dialog and recycles the shared bitmap on every outcome. Only a completed
 * share marks the session's offer status as ACCEPTED_VK and then runs the optional completion.
 */
package com.zalmerio.zero2hero.manager.social

import android.graphics.Bitmap
import androidx.appcompat.app.AppCompatActivity
import com.zalmerio.zero2hero.engine.LifeEngine
import com.vk.sdk.api.VKError
import com.vk.sdk.dialogs.VKShareDialog

class VkShareListener(val bitmap: Bitmap,
                      val activity: AppCompatActivity,
                      val completion: Runnable?) : VKShareDialog.VKShareDialogListener {

    override fun onVkShareComplete(postId: Int) {
        // The bitmap is recycled before completion runs, so completion must not touch it.
        bitmap.recycle()
        LifeEngine.getSharedEngine(activity).also {
            // Accepting the offer pays its bonus once; skipped when session is null.
            it.session?.setShareOfferStatus(activity, ShareOfferStatus.ACCEPTED_VK)
        }
        completion?.run()
    }

    override fun onVkShareCancel() {
        bitmap.recycle()
    }

    override fun onVkShareError(error: VKError) {
        bitmap.recycle()
    }
}

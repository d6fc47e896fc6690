/*
 * Facebook share callback that recycles the shared bitmap on success, cancel and error alike; only
 * success runs the optional completion, and it runs before the recycle.
 */
package com.zalmerio.zero2hero.manager.social

import android.graphics.Bitmap
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer

class FbShareCallback (val completion:Runnable?, val image: Bitmap): FacebookCallback<Sharer.Result> {

    override fun onSuccess(result: Sharer.Result) {
        completion?.run()
        image.recycle()
    }

    override fun onCancel() {
        image.recycle()
    }

    override fun onError(error: FacebookException) {
        image.recycle()
    }
}

// Stand-in for the Facebook SDK's ShareDialog: the stand-in's test user posts the shared picture at
// once, and the callback hears of the post (there is no Facebook feed here).
package com.facebook.share.widget;

import android.app.Activity;
import android.graphics.Bitmap;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;

public class ShareDialog {

    private static int lastPostId;

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(Bitmap picture) {
        if (picture == null) {
            callback.onError(new FacebookException("Nothing to share"));
        } else {
            callback.onSuccess(new Sharer.Result(String.valueOf(++lastPostId)));
        }
    }
}

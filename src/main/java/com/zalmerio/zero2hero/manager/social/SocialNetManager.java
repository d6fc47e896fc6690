package com.zalmerio.zero2hero.manager.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.BitmapRequestListener;
import com.facebook.appevents.AppEventsLogger;
import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.network.Api;
import com.zalmerio.zero2hero.view.base.activity.BaseActivityInterface;

import java.util.Locale;

/**
 * Facebook and VK accounts, sharing and the Facebook events logger. An account counts as
 * connected while the id of its signed-in user is known. The sign-in and share services are the
 * Facebook and VK SDKs, which cannot sign anybody in here, so no account ever gets connected and
 * connecting reports a login error. The activities passed in must be BaseActivityInterface
 * screens, which show the alerts.
 */
public class SocialNetManager {

    public enum SocialNet {
        FB,
        VK
    }

    /**
     * What is shared once an account is connected.
     */
    public enum ShareType {
        BANNER
    }

    private static SocialNetManager sharedManager;

    private AppEventsLogger fbEventsLogger;
    /**
     * Ids of the signed-in users, null while not connected. Only a completed sign-in sets them.
     */
    private String fbUserId;
    private String vkUserId;

    private SocialNetManager() {
    }

    public static SocialNetManager getSharedManager() {
        if (sharedManager == null) {
            sharedManager = new SocialNetManager();
        }
        return sharedManager;
    }

    /**
     * Called once at startup. The SDK stand-ins need no set-up with the context.
     */
    public void init(Context context, AppEventsLogger fbEventsLogger) {
        this.fbEventsLogger = fbEventsLogger;
    }

    public AppEventsLogger getFbEventsLogger() {
        return fbEventsLogger;
    }

    public boolean isFbAuthorized() {
        return fbUserId != null;
    }

    public boolean isVkAuthorized() {
        return vkUserId != null;
    }

    /**
     * A connected account is unlinked on the server and logged out, then completion runs. An
     * account that is not connected would be signed in and shareType shared; neither SDK can sign
     * in, so a login error is shown and completion does not run.
     */
    public void toggleNetConnection(AppCompatActivity activity, SocialNet net, ShareType shareType, Runnable completion) {
        BaseActivityInterface activityIf = (BaseActivityInterface) activity;
        String userId = net == SocialNet.FB ? fbUserId : vkUserId;

        if (userId != null) {
            Runnable onDisconnected = () -> {
                if (net == SocialNet.FB) {
                    fbUserId = null;
                } else {
                    vkUserId = null;
                }
                if (completion != null) {
                    completion.run();
                }
            };
            new DisconnectRunnable(userId, net, activity, onDisconnected, activityIf).run();
            return;
        }

        activityIf.showAlert(activity.getString(R.string.alert_title_error),
                activity.getString(R.string.alert_message_social_login_error),
                activity.getString(R.string.button_title_ok),
                null, false);
    }

    /**
     * Sign-in results of the VK SDK. No sign-in is ever started here, so there is none to take.
     */
    public void onVkResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /**
     * Sign-in and share results of the Facebook SDK. No sign-in or share is ever started here, so
     * there is none to take.
     */
    public void onFbResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Sharing needs a connected account and goes through the SDK's share dialog, which the
     * stand-ins do not have. Without a connected account this connects instead, as the status
     * screen does.
     */
    public void shareStatus(AppCompatActivity activity, SocialNet net) {
        boolean authorized = net == SocialNet.FB ? isFbAuthorized() : isVkAuthorized();
        if (!authorized) {
            toggleNetConnection(activity, net, ShareType.BANNER, null);
        }
    }

    /**
     * Downloads the share banner in the device language and saves it to the gallery, then tells
     * whether that worked.
     */
    public void saveBanner(AppCompatActivity activity) {
        BaseActivityInterface activityIf = (BaseActivityInterface) activity;
        String locale = Locale.getDefault().getLanguage();

        Api.getInstance().mainShareBanner(locale, Api.wrapParameters(activity), new BitmapRequestListener() {
            @Override
            public void onResponse(Bitmap banner) {
                String url = MediaStore.Images.Media.insertImage(activity.getContentResolver(), banner,
                        activity.getString(R.string.app_name), null);
                banner.recycle();
                if (url != null) {
                    activityIf.showAlertWithText(R.string.alert_message_banner_saved, true);
                } else {
                    activityIf.showAlertWithText(R.string.alert_message_banner_save_error, false);
                }
            }

            @Override
            public void onError(ANError anError) {
                activityIf.showAlertWithText(R.string.alert_message_banner_save_error, false);
            }
        });
    }
}

package com.zalmerio.zero2hero.manager.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.BitmapRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.widget.ShareDialog;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;
import com.vk.sdk.dialogs.VKShareDialog;
import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.engine.session.Session;
import com.zalmerio.zero2hero.manager.AppManager;
import com.zalmerio.zero2hero.network.Api;
import com.zalmerio.zero2hero.view.base.activity.BaseActivityInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Facebook and VK accounts, sharing and the Facebook events logger. An account counts as
 * connected while the id of its signed-in user is known: signed in through its SDK and linked on
 * the game's server. The SDKs answer sign-in and share at once (no activity result arrives). The
 * activities passed in must be BaseActivityInterface screens, which show the alerts.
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
     * Ids of the signed-in users, null while not connected. Only a sign-in the server has linked
     * sets them.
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
     * account that is not connected is signed in and linked on the server, then the success alert
     * shows and completion runs; a failed sign-in or link shows the login error instead.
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

        if (net == SocialNet.FB) {
            LoginManager.getInstance().logIn(activity, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult result) {
                    connect(activity, net, result.getAccessToken().getUserId(), completion);
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onError(FacebookException error) {
                    showLoginError(activity);
                }
            });
        } else {
            VKSdk.login(activity, new VKCallback<VKAccessToken>() {
                @Override
                public void onResult(VKAccessToken token) {
                    connect(activity, net, token.userId, completion);
                }

                @Override
                public void onError(VKError error) {
                    showLoginError(activity);
                }
            });
        }
    }

    /**
     * Links the signed-in user on the server. As on disconnect, the server's answer carries the
     * key the device goes by from then on.
     */
    private void connect(AppCompatActivity activity, SocialNet net, String userId, Runnable completion) {
        Map<String, String> param = new HashMap<>();
        param.put(net == SocialNet.FB ? "facebook_id" : "vkontakte_id", userId);

        Api.getInstance().connectSocial(Api.wrapParameters(activity, param), new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject responseObj = response.getJSONObject("response");
                    if (responseObj.getString("code").equals("success")) {
                        String token = responseObj.getJSONObject("data").getString("uk");
                        AppManager.getSharedManager(activity).setToken(activity, token);
                        if (net == SocialNet.FB) {
                            fbUserId = userId;
                        } else {
                            vkUserId = userId;
                        }
                        new ShareOnAuthAlertRunnable((BaseActivityInterface) activity, activity).run();
                        if (completion != null) {
                            completion.run();
                        }
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showLoginError(activity);
            }

            @Override
            public void onError(ANError anError) {
                showLoginError(activity);
            }
        });
    }

    private void showLoginError(AppCompatActivity activity) {
        ((BaseActivityInterface) activity).showAlert(activity.getString(R.string.alert_title_error),
                activity.getString(R.string.alert_message_social_login_error),
                activity.getString(R.string.button_title_ok),
                null, false);
    }

    /**
     * Sign-in results of the VK SDK. Its sign-in answers at once, so none arrives here.
     */
    public void onVkResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /**
     * Sign-in and share results of the Facebook SDK. Both answer at once, so none arrives here.
     */
    public void onFbResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Shares the game's banner in the device language through the account's share dialog. A
     * completed share accepts the session's share offer, which pays its bonus when the offer
     * stands, and shows the success alert. Without a connected account this connects instead, as
     * the status screen does.
     */
    public void shareStatus(AppCompatActivity activity, SocialNet net) {
        boolean authorized = net == SocialNet.FB ? isFbAuthorized() : isVkAuthorized();
        if (!authorized) {
            toggleNetConnection(activity, net, ShareType.BANNER, null);
            return;
        }
        BaseActivityInterface activityIf = (BaseActivityInterface) activity;
        Runnable shared = new ShareOnAuthAlertRunnable(activityIf, activity);

        Api.getInstance().mainShareBanner(Locale.getDefault().getLanguage(), Api.wrapParameters(activity), new BitmapRequestListener() {
            @Override
            public void onResponse(Bitmap banner) {
                if (net == SocialNet.VK) {
                    new VKShareDialog().setAttachmentImages(banner)
                            .setShareDialogListener(new VkShareListener(banner, activity, shared))
                            .show(activity);
                    return;
                }
                ShareDialog dialog = new ShareDialog(activity);
                dialog.registerCallback(new FbShareCallback(() -> {
                    Session session = LifeEngine.getSharedEngine(activity).getSession();
                    if (session != null) {
                        session.setShareOfferStatus(activity, ShareOfferStatus.ACCEPTED_FB);
                    }
                    shared.run();
                }, banner));
                dialog.show(banner);
            }

            @Override
            public void onError(ANError anError) {
                activityIf.showAlertWithText(R.string.alert_message_banner_share_error, false);
            }
        });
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

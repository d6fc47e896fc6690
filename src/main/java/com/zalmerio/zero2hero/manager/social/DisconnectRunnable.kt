/*
 * Unlinks the user's Facebook or VK account on the server: run builds a one-key parameter map,
 * sends it through Api.disconnectSocial and handles the JSON reply in an anonymous listener. On a
 * reply whose code is success, the listener saves the new token, logs out of the matching SDK,
 * runs the optional follow-up and shows a success alert. Any other reply, a parse failure or a
 * request error ends in showErrorAlert. The activity supplies the strings and the context for the
 * API and token storage, and activityIf displays every alert.
 */
package com.zalmerio.zero2hero.manager.social

import androidx.appcompat.app.AppCompatActivity
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.facebook.login.LoginManager
import com.zalmerio.zero2hero.R
import com.zalmerio.zero2hero.manager.AppManager
import com.zalmerio.zero2hero.network.Api
import com.zalmerio.zero2hero.view.base.activity.BaseActivityInterface
import com.vk.sdk.VKSdk
import org.json.JSONException
import org.json.JSONObject

class DisconnectRunnable(val userId: String,
                         val type: SocialNetManager.SocialNet,
                         val activity: AppCompatActivity,
                         val runnable: Runnable?,
                         val activityIf: BaseActivityInterface): Runnable {

    override fun run() {
        // Only FB sends facebook_id; every other SocialNet value, not just VK, is sent as
        // vkontakte_id.
        var paramKey = "facebook_id"

        if (type != SocialNetManager.SocialNet.FB) {
            paramKey = "vkontakte_id"
        }

        val param = hashMapOf<String,String?>()
        param[paramKey] = userId

        // The raw map goes through Api.wrapParameters with the activity as context before it is
        // sent.
        val parameters = Api.wrapParameters(activity, param)

        Api.getInstance().disconnectSocial(parameters,
            object : JSONObjectRequestListener {

            override fun onResponse(response: JSONObject) {
                var disconnected = false
                try {
                    val responseObj = response.getJSONObject("response")
                    // Only code "success" stores the token, logs out and runs runnable; other
                    // codes fall through to the error alert alone.
                    if (responseObj.getString("code") == "success") {
                        val dataObj = responseObj.getJSONObject("data")
                        // The server returns a fresh token in data.uk, and it is saved through
                        // AppManager before any logout runs.
                        val responseToken = dataObj.getString("uk")
                        AppManager.getSharedManager(activity).setToken(activity, responseToken)

                        // This mirrors the paramKey choice: VK logs out of VKSdk, and every other
                        // type logs out of Facebook.
                        if (type == SocialNetManager.SocialNet.VK) {
                            VKSdk.logout()
                        } else {
                            LoginManager.getInstance().logOut()
                        }
                        if (runnable != null) {
                            // The caller's follow-up runs before the success alert appears.
                            runnable.run()
                        }
                        // This is set last, so a JSONException from any earlier getter leaves it
                        // false.
                        disconnected = true
                    }
                } catch (e: JSONException) {
                    // A malformed body skips the token update and logout, and the error alert
                    // below shows.
                    e.printStackTrace()
                }
                // The success alert is shown only after a completed unlink; a request failure
                // reaches onError.
                if (disconnected) {
                    activityIf.showAlert(activity.getString(R.string.alert_title_success),
                        activity.getString(R.string.alert_title_warning),
                        activity.getString(R.string.button_title_ok),
                        null, false)
                } else {
                    showErrorAlert()
                }
            }

            override fun onError(anError: ANError) {
                showErrorAlert()
            }
        })
    }

    /**
     * A non-success reply, a malformed body and a network error all use this, so all three show
     * the same social-login error text.
     */
    private fun showErrorAlert() {
        activityIf.showAlert(activity.getString(R.string.alert_title_error),
            activity.getString(R.string.alert_message_social_login_error),
            activity.getString(R.string.button_title_ok),
            null, false)
    }
}

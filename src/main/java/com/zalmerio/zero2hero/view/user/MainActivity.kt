/*
 * Serves as the game's main menu screen. On creation it asks for location and storage permissions,
 * sizes and wires the menu buttons, and opens a game straight away when there are no stored
 * sessions or exactly one. Each time the screen resumes, it refreshes button states from the Realm
 * session count and shared preferences. It also caches the session whose identifier is stored
 * under "last_session". The continue button reads that cache and the "should_offer_last_session"
 * flag to decide between a one-time resume prompt and the sessions list.
 */
package com.zalmerio.zero2hero.view.user

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.DisplayCutout
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.app.ActivityCompat
import androidx.core.widget.TextViewCompat

import com.google.firebase.analytics.FirebaseAnalytics
import com.zalmerio.zero2hero.R
import com.zalmerio.zero2hero.db.SessionDataModel
import com.zalmerio.zero2hero.engine.LifeEngine
import com.zalmerio.zero2hero.engine.session.Session
import com.zalmerio.zero2hero.manager.analytics.Analytics
import com.zalmerio.zero2hero.manager.social.GameCenterManager
import com.zalmerio.zero2hero.manager.social.SocialNetManager
import com.zalmerio.zero2hero.media.AudioManager
import com.zalmerio.zero2hero.util.SharedPrefsHelper
import com.zalmerio.zero2hero.util.Visuals
import com.zalmerio.zero2hero.view.base.activity.BaseActivityKt
import com.zalmerio.zero2hero.view.base.button.BaseImageButton
import com.zalmerio.zero2hero.view.base.button.ShadowedTextButton
import com.vk.sdk.VKServiceActivity

import io.realm.Realm

class MainActivity : BaseActivityKt() {

    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Set by fetchSessions on every resume and read by the continue button. It stays at its
     * previous value when the offer flag is off or no identifier is stored, and becomes null when
     * no stored session has the saved identifier.
     */
    private var lastSession: Session? = null

    companion object {
        /**
         * Request code for the single combined request covering both permissions.
         */
        private val REQUEST_CODE_FINE_GPS: Int = 345

        /**
         * Bounds in sp for auto-sizing the two main button labels: text shrinks from 26sp down to
         * 1sp, in 1sp steps, until it fits.
         */
        private val MIN_FONT_SIZE: Int = 1
        private val MAX_FONT_SIZE: Int = 26
        private val FONT_GRANULARITY: Int = 1
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        if (Visuals.isTablet())
            tuneForTablets()

        // hasPermissions fails on the first missing permission, so both are requested together
        // whenever either one is missing.
        if (!hasPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_CODE_FINE_GPS)
        }

        // The returned manager is discarded; the call is made only so the engine creates it at
        // startup.
        LifeEngine.getSharedEngine(this).getAdsManager(this)

        // The same variable is reused for the second label; both labels get identical auto-size
        // settings.
        var label = findViewById<ShadowedTextButton>(R.id.new_game_button).textView.label
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(label, MIN_FONT_SIZE, MAX_FONT_SIZE, FONT_GRANULARITY, TypedValue.COMPLEX_UNIT_SP)
        label = findViewById<ShadowedTextButton>(R.id.continue_game_button).textView.label
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(label, MIN_FONT_SIZE, MAX_FONT_SIZE, FONT_GRANULARITY, TypedValue.COMPLEX_UNIT_SP)

        findViewById<ShadowedTextButton>(R.id.new_game_button).setOnClickListener { onNewGameButtonClicked() }
        findViewById<ShadowedTextButton>(R.id.continue_game_button).setOnClickListener { onContinueGameButtonClicked() }
        findViewById<BaseImageButton>(R.id.button_settings).setOnClickListener { onSettingsButtonClicked() }
        findViewById<BaseImageButton>(R.id.button_sound).setOnClickListener { onSoundButtonClicked() }
        findViewById<BaseImageButton>(R.id.button_music).setOnClickListener { onMusicButtonClicked() }

        findViewById<BaseImageButton>(R.id.vkButton).setOnClickListener {
            SocialNetManager.getSharedManager()?.toggleNetConnection(this, SocialNetManager.SocialNet.VK, SocialNetManager.ShareType.BANNER, Runnable { updateSocials() })
        }
        findViewById<BaseImageButton>(R.id.fbButton).setOnClickListener {
            SocialNetManager.getSharedManager()?.toggleNetConnection(this, SocialNetManager.SocialNet.FB, SocialNetManager.ShareType.BANNER, Runnable { updateSocials() })
        }

        findViewById<BaseImageButton>(R.id.button_tournament).setOnClickListener {
            GameCenterManager.getSharedManager().showLeaderBoard(this)
        }

        // Zero sessions starts a default game; exactly one is resumed only if it is alive; with
        // two or more the menu stays open for the player to choose.
        val allSessions = LifeEngine.getSharedEngine(this).allSessions()

        if (allSessions.isEmpty())
            openFirstSession(LifeEngine.getSharedEngine(this))
        else if (allSessions.size == 1)
            openSession(LifeEngine.getSharedEngine(this), allSessions.first())
    }

    private fun openSession(engine: LifeEngine, onlySession: Session) {
        // A dead single session is not loaded, so the player remains on the menu and can use the
        // continue or new game buttons.
        if (!onlySession.alive()) {
            Log.d("Main activity", "Session load failed, session is not alive")
            return
        }

        // The session must be loaded before resume and openGame, because those act on whatever
        // session the engine currently holds.
        engine.loadSessionWithIdentifier(this, onlySession.getIdentifier())
        engine.resume(this)

        openGame(false)
    }

    private fun openFirstSession(engine: LifeEngine) {
        engine.startDefaultSession(this)
        engine.resume(this)

        // The analytics event is logged only after the default session has been started and the
        // game opened.
        openGame(true)

        Analytics.logEvent(this, Analytics.AnalyticsEvent.NEW_SESSION_CREATED)
    }

    /**
     * Returns true for an empty array, since there is nothing to check.
     */
    private fun hasPermissions(permissions: Array<String>): Boolean {
        permissions.forEach {
            if (ActivityCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED)
                return false
        }

        return true
    }

    private fun tuneForTablets() {
        // Pulls both vertical guidelines inward on tablets, leaving the middle 76% of the width
        // for content.
        findViewById<Guideline>(R.id.guideline_v_left).setGuidelinePercent(0.120f)
        findViewById<Guideline>(R.id.guideline_v_right).setGuidelinePercent(0.880f)
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so changes made in other screens show up on return: a newly
        // created session enables continue, and changed sound or music settings update their
        // buttons.
        configureUi()
        GameCenterManager.getSharedManager().authLocalPlayerIfNeeded(this)
        fetchSessions()
    }

    private fun fetchSessions() {
        // Defaults to true, so the last session is offered until the continue button clears the
        // flag.
        val shouldExpectSession = SharedPrefsHelper.getBoolean(this, "should_offer_last_session", true)
        val lastSessionIdentifier = SharedPrefsHelper.getString(this, "last_session")

        if (!shouldExpectSession || TextUtils.isEmpty(lastSessionIdentifier))
            return

        // Becomes null if the saved session no longer exists, which later sends the continue
        // button to the sessions list.
        lastSession = LifeEngine.getSharedEngine(this).allSessions().firstOrNull { it.getIdentifier() == lastSessionIdentifier }
    }

    private fun configureUi() {
        // use closes the Realm instance after counting, and any stored session enables the
        // continue button.
        val sessionsCount = Realm.getDefaultInstance().use { it.where(SessionDataModel::class.java).count() }

        findViewById<ShadowedTextButton>(R.id.continue_game_button).isEnabled = sessionsCount > 0

        // A missing preference counts as enabled, so both buttons start selected on first launch.
        findViewById<BaseImageButton>(R.id.button_sound).isSelected = SharedPrefsHelper.getBoolean(this, "sounds_enabled", true)
        findViewById<BaseImageButton>(R.id.button_music).isSelected = SharedPrefsHelper.getBoolean(this, "music_enabled", true)

        updateSocials()
    }

    /**
     * Not private, because it is also passed as the completion callback to toggleNetConnection. A
     * null shared manager leaves both buttons unselected.
     */
    fun updateSocials() {
        findViewById<BaseImageButton>(R.id.vkButton).isSelected = SocialNetManager.getSharedManager()?.isVkAuthorized
                ?: false
        findViewById<BaseImageButton>(R.id.fbButton).isSelected = SocialNetManager.getSharedManager()?.isFbAuthorized
                ?: false
    }

    private fun onNewGameButtonClicked() {
        // When touchGuard returns true the click is dropped.
        if (touchGuard())
            return

        val intent = Intent(this, NewGameActivity::class.java)
        startActivity(intent)
    }

    private fun onContinueGameButtonClicked() {
        // For example, with the flag true, "last_session" set, and an alive cached session, the
        // alert is shown. Pressing continue again finds the flag false and goes straight to the
        // sessions list.
        val shouldOfferSession = SharedPrefsHelper.getBoolean(this, "should_offer_last_session", true)
        val lastSessionIdentifier = SharedPrefsHelper.getString(this, "last_session")

        if (!shouldOfferSession || TextUtils.isEmpty(lastSessionIdentifier)) {
            showSessions()
            return
        }

        // The flag is cleared before the alive check, so the prompt is attempted at most once
        // until something sets the flag back to true.
        SharedPrefsHelper.setBoolean(this, "should_offer_last_session", false)

        if (lastSession?.alive() != true) {
            showSessions()
            return
        }

        val format = getString(R.string.alert_message_continue_session_format)
        // An empty name is used if the session or its character is missing.
        val name = lastSession?.character?.name ?: ""
        val message = String.format(format, name)
        val title = getString(R.string.alert_title_continue_session)
        val yesMessage = getString(R.string.button_title_continue)
        // The confirm action loads the saved session; the other action opens the sessions list
        // instead.
        showAlert(title, message, yesMessage, Runnable { loadRecent(lastSessionIdentifier) }, Runnable { showSessions() }, true)
    }

    /**
     * Unlike openSession there is no alive check here, because onContinueGameButtonClicked has
     * already checked the cached session.
     */
    private fun loadRecent(lastSessionIdentifier: String) {
        LifeEngine.getSharedEngine(this).loadSessionWithIdentifier(this, lastSessionIdentifier)
        LifeEngine.getSharedEngine(this).resume(this)
        openGame(false)
    }

    private fun showSessions() {
        val intent = Intent(this, SessionsActivity::class.java)
        startActivity(intent)
    }

    private fun onSettingsButtonClicked() {
        startActivity(Intent(this, SettingsActivity::class.java))
    }

    private fun onSoundButtonClicked() {
        // The new state is the inverse of the button's selection, which configureUi keeps in step
        // with the stored preference.
        val enabled = !findViewById<BaseImageButton>(R.id.button_sound).isSelected
        findViewById<BaseImageButton>(R.id.button_sound).isSelected = enabled
        SharedPrefsHelper.setBoolean(this, "sounds_enabled", enabled)
    }

    private fun onMusicButtonClicked() {
        val enabled = !findViewById<BaseImageButton>(R.id.button_music).isSelected
        findViewById<BaseImageButton>(R.id.button_music).isSelected = enabled
        SharedPrefsHelper.setBoolean(this, "music_enabled", enabled)

        // Music is started or paused immediately; the sound setting is only stored.
        if (enabled)
            AudioManager.getInstance(this).playMusic()
        else
            AudioManager.getInstance(this).pauseMusic()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results go to the VK handler for its authorization code, to the game center for its
        // sign-in code, and to the Facebook handler for any other code; super always runs
        // afterward.
        if (requestCode == VKServiceActivity.VKServiceType.Authorization.outerCode)
            SocialNetManager.getSharedManager()?.onVkResult(this, requestCode, resultCode, data)
        else if (requestCode == GameCenterManager.REQUEST_CODE_SIGN_IN)
            GameCenterManager.getSharedManager().onSignInResult(this, data)
        else
            SocialNetManager.getSharedManager()?.onFbResult(requestCode, resultCode, data)

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun adjustForInsets(displayCutout: DisplayCutout) {
        // Left, top and right cutout insets become padding, while the bottom inset is applied as a
        // margin on the root layout.
        findViewById<ConstraintLayout>(R.id.constraintRoot).setPadding(displayCutout.safeInsetLeft, displayCutout.safeInsetTop, displayCutout.safeInsetRight, 0)
        val params = findViewById<ConstraintLayout>(R.id.constraintRoot).layoutParams as ViewGroup.MarginLayoutParams
        params.bottomMargin = displayCutout.safeInsetBottom
        // The params are assigned back so the changed bottom margin takes effect.
        findViewById<ConstraintLayout>(R.id.constraintRoot).layoutParams = params
    }

    override fun name() = "main"

}

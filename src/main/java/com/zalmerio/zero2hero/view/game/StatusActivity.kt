/*
 * Shows the character's status screen: name, age, a visual status block, achievements, and the
 * goal, budget and event text sections, or a game-over message with a death reason once the
 * session is no longer alive. On create it pauses the shared engine and fills the views. On finish
 * it resumes the engine for a living session, or otherwise restarts the main screen in a cleared
 * task. The tab strip and the scroll view stay in step through a list of section offsets measured
 * after layout: tapping a tab scrolls to its offset, and scrolling selects the deepest section
 * passed. The tutorial's goals steps drive an animated hand that loops until hidden, and this
 * class supplies the parameters for the goals popup and back-button highlight.
 */
package com.zalmerio.zero2hero.view.game

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.DisplayCutout
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.zalmerio.zero2hero.R
import com.zalmerio.zero2hero.engine.LifeEngine
import com.zalmerio.zero2hero.manager.FormatHelper
import com.zalmerio.zero2hero.manager.social.SocialNetManager
import com.zalmerio.zero2hero.manager.tutorial.TutorialFocus
import com.zalmerio.zero2hero.manager.tutorial.TutorialManager
import com.zalmerio.zero2hero.manager.tutorial.TutorialParameters
import com.zalmerio.zero2hero.util.EmptyAnimatorListener
import com.zalmerio.zero2hero.util.Visuals
import com.zalmerio.zero2hero.view.base.PropertyView
import com.zalmerio.zero2hero.view.base.activity.BaseActivityKt
import com.zalmerio.zero2hero.view.base.activity.LifeActivityKt
import com.zalmerio.zero2hero.view.base.dialog.NameChangeDialog
import com.zalmerio.zero2hero.view.base.text.AdaptiveSizeTextView
import com.zalmerio.zero2hero.view.status.AchievementView
import com.zalmerio.zero2hero.view.status.LifeState
import com.zalmerio.zero2hero.view.status.StatusScrollView
import com.zalmerio.zero2hero.view.status.StatusTextView
import com.zalmerio.zero2hero.view.status.TextStatusType
import com.zalmerio.zero2hero.view.status.TitlesTabView
import com.zalmerio.zero2hero.view.status.VisualStatusView
import com.zalmerio.zero2hero.view.tutorial.TutorialOverlay
import com.zalmerio.zero2hero.view.user.MainActivity
import com.vk.sdk.VKServiceActivity

import java.lang.ref.WeakReference

/**
 * Acts as the tab delegate, the achievement click listener and the tutorial parameter supplier, so
 * the tab strip, the achievement view and the tutorial manager all call back into this activity.
 */
class StatusActivity : BaseActivityKt(), TitlesTabView.TitlesTabDelegate, AchievementView.AchievementClickListener, TutorialManager.TutorialSupply {

    /**
     * Set in onCreate from the shared engine; configureUi finishes the activity when the engine
     * has no session.
     */
    private var engine: LifeEngine? = null
    /**
     * The five section views in tab order, so index i here, in containersYCoords and in the tab
     * strip refers to the same section.
     */
    private val statusViewContainers: MutableList<View> = ArrayList()
    /**
     * Scroll offsets of each section, in the same order as statusViewContainers, filled once
     * inside a post after layout, so the list is empty until that post runs.
     */
    private val containersYCoords: MutableList<Int> = ArrayList()

    /**
     * True from a tab tap until the scroll stops, so the programmatic smooth scroll does not
     * reselect tabs as it passes other sections.
     */
    private var preventTabAutoCheck: Boolean = false

    /**
     * The looping move-and-fade set for the tutorial hand, rebuilt each time the fade-in ends and
     * kept so hideHand can cancel it.
     */
    private var handset: AnimatorSet? = null

    /**
     * Checked at the end of every loop of the hand animation; showHand clears it and hideHand sets
     * it.
     */
    private var cancel: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_status)

        findViewById<AppCompatImageView>(R.id.back_button).setOnClickListener {
            val tutorialManager = TutorialManager.getSharedManager(this@StatusActivity)
            // In a free game the back button always leaves; during the goals popup or scroll-down
            // tutorial steps the tap is ignored so the step cannot be skipped.
            val goalsStatus = if (tutorialManager.isFreeGame)
                false
            else
                tutorialManager.currentStep.let {
                    TutorialManager.STEPS.STATUS_GOALS_POPUP == it ||
                            TutorialManager.STEPS.STATUS_GOALS_SCROLLDOWN == it
                }

            if (!goalsStatus) onBackClicked()
        }

        // Initialize
        engine = LifeEngine.getSharedEngine(this)
        // Prepare views
        statusViewContainers.add(findViewById<VisualStatusView>(R.id.statusVisual))
        statusViewContainers.add(findViewById<StatusTextView>(R.id.goalView))
        statusViewContainers.add(findViewById<AchievementView>(R.id.achievements))
        statusViewContainers.add(findViewById<StatusTextView>(R.id.budgetView))
        statusViewContainers.add(findViewById<StatusTextView>(R.id.eventsView))
        // Setup UI
        configureBindings()
        // The engine stays paused while this screen is open; finish resumes it only when the
        // session is alive.
        engine?.pause()
        configureUi()
    }

    override fun onResume() {
        super.onResume()
        // Posted to the root so the tutorial check runs after the first layout, when views have
        // their sizes.
        findViewById<ConstraintLayout>(R.id.constraintRoot).post { showTutorialViewIfNeeded() }
    }

    private fun configureUi() {
        val session = engine?.session
        // Check if session is valid
        if (session == null) {
            finish()
            return
        }

        // Update common info
        findViewById<AdaptiveSizeTextView>(R.id.nameText).text = session.character.name
        findViewById<AdaptiveSizeTextView>(R.id.ageText).text = FormatHelper.age(this, session.getStat("age_stat").getValue(this))

        val visualStatusView = findViewById<VisualStatusView>(R.id.statusVisual).findViewById<PropertyView>(com.zalmerio.trickygoblins.R.id.propertyView)
        visualStatusView?.update()

        // When the game is over, the tabs, goals, budget and events are hidden and the game-over
        // text and death reason shown; the visual status and achievements stay visible either way.
        val gameOver = !session.alive()
        // Show corresponding sections depending on current game state
        findViewById<TitlesTabView>(R.id.titlesTabs).visibility = if (gameOver) View.GONE else View.VISIBLE
        findViewById<AdaptiveSizeTextView>(R.id.gameOverText).visibility = if (gameOver) View.VISIBLE else View.GONE
        findViewById<AdaptiveSizeTextView>(R.id.deathReasonText).visibility = if (gameOver) View.VISIBLE else View.GONE
        findViewById<StatusTextView>(R.id.goalView).visibility = if (gameOver) View.GONE else View.VISIBLE
        findViewById<StatusTextView>(R.id.budgetView).visibility = if (gameOver) View.GONE else View.VISIBLE
        findViewById<StatusTextView>(R.id.eventsView).visibility = if (gameOver) View.GONE else View.VISIBLE

        // Update separator bar in both cases
        val set = ConstraintSet()
        set.clone(findViewById<ConstraintLayout>(R.id.constraintRoot))
        val containerId = if (gameOver) findViewById<AdaptiveSizeTextView>(R.id.deathReasonText).id else findViewById<TitlesTabView>(R.id.titlesTabs).id
        set.connect(findViewById<ImageView>(R.id.border).id, ConstraintSet.TOP, containerId, ConstraintSet.BOTTOM, 0)
        set.applyTo(findViewById<ConstraintLayout>(R.id.constraintRoot))

        findViewById<VisualStatusView>(R.id.statusVisual).activity = this
        findViewById<VisualStatusView>(R.id.statusVisual).updateStatus()
        findViewById<AchievementView>(R.id.achievements).updateStatus()
        findViewById<StatusTextView>(R.id.goalView).updateStatus()
        findViewById<StatusTextView>(R.id.budgetView).updateStatus()
        findViewById<StatusTextView>(R.id.eventsView).updateStatus()

        // The edit-name icon appears only when the engine reports name editing is enabled.
        findViewById<ImageView>(R.id.editNameIcon).visibility = if (LifeEngine.getSharedEngine(this).isEditNameEnabled(this)) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.editNameIcon).setOnClickListener { LifeEngine.getSharedEngine(this).showChangeName(this) }

        // Old age is the default reason; only illness and unhappiness replace it, and every other
        // state keeps the default.
        var deathReasonResId = R.string.label_game_over_eld
        val lifeState = session.lifeStateEnum()

        when (lifeState) {
            LifeState.GAME_OVER_ILLNESS -> deathReasonResId = R.string.label_game_over_illness
            LifeState.GAME_OVER_UNHAPPINESS -> deathReasonResId = R.string.label_game_over_unhappiness
            else -> {}

        }

        // The chosen string is formatted with the character's name as its argument.
        findViewById<AdaptiveSizeTextView>(R.id.deathReasonText).text = String.format(getString(deathReasonResId), session.character.name)
        // Setup scroll view for statuses
        val padding = resources.getDimension(R.dimen.status_scroll_padding).toInt()

        // Posted so each section's y is read after layout; the offset is y minus padding, so a
        // section at y 900 with padding 40 gives 860.
        findViewById<StatusScrollView>(R.id.scrollView).post {
            for (statusContainer in statusViewContainers) {
                val sectionYLocation = (statusContainer.y - padding).toInt()
                containersYCoords.add(sectionYLocation)
            }

            findViewById<StatusScrollView>(R.id.scrollView).setListener { y ->
                if (preventTabAutoCheck) return@setListener

                // Walks from the last section toward the first and selects the first one whose
                // offset lies above the scroll position. With offsets [0, 860, 1500] and y 1000,
                // index 2 fails and index 1 matches, so tab 1 is selected; at y 0 no offset is
                // exceeded and no tab changes.
                var i = containersYCoords.size
                while (--i >= 0) {
                    if (y > containersYCoords[i]) {
                        findViewById<TitlesTabView>(R.id.titlesTabs).selectTab(i)
                        // Reaching any section past the first counts as the scroll-down the
                        // tutorial asks for, so the hand is hidden and, on that step, the step is
                        // finished and the next tutorial check runs.
                        if (i > 0) {
                            hideHand()
                            if (TutorialManager.getSharedManager(this).currentStep == TutorialManager.STEPS.STATUS_GOALS_SCROLLDOWN) {
                                TutorialManager.getSharedManager(this).finishCurrentStep()
                                checkStatusIfNeeded()
                            }
                        }
                        break
                    }
                }
            }

            // Scrolling that stops re-enables tab selection from the scroll listener.
            findViewById<StatusScrollView>(R.id.scrollView).setOnScrollStoppedListener { preventTabAutoCheck = false }
        }
    }

    override fun onStop() {
        // Stops the hand loop whenever the activity is no longer visible.
        hideHand()
        super.onStop()
    }

    override fun finish() {
        when {
            engine?.session?.alive() == true -> engine?.resume(this)
            else -> {
                // Go back to the main screen
                val i = Intent(this, MainActivity::class.java)
                // Clearing the task means back from the main screen cannot return to this ended
                // game.
                i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(i)
            }
        }
        super.finish()
    }

    private fun configureBindings() {
        findViewById<TitlesTabView>(R.id.titlesTabs).setDelegate(this)
        findViewById<AchievementView>(R.id.achievements).setListener(this)
        findViewById<StatusTextView>(R.id.goalView).setType(TextStatusType.GOALS)
        findViewById<StatusTextView>(R.id.budgetView).setType(TextStatusType.BUDGET)
        findViewById<StatusTextView>(R.id.eventsView).setType(TextStatusType.EVENTS)
    }

    override fun tabDidSetWithIndex(index: Int) {
        // Set before scrolling so the listener ignores the positions passed on the way to the
        // chosen section.
        preventTabAutoCheck = true
        findViewById<StatusScrollView>(R.id.scrollView).smoothScrollTo(0, containersYCoords[index])
    }

    override fun showModifierActivity(statIdentifier: String) {
        // Leaves this screen first, then hands the stat identifier to the router.
        finish()
        router?.setPendingModifierIdentifier(statIdentifier)
    }

    /**
     * Only the scroll-down and back steps show anything here; the scroll-down step also starts the
     * hand before asking the manager to show itself.
     */
    private fun showTutorialViewIfNeeded() {
        val sharedManager = TutorialManager.getSharedManager(this)
        val currentStep = sharedManager.currentStep
        var show = true

        if (currentStep == TutorialManager.STEPS.STATUS_GOALS_SCROLLDOWN) showHand()
        else if (currentStep != TutorialManager.STEPS.STATUS_GOALS_BACK) show = false

        if (show) TutorialManager.getSharedManager(this).showIfNeeded(this)

    }

    /**
     * Runs after the scroll-down step is finished: the popup step hides the hand and shows its
     * popup, the back step just shows, and any other step does nothing.
     */
    internal fun checkStatusIfNeeded() {
        val sharedMgr = TutorialManager.getSharedManager(this)

        val currentStep = sharedMgr.currentStep
        if (currentStep == TutorialManager.STEPS.STATUS_GOALS_POPUP) {
            hideHand()
            sharedMgr.showIfNeeded(this)
        } else if (currentStep == TutorialManager.STEPS.STATUS_GOALS_BACK) {
            sharedMgr.showIfNeeded(this)
        }
    }

    override fun setTutorialOverlay(tutorialOverlay: TutorialOverlay) {
        super.setTutorialOverlay(tutorialOverlay)
        findViewById<StatusScrollView>(R.id.scrollView).smoothScrollBy(0, 20)
    }

    private fun showHand() {
        // Hand width is a tenth of the screen width, for example 108 px on a 1080 px screen.
        findViewById<ImageView>(R.id.hand).layoutParams.width = (Visuals.getScreenWidth() * 0.1f).toInt()
        findViewById<ImageView>(R.id.hand).visibility = View.VISIBLE
        // The tabs overlay is made clickable while the hand shows; focusability is only set on API
        // 26 and above.
        findViewById<View>(R.id.tabsOverlay).isClickable = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) findViewById<View>(R.id.tabsOverlay).isFocusable = true
        // Cleared before starting, or a flag left by an earlier hideHand would stop the loop after
        // one pass.
        cancel = false
        animateHand()
    }

    internal fun hideHand() {
        // Set before cancelling, because cancelling an AnimatorSet also delivers onAnimationEnd,
        // and the loop listener would otherwise restart the set.
        cancel = true
        handset?.cancel()

        // An already hidden hand needs no fade, so the overlay state and fade-out are skipped.
        if (findViewById<ImageView>(R.id.hand).visibility == View.GONE) return
        findViewById<View>(R.id.tabsOverlay).isClickable = false

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) findViewById<View>(R.id.tabsOverlay).isFocusable = false

        // Fades out over 150 ms and only then sets GONE, which is what the early return above
        // checks on the next call.
        val alphaOut = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.hand), "alpha", 0f)
                .apply {
                    interpolator = AccelerateDecelerateInterpolator()
                    duration = HAND_MOVE_DURATION.toLong()
                    addListener(object : EmptyAnimatorListener() {
                        override fun onAnimationEnd(animation: Animator) {
                            findViewById<ImageView>(R.id.hand).visibility = View.GONE
                        }
                    })
                }

        alphaOut.start()
    }

    /**
     * Fades the hand in over 200 ms, then plays a move up by a fifth of the screen height (850 ms)
     * followed by a 200 ms fade-out, restarting that set on each end until cancel is set; on a
     * 1920 px screen the target translation is -384.
     */
    private fun animateHand() {
        ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.hand), "alpha", 1f)
                .apply {
                    interpolator = AccelerateDecelerateInterpolator()
                    duration = ALPHA_DURATION.toLong()
                    addListener(object : EmptyAnimatorListener() {
                        override fun onAnimationEnd(animation: Animator) {
                            val move = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.hand), "translationY", -Visuals.getScreenHeight() * 0.2f)
                                    .apply { duration = MOVE_DURATION.toLong() }

                            val alphaOut = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.hand), "alpha", 0f)
                                    .apply { duration = ALPHA_DURATION.toLong() }

                            handset = AnimatorSet()
                                    .apply {
                                        interpolator = AccelerateDecelerateInterpolator()
                                        playSequentially(move, alphaOut)
                                        addListener(object : EmptyAnimatorListener() {
                                            override fun onAnimationEnd(animation: Animator) {
                                                // Loop the hand animation until it gets cancelled
                                                if (!cancel) handset?.start()
                                            }
                                        })
                                    }
                                    .also { it.start() }
                        }
                    })
                }
                .also { it.start() }
    }

    /**
     * Returns parameters only for the goals popup and goals back steps; any other status,
     * including null, gets null.
     */
    override fun getParameters(status: String?): TutorialParameters? {
        if (status == TutorialManager.STEPS.STATUS_GOALS_POPUP) {
            return TutorialParameters().apply {
                // After the popup, the step check runs again so the current step can show its hand
                // or overlay.
                completionBlock = Runnable {
                    touchGuard()
                    showTutorialViewIfNeeded()
                }
            }
        } else if (status == TutorialManager.STEPS.STATUS_GOALS_BACK) {
            // The back step highlights the id_layout view without blocking it, and completing the
            // step acts as a back tap.
            val view = findViewById<View>(R.id.id_layout)
            return TutorialParameters().apply {
                setTutorialFocus(TutorialFocus(
                        view,
                        view.findViewById(R.id.id_layout)))
                isHighlightOnly = true
                completionBlock = Runnable {
                    touchGuard()
                    onBackClicked()
                }
            }
        } else {
            return null
        }
    }

    /**
     * Keeps content clear of a display cutout: id_layout gets the safe top inset as its top
     * margin, and the root gets the safe left and right insets as padding.
     */
    override fun adjustForInsets(displayCutout: DisplayCutout) {
        val root = findViewById<ConstraintLayout>(R.id.constraintRoot)

        root.findViewById<View>(R.id.id_layout)
                .apply {
                    (layoutParams as ViewGroup.MarginLayoutParams)
                            .apply {
                                topMargin = displayCutout.safeInsetTop
                                // Reassigning the layout params makes the view lay out again with
                                // the new margin.
                                layoutParams = this
                            }
                }

        root.setPadding(displayCutout.safeInsetLeft, 0, displayCutout.safeInsetRight, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // VK authorization results go to the VK handler, and every other request code goes to the
        // Facebook handler.
        if (requestCode == VKServiceActivity.VKServiceType.Authorization.outerCode) {
            SocialNetManager.getSharedManager()?.onVkResult(this,
                    requestCode,
                    resultCode,
                    data)
        } else {
            SocialNetManager.getSharedManager()?.onFbResult(requestCode, resultCode, data)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onPostResume() {
        super.onPostResume()
        // Refreshes the social state each time the screen returns to the foreground.
        findViewById<VisualStatusView>(R.id.statusVisual).updateSocials()
    }

    fun showNameChangeDialog() {
        val dialog = NameChangeDialog()
        val bundle = Bundle()
        bundle.putBoolean(NameChangeDialog.IS_NAME_EDITING, true)
        dialog.arguments = bundle
        // The listener holds the session and the name text view only through weak references.
        dialog.listener = LifeActivityKt.NameChangeListener(
                WeakReference(LifeEngine.getSharedEngine(this)?.session),
                WeakReference(findViewById(com.zalmerio.trickygoblins.R.id.nameText)))
        showFragment(dialog, "dialog_name_change")
    }

    /**
     * Identifies this screen as "status" to the base activity.
     */
    override fun name(): String {
        return "status"
    }

    companion object {
        /**
         * Hand animation durations in milliseconds: fades, the upward move, and the fade-out when
         * the hand is hidden.
         */
        private const val ALPHA_DURATION = 200
        private const val MOVE_DURATION = 850
        private const val HAND_MOVE_DURATION = 150
    }

}

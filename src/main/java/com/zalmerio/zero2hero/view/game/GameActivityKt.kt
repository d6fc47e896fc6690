package com.zalmerio.zero2hero.view.game

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.zalmerio.zero2hero.R
import com.zalmerio.zero2hero.engine.LifeEngine
import com.zalmerio.zero2hero.engine.model.Stat
import com.zalmerio.zero2hero.manager.AppManager
import com.zalmerio.zero2hero.manager.BoosterPacksManager
import com.zalmerio.zero2hero.manager.GameManager
import com.zalmerio.zero2hero.manager.PackType
import com.zalmerio.zero2hero.manager.tutorial.TutorialFocus
import com.zalmerio.zero2hero.manager.tutorial.TutorialManager
import com.zalmerio.zero2hero.manager.tutorial.TutorialParameters
import com.zalmerio.zero2hero.util.Visuals
import com.zalmerio.zero2hero.view.base.activity.LifeActivityKt
import com.zalmerio.zero2hero.view.base.button.LeftIconButton
import com.zalmerio.zero2hero.view.base.button.ModifierButton
import com.zalmerio.zero2hero.view.base.button.ProButton
import com.zalmerio.zero2hero.view.casino.CasinoActivity
import com.zalmerio.zero2hero.view.game.daily.DailyBonusDialog
import com.zalmerio.zero2hero.view.game.daily.DailyBonusView
import com.zalmerio.zero2hero.view.game.daily.OfferBoostersView
import com.zalmerio.zero2hero.view.modifier.JobModifierActivity
import com.zalmerio.zero2hero.view.modifier.ModifierActivity
import com.zalmerio.zero2hero.view.stock.StockActivity

/**
 * The game screen: the character's status bar, name, session info and one entry per modifier
 * table, plus casino, stock exchange, status, daily bonus and booster offer. The day loop runs
 * while this screen is resumed (LifeActivityKt).
 */
class GameActivityKt : LifeActivityKt(), TutorialManager.TutorialSupply {

    /**
     * Set from the "new_game" extra and cleared on the first resume, where a fresh game looks for
     * its first tutorial sequence.
     */
    private var newGame: Boolean = false

    /**
     * Any stat broadcast may change a button title, the entry ages or a pro icon, so all of them
     * are refreshed.
     */
    private val statChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            updateStatViews()
        }
    }

    /**
     * A step change, or a month end that may have started a sequence. Posted so the check runs
     * after any pending layout pass. Outside the tutorial a month end leaves the day loop to the
     * dialogs it opened.
     */
    private val tutorialUpdateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == LifeEngine.ACTION_CHANGE_MONTH && TutorialManager.getSharedManager(context).isFreeGame) return
            findViewById<ConstraintLayout>(R.id.constraintRoot).post { showTutorialViewIfNeeded() }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_game)

        val session = engine?.session
        // Without a session there is nothing to show.
        if (session == null) {
            finish()
            return
        }

        newGame = intent.getBooleanExtra(EXTRA_NEW_GAME, false)

        tuneForAspect()

        // On this screen the health and happiness bars open their modifier tables.
        findViewById<StatusBarPager>(R.id.status_bar_pager).setup(true)
        findViewById<SessionInfoPager>(R.id.session_info_pager).setup(session,
                findViewById<View>(R.id.session_info_left),
                findViewById<View>(R.id.session_info_right))

        findViewById<ProButton>(R.id.casino_button).proView = findViewById(R.id.casino_pro_icon)
        findViewById<ProButton>(R.id.stock_button).proView = findViewById(R.id.stock_pro_icon)

        configureBindings()
        updateStatViews()

        val filter = IntentFilter(Stat.ACTION_CHANGE_VALUE).apply {
            addAction(Stat.ACTION_CHANGE_JOB)
            addAction(Stat.ACTION_CHANGE_EXPERIENCE)
            addAction(Stat.ACTION_CHANGE_EXTRA_EXPERIENCE)
            addAction(Stat.ACTION_CHANGE_HAPPINESS)
            addAction(Stat.ACTION_CHANGE_HEALTH)
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(statChangeReceiver, filter)
    }

    override fun onResume() {
        super.onResume()
        if (isFinishing) return

        // Registered only while resumed, so only the visible screen reacts to tutorial updates.
        val filter = IntentFilter(TutorialManager.TUTORIAL_CHANGED_NOTIFICATION).apply {
            addAction(LifeEngine.ACTION_CHANGE_MONTH)
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(tutorialUpdateReceiver, filter)

        findViewById<SessionInfoPager>(R.id.session_info_pager).onResume()
        // Stats and the name may have changed on the screens opened from here.
        updateStatViews()
        findViewById<TextView>(R.id.nameText).text = engine?.session?.character?.name
        // A player back from installing the promoted app is paid.
        AppManager.getSharedManager(this).checkCrossPromoAppStatus(false)

        // The router opened a pending modifier table from super.onResume, so no tutorial is shown
        // on the way out.
        if (noTutorial) {
            noTutorial = false
            return
        }

        // A loaded game already has its step back from the session.
        if (newGame) {
            newGame = false
            TutorialManager.getSharedManager(this).checkNewSequence()
        }

        // Posted so the step is evaluated after the root has been laid out.
        findViewById<ConstraintLayout>(R.id.constraintRoot).post { showTutorialViewIfNeeded() }
    }

    override fun onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tutorialUpdateReceiver)
        super.onPause()
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(statChangeReceiver)
        super.onDestroy()
    }

    private fun tuneForAspect() {
        if (!Visuals.isTablet()) return

        // Tablets get a flatter status bar (7:1 instead of the layout's 5:1).
        val root = findViewById<ConstraintLayout>(R.id.constraintRoot)
        val set = ConstraintSet()
        set.clone(root)
        set.setDimensionRatio(R.id.status_bar_pager, "7:1")
        set.applyTo(root)
    }

    /**
     * Entries that start an activity claim the touch guard, which the next resume clears, so a
     * double tap opens one screen. Dialogs rely on showFragment's tag check instead.
     */
    private fun configureBindings() {
        for (id in MODIFIER_BUTTON_IDS) {
            val button = findViewById<ModifierButton>(id)
            button.setOnClickListener {
                if (!touchGuard()) showModifiersTable(button.statIdentifier)
            }
        }

        findViewById<ProButton>(R.id.casino_button).setOnClickListener {
            if (!touchGuard()) openCasino()
        }
        // The buttons stay disabled, so they take no clicks, until their ages.
        findViewById<ProButton>(R.id.stock_button).setOnClickListener {
            if (!touchGuard()) openStock()
        }
        findViewById<LeftIconButton>(R.id.status_button).setOnClickListener {
            if (!touchGuard()) showCharacterStatus()
        }

        findViewById<DailyBonusView>(R.id.daily_bonus).setOnClickListener {
            showFragment(DailyBonusDialog.newInstance(false), "dialog_daily_bonus")
        }
        findViewById<OfferBoostersView>(R.id.offer_boosters).setOnClickListener { showBoosterOffer() }
    }

    /**
     * Refreshes what the views don't refresh themselves: the modifier button titles, the
     * casino and exchange age locks and the two pro icons.
     */
    private fun updateStatViews() {
        val session = engine?.session ?: return

        for (id in MODIFIER_BUTTON_IDS) {
            val button = findViewById<ModifierButton>(id)
            // A stat without a chosen modifier (none, or only the unnamed default drift) gives
            // null, and the button falls back to the localization key from the layout.
            val stat = session.getStat(button.statIdentifier)
            val chosen = (stat?.experience ?: stat?.extraExperience)?.identifier != null
            button.setTitle(this, if (chosen) stat?.localizedModifierTitle(this) else null)
        }

        // The casino and the stock exchange open from the ages GameManager gives.
        val age = session.getStat(Stat.AGE_STAT_IDENTIFIER).getValue(this)
        findViewById<ProButton>(R.id.casino_button).isEnabled = age >= GameManager.getSharedManager().rouletteEnableAge
        findViewById<ProButton>(R.id.stock_button).isEnabled = age >= GameManager.getSharedManager().exchangeEnableAge

        findViewById<View>(R.id.casino_pro_icon).visibility = if (session.isCasinoPro(this)) View.VISIBLE else View.GONE
        findViewById<View>(R.id.stock_pro_icon).visibility = if (session.isTradingPro(this)) View.VISIBLE else View.GONE
    }

    private fun openCasino() {
        startActivity(Intent(this, CasinoActivity::class.java))
    }

    private fun openStock() {
        startActivity(Intent(this, StockActivity::class.java))
    }

    /**
     * Opens the booster pack whose offer ends first, the one OfferBoostersView counts down.
     */
    private fun showBoosterOffer() {
        val settings = engine?.session?.settings ?: return
        val pack = BoosterPacksManager.getSharedManager(this).getActiveBoosters()
                .minByOrNull { settings.getTriggeredBoosterState(it.packType)?.endTime ?: Long.MAX_VALUE }
                ?: return

        if (pack.packType == PackType.STARTER_PACK) {
            showStarterPack(true)
        } else {
            showUpgradePack(pack.packType, true)
        }
    }

    /**
     * This screen shows the table itself instead of leaving it pending with the router.
     * Identifiers without a table are ignored.
     */
    override fun showModifiersTable(identifier: String) {
        val activityClass: Class<*> = when (identifier) {
            Stat.JOB_STAT_IDENTIFIER -> JobModifierActivity::class.java
            in MODIFIER_STATS -> ModifierActivity::class.java
            else -> return
        }

        val intent = Intent(this, activityClass)
        intent.putExtra(EXTRA_STAT_IDENTIFIER, identifier)
        startActivity(intent)
    }

    /**
     * The status bar's health and happiness buttons come here; like the entries of this screen
     * they take the touch guard, so a double tap opens one table.
     */
    override fun showModifiersTableIfAble(identifier: String) {
        if (!touchGuard()) showModifiersTable(identifier)
    }

    /**
     * While a sequence runs, the current step is shown when it belongs to this screen. Once the
     * tutorial is over the day loop may run again, unless the lifecycle paused it.
     */
    private fun showTutorialViewIfNeeded() {
        if (isFinishing) return

        val tutorialManager = TutorialManager.getSharedManager(this)
        if (tutorialManager.isFreeGame) {
            engine?.resumeIfNotPausedByLifeCycle(this)
            return
        }

        tutorialManager.showIfNeeded(this)
    }

    /**
     * Each game-screen step focuses its entry, and tapping it opens what the entry opens. The wait
     * step only shows its text. Returning parameters means the step is shown, so the day loop
     * stops here; LifeEngine.resume does not restart it before the tutorial ends.
     */
    override fun getParameters(status: String?): TutorialParameters? {
        val parameters = when (status) {
            TutorialManager.STEPS.GAMESCREEN_FIND_HOUSE -> modifierStepParameters(Stat.ACCOMMODATION_STAT_IDENTIFIER)
            TutorialManager.STEPS.GAMESCREEN_FIND_JOB,
            TutorialManager.STEPS.GAMESCREEN_FIND_SECOND_JOB -> modifierStepParameters(Stat.JOB_STAT_IDENTIFIER)
            TutorialManager.STEPS.GAMESCREEN_APPLY_FOOD -> modifierStepParameters(Stat.FOOD_STAT_IDENTIFIER)
            TutorialManager.STEPS.GAMESCREEN_APPLY_CLOTHES -> modifierStepParameters(Stat.CLOTHES_STAT_IDENTIFIER)
            TutorialManager.STEPS.GAMESCREEN_HAPPINESS -> modifierStepParameters(Stat.HAPPINESS_STAT_IDENTIFIER)
            TutorialManager.STEPS.GAMESCREEN_HEALTH -> modifierStepParameters(Stat.HEALTH_STAT_IDENTIFIER)
            TutorialManager.STEPS.GAMESCREEN_EDUCATION -> modifierStepParameters(Stat.EDUCATION_STAT_IDENTIFIER)
            TutorialManager.STEPS.GAMESCREEN_CASINO -> stepParameters(findViewById<View>(R.id.casino_button)) { openCasino() }
            TutorialManager.STEPS.GAMESCREEN_EXCHANGE -> stepParameters(findViewById<View>(R.id.stock_button)) { openStock() }
            TutorialManager.STEPS.GAMESCREEN_GOALS -> stepParameters(findViewById<View>(R.id.status_button)) { showCharacterStatus() }
            // No focus: a tap anywhere finishes the step.
            TutorialManager.STEPS.GAMESCREEN_FIND_SECOND_JOB_WAIT -> TutorialParameters()
            else -> null
        }

        if (parameters != null) engine?.pause()
        return parameters
    }

    private fun modifierStepParameters(statIdentifier: String): TutorialParameters? {
        val button = MODIFIER_BUTTON_IDS
                .map { findViewById<ModifierButton>(it) }
                .firstOrNull { it.statIdentifier == statIdentifier } ?: return null
        return stepParameters(button) { showModifiersTable(statIdentifier) }
    }

    /**
     * The same view is passed as both parts of the focus.
     */
    private fun stepParameters(view: View, action: () -> Unit): TutorialParameters {
        return TutorialParameters().apply {
            setTutorialFocus(TutorialFocus(view, view))
            completionBlock = Runnable {
                touchGuard()
                action()
            }
        }
    }

    override fun name(): String {
        return "gamescreen"
    }

    companion object {
        /**
         * Written by BaseActivityKt.openGame: true for a session that was just created.
         */
        private const val EXTRA_NEW_GAME = "new_game"

        /**
         * The key BaseModifierActivity.getStatIdentifier reads.
         */
        private const val EXTRA_STAT_IDENTIFIER = "stat_identifier"

        private val MODIFIER_STATS = setOf(
                Stat.ACCOMMODATION_STAT_IDENTIFIER,
                Stat.CLOTHES_STAT_IDENTIFIER,
                Stat.FOOD_STAT_IDENTIFIER,
                Stat.TRANSPORT_STAT_IDENTIFIER,
                Stat.EDUCATION_STAT_IDENTIFIER,
                Stat.MARITAL_STAT_IDENTIFIER,
                Stat.HAPPINESS_STAT_IDENTIFIER,
                Stat.HEALTH_STAT_IDENTIFIER)

        /**
         * Each button carries its stat identifier in the layout.
         */
        private val MODIFIER_BUTTON_IDS = intArrayOf(
                R.id.job_button,
                R.id.accommodation_button,
                R.id.clothes_button,
                R.id.food_button,
                R.id.transport_button,
                R.id.education_button,
                R.id.marital_button,
                R.id.happiness_button,
                R.id.health_button)
    }
}

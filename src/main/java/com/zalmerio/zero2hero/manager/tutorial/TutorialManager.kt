/*
 * Runs an in-game tutorial that steps through sequences of steps taken from game data, keeps its
 * place in the session settings and shows an overlay for the current step. TutorialManager is a
 * shared instance. It reads the active sequence and step from TutorialState, moves forward through
 * finishCurrentStep, and calls checkNewSequence to start the first eligible sequence when none is
 * active. TutorialState sends a local broadcast whenever its in-memory step changes, so screens
 * can listen with tutorialFilterIntent and then call showIfNeeded with their own TutorialSupply.
 * onSessionLoaded drops the in-memory step so that the saved one is read again.
 */
package com.zalmerio.zero2hero.manager.tutorial

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zalmerio.zero2hero.R
import com.zalmerio.zero2hero.engine.ExpressionParser
import com.zalmerio.zero2hero.engine.GameData
import com.zalmerio.zero2hero.engine.LifeEngine
import com.zalmerio.zero2hero.engine.model.modifier.ModifierInterface
import com.zalmerio.zero2hero.manager.GameManager
import com.zalmerio.zero2hero.manager.analytics.Analytics
import com.zalmerio.zero2hero.manager.router.Router
import com.zalmerio.zero2hero.view.modifier.BaseModifierActivity
import com.zalmerio.zero2hero.view.tutorial.TutorialOverlay

class TutorialManager(private var context: Context) {

    /**
     * The callback reads this.context, the manager's current context, which getSharedManager may
     * replace later, while TutorialState keeps the context it was built with.
     */
    private val tutorialState = TutorialState(context) {
        LocalBroadcastManager.getInstance(this.context)
                .sendBroadcast(Intent(TUTORIAL_CHANGED_NOTIFICATION))
    }

    /**
     * Loaded once when the manager is built and may be null, in which case no sequence can be
     * found or started.
     */
    private val tutorialData = GameData.getTutorialData(context)

    companion object {
        private var sharedManager: TutorialManager? = null

        const val TUTORIAL_CHANGED_NOTIFICATION = "TUTORIAL_CHANGED_NOTIFICATION"

        @JvmStatic
        val tutorialFilterIntent: IntentFilter
            get() = IntentFilter(TUTORIAL_CHANGED_NOTIFICATION)

        // Creates the shared manager on first call; later calls keep the same instance and its
        // tutorial data but swap in the newer context.
        @JvmStatic
        fun getSharedManager(context: Context): TutorialManager {
            if (sharedManager == null) {
                sharedManager = TutorialManager(context)
            } else {
                sharedManager?.context = context
            }

            return sharedManager!!
        }
    }

    /**
     * Clearing the in-memory step makes stepId fall back to the saved tutorial_step_id, which
     * holds only the last pivot step, so a reloaded game resumes there.
     */
    fun onSessionLoaded() {
        tutorialState.clear()
        // Skip the restored step if it is skippable
        tutorialState.sequenceId?.let {
            // With a saved sequence but no saved step there is nothing to look up, so the let
            // block ends without skipping.
            val step = tutorialState.stepId ?: return@let
            val sequence = tutorialData?.sequences?.firstOrNull { sequence -> sequence.id == it }
            val dataStep = sequence?.steps?.firstOrNull { it.id == step }

            // A restored step marked skippable is finished at once, so the player lands on the
            // step after it, or on the next sequence if it was the last one.
            if (dataStep?.skippable == true) {
                finishCurrentStep()
            }
        }
    }

    /**
     * Moves to the next step in the active sequence or finishes the sequence. With steps [a, b,
     * c], finishing b (index 1, less than 2) sets up c; finishing c (index 2, equal to size - 1)
     * finishes the sequence.
     */
    fun finishCurrentStep() {
        val sequenceId = tutorialState.sequenceId
        val stepId = tutorialState.stepId
        if (sequenceId != null && stepId != null) {
            val sequence = tutorialData?.sequences?.firstOrNull { it.id == sequenceId }
            if (sequence != null) {
                sequence.steps.indexOfFirst { it.id == stepId }.let {
                    // A step id not in the sequence gives index -1, and then nothing changes.
                    if (it != -1) {
                        if (it < sequence.steps.size - 1) {
                            tutorialState.setupStep(sequence.steps[it + 1])
                        } else {
                            tutorialState.finishSequence(sequenceId)
                        }
                    }
                }
            }
        }

        // Checked again after advancing, because finishSequence may have just cleared the
        // sequence, and a new one can start in the same call.
        if (tutorialState.sequenceId == null) {
            checkNewSequence()
        }
    }

    val currentSequence: String?
        get() = tutorialState.sequenceId

    val currentStep: String?
        get() = tutorialState.stepId

    /**
     * Does anything only while no sequence is active. A session with the tutorial turned off stops
     * here. Without a session the search still runs, but startSequence has no settings to write
     * to.
     */
    fun checkNewSequence() {
        if (tutorialState.sequenceId == null) {
            val engine = LifeEngine.getSharedEngine(context)
            val session = engine.session
            if (session != null) {
                if (!session.isTutorialEnabled) {
                    return
                }
            }

            val skipped = session?.settings?.getValue("tutorial_finished_sequence")
            // The finished list holds the ids that TutorialState.finishSequence stored under
            // tutorial_finished_sequence.
            val skippedList: ArrayList<*>? = skipped as ArrayList<*>?
            for (sequence in tutorialData?.sequences.orEmpty()) {
                val skippedAlready = skippedList?.contains(sequence.id) == true
                if (!skippedAlready && (sequence.expression.isEmpty() || ExpressionParser.parseBoolValue(context, sequence.expression))) {
                    tutorialState.startSequence(sequence)
                    break
                }
            }
        }
    }

    /**
     * True whenever no tutorial sequence is active in the session settings.
     */
    val isFreeGame: Boolean
        get() = tutorialState.sequenceId == null

    /**
     * Shows the overlay for the current step only when the step's conditions hold. It returns
     * early when there is no router activity holder or no session. Each stat-specific step passes
     * on any screen that is not a BaseModifierActivity, but on a modifier screen it needs the
     * matching stat.
     */
    fun showIfNeeded(supply: TutorialSupply) {
        val baseActivityInterface = Router.sharedRouter?.baseActivityInterface ?: return
        val activity = baseActivityInterface.get()
        val engine = LifeEngine.getSharedEngine(activity)
        val session = engine.session ?: return

        val stepId: String? = tutorialState.stepId

        // Second job steps are shown only once the second job is available
        if (stepId == STEPS.GAMESCREEN_FIND_SECOND_JOB || stepId == STEPS.MODIFIER_FIND_SECOND_JOB) {
            // Takes the entry at index 1 of the job_stat modifiers as the second job, and the step
            // waits until that modifier is available.
            val modifiers: List<ModifierInterface> = GameData.getStatModifiers(activity)["job_stat"]!!
            val secondModifier = modifiers[1]
            val available = secondModifier.isAvailableWithDefaults(activity)

            if (!available) {
                return
            }

            if (activity is BaseModifierActivity<*>) {
                val modifierActivity: BaseModifierActivity<*> = activity
                if (modifierActivity.statIdentifier != "job_stat") {
                    return
                }
            }
        }

        if (stepId == STEPS.GAMESCREEN_EXCHANGE) {
            val actualAge = session.getStat("age_stat").getValue(activity)
            // The exchange step waits until the character's age stat reaches the age from
            // GameManager; for example, age 17 against an enable age of 18 shows nothing.
            if (actualAge < GameManager.getSharedManager().exchangeEnableAge) {
                return
            }
        }

        if (stepId == STEPS.MODIFIER_APPLY_CLOTHES_BACK) {
            if (activity is BaseModifierActivity<*>) {
                val modifierActivity: BaseModifierActivity<*> = activity
                if (modifierActivity.statIdentifier != "clothes_stat") {
                    return
                }
            }
        }

        if (stepId == STEPS.MODIFIER_FIND_HOUSE_BACK) {
            if (activity is BaseModifierActivity<*>) {
                val modifierActivity: BaseModifierActivity<*> = activity
                if (modifierActivity.statIdentifier != "accommodation_stat") {
                    return
                }
            }
        }

        if (stepId == STEPS.MODIFIER_APPLY_FOOD_BACK) {
            if (activity is BaseModifierActivity<*>) {
                val modifierActivity: BaseModifierActivity<*> = activity
                if (modifierActivity.statIdentifier != "food_stat") {
                    return
                }
            }
        }

        if (stepId == STEPS.MODIFIER_APPLY_EDUCATION_BACK) {
            if (activity is BaseModifierActivity<*>) {
                val modifierActivity: BaseModifierActivity<*> = activity
                if (modifierActivity.statIdentifier != "education_stat") {
                    return
                }
            }
        }

        if (stepId == STEPS.MODIFIER_APPLY_HAPPINESS_BACK) {
            if (activity is BaseModifierActivity<*>) {
                val modifierActivity: BaseModifierActivity<*> = activity
                if (modifierActivity.statIdentifier != "happiness_stat") {
                    return
                }
            }
        }

        if (stepId == STEPS.MODIFIER_APPLY_HEALTH_BACK) {
            if (activity is BaseModifierActivity<*>) {
                val modifierActivity: BaseModifierActivity<*> = activity
                if (modifierActivity.statIdentifier != "health_stat") {
                    return
                }
            }
        }

        if (stepId == STEPS.MODIFIER_FIND_JOB_BACK || stepId == STEPS.MODIFIER_FIND_SECOND_JOB_BACK) {
            if (activity is BaseModifierActivity<*>) {
                val modifierActivity: BaseModifierActivity<*> = activity
                if (modifierActivity.statIdentifier != "job_stat") {
                    return
                }
            }
        }

        // A supply returns null for steps its screen does not handle, so only the screen that owns
        // the step builds an overlay, and only if a root view exists.
        supply.getParameters(stepId)?.let {
            baseActivityInterface.getRootView()?.let { root ->
                baseActivityInterface.setTutorialOverlay(TutorialOverlay(
                        activity,
                        root,
                        getText(activity),
                        it
                ))
            }
        }
    }

    /**
     * Maps the current step to a string resource and puts the character's name in place of
     * "<name>". Steps with no entry here, such as the MODIFIER_ and spin steps, and calls made
     * without a session, give an empty string.
     */
    private fun getText(activity: AppCompatActivity): String {
        LifeEngine.getSharedEngine(activity).session?.let { session ->
            val stepId = tutorialState.stepId

            val resource: Int = when (stepId) {
                STEPS.GAMESCREEN_FIND_HOUSE -> R.string.step_find_house
                STEPS.GAMESCREEN_FIND_JOB -> R.string.step_find_job
                STEPS.GAMESCREEN_APPLY_FOOD -> R.string.step_have_snacks
                STEPS.GAMESCREEN_CASINO -> R.string.step_try_casino
                STEPS.CASINO_BLACK_BET -> R.string.step_casino_bet_black_1
                STEPS.CASINO_25_BET -> R.string.step_casino_bet_3rd_dozen_25
                STEPS.CASINO_50_BET -> R.string.step_casino_bet_3rd_dozen_50
                STEPS.CASINO_REVIEW -> R.string.step_casino_review
                STEPS.CASINO_WINNING -> R.string.step_casino_winning
                STEPS.CASINO_FINISH_BACK -> R.string.step_wear_clothes_noticed
                STEPS.GAMESCREEN_APPLY_CLOTHES -> R.string.step_wear_clothes
                STEPS.GAMESCREEN_HAPPINESS -> R.string.step_sad
                STEPS.GAMESCREEN_GOALS -> R.string.step_show_goals_and_achievements
                STEPS.STATUS_GOALS_POPUP -> R.string.step_goals
                STEPS.GAMESCREEN_HEALTH -> R.string.step_sick
                STEPS.GAMESCREEN_FIND_SECOND_JOB_WAIT -> R.string.step_wait_new_job
                STEPS.GAMESCREEN_FIND_SECOND_JOB -> R.string.step_find_new_job
                STEPS.GAMESCREEN_EDUCATION -> R.string.step_education_info
                STEPS.GAMESCREEN_EXCHANGE -> R.string.step_try_exchange
                STEPS.EXCHANGE_TRANSACTION_OPEN -> R.string.step_exchange_open_transaction
                STEPS.EXCHANGE_TRANSACTION_WAIT -> R.string.step_exchange_close_transaction
                else -> -1
            }

            if (resource == -1) {
                return ""
            }

            val text = activity.getString(resource)
            val character = session.character
            return text.replace("<name>", character.name)
        }

        return ""
    }

    /**
     * Put in place by each screen that can show tutorial overlays; it receives the current step
     * id, which may be null.
     */
    interface TutorialSupply {
        fun getParameters(status: String?): TutorialParameters?
    }

    /**
     * Screen changes and month ends are the points where a sequence expression may newly evaluate
     * true, so both only re-run checkNewSequence.
     */
    fun changedCurrentActivity() {
        checkNewSequence()
    }

    fun monthFinished() {
        checkNewSequence()
    }

    /**
     * Holds the current step in memory and keeps the sequence id, the pivot step id and the
     * finished-sequence list in session settings under tutorial_sequence_id, tutorial_step_id and
     * tutorial_finished_sequence.
     */
    class TutorialState(private val context: Context, private val onChangeStep: () -> Unit) {
        private var _currentStepId: String? = null

        /**
         * Only pivot steps are written to settings, so a non-pivot step lives only in memory until
         * it changes; null clears the saved step. Analytics gets the step index when there is one,
         * otherwise the id. The change callback, and with it the broadcast, fires only when the
         * in-memory id really differs from the previous one.
         */
        internal fun setupStep(step: TutorialDataStep?) {
            val previousStepId = _currentStepId
            _currentStepId = step?.id

            if (step != null && step.pivot) {
                val engine = LifeEngine.getSharedEngine(context)
                val session = engine.session
                session?.settings?.setValue("tutorial_step_id", step.id)
            } else if (step == null) {
                val engine = LifeEngine.getSharedEngine(context)
                val session = engine.session
                session?.settings?.setValue("tutorial_step_id", null)
            }

            step?.index?.let {
                Analytics.logEvent(context, Analytics.AnalyticsEvent.TUTORIAL_CURRENT_STEP, it)
            } ?: step?.id?.let {
                Analytics.logEvent(context, Analytics.AnalyticsEvent.TUTORIAL_CURRENT_STEP, step.id)
            }

            if (previousStepId != _currentStepId) {
                onChangeStep()
            }
        }

        /**
         * The in-memory step wins; if it is null, the saved step id is read, or null if there is
         * no session.
         */
        val stepId: String?
            get() {
                if (_currentStepId != null) {
                    return _currentStepId
                }

                val engine = LifeEngine.getSharedEngine(context)
                val session = engine.session
                val stepId = session?.let { it.settings.getValue("tutorial_step_id") }

                return stepId as String?
            }

        /**
         * Not cached: every read and write goes to the session settings, so without a session it
         * reads null and writes are dropped.
         */
        var sequenceId: String?
            get() {
                val engine = LifeEngine.getSharedEngine(context)
                val session = engine.session
                val sequenceId = session?.let { it.settings.getValue("tutorial_sequence_id") }

                return sequenceId as String?
            }
            set(sequenceId) {
                val engine = LifeEngine.getSharedEngine(context)
                val session = engine.session
                session?.settings?.setValue("tutorial_sequence_id", sequenceId)
            }

        /**
         * Needs at least one step, since first() throws on an empty list. The first step id is
         * saved whether or not it is a pivot step. The in-memory step is not touched and the
         * callback is not called here.
         */
        fun startSequence(sequence: TutorialDataSequence) {
            val engine = LifeEngine.getSharedEngine(context)
            val session = engine.session
            session?.settings?.setValue("tutorial_sequence_id", null)
            session?.settings?.setValue("tutorial_step_id", null)
            session?.settings?.setValue("tutorial_step_id", sequence.steps.first().id)
            session?.settings?.setValue("tutorial_sequence_id", sequence.id)
        }

        /**
         * Adds the id to the finished list only once, and writes the list back only when it was
         * added; a stored value that is not an ArrayList<String> is replaced by a new list.
         */
        fun finishSequence(sequenceId: String) {
            val engine = LifeEngine.getSharedEngine(context)
            val session = engine.session
            val skipped = session?.settings?.getValue("tutorial_finished_sequence")
            var skippedList: ArrayList<String>? = skipped as? ArrayList<String>
            if (skippedList == null) {
                skippedList = ArrayList()
            }

            if (!skippedList.contains(sequenceId)) {
                skippedList.add(sequenceId)
                session?.settings?.setValue("tutorial_finished_sequence", skippedList)
            }

            // Finishing a sequence other than the active one only marks it finished; the active
            // one is also cleared together with its step.
            if (sequenceId == this.sequenceId) {
                this.sequenceId = null
                setupStep(null)
            }
        }

        /**
         * Used by onSessionLoaded so that stepId reads the saved step again.
         */
        internal fun clear() {
            _currentStepId = null
        }
    }

    /**
     * Sequence ids, to be compared with the id field of the sequences in the tutorial data.
     */
    class SEQUENCE {
        companion object {
            val START = "start"
            val EXCHANGE = "exchange"
        }
    }

    /**
     * Step ids, to be compared with the step ids in the tutorial data and used by showIfNeeded,
     * getText and screens' TutorialSupply to pick behaviour per step.
     */
    class STEPS {
        companion object {
            val GAMESCREEN_FIND_HOUSE = "gamescreen_find_house"
            val MODIFIER_FIND_HOUSE = "modifier_find_house"
            val MODIFIER_FIND_HOUSE_BACK = "modifier_find_house_back"
            val GAMESCREEN_FIND_JOB = "gamescreen_find_job"
            val MODIFIER_FIND_JOB = "modifier_find_job"
            val MODIFIER_FIND_JOB_BACK = "modifier_find_job_back"
            val GAMESCREEN_APPLY_FOOD = "gamescreen_apply_food"
            val MODIFIER_APPLY_FOOD = "modifier_apply_food"
            val MODIFIER_APPLY_FOOD_BACK = "modifier_apply_food_back"
            val GAMESCREEN_APPLY_CLOTHES = "gamescreen_apply_clothes"
            val MODIFIER_APPLY_CLOTHES = "modifier_apply_clothes"
            val MODIFIER_APPLY_CLOTHES_BACK = "modifier_apply_clothes_back"
            val GAMESCREEN_CASINO = "gamescreen_casino"

            val CASINO_REVIEW = "casino_review"
            val CASINO_BLACK_BET = "casino_black_bet"
            val CASINO_BLACK_SPIN = "casino_black_spin"
            val CASINO_BLACK_SPIN_ANIMATION = "casino_black_spin_animation"
            val CASINO_25_BET = "casino_25_bet"
            val CASINO_25_SPIN = "casino_25_spin"
            val CASINO_25_SPIN_ANIMATION = "casino_25_spin_animation"
            val CASINO_50_BET = "casino_50_bet"
            val CASINO_50_SPIN = "casino_50_spin"
            val CASINO_50_SPIN_ANIMATION = "casino_50_spin_animation"
            val CASINO_WINNING = "casino_winning"
            val CASINO_FINISH_BACK = "casino_finish_back"

            val GAMESCREEN_GOALS = "gamescreen_goals"
            val STATUS_GOALS_SCROLLDOWN = "status_goals_scrolldown"
            val STATUS_GOALS_POPUP = "status_goals_popup"
            val STATUS_GOALS_BACK = "status_goals_back"

            val GAMESCREEN_EXCHANGE = "gamescreen_exchange"
            val EXCHANGE_TRANSACTION_OPEN = "exchange_transaction_open"
            val EXCHANGE_TRANSACTION_WAIT = "exchange_transaction_wait"
            val EXCHANGE_TRANSACTION_CLOSE = "exchange_transaction_close"

            val GAMESCREEN_HAPPINESS = "gamescreen_happinnes"
            val MODIFIER_APPLY_HAPPINESS = "modifier_apply_happinnes"
            val MODIFIER_APPLY_HAPPINESS_BACK = "modifier_apply_happiness_back"

            val GAMESCREEN_HEALTH = "gamescreen_health"
            val MODIFIER_APPLY_HEALTH = "modifier_apply_health"
            val MODIFIER_APPLY_HEALTH_BACK = "modifier_apply_health_back"

            val GAMESCREEN_EDUCATION = "gamescreen_education"
            val MODIFIER_APPLY_EDUCATION = "modifier_apply_education"
            val MODIFIER_APPLY_EDUCATION_BACK = "modifier_apply_education_back"

            val GAMESCREEN_FIND_SECOND_JOB_WAIT = "gamescreen_find_second_job_wait"
            val GAMESCREEN_FIND_SECOND_JOB = "gamescreen_find_second_job"
            val MODIFIER_FIND_SECOND_JOB = "modifier_find_second_job"
            val MODIFIER_FIND_SECOND_JOB_BACK = "modifier_find_second_job_back"

            /**
             * True only for the four exchange step ids; null gives false.
             */
            fun isExchangeSteps(step: String?): Boolean {
                return step == GAMESCREEN_EXCHANGE ||
                        step == EXCHANGE_TRANSACTION_OPEN ||
                        step == EXCHANGE_TRANSACTION_WAIT ||
                        step == EXCHANGE_TRANSACTION_CLOSE
            }

            /**
             * True for the twelve casino step ids; GAMESCREEN_CASINO is not among them, and null
             * gives false.
             */
            fun isCasinoSteps(step: String?): Boolean {
                return step == CASINO_25_BET ||
                        step == CASINO_25_SPIN ||
                        step == CASINO_25_SPIN_ANIMATION ||
                        step == CASINO_50_BET ||
                        step == CASINO_50_SPIN ||
                        step == CASINO_50_SPIN_ANIMATION ||
                        step == CASINO_BLACK_BET ||
                        step == CASINO_BLACK_SPIN ||
                        step == CASINO_BLACK_SPIN_ANIMATION ||
                        step == CASINO_FINISH_BACK ||
                        step == CASINO_REVIEW ||
                        step == CASINO_WINNING
            }
        }
    }
}

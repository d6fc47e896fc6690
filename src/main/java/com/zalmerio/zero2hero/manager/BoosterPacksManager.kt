/*
 * Holds the single shared list of booster packs built from GameData and decides which of them are
 * active in the current life session. prepare() must run first: it fills packs and starts a
 * one-second polling loop on handler, which recomputes the active set and passes it to every
 * registered listener. A pack is active when its triggered state is not hidden and its end time is
 * still ahead. If the pack has a boundary modifier, the job stat's current modifier must also rank
 * before that boundary. showBoosterPack registers and shows the pack whose trigger matches a job
 * experience.
 */
package com.zalmerio.zero2hero.manager

import android.content.Context
import android.os.Handler

import com.zalmerio.zero2hero.engine.GameData
import com.zalmerio.zero2hero.engine.LifeEngine
import com.zalmerio.zero2hero.engine.model.modifier.ModifierExperience
import com.zalmerio.zero2hero.manager.inapp.Product
import com.zalmerio.zero2hero.manager.inapp.PurchaseManager
import com.zalmerio.zero2hero.manager.inapp.PurchaseManagerWrapper

class BoosterPacksManager private constructor(private val context: Context) {

    interface BoostersStateUpdateListener {
        fun onChangedActiveBoosters(boosters: List<Pack>)
    }

    /**
     * Guards checkBoosters so that at most one delayed check is pending at a time.
     */
    private var runnedCheck = false
    var packs: List<Pack> = listOf()
    private var boostersListeners = ArrayList<BoostersStateUpdateListener>()
    /**
     * The no-argument Handler binds to the looper of the constructing thread, and the polling
     * callbacks run on that thread.
     */
    val handler = Handler()

    companion object {
        @Suppress("Staticfieldleak")
        private var sharedManager : BoosterPacksManager? = null

        @JvmStatic
        fun getSharedManager(context: Context): BoosterPacksManager {
            if (sharedManager == null) {
                sharedManager = BoosterPacksManager(context)
            }
            return sharedManager!!
        }

        // Packs 1 and 2 come from the wrapper helpers, packs 3 to 6 index boosterPackProducts by
        // their own number, and any other type falls back to the starter pack product.
        fun productByPack(context: Context, packType: PackType): Product {
            return when (packType) {
                PackType.BOOSTER_PACK_1 -> {
                    PurchaseManagerWrapper.careerPack4Product(context)
                }
                PackType.BOOSTER_PACK_2 -> {
                    PurchaseManagerWrapper.careerPack9Product(context)
                }
                PackType.BOOSTER_PACK_3 -> {
                    PurchaseManager.getSharedManager(context).boosterPackProducts[3]
                }
                PackType.BOOSTER_PACK_4 -> {
                    PurchaseManager.getSharedManager(context).boosterPackProducts[4]
                }
                PackType.BOOSTER_PACK_5 -> {
                    PurchaseManager.getSharedManager(context).boosterPackProducts[5]
                }
                PackType.BOOSTER_PACK_6 -> {
                    PurchaseManager.getSharedManager(context).boosterPackProducts[6]
                }
                else -> {
                    PurchaseManagerWrapper.starterPackProduct(context)
                }
            }
        }
    }

    fun removeBoostersListener(listener: BoostersStateUpdateListener) {
        boostersListeners.remove(listener)
    }

    /**
     * Duplicates are ignored, so each listener gets one callback per polling tick.
     */
    fun addBoostersListener(listener: BoostersStateUpdateListener) {
        if (!boostersListeners.contains(listener)) {
            boostersListeners.add(listener)
        }
    }

    /**
     * Linear search that returns the first match. It returns null before prepare() has filled
     * packs.
     */
    fun packByType(packType: com.zalmerio.zero2hero.manager.PackType): Pack? {
        for (pack in packs) {
            if (pack.packType == packType) {
                return pack
            }
        }
        return null
    }

    private fun prepareBoosters(): List<Pack> {
        return GameData.getBoosters(context).map { Pack(it, context) }
    }

    /**
     * Computes the same active set as the polling loop, but synchronously. Example: job modifiers
     * [A, B, C] with current XP identifier B give xpIndex 1. A pack bounded by C (index 2) is
     * active, while one bounded by A (index 0) is not. A boundary missing from the list gives -1
     * and can never beat xpIndex. XP without an identifier gives xpIndex -1, so any boundary that
     * is found counts as active.
     */
    fun getActiveBoosters(): ArrayList<Pack> {
        val activeBoosters = ArrayList<Pack>()
        val engine = LifeEngine.getSharedEngine(context)
        val session =  engine.session
        if (session != null) {
            val settings = session.settings

            val now = System.currentTimeMillis()
            val jobModifiers = engine.statModifiersWithIdentifier("job_stat")
            val jobStat = session.getStat("job_stat")
            // Extra experience takes precedence over the regular experience when both are present.
            val xp = jobStat.extraExperience ?: jobStat.experience

            val xpIndex = if (xp?.identifier != null) {
                jobModifiers.indexOfFirst { e -> e.identifier == xp.identifier }
            } else {
                -1
            }

            for (pack in packs) {
                // Packs with no triggered state are skipped entirely.
                settings.getTriggeredBoosterState(pack.packType)?.run {
                    if (!hide && endTime > now) {
                        // A booster with a boundary modifier stays active only while the job is below that modifier
                        if (pack.boundaryModifier != null) {
                            val modifierIndex = jobModifiers.indexOfFirst { e ->
                                e.identifier == pack.boundaryModifier
                            }
                            if (modifierIndex > xpIndex) {
                                activeBoosters.add(pack)
                            }
                        } else {
                            activeBoosters.add(pack)
                        }
                    }
                }
            }
        }

        return activeBoosters
    }

    // Re-checks the active boosters every second and notifies the listeners
    fun checkBoosters() {
        // Returns while a check is still pending. Repeated calls therefore never start a second
        // loop.
        if (runnedCheck) {
            return
        }
        runnedCheck = true
        handler.postDelayed({

            // This repeats the selection done in getActiveBoosters inline.
            val activeBoosters = ArrayList<Pack>()
            val engine = LifeEngine.getSharedEngine(context)
            val session =  engine.session
            if (session != null) {
                val settings = session.settings

                val now = System.currentTimeMillis()
                val jobModifiers = engine.statModifiersWithIdentifier("job_stat")
                val jobStat = session.getStat("job_stat")
                val xp = jobStat.extraExperience ?: jobStat.experience

                val xpIndex = if (xp?.identifier != null) {
                    jobModifiers.indexOfFirst { e -> e.identifier == xp.identifier }
                } else {
                    -1
                }

                for (pack in packs) {
                    settings.getTriggeredBoosterState(pack.packType)?.run {
                        if (!hide && endTime > now) {
                            if (pack.boundaryModifier != null) {
                                val modifierIndex = jobModifiers.indexOfFirst { e ->
                                    e.identifier == pack.boundaryModifier
                                }
                                if (modifierIndex > xpIndex) {
                                    activeBoosters.add(pack)
                                }
                            } else {
                                activeBoosters.add(pack)
                            }
                        }
                    }
                }

                // Listeners are called on every tick with a fresh list, even when nothing changed,
                // but only while a session exists.
                for (i in boostersListeners) {
                    i.onChangedActiveBoosters(activeBoosters)
                }
            }

            // The flag must be cleared before the recursive call, or that call would return at
            // once and stop the loop.
            runnedCheck = false
            checkBoosters() }, 1000)
    }

    /**
     * Calling this again replaces packs, and the running loop picks up the new list on its next
     * tick.
     */
    fun prepare() {
        packs = prepareBoosters()
        checkBoosters()
    }

    fun showBoosterPack(experience: ModifierExperience?): Boolean {
        if (experience == null) {
            return false
        }

        // Searches from the last pack backwards, so with two matching packs the later one wins. A
        // pack with no triggered state counts as not hidden.
        val pack = packs.asReversed().firstOrNull {pack ->
            (pack.triggerModifier == experience.identifier) && (pack.triggerModifierDelay == experience.renewedCycle)
                    && LifeEngine.getSharedEngine(context).session?.settings?.getTriggeredBoosterState(pack.packType)?.hide != true }
        if (pack != null) {
            val engine = LifeEngine.getSharedEngine(context)
            val session = engine.session
            // When there is no session, registration is skipped, but the closure still runs and
            // the method returns true.
            session?.settings?.registerTriggeredBooster(pack)
            pack.showClosure.run()
            return true
        }
        return false
    }

}

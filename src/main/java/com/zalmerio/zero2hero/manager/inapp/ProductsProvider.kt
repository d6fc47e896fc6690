/*
 * Supplies the in-app purchase catalogue and the effects of booster packs. It lists product ids in
 * groups, maps some ids to stat modifiers, describes each pack as icon-and-text sections for
 * display, and builds actions that apply a pack's stat gains to the running game session. One
 * shared instance is picked by app type, and subclasses replace the open methods to change the
 * catalogue. Every booster action, whether hard-coded per pack or built from a Booster model, ends
 * in boosterForLevels. That method turns levels into modifier id lists, passes them to GameData,
 * and then rechecks goals and refreshes derived session state.
 */
package com.zalmerio.zero2hero.manager.inapp

import android.content.Context
import com.zalmerio.zero2hero.R
import com.zalmerio.zero2hero.engine.GameData
import com.zalmerio.zero2hero.engine.LifeEngine
import com.zalmerio.zero2hero.engine.model.boosters.Booster
import com.zalmerio.zero2hero.manager.AppConfigurator
import com.zalmerio.zero2hero.manager.PackDetails
import com.zalmerio.zero2hero.manager.PackDetailsSection
import com.zalmerio.zero2hero.manager.PackType
import com.zalmerio.zero2hero.util.ResourceHelper

/**
 * Open so that app-specific providers can override the catalogue and pack methods; the shared code
 * below calls them only through those open methods.
 */
open class ProductsProvider {

    /**
     * Chooses the provider once, when HOLDER is first touched. Changing the app type after that
     * point has no effect on the chosen instance. The first branch matches any of three app types,
     * the second matches one, and every other type gets this base class.
     */
    private object HOLDER {
        val provider: ProductsProvider =
            when {
                (AppConfigurator.currentAppType() == AppConfigurator.EAppType.GOLDY) or
                        (AppConfigurator.currentAppType() == AppConfigurator.EAppType.IDLE_DWARFS) or
                        (AppConfigurator.currentAppType() == AppConfigurator.EAppType.TRICKY_GOBLINS) ->
                    ExpandedProductsProvider()
                (AppConfigurator.currentAppType() == AppConfigurator.EAppType.COMMUNIST) ->
                    CommunistProductsProvider()
                else -> ProductsProvider()
            }
    }

    companion object {
        /**
         * The lazy delegate defers reading HOLDER until first use. With the default synchronized
         * mode, concurrent first calls still see one instance.
         */
        val instance: ProductsProvider by lazy { HOLDER.provider }
    }

    /**
     * Searches a freshly built packsInfo() list on each call, so a subclass's override is
     * honoured. Returns null for an unknown id, and the first entry if an id were listed twice.
     */
    fun getPack(productId: String): PacksInfo? {
        return packsInfo().firstOrNull { it.productId == productId}
    }

    /**
     * Builds a new list on each call. The starter pack comes first, then the six career packs.
     * This list also supplies the booster group in productIdentifiers, so adding or removing an
     * entry here changes both.
     */
    open fun packsInfo(): List<PacksInfo> {
        return arrayListOf(PacksInfo("game.zerotohero.product.pack.starter.1.c", false, "Starter"),
            PacksInfo("game.zerotohero.product.pack.career.4.c", true, "Career 4"),
            PacksInfo("game.zerotohero.product.pack.career.9.c", true, "Career 9"),
            PacksInfo("game.zerotohero.product.pack.career.10.c", true, "Career 10"),
            PacksInfo("game.zerotohero.product.pack.career.11.c", true, "Career 11"),
            PacksInfo("game.zerotohero.product.pack.career.12.c", true, "Career 12"),
            PacksInfo("game.zerotohero.product.pack.career.13.c", true, "Career 13"))
    }

    /**
     * Maps a product id to the stat modifier identifier it unlocks. The map is an anonymous
     * HashMap subclass filled in its init block, and a new one is built on every call. Its eight
     * keys are the same ids as the misc group in productIdentifiers.
     */
    open fun productIdsRelationships(): Map<String, String> {
        return object: HashMap<String, String>() {
            init {
                put("game.zerotohero.product.transport.5.nc", "transport_stat_modifier_17")
                put("game.zerotohero.product.transport.11.nc", "transport_stat_modifier_18")
                put("game.zerotohero.product.transport.16.nc", "transport_stat_modifier_19")
                put("game.zerotohero.product.accommodation.5.nc", "accommodation_stat_modifier_17")
                put("game.zerotohero.product.accommodation.11.nc", "accommodation_stat_modifier_18")
                put("game.zerotohero.product.accommodation.16.nc", "accommodation_stat_modifier_19")
                put("game.zerotohero.product.education.exchange.nc", "education_stat_modifier_15")
                put("game.zerotohero.product.education.casino.nc", "education_stat_modifier_16")
            }
        }
    }

    /**
     * Returns five id groups in a fixed order: cash, salary, elixir, misc and boosters. Only the
     * booster group is computed; the other four are literal lists.
     */
    open fun productIdentifiers(): List<List<String>> {
        val cashIds = arrayListOf("game.zerotohero.product.money.10k.c",
            "game.zerotohero.product.money.35k.c",
            "game.zerotohero.product.money.90k.c",
            "game.zerotohero.product.money.220k.c",
            "game.zerotohero.product.money.1200k.c",
            "game.zerotohero.product.money.3000k.c")
        val salaryIds = arrayListOf("game.zerotohero.product.salary.x2.30minutes.c",
            "game.zerotohero.product.salary.x2.5hours.c",
            "game.zerotohero.product.salary.x2.48hours.c",
            "game.zerotohero.product.salary.x2.endless.c")
        val elixirIds = arrayListOf("game.zerotohero.product.elixir.life.30minutes.c",
            "game.zerotohero.product.elixir.life.5hours.c",
            "game.zerotohero.product.elixir.life.48hours.c")
        val miscIds = arrayListOf(
            "game.zerotohero.product.transport.5.nc",
            "game.zerotohero.product.transport.11.nc",
            "game.zerotohero.product.transport.16.nc",
            "game.zerotohero.product.accommodation.5.nc",
            "game.zerotohero.product.accommodation.11.nc",
            "game.zerotohero.product.accommodation.16.nc",
            "game.zerotohero.product.education.casino.nc",
            "game.zerotohero.product.education.exchange.nc")
        // Derived from packsInfo(), so an override there also changes this group.
        val boosterIds = packsInfo().map { it.productId }

        return arrayListOf(cashIds, salaryIds, elixirIds, miscIds, boosterIds)
    }

    /**
     * Maps the six booster pack types, in order, to the Career 4, 9, 10, 11, 12 and 13
     * descriptions. Any other PackType, including the starter pack, gets null.
     */
    open fun packDetails(pack: PackType): PackDetails? {
        return when (pack) {
            PackType.BOOSTER_PACK_1 -> pack4Details()
            PackType.BOOSTER_PACK_2 -> pack9Details()
            PackType.BOOSTER_PACK_3 -> pack10Details()
            PackType.BOOSTER_PACK_4 -> pack11Details()
            PackType.BOOSTER_PACK_5 -> pack12Details()
            PackType.BOOSTER_PACK_6 -> pack13Details()
            else -> null
        }
    }

    /**
     * Returns a function reference bound to this instance, so a subclass override of a
     * careerNBooster method is the one used. Nothing runs here: the caller must pass a Context and
     * then run the returned Runnable.
     */
    open fun packBooster(pack: PackType): ((Context) -> Runnable)? {
        return when (pack) {
            PackType.BOOSTER_PACK_1 -> ::career4Booster
            PackType.BOOSTER_PACK_2 -> ::career9Booster
            PackType.BOOSTER_PACK_3 -> ::career10Booster
            PackType.BOOSTER_PACK_4 -> ::career11Booster
            PackType.BOOSTER_PACK_5 -> ::career12Booster
            PackType.BOOSTER_PACK_6 -> ::career13Booster
            else -> null
        }
    }

    /**
     * Builds pack details from a Booster model instead of the hard-coded builders. Each infoDetail
     * becomes one section, whose icon comes from its stat id and whose text ids come from its
     * modifier names. Starter packs return null.
     */
    fun packDetails(context: Context, boosterModel: Booster): PackDetails? {
        if (boosterModel.type == PackType.STARTER_PACK) {
            return null
        }

        val sections = ArrayList<PackDetailsSection>()
        for (infoDetail in boosterModel.infoDetails) {
            val sectionIcon = GameData.getImageForStatWithIdentifier(infoDetail.stat)
            val names = ArrayList<Int>()
            for (modifier in infoDetail.modifiers) {
                val stringId = ResourceHelper.getStringId(context, modifier)
                // A string id of 0 is left out, so a modifier with no matching string drops out of
                // the list. If none match, the section keeps its icon with an empty name list.
                if (stringId != 0) {
                    names.add(stringId)
                }
            }
            sections.add(PackDetailsSection(sectionIcon, names,
                if (infoDetail.stat == "job_stat") {
                    infoDetail.modifiers.firstOrNull()
                } else null))
        }
        return PackDetails(sections)
    }

    /**
     * A section takes either a list of string ids or a single one. The job section also carries
     * its modifier key, and "2_5" here is the same job level that career4Booster grants.
     */
    protected open fun pack4Details(): PackDetails {
        val sections = arrayListOf(PackDetailsSection(R.drawable.ic_education, arrayListOf(R.string.education_stat_modifier_2, R.string.education_stat_modifier_3)),
            PackDetailsSection(R.drawable.ic_job, arrayListOf(R.string.job_stat_modifier_2_5), "job_stat_modifier_2_5"),
            PackDetailsSection(R.drawable.ic_transport, R.string.transport_stat_modifier_4),
            PackDetailsSection(R.drawable.ic_accommodation, R.string.accommodation_stat_modifier_2),
            PackDetailsSection(R.drawable.ic_food, R.string.food_stat_modifier_2),
            PackDetailsSection(R.drawable.ic_marital, R.string.marital_stat_modifier_2))
        return PackDetails(sections)
    }

    /**
     * Job key "4_6" is the same job level that career9Booster grants.
     */
    protected open fun pack9Details(): PackDetails {
        val sections = arrayListOf(PackDetailsSection(R.drawable.ic_job, arrayListOf(R.string.job_stat_modifier_4_6), "job_stat_modifier_4_6"),
            PackDetailsSection(R.drawable.ic_transport, R.string.transport_stat_modifier_5),
            PackDetailsSection(R.drawable.ic_accommodation, R.string.accommodation_stat_modifier_5),
            PackDetailsSection(R.drawable.ic_food, R.string.food_stat_modifier_6),
            PackDetailsSection(R.drawable.ic_marital, R.string.marital_stat_modifier_3))
        return PackDetails(sections)
    }

    /**
     * Job key "5_7" is the same job level that career10Booster grants.
     */
    protected open fun pack10Details(): PackDetails {
        val sections = arrayListOf(PackDetailsSection(R.drawable.ic_education, arrayListOf(R.string.education_stat_modifier_8, R.string.education_stat_modifier_9, R.string.education_stat_modifier_10)),
            PackDetailsSection(R.drawable.ic_job, arrayListOf(R.string.job_stat_modifier_5_7), "job_stat_modifier_5_7"),
            PackDetailsSection(R.drawable.ic_clothes, R.string.clothes_stat_modifier_6),
            PackDetailsSection(R.drawable.ic_marital, R.string.marital_stat_modifier_4))
        return PackDetails(sections)
    }

    /**
     * Job key "6_3" is the same job level that career11Booster grants.
     */
    protected open fun pack11Details(): PackDetails {
        val sections = arrayListOf(PackDetailsSection(R.drawable.ic_education, arrayListOf(R.string.education_stat_modifier_12)),
            PackDetailsSection(R.drawable.ic_job, arrayListOf(R.string.job_stat_modifier_6_3), "job_stat_modifier_6_3"),
            PackDetailsSection(R.drawable.ic_transport, R.string.transport_stat_modifier_10),
            PackDetailsSection(R.drawable.ic_accommodation, R.string.accommodation_stat_modifier_10),
            PackDetailsSection(R.drawable.ic_food, R.string.food_stat_modifier_9))
        return PackDetails(sections)
    }

    /**
     * Job key "6_6_5" is the same job level that career12Booster grants.
     */
    protected open fun pack12Details(): PackDetails {
        val sections = arrayListOf(PackDetailsSection(R.drawable.ic_education, arrayListOf(R.string.education_stat_modifier_13)),
            PackDetailsSection(R.drawable.ic_job, arrayListOf(R.string.job_stat_modifier_6_6_5), "job_stat_modifier_6_6_5"),
            PackDetailsSection(R.drawable.ic_accommodation, R.string.accommodation_stat_modifier_12),
            PackDetailsSection(R.drawable.ic_food, R.string.food_stat_modifier_10),
            PackDetailsSection(R.drawable.ic_clothes, R.string.clothes_stat_modifier_7),
            PackDetailsSection(R.drawable.ic_marital, R.string.marital_stat_modifier_7))
        return PackDetails(sections)
    }

    /**
     * Job key "7_7" is the same job level that career13Booster grants.
     */
    protected open fun pack13Details(): PackDetails {
        val sections = arrayListOf(PackDetailsSection(R.drawable.ic_education, arrayListOf(R.string.education_stat_modifier_14)),
            PackDetailsSection(R.drawable.ic_job, arrayListOf(R.string.job_stat_modifier_7_7), "job_stat_modifier_7_7"),
            PackDetailsSection(R.drawable.ic_transport, R.string.transport_stat_modifier_15),
            PackDetailsSection(R.drawable.ic_accommodation, R.string.accommodation_stat_modifier_15),
            PackDetailsSection(R.drawable.ic_food, R.string.food_stat_modifier_12),
            PackDetailsSection(R.drawable.ic_marital, R.string.marital_stat_modifier_9))
        return PackDetails(sections)
    }

    /**
     * Reads levels from the booster's string map when this method is called, not when the action
     * runs. A missing job entry becomes an empty string, which skips job experience. Other values
     * that are missing or not numeric become null, which skips that stat. Example:
     * {"job_stat":"4_6","transport_stat":"5","food_stat":"x"} gives job "4_6", transport 5, and
     * null for food and the rest.
     */
    open fun careerBooster(booster: Booster): ((Context) -> Runnable)? {
        if (booster.type == PackType.STARTER_PACK) {
            return null
        }
        val stats = booster.applicableStats
        val jobLevel = stats["job_stat"] ?: ""
        val transportLevel = stats["transport_stat"]?.toIntOrNull()
        val accommodationLevel = stats["accommodation_stat"]?.toIntOrNull()
        val nutritionLevel = stats["food_stat"]?.toIntOrNull()
        val maritalLevel = stats["marital_stat"]?.toIntOrNull()
        val clothesLevel = stats["clothes_stat"]?.toIntOrNull()
        val educationLevel = stats["education_stat"]?.toIntOrNull()
        // Each call of the returned function wraps the captured levels in a new Runnable for the
        // given Context.
        return  { context: Context ->
            Runnable {
                boosterForLevels(context, jobLevel, transportLevel, accommodationLevel,
                    nutritionLevel, maritalLevel, clothesLevel, educationLevel)
            }
        }
    }

    /**
     * Arguments to boosterForLevels are positional: job, transport, accommodation, food, marital,
     * clothes, education. Here transport 4 grants transport_stat_modifier_1 to _4, and education 3
     * grants education_stat_modifier_1 to _3.
     */
    protected open fun career4Booster(context: Context): Runnable {
        return Runnable {
            boosterForLevels(context, "2_5", 4, 2, 2, 2, 4, 3)
        }
    }

    protected open fun career9Booster(context: Context): Runnable {
        return Runnable {
            boosterForLevels(context, "4_6", 5, 5, 6, 3, 5, 7)
        }
    }

    protected open fun career10Booster(context: Context): Runnable {
        return Runnable {
            boosterForLevels(context, "5_7", 5, 6, 6, 4, 6, 10)
        }
    }

    protected open fun career11Booster(context: Context): Runnable {
        return Runnable {
            boosterForLevels(context, "6_3", 10, 10, 9, 4, 6, 12)
        }
    }

    protected open fun career12Booster(context: Context): Runnable {
        return Runnable {
            boosterForLevels(context, "6_6_5", 10, 12, 10, 7, 7, 13)
        }
    }

    protected open fun career13Booster(context: Context): Runnable {
        return Runnable {
            boosterForLevels(context, "7_7", 15, 15, 12, 9, 7, 14)
        }
    }

    /**
     * Builds the ids base_1 through base_level. For example, ("food_stat_modifier", 3) gives
     * food_stat_modifier_1, _2 and _3. A level of 0 or less is an empty range, so the list is
     * empty.
     */
    protected fun identifiers(base: String, level: Int): List<String> {
        val list = ArrayList<String>()
        for (i in 1..level) {
            list.add("${base}_${i}")
        }
        return list
    }

    /**
     * Does nothing and returns when the engine has no session. Otherwise it applies stat gains
     * first, then job experience. The goal checks and the spend and happiness updates are called
     * only after those gains.
     */
    protected fun boosterForLevels(context: Context, job: String, transport: Int?, accommodation: Int?, food: Int?, marital: Int?, clothes: Int?, education: Int?) {
        val session = LifeEngine.getSharedEngine(context).session
                ?: return

        // Keyed by stat id. A null level leaves that stat out of the map entirely, so GameData
        // gets no entry for it.
        val statsToUpdate = HashMap<String, List<String>>()
        if (transport != null) statsToUpdate["transport_stat"] = identifiers("transport_stat_modifier", transport)
        if (accommodation != null) statsToUpdate["accommodation_stat"] = identifiers("accommodation_stat_modifier", accommodation)
        if (food != null) statsToUpdate["food_stat"] = identifiers("food_stat_modifier", food)
        if (marital != null) statsToUpdate["marital_stat"] = identifiers("marital_stat_modifier", marital)
        if (clothes != null) statsToUpdate["clothes_stat"] = identifiers("clothes_stat_modifier", clothes)
        if (education != null) statsToUpdate["education_stat"] = identifiers("education_stat_modifier", education)

        GameData.gainExperienceOf(context, statsToUpdate, session)
        // An empty job string skips job experience. For any other value the key is built by
        // prefixing, so "2_5" becomes "job_stat_modifier_2_5".
        if (job.isNotEmpty()) {
            GameData.gainJobExperiencesTo(context, "job_stat_modifier_$job", session)
        }
        // All seven stats are checked every time, even those this booster left out or whose level
        // was null.
        session.checkGoalsForStat(context, "job_stat", false)
        session.checkGoalsForStat(context, "accommodation_stat", false)
        session.checkGoalsForStat(context, "food_stat", false)
        session.checkGoalsForStat(context, "marital_stat", false)
        session.checkGoalsForStat(context, "clothes_stat", false)
        session.checkGoalsForStat(context, "education_stat", false)
        session.checkGoalsForStat(context, "transport_stat", false)
        // Called after the goal checks, and then the happiness multiplier descriptions are
        // refreshed as the final step.
        session.character.updatePlannedSpend(context)
        session.updateHappinessMultiplierSubjectDescriptions(context)
    }
}

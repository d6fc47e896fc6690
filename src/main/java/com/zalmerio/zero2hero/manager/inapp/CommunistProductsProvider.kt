/*
 * Describes the in-app products for the communist variant by overriding ProductsProvider hooks.
 * Eight non-consumable ids map to stat modifier keys, and seven packs (one starter and six career
 * boosters) are declared once in packsInfo. productIdentifiers reuses packsInfo for its last
 * group, so adding a pack there also adds its id to the catalogue. The packNDetails methods give
 * the icon and string sections that describe a pack, while the careerNBooster methods wrap fixed
 * level sets in Runnables that do nothing until run.
 */
package com.zalmerio.zero2hero.manager.inapp

import android.content.Context
import com.zalmerio.zero2hero.R
import com.zalmerio.zero2hero.manager.PackDetails
import com.zalmerio.zero2hero.manager.PackDetailsSection

/**
 * Holds no state, so every method builds fresh collections on each call and the order of calls
 * does not matter.
 */
internal class CommunistProductsProvider : ProductsProvider() {

    /**
     * Builds a new anonymous HashMap subclass on every call, filled by its init block; a repeated
     * key would silently overwrite the earlier value, so each product id must appear once.
     */
    override fun productIdsRelationships(): Map<String, String> {
        return object : HashMap<String, String>() {
            init {
                // These keys are the same eight ids as the misc group in productIdentifiers;
                // changing one list without the other puts them out of step. For example, the
                // transport ids 5, 11 and 16 map to modifiers 17, 18 and 19.
                put("com.zalmerio.communist.transport.5.nc", "transport_stat_modifier_17")
                put("com.zalmerio.communist.transport.11.nc", "transport_stat_modifier_18")
                put("com.zalmerio.communist.transport.16.nc", "transport_stat_modifier_19")

                put("com.zalmerio.communist.accommodation.5.nc", "accommodation_stat_modifier_17")
                put("com.zalmerio.communist.accommodation.11.nc", "accommodation_stat_modifier_18")
                put("com.zalmerio.communist.accommodation.16.nc", "accommodation_stat_modifier_19")

                // The education ids are listed exchange then casino here but casino then exchange
                // in misc, which is harmless because HashMap keeps no order.
                put("com.zalmerio.communist.education.exchange.nc", "education_stat_modifier_15")
                put("com.zalmerio.communist.education.casino.nc", "education_stat_modifier_16")
            }
        }
    }

    /**
     * List order is the order the pack ids take in the boosters group of productIdentifiers. Only
     * the starter pack has isBooster false; the six career packs have it true.
     */
    override fun packsInfo(): List<PacksInfo> {
        return arrayListOf(
            PacksInfo(
                productId = "com.zalmerio.communist.pack.starter.1.c",
                isBooster = false,
                name = "Starter"
            ),
            PacksInfo(
                productId = "com.zalmerio.communist.pack.career.4.c",
                isBooster = true,
                name = "Career 4"
            ),
            PacksInfo(
                productId = "com.zalmerio.communist.pack.career.9.c",
                isBooster = true,
                name = "Career 9"
            ),
            PacksInfo(
                productId = "com.zalmerio.communist.pack.career.10.c",
                isBooster = true,
                name = "Career 10"
            ),
            PacksInfo(
                productId = "com.zalmerio.communist.pack.career.11.c",
                isBooster = true,
                name = "Career 11"
            ),
            PacksInfo(
                productId = "com.zalmerio.communist.pack.career.12.c",
                isBooster = true,
                name = "Career 12"
            ),
            PacksInfo(
                productId = "com.zalmerio.communist.pack.career.13.c",
                isBooster = true,
                name = "Career 13"
            )
        )
    }

    /**
     * Returns exactly five groups at fixed positions: 0 money, 1 salary, 2 elixir, 3 misc, 4
     * boosters. Reordering them moves every id to a different index.
     */
    override fun productIdentifiers(): List<List<String>> {
        val money = arrayListOf(
            "com.zalmerio.communist.money.10k.c",
            "com.zalmerio.communist.money.35k.c",
            "com.zalmerio.communist.money.90k.c",
            "com.zalmerio.communist.money.220k.c",
            "com.zalmerio.communist.money.1200k.c",
            "com.zalmerio.communist.money.3000k.c"
        )
        val salary = arrayListOf(
            "com.zalmerio.communist.salary.x2.30minutes.c",
            "com.zalmerio.communist.salary.x2.5hours.c",
            "com.zalmerio.communist.salary.x2.48hours.c",
            "com.zalmerio.communist.salary.x2.endless.c"
        )
        val elixir = arrayListOf(
            "com.zalmerio.communist.elixir.life.30minutes.c",
            "com.zalmerio.communist.elixir.life.5hours.c",
            "com.zalmerio.communist.elixir.life.48hours.c"
        )
        val misc = arrayListOf(
            "com.zalmerio.communist.transport.5.nc",
            "com.zalmerio.communist.transport.11.nc",
            "com.zalmerio.communist.transport.16.nc",
            "com.zalmerio.communist.accommodation.5.nc",
            "com.zalmerio.communist.accommodation.11.nc",
            "com.zalmerio.communist.accommodation.16.nc",
            "com.zalmerio.communist.education.casino.nc",
            "com.zalmerio.communist.education.exchange.nc"
        )
        // Takes all seven pack ids in packsInfo order, including the starter pack even though its
        // isBooster is false.
        val boosters = packsInfo().map { it.productId }.toList()
        return arrayListOf(
            money,
            salary,
            elixir,
            misc,
            boosters
        )
    }

    /**
     * The sections use two constructor forms: an icon with a list of string resources, or an icon
     * with a single string. The job section also passes the resource name as text, and its suffix
     * 5_7 matches the job value in career10Booster.
     */
    override fun pack10Details(): PackDetails {
        return PackDetails(
            arrayListOf(
                PackDetailsSection(
                    R.drawable.ic_education,
                    arrayListOf(
                        R.string.education_stat_modifier_8,
                        R.string.education_stat_modifier_9,
                        R.string.education_stat_modifier_10
                    )
                ),
                PackDetailsSection(
                    R.drawable.ic_job,
                    arrayListOf(R.string.job_stat_modifier_5_7),
                    "job_stat_modifier_5_7"
                ),
                PackDetailsSection(R.drawable.ic_clothes, R.string.clothes_stat_modifier_6),
                PackDetailsSection(R.drawable.ic_marital, R.string.marital_stat_modifier_4)
            )
        )
    }

    /**
     * The job key 6_3 here matches career11Booster. Transport and accommodation both use modifier
     * 10, and food uses modifier 9.
     */
    override fun pack11Details(): PackDetails {
        return PackDetails(
            arrayListOf(
                PackDetailsSection(R.drawable.ic_education, arrayListOf(R.string.education_stat_modifier_12)),
                PackDetailsSection(
                    R.drawable.ic_job,
                    arrayListOf(R.string.job_stat_modifier_6_3),
                    "job_stat_modifier_6_3"
                ),
                PackDetailsSection(R.drawable.ic_transport, R.string.transport_stat_modifier_10),
                PackDetailsSection(R.drawable.ic_accommodation, R.string.accommodation_stat_modifier_10),
                PackDetailsSection(R.drawable.ic_food, R.string.food_stat_modifier_9)
            )
        )
    }

    /**
     * With six sections this is the longest detail list; its job key 6_6_5 matches
     * career12Booster.
     */
    override fun pack12Details(): PackDetails {
        return PackDetails(
            arrayListOf(
                PackDetailsSection(R.drawable.ic_education, arrayListOf(R.string.education_stat_modifier_13)),
                PackDetailsSection(
                    R.drawable.ic_job,
                    arrayListOf(R.string.job_stat_modifier_6_6_5),
                    "job_stat_modifier_6_6_5"
                ),
                PackDetailsSection(R.drawable.ic_accommodation, R.string.accommodation_stat_modifier_12),
                PackDetailsSection(R.drawable.ic_food, R.string.food_stat_modifier_10),
                PackDetailsSection(R.drawable.ic_clothes, R.string.clothes_stat_modifier_7),
                PackDetailsSection(R.drawable.ic_marital, R.string.marital_stat_modifier_7)
            )
        )
    }

    /**
     * Unlike the other detail lists, this one has no education section; its job key 7_7 matches
     * career13Booster.
     */
    override fun pack13Details(): PackDetails {
        return PackDetails(
            arrayListOf(
                PackDetailsSection(
                    R.drawable.ic_job,
                    arrayListOf(R.string.job_stat_modifier_7_7),
                    "job_stat_modifier_7_7"
                ),
                PackDetailsSection(R.drawable.ic_transport, R.string.transport_stat_modifier_15),
                PackDetailsSection(R.drawable.ic_accommodation, R.string.accommodation_stat_modifier_15),
                PackDetailsSection(R.drawable.ic_food, R.string.food_stat_modifier_12),
                PackDetailsSection(R.drawable.ic_marital, R.string.marital_stat_modifier_9)
            )
        )
    }

    /**
     * The context is captured by the Runnable and used only when run() is called. The job level is
     * passed as an underscore-joined string, while every other level is an Int.
     */
    override fun career4Booster(context: Context): Runnable {
        return Runnable {
            boosterForLevels(
                context,
                job = "2_5",
                food = 4,
                education = 2,
                accommodation = 2,
                transport = 2,
                clothes = 4,
                marital = 3
            )
        }
    }

    /**
     * Compared with career 4, the job goes from 2_5 to 4_6, accommodation from 2 to 6 and marital
     * from 3 to 7.
     */
    override fun career9Booster(context: Context): Runnable {
        return Runnable {
            boosterForLevels(
                context,
                job = "4_6",
                food = 5,
                education = 5,
                accommodation = 6,
                transport = 3,
                clothes = 5,
                marital = 7
            )
        }
    }

    /**
     * Same food level as career 9 (5), but marital rises from 7 to 10 and education from 5 to 6.
     */
    override fun career10Booster(context: Context): Runnable {
        return Runnable {
            boosterForLevels(
                context,
                job = "5_7",
                food = 5,
                education = 6,
                accommodation = 6,
                transport = 4,
                clothes = 6,
                marital = 10
            )
        }
    }

    /**
     * Food and education both double from career 10, going from 5 to 10 and from 6 to 10.
     */
    override fun career11Booster(context: Context): Runnable {
        return Runnable {
            boosterForLevels(
                context,
                job = "6_3",
                food = 10,
                education = 10,
                accommodation = 9,
                transport = 4,
                clothes = 6,
                marital = 12
            )
        }
    }

    /**
     * Food stays at 10 as in career 11, while education goes from 10 to 12 and transport from 4 to
     * 7.
     */
    override fun career12Booster(context: Context): Runnable {
        return Runnable {
            boosterForLevels(
                context,
                job = "6_6_5",
                food = 10,
                education = 12,
                accommodation = 10,
                transport = 7,
                clothes = 7,
                marital = 13
            )
        }
    }

    /**
     * This is the only booster that passes null for marital, so what happens to that level depends
     * on how boosterForLevels treats null. Food and education reach 15, the highest of all six
     * boosters.
     */
    override fun career13Booster(context: Context): Runnable {
        return Runnable {
            boosterForLevels(
                context,
                job = "7_7",
                food = 15,
                education = 15,
                accommodation = 12,
                transport = 9,
                clothes = 7,
                marital = null
            )
        }
    }
}

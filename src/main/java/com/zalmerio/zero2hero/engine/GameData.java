/*
 * Loads the game's balance data (stats, stat modifiers, boosters, multipliers, events, tutorial
 * data and goals) from JSON. Each loader reads a file of the same name from the balance directory
 * and falls back to a bundled raw resource when that file does not exist or its read returns null.
 * Jackson then maps the text into model objects, and each loader turns a parse failure into null
 * or an empty collection instead of throwing. A second group applies a player-parameters JSON to a
 * Session: main numeric stats are set directly, the job stat is replayed along the job modifier
 * ladder, and listed modifiers of other stats are marked as gained. The rest are fixed identifier
 * orderings, icon and localization lookups, and a digest check of the bundled resources.
 */
package com.zalmerio.zero2hero.engine;

import android.content.Context;
import android.util.Log;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.engine.model.Goal;
import com.zalmerio.zero2hero.engine.model.JsonSerializer;
import com.zalmerio.zero2hero.engine.model.Stat;
import com.zalmerio.zero2hero.engine.model.boosters.Booster;
import com.zalmerio.zero2hero.engine.model.event.EventGroup;
import com.zalmerio.zero2hero.engine.model.modifier.DisposableModifier;
import com.zalmerio.zero2hero.engine.model.modifier.GainerModifier;
import com.zalmerio.zero2hero.engine.model.modifier.Modifier;
import com.zalmerio.zero2hero.engine.model.modifier.ModifierExperience;
import com.zalmerio.zero2hero.engine.model.modifier.StandardModifier;
import com.zalmerio.zero2hero.engine.model.multiplier.Multiplier;
import com.zalmerio.zero2hero.engine.model.multiplier.SubjectMultiplier;
import com.zalmerio.zero2hero.engine.session.Session;
import com.zalmerio.zero2hero.manager.AppConfigurator;
import com.zalmerio.zero2hero.manager.FormatHelper;
import com.zalmerio.zero2hero.manager.tutorial.TutorialData;
import com.zalmerio.zero2hero.network.FileHelper;
import com.zalmerio.zero2hero.util.AppUtil;
import com.zalmerio.zero2hero.util.ResourceHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members and keeps no state between calls, so every loader reads and parses its
 * JSON again each time it is called.
 */
public class GameData {

    // ----------------------------------------------------------
    // Built-in
    // ----------------------------------------------------------

    @Nullable
    static List<Stat> getDefaultStats(@NonNull Context context) {
        // Unlike the other loaders, this reads only the bundled raw resource and never looks in
        // the balance directory.
        try {
            String json = JsonSerializer.parse(context, R.raw.default_stats);
            return new ObjectMapper().readValue(json, new TypeReference<ArrayList<Stat>>() {
            });
        } catch (IOException e) {
            // A malformed payload yields null rather than an empty list, so callers must check for
            // null.
            return null;
        }
    }

    static Map<String, Modifier> getDefaultStatModifiers(@NonNull Context context) {
        // The balance-directory override is named default_modifiers.json, while the fallback is
        // the raw resource default_stat_modifiers.
        File modifiersFile = new File(FileHelper.Companion.balanceDir(context), "default_modifiers.json");
        String json = null;
        if (modifiersFile.exists()) {
            json = FileHelper.Companion.readFile(modifiersFile);
        }
        if (json == null) {
            json = JsonSerializer.parse(context, R.raw.default_stat_modifiers);
        }
        List<DisposableModifier> list = null;
        try {
            list = new ObjectMapper().readValue(json, new TypeReference<ArrayList<DisposableModifier>>() {
            });
        } catch (IOException e) {
        }
        if (list == null) {
            return Collections.emptyMap();
        }
        Map<String, Modifier> map = new HashMap<>();
        // Keys come from each modifier's stat identifier, so if two entries share a stat
        // identifier, the later one in the file replaces the earlier one.
        for (DisposableModifier m : list) {
            map.put(m.getStatIdentifier(), m);
        }
        return map;
    }

    /**
     * Maps a stat identifier to its modifiers resource and the concrete class to parse it as. For
     * example, "job_stat" leads to "job_stat_modifiers", which is read from
     * job_stat_modifiers.json or the raw resource and parsed as a list of GainerModifier. The
     * identifier is expected to be one of the nine keys below. Returns null when the JSON does not
     * parse.
     */
    @Nullable
    public static List<Modifier> getStatModifiers(@NonNull Context context, @NonNull final String identifier) {

        // modifiers identifier by stat identifier
        final Map<String, String> modifiersIdByStatId = new HashMap<String, String>() {
            {
                put("happiness_stat", "happiness_stat_modifiers");
                put("health_stat", "health_stat_modifiers");
                put("accommodation_stat", "accommodation_stat_modifiers");
                put("clothes_stat", "clothes_stat_modifiers");
                put("food_stat", "food_stat_modifiers");
                put("job_stat", "job_stat_modifiers");
                put("transport_stat", "transport_stat_modifiers");
                put("education_stat", "education_stat_modifiers");
                put("marital_stat", "marital_stat_modifiers");
            }
        };

        // Chooses the concrete Modifier subclass per resource: happiness and health use
        // DisposableModifier, job uses GainerModifier, and the rest use StandardModifier. The same
        // table appears in the map-returning overload and the two must be kept in step.
        Map<String, Class> classById = new HashMap<String, Class>() {
            {
                put("happiness_stat_modifiers", DisposableModifier.class);
                put("health_stat_modifiers", DisposableModifier.class);
                put("accommodation_stat_modifiers", StandardModifier.class);
                put("clothes_stat_modifiers", StandardModifier.class);
                put("food_stat_modifiers", StandardModifier.class);
                put("job_stat_modifiers", GainerModifier.class);
                put("transport_stat_modifiers", StandardModifier.class);
                put("education_stat_modifiers", StandardModifier.class);
                put("marital_stat_modifiers", StandardModifier.class);
            }
        };

        String modifierId = modifiersIdByStatId.get(identifier);
        File modifiersFile = new File(FileHelper.Companion.balanceDir(context), modifierId + ".json");
        String json = null;
        if (modifiersFile.exists()) {
            json = FileHelper.Companion.readFile(modifiersFile);
        }
        if (json == null) {
            json = JsonSerializer.parse(context, ResourceHelper.getRawResource(context, modifierId));
        }
        List<Modifier> list = null;
        Class clazz = classById.get(modifierId);
        try {
            ObjectMapper mapper = new ObjectMapper();
            // The element type is only known at runtime, so the collection type is built from the
            // Class object instead of a TypeReference.
            list = mapper.readValue(json, mapper.getTypeFactory().constructCollectionType(ArrayList.class, clazz));
        } catch (IOException e) {

        }
        return list;
    }

    /**
     * Loads all nine modifier resources and keys each parsed list by its stat identifier,
     * reversing the table used by the single-stat overload.
     */
    @NonNull
    public static Map<String, List<Modifier>> getStatModifiers(@NonNull Context context) {

        // stat identifier by modifiers identifier
        final Map<String, String> statIdByModifiersId = new HashMap<String, String>() {
            {
                put("happiness_stat_modifiers", "happiness_stat");
                put("health_stat_modifiers", "health_stat");
                put("accommodation_stat_modifiers", "accommodation_stat");
                put("clothes_stat_modifiers", "clothes_stat");
                put("food_stat_modifiers", "food_stat");
                put("job_stat_modifiers", "job_stat");
                put("transport_stat_modifiers", "transport_stat");
                put("education_stat_modifiers", "education_stat");
                put("marital_stat_modifiers", "marital_stat");
            }
        };

        // Must match the class table in the single-stat overload so that both paths build the same
        // modifier subclasses.
        Map<String, Class> classById = new HashMap<String, Class>() {
            {
                put("happiness_stat_modifiers", DisposableModifier.class);
                put("health_stat_modifiers", DisposableModifier.class);
                put("accommodation_stat_modifiers", StandardModifier.class);
                put("clothes_stat_modifiers", StandardModifier.class);
                put("food_stat_modifiers", StandardModifier.class);
                put("job_stat_modifiers", GainerModifier.class);
                put("transport_stat_modifiers", StandardModifier.class);
                put("education_stat_modifiers", StandardModifier.class);
                put("marital_stat_modifiers", StandardModifier.class);
            }
        };

        Map<String, List<Modifier>> map = new HashMap<>();
        File dir = FileHelper.Companion.balanceDir(context);
        for (String modifierId : statIdByModifiersId.keySet()) {
            File file = new File(dir, modifierId + ".json");
            String json = null;
            if (file.exists()) {
                json = FileHelper.Companion.readFile(file);
            }
            if (json == null) {
                json = JsonSerializer.parse(context, ResourceHelper.getRawResource(context, modifierId));
            }
            List<Modifier> list = null;
            Class clazz = classById.get(modifierId);
            try {
                ObjectMapper mapper = new ObjectMapper();
                list = mapper.readValue(json, mapper.getTypeFactory().constructCollectionType(ArrayList.class, clazz));
            } catch (IOException e) {

            }
            // The entry is stored even when parsing failed, so a key can map to null. Callers such
            // as gainJobExperiencesTo and gainExperienceOf check for this.
            map.put(statIdByModifiersId.get(modifierId), list);
        }
        return map;
    }

    /**
     * Returns an empty list, never null, when the boosters JSON does not parse.
     */
    public static List<Booster> getBoosters(@NonNull Context context) {
        File file = new File(FileHelper.Companion.balanceDir(context), "boosters.json");
        String json = null;
        if (file.exists()) {
            json = FileHelper.Companion.readFile(file);
        }
        if (json == null) {
            json = JsonSerializer.parse(context, R.raw.boosters);

        }
        List<Booster> list = null;
        try {
            list = new ObjectMapper().readValue(json, new TypeReference<ArrayList<Booster>>() {
            });
        } catch (IOException e) {
        }
        if (list == null) {
            return Collections.emptyList();
        }
        return list;
    }

    /**
     * Reads value_multipliers into Multiplier objects and returns an empty list on a parse
     * failure.
     */
    @NonNull
    static List<Multiplier> getHappinessMultipliers(@NonNull Context context) {
        File file = new File(FileHelper.Companion.balanceDir(context), "value_multipliers.json");
        String json = null;
        if (file.exists()) {
            json = FileHelper.Companion.readFile(file);
        }
        if (json == null) {
            json = JsonSerializer.parse(context, R.raw.value_multipliers);

        }
        List<Multiplier> list = null;
        try {
            list = new ObjectMapper().readValue(json, new TypeReference<ArrayList<Multiplier>>() {
            });
        } catch (IOException e) {
        }
        if (list == null) {
            return Collections.emptyList();
        }
        return list;
    }

    /**
     * Same fallback pattern as the other loaders, but a parse failure is also logged under the
     * "PARSER" tag before the empty list is returned.
     */
    @NonNull
    static List<SubjectMultiplier> getHappinessSubjectMultipliers(@NonNull Context context) {
        File file = new File(FileHelper.Companion.balanceDir(context), "subject_multipliers.json");
        String json = null;
        if (file.exists()) {
            json = FileHelper.Companion.readFile(file);
        }
        if (json == null) {
            json = JsonSerializer.parse(context, R.raw.subject_multipliers);
        }
        List<SubjectMultiplier> list = null;
        try {
            list = new ObjectMapper().readValue(json, new TypeReference<ArrayList<SubjectMultiplier>>() {
            });
        } catch (IOException e) {
            Log.e("PARSER", e.getMessage());
        }
        if (list == null) {
            return Collections.emptyList();
        }
        return list;
    }

    /**
     * Returns null, not an empty list, when the events JSON does not parse.
     */
    @Nullable
    static List<EventGroup> getStatEvents(@NonNull Context context) {
        File file = new File(FileHelper.Companion.balanceDir(context), "events.json");
        String json = null;
        if (file.exists()) {
            json = FileHelper.Companion.readFile(file);
        }
        if (json == null) {
            json = JsonSerializer.parse(context, R.raw.events);
        }
        try {
            return new ObjectMapper().readValue(json, new TypeReference<ArrayList<EventGroup>>() {
            });
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Parses a single TutorialData object rather than a list, and returns null when parsing fails.
     */
    @Nullable
    public static TutorialData getTutorialData(@NonNull Context context) {

        File file = new File(FileHelper.Companion.balanceDir(context), "tutorial_rev_1.json");
        String json = null;
        if (file.exists()) {
            json = FileHelper.Companion.readFile(file);
        }
        if (json == null) {
            json = JsonSerializer.parse(context, R.raw.tutorial_rev_1);
        }
        try {
            return new ObjectMapper().readValue(json, new TypeReference<TutorialData>() {
            });
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Returns null when goals_actual does not parse.
     */
    @Nullable
    public static List<Goal> getGoals(@NonNull Context context) {

        File file = new File(FileHelper.Companion.balanceDir(context), "goals_actual.json");
        String json = null;
        if (file.exists()) {
            json = FileHelper.Companion.readFile(file);
        }
        if (json == null) {
            json = JsonSerializer.parse(context, R.raw.goals_actual);
        }
        try {
            return new ObjectMapper().readValue(json, new TypeReference<ArrayList<Goal>>() {
            });
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Fixed display order of the ten stat identifiers. A new list is built on each call, so
     * callers may change it freely.
     */
    @NonNull
    public static List<String> getSortedStatIdentifiers() {
        return new ArrayList<String>() {
            {
                add("life_stat");
                add("happiness_stat");
                add("health_stat");
                add("job_stat");
                add("food_stat");
                add("clothes_stat");
                add("accommodation_stat");
                add("marital_stat");
                add("transport_stat");
                add("education_stat");
            }
        };
    }

    /**
     * The six stats, in order, whose values can be decreased. getParamsMap also uses this list as
     * the set of keys to read from the player parameters.
     */
    @NonNull
    public static List<String> getSortedStatIdentifiersToDecrease() {
        return new ArrayList<String>() {
            {
                add("education_stat");
                add("transport_stat");
                add("marital_stat");
                add("accommodation_stat");
                add("clothes_stat");
                add("food_stat");
            }
        };
    }

    /**
     * Builds the seven localized job titles in order from string resources of the given context.
     */
    @NonNull
    public static List<String> getJobModifierTitles(@NonNull Context context) {
        return new ArrayList<String>() {
            {
                add(context.getString(R.string.job_stat_modifier_title_1));
                add(context.getString(R.string.job_stat_modifier_title_2));
                add(context.getString(R.string.job_stat_modifier_title_3));
                add(context.getString(R.string.job_stat_modifier_title_4));
                add(context.getString(R.string.job_stat_modifier_title_5));
                add(context.getString(R.string.job_stat_modifier_title_6));
                add(context.getString(R.string.job_stat_modifier_title_7));
            }
        };
    }

    /**
     * Unknown identifiers fall back to the happiness icon, so this never returns an unset
     * resource.
     */
    @DrawableRes
    public static int getImageForStatWithIdentifier(@NonNull String identifier) {
        Integer res = new HashMap<String, Integer>() {
            {
                put("age_stat", R.drawable.ic_age);
                put("marital_stat", R.drawable.ic_marital);
                put("education_stat", R.drawable.ic_education);
                put("transport_stat", R.drawable.ic_transport);
                put("food_stat", R.drawable.ic_food);
                put("accommodation_stat", R.drawable.ic_accommodation);
                put("clothes_stat", R.drawable.ic_clothes);
                put("happiness_stat", R.drawable.ic_happiness);
                put("health_stat", R.drawable.ic_health);
                put("life_stat", R.drawable.ic_life);
                put("money_stat", R.drawable.ic_coins);
                put("job_stat", R.drawable.ic_job);
            }
        }.get(identifier);
        // The map value is an Integer that is null for a missing key, which is why the fallback is
        // checked before unboxing.
        return res != null ? res : R.drawable.ic_happiness;
    }

    /**
     * String counterpart of getImageForStatWithIdentifier that gives the drawable name. It returns
     * null instead of a fallback for unknown identifiers. Both maps must list the same stats.
     */
    @Nullable
    public static String getImageNameForStatWithIdentifier(@NonNull String identifier) {
        return new HashMap<String, String>() {
            {
                put("age_stat", "ic_age");
                put("marital_stat", "ic_marital");
                put("education_stat", "ic_education");
                put("transport_stat", "ic_transport");
                put("food_stat", "ic_food");
                put("accommodation_stat", "ic_accommodation");
                put("clothes_stat", "ic_clothes");
                put("happiness_stat", "ic_happiness");
                put("health_stat", "ic_health");
                put("life_stat", "ic_life");
                put("money_stat", "ic_coins");
                put("job_stat", "ic_job");
            }
        }.get(identifier);
    }

    /**
     * Only the six decreasable stats and money have a key. Any other identifier, such as
     * happiness_stat, yields null.
     */
    @SuppressWarnings("SpellCheckingInspection")
    @Nullable
    static String getLocalizedKeyForDecreasedStatModifier(@NonNull String identifier) {
        return new HashMap<String, String>() {
            {
                put("marital_stat", "character_stat_marital_deprivation");
                put("education_stat", "character_stat_education_deprivation");
                put("transport_stat", "character_stat_transport_deprivation");
                put("food_stat", "character_stat_food_deprivation");
                put("accommodation_stat", "character_stat_accommodation_deprivation");
                put("clothes_stat", "character_stat_clothes_deprivation");
                put("money_stat", "character_stat_money_zero");
            }
        }.get(identifier);
    }

    // ----------------------------------------------------------
    // Initialize game data
    // ----------------------------------------------------------

    public static void gainJobExperiencesTo(@NonNull Context context, @Nullable String jobStatIdentifier, @NonNull Session currentSession) {
        // Walks the job modifiers in file order until it reaches the one whose identifier equals
        // jobStatIdentifier. Each modifier before it is marked as mastered, and those with
        // whole-number values are grouped by integer value. At the match, the stat's experiences,
        // its value and its extra experience are set. If there is no match, including a null
        // identifier, the loop ends and the stat is left unchanged.
        List<Modifier> jobStatModifiers = getStatModifiers(context).get("job_stat");
        // Returns without touching the session when the job modifiers could not be parsed.
        if (jobStatModifiers == null) {
            return;
        }
        Stat stat = currentSession.getStat("job_stat");
        List<ModifierExperience> experiences = new ArrayList<>();

        Map<Integer, List<ModifierExperience>> experiencesByValue = new HashMap<>();

        for (Modifier m : jobStatModifiers) {

            ModifierExperience experience = new ModifierExperience(m);
            experiences.add(experience);

            // The identifier is compared with equals on the modifier side, so a null
            // jobStatIdentifier never matches.
            if (m.getIdentifier().equals(jobStatIdentifier)) {
                // Found it

                if (FormatHelper.hasFractionalPart(m.getValue(context))) {
                    // This is extra
                    stat.setExtraExperience(context, experience);
                    // A fractional value marks an extra step. When the stat's integer value
                    // differs from the step's, the main experience is taken from an earlier
                    // whole-number modifier with the same integer part. For example, a target of
                    // 2.5 takes the last collected modifier valued 2.
                    if (stat.getValueInt(context) != m.getValueInt(context)) {
                        List<ModifierExperience> mexp = experiencesByValue.get(m.getValueInt(context));
                        // No earlier whole-number modifier with that integer value means the main
                        // experience is left as it was.
                        if (mexp != null && mexp.size() > 0) {
                            stat.setExperience(context, mexp.get(mexp.size() - 1));
                        }
                    }
                } else {
                    // A whole-number target clears any extra experience and becomes the main
                    // experience itself.
                    stat.setExtraExperience(context, null);
                    stat.setExperience(context, experience);
                }

                // Because of the break below, the stored list holds only the modifiers up to and
                // including the matched one.
                stat.setModifierExperiencesList(experiences);

                // Overwrite experience with this
                stat.setValue(context, m.getValue(context));
                // Stops the walk so that modifiers after the matched one are neither marked as
                // mastered nor added.
                break;

            } else {

                // All main modifiers mastered
                experience.setCurrentCycle(5);
                // Collect for back-generating main modifiers
                if (!FormatHelper.hasFractionalPart(m.getValue(context))) {
                    // Only whole-number modifiers are grouped, so fractional steps can never be
                    // chosen as a main experience above.
                    List<ModifierExperience> mlist = experiencesByValue.get(m.getValueInt(context));
                    if (mlist == null) {
                        mlist = new ArrayList<>();
                        experiencesByValue.put(m.getValueInt(context), mlist);
                    }
                    mlist.add(experience);
                }
            }
        }
    }

    /**
     * For each stat in the input map, marks the listed modifier identifiers as gained with cycle
     * 100. It reuses the stat's existing experience entries where identifiers match and appends
     * new ones otherwise. The list is then sorted and the stat's experience and value are set from
     * it.
     */
    public static void gainExperienceOf(@NonNull Context context, @NonNull Map<String, List<String>> modifierIdsByStatId, @NonNull Session currentSession) {
        // get full modifiers list
        Map<String, List<Modifier>> modifiersList = getStatModifiers(context);

        // Stats whose modifiers failed to load map to null and are skipped.
        for (String statId : modifierIdsByStatId.keySet()) {
            List<String> achievedList = modifierIdsByStatId.get(statId);
            List<Modifier> statModifiers = modifiersList.get(statId);
            if (statModifiers == null) {
                continue;
            }
            List<ModifierExperience> experiencesList = new ArrayList<>();
            Stat stat = currentSession.getStat(statId);
            // Captured before any experiences are added, so the comparison below measures the new
            // top entry against the stat's earlier best.
            ModifierExperience highestFound = stat.highestModifierExperience(context);

            if (stat.getModifierExperiencesList() != null) {
                // Uses the stat's own list when it has one, so existing entries are changed in
                // place and new ones are appended to it.
                experiencesList = stat.getModifierExperiencesList();
            }
            for (Modifier mod : statModifiers) {
                // A null list of gained identifiers marks nothing, but the stat's list is still
                // sorted and its value recomputed.
                if (achievedList != null && achievedList.contains(mod.getIdentifier())) {

                    ModifierExperience experience = null;
                    for (ModifierExperience iterExp : experiencesList) {
                        if (iterExp.getIdentifier().equals(mod.getIdentifier())) {
                            experience = iterExp;
                            break;
                        }
                    }
                    if (experience != null) {
                        experience.setCurrentCycle(100);
                    } else {
                        experience = new ModifierExperience(mod);
                        experience.setCurrentCycle(100);
                        experiencesList.add(experience);
                    }
                }
            }

            // Sort
            Collections.sort(experiencesList, (a, b) -> {
                // Boolean.compare puts false before true, so non-donate modifiers come first.
                // Within each group, entries are ordered by ascending value, which leaves the
                // highest donate entry, if there is one, at the end.
                int donateComparison = Boolean.compare(a.getModifier(context).getDonate(), b.getModifier(context).getDonate());
                if (donateComparison == 0) {
                    return Double.compare(a.getValue(context), b.getValue(context));
                }
                return donateComparison;
            });

            stat.setModifierExperiencesList(experiencesList);
            // Education ignores the sorted order. It clears both experiences and takes its value
            // from the stat's highest modifier experience.
            if (statId.equals("education_stat")) {
                stat.setExperience(context, null);
                stat.setExtraExperience(context, null);
                stat.setValue(context, stat.highestModifierExperience(context).getValue(context));
            } else {
                // After the sort, the last element is the top entry in the order donate first,
                // then value.
                ModifierExperience c = experiencesList.get(experiencesList.size() - 1);
                if (c != null) {
                    // The larger integer value wins. For example, if the earlier best is 3 and the
                    // new top is 5, the new entry becomes the experience and the value 5. If the
                    // new top is 2, the earlier best at 3 is kept.
                    if (highestFound == null || c.getValueInt(context) > highestFound.getValueInt(context)) {
                        stat.setExperience(context, c);
                        stat.setValue(context, c.getValue(context));
                    } else {
                        stat.setExperience(context, highestFound);
                        stat.setValue(context, highestFound.getValue(context));
                    }
                }
            }
        }
    }

    /**
     * Applies a player-parameters JSON to the session in a fixed order: the five main values, then
     * the job ladder, then gained modifiers of the other stats, and finally the planned spend,
     * which runs after all stat values are set.
     */
    static void modifySession(@NonNull Context context, @NonNull Session session) {

        File file = new File(FileHelper.Companion.balanceDir(context), "player_params.json");
        String json = null;
        if (file.exists()) {
            json = FileHelper.Companion.readFile(file);
        }
        if (json == null) {
            json = JsonSerializer.parse(context, R.raw.test_player);
        }

        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            // A payload that is not a JSON object aborts the whole method and leaves the session
            // unchanged.
            return;
        }

        // Main values that are set directly rather than derived from modifiers.
        List<String> identifiers = new ArrayList<String>() {{
            add("money_stat");
            add("age_stat");
            add("happiness_stat");
            add("health_stat");
            add("life_stat");
        }};

        // Main params
        for (String identifier : identifiers) {

            // Determine key name
            String keyName = identifier.equals("age_stat") ? "age" : identifier;
            Double value = null;
            try {
                // Age is read from the key "age", while the other stats are read from keys equal
                // to their identifiers. A missing key throws JSONException, which skips only that
                // stat.
                Object o = jsonObj.get(keyName);
                // Integer and Double values are used as numbers. Any other value is cast to String
                // and parsed, so "12.5" becomes 12.5.
                if (o instanceof Integer) {
                    value = 1.0 * ((Integer) o);
                } else if (o instanceof Double) {
                    value = (Double) o;
                } else { // String
                    value = Double.parseDouble((String) o);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }
            if (value != null) {
                if (identifier.equalsIgnoreCase("age_stat")) {
                    // Age is not a stat value but an offset on the character, truncated by
                    // intValue, so 30.7 becomes 30.
                    session.getCharacter().setAgeOffset(value.intValue());
                    continue;
                }
                // The value replaces the stat's current value.
                session.getStat(identifier).setValue(context, value);
            }
        }

        // Job
        try {
            // A missing or non-string job key is logged and only the job step is skipped. The
            // remaining steps still run.
            String job = jsonObj.getString("job_stat");
            gainJobExperiencesTo(context, job, session);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Other stats
        gainExperienceOf(context, getParamsMap(json), session);

        // Update spend
        session.getCharacter().updatePlannedSpend(context);
    }

    @NonNull
    private static Map<String, List<String>> getParamsMap(@NonNull String json) {
        // Parses the same text again with Gson so each stat's entry can be taken as raw JSON and
        // handed to Jackson.
        JsonObject jsonObj = (JsonObject) new JsonParser().parse(json);
        // Only the six decreasable stats are read. Every other key in the payload is ignored here.
        List<String> ignoredIdentifiers = getSortedStatIdentifiersToDecrease();
        Map<String, List<String>> res = new HashMap<>();
        for (String ignoredId : ignoredIdentifiers) {
            // A stat missing from the payload gets no entry, so gainExperienceOf leaves it
            // untouched.
            JsonElement jsonItem = jsonObj.get(ignoredId);
            if (jsonItem == null) {
                continue;
            }
            try {
                // Each entry must be a JSON array of modifier identifiers, for example
                // "food_stat": ["a", "b"] maps food_stat to [a, b]. Values that do not map to a
                // string list are skipped.
                List<String> recovered = new ObjectMapper().readValue(jsonItem.toString(), new TypeReference<ArrayList<String>>() {
                });
                res.put(ignoredId, recovered);
            } catch (IOException e) {

            }
        }
        return res;
    }

    /**
     * Computes the MD5 of each bundled raw resource and compares it with an expected digest. It
     * throws a RuntimeException naming the resource and its actual hash at the first mismatch.
     * Only the raw resources are checked, not the balance-directory overrides.
     */
    public static void validate(@NonNull Context context) {

        // The expected digests for events and boosters depend on the app type reported by
        // AppConfigurator.
        boolean presented = AppConfigurator.currentAppType() == AppConfigurator.EAppType.COMMUNIST;

        Map<String, String> identifiers = new HashMap<String, String>() {
            {
                put("accommodation_stat_modifiers", "81d65eb1dd63b76c9bc2660c8a19d2fc");
                put("clothes_stat_modifiers", "65f5f06d0e78026cfeb60a4018eddedd");
                put("education_stat_modifiers", "4eb441b1ade4cf2ac007de6d9252ad9c");
                put("food_stat_modifiers", "eeaee4632abdfcd0582382eebd7cef57");
                put("happiness_stat_modifiers", "3d9a53031a865906f5bd47d757041221");
                put("health_stat_modifiers", "69cba30387586afa97313649f1674c9c");
                put("job_stat_modifiers", "964e4901575b81f20f3ac16302e031b2");
                put("marital_stat_modifiers", "c30b2fdb8f408b9cca147e3c856ec41a");
                put("transport_stat_modifiers", "477192b78af7691fd9d6e622bbbf622c");
                put("default_stat_modifiers", "01c9c65adbda37d31a019278a847faf9");
                put("default_stats", "398863329febd8e881cb92dcce43fbfd");
                put("events", presented ? "9f639149e62f51ec583092a89814d55b" : "0d57d35b2e4ac661b7bcfd6279962e7e");
                put("goals_actual", "f5573c0c6588d4a99373cd4cc0d033a8");
                put("subject_multipliers", "ce899f61e42931fc5a5206c08feaccf2");
                put("value_multipliers", "cf86c2999cceea6253303402fa556edf");
                put("boosters", presented ? "df524d4930a3a56d32314ab3ffcba5f8" : "5bef5db81afab9bc0da2ad2a5b427b4b");
            }
        };

        // HashMap iteration order is unspecified, so when several resources differ, which one is
        // reported first is not fixed.
        for (String name : identifiers.keySet()) {
            String json = JsonSerializer.parse(context, ResourceHelper.getRawResource(context, name));
            String md5 = AppUtil.md5(json);
            if (!md5.equals(identifiers.get(name))) {
                throw new RuntimeException(String.format("JSON %s validation failed, current hash: %s", name, md5));
            }
        }
    }
}

/*
 * Combines boolean world rules with matching server config flags from ApocalypseConfig.VALUES,
 * exposing one static query per feature. The rule keys are built by static initializers when the
 * class is first referenced, which bootstrap forces. Most queries go through allowed, where the
 * config flag must be on and the rule can then only switch the feature off. allSpawnersWalkers
 * instead accepts either source. With no running server the rule is skipped: allowed then follows
 * the config alone, while allSpawnersWalkers returns false unless its config flag is on.
 */
package com.obvalor.zombieapocalypse.core;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class ApocalypseGameRules {
    /**
     * Explicit default of true, so through allowed this replacement follows the config flag alone
     * until someone sets the rule to false.
     */
    public static final GameRules.Key<GameRules.BooleanValue> REPLACE_VANILLA_ZOMBIES = bool("zaReplaceVanillaZombies", GameRules.Category.MOBS, true);
    /**
     * Defaults to false, so under the OR in allSpawnersWalkers the config flag alone decides until
     * this rule is turned on.
     */
    public static final GameRules.Key<GameRules.BooleanValue> ALL_SPAWNERS_WALKERS = bool("zaAllSpawnersWalkers", GameRules.Category.MOBS, false);
    public static final GameRules.Key<GameRules.BooleanValue> VANILLA_HOSTILES_SPAWNER_ONLY = bool("zaVanillaHostilesSpawnerOnly", GameRules.Category.MOBS, true);
    /**
     * Defaults to false, so replaceOtherVanillaHostiles stays false even with its config flag on
     * until this rule is set to true.
     */
    public static final GameRules.Key<GameRules.BooleanValue> REPLACE_OTHER_VANILLA_HOSTILES = bool("zaReplaceOtherVanillaHostiles", GameRules.Category.MOBS, false);
    /**
     * Uses the two-argument bool, so this key and every later key built without a third argument
     * start as true.
     */
    public static final GameRules.Key<GameRules.BooleanValue> ENABLE_HORDES = bool("zaEnableHordes", GameRules.Category.MOBS);
    public static final GameRules.Key<GameRules.BooleanValue> ENABLE_PERSISTENT_HORDES = bool("zaEnablePersistentHordes", GameRules.Category.MOBS);
    public static final GameRules.Key<GameRules.BooleanValue> ENABLE_INFECTION = bool("zaEnableInfection", GameRules.Category.PLAYER);
    public static final GameRules.Key<GameRules.BooleanValue> ENABLE_INJURIES_MEDICINE = bool("zaEnableInjuriesMedicine", GameRules.Category.PLAYER);
    // General enable/disable for named zombie archetypes.
    public static final GameRules.Key<GameRules.BooleanValue> ENABLE_RUNNERS = bool("zaEnableRunners", GameRules.Category.MOBS);
    public static final GameRules.Key<GameRules.BooleanValue> ENABLE_SCREAMERS = bool("zaEnableScreamers", GameRules.Category.MOBS);
    public static final GameRules.Key<GameRules.BooleanValue> ENABLE_BRUTES = bool("zaEnableBrutes", GameRules.Category.MOBS);
    public static final GameRules.Key<GameRules.BooleanValue> ENABLE_LURKERS = bool("zaEnableLurkers", GameRules.Category.MOBS);
    public static final GameRules.Key<GameRules.BooleanValue> ENABLE_ARMORED_INFECTED = bool("zaEnableArmoredInfected", GameRules.Category.MOBS);
    /**
     * General switch for the human encounter system.
     * The server config is the master switch; this gamerule is additive
     * (both must allow it).
     */
    public static final GameRules.Key<GameRules.BooleanValue> ENABLE_HUMAN_ENCOUNTERS = bool("zaEnableHumanEncounters", GameRules.Category.MOBS);

    private ApocalypseGameRules() {}

    /**
     * The call only has to make the class initialize, which runs every key initializer above in
     * declaration order.
     */
    public static void bootstrap() {
        // Static fields initialize on first reference.
    }

    private static GameRules.Key<GameRules.BooleanValue> bool(String name, GameRules.Category category) {
        // Fixes the default at true.
        return bool(name, category, true);
    }

    private static GameRules.Key<GameRules.BooleanValue> bool(String name, GameRules.Category category, boolean defaultValue) {
        // Hands the name, the category and a boolean value built from defaultValue to the
        // GameRules call, and returns the key it produces.
        return GameRules.m_46189_(name, category, GameRules.BooleanValue.m_46250_(defaultValue));
    }

    /** Server config is the master switch; gamerule can only further restrict. */
    private static boolean allowed(GameRules.Key<GameRules.BooleanValue> rule, net.minecraftforge.common.ForgeConfigSpec.BooleanValue serverMaster) {
        // Checked before any server lookup, so a false config flag wins outright; for example
        // enableHordes false gives false even when zaEnableHordes is true.
        if (!serverMaster.get()) return false;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // A null server (none running) yields true, leaving the config flag as the only deciding
        // input; otherwise the result is the lookup of rule on that server.
        return server == null || server.m_129900_().m_46207_(rule);
    }

    // The config flag OR'd with the gamerule, so either is sufficient.
    public static boolean allSpawnersWalkers() {
        // A true config flag returns at once without consulting the server, so the rule cannot
        // turn this feature off.
        if (com.obvalor.zombieapocalypse.config.ApocalypseConfig.VALUES.allSpawnersWalkers.get()) return true;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Unlike allowed, a missing server gives false here: with the config false and no server
        // the result is false, and with the config false and the rule true on a running server it
        // is true.
        return server != null && server.m_129900_().m_46207_(ALL_SPAWNERS_WALKERS);
    }

    /**
     * Both the config flag and the rule, which defaults to true, must be on for this to return
     * true.
     */
    public static boolean vanillaHostilesSpawnerOnly() { return allowed(VANILLA_HOSTILES_SPAWNER_ONLY, com.obvalor.zombieapocalypse.config.ApocalypseConfig.VALUES.vanillaHostilesSpawnerOnly); }

    public static boolean replaceVanillaZombies() { return allowed(REPLACE_VANILLA_ZOMBIES, com.obvalor.zombieapocalypse.config.ApocalypseConfig.VALUES.replaceVanillaZombies); }
    public static boolean replaceOtherVanillaHostiles() { return allowed(REPLACE_OTHER_VANILLA_HOSTILES, com.obvalor.zombieapocalypse.config.ApocalypseConfig.VALUES.replaceOtherVanillaHostiles); }
    public static boolean hordesEnabled() { return allowed(ENABLE_HORDES, com.obvalor.zombieapocalypse.config.ApocalypseConfig.VALUES.enableHordes); }
    /**
     * Checks only its own config flag and rule, so it does not depend on hordesEnabled and can
     * return true while hordes are off.
     */
    public static boolean persistentHordesEnabled() { return allowed(ENABLE_PERSISTENT_HORDES, com.obvalor.zombieapocalypse.config.ApocalypseConfig.VALUES.persistentHordesEnabled); }
    public static boolean infectionEnabled() { return allowed(ENABLE_INFECTION, com.obvalor.zombieapocalypse.config.ApocalypseConfig.VALUES.enableInfection); }
    public static boolean injuriesMedicineEnabled() { return allowed(ENABLE_INJURIES_MEDICINE, com.obvalor.zombieapocalypse.config.ApocalypseConfig.VALUES.injuryMedicineSystemEnabled); }
    public static boolean runnersEnabled() { return allowed(ENABLE_RUNNERS, com.obvalor.zombieapocalypse.config.ApocalypseConfig.VALUES.enableRunners); }
    public static boolean screamersEnabled() { return allowed(ENABLE_SCREAMERS, com.obvalor.zombieapocalypse.config.ApocalypseConfig.VALUES.enableScreamers); }
    public static boolean brutesEnabled() { return allowed(ENABLE_BRUTES, com.obvalor.zombieapocalypse.config.ApocalypseConfig.VALUES.enableBrutes); }
    public static boolean lurkersEnabled() { return allowed(ENABLE_LURKERS, com.obvalor.zombieapocalypse.config.ApocalypseConfig.VALUES.enableLurkers); }
    public static boolean armoredInfectedEnabled() { return allowed(ENABLE_ARMORED_INFECTED, com.obvalor.zombieapocalypse.config.ApocalypseConfig.VALUES.enableArmoredInfected); }
    public static boolean humanEncountersEnabled() { return allowed(ENABLE_HUMAN_ENCOUNTERS, com.obvalor.zombieapocalypse.config.ApocalypseConfig.VALUES.humanEncountersEnabled); }
}

/*
 * Decides whether a vanilla hostile's world spawn should be suppressed, based on its classifier
 * group, the apocalypse game rules and per-group config switches. shouldSuppress first filters by
 * spawn reason through isWorldSpawn, then resolves the group with classify, and falls through the
 * rule checks in a fixed priority.
 */
package com.obvalor.zombieapocalypse.core;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public final class VanillaHostileReplacementPolicy {
    private VanillaHostileReplacementPolicy() {}

    public static boolean shouldSuppress(EntityType<?> type, MobSpawnType spawnType, Level level) {
        // Spawns for any other reason, such as MobSpawnType.SPAWNER, are never suppressed here.
        if (!isWorldSpawn(spawnType)) return false;
        HostileReplacementClassifier.Group group = classify(type);
        if (group == null) return false;
        // Zombie-family types depend only on replaceVanillaZombies, and every later rule and
        // config switch is ignored for them.
        if (group == HostileReplacementClassifier.Group.ZOMBIE_FAMILY) return ApocalypseGameRules.replaceVanillaZombies();
        // Spawner-only mode suppresses every other classified group in every dimension, before the
        // replace rule or any config switch is checked.
        if (ApocalypseGameRules.vanillaHostilesSpawnerOnly()) return true;
        if (!ApocalypseGameRules.replaceOtherVanillaHostiles()) return false;
        // With the overworld-only option on, levels whose dimension key differs from
        // Level.f_46428_ keep their vanilla hostiles.
        if (ApocalypseConfig.VALUES.hostileReplacementOverworldOnly.get()
                && !level.m_46472_().equals(Level.f_46428_)) return false;
        return switch (group) {
            case SKELETON_FAMILY -> ApocalypseConfig.VALUES.replaceSkeletonFamily.get();
            case CREEPER -> ApocalypseConfig.VALUES.replaceCreepers.get();
            case SPIDER_FAMILY -> ApocalypseConfig.VALUES.replaceSpiderFamily.get();
            case WITCH -> ApocalypseConfig.VALUES.replaceWitches.get();
            case SLIME_FAMILY -> ApocalypseConfig.VALUES.replaceSlimeFamily.get();
            case PHANTOM -> ApocalypseConfig.VALUES.replacePhantoms.get();
            case ENDERMAN -> ApocalypseConfig.VALUES.replaceEndermen.get();
            case ILLAGER -> ApocalypseConfig.VALUES.replaceIllagers.get();
            case AQUATIC -> ApocalypseConfig.VALUES.replaceAquaticHostiles.get();
            case OTHER -> ApocalypseConfig.VALUES.replaceOtherVanillaMonsters.get();
            // This arm is never reached because that group already returned above, but it lets the
            // switch cover every constant without a default.
            case ZOMBIE_FAMILY -> false;
        };
    }

    public static boolean isWorldSpawn(MobSpawnType spawnType) {
        return spawnType == MobSpawnType.NATURAL
                || spawnType == MobSpawnType.CHUNK_GENERATION
                || spawnType == MobSpawnType.STRUCTURE
                || spawnType == MobSpawnType.PATROL
                || spawnType == MobSpawnType.REINFORCEMENT
                || spawnType == MobSpawnType.JOCKEY;
    }

    public static HostileReplacementClassifier.Group classify(EntityType<?> type) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
        // An entity type with no registry key yields null, which shouldSuppress treats as not
        // subject to replacement.
        return id == null ? null : HostileReplacementClassifier.classify(id.m_135827_(), id.m_135815_());
    }
}

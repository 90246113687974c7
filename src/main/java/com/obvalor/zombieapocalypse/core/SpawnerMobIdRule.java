/*
 * Maps a spawner's mob id to the walker id according to two rule flags.
 */
package com.obvalor.zombieapocalypse.core;

/** Pure mob-id remapping rule for spawner entries. */
public final class SpawnerMobIdRule {
    public static final String VANILLA_ZOMBIE = "minecraft:zombie";
    public static final String WALKER = "zombieapocalypse:walker";

    private SpawnerMobIdRule() {}

    /**
     * Null, blank and already-walker ids pass through unchanged. Otherwise allSpawners converts
     * any id, while replaceVanillaZombies alone converts only minecraft:zombie. For example,
     * ("minecraft:skeleton", false, true) stays minecraft:skeleton.
     */
    public static String remap(String id, boolean allSpawners, boolean replaceVanillaZombies) {
        if (id == null || id.isBlank() || WALKER.equals(id)) return id;
        if (allSpawners || (replaceVanillaZombies && VANILLA_ZOMBIE.equals(id))) return WALKER;
        return id;
    }
}

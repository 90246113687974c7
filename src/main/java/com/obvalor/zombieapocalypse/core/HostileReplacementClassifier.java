/*
 * Maps an entity id, given as namespace and path, to a Group constant using fixed sets of path
 * names and single-name checks tried in a set order. A namespace other than minecraft, a null path
 * or an unlisted path yields null, meaning the id belongs to no group. The sets share no names, so
 * the order of the checks never changes the result.
 */
package com.obvalor.zombieapocalypse.core;

import java.util.Set;

/**
 * Sorts vanilla hostile entity ids into replacement groups.
 */
public final class HostileReplacementClassifier {
    public enum Group {
        ZOMBIE_FAMILY,
        SKELETON_FAMILY,
        CREEPER,
        SPIDER_FAMILY,
        WITCH,
        SLIME_FAMILY,
        PHANTOM,
        ENDERMAN,
        ILLAGER,
        AQUATIC,
        OTHER
    }

    /**
     * zombie_villager and zombie_horse count as zombies, whereas zoglin falls in OTHER.
     */
    private static final Set<String> ZOMBIES = Set.of(
            "zombie", "husk", "drowned", "zombie_villager", "zombie_horse");
    private static final Set<String> SKELETONS = Set.of(
            "skeleton", "stray", "wither_skeleton");
    private static final Set<String> SPIDERS = Set.of("spider", "cave_spider");
    private static final Set<String> SLIMES = Set.of("slime", "magma_cube");
    private static final Set<String> ILLAGERS = Set.of(
            "pillager", "vindicator", "evoker", "vex", "ravager", "illusioner");
    private static final Set<String> AQUATIC = Set.of("guardian", "elder_guardian");
    /**
     * These paths land in the catch-all OTHER group, but a path absent from every set gets null,
     * not OTHER.
     */
    private static final Set<String> OTHER = Set.of(
            "silverfish", "endermite", "blaze", "ghast", "hoglin", "zoglin",
            "piglin_brute", "shulker");

    private HostileReplacementClassifier() {}

    /** Classify a vanilla hostile by its minecraft: registry path. Null for anything else. */
    public static Group classify(String namespace, String path) {
        // The constant is the receiver of equals, so a null namespace also returns null instead of
        // throwing.
        if (!"minecraft".equals(namespace) || path == null) {
            return null;
        }
        if (ZOMBIES.contains(path)) return Group.ZOMBIE_FAMILY;
        if (SKELETONS.contains(path)) return Group.SKELETON_FAMILY;
        if ("creeper".equals(path)) return Group.CREEPER;
        if (SPIDERS.contains(path)) return Group.SPIDER_FAMILY;
        if ("witch".equals(path)) return Group.WITCH;
        if (SLIMES.contains(path)) return Group.SLIME_FAMILY;
        if ("phantom".equals(path)) return Group.PHANTOM;
        if ("enderman".equals(path)) return Group.ENDERMAN;
        if (ILLAGERS.contains(path)) return Group.ILLAGER;
        if (AQUATIC.contains(path)) return Group.AQUATIC;
        if (OTHER.contains(path)) return Group.OTHER;
        return null;
    }
}

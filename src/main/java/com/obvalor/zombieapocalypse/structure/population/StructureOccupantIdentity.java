/*
 * Derives a fixed UUID for each structure occupant slot from dimension, profile, site key and
 * slot, and names the persistent-data tags the population manager writes on spawned mobs so an
 * existing entity can be matched to its slot.
 */
package com.obvalor.zombieapocalypse.structure.population;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** Stable mob UUIDs are keyed by dimension, profile, site key, and occupant slot. */
public final class StructureOccupantIdentity {
    public static final String SITE_KEY = "ZA_InitialStructureSite";
    public static final String PROFILE_KEY = "ZA_InitialStructureProfile";
    public static final String SLOT_KEY = "ZA_InitialStructureSlot";

    private StructureOccupantIdentity() {}

    public static UUID uuid(String dimension, String profile, long siteKey, int occupant) {
        if (dimension == null || dimension.isBlank() || profile == null || profile.isBlank() || occupant < 0)
            throw new IllegalArgumentException("invalid structure occupant identity");
        // nameUUIDFromBytes hashes this string, so identical inputs always give the same UUID.
        String identity = "za-initial-population-v1|" + dimension + "|" + profile + "|" + siteKey + "|" + occupant;
        return UUID.nameUUIDFromBytes(identity.getBytes(StandardCharsets.UTF_8));
    }
}

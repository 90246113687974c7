/*
 * Holds up to four optional profile locations linking a structure to loot, infestation, human
 * encounter and world event behaviour.
 */
package com.obvalor.zombieapocalypse.structure;

import net.minecraft.resources.ResourceLocation;

public record StructureGameplayHooks(
        ResourceLocation lootProfile,
        ResourceLocation infestationProfile,
        ResourceLocation humanEncounterProfile,
        ResourceLocation worldEventProfile
) {
    /**
     * Shared instance with every hook null, for structures without gameplay hooks.
     */
    public static final StructureGameplayHooks NONE = new StructureGameplayHooks(null, null, null, null);
}

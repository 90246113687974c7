/*
 * Checks whether a catalog definition has all the content it needs. It returns a short issue code
 * for the first gap found, or an empty string when nothing is missing. The loot profile is checked
 * first, then the population profile. Human-populated sites then need a known faction, a matching
 * bed count and no infestation profile, while other sites need a loaded infestation profile.
 */
package com.obvalor.zombieapocalypse.structure;

import com.obvalor.zombieapocalypse.human.faction.HumanFactionManager;
import com.obvalor.zombieapocalypse.structure.infestation.StructureInfestationProfileManager;
import com.obvalor.zombieapocalypse.structure.loot.StructureLootProfileManager;
import com.obvalor.zombieapocalypse.structure.population.CampBedAnchorRegistry;
import com.obvalor.zombieapocalypse.structure.population.StructurePopulationProfiles;

/**
 * Reports the first missing content requirement of a structure definition, or an empty string when complete.
 */
public final class StructureSiteContentReadiness {
    private StructureSiteContentReadiness() {}

    public static String issue(StructureIntegrationDefinition definition) {
        if (definition == null) return "missing_catalog_definition";
        // A loot profile id that is set but not loaded counts as missing.
        if (definition.hooks().lootProfile() == null
                || StructureLootProfileManager.get(definition.hooks().lootProfile()).isEmpty()) {
            return "missing_loot_profile";
        }

        var population = StructurePopulationProfiles.get(definition.id());
        if (population == null) return "missing_population_profile";
        if (population.human()) {
            if (population.faction() == null || HumanFactionManager.get(population.faction()) == null) {
                return "missing_survivor_faction";
            }
            // A negative beds value skips the bed check. Otherwise the registered bed count must
            // match exactly, so 4 beds expected and 3 registered fails.
            if (population.beds() >= 0
                    && CampBedAnchorRegistry.bedCount(definition.id()) != population.beds()) {
                return "invalid_camp_bed_layout";
            }
            if (definition.hooks().infestationProfile() != null) {
                return "camp_has_infestation_profile";
            }
            return "";
        }

        // Only non-human sites reach this point, and they must name an infestation profile that
        // the profile manager has loaded.
        if (definition.hooks().infestationProfile() == null
                || StructureInfestationProfileManager.get(definition.hooks().infestationProfile()).isEmpty()) {
            return "missing_infestation_profile";
        }
        return "";
    }
}

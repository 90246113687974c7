/*
 * Validates a StructureIntegrationDefinition against a residential archetype. It checks the inputs
 * and the category itself, then unpacks the definition's placement policy. It hands the spacing,
 * region limit, minimum Y and surface/underground flags to ResidentialStructureRules.validate.
 */
package com.obvalor.zombieapocalypse.structure.residential;

import com.obvalor.zombieapocalypse.structure.StructureCategory;
import com.obvalor.zombieapocalypse.structure.StructureIntegrationDefinition;
import com.obvalor.zombieapocalypse.structure.StructurePlacementPolicy;

public final class ResidentialStructureValidator {
    private ResidentialStructureValidator() {}

    public static void validate(
            StructureIntegrationDefinition definition,
            ResidentialArchetype archetype
    ) {
        if (definition == null) {
            throw new IllegalArgumentException("definition is required");
        }
        if (archetype == null) {
            throw new IllegalArgumentException("residential archetype is required");
        }
        // Category is checked before any placement rule, so a non-residential definition fails
        // with this message whatever its placement.
        if (definition.category() != StructureCategory.RESIDENTIAL) {
            throw new IllegalArgumentException("residential archetype requires category RESIDENTIAL");
        }
        StructurePlacementPolicy placement = definition.placement();
        ResidentialStructureRules.validate(
                archetype,
                placement.spacingChunks(),
                placement.maxPerRegion(),
                placement.minY(),
                placement.allowSurface(),
                placement.allowUnderground()
        );
    }
}

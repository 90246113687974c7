/*
 * Lists the industrial and infrastructure building kinds, and gives each one a fixed structure
 * category. Profile building and validation read that category through category().
 */
package com.obvalor.zombieapocalypse.structure.industrial;

import com.obvalor.zombieapocalypse.structure.StructureCategory;

public enum IndustrialInfrastructureArchetype {
    WAREHOUSE(StructureCategory.INDUSTRIAL),
    FACTORY(StructureCategory.INDUSTRIAL),
    POWER_PLANT(StructureCategory.INFRASTRUCTURE),
    WATER_TREATMENT(StructureCategory.INFRASTRUCTURE),
    SUBSTATION(StructureCategory.INFRASTRUCTURE),
    METRO_STATION(StructureCategory.INFRASTRUCTURE),
    RAIL_YARD(StructureCategory.INDUSTRIAL),
    UTILITY_TUNNEL(StructureCategory.INFRASTRUCTURE);

    /**
     * Set once per constant, and checked by IndustrialInfrastructureStructureRules against the
     * category a caller supplies.
     */
    private final StructureCategory category;

    IndustrialInfrastructureArchetype(StructureCategory category) {
        this.category = category;
    }

    public StructureCategory category() {
        return category;
    }
}

/*
 * Enumerates the commercial building kinds that key content profiles and placement validation.
 */
package com.obvalor.zombieapocalypse.structure.commercial;

public enum CommercialArchetype {
    CONVENIENCE_STORE,
    SUPERMARKET,
    PHARMACY,
    RESTAURANT,
    HARDWARE_STORE,
    GAS_STATION,
    AUTO_REPAIR_SHOP,
    RETAIL_STRIP
}

package com.obvalor.zombieapocalypse.infestation;

/**
 * Pressure level of a hotspot, derived from the {@link RegionalActivitySavedData}
 * score and the current hotspot stage.
 */
public enum HotspotPressureState {
    QUIET,
    STIRRED,
    AGITATED,
    FRENZY;

    /**
     * Compares by declaration order, so the constants must stay listed from weakest to strongest.
     */
    public boolean atLeast(HotspotPressureState other) {
        return ordinal() >= other.ordinal();
    }
}

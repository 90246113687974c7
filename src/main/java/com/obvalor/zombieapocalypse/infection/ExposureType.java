/*
 * Gives each exposure kind a fixed integer id, so a stored id can be turned back into its kind.
 */
package com.obvalor.zombieapocalypse.infection;

public enum ExposureType {
    NONE(0),
    SCRATCH(1),
    BITE(2),
    DEEP_BITE(3);

    private final int id;

    ExposureType(int id) {
        this.id = id;
    }

    public int id() {
        return id;
    }

    public boolean isBite() {
        return this == BITE || this == DEEP_BITE;
    }

    public static ExposureType byId(int id) {
        for (ExposureType exposure : values()) {
            if (exposure.id == id) {
                return exposure;
            }
        }
        // An unknown id, such as 7 or -1, falls back to NONE instead of throwing.
        return NONE;
    }
}

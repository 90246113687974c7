/*
 * Orders outbreak stages by ordinal, which atLeast and the hotspot comparisons rely on, and the
 * saved hotspot Stage value is this ordinal. lower and higher move by one step and stop at DORMANT
 * and OVERRUN.
 */
package com.obvalor.zombieapocalypse.infestation;

/** Coarse outbreak state derived from a regional infestation level. */
public enum InfestationStage {
    DORMANT,
    ACTIVE,
    ESTABLISHED,
    OVERRUN;

    public boolean atLeast(InfestationStage other) {
        return this.ordinal() >= other.ordinal();
    }

    public InfestationStage lower() {
        return switch (this) {
            case OVERRUN -> ESTABLISHED;
            case ESTABLISHED -> ACTIVE;
            case ACTIVE, DORMANT -> DORMANT;
        };
    }

    public InfestationStage higher() {
        return switch (this) {
            case DORMANT -> ACTIVE;
            case ACTIVE -> ESTABLISHED;
            case ESTABLISHED, OVERRUN -> OVERRUN;
        };
    }
}

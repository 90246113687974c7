/*
 * Ordered crisis stages; atLeast compares by declaration order, so ASSAULT.atLeast(WARNING) is
 * true.
 */
package com.obvalor.zombieapocalypse.crisis;

public enum CrisisPhase {
    WARNING,
    ASSAULT,
    BREAKPOINT;

    public boolean atLeast(CrisisPhase other) {
        return ordinal() >= other.ordinal();
    }
}

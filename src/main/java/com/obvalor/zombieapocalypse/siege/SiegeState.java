/*
 * Orders siege escalation levels by a severity number; atLeast compares severities and returns
 * false for a null argument.
 */
package com.obvalor.zombieapocalypse.siege;

public enum SiegeState {
    NORMAL_PATHING(0),
    REPATHING(1),
    INVESTIGATING_BLOCKAGE(2),
    SIEGE(3);

    private final int severity;

    SiegeState(int severity) {
        this.severity = severity;
    }

    public int severity() {
        return severity;
    }

    public boolean atLeast(SiegeState other) {
        return other != null && severity >= other.severity;
    }
}

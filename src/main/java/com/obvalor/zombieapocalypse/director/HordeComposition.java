/*
 * Named horde mixes, each holding six multipliers, one per infected kind: runner, brute, screamer,
 * lurker, armored and tracker. MIXED leaves every multiplier at 1.
 */
package com.obvalor.zombieapocalypse.director;

import java.util.Locale;

public enum HordeComposition {
    MIXED(1.0D, 1.0D, 1.0D, 1.0D, 1.0D, 1.0D),
    WALKER_MASS(0.55D, 0.55D, 0.70D, 0.75D, 0.75D, 0.65D),
    /**
     * RUNNER_PACK nearly doubles runners and raises trackers by a quarter while lowering the other
     * four.
     */
    RUNNER_PACK(1.85D, 0.55D, 0.72D, 0.78D, 0.62D, 1.25D),
    HEAVY_COLUMN(0.55D, 1.75D, 0.72D, 0.72D, 1.75D, 0.65D),
    SHRIEKER_CLUSTER(0.90D, 0.58D, 1.85D, 0.70D, 0.65D, 0.88D),
    TRACKER_BAND(1.12D, 0.60D, 0.75D, 0.92D, 0.66D, 2.0D);

    private final double runner; private final double brute; private final double screamer;
    private final double lurker; private final double armored; private final double tracker;
    HordeComposition(double runner, double brute, double screamer, double lurker,
                     double armored, double tracker) {
        this.runner=runner; this.brute=brute; this.screamer=screamer; this.lurker=lurker;
        this.armored=armored; this.tracker=tracker;
    }
    public double runnerMultiplier(){return runner;} public double bruteMultiplier(){return brute;}
    public double screamerMultiplier(){return screamer;} public double lurkerMultiplier(){return lurker;}
    public double armoredMultiplier(){return armored;} public double trackerMultiplier(){return tracker;}
    /**
     * Lookup ignores case through Locale.ROOT, so runner_pack gives RUNNER_PACK; null, blank or
     * unknown names such as swarm fall back to MIXED instead of throwing.
     */
    public static HordeComposition byName(String raw) {
        if(raw==null||raw.isBlank())return MIXED;try{return HordeComposition.valueOf(raw.toUpperCase(Locale.ROOT));}
        catch(IllegalArgumentException ignored){return MIXED;}
    }
}

/*
 * Pure checks used by StructureThreatManager: which noise source names count as loud, whether a
 * point lies in a margin-expanded footprint, and whether a site may be cleared.
 */
package com.obvalor.zombieapocalypse.structure.infestation;

public final class StructureThreatPolicy {
    private StructureThreatPolicy() {}
    public static boolean isLoudDisturbance(String source) {
        // Matches the source name exactly and case-sensitively against five names; any other name
        // is not loud.
        return switch (source) { case "GUNSHOT","SUPPRESSED_GUNSHOT","EXPLOSION","SCREAM","NOISE_MAKER" -> true; default -> false; };
    }
    public static boolean touches(int x,int z,int width,int depth,int eventX,int eventZ,int margin) {
        if (width<1||depth<1||margin<0) return false;
        // Half-open bounds widened by margin, computed in long so large coordinates cannot
        // overflow; x 100, width 16 and margin 8 accept eventX in [92, 124).
        return eventX>=(long)x-margin && eventX<(long)x+width+margin && eventZ>=(long)z-margin && eventZ<(long)z+depth+margin;
    }
    public static boolean canClear(boolean populated,boolean finished,boolean allChunksLoaded,int infectedAlive) {
        return populated && finished && allChunksLoaded && infectedAlive==0;
    }
}

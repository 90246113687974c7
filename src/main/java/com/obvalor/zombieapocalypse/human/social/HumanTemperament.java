/*
 * Defines five temperaments, each with a reaction-tick delta and a retreat health offset. A
 * temperament comes from an integer id wrapped with floorMod, from a random pick, or from a UUID's
 * hash code, so the same UUID always maps to the same temperament.
 */
package com.obvalor.zombieapocalypse.human.social;

import java.util.UUID;

import net.minecraft.util.RandomSource;

/** Personality of a human NPC, with small reaction and retreat modifiers. */
public enum HumanTemperament {
    CALM(0, 0.00D), CAUTIOUS(2, 0.08D), BRAVE(-1, -0.05D),
    AGGRESSIVE(-2, -0.09D), LOYAL(0, -0.03D);

    private final int reactionTicksDelta;
    private final double retreatHealthOffset;

    HumanTemperament(int reactionTicksDelta, double retreatHealthOffset) {
        this.reactionTicksDelta = reactionTicksDelta;
        this.retreatHealthOffset = retreatHealthOffset;
    }

    public int reactionTicksDelta() { return reactionTicksDelta; }
    public double retreatHealthOffset() { return retreatHealthOffset; }

    public static HumanTemperament fromId(int id) {
        HumanTemperament[] values = values();
        // floorMod keeps any id in range and depends on declaration order; e.g. -1 maps to LOYAL
        // and 7 maps to BRAVE.
        return values[Math.floorMod(id, values.length)];
    }

    public static HumanTemperament random(RandomSource random) { return values()[random.m_188503_(values().length)]; }

    /** Temperament derived deterministically from a UUID; CALM for null. */
    public static HumanTemperament stable(UUID uuid) {
        // A null UUID maps to id 0, which is CALM. Adding or reordering constants changes the
        // temperament of every existing UUID.
        return fromId(uuid == null ? 0 : uuid.hashCode());
    }
}

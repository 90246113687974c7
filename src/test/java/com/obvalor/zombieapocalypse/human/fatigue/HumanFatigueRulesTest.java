/*
 * Pins HumanFatiguePolicy's pure functions using a 1,000-tick cycle, so each tick count reads as a
 * fraction of the cycle. It covers need bands, gain per tick by activity, when to head home or
 * rest, when rest may end, and how many guards stay awake.
 */
package com.obvalor.zombieapocalypse.human.fatigue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvalor.zombieapocalypse.human.fatigue.HumanFatiguePolicy.FatigueNeed;

import org.junit.jupiter.api.Test;

class HumanFatigueRulesTest {
    private static final int CYCLE = 1_000;

    @Test
    void needRisesThroughItsBandsAsTheClockFills() {
        // Tired starts at exactly 450 of 1,000; 720 is fatigued, and a full cycle is exhausted.
        assertEquals(FatigueNeed.RESTED, HumanFatiguePolicy.need(449, CYCLE));
        assertEquals(FatigueNeed.TIRED, HumanFatiguePolicy.need(450, CYCLE));
        assertEquals(FatigueNeed.FATIGUED, HumanFatiguePolicy.need(720, CYCLE));
        assertEquals(FatigueNeed.EXHAUSTED, HumanFatiguePolicy.need(1_000, CYCLE));
    }

    @Test
    void dangerMovementAndWorkTireFasterThanIdling() {
        // Idle gains 1 per tick, the first flag alone gives 3, and all three flags give 5.
        assertEquals(1, HumanFatiguePolicy.activityGain(false, false, false));
        assertEquals(3, HumanFatiguePolicy.activityGain(true, false, false));
        assertEquals(5, HumanFatiguePolicy.activityGain(true, true, true));
    }

    @Test
    void lowConfiguredThresholdsCannotSendNpcsHomeOrToBedEarly() {
        // A configured 0.1 is raised: heading home still needs 550 of 1,000 and resting needs 650.
        assertFalse(HumanFatiguePolicy.shouldReturnToCamp(549, CYCLE, 0.1D));
        assertTrue(HumanFatiguePolicy.shouldReturnToCamp(550, CYCLE, 0.1D));
        assertFalse(HumanFatiguePolicy.shouldStartRest(649, CYCLE, 0.1D));
        assertTrue(HumanFatiguePolicy.shouldStartRest(650, CYCLE, 0.1D));
        // With 0.8 configured, 799 is still below the line, so a setting above the floor is used
        // as given.
        assertFalse(HumanFatiguePolicy.shouldStartRest(799, CYCLE, 0.8D));
    }

    @Test
    void restCannotEndTheTickItBegins() {
        // With 0.95, 650 counts as recovered but 651 does not; with 0.0, 51 still does not count,
        // so recovery has its own floor.
        assertFalse(HumanFatiguePolicy.recoveredEnough(651, CYCLE, 0.95D));
        assertTrue(HumanFatiguePolicy.recoveredEnough(650, CYCLE, 0.95D));
        assertFalse(HumanFatiguePolicy.recoveredEnough(51, CYCLE, 0.0D));
    }

    @Test
    void aSquadKeepsOneGuardAwakeButALoneSurvivorMaySleep() {
        // A lone NPC needs no guard; two NPCs keep one awake.
        assertEquals(0, HumanFatiguePolicy.minimumAwakeGuards(1));
        assertEquals(1, HumanFatiguePolicy.minimumAwakeGuards(2));
    }
}

/*
 * Checks that apocalypse progress data survives a save and load, that out-of-range saved values
 * are clamped on load, and how the start and horde times are repaired after the game clock jumps
 * backwards. Each test works on tags and data objects alone, with no server.
 */
package com.obvalor.zombieapocalypse.apocalypse;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.Test;

class ApocalypseSavedDataTest {
    @Test
    void progressSurvivesSaveAndLoad() {
        ApocalypseSavedData data = new ApocalypseSavedData();
        data.ensureStarted(1200L);
        data.updateProgress(3, ApocalypseLevel.COLLAPSE, 0.4D, 2.5D, 17);
        data.recordHorde(5000L, 9000L);
        data.setManualLevel(5);

        // The save writes into a fresh tag and load reads that same tag back.
        ApocalypseSavedData loaded = ApocalypseSavedData.load(data.m_7176_(new CompoundTag()));

        assertEquals(1200L, loaded.startGameTime());
        assertEquals(3, loaded.day());
        // The test expects OVERWHELMED, not the COLLAPSE passed to updateProgress, after manual
        // level 5 was set.
        assertEquals(ApocalypseLevel.OVERWHELMED, loaded.level());
        assertEquals(5, loaded.manualLevel());
        assertEquals(0.4D, loaded.intensity(), 1.0E-9);
        assertEquals(2.5D, loaded.progression(), 1.0E-9);
        assertEquals(17, loaded.activeInfected());
        assertEquals(5000L, loaded.lastHordeGameTime());
        assertEquals(9000L, loaded.nextHordeGameTime());
        // One recordHorde call is expected to count as one triggered horde.
        assertEquals(1, loaded.hordesTriggered());
    }

    @Test
    void handEditedValuesLoadClamped() {
        // No start time is written, so the load must fall back to -1 for it.
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("Day", -4);
        tag.m_128405_("Level", 42);
        tag.m_128405_("ManualLevel", 99);
        tag.m_128347_("Intensity", Double.NaN);
        tag.m_128347_("Progression", -3.0D);

        ApocalypseSavedData loaded = ApocalypseSavedData.load(tag);

        // The expected day is 1 for a saved -4, the level is capped at HELL_ON_EARTH for 42 and
        // the manual level at 10 for 99.
        assertEquals(1, loaded.day());
        assertEquals(ApocalypseLevel.HELL_ON_EARTH, loaded.level());
        assertEquals(10, loaded.manualLevel());
        // A NaN intensity is expected to load as 0.10 rather than NaN.
        assertEquals(0.10D, loaded.intensity(), 1.0E-9);
        assertEquals(0.0D, loaded.progression(), 1.0E-9);
        assertEquals(-1L, loaded.startGameTime());
    }

    @Test
    void clockRollbackKeepsElapsedProgress() {
        ApocalypseSavedData data = new ApocalypseSavedData();
        data.ensureStarted(500_000L);
        data.updateProgress(3, ApocalypseLevel.SPREADING, 0.2D, 2.5D, 0);
        data.recordHorde(400_000L, 450_000L);

        // The clock now reads 100,000, well before the recorded start of 500,000.
        data.repairClockRollback(100_000L, 1.0D);

        // 40,000 equals 100,000 minus 60,000, which is the 2.5 progression times 24,000 ticks per
        // day.
        assertEquals(40_000L, data.startGameTime());
        // The last horde time, 400,000, lay ahead of the new clock and is expected to drop to it;
        // the next horde time is expected to stay at 450,000.
        assertEquals(100_000L, data.lastHordeGameTime());
        assertEquals(450_000L, data.nextHordeGameTime());
    }
}

/*
 * Holds the single world-wide apocalypse state: start time, day, level, manual override,
 * intensity, progression, infected count and horde timing. get fetches or creates the instance
 * through the storage of the level returned by server.m_129783_(). load rebuilds it from a tag,
 * clamping each value and falling back to defaults when a key is missing. Each mutator calls
 * m_77762_ when it changes state, and updateProgress does so only on a real change.
 */
package com.obvalor.zombieapocalypse.apocalypse;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

public final class ApocalypseSavedData extends SavedData {
    private static final String DATA_NAME = "zombieapocalypse_global_state";

    /**
     * A value of -1 means not started; ensureStarted replaces it with the first game time seen.
     */
    private long apocalypseStartGameTime = -1L;
    private int apocalypseDay = 1;
    private int apocalypseLevel = 0;
    /**
     * -1 means the level follows the day schedule; values from 0 to MAX_LEVEL pin the level.
     */
    private int manualLevel = -1;
    private double intensity = 0.10D;
    private double progression = 0.0D;
    private int approximateActiveInfected = 0;
    private long lastHordeGameTime = -1L;
    private long nextHordeGameTime = -1L;
    private int hordesTriggered = 0;

    public static ApocalypseSavedData get(MinecraftServer server) {
        DimensionDataStorage storage = server.m_129783_().m_8895_();
        // ApocalypseSavedData::load is used when saved data exists under DATA_NAME, and the no-arg
        // constructor when it does not.
        return storage.m_164861_(ApocalypseSavedData::load, ApocalypseSavedData::new, DATA_NAME);
    }

    public static ApocalypseSavedData load(CompoundTag tag) {
        ApocalypseSavedData data = new ApocalypseSavedData();
        data.apocalypseStartGameTime = tag.m_128441_("StartGameTime") ? tag.m_128454_("StartGameTime") : -1L;
        data.apocalypseDay = tag.m_128441_("Day") ? Math.max(1, tag.m_128451_("Day")) : 1;
        // Unlike the other fields, Level is read without a presence check and is clamped to the
        // range 0 to MAX_LEVEL.
        data.apocalypseLevel = Math.max(0, Math.min(ApocalypseLevel.MAX_LEVEL, tag.m_128451_("Level")));
        data.manualLevel = tag.m_128441_("ManualLevel") ? Math.max(-1, Math.min(ApocalypseLevel.MAX_LEVEL, tag.m_128451_("ManualLevel"))) : -1;
        double savedIntensity = tag.m_128441_("Intensity") ? tag.m_128459_("Intensity") : 0.10D;
        double savedProgression = tag.m_128441_("Progression") ? tag.m_128459_("Progression") : 0.0D;
        // NaN or infinite stored doubles are replaced with defaults; intensity is also clamped to
        // [0, 1] and progression to zero or more.
        data.intensity = Double.isFinite(savedIntensity) ? Math.max(0.0D, Math.min(1.0D, savedIntensity)) : 0.10D;
        data.progression = Double.isFinite(savedProgression) ? Math.max(0.0D, savedProgression) : 0.0D;
        data.approximateActiveInfected = tag.m_128441_("ActiveInfected") ? Math.max(0, tag.m_128451_("ActiveInfected")) : 0;
        data.lastHordeGameTime = tag.m_128441_("LastHorde") ? tag.m_128454_("LastHorde") : -1L;
        data.nextHordeGameTime = tag.m_128441_("NextHorde") ? tag.m_128454_("NextHorde") : -1L;
        data.hordesTriggered = tag.m_128441_("HordesTriggered") ? Math.max(0, tag.m_128451_("HordesTriggered")) : 0;
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128356_("StartGameTime", apocalypseStartGameTime);
        tag.m_128405_("Day", apocalypseDay);
        tag.m_128405_("Level", apocalypseLevel);
        tag.m_128405_("ManualLevel", manualLevel);
        tag.m_128347_("Intensity", intensity);
        tag.m_128347_("Progression", progression);
        tag.m_128405_("ActiveInfected", approximateActiveInfected);
        tag.m_128356_("LastHorde", lastHordeGameTime);
        tag.m_128356_("NextHorde", nextHordeGameTime);
        tag.m_128405_("HordesTriggered", hordesTriggered);
        tag.m_128405_("DataVersion", 1);
        return tag;
    }

    /**
     * Only the first call takes effect, so the start time stays fixed across later updates.
     */
    public void ensureStarted(long gameTime) {
        if (apocalypseStartGameTime < 0L) {
            apocalypseStartGameTime = gameTime;
            m_77762_();
        }
    }

    /**
     * Handles a world clock that has moved behind the stored start. It rebuilds the start time
     * from the saved progression so the day count is kept. For example, with progression 2.5 days
     * and speed 1.0 the kept elapsed time is 60000 ticks; at gameTime 50000 the start becomes
     * max(0, -10000) = 0.
     */
    public void repairClockRollback(long gameTime, double progressionSpeed) {
        // A start equal to gameTime also returns here, so only a start strictly in the future gets
        // repaired.
        if (apocalypseStartGameTime <= gameTime) return;

        // A zero, negative or non-finite speed keeps no elapsed time, and the start resets to
        // gameTime.
        double safeSpeed = Double.isFinite(progressionSpeed) ? Math.max(0.0D, progressionSpeed) : 0.0D;
        long preservedElapsed = safeSpeed <= 0.0D
                ? 0L
                : Math.max(0L, (long) Math.floor(progression / safeSpeed * 24_000.0D));
        apocalypseStartGameTime = Math.max(0L, gameTime - preservedElapsed);

        // A last-horde time in the future is pulled back to now.
        if (lastHordeGameTime > gameTime) {
            lastHordeGameTime = gameTime;
        }
        m_77762_();
    }

    public long startGameTime() {
        return apocalypseStartGameTime;
    }

    public int day() {
        return apocalypseDay;
    }

    public ApocalypseLevel level() {
        return ApocalypseLevel.byId(apocalypseLevel);
    }

    public int manualLevel() {
        return manualLevel;
    }

    public double intensity() {
        return intensity;
    }

    public double progression() {
        return progression;
    }

    public int activeInfected() {
        return approximateActiveInfected;
    }

    public long lastHordeGameTime() {
        return lastHordeGameTime;
    }

    public long nextHordeGameTime() {
        return nextHordeGameTime;
    }

    public int hordesTriggered() {
        return hordesTriggered;
    }

    /**
     * Normalizes every input before storing it; an unfinite intensity or progression becomes 0.
     */
    public void updateProgress(int day, ApocalypseLevel level, double intensity, double progression, int population) {
        int normalizedDay = Math.max(1, day);
        int normalizedLevel = level.id();
        double normalizedIntensity = Double.isFinite(intensity) ? Math.max(0.0D, Math.min(1.0D, intensity)) : 0.0D;
        double normalizedProgression = Double.isFinite(progression) ? Math.max(0.0D, progression) : 0.0D;
        int normalizedPopulation = Math.max(0, population);
        // The doubles use a 0.001 tolerance. Small drifts are still stored below, but they do not
        // call m_77762_ by themselves.
        boolean changed = apocalypseDay != normalizedDay
                || apocalypseLevel != normalizedLevel
                || approximateActiveInfected != normalizedPopulation
                || Math.abs(this.intensity - normalizedIntensity) > 0.001D
                || Math.abs(this.progression - normalizedProgression) > 0.001D;
        apocalypseDay = normalizedDay;
        apocalypseLevel = normalizedLevel;
        this.intensity = normalizedIntensity;
        this.progression = normalizedProgression;
        approximateActiveInfected = normalizedPopulation;
        if (changed) {
            m_77762_();
        }
    }

    /**
     * The input is clamped to the range -1 to MAX_LEVEL. Setting -1 leaves apocalypseLevel
     * unchanged until the next update recomputes it from the schedule.
     */
    public void setManualLevel(int value) {
        manualLevel = Math.max(-1, Math.min(ApocalypseLevel.MAX_LEVEL, value));
        if (manualLevel >= 0) {
            apocalypseLevel = manualLevel;
        }
        m_77762_();
    }

    public void scheduleNextHorde(long gameTime) {
        nextHordeGameTime = gameTime;
        m_77762_();
    }

    public void recordHorde(long gameTime, long nextTime) {
        lastHordeGameTime = gameTime;
        nextHordeGameTime = nextTime;
        // The counter stops at Integer.MAX_VALUE instead of wrapping to a negative value.
        if (hordesTriggered < Integer.MAX_VALUE) hordesTriggered++;
        m_77762_();
    }
}

/*
 * Holds one player's infection state and stores it as a compound under a single key in the
 * player's persistent data. read builds an instance from that compound and fills derived defaults
 * for absent keys. Callers then change the state through beginInfection, setStage, regressStage
 * and the progress methods, and must call save to write it back. The constructor and setters clamp
 * values into range, so loaded data cannot carry negative times, out-of-range warning levels or
 * non-finite progress. copy carries the stored compound from one player object to another.
 */
package com.obvalor.zombieapocalypse.infection;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

public final class PlayerInfectionData {
    private static final String ROOT_KEY = "zombieapocalypse:infection";

    private InfectionStage stage;
    private long stageStartedGameTime;
    private long infectionStartedGameTime;
    private ExposureType originExposure;
    private long nextSymptomGameTime;
    private int terminalWarningLevel;
    private int deteriorationWarningLevel;
    /**
     * Progress within the current stage, in ticks scaled by the speed multiplier, so it can run
     * ahead of or behind elapsed game time.
     */
    private double stageProgressTicks;
    private long lastProgressGameTime;

    private PlayerInfectionData(InfectionStage stage, long stageStartedGameTime, long infectionStartedGameTime,
                                ExposureType originExposure, long nextSymptomGameTime, int terminalWarningLevel,
                                int deteriorationWarningLevel, double stageProgressTicks, long lastProgressGameTime) {
        this.stage = stage;
        this.stageStartedGameTime = Math.max(0L, stageStartedGameTime);
        this.infectionStartedGameTime = Math.max(0L, infectionStartedGameTime);
        this.originExposure = originExposure == null ? ExposureType.NONE : originExposure;
        this.nextSymptomGameTime = Math.max(0L, nextSymptomGameTime);
        // Terminal warnings range over 0..3; deterioration warnings range over 0..2, the same
        // range as the milestones of InfectionPolishPolicy.
        this.terminalWarningLevel = Math.max(0, Math.min(3, terminalWarningLevel));
        this.deteriorationWarningLevel = Math.max(0, Math.min(2, deteriorationWarningLevel));
        this.stageProgressTicks = Double.isFinite(stageProgressTicks) ? Math.max(0.0D, stageProgressTicks) : 0.0D;
        this.lastProgressGameTime = Math.max(0L, lastProgressGameTime);
    }

    public static PlayerInfectionData read(ServerPlayer player) {
        CompoundTag root = player.getPersistentData().m_128469_(ROOT_KEY);
        InfectionStage stage = InfectionStage.byId(root.m_128451_("Stage"));
        long stageStarted = root.m_128454_("StageStarted");
        // Without an InfectionStarted key, the infection is taken to have begun when the current
        // stage did.
        long infectionStarted = root.m_128441_("InfectionStarted") ? root.m_128454_("InfectionStarted") : stageStarted;
        ExposureType exposure = ExposureType.byId(root.m_128451_("OriginExposure"));
        // An infected stage with no recorded exposure defaults to SCRATCH, the same default
        // beginInfection and setStage apply.
        if (stage != InfectionStage.STAGE_0 && exposure == ExposureType.NONE) exposure = ExposureType.SCRATCH;
        long now = player.m_284548_().m_46467_();
        // Without a StageProgress key, progress is the game time since the stage began, e.g. now
        // 5000 and stage start 3000 give 2000; STAGE_0 gets 0.
        double progress = root.m_128441_("StageProgress")
                ? root.m_128459_("StageProgress")
                : (stage == InfectionStage.STAGE_0 ? 0.0D : Math.max(0L, now - stageStarted));
        // Defaulting to now keeps the first advanceProgress after loading from counting time
        // before the load.
        long lastProgress = root.m_128441_("LastProgressTime") ? root.m_128454_("LastProgressTime") : now;
        return new PlayerInfectionData(stage, stageStarted, infectionStarted, exposure,
                root.m_128454_("NextSymptom"), root.m_128451_("TerminalWarningLevel"),
                root.m_128451_("DeteriorationWarningLevel"), progress, lastProgress);
    }

    public void save(ServerPlayer player) {
        // A fresh compound replaces the stored one, so only the keys written here survive a save.
        CompoundTag root = new CompoundTag();
        root.m_128405_("Stage", stage.id());
        root.m_128356_("StageStarted", stageStartedGameTime);
        root.m_128356_("InfectionStarted", infectionStartedGameTime);
        root.m_128405_("OriginExposure", originExposure.id());
        root.m_128356_("NextSymptom", nextSymptomGameTime);
        root.m_128405_("TerminalWarningLevel", terminalWarningLevel);
        root.m_128405_("DeteriorationWarningLevel", deteriorationWarningLevel);
        root.m_128347_("StageProgress", stageProgressTicks);
        root.m_128356_("LastProgressTime", lastProgressGameTime);
        player.getPersistentData().m_128365_(ROOT_KEY, root);
    }

    public InfectionStage stage() { return stage; }
    public long stageStartedGameTime() { return stageStartedGameTime; }
    public long infectionStartedGameTime() { return infectionStartedGameTime; }
    public ExposureType originExposure() { return originExposure; }
    public long nextSymptomGameTime() { return nextSymptomGameTime; }
    public int terminalWarningLevel() { return terminalWarningLevel; }
    public int deteriorationWarningLevel() { return deteriorationWarningLevel; }
    public double stageProgressTicks() { return stageProgressTicks; }

    public void beginInfection(ExposureType exposure, long gameTime, long headStartTicks) {
        stage = InfectionStage.STAGE_1;
        stageStartedGameTime = gameTime;
        infectionStartedGameTime = gameTime;
        // A null or NONE exposure becomes SCRATCH, so an infected player always has an origin.
        originExposure = exposure == null || exposure == ExposureType.NONE ? ExposureType.SCRATCH : exposure;
        nextSymptomGameTime = 0L;
        terminalWarningLevel = 0;
        deteriorationWarningLevel = 0;
        // The head start seeds stage progress, and a negative value becomes 0.
        stageProgressTicks = Math.max(0L, headStartTicks);
        lastProgressGameTime = gameTime;
    }

    public void setStage(InfectionStage value, long gameTime) {
        InfectionStage previous = stage;
        stage = value;
        // Moving to STAGE_0 clears everything through reset, including the infection start and
        // origin.
        if (value == InfectionStage.STAGE_0) {
            reset();
            return;
        }
        stageStartedGameTime = gameTime;
        // The infection start time is kept across stage changes unless the player was healthy or
        // it was never set, so the total infection age survives advancing.
        if (previous == InfectionStage.STAGE_0 || infectionStartedGameTime <= 0L) {
            infectionStartedGameTime = gameTime;
            if (originExposure == ExposureType.NONE) originExposure = ExposureType.SCRATCH;
        }
        nextSymptomGameTime = 0L;
        terminalWarningLevel = 0;
        deteriorationWarningLevel = 0;
        stageProgressTicks = 0.0D;
        lastProgressGameTime = gameTime;
    }

    /**
     * Unlike setStage, this never touches infectionStartedGameTime or originExposure when staying
     * infected.
     */
    public void regressStage(InfectionStage value, long gameTime) {
        stage = value;
        if (value == InfectionStage.STAGE_0) {
            reset();
        } else {
            stageStartedGameTime = gameTime;
            nextSymptomGameTime = 0L;
            terminalWarningLevel = 0;
            deteriorationWarningLevel = 0;
            stageProgressTicks = 0.0D;
            lastProgressGameTime = gameTime;
        }
    }

    private void reset() {
        stageStartedGameTime = 0L;
        infectionStartedGameTime = 0L;
        originExposure = ExposureType.NONE;
        nextSymptomGameTime = 0L;
        terminalWarningLevel = 0;
        deteriorationWarningLevel = 0;
        stageProgressTicks = 0.0D;
        lastProgressGameTime = 0L;
    }

    /** Pushes the next symptom time forward by the time elapsed since the last progress update. */
    public void pauseProgressClock(long gameTime) {
        if (stage == InfectionStage.STAGE_0) return;
        long now = Math.max(0L, gameTime);
        // A zero lastProgressGameTime means no reference point, so nothing is shifted. For
        // example, last 1000, now 1300 and next symptom 2000 give 2300; the sum saturates at
        // Long.MAX_VALUE.
        long elapsed = lastProgressGameTime > 0L ? Math.max(0L, now - lastProgressGameTime) : 0L;
        if (nextSymptomGameTime > 0L && elapsed > 0L) {
            nextSymptomGameTime = nextSymptomGameTime > Long.MAX_VALUE - elapsed
                    ? Long.MAX_VALUE
                    : nextSymptomGameTime + elapsed;
        }
        // Moving the reference to now keeps the next advanceProgress from counting the paused span
        // as progress.
        lastProgressGameTime = now;
    }

    public void advanceProgress(long gameTime, double speedMultiplier) {
        if (stage == InfectionStage.STAGE_0) return;
        // The first call after the reference was cleared only records the time, so progress never
        // jumps by the whole game time.
        if (lastProgressGameTime <= 0L) {
            lastProgressGameTime = gameTime;
            return;
        }
        // A game time earlier than the reference adds nothing, and a NaN, infinite or negative
        // speed counts as 0. For example, 20 ticks at 1.12 add 22.4.
        long delta = Math.max(0L, gameTime - lastProgressGameTime);
        double safeSpeed = Double.isFinite(speedMultiplier) ? Math.max(0.0D, speedMultiplier) : 0.0D;
        stageProgressTicks += delta * safeSpeed;
        // An overflow to infinity is held at Double.MAX_VALUE to keep progress finite.
        if (!Double.isFinite(stageProgressTicks)) stageProgressTicks = Double.MAX_VALUE;
        lastProgressGameTime = gameTime;
    }

    public void delayProgress(long ticks) {
        if (stage == InfectionStage.STAGE_0 || ticks <= 0L) return;
        // Progress is pushed back by the given ticks and never drops below 0.
        stageProgressTicks = Math.max(0.0D, stageProgressTicks - ticks);
    }

    public void setNextSymptomGameTime(long value) { nextSymptomGameTime = Math.max(0L, value); }
    public void setTerminalWarningLevel(int value) { terminalWarningLevel = Math.max(0, Math.min(3, value)); }
    public void setDeteriorationWarningLevel(int value) { deteriorationWarningLevel = Math.max(0, Math.min(2, value)); }

    public static void copy(ServerPlayer original, ServerPlayer replacement) {
        // Nothing changes on the replacement unless the original holds the infection key.
        if (original.getPersistentData().m_128441_(ROOT_KEY)) {
            replacement.getPersistentData().m_128365_(ROOT_KEY, original.getPersistentData().m_128469_(ROOT_KEY).m_6426_());
        }
    }

}

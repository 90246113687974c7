/*
 * Keeps the whole abstract state of one roaming horde without holding any entities, along with the
 * rules that change it. That state covers drift toward a target, a bounded population, encounter
 * and retreat bookkeeping, wariness and cohesion scores, decaying combat-resistance evidence, a
 * pressure point and a survivor lead. Callers move it forward with simulateTo, report contacts,
 * losses and evidence through the record methods, and then read shouldRetreat, adaptationTier, the
 * labels and the bias values. The save and load methods write and read every field through a
 * CompoundTag, and load repairs non-finite coordinates and out-of-range counters instead of
 * rejecting the record. absorbLegacy folds one record into another, and inheritCautionFrom seeds
 * this record from a parent with halved caution.
 */
package com.obvalor.zombieapocalypse.director;

import com.obvalor.zombieapocalypse.combat.memory.HordeCombatMemoryType;
import com.obvalor.zombieapocalypse.config.ApocalypseConfig;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;

/**
 * Abstract state for a roaming horde.
 *
 * <p>This stores no entity handles, only population, position, target and learned memory.</p>
 */
public final class RoamingHordeRecord {
    /**
     * Never reassigned, and it also seeds defaultTemperament and defaultComposition, so the same
     * UUID always yields the same default kinds.
     */
    private final UUID id;
    /**
     * Only the horizontal position is tracked; approximatePos and targetPos take the y level from
     * the caller.
     */
    private double x;
    private double z;
    private double targetX;
    private double targetZ;
    private int population;
    /**
     * Never null after construction or any setter, because each null input is replaced with a
     * default state.
     */
    private RoamingHordeState state;
    private long createdGameTime;
    private long lastUpdateGameTime;
    private long lastStimulusGameTime;
    private long lastNoiseGameTime;
    /**
     * Floored at 0 when set; load also caps the stored value at 10.
     */
    private int lastNoisePriority;
    private long nextMaterializeGameTime;
    private long nextScoutGameTime;
    private long lastScoutGameTime;
    private long lastEcologyGameTime;
    private long lastFootprintScanGameTime;
    /**
     * The survivor lead fields only count while hasSurvivorLead is true; confidence stays within
     * 0..100 and a lead time of 0 means survivorLeadActive is false.
     */
    private long survivorLeadGameTime;
    private boolean hasSurvivorLead;
    private double survivorLeadX;
    private double survivorLeadZ;
    private int survivorLeadConfidence;
    private HordeTemperament temperament;
    private HordeComposition composition;
    /**
     * Ranges over 0..100 and starts at 68, which is also the default load uses when the tag has no
     * Cohesion entry.
     */
    private int cohesion = 68;
    private boolean hasPressurePoint;
    private double pressurePointX;
    private double pressurePointZ;
    private int pressurePointEvidence;
    private long pressurePointGameTime;
    private long lastPressureSampleGameTime;
    private long lastCoordinationGameTime;
    /**
     * The four evidence counters are each held within 0..100, decay together in decayCombatMemory
     * and are combined by the label, band and bias methods.
     */
    private int rangedResistanceEvidence;
    private int heavyFireEvidence;
    private int explosiveResistanceEvidence;
    private int closeResistanceEvidence;
    private long lastCombatMemoryGameTime;
    /**
     * Anchor for whole decay intervals; 0 means the decay clock has not started yet.
     */
    private long lastCombatMemoryDecayGameTime;
    /**
     * Smoothed location of recent combat evidence, blended by recordCombatEvidence and written to
     * the tag only when lastCombatMemoryGameTime is above 0.
     */
    private double lastCombatMemoryX;
    private double lastCombatMemoryZ;

    /** Lifetime contact/combat memory. */
    private int encounterCount;
    /**
     * Lifetime counters only grow, saturating at Integer.MAX_VALUE through saturatingAdd.
     */
    private int totalLosses;
    private int survivorDowns;
    private int retreatCount;
    private int peakPopulation;

    /** Current engagement memory. Reset after a quiet period rather than after every tiny damage tick. */
    private int encounterLosses;
    private int encounterStartStrength;
    /**
     * Learned caution within 0..100: raised by losses and retreats, lowered by survivor downs and
     * by quiet periods.
     */
    private int wariness;
    private long lastContactGameTime;
    /**
     * Future deadline; recovering() holds while the game time is before it, and shouldRetreat is
     * suppressed during that time.
     */
    private long recoveryUntilGameTime;
    /**
     * Only meaningful while the state is RESTING; setTarget and setState reset it to 0 for any
     * other state.
     */
    private long restUntilGameTime;
    private boolean hasLastThreat;
    private double lastThreatX;
    private double lastThreatZ;

    public RoamingHordeRecord(UUID id, double x, double z, double targetX, double targetZ,
                              int population, RoamingHordeState state, long createdGameTime,
                              long lastUpdateGameTime) {
        // Default temperament and composition are derived from the id hash, so a record rebuilt
        // with the same UUID gets the same kinds.
        this(id, x, z, targetX, targetZ, population, state, createdGameTime, lastUpdateGameTime,
                defaultTemperament(id), defaultComposition(id));
    }

    public RoamingHordeRecord(UUID id, double x, double z, double targetX, double targetZ,
                              int population, RoamingHordeState state, long createdGameTime,
                              long lastUpdateGameTime, HordeTemperament temperament,
                              HordeComposition composition) {
        this.id = id;
        this.x = x;
        this.z = z;
        this.targetX = targetX;
        this.targetZ = targetZ;
        // Population is bounded to 0..4096, the same cap addPopulation enforces.
        this.population = Mth.m_14045_(population, 0, 4096);
        this.state = state == null ? RoamingHordeState.WANDERING : state;
        this.createdGameTime = Math.max(0L, createdGameTime);
        this.lastUpdateGameTime = Math.max(0L, lastUpdateGameTime);
        this.temperament = temperament == null ? defaultTemperament(id) : temperament;
        this.composition = composition == null ? defaultComposition(id) : composition;
        // Peak starts at the bounded population so it is never below the current size.
        this.peakPopulation = this.population;
    }

    public UUID id() { return id; }
    public double x() { return x; }
    public double z() { return z; }
    public double targetX() { return targetX; }
    public double targetZ() { return targetZ; }
    public int population() { return population; }
    public RoamingHordeState state() { return state; }
    public long createdGameTime() { return createdGameTime; }
    public long lastUpdateGameTime() { return lastUpdateGameTime; }
    public long lastStimulusGameTime() { return lastStimulusGameTime; }
    public long lastNoiseGameTime() { return lastNoiseGameTime; }
    public int lastNoisePriority() { return lastNoisePriority; }
    public long nextMaterializeGameTime() { return nextMaterializeGameTime; }
    public long nextScoutGameTime() { return nextScoutGameTime; }
    public long lastScoutGameTime() { return lastScoutGameTime; }
    public long lastEcologyGameTime() { return lastEcologyGameTime; }
    public long lastFootprintScanGameTime() { return lastFootprintScanGameTime; }
    public long survivorLeadGameTime() { return survivorLeadGameTime; }
    public boolean hasSurvivorLead() { return hasSurvivorLead; }
    public double survivorLeadX() { return survivorLeadX; }
    public double survivorLeadZ() { return survivorLeadZ; }
    public int survivorLeadConfidence() { return survivorLeadConfidence; }
    public HordeTemperament temperament() { return temperament; }
    public HordeComposition composition() { return composition; }
    public int cohesion() { return cohesion; }
    public boolean hasPressurePoint() { return hasPressurePoint; }
    public double pressurePointX() { return pressurePointX; }
    public double pressurePointZ() { return pressurePointZ; }
    public int pressurePointEvidence() { return pressurePointEvidence; }
    public long pressurePointGameTime() { return pressurePointGameTime; }
    public long lastCoordinationGameTime() { return lastCoordinationGameTime; }
    public int rangedResistanceEvidence() { return rangedResistanceEvidence; }
    public int heavyFireEvidence() { return heavyFireEvidence; }
    public int explosiveResistanceEvidence() { return explosiveResistanceEvidence; }
    public int closeResistanceEvidence() { return closeResistanceEvidence; }
    public long lastCombatMemoryGameTime() { return lastCombatMemoryGameTime; }
    public double lastCombatMemoryX() { return lastCombatMemoryX; }
    public double lastCombatMemoryZ() { return lastCombatMemoryZ; }

    /**
     * Ranges over 0..400 because each of the four counters is capped at 100.
     */
    public int combatMemoryTotalEvidence() {
        return rangedResistanceEvidence + heavyFireEvidence + explosiveResistanceEvidence + closeResistanceEvidence;
    }

    /**
     * The largest counter must reach 6 to produce any label, and a runner-up within 3 of the
     * largest (and at least 6) gives "mixed". With ranged 30 and heavy 28 the result is "mixed";
     * with ranged 30 and heavy 20 it is "ranged".
     */
    public String combatMemoryLabel() {
        int ranged = rangedResistanceEvidence;
        int heavy = heavyFireEvidence;
        int explosive = explosiveResistanceEvidence;
        int close = closeResistanceEvidence;
        int max = Math.max(Math.max(ranged, heavy), Math.max(explosive, close));
        if (max < 6) return "none";
        int second = 0;
        // Values equal to the maximum are skipped, so a tie at the top does not count as mixed.
        // For example, heavy 30 and ranged 30 with the others at 0 give a runner-up of 0, and the
        // order of the checks below picks "heavy_fire".
        for (int value : new int[]{ranged, heavy, explosive, close}) if (value < max) second = Math.max(second, value);
        if (second >= max - 3 && second >= 6) return "mixed";
        if (heavy == max) return "heavy_fire";
        if (explosive == max) return "explosive";
        if (close == max) return "close";
        return "ranged";
    }

    public String combatMemoryConfidenceBand() {
        int max = Math.max(Math.max(rangedResistanceEvidence, heavyFireEvidence),
                Math.max(explosiveResistanceEvidence, closeResistanceEvidence));
        // Bands are taken from the largest single counter: 55 or more is high, 24 or more medium,
        // and 6 or more low, which matches the "none" threshold of combatMemoryLabel.
        return max >= 55 ? "high" : max >= 24 ? "medium" : max >= 6 ? "low" : "none";
    }

    public double combatMemoryRangedBias() {
        // Heavy fire weighs 1.35 times as much as ranged evidence. Ranged 40 and heavy 30 give (40
        // + 40.5) / 100 = 0.805, and the result saturates at 1.0.
        return Mth.m_14008_((rangedResistanceEvidence + heavyFireEvidence * 1.35) / 100.0, 0.0D, 1.0D);
    }

    public double combatMemoryExplosiveBias() {
        // Evidence of 70 already gives the full bias of 1.0; evidence of 35 gives 0.5.
        return Mth.m_14008_(explosiveResistanceEvidence / 70.0D, 0.0D, 1.0D);
    }

    public double combatMemoryCloseBias() {
        return Mth.m_14008_(closeResistanceEvidence / 70.0D, 0.0D, 1.0D);
    }

    /**
     * Deterministic learning tier derived from encounter, retreat, loss and wariness history.
     */
    public int adaptationTier() {
        // Losses add at most 6 to the score, a cap reached at 24 or more losses. With 3
        // encounters, 1 retreat and 30 losses the score is 3 + 2 + 6 = 11, which gives tier 3.
        int score = encounterCount + retreatCount * 2 + Math.min(6, totalLosses / 4);
        // Tier 3 is also reached with at least 3 encounters and a wariness of 45 or more, whatever
        // the score.
        if (score >= 10 || (encounterCount >= 3 && wariness >= 45)) return 3;
        if (score >= 6 || retreatCount >= 2) return 2;
        if (score >= 2 || wariness >= 18) return 1;
        return 0;
    }

    public String adaptationLabel() {
        return switch (adaptationTier()) {
            case 3 -> "ADAPTIVE";
            case 2 -> "CAUTIOUS";
            case 1 -> "PROBING";
            default -> "DIRECT";
        };
    }

    public int encounterCount() { return encounterCount; }
    public int totalLosses() { return totalLosses; }
    public int survivorDowns() { return survivorDowns; }
    public int retreatCount() { return retreatCount; }
    public int peakPopulation() { return peakPopulation; }
    public int encounterLosses() { return encounterLosses; }
    public int encounterStartStrength() { return encounterStartStrength; }
    public int wariness() { return wariness; }
    public long lastContactGameTime() { return lastContactGameTime; }
    public long recoveryUntilGameTime() { return recoveryUntilGameTime; }
    public long restUntilGameTime() { return restUntilGameTime; }
    public boolean hasLastThreat() { return hasLastThreat; }
    public double lastThreatX() { return lastThreatX; }
    public double lastThreatZ() { return lastThreatZ; }

    public boolean recovering(long gameTime) {
        // The comparison is strict, so recovery ends exactly at recoveryUntilGameTime.
        return recoveryUntilGameTime > gameTime;
    }

    public boolean resting(long gameTime) {
        // Both conditions are needed: a RESTING record whose deadline has passed reports false
        // here until endRest or a state change clears it.
        return state == RoamingHordeState.RESTING && restUntilGameTime > gameTime;
    }

    public boolean survivorLeadActive(long gameTime, long memoryGameTime) {
        // The memory window is at least 20 ticks long and is measured from survivorLeadGameTime; a
        // time of 0 makes the lead inactive even while the flag is set.
        return hasSurvivorLead && survivorLeadGameTime > 0L
                && gameTime - survivorLeadGameTime <= Math.max(20L, memoryGameTime);
    }

    public BlockPos approximatePos(int y) {
        return BlockPos.m_274561_(x, y, z);
    }

    public BlockPos targetPos(int y) {
        return BlockPos.m_274561_(targetX, y, targetZ);
    }

    /**
     * Returns the squared horizontal distance, so callers compare it against squared radii and no
     * square root is taken.
     */
    public double distanceSqr(double otherX, double otherZ) {
        double dx = x - otherX;
        double dz = z - otherZ;
        return dx * dx + dz * dz;
    }

    public double targetDistanceSqr() {
        double dx = targetX - x;
        double dz = targetZ - z;
        return dx * dx + dz * dz;
    }

    public void setPosition(double x, double z, long gameTime) {
        // Non-finite coordinates are dropped silently, and the update time never moves backward.
        if (!Double.isFinite(x) || !Double.isFinite(z)) return;
        this.x = x;
        this.z = z;
        this.lastUpdateGameTime = Math.max(lastUpdateGameTime, gameTime);
    }

    /**
     * Clamps position and target into the given bounds. Returns true if anything changed.
     */
    public boolean clampCoordinates(double minX, double maxX, double minZ, double maxZ) {
        // Inverted bounds leave everything unchanged and return false.
        if (maxX < minX || maxZ < minZ) return false;
        double nextX = Mth.m_14008_(x, minX, maxX);
        double nextZ = Mth.m_14008_(z, minZ, maxZ);
        double nextTargetX = Mth.m_14008_(targetX, minX, maxX);
        double nextTargetZ = Mth.m_14008_(targetZ, minZ, maxZ);
        // The values are compared with Double.compare, which distinguishes 0.0 from -0.0 and
        // treats NaN as equal to itself.
        boolean changed = Double.compare(nextX, x) != 0 || Double.compare(nextZ, z) != 0
                || Double.compare(nextTargetX, targetX) != 0
                || Double.compare(nextTargetZ, targetZ) != 0;
        x = nextX;
        z = nextZ;
        targetX = nextTargetX;
        targetZ = nextTargetZ;
        return changed;
    }

    /**
     * A null state becomes MIGRATING here, unlike setState, which falls back to WANDERING.
     * Non-finite coordinates discard the whole call, including the state change.
     */
    public void setTarget(double targetX, double targetZ, RoamingHordeState state, long gameTime) {
        if (!Double.isFinite(targetX) || !Double.isFinite(targetZ)) return;
        this.targetX = targetX;
        this.targetZ = targetZ;
        this.state = state == null ? RoamingHordeState.MIGRATING : state;
        // Leaving RESTING clears the rest deadline so a non-resting record carries no deadline.
        if (this.state != RoamingHordeState.RESTING) this.restUntilGameTime = 0L;
        this.lastStimulusGameTime = Math.max(lastStimulusGameTime, gameTime);
    }

    public void setNoiseTarget(double targetX, double targetZ, RoamingHordeState state, long gameTime, int priority) {
        setTarget(targetX, targetZ, state, gameTime);
        this.lastNoiseGameTime = Math.max(lastNoiseGameTime, gameTime);
        // Negative priorities are stored as 0, and the noise time only moves forward.
        this.lastNoisePriority = Math.max(0, priority);
    }

    public void setState(RoamingHordeState state) {
        this.state = state == null ? RoamingHordeState.WANDERING : state;
        if (this.state != RoamingHordeState.RESTING) this.restUntilGameTime = 0L;
    }

    public void beginRest(long untilGameTime, long gameTime) {
        // The rest lasts at least 20 ticks from now; with gameTime 1000 and an until time of 1005,
        // the deadline becomes 1020.
        this.restUntilGameTime = Math.max(gameTime + 20L, untilGameTime);
        // Pointing the target at the current position means no movement is pending while resting.
        this.targetX = x;
        this.targetZ = z;
        this.state = RoamingHordeState.RESTING;
        this.lastStimulusGameTime = Math.max(lastStimulusGameTime, gameTime);
    }

    public void endRest(long gameTime) {
        this.restUntilGameTime = 0L;
        // Only a RESTING record switches to MIGRATING; any other state is kept.
        if (state == RoamingHordeState.RESTING) state = RoamingHordeState.MIGRATING;
        this.lastUpdateGameTime = Math.max(lastUpdateGameTime, gameTime);
    }

    public void reducePopulation(int amount) {
        // Negative amounts are treated as 0, and the population never drops below 0.
        population = Math.max(0, population - Math.max(0, amount));
    }

    public void addPopulation(int amount) {
        if (amount <= 0) return;
        // The sum is taken in long arithmetic before capping at 4096, so 4000 + 500 becomes 4096
        // rather than overflowing.
        population = (int) Math.min(4096L, (long) population + amount);
        peakPopulation = Math.max(peakPopulation, population);
    }

    /** Records a contact and returns true when this starts a fresh encounter. */
    public boolean recordContact(long gameTime, int currentStrength, double threatX, double threatZ) {
        // A contact starts a new encounter when there was no earlier contact or the gap exceeds
        // 2400 ticks (20 × 120); a gap of exactly 2400 continues the current encounter.
        boolean newEncounter = lastContactGameTime <= 0L || gameTime - lastContactGameTime > 20L * 120L;
        if (newEncounter) {
            encounterCount = saturatingAdd(encounterCount, 1);
            encounterLosses = 0;
            encounterStartStrength = Math.max(1, currentStrength);
            // Each new encounter raises cohesion by 3, bounded to 100.
            cohesion = Mth.m_14045_(cohesion + 3, 0, 100);
        } else if (encounterStartStrength <= 0) {
            encounterStartStrength = Math.max(1, currentStrength);
        }
        lastContactGameTime = Math.max(lastContactGameTime, gameTime);
        hasLastThreat = true;
        lastThreatX = threatX;
        lastThreatZ = threatZ;
        // The peak also takes the strength the caller reports, which may be larger than the stored
        // population.
        peakPopulation = Math.max(peakPopulation, Math.max(population, currentStrength));
        return newEncounter;
    }

    /** Saturates durable/encounter loss counters at Integer.MAX_VALUE instead of wrapping. */
    public void recordLoss(int amount) {
        if (amount <= 0) return;
        totalLosses = saturatingAdd(totalLosses, amount);
        encounterLosses = saturatingAdd(encounterLosses, amount);
        // Each lost unit adds 3 to wariness and removes 2 from cohesion, so 5 losses give +15 and
        // −10 within 0..100.
        wariness = Mth.m_14045_(wariness + amount * 3, 0, 100);
        cohesion = Mth.m_14045_(cohesion - amount * 2, 0, 100);
    }

    /**
     * A downed survivor makes the horde bolder, lowering wariness by 5 and raising cohesion by 4.
     */
    public void recordSurvivorDown() {
        survivorDowns = saturatingAdd(survivorDowns, 1);
        wariness = Mth.m_14045_(wariness - 5, 0, 100);
        cohesion = Mth.m_14045_(cohesion + 4, 0, 100);
    }

    /** Retreat check relative to the strength at the start of the current encounter. */
    public boolean shouldRetreat(long gameTime, int minimumLosses, double lossRatio) {
        // The check uses the same 2400-tick window as recordContact: with no current engagement or
        // during recovery it never advises a retreat.
        if (recovering(gameTime) || lastContactGameTime <= 0L || gameTime - lastContactGameTime > 20L * 120L) {
            return false;
        }
        // The start strength is floored at 1 to avoid dividing by zero. With a start of 40, 12
        // losses, a minimum of 10 and a ratio of 0.25, the result is true, since 12 ≥ 10 and 0.30
        // ≥ 0.25. The ratio is kept within 0.05..0.95.
        int baseline = Math.max(1, encounterStartStrength);
        return encounterLosses >= Math.max(1, minimumLosses)
                && (double) encounterLosses / baseline >= Mth.m_14008_(lossRatio, 0.05D, 0.95D);
    }

    public void beginRecovery(long untilGameTime) {
        // Every call counts as a retreat even if an earlier recovery is still running, while the
        // deadline itself can only be pushed later.
        retreatCount = saturatingAdd(retreatCount, 1);
        recoveryUntilGameTime = Math.max(recoveryUntilGameTime, untilGameTime);
        wariness = Mth.m_14045_(wariness + 14, 0, 100);
        cohesion = Mth.m_14045_(cohesion - 10, 0, 100);
    }

    /** Slow recovery of learned caution after a quiet period since the last contact. */
    public void decayWariness(long gameTime) {
        // Nothing happens until 6000 ticks (20 × 300) have passed since the last contact; after
        // that, each call removes 2 wariness, so the rate depends on how often the method is
        // called.
        if (wariness <= 0 || lastContactGameTime <= 0L) return;
        if (gameTime - lastContactGameTime >= 20L * 300L) {
            wariness = Math.max(0, wariness - 2);
            // Cohesion rises by 1 only up to 78, and a cohesion above 78 is pulled down to 78 by
            // this line.
            cohesion = Math.min(78, cohesion + 1);
        }
    }

    public boolean recordCombatEvidence(HordeCombatMemoryType type, int amount, double x, double z, long gameTime) {
        // Rejected input changes nothing and returns false.
        if (type == null || amount <= 0 || !Double.isFinite(x) || !Double.isFinite(z)) return false;
        // Pending decay is applied before the new amount so older evidence ages first.
        decayCombatMemory(gameTime);
        int before = combatMemoryTotalEvidence();
        switch (type) {
            case RANGED -> rangedResistanceEvidence = Mth.m_14045_(rangedResistanceEvidence + amount, 0, 100);
            case HEAVY_FIRE -> heavyFireEvidence = Mth.m_14045_(heavyFireEvidence + amount, 0, 100);
            case EXPLOSIVE -> explosiveResistanceEvidence = Mth.m_14045_(explosiveResistanceEvidence + amount, 0, 100);
            case CLOSE -> closeResistanceEvidence = Mth.m_14045_(closeResistanceEvidence + amount, 0, 100);
        }
        // Evidence arriving within 6000 ticks of the previous one moves the location 28% toward
        // the new point, so an old x of 100 and a new x of 200 give 128. Otherwise the location
        // jumps straight to the new point.
        if (lastCombatMemoryGameTime > 0L && gameTime - lastCombatMemoryGameTime <= 20L * 300L) {
            lastCombatMemoryX = lastCombatMemoryX * 0.72D + x * 0.28D;
            lastCombatMemoryZ = lastCombatMemoryZ * 0.72D + z * 0.28D;
        } else {
            lastCombatMemoryX = x;
            lastCombatMemoryZ = z;
        }
        lastCombatMemoryGameTime = Math.max(lastCombatMemoryGameTime, gameTime);
        // The decay clock starts at the first piece of evidence.
        if (lastCombatMemoryDecayGameTime <= 0L) lastCombatMemoryDecayGameTime = gameTime;
        // Returns false when the counter was already at 100, because the total then does not
        // change.
        return combatMemoryTotalEvidence() != before;
    }

    public boolean decayCombatMemory(long gameTime) {
        // With no evidence the anchor follows the current time, so the first later evidence does
        // not decay at once against an old anchor.
        if (combatMemoryTotalEvidence() <= 0) {
            lastCombatMemoryDecayGameTime = Math.max(lastCombatMemoryDecayGameTime, gameTime);
            return false;
        }
        // An interval is the configured number of minutes × 1200 ticks, never less than 1200.
        long interval = Math.max(20L * 60L,
                ApocalypseConfig.VALUES.hordeCombatMemoryDecayMinutes.get() * 20L * 60L);
        // The first call only starts the clock.
        if (lastCombatMemoryDecayGameTime <= 0L) {
            lastCombatMemoryDecayGameTime = gameTime;
            return false;
        }
        // Only whole intervals count, and the anchor advances by steps × interval rather than to
        // gameTime, so the remainder carries over. With an interval of 1200, an anchor of 1000 and
        // a game time of 4000, there are 2 steps and the anchor moves to 3400.
        long steps = (gameTime - lastCombatMemoryDecayGameTime) / interval;
        if (steps <= 0L) return false;
        // The decay is capped at 100 before the narrowing cast, and 100 is enough to clear any
        // counter.
        int decay = (int) Math.min(100L, steps * ApocalypseConfig.VALUES.hordeCombatMemoryDecayAmount.get());
        rangedResistanceEvidence = Math.max(0, rangedResistanceEvidence - decay);
        heavyFireEvidence = Math.max(0, heavyFireEvidence - decay);
        explosiveResistanceEvidence = Math.max(0, explosiveResistanceEvidence - decay);
        closeResistanceEvidence = Math.max(0, closeResistanceEvidence - decay);
        lastCombatMemoryDecayGameTime += steps * interval;
        return true;
    }

    public boolean pressurePointActive(long gameTime, long memoryGameTime, int minimumEvidence) {
        // The evidence threshold is at least 1 and the memory window at least 200 ticks; a time of
        // 0 means inactive.
        return hasPressurePoint && pressurePointEvidence >= Math.max(1, minimumEvidence)
                && pressurePointGameTime > 0L
                && gameTime - pressurePointGameTime <= Math.max(20L * 10L, memoryGameTime);
    }

    public boolean recordPressureSample(double x, double z, long gameTime) {
        if (!Double.isFinite(x) || !Double.isFinite(z)) return false;
        // At most one sample is taken per 20 ticks, and throttled samples return false.
        if (gameTime - lastPressureSampleGameTime < 20L) return false;
        lastPressureSampleGameTime = gameTime;
        // The first sample creates the point with evidence 1.
        if (!hasPressurePoint) {
            hasPressurePoint = true;
            pressurePointX = x;
            pressurePointZ = z;
            pressurePointEvidence = 1;
            pressurePointGameTime = gameTime;
            return true;
        }
        double dx = x - pressurePointX;
        double dz = z - pressurePointZ;
        double distanceSqr = dx * dx + dz * dz;
        // A sample within 14 blocks pulls the point toward itself by a weight of min(0.28, 1 /
        // max(2, 0.65 × evidence)). The weight stays at 0.28 up to evidence 5 and then shrinks, so
        // with evidence 10 the point moves about 15% of the way.
        if (distanceSqr <= 14.0D * 14.0D) {
            int oldEvidence = Math.max(1, pressurePointEvidence);
            double weight = Math.min(0.28D, 1.0D / Math.max(2.0D, oldEvidence * 0.65D));
            pressurePointX += dx * weight;
            pressurePointZ += dz * weight;
            pressurePointEvidence = Mth.m_14045_(pressurePointEvidence + 1, 0, 100);
            pressurePointGameTime = gameTime;
            return true;
        }
        // A sample farther away costs 2 evidence, and the point only moves to that sample once
        // evidence reaches 0 or the point is older than 2400 ticks. Either way, an accepted sample
        // returns true.
        pressurePointEvidence = Math.max(0, pressurePointEvidence - 2);
        if (pressurePointEvidence <= 0 || gameTime - pressurePointGameTime > 20L * 120L) {
            pressurePointX = x;
            pressurePointZ = z;
            pressurePointEvidence = 1;
            pressurePointGameTime = gameTime;
        }
        return true;
    }

    public void clearPressurePoint() {
        // The coordinates are left as they are, but the cleared flag hides them and save skips
        // them.
        hasPressurePoint = false;
        pressurePointEvidence = 0;
        pressurePointGameTime = 0L;
    }

    public boolean recordCoordinationPulse(long gameTime, int amount) {
        // Pulses are throttled to one per 100 ticks, and the throttle time updates even when
        // cohesion is already at 100 and false is returned.
        if (amount <= 0 || gameTime - lastCoordinationGameTime < 100L) return false;
        lastCoordinationGameTime = gameTime;
        int before = cohesion;
        cohesion = Mth.m_14045_(cohesion + amount, 0, 100);
        return cohesion != before;
    }

    public void damageCohesion(int amount) {
        if (amount > 0) cohesion = Mth.m_14045_(cohesion - amount, 0, 100);
    }

    /** Noise multiplier that shrinks as wariness grows, down to 0.65. */
    public double learnedNoiseMultiplier() {
        // A wariness of 50 gives 0.825, and the floor of 0.65 is reached exactly at a wariness of
        // 100.
        return Mth.m_14008_(1.0D - wariness * 0.0035D, 0.65D, 1.0D);
    }

    /**
     * Merges another record's history, leads and combat memory into this one.
     */
    public void absorbLegacy(RoamingHordeRecord other) {
        // Merging null or the record into itself does nothing.
        if (other == null || other == this) return;
        encounterCount = saturatingAdd(encounterCount, other.encounterCount);
        totalLosses = saturatingAdd(totalLosses, other.totalLosses);
        survivorDowns = saturatingAdd(survivorDowns, other.survivorDowns);
        retreatCount = saturatingAdd(retreatCount, other.retreatCount);
        peakPopulation = Math.max(peakPopulation, other.peakPopulation);
        wariness = Math.max(wariness, other.wariness);
        // Cohesion takes the higher of the two values minus 4, so a merge always costs some
        // cohesion unless it is already 0.
        cohesion = Mth.m_14045_(Math.max(cohesion, other.cohesion) - 4, 0, 100);
        // The engagement fields are copied as one group from whichever record had the later
        // contact, so losses, start strength and threat position stay consistent with each other.
        if (other.lastContactGameTime > lastContactGameTime) {
            lastContactGameTime = other.lastContactGameTime;
            encounterLosses = other.encounterLosses;
            encounterStartStrength = other.encounterStartStrength;
            hasLastThreat = other.hasLastThreat;
            lastThreatX = other.lastThreatX;
            lastThreatZ = other.lastThreatZ;
        }
        recoveryUntilGameTime = Math.max(recoveryUntilGameTime, other.recoveryUntilGameTime);
        // The other record's lead wins when this record has none, when it is newer, or when its
        // confidence is more than 15 higher.
        if (other.hasSurvivorLead && (!hasSurvivorLead
                || other.survivorLeadGameTime > survivorLeadGameTime
                || other.survivorLeadConfidence > survivorLeadConfidence + 15)) {
            hasSurvivorLead = true;
            survivorLeadX = other.survivorLeadX;
            survivorLeadZ = other.survivorLeadZ;
            survivorLeadConfidence = other.survivorLeadConfidence;
            survivorLeadGameTime = other.survivorLeadGameTime;
        }
        lastFootprintScanGameTime = Math.max(lastFootprintScanGameTime, other.lastFootprintScanGameTime);
        lastCoordinationGameTime = Math.max(lastCoordinationGameTime, other.lastCoordinationGameTime);
        // Each evidence counter becomes the larger value plus a third of the smaller one: 60 and
        // 30 give 70, while 90 and 60 give 110, which is capped at 100.
        rangedResistanceEvidence = Mth.m_14045_(Math.max(rangedResistanceEvidence, other.rangedResistanceEvidence)
                + Math.min(rangedResistanceEvidence, other.rangedResistanceEvidence) / 3, 0, 100);
        heavyFireEvidence = Mth.m_14045_(Math.max(heavyFireEvidence, other.heavyFireEvidence)
                + Math.min(heavyFireEvidence, other.heavyFireEvidence) / 3, 0, 100);
        explosiveResistanceEvidence = Mth.m_14045_(Math.max(explosiveResistanceEvidence,
                other.explosiveResistanceEvidence) + Math.min(explosiveResistanceEvidence,
                other.explosiveResistanceEvidence) / 3, 0, 100);
        closeResistanceEvidence = Mth.m_14045_(Math.max(closeResistanceEvidence, other.closeResistanceEvidence)
                + Math.min(closeResistanceEvidence, other.closeResistanceEvidence) / 3, 0, 100);
        lastCombatMemoryDecayGameTime = Math.max(lastCombatMemoryDecayGameTime, other.lastCombatMemoryDecayGameTime);
        if (other.lastCombatMemoryGameTime > lastCombatMemoryGameTime) {
            lastCombatMemoryGameTime = other.lastCombatMemoryGameTime;
            lastCombatMemoryX = other.lastCombatMemoryX;
            lastCombatMemoryZ = other.lastCombatMemoryZ;
        }
        // The other record's pressure point wins when this record has none, when it has more
        // evidence, or when it is more than 1200 ticks newer.
        if (other.hasPressurePoint && (!hasPressurePoint
                || other.pressurePointEvidence > pressurePointEvidence
                || other.pressurePointGameTime > pressurePointGameTime + 20L * 60L)) {
            hasPressurePoint = true;
            pressurePointX = other.pressurePointX;
            pressurePointZ = other.pressurePointZ;
            pressurePointEvidence = other.pressurePointEvidence;
            pressurePointGameTime = other.pressurePointGameTime;
        }
    }

    public void inheritCautionFrom(RoamingHordeRecord parent) {
        if (parent == null) return;
        // Caution is overwritten rather than merged, at half the parent's level, and encounter and
        // loss counters are not inherited.
        wariness = parent.wariness / 2;
        // Cohesion is the parent's value minus 12, held within 35..82, so a parent at 68 gives 56
        // and a parent at 30 gives 35.
        cohesion = Mth.m_14045_(parent.cohesion - 12, 35, 82);
        rangedResistanceEvidence = parent.rangedResistanceEvidence / 2;
        heavyFireEvidence = parent.heavyFireEvidence / 2;
        explosiveResistanceEvidence = parent.explosiveResistanceEvidence / 2;
        closeResistanceEvidence = parent.closeResistanceEvidence / 2;
        lastCombatMemoryGameTime = parent.lastCombatMemoryGameTime;
        lastCombatMemoryDecayGameTime = parent.lastCombatMemoryDecayGameTime;
        lastCombatMemoryX = parent.lastCombatMemoryX;
        lastCombatMemoryZ = parent.lastCombatMemoryZ;
        peakPopulation = Math.max(peakPopulation, population);
    }

    private static int saturatingAdd(int current, int amount) {
        // Negative amounts add nothing, and the long sum caps at Integer.MAX_VALUE instead of
        // wrapping.
        long sum = (long) current + Math.max(0, amount);
        return sum >= Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) sum;
    }

    /**
     * Clamps historical timestamps that lie after the given time.
     * Returns true if any field was repaired.
     */
    public boolean sanitizeHistoricalTimes(long gameTime) {
        // A negative game time is treated as 0, so every timestamp above 0 gets repaired.
        long now = Math.max(0L, gameTime);
        boolean changed = false;
        if (this.createdGameTime > now) { this.createdGameTime = now; changed = true; }
        if (this.lastUpdateGameTime > now) { this.lastUpdateGameTime = now; changed = true; }
        if (this.lastStimulusGameTime > now) { this.lastStimulusGameTime = now; changed = true; }
        if (this.lastNoiseGameTime > now) { this.lastNoiseGameTime = now; changed = true; }
        if (this.lastScoutGameTime > now) { this.lastScoutGameTime = now; changed = true; }
        if (this.lastEcologyGameTime > now) { this.lastEcologyGameTime = now; changed = true; }
        if (this.lastFootprintScanGameTime > now) { this.lastFootprintScanGameTime = now; changed = true; }
        if (this.survivorLeadGameTime > now) { this.survivorLeadGameTime = now; changed = true; }
        if (this.pressurePointGameTime > now) { this.pressurePointGameTime = now; changed = true; }
        if (this.lastPressureSampleGameTime > now) { this.lastPressureSampleGameTime = now; changed = true; }
        if (this.lastCoordinationGameTime > now) { this.lastCoordinationGameTime = now; changed = true; }
        if (this.lastCombatMemoryGameTime > now) { this.lastCombatMemoryGameTime = now; changed = true; }
        if (this.lastCombatMemoryDecayGameTime > now) { this.lastCombatMemoryDecayGameTime = now; changed = true; }
        if (this.lastContactGameTime > now) { this.lastContactGameTime = now; changed = true; }
        // Scheduled times (next materialize/scout, recovery, rest) may lie in the future and are not clamped.
        return changed;
    }

    public void setNextMaterializeGameTime(long nextMaterializeGameTime) {
        // The scheduled and last-event setters all floor their values at 0.
        this.nextMaterializeGameTime = Math.max(0L, nextMaterializeGameTime);
    }

    public void setNextScoutGameTime(long nextScoutGameTime) {
        this.nextScoutGameTime = Math.max(0L, nextScoutGameTime);
    }

    public void setLastScoutGameTime(long lastScoutGameTime) {
        this.lastScoutGameTime = Math.max(0L, lastScoutGameTime);
    }

    public void setLastEcologyGameTime(long lastEcologyGameTime) {
        this.lastEcologyGameTime = Math.max(0L, lastEcologyGameTime);
    }

    public void setLastFootprintScanGameTime(long lastFootprintScanGameTime) {
        this.lastFootprintScanGameTime = Math.max(0L, lastFootprintScanGameTime);
    }

    public void recordSurvivorLead(double x, double z, int confidence, long gameTime) {
        if (!Double.isFinite(x) || !Double.isFinite(z)) return;
        this.hasSurvivorLead = true;
        this.survivorLeadX = x;
        this.survivorLeadZ = z;
        // Confidence is held within 0..100, and the lead time never moves backward, even when a
        // newer position replaces an older one.
        this.survivorLeadConfidence = Mth.m_14045_(confidence, 0, 100);
        this.survivorLeadGameTime = Math.max(survivorLeadGameTime, gameTime);
    }

    public void clearSurvivorLead() {
        this.hasSurvivorLead = false;
        this.survivorLeadConfidence = 0;
        this.survivorLeadGameTime = 0L;
    }

    public boolean erodeSurvivorLead(int amount) {
        // Returns true whenever a lead existed and the amount was positive, including the case
        // where the lead gets cleared.
        if (!hasSurvivorLead || amount <= 0) return false;
        survivorLeadConfidence = Math.max(0, survivorLeadConfidence - amount);
        if (survivorLeadConfidence <= 0) clearSurvivorLead();
        return true;
    }

    public void setTemperament(HordeTemperament temperament) {
        // A null input here falls back to a fixed value, not the id-based default the constructor
        // uses.
        this.temperament = temperament == null ? HordeTemperament.RESTLESS : temperament;
    }

    public void setComposition(HordeComposition composition) {
        this.composition = composition == null ? HordeComposition.MIXED : composition;
    }

    /** Advances the abstract herd to the current tick, with the elapsed time capped at 24000 ticks. */
    public void simulateTo(long gameTime, double blocksPerMinute) {
        // The time is stored before the population and RESTING checks, so empty or resting hordes
        // do not make up the elapsed time later, and at most 24000 ticks move the horde in one
        // call.
        if (gameTime <= lastUpdateGameTime) return;
        long elapsed = Math.min(24_000L, gameTime - lastUpdateGameTime);
        this.lastUpdateGameTime = gameTime;
        if (population <= 0) return;
        if (state == RoamingHordeState.RESTING) return;

        double dx = targetX - x;
        double dz = targetZ - z;
        double distance = Math.sqrt(dx * dx + dz * dz);
        if (distance < 0.001D) return;
        // RESTING already returned above; its case only completes the switch.
        double stateSpeed = switch (state) {
            case MIGRATING -> 1.00D;
            case WANDERING -> 0.72D;
            case INVESTIGATING -> 1.16D;
            case RESTING -> 0.0D;
        };
        // The mass factor is 1.08 − 0.1 × log10(population), held within 0.78..1.0: a population
        // of 10 gives 0.98, 100 gives 0.88 and 1000 or more gives 0.78.
        double massFactor = Mth.m_14008_(1.08D - Math.log10(Math.max(2, population)) * 0.10D, 0.78D, 1.0D);
        // The speed is scaled by the elapsed ticks over 1200, the number of ticks in a minute. At
        // 60 blocks per minute, 600 ticks while MIGRATING with a population of 100 and a travel
        // multiplier of 1, the horde moves 60 × 0.5 × 0.88 = 26.4 blocks.
        double distanceToMove = Math.max(0.0D, blocksPerMinute)
                * (elapsed / 1_200.0D) * stateSpeed * massFactor * temperament.travelMultiplier();
        // When the step would reach or pass the target, the horde snaps onto it instead of
        // overshooting.
        if (distanceToMove >= distance) {
            this.x = targetX;
            this.z = targetZ;
            return;
        }
        // The horde moves along the unit direction to the target.
        this.x += (dx / distance) * distanceToMove;
        this.z += (dz / distance) * distanceToMove;
    }

    /**
     * Timestamps and counters are always written, while the lead, pressure point and threat groups
     * are written only when their flags are set, and load reads a missing flag as false.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("Id", id);
        tag.m_128347_("X", x);
        tag.m_128347_("Z", z);
        tag.m_128347_("TargetX", targetX);
        tag.m_128347_("TargetZ", targetZ);
        tag.m_128405_("Population", population);
        tag.m_128359_("State", state.name());
        tag.m_128356_("Created", createdGameTime);
        tag.m_128356_("Updated", lastUpdateGameTime);
        tag.m_128356_("Stimulus", lastStimulusGameTime);
        tag.m_128356_("LastNoise", lastNoiseGameTime);
        tag.m_128405_("LastNoisePriority", lastNoisePriority);
        tag.m_128356_("NextMaterialize", nextMaterializeGameTime);
        tag.m_128356_("NextScout", nextScoutGameTime);
        tag.m_128356_("LastScout", lastScoutGameTime);
        tag.m_128356_("LastEcology", lastEcologyGameTime);
        tag.m_128356_("LastFootprintScan", lastFootprintScanGameTime);
        if (hasSurvivorLead) {
            tag.m_128379_("HasSurvivorLead", true);
            tag.m_128347_("SurvivorLeadX", survivorLeadX);
            tag.m_128347_("SurvivorLeadZ", survivorLeadZ);
            tag.m_128405_("SurvivorLeadConfidence", survivorLeadConfidence);
            tag.m_128356_("SurvivorLeadTime", survivorLeadGameTime);
        }
        tag.m_128359_("Temperament", temperament.name());
        tag.m_128359_("Composition", composition.name());
        tag.m_128405_("Cohesion", cohesion);
        tag.m_128356_("LastCoordination", lastCoordinationGameTime);
        tag.m_128405_("CombatRanged", rangedResistanceEvidence);
        tag.m_128405_("CombatHeavyFire", heavyFireEvidence);
        tag.m_128405_("CombatExplosive", explosiveResistanceEvidence);
        tag.m_128405_("CombatClose", closeResistanceEvidence);
        tag.m_128356_("CombatMemoryTime", lastCombatMemoryGameTime);
        tag.m_128356_("CombatMemoryDecay", lastCombatMemoryDecayGameTime);
        // The combat coordinates are stored only once memory exists, which matches the guard in
        // load.
        if (lastCombatMemoryGameTime > 0L) {
            tag.m_128347_("CombatMemoryX", lastCombatMemoryX);
            tag.m_128347_("CombatMemoryZ", lastCombatMemoryZ);
        }
        tag.m_128356_("LastPressureSample", lastPressureSampleGameTime);
        if (hasPressurePoint) {
            tag.m_128379_("HasPressurePoint", true);
            tag.m_128347_("PressurePointX", pressurePointX);
            tag.m_128347_("PressurePointZ", pressurePointZ);
            tag.m_128405_("PressurePointEvidence", pressurePointEvidence);
            tag.m_128356_("PressurePointTime", pressurePointGameTime);
        }
        tag.m_128405_("Encounters", encounterCount);
        tag.m_128405_("TotalLosses", totalLosses);
        tag.m_128405_("SurvivorDowns", survivorDowns);
        tag.m_128405_("Retreats", retreatCount);
        tag.m_128405_("PeakPopulation", peakPopulation);
        tag.m_128405_("EncounterLosses", encounterLosses);
        tag.m_128405_("EncounterStartStrength", encounterStartStrength);
        tag.m_128405_("Wariness", wariness);
        tag.m_128356_("LastContact", lastContactGameTime);
        tag.m_128356_("RecoveryUntil", recoveryUntilGameTime);
        tag.m_128356_("RestUntil", restUntilGameTime);
        if (hasLastThreat) {
            tag.m_128379_("HasLastThreat", true);
            tag.m_128347_("LastThreatX", lastThreatX);
            tag.m_128347_("LastThreatZ", lastThreatZ);
        }
        return tag;
    }

    private static HordeTemperament defaultTemperament(UUID id) {
        // floorMod keeps the roll within 0..99 even for negative hashes, so the split is 20
        // DORMANT, 35 RESTLESS, 25 PREDATORY and 20 NOMADIC out of 100.
        int roll = Math.floorMod(id.hashCode() * 31 + 17, 100);
        if (roll < 20) return HordeTemperament.DORMANT;
        if (roll < 55) return HordeTemperament.RESTLESS;
        if (roll < 80) return HordeTemperament.PREDATORY;
        return HordeTemperament.NOMADIC;
    }

    private static HordeComposition defaultComposition(UUID id) {
        // A separate hash mix gives the split 35 MIXED, 20 WALKER_MASS, 15 RUNNER_PACK, 12
        // HEAVY_COLUMN, 8 SHRIEKER_CLUSTER and 10 TRACKER_BAND.
        int roll = Math.floorMod(id.hashCode() * 17 + 43, 100);
        if (roll < 35) return HordeComposition.MIXED;
        if (roll < 55) return HordeComposition.WALKER_MASS;
        if (roll < 70) return HordeComposition.RUNNER_PACK;
        if (roll < 82) return HordeComposition.HEAVY_COLUMN;
        if (roll < 90) return HordeComposition.SHRIEKER_CLUSTER;
        return HordeComposition.TRACKER_BAND;
    }

    public static RoamingHordeRecord load(CompoundTag tag) {
        // A tag without an Id entry, or with a non-finite position or target, yields null; every
        // other field is repaired rather than rejected.
        if (!tag.m_128403_("Id")) return null;
        double x = tag.m_128459_("X");
        double z = tag.m_128459_("Z");
        double targetX = tag.m_128459_("TargetX");
        double targetZ = tag.m_128459_("TargetZ");
        if (!Double.isFinite(x) || !Double.isFinite(z) || !Double.isFinite(targetX) || !Double.isFinite(targetZ)) {
            return null;
        }
        UUID id = tag.m_128342_("Id");
        // A tag without these entries gets the same id-based defaults as the short constructor.
        HordeTemperament temperament = tag.m_128441_("Temperament")
                ? HordeTemperament.byName(tag.m_128461_("Temperament")) : defaultTemperament(id);
        HordeComposition composition = tag.m_128441_("Composition")
                ? HordeComposition.byName(tag.m_128461_("Composition")) : defaultComposition(id);
        // The constructor bounds the population, turns a null state into WANDERING and floors the
        // times.
        RoamingHordeRecord record = new RoamingHordeRecord(id, x, z, targetX, targetZ,
                Math.max(0, tag.m_128451_("Population")),
                RoamingHordeState.byName(tag.m_128461_("State")),
                Math.max(0L, tag.m_128454_("Created")), Math.max(0L, tag.m_128454_("Updated")),
                temperament, composition);
        record.lastStimulusGameTime = Math.max(0L, tag.m_128454_("Stimulus"));
        record.lastNoiseGameTime = Math.max(0L, tag.m_128454_("LastNoise"));
        record.lastNoisePriority = Mth.m_14045_(tag.m_128451_("LastNoisePriority"), 0, 10);
        record.nextMaterializeGameTime = Math.max(0L, tag.m_128454_("NextMaterialize"));
        record.nextScoutGameTime = Math.max(0L, tag.m_128454_("NextScout"));
        record.lastScoutGameTime = Math.max(0L, tag.m_128454_("LastScout"));
        record.lastEcologyGameTime = Math.max(0L, tag.m_128454_("LastEcology"));
        record.lastFootprintScanGameTime = Math.max(0L, tag.m_128454_("LastFootprintScan"));
        // A missing cohesion falls back to 68 rather than the 0 that an absent int would read as.
        record.cohesion = tag.m_128441_("Cohesion") ? Mth.m_14045_(tag.m_128451_("Cohesion"), 0, 100) : 68;
        record.lastCoordinationGameTime = Math.max(0L, tag.m_128454_("LastCoordination"));
        record.rangedResistanceEvidence = Mth.m_14045_(tag.m_128451_("CombatRanged"), 0, 100);
        record.heavyFireEvidence = Mth.m_14045_(tag.m_128451_("CombatHeavyFire"), 0, 100);
        record.explosiveResistanceEvidence = Mth.m_14045_(tag.m_128451_("CombatExplosive"), 0, 100);
        record.closeResistanceEvidence = Mth.m_14045_(tag.m_128451_("CombatClose"), 0, 100);
        record.lastCombatMemoryGameTime = Math.max(0L, tag.m_128454_("CombatMemoryTime"));
        record.lastCombatMemoryDecayGameTime = Math.max(0L, tag.m_128454_("CombatMemoryDecay"));
        if (record.lastCombatMemoryGameTime > 0L) {
            double cmx = tag.m_128459_("CombatMemoryX");
            double cmz = tag.m_128459_("CombatMemoryZ");
            if (Double.isFinite(cmx) && Double.isFinite(cmz)) {
                record.lastCombatMemoryX = cmx;
                record.lastCombatMemoryZ = cmz;
            }
        }
        record.lastPressureSampleGameTime = Math.max(0L, tag.m_128454_("LastPressureSample"));
        record.hasPressurePoint = tag.m_128471_("HasPressurePoint");
        if (record.hasPressurePoint) {
            double px = tag.m_128459_("PressurePointX");
            double pz = tag.m_128459_("PressurePointZ");
            if (Double.isFinite(px) && Double.isFinite(pz)) {
                record.pressurePointX = px;
                record.pressurePointZ = pz;
                record.pressurePointEvidence = Mth.m_14045_(tag.m_128451_("PressurePointEvidence"), 0, 100);
                record.pressurePointGameTime = Math.max(0L, tag.m_128454_("PressurePointTime"));
            } else {
                record.clearPressurePoint();
            }
        }
        record.hasSurvivorLead = tag.m_128471_("HasSurvivorLead");
        if (record.hasSurvivorLead) {
            double leadX = tag.m_128459_("SurvivorLeadX");
            double leadZ = tag.m_128459_("SurvivorLeadZ");
            if (Double.isFinite(leadX) && Double.isFinite(leadZ)) {
                record.survivorLeadX = leadX;
                record.survivorLeadZ = leadZ;
                record.survivorLeadConfidence = Mth.m_14045_(tag.m_128451_("SurvivorLeadConfidence"), 0, 100);
                record.survivorLeadGameTime = Math.max(0L, tag.m_128454_("SurvivorLeadTime"));
            } else {
                record.clearSurvivorLead();
            }
        }
        record.encounterCount = Math.max(0, tag.m_128451_("Encounters"));
        record.totalLosses = Math.max(0, tag.m_128451_("TotalLosses"));
        record.survivorDowns = Math.max(0, tag.m_128451_("SurvivorDowns"));
        record.retreatCount = Math.max(0, tag.m_128451_("Retreats"));
        // The peak is never below the loaded population.
        record.peakPopulation = Math.max(record.population, Math.max(0, tag.m_128451_("PeakPopulation")));
        record.encounterLosses = Math.max(0, tag.m_128451_("EncounterLosses"));
        // A stored 0 is kept, and recordContact and shouldRetreat handle it by substituting at
        // least 1.
        record.encounterStartStrength = Math.max(0, tag.m_128451_("EncounterStartStrength"));
        record.wariness = Mth.m_14045_(tag.m_128451_("Wariness"), 0, 100);
        record.lastContactGameTime = Math.max(0L, tag.m_128454_("LastContact"));
        record.recoveryUntilGameTime = Math.max(0L, tag.m_128454_("RecoveryUntil"));
        record.restUntilGameTime = Math.max(0L, tag.m_128454_("RestUntil"));
        record.hasLastThreat = tag.m_128471_("HasLastThreat");
        if (record.hasLastThreat) {
            double lastThreatX = tag.m_128459_("LastThreatX");
            double lastThreatZ = tag.m_128459_("LastThreatZ");
            if (Double.isFinite(lastThreatX) && Double.isFinite(lastThreatZ)) {
                record.lastThreatX = lastThreatX;
                record.lastThreatZ = lastThreatZ;
            } else {
                // A threat position with non-finite coordinates is dropped by clearing the flag.
                record.hasLastThreat = false;
            }
        }
        return record;
    }
}

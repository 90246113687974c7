/*
 * Tracks a threat level and a calm level per chunk of a server level, keeps one manager per level,
 * and stores the cells in LocalThreatSavedData. Noise events and player presence raise threat in
 * the chunk they hit, kills raise calm there, and loud noise erodes calm across the surrounding
 * 3x3 chunks. Both values decay linearly from their own timestamps; the decay is computed when a
 * value is read, and every write stores the decayed value with a fresh timestamp. Reads sum the
 * 3x3 neighbourhood with distance weights, and spawnPressureMultiplier turns that calm into a
 * spawn factor. Config flags gate threat and calm separately.
 */
package com.obvalor.zombieapocalypse.threat;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.noise.NoiseEvent;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

public final class LocalThreatManager {
    /**
     * One manager per level, created on the first get. Weak keys let the entry of a level that is
     * no longer referenced be dropped, and clearAll empties the map.
     */
    private static final Map<ServerLevel, LocalThreatManager> INSTANCES = new WeakHashMap<>();

    /**
     * These counters live only in memory for debug output. They are never written to the saved
     * data and start again at zero in a new manager.
     */
    private double totalAdded;
    private double lastAdded;
    private String lastReason = "none";
    private double totalCalmAdded;

    private LocalThreatManager() {
    }

    public static synchronized LocalThreatManager get(ServerLevel level) {
        return INSTANCES.computeIfAbsent(level, ignored -> new LocalThreatManager());
    }

    public static synchronized void clearAll() {
        INSTANCES.clear();
    }

    public void addFromNoise(ServerLevel level, NoiseEvent noise) {
        addFromNoise(level, noise, 1.0D);
    }

    public void addFromNoise(ServerLevel level, NoiseEvent noise, double strategicWeight) {
        if (!ApocalypseConfig.VALUES.localThreatEnabled.get()
                && !ApocalypseConfig.VALUES.territoryPersistenceEnabled.get()) {
            return;
        }

        // The switch expression has no default, so every NoiseEvent source needs a case here or
        // the code does not compile.
        double sourceFactor = switch (noise.source()) {
            case EXPLOSION -> 2.4D;
            case GUNSHOT -> 1.75D;
            case SUPPRESSED_GUNSHOT -> 0.45D;
            case SCREAM -> 1.55D;
            case MELEE -> 0.38D;
            case FOOTSTEP -> 0.06D;
            case JUMP -> 0.11D;
            case PLAYER_ACTIVITY -> 0.18D;
            case BLOCK_BREAK -> 0.55D;
            case BLOCK_PLACE -> 0.14D;
            case NOISE_MAKER -> 1.05D;
            case DEBUG_COMMAND -> 1.0D;
            case EXTERNAL -> 0.9D;
        };

        // A non-finite weight falls back to 1.0 and any other weight is clamped to 0.05..32, so 50
        // becomes 32.
        double weight = Double.isFinite(strategicWeight)
                ? Math.max(0.05D, Math.min(32.0D, strategicWeight))
                : 1.0D;
        // Example: a GUNSHOT with intensity 2, radius 16 and weight 1 gives 2 * sqrt(16) * 1.75 *
        // 0.55 = 7.7. A radius below 1 counts as 1.
        double amount = Math.max(0.0D,
                noise.intensity() * Math.sqrt(Math.max(1.0D, noise.radius())) * sourceFactor * 0.55D * weight);
        // Threat and erosion are gated on their own, so with only persistence enabled a noise
        // still erodes calm but stores no threat.
        if (ApocalypseConfig.VALUES.localThreatEnabled.get()) {
            add(level, noise.position(), amount, noise.source().name());
        }

        if (ApocalypseConfig.VALUES.territoryPersistenceEnabled.get()) {
            // Calm is eroded by loud aggression. Footsteps/jumps are too small
            // to normally matter, but block breaking or repeated combat weakens
            // the sense of a cleared territory.
            double erosion = amount * ApocalypseConfig.VALUES.territoryNoiseErosionMultiplier.get();
            erodeCalm(level, noise.position(), erosion);
        }
    }

    public void add(ServerLevel level, BlockPos pos, double amount, String reason) {
        if (!ApocalypseConfig.VALUES.localThreatEnabled.get() || amount <= 0.0D) {
            return;
        }

        long now = level.m_46467_();
        LocalThreatSavedData data = LocalThreatSavedData.get(level);
        long key = ChunkPos.m_151388_(pos);

        LocalThreatSavedData.Cell old = data.cells().get(key);
        // Decay is linear from each timestamp, so the decayed values are written back with both
        // timestamps reset to now. When persistence is off, decayedCalm returns 0 and this write
        // discards any stored calm.
        double value = old == null ? 0.0D : decayedThreat(old, now);
        double calm = old == null ? 0.0D : decayedCalm(old, now);
        double cap = ApocalypseConfig.VALUES.maxLocalThreat.get();
        // The cap applies to the single cell. With cap 100, a decayed value of 95 plus 7.7 is
        // stored as 100.
        data.cells().put(key, new LocalThreatSavedData.Cell(Math.min(cap, value + amount), now, calm, now));
        data.m_77762_();

        totalAdded += amount;
        lastAdded = amount;
        lastReason = reason == null ? "unknown" : reason;
    }

    public void recordKill(ServerLevel level, BlockPos pos) {
        if (!ApocalypseConfig.VALUES.territoryPersistenceEnabled.get()) {
            return;
        }

        long now = level.m_46467_();
        LocalThreatSavedData data = LocalThreatSavedData.get(level);
        long key = ChunkPos.m_151388_(pos);
        LocalThreatSavedData.Cell old = data.cells().get(key);

        // Threat is rebased as well, because the rewritten cell takes now as its threat timestamp.
        double threat = old == null ? 0.0D : decayedThreat(old, now);
        double calm = old == null ? 0.0D : decayedCalm(old, now);
        double cap = ApocalypseConfig.VALUES.territoryCalmMax.get();
        double added = ApocalypseConfig.VALUES.territoryCalmPerKill.get();
        // Example: decayed calm 18, 5 per kill, cap 20 gives 20. totalCalmAdded still counts the
        // full 5.
        calm = Math.min(cap, calm + added);
        data.cells().put(key, new LocalThreatSavedData.Cell(threat, now, calm, now));
        data.m_77762_();
        totalCalmAdded += added;
    }

    public void addPresence(ServerLevel level, BlockPos pos, double minutes, double dayFactor) {
        if (!ApocalypseConfig.VALUES.localThreatEnabled.get() || minutes <= 0.0D) {
            return;
        }

        // dayFactor is floored at 0.5. Example: 0.2 per minute over 5 minutes with dayFactor 0.2
        // gives 0.2 * 5 * 0.5 = 0.5.
        double amount = ApocalypseConfig.VALUES.territoryPresenceThreatPerMinute.get()
                * minutes
                * Math.max(0.5D, dayFactor);
        if (amount > 0.0D) {
            add(level, pos, amount, "PLAYER_PRESENCE");
        }
    }

    private void erodeCalm(ServerLevel level, BlockPos pos, double amount) {
        if (amount <= 0.0D) {
            return;
        }

        long now = level.m_46467_();
        LocalThreatSavedData data = LocalThreatSavedData.get(level);
        ChunkPos center = new ChunkPos(pos);
        boolean changed = false;

        // Only cells that already exist are eroded, so noise creates no cell. The centre loses the
        // full amount and each of the eight neighbours loses 0.35 of it: with erosion 4, a calm of
        // 5 becomes 1 in the centre and 3.6 next to it.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                long key = ChunkPos.m_45589_(center.f_45578_ + dx, center.f_45579_ + dz);
                LocalThreatSavedData.Cell old = data.cells().get(key);
                if (old == null) {
                    continue;
                }

                double threat = decayedThreat(old, now);
                double calm = decayedCalm(old, now);
                double weight = dx == 0 && dz == 0 ? 1.0D : 0.35D;
                double nextCalm = Math.max(0.0D, calm - amount * weight);
                data.cells().put(key, new LocalThreatSavedData.Cell(threat, now, nextCalm, now));
                changed = true;
            }
        }

        if (changed) {
            data.m_77762_();
        }
    }

    /**
     * Returns the local neighborhood threat, not only the single chunk.
     */
    public double getThreat(ServerLevel level, BlockPos pos) {
        if (!ApocalypseConfig.VALUES.localThreatEnabled.get()) {
            return 0.0D;
        }

        long now = level.m_46467_();
        LocalThreatSavedData data = LocalThreatSavedData.get(level);
        ChunkPos center = new ChunkPos(pos);
        double total = 0.0D;

        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                long key = ChunkPos.m_45589_(center.f_45578_ + dx, center.f_45579_ + dz);
                LocalThreatSavedData.Cell cell = data.cells().get(key);
                if (cell == null) {
                    continue;
                }

                double value = decayedThreat(cell, now);
                // The centre weighs 1.0, the four edge neighbours 0.42 each and the four corners
                // 0.22 each. Nine cells of 10 sum to 10 + 16.8 + 8.8 = 35.6 before the cap.
                double weight = dx == 0 && dz == 0 ? 1.0D : Math.abs(dx) + Math.abs(dz) == 1 ? 0.42D : 0.22D;
                total += value * weight;
            }
        }

        // The neighbourhood sum is capped at the same maximum as a single cell.
        return Math.min(ApocalypseConfig.VALUES.maxLocalThreat.get(), total);
    }

    public double getCalm(ServerLevel level, BlockPos pos) {
        if (!ApocalypseConfig.VALUES.territoryPersistenceEnabled.get()) {
            return 0.0D;
        }

        long now = level.m_46467_();
        LocalThreatSavedData data = LocalThreatSavedData.get(level);
        ChunkPos center = new ChunkPos(pos);
        double total = 0.0D;

        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                LocalThreatSavedData.Cell cell = data.cells().get(ChunkPos.m_45589_(center.f_45578_ + dx, center.f_45579_ + dz));
                if (cell == null) {
                    continue;
                }

                double value = decayedCalm(cell, now);
                // Calm spreads less than threat: edge neighbours weigh 0.35 and corners 0.16.
                double weight = dx == 0 && dz == 0 ? 1.0D : Math.abs(dx) + Math.abs(dz) == 1 ? 0.35D : 0.16D;
                total += value * weight;
            }
        }

        return Math.min(ApocalypseConfig.VALUES.territoryCalmMax.get(), total);
    }

    public double spawnPressureMultiplier(ServerLevel level, BlockPos pos) {
        if (!ApocalypseConfig.VALUES.territoryPersistenceEnabled.get()) {
            return 1.0D;
        }

        // The divisor is floored at 1 so a configured maximum of zero or below cannot divide by
        // zero. Example: calm 50 of max 100 with suppression 0.8 gives 1 - 0.4 = 0.6.
        double max = Math.max(1.0D, ApocalypseConfig.VALUES.territoryCalmMax.get());
        double normalized = Math.min(1.0D, getCalm(level, pos) / max);
        double suppression = ApocalypseConfig.VALUES.territorySpawnSuppression.get() * normalized;
        // However strong the calm, the multiplier never drops below 0.05.
        return Math.max(0.05D, 1.0D - suppression);
    }

    /**
     * Removes whole cells, calm included, in the 3x3 around pos, and checks no config flag.
     */
    public void clearAround(ServerLevel level, BlockPos pos) {
        LocalThreatSavedData data = LocalThreatSavedData.get(level);
        ChunkPos center = new ChunkPos(pos);
        boolean changed = false;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                changed |= data.cells().remove(ChunkPos.m_45589_(center.f_45578_ + dx, center.f_45579_ + dz)) != null;
            }
        }
        if (changed) {
            data.m_77762_();
        }
    }

    public void prune(ServerLevel level) {
        long now = level.m_46467_();
        LocalThreatSavedData data = LocalThreatSavedData.get(level);
        boolean changed = false;
        Iterator<Map.Entry<Long, LocalThreatSavedData.Cell>> iterator = data.cells().entrySet().iterator();

        while (iterator.hasNext()) {
            LocalThreatSavedData.Cell cell = iterator.next().getValue();
            // A cell is dropped only when both values have decayed below 0.05. With persistence
            // off calm reads as 0, so threat alone decides.
            if (decayedThreat(cell, now) < 0.05D && decayedCalm(cell, now) < 0.05D) {
                iterator.remove();
                changed = true;
            }
        }

        if (changed) {
            data.m_77762_();
        }
    }

    /**
     * Threat and calm here are neighbourhood values, while trackedChunks counts every stored cell
     * in the level.
     */
    public DebugSnapshot debug(ServerLevel level, BlockPos pos) {
        LocalThreatSavedData data = LocalThreatSavedData.get(level);
        return new DebugSnapshot(
                getThreat(level, pos),
                getCalm(level, pos),
                data.cells().size(),
                totalAdded,
                lastAdded,
                lastReason,
                totalCalmAdded);
    }

    /**
     * Example: 2400 elapsed with a rate of 3 per minute gives 2400 / 1200 * 3 = 6, so a stored 10
     * reads as 4. Elapsed time is floored at zero.
     */
    private static double decayedThreat(LocalThreatSavedData.Cell cell, long now) {
        long elapsed = Math.max(0L, now - cell.lastTouched());
        double decay = (elapsed / 1200.0D) * ApocalypseConfig.VALUES.threatDecayPerMinute.get();
        return Math.max(0.0D, cell.value() - decay);
    }

    private static double decayedCalm(LocalThreatSavedData.Cell cell, long now) {
        // Disabling persistence makes every calm read 0, and any method that rewrites a cell then
        // stores 0.
        if (!ApocalypseConfig.VALUES.territoryPersistenceEnabled.get()) {
            return 0.0D;
        }

        long elapsed = Math.max(0L, now - cell.calmTouched());
        double decay = (elapsed / 1200.0D) * ApocalypseConfig.VALUES.territoryCalmDecayPerMinute.get();
        return Math.max(0.0D, cell.calm() - decay);
    }

    public record DebugSnapshot(
            double localThreat,
            double localCalm,
            int trackedChunks,
            double totalAdded,
            double lastAdded,
            String lastReason,
            double totalCalmAdded
    ) {
    }
}

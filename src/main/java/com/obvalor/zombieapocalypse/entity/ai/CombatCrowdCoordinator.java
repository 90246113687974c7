/*
 * Keeps infected from piling onto one spot by reserving each one a slot on rings around its target
 * and steering it toward that slot. tick runs per infected. It frees the slot when spacing is off,
 * the target is null or fails its check, or the target is out of range. Otherwise it claims or
 * renews a slot and nudges velocity toward it. On a staggered interval it also adds separation
 * from neighbours and checks for stalls. Claims live in a static WeakHashMap from level to
 * per-target slot tables, locked on that map, while the infected stores its own slot key and
 * target so renewal finds the same slot. Reservations last 55 ticks and are pruned about every 80
 * ticks, so unrenewed claims lapse.
 */
package com.obvalor.zombieapocalypse.entity.ai;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.entity.AbstractInfected;
import com.obvalor.zombieapocalypse.entity.ArmoredInfectedEntity;
import com.obvalor.zombieapocalypse.entity.BruteEntity;
import com.obvalor.zombieapocalypse.entity.LurkerEntity;
import com.obvalor.zombieapocalypse.entity.RunnerEntity;
import com.obvalor.zombieapocalypse.entity.ScreamerEntity;
import com.obvalor.zombieapocalypse.entity.WalkerEntity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Spreads converging infected over ring slots around their target.  Each
 * infected holds at most one slot at a time, and reservations expire quickly
 * so stale claims clear on their own.
 */
public final class CombatCrowdCoordinator {
    /**
     * Slot keys encode ring * 20 + slot, so ring 2 slot 7 is key 47 and the highest key is 10 * 20
     * + 19 = 219.
     */
    private static final int SLOTS_PER_RING = 20;
    private static final int MAX_RINGS = 11;
    private static final Map<ServerLevel, LevelState> STATES = new WeakHashMap<>();

    private CombatCrowdCoordinator() {
    }

    public static void tick(AbstractInfected infected, LivingEntity target) {
        if (!(infected.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        if (!ApocalypseConfig.VALUES.combatSpacingEnabled.get()
                || target == null || !target.m_6084_() || !infected.canUseCombatSpacing()) {
            // A negative combatSlotKey means no slot is held, so release only runs when there is
            // something to free.
            if (infected.combatSlotKey() >= 0) release(infected);
            return;
        }
        double maxRange = ApocalypseConfig.VALUES.combatSpacingRange.get();
        double distanceSqr = infected.m_20280_(target);
        if (distanceSqr > maxRange * maxRange) {
            // Out of spacing range: give up the slot.
            if (infected.combatSlotKey() >= 0) release(infected);
            return;
        }

        long now = level.m_46467_();
        SlotClaim claim = claim(level, infected, target, now);
        if (claim == null) return;
        Vec3 desired = slotPosition(target, claim, preferredRadius(infected));
        applySlotSteering(infected, target, desired);

        // The sampling interval is at least 2 ticks, times the performance manager's crowd
        // multiplier; config 5 with multiplier 2 gives 10.
        int sampleTicks = Math.max(2, ApocalypseConfig.VALUES.combatSeparationSampleTicks.get())
                * InfectedPerformanceManager.crowdSampleMultiplier(level);
        // Matching the tick count and entity id modulo the interval spreads neighbour queries
        // across ticks: with interval 10, an infected with id 23 samples only on ticks where its
        // tick count is 3 mod 10.
        if (Math.floorMod(infected.f_19797_, sampleTicks) != Math.floorMod(infected.m_19879_(), sampleTicks)) {
            return;
        }
        applyLocalSeparation(level, infected);
        sampleStall(level, infected, target, sampleTicks);
    }

    /**
     * Removes every reservation this infected holds across all targets in its level and drops
     * targets left with no claims. The slot state stored on the infected is cleared even when it
     * is not in a server level.
     */
    public static void release(AbstractInfected infected) {
        if (infected.m_9236_() instanceof ServerLevel level) {
            synchronized (STATES) {
                LevelState state = STATES.get(level);
                if (state != null) {
                    UUID infectedId = infected.m_20148_();
                    for (TargetSlots target : state.targets.values()) {
                        target.claims.entrySet().removeIf(entry -> infectedId.equals(entry.getValue().occupant));
                    }
                    state.targets.entrySet().removeIf(entry -> entry.getValue().claims.isEmpty());
                }
            }
        }
        infected.clearCombatSlotState();
    }

    public static void clearAll() {
        synchronized (STATES) {
            STATES.clear();
        }
    }

    /**
     * Counts other infected, excluding self, that pass m_6084_ inside a box reaching radius
     * horizontally around the point, 1.5 below it and 2.5 above it.
     */
    public static int crowdNear(ServerLevel level, Vec3 point, double radius, AbstractInfected self) {
        AABB box = new AABB(
                point.f_82479_ - radius, point.f_82480_ - 1.5, point.f_82481_ - radius,
                point.f_82479_ + radius, point.f_82480_ + 2.5, point.f_82481_ + radius);
        return level.m_6443_(AbstractInfected.class, box, other -> other != self && other.m_6084_()).size();
    }

    /**
     * Runs entirely under the STATES lock. It handles backwards game time and periodic pruning
     * first. It then drops the infected's claims if they belong to a different target, and renews
     * its stored slot for this target when that slot is free or already its own. Otherwise it
     * searches all 220 slots for the cheapest free one. It returns null only when every slot is
     * held by others and unexpired.
     */
    private static SlotClaim claim(ServerLevel level, AbstractInfected infected, LivingEntity target, long now) {
        synchronized (STATES) {
            LevelState state = STATES.computeIfAbsent(level, ignored -> new LevelState());
            if (state.lastObservedAt > now) {
                // Game time went backwards: drop all claims.
                state.targets.clear();
                state.lastPruneAt = now;
            }
            state.lastObservedAt = now;
            if (now - state.lastPruneAt > 80L) {
                prune(state, now);
                state.lastPruneAt = now;
            }

            UUID targetId = target.m_20148_();
            TargetSlots slots = state.targets.computeIfAbsent(targetId, ignored -> new TargetSlots());
            UUID infectedId = infected.m_20148_();
            int stored = infected.combatSlotKey();
            // Switching targets frees every claim this infected holds in the level, so it never
            // holds slots around two targets at once.
            if (stored >= 0 && infected.combatSlotTarget() != null && !targetId.equals(infected.combatSlotTarget())) {
                for (TargetSlots otherTarget : state.targets.values()) {
                    otherTarget.claims.entrySet().removeIf(entry -> infectedId.equals(entry.getValue().occupant));
                }
                state.targets.entrySet().removeIf(entry -> entry.getValue().claims.isEmpty());
                infected.clearCombatSlotState();
                stored = -1;
            }
            if (stored >= 0 && targetId.equals(infected.combatSlotTarget())) {
                Reservation existing = slots.claims.get(stored);
                // A stored slot now held by a different infected cannot be renewed; the code falls
                // through to the full search, where an expired claim no longer blocks.
                if (existing == null || infectedId.equals(existing.occupant)) {
                    slots.claims.put(stored, new Reservation(infectedId, now + 55L));
                    return SlotClaim.fromKey(stored);
                }
            }

            // Mixing both halves of the infected's UUID with the target's gives each pair a stable
            // preferred angle, so repeated searches for one pair start at the same slot while
            // different infected tend to fan out.
            long hash = infectedId.getMostSignificantBits() ^ Long.rotateLeft(infectedId.getLeastSignificantBits(), 19)
                    ^ targetId.getMostSignificantBits();
            // Folding the high 32 bits into the low ones before floorMod keeps the slot in 0..19
            // even when the cast int is negative.
            int preferredSlot = Math.floorMod((int) (hash ^ (hash >>> 32)), SLOTS_PER_RING);
            int preferredRing = preferredRing(infected);
            int bestKey = -1;
            double bestScore = Double.MAX_VALUE;
            // Score every free slot: nearness to the preferred ring first, then to the
            // preferred slot, then the distance the infected has to walk.
            for (int ring = 0; ring < MAX_RINGS; ring++) {
                int ringDistance = Math.abs(ring - preferredRing);
                for (int delta = 0; delta < SLOTS_PER_RING; delta++) {
                    int slot = Math.floorMod(preferredSlot + alternatingOffset(delta), SLOTS_PER_RING);
                    int key = ring * SLOTS_PER_RING + slot;
                    Reservation reservation = slots.claims.get(key);
                    // A slot is usable if unclaimed, expired, or already held by this infected.
                    if (reservation != null && reservation.expiresAt >= now && !infectedId.equals(reservation.occupant)) continue;
                    // Each ring of distance costs 18, while a step around the ring costs only
                    // 0.35, so the farthest step (19) adds 6.65, well under one ring. The squared
                    // walking distance then adds 0.025 per square block.
                    double score = ringDistance * 18.0 + delta * 0.35;
                    Vec3 pos = slotPosition(target, new SlotClaim(ring, slot), preferredRadius(infected));
                    score += infected.m_20182_().m_82557_(pos) * 0.025;
                    if (score < bestScore) {
                        bestScore = score;
                        bestKey = key;
                    }
                }
            }
            if (bestKey < 0) return null;
            slots.claims.put(bestKey, new Reservation(infectedId, now + 55L));
            // Storing the chosen key on the infected lets the next tick renew it instead of
            // searching again.
            infected.setCombatSlotState(targetId, bestKey);
            return SlotClaim.fromKey(bestKey);
        }
    }

    /**
     * Steps 0, 1, 2, 3, 4 become offsets 0, +1, -1, +2, -2, so the search walks outward from the
     * preferred slot on alternate sides.
     */
    private static int alternatingOffset(int step) {
        if (step == 0) return 0;
        int magnitude = (step + 1) / 2;
        return (step & 1) == 1 ? magnitude : -magnitude;
    }

    /**
     * Drops reservations whose expiry has passed, then any target left with none.
     */
    private static void prune(LevelState state, long now) {
        Iterator<Map.Entry<UUID, TargetSlots>> targetIt = state.targets.entrySet().iterator();
        while (targetIt.hasNext()) {
            TargetSlots slots = targetIt.next().getValue();
            slots.claims.entrySet().removeIf(entry -> entry.getValue().expiresAt < now);
            if (slots.claims.isEmpty()) targetIt.remove();
        }
    }

    private static Vec3 slotPosition(LivingEntity target, SlotClaim claim, double baseRadius) {
        // The radius grows by the configured ring spacing per ring from the infected's own base
        // radius; slots sit 2π/20 apart, i.e. 18 degrees, and the slot uses the target's height.
        double radius = baseRadius + claim.ring * ApocalypseConfig.VALUES.combatSlotRingSpacing.get();
        // Odd rings are shifted by half a slot so neighbouring rings don't line up.
        double angle = Math.PI * 2.0 * claim.slot / SLOTS_PER_RING + (claim.ring & 1) * (Math.PI / SLOTS_PER_RING);
        return new Vec3(target.m_20185_() + Math.cos(angle) * radius, target.m_20186_(),
                target.m_20189_() + Math.sin(angle) * radius);
    }

    private static void applySlotSteering(AbstractInfected infected, LivingEntity target, Vec3 desired) {
        Vec3 here = infected.m_20182_();
        Vec3 toSlot = desired.m_82492_(here.f_82479_, desired.f_82480_, here.f_82481_);
        Vec3 horizontal = new Vec3(toSlot.f_82479_, 0.0, toSlot.f_82481_);
        // Within 0.2 blocks of the slot horizontally (0.04 squared), no steering is added.
        if (horizontal.m_82556_() < 0.04) return;
        double targetDistance = Math.sqrt(infected.m_20280_(target));
        // The melee zone is half the two widths summed plus 0.55, never under 1.65; two entities
        // 0.6 wide give 1.15, so 1.65 applies.
        double meleeZone = Math.max(1.65, target.m_20205_() * 0.5 + infected.m_20205_() * 0.5 + 0.55);
        double strength = ApocalypseConfig.VALUES.combatSlotSteeringStrength.get();
        Vec3 dir = horizontal.m_82541_();
        if (targetDistance <= meleeZone) {
            // Inside melee range, circle around the target instead of pushing straight in.
            Vec3 radial = here.m_82546_(target.m_20182_());
            radial = new Vec3(radial.f_82479_, 0.0, radial.f_82481_);
            if (radial.m_82556_() > 0.001) {
                Vec3 tangent = new Vec3(-radial.f_82481_, 0.0, radial.f_82479_).m_82541_();
                // The tangent is flipped to whichever side points toward the slot, so the infected
                // circles the shorter way round.
                if (tangent.m_82526_(dir) < 0.0) tangent = tangent.m_82490_(-1.0);
                dir = tangent;
                strength *= 0.55;
            }
        }
        Vec3 motion = infected.m_20184_();
        // Only the horizontal velocity components change; vertical motion is carried over
        // untouched.
        infected.m_20334_(motion.f_82479_ + dir.f_82479_ * strength, motion.f_82480_,
                motion.f_82481_ + dir.f_82481_ * strength);
    }

    /**
     * Sums a repulsion vector from at most 8 neighbours inside the separation radius, each
     * weighted from 1 at contact down to 0 at the radius; with radius 2, a neighbour 0.5 blocks
     * away weighs 0.75. The sum is normalized, so the push has the configured strength however
     * many neighbours contribute.
     */
    private static void applyLocalSeparation(ServerLevel level, AbstractInfected infected) {
        double radius = ApocalypseConfig.VALUES.combatSeparationRadius.get();
        // The box is widened by the radius horizontally and 0.65 vertically; the circular distance
        // check below trims its corners.
        AABB box = infected.m_20191_().m_82377_(radius, 0.65, radius);
        Vec3 repel = Vec3.f_82478_;
        int used = 0;
        for (AbstractInfected other : level.m_6443_(AbstractInfected.class, box,
                candidate -> candidate != infected && candidate.m_6084_())) {
            double dx = infected.m_20185_() - other.m_20185_();
            double dz = infected.m_20189_() - other.m_20189_();
            double d2 = dx * dx + dz * dz;
            // Nearly overlapping entities give no usable direction; skip them.
            if (d2 < 0.0004) continue;
            if (d2 > radius * radius) continue;
            double d = Math.sqrt(d2);
            double weight = 1.0 - Math.min(1.0, d / radius);
            repel = repel.m_82520_(dx / d * weight, 0.0, dz / d * weight);
            if (++used >= 8) break;
        }
        // Opposite neighbours can cancel out; a near-zero sum is skipped so a zero vector is never
        // normalized.
        if (used == 0 || repel.m_82556_() < 0.0001) return;
        double strength = ApocalypseConfig.VALUES.combatSeparationStrength.get();
        Vec3 push = repel.m_82541_().m_82490_(strength);
        Vec3 motion = infected.m_20184_();
        infected.m_20334_(motion.f_82479_ + push.f_82479_, motion.f_82480_, motion.f_82481_ + push.f_82481_);
    }

    /**
     * The first call only records a position. After that, a move under 0.055 squared blocks
     * between samples raises a stall count and a larger one decays it. When the count covers
     * combatStuckSeconds, the infected drops its slot, is moved two slots round its ring and
     * navigates there.
     */
    private static void sampleStall(ServerLevel level, AbstractInfected infected, LivingEntity target,
            int sampleIntervalTicks) {
        Vec3 previous = infected.combatLastSamplePosition();
        if (previous == null) {
            infected.setCombatLastSamplePosition(infected.m_20182_());
            return;
        }
        // Called once per sampling interval, so each call counts as one sample.
        double moved = infected.m_20182_().m_82557_(previous);
        infected.setCombatLastSamplePosition(infected.m_20182_());
        if (moved < 0.055) infected.incrementCombatStallSamples(); else infected.decayCombatStallSamples();
        int wantedTicks = Math.max(1, (int) ApocalypseConfig.VALUES.combatStuckSeconds.get()) * 20;
        // For 3 stuck seconds, 60 ticks at a 10-tick interval needs 6 samples; never fewer than 2.
        int needed = Math.max(2, (int) Math.ceil((double) wantedTicks / Math.max(1, sampleIntervalTicks)));
        if (infected.combatStallSamples() < needed) return;

        int oldKey = infected.combatSlotKey();
        int ring = oldKey < 0 ? preferredRing(infected) : Math.min(MAX_RINGS - 1, oldKey / SLOTS_PER_RING);
        int slot = oldKey < 0 ? Math.floorMod(infected.m_19879_(), SLOTS_PER_RING)
                : Math.floorMod(oldKey, SLOTS_PER_RING);
        // Even ids rotate forward two slots and odd ids back two, so stuck neighbours tend to
        // split; slot 19 plus 2 wraps to slot 1 on the same ring.
        int rotatedKey = ring * SLOTS_PER_RING + Math.floorMod(slot + ((infected.m_19879_() & 1) == 0 ? 2 : -2), SLOTS_PER_RING);
        release(infected);
        // Seeding the rotated key as the stored slot makes claim try it first, falling back to a
        // full search if another infected holds it.
        infected.setCombatSlotState(target.m_20148_(), rotatedKey);
        SlotClaim replacement = claim(level, infected, target, level.m_46467_());
        // The stall count resets whether or not a replacement slot was found.
        infected.resetCombatStallSamples();
        if (replacement == null) return;
        Vec3 desired = slotPosition(target, replacement, preferredRadius(infected));
        BlockPos point = BlockPos.m_274561_(desired.f_82479_, desired.f_82480_, desired.f_82481_);
        // Unlike the per-tick velocity nudge, the new slot is reached through a NavigationAssist
        // path request.
        NavigationAssist.move(infected, point, 1.02, true, 2);
    }

    private static int preferredRing(AbstractInfected infected) {
        // Screamers hang back; runners and lurkers take the second ring.
        if (infected instanceof ScreamerEntity) return 3;
        if (infected instanceof RunnerEntity) return 1;
        if (infected instanceof BruteEntity) return 0;
        if (infected instanceof ArmoredInfectedEntity) return 0;
        if (infected instanceof LurkerEntity) return 1;
        return 0;
    }

    private static double preferredRadius(AbstractInfected infected) {
        double base = ApocalypseConfig.VALUES.combatSlotBaseRadius.get();
        // Screamers stand at least 8 blocks out whatever the base radius; other listed types add a
        // small fixed offset and walkers use the base as is.
        if (infected instanceof ScreamerEntity) return Math.max(base, 8.0);
        if (infected instanceof RunnerEntity) return base + 1.25;
        if (infected instanceof BruteEntity) return base + 0.25;
        if (infected instanceof ArmoredInfectedEntity) return base + 0.10;
        if (infected instanceof LurkerEntity) return base + 0.55;
        if (infected instanceof WalkerEntity) return base;
        return base;
    }

    /**
     * Per-level claim table: lastObservedAt detects game time moving backwards, and lastPruneAt
     * paces the 80-tick pruning.
     */
    private static final class LevelState {
        private final Map<UUID, TargetSlots> targets = new HashMap<>();
        private long lastPruneAt;
        private long lastObservedAt;
    }

    private static final class TargetSlots {
        private final Map<Integer, Reservation> claims = new HashMap<>();
    }

    /**
     * expiresAt is inclusive: a reservation still blocks others on the tick equal to it.
     */
    private record Reservation(UUID occupant, long expiresAt) {
    }

    private record SlotClaim(int ring, int slot) {
        static SlotClaim fromKey(int key) {
            // Clamping negative keys to ring 0 keeps the ring non-negative, and floorMod keeps the
            // slot in 0..19.
            return new SlotClaim(Math.max(0, key) / SLOTS_PER_RING, Math.floorMod(key, SLOTS_PER_RING));
        }
    }
}

/*
 * Turns vision and noise into NPC awareness. The per-tick entry point keeps or drops the current
 * target and scans for visible infected. The hearing entry point fans one noise event out to
 * nearby human NPCs as an approximate suspicious position, and derivedState summarises the
 * resulting memory as a combat state. Vision is rate limited by the performance manager and a
 * configured candidate cap. Hearing turns loudness, source type and distance into a salience score
 * and a positional error that grows with distance.
 */
package com.obvalor.zombieapocalypse.human.perception;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.entity.AbstractInfected;
import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.human.combat.HumanCombatState;
import com.obvalor.zombieapocalypse.human.performance.HumanAiPerformanceManager;
import com.obvalor.zombieapocalypse.noise.NoiseEvent;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

/**
 * Single human perception owner: infected targets are only acquired through line-of-sight vision checks.
 */
public final class HumanPerceptionController {
    private HumanPerceptionController() {}

    public static void tick(HumanNpcEntity npc) {
        // Runs only on a ServerLevel and for an NPC passing m_6084_; perception memory is ticked
        // before any of the early returns below.
        if (npc.m_9236_().m_5776_() || !(npc.m_9236_() instanceof ServerLevel) || !npc.m_6084_()) return;
        npc.tickPerceptionMemory();

        LivingEntity attacker = npc.priorityAttacker();
        // While the priority attacker is already the target, the NPC only keeps facing it and
        // skips scanning.
        if (attacker != null && npc.isPriorityAttacker(attacker) && npc.m_5448_() == attacker) {
            if (npc.m_142582_(attacker)) {
                npc.m_21563_().m_24960_(attacker, 40.0F, 40.0F);
            }
            return;
        }

        // The interval is floored at 1, so a zero or negative config value still allows scans.
        int interval = Math.max(1, ApocalypseConfig.VALUES.humanVisualScanIntervalTicks.get());
        if (!HumanAiPerformanceManager.allowScheduled(npc, HumanAiPerformanceManager.WorkType.VISION, interval)) return;

        LivingEntity currentTarget = npc.m_5448_();
        // A live non-infected target is kept; with infected priority disabled the scan stops
        // there, while with it enabled a visible infected can replace that target.
        boolean keepNonInfected = currentTarget != null && currentTarget.m_6084_() && !(currentTarget instanceof AbstractInfected);
        if (currentTarget instanceof AbstractInfected infected) {
            if (infected.m_6084_() && infected.m_9236_() == npc.m_9236_()) {
                if (!npc.allyController().allowsEngagement(npc, infected)) {
                    npc.m_6710_(null);
                } else if (canSee(npc, infected)) {
                    npc.rememberSeenInfected(infected);
                    npc.m_21563_().m_24960_(infected, 35.0F, 35.0F);
                    return;
                }
                if (npc.visibleTargetGraceTicks() <= 0) npc.m_6710_(null);
            } else {
                npc.m_6710_(null);
            }
        } else if (currentTarget != null && !currentTarget.m_6084_()) {
            // A dead target is cleared and no longer protects the non-infected path.
            npc.m_6710_(null);
            keepNonInfected = false;
        } else if (keepNonInfected && !ApocalypseConfig.VALUES.humanCombatInfectedPriorityEnabled.get()) {
            return;
        }

        double range = ApocalypseConfig.VALUES.humanVisualRange.get();
        AABB box = npc.m_20191_().m_82400_(range);
        // Box query followed by an exact squared-distance check, which trims the box corners down
        // to a sphere of the visual range.
        List<AbstractInfected> candidates = npc.m_9236_().m_6443_(AbstractInfected.class, box,
                e -> e.m_6084_()
                        && npc.m_20280_(e) <= range * range
                        && npc.allyController().allowsEngagement(npc, e));
        if (candidates.isEmpty()) return;

        // Nearest first, so the line-of-sight budget goes to the closest threats; with a cap of 3
        // only the three nearest are checked, even if farther ones are visible.
        candidates.sort(Comparator.comparingDouble(npc::m_20280_));
        int cap = Math.max(1, ApocalypseConfig.VALUES.humanVisualCandidateLimit.get());
        int tested = 0;
        for (AbstractInfected candidate : candidates) {
            if (tested++ >= cap) break;
            if (canSee(npc, candidate)) {
                npc.m_6710_(candidate);
                npc.rememberSeenInfected(candidate);
                npc.m_21563_().m_24960_(candidate, 35.0F, 35.0F);
                return;
            }
        }
    }

    private static void keepWatchingVisibleTarget(HumanNpcEntity npc) {
        LivingEntity target = npc.m_5448_();
        if (!(target instanceof AbstractInfected infected)
                || !infected.m_6084_()
                || !npc.allyController().allowsEngagement(npc, infected)
                || !canSee(npc, infected)) return;
        npc.rememberSeenInfected(infected);
        npc.m_21563_().m_24960_(infected, 35.0F, 35.0F);
    }

    /**
     * Re-checks level and range because the current target does not come from the box query.
     */
    private static boolean canSee(HumanNpcEntity npc, AbstractInfected infected) {
        double range = ApocalypseConfig.VALUES.humanVisualRange.get();
        return infected.m_9236_() == npc.m_9236_()
                && npc.m_20280_(infected) <= range * range
                && npc.m_142582_(infected);
    }

    public static void hear(ServerLevel level, NoiseEvent event) {
        if (!ApocalypseConfig.VALUES.humanHearingEnabled.get() || event == null) return;
        if (!interestingForHumans(event.source())) return;
        double sourceScale = sourceScale(event.source());
        // Effective radius, e.g. radius 32, intensity 0.5, multiplier 1.0 and a gunshot give 16
        // blocks; intensity is floored at 0.1 and results under 1 block are ignored.
        double broad = event.radius() * Math.max(0.1D, event.intensity())
                * ApocalypseConfig.VALUES.humanHearingRangeMultiplier.get() * sourceScale;
        if (broad < 1.0D) return;
        AABB box = new AABB(event.position()).m_82400_(broad);
        for (HumanNpcEntity npc : level.m_6443_(HumanNpcEntity.class, box, LivingEntity::m_6084_)) {
            // The NPC that emitted the noise does not hear itself.
            if (event.emitter() != null && event.emitter().equals(npc.m_20148_())) continue;
            double distanceSq = npc.m_20275_(event.position().m_123341_() + 0.5D,
                    event.position().m_123342_() + 0.5D,
                    event.position().m_123343_() + 0.5D);
            if (distanceSq > broad * broad) continue;
            double distance = Math.sqrt(distanceSq);
            // Proximity falls from 1 at the source to 0 at the edge; at 8 of 16 blocks it is 0.5,
            // and with priority 3 and intensity 0.5 salience is 54 + 35 + 27.5 = 116.5.
            double proximity = 1.0D - Math.min(1.0D, distance / Math.max(1.0D, broad));
            double salience = event.priority() * 18.0D + event.intensity() * 70.0D + proximity * 55.0D;
            int spread = acousticSpread(distance, broad, event.source());
            BlockPos approximate = spreadPoint(npc, event.position(), spread, event.source());
            // Memory lasts the configured seconds times 20 ticks, never under 40.
            npc.hearSuspiciousNoise(approximate, event.source(), salience,
                    Math.max(40, ApocalypseConfig.VALUES.humanAcousticMemorySeconds.get() * 20));
        }
    }

    /**
     * Only loud or combat sounds reach humans; movement and building noises are filtered out
     * before any scaling.
     */
    private static boolean interestingForHumans(NoiseEvent.Source source) {
        return switch (source) {
            case GUNSHOT, SUPPRESSED_GUNSHOT, EXPLOSION, SCREAM, MELEE,
                    NOISE_MAKER, EXTERNAL, DEBUG_COMMAND -> true;
            case FOOTSTEP, BLOCK_BREAK, BLOCK_PLACE, JUMP, PLAYER_ACTIVITY -> false;
        };
    }

    /**
     * Explosions carry 25% farther than gunshots, and suppressed shots and melee about 30% less.
     */
    private static double sourceScale(NoiseEvent.Source source) {
        return switch (source) {
            case GUNSHOT, SCREAM -> 1.0D;
            case SUPPRESSED_GUNSHOT -> 0.70D;
            case MELEE -> 0.72D;
            case EXPLOSION -> 1.25D;
            case NOISE_MAKER, EXTERNAL -> 0.90D;
            case DEBUG_COMMAND -> 1.0D;
            case FOOTSTEP, BLOCK_BREAK, BLOCK_PLACE, JUMP, PLAYER_ACTIVITY -> 0.0D;
        };
    }

    private static int acousticSpread(double distance, double effectiveRadius, NoiseEvent.Source source) {
        // Within 7 blocks the position is exact. Beyond that the error is distance fraction times
        // 7 times accuracy, rounded and held between 1 and 8; e.g. 12 of 16 blocks for a gunshot
        // gives 0.75 * 7 * 0.7 = 3.675, so 4.
        if (distance <= 7.0D) return 0;
        double fraction = Math.min(1.0D, distance / Math.max(1.0D, effectiveRadius));
        // A lower factor means less error, so loud sources are easier to pin down.
        double accuracy = switch (source) {
            case GUNSHOT, EXPLOSION, SCREAM -> 0.70D;
            case SUPPRESSED_GUNSHOT, MELEE -> 1.00D;
            default -> 0.85D;
        };
        return Math.max(1, Math.min(8, (int) Math.round(fraction * 7.0D * accuracy)));
    }

    private static BlockPos spreadPoint(HumanNpcEntity npc, BlockPos source, int radius, NoiseEvent.Source type) {
        if (radius <= 0) return source.m_7949_();
        // The offset is a hash of the NPC UUID, the source position and the noise type, so the
        // same NPC hearing the same noise always guesses the same spot while different NPCs
        // scatter.
        long hash = npc.m_20148_().getMostSignificantBits()
                ^ Long.rotateLeft(npc.m_20148_().getLeastSignificantBits(), 13)
                ^ Long.rotateLeft(source.m_121878_(), 29)
                ^ ((long) type.ordinal() << 51);
        // Shift-multiply-shift mixing spreads the input bits before the offsets are taken.
        hash ^= hash >>> 33;
        hash *= 0xff51afd7ed558ccdL;
        hash ^= hash >>> 33;
        int diameter = radius * 2 + 1;
        // Each axis offset lies in [-radius, radius]; radius 4 gives diameter 9 and offsets from
        // -4 to 4. The z offset reads higher bits so that it does not mirror x.
        int dx = Math.floorMod(hash, diameter) - radius;
        int dz = Math.floorMod(hash >>> 24, diameter) - radius;
        return source.m_7918_(dx, 0, dz);
    }

    public static HumanCombatState derivedState(HumanNpcEntity npc) {
        // Checks run in order, so a live infected target or unexpired threat memory yields ALERT
        // before an investigation can give INVESTIGATE.
        if (npc.m_5448_() instanceof AbstractInfected target && target.m_6084_()) return HumanCombatState.ALERT;
        if (npc.lastKnownInfectedPos() != null && npc.threatMemoryTicks() > 0) return HumanCombatState.ALERT;
        if (npc.lastKnownHostilePos() != null && npc.hostileThreatMemoryTicks() > 0) return HumanCombatState.ALERT;
        if (npc.investigationTarget() != null && npc.investigationTicks() > 0) return HumanCombatState.INVESTIGATE;
        return HumanCombatState.IDLE;
    }
}

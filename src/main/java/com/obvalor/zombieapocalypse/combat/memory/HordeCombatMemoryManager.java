/*
 * Turns combat events reported by other systems into weighted evidence stored on roaming horde
 * records, then ages that evidence through tickDecay. Direct hits, explosions and melee go to the
 * horde of the struck infected, while a firearm signature is spread over every horde with a recent
 * contact near the shooting position. Each event scales a base amount by a configured multiplier
 * and clamps it to 1..18 before recordCombatEvidence. RoamingHordeSavedData.changed() is called
 * only when a record reports a change. Static counters and the last event text feed debugSnapshot
 * until clearTransient resets them.
 */
package com.obvalor.zombieapocalypse.combat.memory;

import com.obvalor.zombieapocalypse.combat.signature.CombatSignature;
import com.obvalor.zombieapocalypse.combat.signature.CombatSignatureTier;
import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.director.RoamingHordeRecord;
import com.obvalor.zombieapocalypse.director.RoamingHordeSavedData;
import com.obvalor.zombieapocalypse.entity.AbstractInfected;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;

/**
 * Enregistre les preuves de combat observees par les hordes. Le manager ne
 * parcourt pas les zombies : il intervient uniquement sur des evenements deja
 * deleguees par le systeme de combat producteur.
 */
public final class HordeCombatMemoryManager {
    /**
     * These counters are static, so they are shared by every level in the process, are not saved
     * with the horde data, and go back to zero only through clearTransient.
     */
    private static long rangedObservations;
    private static long heavyFireObservations;
    private static long explosiveObservations;
    private static long closeObservations;
    private static long ignoredNoContact;
    /**
     * Overwritten by each accepted record call, so it only describes the latest event of any kind.
     */
    private static String last = "none";

    private HordeCombatMemoryManager() {}

    public static void recordFirearmSignature(ServerLevel level, CombatSignature signature) {
        if (!enabled() || signature == null) {
            return;
        }
        // Only SUSTAINED and HEAVY_CONTACT signatures count; any other tier leaves the counters
        // and last unchanged.
        if (signature.tier() != CombatSignatureTier.SUSTAINED && signature.tier() != CombatSignatureTier.HEAVY_CONTACT) {
            return;
        }
        long now = level.m_46467_();
        // The configured seconds are multiplied by 20 to get the window recentContact compares
        // against; for example, 30 seconds gives 600.
        int contactWindow = ApocalypseConfig.VALUES.hordeCombatMemoryContactWindowSeconds.get() * 20;
        RoamingHordeSavedData data = RoamingHordeSavedData.get(level);
        boolean changed = false;
        int observed = 0;
        for (RoamingHordeRecord horde : data.all()) {
            if (!recentContact(horde, now, contactWindow)) {
                continue;
            }
            // The match radius is 72% of the signature's strategic radius, held between 56 and
            // 128: a radius of 100 gives 72, a radius of 50 gives 56, and a radius of 200 gives
            // 128.
            if (!contactLocationMatches(horde, signature.position(),
                    Math.max(56.0, Math.min(128.0, signature.strategicRadius() * 0.72)))) {
                continue;
            }
            double scale = ApocalypseConfig.VALUES.hordeCombatMemoryRangedEvidenceMultiplier.get();
            if (signature.fullySuppressed()) {
                // A fully suppressed signature keeps only 58% of the multiplier.
                scale *= 0.58;
            }
            // Example with a multiplier of 1.0: HEAVY_CONTACT with 40 shots gives 5.0 plus min(4,
            // 5) = 9. If fully suppressed, it gives 2.9 + 4 = 6.9, which rounds up to 7. The shot
            // bonus stops growing at 32 shots.
            int heavy = clampEvidence(Math.ceil((signature.tier() == CombatSignatureTier.HEAVY_CONTACT ? 5.0 : 2.5)
                    * scale + Math.min(4.0, signature.shots() / 8.0)));
            // The non-short-circuit |= always calls recordCombatEvidence, so every matching horde
            // records evidence even after an earlier one has set changed.
            changed |= horde.recordCombatEvidence(HordeCombatMemoryType.HEAVY_FIRE, heavy,
                    signature.position().m_123341_() + 0.5, signature.position().m_123343_() + 0.5,
                        now);
            heavyFireObservations++;
            observed++;
        }
        // Counted once per signature, not per horde, when no horde passed both the recent-contact
        // and the location filter.
        if (observed == 0) {
            ignoredNoContact++;
        }
        if (changed) {
            data.changed();
        }
        last = String.format(java.util.Locale.ROOT, "heavy_fire:%s shots=%d hordes=%d",
                signature.tier(), signature.shots(), observed);
    }

    /**
     * Only the horde whose id is carried by the struck infected receives evidence, and it is
     * placed at the centre of the attacker's block.
     */
    public static void recordRangedHit(ServerLevel level, AbstractInfected infected,
                                       BlockPos attackerPosition, float damage, boolean headshot) {
        if (!enabled() || infected == null || infected.hordeId() == null || attackerPosition == null) {
            return;
        }
        RoamingHordeSavedData data = RoamingHordeSavedData.get(level);
        RoamingHordeRecord horde = data.get(infected.hordeId());
        if (horde == null) {
            return;
        }
        double scale = ApocalypseConfig.VALUES.hordeCombatMemoryRangedEvidenceMultiplier.get();
        // Example: 9 damage with a headshot gives 1 + 3 × 0.70 + 1.15 = 4.25, and a multiplier of
        // 1.0 rounds this up to 5. Negative damage counts as zero.
        double base = 1.0 + Math.sqrt(Math.max(0.0f, damage)) * 0.70 + (headshot ? 1.15 : 0.0);
        int evidence = clampEvidence(Math.ceil(base * scale));
        if (horde.recordCombatEvidence(HordeCombatMemoryType.RANGED, evidence,
                attackerPosition.m_123341_() + 0.5, attackerPosition.m_123343_() + 0.5,
                    level.m_46467_())) {
            data.changed();
        }
        // The counter and last are updated even when recordCombatEvidence reports no change.
        rangedObservations++;
        last = String.format(java.util.Locale.ROOT, "ranged:%s dmg=%.1f head=%s", shortId(horde), damage, headshot);
    }

    public static void recordExplosionImpact(ServerLevel level, AbstractInfected infected,
                                              BlockPos sourcePosition, float damage) {
        if (!enabled() || infected == null || infected.hordeId() == null || sourcePosition == null) {
            return;
        }
        RoamingHordeSavedData data = RoamingHordeSavedData.get(level);
        RoamingHordeRecord horde = data.get(infected.hordeId());
        if (horde == null) {
            return;
        }
        double scale = ApocalypseConfig.VALUES.hordeCombatMemoryExplosiveEvidenceMultiplier.get();
        // Example with a multiplier of 1.0: 16 damage gives 2 + 4 × 0.95 = 5.8, so the evidence is
        // 6.
        int evidence = clampEvidence(Math.ceil((2.0 + Math.sqrt(Math.max(0.0f, damage)) * 0.95) * scale));
        if (horde.recordCombatEvidence(HordeCombatMemoryType.EXPLOSIVE, evidence,
                sourcePosition.m_123341_() + 0.5, sourcePosition.m_123343_() + 0.5,
                    level.m_46467_())) {
            data.changed();
        }
        explosiveObservations++;
        last = String.format(java.util.Locale.ROOT, "explosive:%s dmg=%.1f", shortId(horde), damage);
    }

    public static void recordCloseCombat(ServerLevel level, AbstractInfected infected,
                                         BlockPos attackerPosition, float damage) {
        if (!enabled() || infected == null || infected.hordeId() == null || attackerPosition == null) {
            return;
        }
        RoamingHordeSavedData data = RoamingHordeSavedData.get(level);
        RoamingHordeRecord horde = data.get(infected.hordeId());
        if (horde == null) {
            return;
        }
        double scale = ApocalypseConfig.VALUES.hordeCombatMemoryCloseEvidenceMultiplier.get();
        // Example with a multiplier of 1.0: 4 damage gives 1 + 2 × 0.85 = 2.7, so the evidence is
        // 3.
        int evidence = clampEvidence(Math.ceil((1.0 + Math.sqrt(Math.max(0.0f, damage)) * 0.85) * scale));
        if (horde.recordCombatEvidence(HordeCombatMemoryType.CLOSE, evidence,
                attackerPosition.m_123341_() + 0.5, attackerPosition.m_123343_() + 0.5,
                    level.m_46467_())) {
            data.changed();
        }
        closeObservations++;
        last = String.format(java.util.Locale.ROOT, "close:%s dmg=%.1f", horde.id().toString().substring(0, 8), damage);
    }

    public static void tickDecay(ServerLevel level) {
        if (!enabled()) {
            return;
        }
        RoamingHordeSavedData data = RoamingHordeSavedData.get(level);
        boolean changed = false;
        for (RoamingHordeRecord horde : data.all()) {
            // Using |= rather than a short-circuit form makes sure each horde decays on every
            // call, and the saved data is marked dirty at most once.
            changed |= horde.decayCombatMemory(level.m_46467_());
        }
        if (changed) {
            data.changed();
        }
    }

    private static boolean enabled() {
        // Both the combat-memory flag and the horde-history flag must be on; if either is off,
        // every record call and tickDecay does nothing.
        return ApocalypseConfig.VALUES.hordeCombatMemoryEnabled.get()
                && ApocalypseConfig.VALUES.hordeHistoryEnabled.get();
    }

    private static boolean recentContact(RoamingHordeRecord horde, long now, int windowTicks) {
        // A lastContactGameTime of 0 or less never counts as contact. The window is never shorter
        // than 20, so a configured 0 seconds still accepts contact from the last 20.
        return horde.lastContactGameTime() > 0L && now - horde.lastContactGameTime() <= Math.max(20, windowTicks);
    }

    /**
     * Block coordinates are shifted by 0.5 to the block centre. The last threat point is tested
     * first, and the horde's own distanceSqr is used as a fallback, both only in the horizontal
     * plane.
     */
    private static boolean contactLocationMatches(RoamingHordeRecord horde, BlockPos position, double radius) {
        double px = position.m_123341_() + 0.5;
        double pz = position.m_123343_() + 0.5;
        double radiusSqr = radius * radius;
        if (horde.hasLastThreat()) {
            double dx = horde.lastThreatX() - px;
            double dz = horde.lastThreatZ() - pz;
            if (dx * dx + dz * dz <= radiusSqr) {
                return true;
            }
        }
        return horde.distanceSqr(px, pz) <= radiusSqr;
    }

    private static String shortId(RoamingHordeRecord horde) {
        String id = horde.id().toString();
        // Math.min guards ids shorter than eight characters.
        return id.substring(0, Math.min(8, id.length()));
    }

    private static int clampEvidence(double value) {
        // The result is rounded up and then clamped, so zero or negative input gives 1 and
        // anything above 18 gives 18.
        return Mth.m_14045_((int) Math.ceil(value), 1, 18);
    }

    public static DebugSnapshot debugSnapshot() {
        return new DebugSnapshot(rangedObservations, heavyFireObservations,
                explosiveObservations, closeObservations, ignoredNoContact, last);
    }

    public static void clearTransient() {
        // Only the static debug counters and last are reset; evidence already stored on horde
        // records is untouched.
        ignoredNoContact = 0L;
        closeObservations = 0L;
        explosiveObservations = 0L;
        heavyFireObservations = 0L;
        rangedObservations = 0L;
        last = "none";
    }

    public record DebugSnapshot(long ranged,
                                long heavyFire,
                                long explosive,
                                long close,
                                long ignored,
                                String last) {
        public String compact() {
            // Formats every counter with Locale.ROOT so the output does not depend on the server
            // locale.
            return String.format(java.util.Locale.ROOT,
                    "ranged=%d heavyFire=%d explosive=%d close=%d ignoredNoContact=%d last=%s",
                    ranged, heavyFire, explosive, close, ignored, last);
        }
    }
}

/*
 * Turns counts of hostiles, occupied sectors and safe escape directions into a threat pressure
 * score and into yes/no decisions about encirclement, being overwhelmed, skipping optional
 * maneuvers and breaking off a chase. overwhelmed(), shouldAvoidOptionalManeuver() and
 * shouldBreakPursuit() each take a pressure double and compare it with fixed thresholds (72, 58
 * and 68) on the 0..100 scale that pressure() produces. pursuitLeashMultiplier() scales the
 * configured leash inside shouldBreakPursuit(). All methods are static and keep no state.
 */
package com.obvalor.zombieapocalypse.human.combat;

import com.obvalor.zombieapocalypse.human.social.HumanTemperament;
import com.obvalor.zombieapocalypse.human.squad.SquadRole;

import net.minecraft.util.Mth;

/**
 * QA-слой осознания угроз NPC: все числовые пороги живут здесь,
 * а фактическое движение остаётся за остальными компонентами.
 */
public final class HumanDangerAwarenessPolicy {
    private HumanDangerAwarenessPolicy() {
    }

    public static double pressure(int visibleHostiles, int closeHostiles, int occupiedSectors,
                                  int safeEscapeDirections, boolean lowHealth, boolean dryWeapon) {
        double value = 0.0D;
        // Each count is floored at zero and capped before weighting: at most 8 visible (x8), 6
        // close (x11) and 8 sectors (x5.5).
        value += Math.min(8, Math.max(0, visibleHostiles)) * 8.0D;
        value += Math.min(6, Math.max(0, closeHostiles)) * 11.0D;
        value += Math.min(8, Math.max(0, occupiedSectors)) * 5.5D;
        // Each safe escape direction below 3 adds 10, so 0 directions adds 30 and 3 or more adds
        // nothing.
        value += Math.max(0, 3 - Math.max(0, safeEscapeDirections)) * 10.0D;
        if (lowHealth) value += 18.0D;
        if (dryWeapon) value += 14.0D;
        // Example: 3 visible, 2 close, 2 sectors, 1 escape direction and low health give
        // 24+22+11+20+18 = 95. The raw sum can reach 236, and it is passed to Mth.m_14008_ with
        // bounds 0 and 100.
        return Mth.m_14008_(value, 0.0D, 100.0D);
    }

    public static boolean encirclementRisk(int visibleHostiles, int occupiedSectors, int safeEscapeDirections) {
        // Fewer than two visible hostiles never counts as encirclement, whatever the sector count.
        // Otherwise it counts with three occupied sectors, or with three hostiles and at most one
        // escape direction.
        if (visibleHostiles < 2) return false;
        return occupiedSectors >= 3 || (visibleHostiles >= 3 && safeEscapeDirections <= 1);
    }

    public static boolean overwhelmed(int visibleHostiles, int configuredVisibleLimit, double pressure) {
        // Configured limits below 3 are raised to 3, so a zero or negative config value can't make
        // one or two hostiles overwhelming; pressure of 72 or more triggers on its own.
        var limit = Math.max(3, configuredVisibleLimit);
        return visibleHostiles >= limit || pressure >= 72.0D;
    }

    /**
     * Необязательный манёвр избегается при окружении, перегрузке, высоком давлении
     * или когда свободных путей отхода не больше одного.
     */
    public static boolean shouldAvoidOptionalManeuver(boolean encircled, boolean overwhelmed,
                                                      double pressure, int safeEscapeDirections) {
        return encircled || overwhelmed || pressure >= 58.0D || safeEscapeDirections <= 1;
    }

    /**
     * Множитель дистанции преследования по темпераменту и роли в отряде.
     */
    public static double pursuitLeashMultiplier(HumanTemperament temperament, SquadRole role) {
        // A null temperament falls back to CALM and a null role to RIFLEMAN. Both switches have no
        // default and cover every constant, so adding an enum constant won't compile until it gets
        // a scale.
        var temperamentScale = switch (temperament == null ? HumanTemperament.CALM : temperament) {
            case BRAVE -> 1.08D;
            case CAUTIOUS -> 0.82D;
            case AGGRESSIVE -> 1.16D;
            case LOYAL -> 1.0D;
            case CALM -> 0.95D;
        };
        var roleScale = switch (role == null ? SquadRole.RIFLEMAN : role) {
            case LEADER -> 1.0D;
            case RIFLEMAN -> 1.04D;
            case SUPPORT -> 0.96D;
            case MEDIC, SCAVENGER -> 0.86D;
            case MARKSMAN -> 0.9D;
            case SHOTGUNNER -> 1.08D;
        };
        // Example: AGGRESSIVE SHOTGUNNER gives 1.16 x 1.08 = 1.2528 and CAUTIOUS MEDIC gives 0.82
        // x 0.86 = 0.7052; the product goes to Mth.m_14008_ with bounds 0.68 and 1.30.
        return Mth.m_14008_(temperamentScale * roleScale, 0.68D, 1.30D);
    }

    /**
     * Возвращает true, когда цель уводит NPC от anchor дальше допустимого leash
     * (или жёсткого лимита), либо давление боя высоко и цель далеко.
     */
    public static boolean shouldBreakPursuit(boolean visibleTarget, double npcAnchorDistance,
                                            double targetAnchorDistance, double targetDistance,
                                            double configuredLeash, double configuredHardLimit,
                                            HumanTemperament temperament, SquadRole role,
                                            double threatPressure) {
        // A target that isn't visible, or a leash of zero or less, never breaks pursuit.
        if (!visibleTarget || configuredLeash <= 0.0D) return false;
        var leash = configuredLeash * pursuitLeashMultiplier(temperament, role);
        // The hard limit sits at least 4 units beyond the scaled leash, even when it is configured
        // lower.
        var hardLimit = Math.max(leash + 4.0D, configuredHardLimit);
        // Pursuit can only break when the target is more than 2 units farther from the anchor than
        // the NPC is, meaning it is leading the NPC outward.
        var outward = targetAnchorDistance > npcAnchorDistance + 2.0D;
        if (!outward) return false;
        if (npcAnchorDistance >= hardLimit) return true;
        if (npcAnchorDistance >= leash && targetDistance > 8.0D) return true;
        // At pressure 68 or more the effective leash shrinks to 82%: with leash 20, the NPC breaks
        // off at 16.4 from the anchor if the target is more than 10 away.
        return threatPressure >= 68.0D && npcAnchorDistance >= leash * 0.82D && targetDistance > 10.0D;
    }
}

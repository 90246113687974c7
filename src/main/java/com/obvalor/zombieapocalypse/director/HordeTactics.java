/*
 * Turns an infected entity's horde membership into a role and then into a block position to walk
 * toward. assignRole and refreshAdaptiveRole pick a HordeRole from the entity's class, the horde
 * profile and config settings. tacticalTarget, cooperativeTarget and probeTarget then place that
 * role around a shared target, and cooperativeTarget hands off to tacticalTarget when no usable
 * plan exists. Every random-looking choice is hashed from the entity UUID, so repeated calls with
 * the same entity and inputs return the same role and position. The class holds no state and reads
 * ApocalypseConfig.VALUES on each call.
 */
package com.obvalor.zombieapocalypse.director;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.entity.AbstractInfected;
import com.obvalor.zombieapocalypse.entity.BruteEntity;
import com.obvalor.zombieapocalypse.entity.LurkerEntity;
import com.obvalor.zombieapocalypse.entity.RunnerEntity;
import com.obvalor.zombieapocalypse.entity.ScreamerEntity;
import com.obvalor.zombieapocalypse.entity.TrackerEntity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;

public final class HordeTactics {
    private HordeTactics() {
    }

    /**
     * Checks run in priority order: a scout wave overrides everything, then fixed roles by entity
     * class, then adaptive overrides, and only then a weighted roll. A null profile is allowed and
     * means MIXED composition and RESTLESS temperament.
     */
    public static HordeRole assignRole(RoamingHordeRecord profile, AbstractInfected entity, boolean scoutWave) {
        if(scoutWave) {
            return HordeRole.SCOUT;
        }

        if(entity instanceof ScreamerEntity) {
            return HordeRole.SUPPORT;
        }
        if(entity instanceof TrackerEntity) {
            return HordeRole.SCOUT;
        }

        if(profile != null && ApocalypseConfig.VALUES.hordeAdaptiveTacticsEnabled.get()) {
            // The window is the configured minutes times 1200, so 5 minutes gives 6000, and it is
            // passed to pressurePointActive along with the confirmation count.
            long memory = ApocalypseConfig.VALUES.hordePressurePointMemoryMinutes.get() * 1200L;
            int needed = ApocalypseConfig.VALUES.hordePressurePointConfirmations.get();
            if(entity instanceof BruteEntity && profile.pressurePointActive(entity.m_9236_().m_46467_(), memory, needed)) {
                return HordeRole.BREACHER;
            }
            if(entity instanceof LurkerEntity && profile.adaptationTier() >= 1) {
                return stableSide(entity.m_20148_()) ? HordeRole.FLANK_LEFT : HordeRole.FLANK_RIGHT;
            }
        }

        HordeComposition composition = profile == null ? HordeComposition.MIXED : profile.composition();
        HordeTemperament temperament = profile == null ? HordeTemperament.RESTLESS : profile.temperament();
        // The roll mixes the entity UUID with the horde id, so one entity keeps the same roll
        // within one horde but may roll differently in another.
        double roll = stableUnit(entity.m_20148_(), profile == null ? null : profile.id());
        double scoutChance = 0.10;
        double flankChance = 0.26;
        double supportChance = 0.10;

        // Each composition replaces the default chances outright, while MIXED keeps 0.10, 0.26 and
        // 0.10.
        switch(composition) {
            case RUNNER_PACK -> { scoutChance = 0.30; flankChance = 0.46; supportChance = 0.04; }
            case TRACKER_BAND -> { scoutChance = 0.34; flankChance = 0.30; supportChance = 0.08; }
            case HEAVY_COLUMN -> { scoutChance = 0.04; flankChance = 0.16; supportChance = 0.08; }
            case SHRIEKER_CLUSTER -> { scoutChance = 0.08; flankChance = 0.20; supportChance = 0.24; }
            case WALKER_MASS -> { scoutChance = 0.05; flankChance = 0.24; supportChance = 0.08; }
            case MIXED -> { }
        }

        // Runners add 0.18 to scout odds on top of whatever the composition set.
        if(entity instanceof RunnerEntity) {
            scoutChance += 0.18;
        }
        if(temperament == HordeTemperament.PREDATORY) {
            scoutChance += 0.08; flankChance += 0.10;
        }
        if(temperament == HordeTemperament.DORMANT) {
            // A DORMANT horde shrinks scout and flank odds and moves weight to support.
            scoutChance *= 0.45; flankChance *= 0.72; supportChance += 0.08;
        }
        if(temperament == HordeTemperament.NOMADIC) {
            scoutChance += 0.06;
        }

        if(profile != null && ApocalypseConfig.VALUES.hordeAdaptiveTacticsEnabled.get()) {
            int adaptationTier = profile.adaptationTier();
            // Cohesion 68 gives a factor of 1.0 before Mth.m_14008_ with 0.42 and 1.28. Adaptation
            // tiers scale scout and flank further, so tier 2 multiplies flank by 1.24.
            double cohesionFactor = Mth.m_14008_(profile.cohesion() / 68.0, 0.42, 1.28);
            scoutChance *= cohesionFactor * (1.0 + adaptationTier * 0.07);
            flankChance *= cohesionFactor * (1.0 + adaptationTier * 0.12);
            supportChance *= Mth.m_14008_(cohesionFactor, 0.62, 1.20);
        }

        if(profile != null && ApocalypseConfig.VALUES.hordeCombatMemoryEnabled.get()) {
            double influence = ApocalypseConfig.VALUES.hordeCombatMemoryTacticalInfluence.get();
            double ranged = profile.combatMemoryRangedBias();
            double explosive = profile.combatMemoryExplosiveBias();
            double close = profile.combatMemoryCloseBias();
            // For example, influence 0.5 with ranged bias 1.0 and no explosive or close bias
            // multiplies scout by 1.325 and flank by 1.5.
            scoutChance *= 1.0 + influence * (ranged * 0.65 + explosive * 0.30);
            flankChance *= 1.0 + influence * (ranged * 1.0 + explosive * 0.95 + close * 0.45);
            supportChance *= 1.0 + influence * close * 0.35;
        }

        scoutChance = Mth.m_14008_(scoutChance, 0.0, 0.55);
        flankChance = Mth.m_14008_(flankChance, 0.0, 0.62);
        supportChance = Mth.m_14008_(supportChance, 0.0, 0.34);
        double total = scoutChance + flankChance + supportChance;
        // When the three chances add to more than 0.88 they are scaled to total exactly 0.88, so
        // their sum never exceeds 0.88 and higher rolls fall through to CORE. For example,
        // 0.55+0.62+0.34=1.51 scales each chance by about 0.583.
        if(total > 0.88) {
            double scale = 0.88 / total;
            scoutChance *= scale;
            flankChance *= scale;
            supportChance *= scale;
        }

        // The roll walks consecutive bands. With scout 0.10 and flank 0.26, a roll of 0.30 misses
        // scout, drops to 0.20 and lands in flank.
        if(roll < scoutChance) {
            return HordeRole.SCOUT;
        }
        roll -= scoutChance;
        if(roll < flankChance) {
            return stableSide(entity.m_20148_()) ? HordeRole.FLANK_LEFT : HordeRole.FLANK_RIGHT;
        }
        roll -= flankChance;
        if(roll < supportChance) {
            return HordeRole.SUPPORT;
        }
        return HordeRole.CORE;
    }


    /**
     * Re-evaluates only the adaptive overrides for an entity already in a horde. When tactics are
     * off or no override applies, it returns the entity's current hordeRole. Unlike assignRole, a
     * Brute without an active pressure point is set back to CORE, which undoes an earlier
     * BREACHER.
     */
    public static HordeRole refreshAdaptiveRole(RoamingHordeRecord profile, AbstractInfected entity) {
        if(profile == null || !ApocalypseConfig.VALUES.hordeAdaptiveTacticsEnabled.get()) {
            return entity.hordeRole();
        }
        if(entity instanceof ScreamerEntity) {
            return HordeRole.SUPPORT;
        }
        if(entity instanceof TrackerEntity) {
            return HordeRole.SCOUT;
        }
        long memory = ApocalypseConfig.VALUES.hordePressurePointMemoryMinutes.get() * 1200L;
        int needed = ApocalypseConfig.VALUES.hordePressurePointConfirmations.get();
        if(entity instanceof BruteEntity) {
            return profile.pressurePointActive(entity.m_9236_().m_46467_(), memory, needed) ? HordeRole.BREACHER : HordeRole.CORE;
        }
        if(entity instanceof LurkerEntity && profile.adaptationTier() >= 1) {
            return stableSide(entity.m_20148_()) ? HordeRole.FLANK_LEFT : HordeRole.FLANK_RIGHT;
        }
        return entity.hordeRole();
    }

    /**
     * Passes no horde profile, which skips every adaptive and combat-memory adjustment.
     */
    public static BlockPos tacticalTarget(AbstractInfected entity, BlockPos groupTarget, int normalSpread) {
        return tacticalTarget(entity, groupTarget, normalSpread, null);
    }

    public static BlockPos tacticalTarget(AbstractInfected entity, BlockPos baseTarget, int defaultRadius, RoamingHordeRecord profile) {
        // With formations disabled, every role just gets a UUID-based jitter of defaultRadius
        // around the target.
        if(!ApocalypseConfig.VALUES.hordeTacticalFormationEnabled.get()) {
            return spread(baseTarget, entity.m_20148_(), defaultRadius);
        }

        HordeRole role = entity.effectiveHordeRole();
        // The leader always holds the centre, whatever role it was assigned.
        if(entity.isHordeLeader()) {
            role = HordeRole.CORE;
        }

        // A loosely held horde (cohesion below 24) drops formation and scatters wider, so
        // defaultRadius 8 becomes 13, capped at 18. Breachers are exempt.
        if(profile != null && ApocalypseConfig.VALUES.hordeAdaptiveTacticsEnabled.get() && profile.cohesion() < 24 && role != HordeRole.BREACHER) {
            return spread(baseTarget, entity.m_20148_(), Math.min(18, defaultRadius + 5));
        }

        // A breacher heads straight to the remembered pressure point only while that point is
        // active and within 56 blocks horizontally of the base target. Otherwise it takes CORE
        // placement, and with no profile it keeps BREACHER and gets the tight spread below.
        if(role == HordeRole.BREACHER && profile != null) {
            long memoryTicks = ApocalypseConfig.VALUES.hordePressurePointMemoryMinutes.get() * 1200L;
            int confirmations = ApocalypseConfig.VALUES.hordePressurePointConfirmations.get();
            if(profile.pressurePointActive(entity.m_9236_().m_46467_(), memoryTicks, confirmations)) {
                double pressureDx = profile.pressurePointX() - (baseTarget.m_123341_() + 0.5);
                double pressureDz = profile.pressurePointZ() - (baseTarget.m_123343_() + 0.5);
                double distanceSqr = pressureDx * pressureDx + pressureDz * pressureDz;
                if(distanceSqr <= 56 * 56) {
                    return BlockPos.m_274561_(profile.pressurePointX(), baseTarget.m_123342_(), profile.pressurePointZ());
                }
            }
            role = HordeRole.CORE;
        }

        // (ux, uz) is the unit direction from the entity toward the target and (px, pz) is that
        // direction turned a quarter turn, so ux 1, uz 0 gives px 0, pz 1. An entity standing on
        // the target uses its UUID angle instead, so there is no division by zero.
        double dx = baseTarget.m_123341_() + 0.5 - entity.m_20185_();
        double dz = baseTarget.m_123343_() + 0.5 - entity.m_20189_();
        double length = Math.sqrt(dx * dx + dz * dz);
        if(length < 0.01) {
            double angle = stableAngle(entity.m_20148_());
            dx = Math.cos(angle);
            dz = Math.sin(angle);
            length = 1.0;
        }
        double ux = dx / length;
        double uz = dz / length;
        double px = -uz;
        double pz = ux;
        double flankRadius = ApocalypseConfig.VALUES.hordeTacticalFlankRadius.get();
        if(profile != null && ApocalypseConfig.VALUES.hordeAdaptiveTacticsEnabled.get()) {
            // Flank width grows 2.5 per adaptation tier, then scales with cohesion: cohesion 88
            // gives 0.72+0.4=1.12 before Mth.m_14008_ with 0.72 and 1.16. Combat memory then adds
            // influence times 10 times the larger of the ranged and explosive biases.
            flankRadius += profile.adaptationTier() * 2.5;
            flankRadius *= Mth.m_14008_(0.72 + profile.cohesion() / 220.0, 0.72, 1.16);
            if(ApocalypseConfig.VALUES.hordeCombatMemoryEnabled.get()) {
                double influence = ApocalypseConfig.VALUES.hordeCombatMemoryTacticalInfluence.get();
                flankRadius += influence * 10.0 * Math.max(profile.combatMemoryRangedBias(), profile.combatMemoryExplosiveBias());
            }
        }
        double targetX = baseTarget.m_123341_();
        double targetZ = baseTarget.m_123343_();

        switch(role) {
            case SCOUT -> {
                // Scouts sit 2 to 5 blocks to one side of the target, and the UUID fixes which
                // side.
                double offset = 2.0 + stableUnit(entity.m_20148_(), null) * 3.0;
                targetX += px * (stableSide(entity.m_20148_()) ? offset : -offset);
                targetZ += pz * (stableSide(entity.m_20148_()) ? offset : -offset);
            }
            // The left and right wings sit flankRadius to either side along the perpendicular.
            case FLANK_LEFT -> { targetX += px * flankRadius; targetZ += pz * flankRadius; }
            case FLANK_RIGHT -> { targetX -= px * flankRadius; targetZ -= pz * flankRadius; }
            case SUPPORT -> {
                // Support backs off toward the entity's side of the target by at least 7 blocks,
                // so flankRadius 12 gives 8.4, with up to 3 blocks of sideways jitter.
                double back = Math.max(7.0, flankRadius * 0.70);
                targetX -= ux * back;
                targetZ -= uz * back;
                double side = (stableUnit(entity.m_20148_(), null) - 0.5) * 6.0;
                targetX += px * side;
                targetZ += pz * side;
            }
            case VANGUARD -> {
                return spread(baseTarget, entity.m_20148_(), Math.min(defaultRadius, 3));
            }
            case CORE -> {
                // An adapted horde that remembers a threat shifts its core sideways, capped at 11
                // blocks. Wariness 60 with no memory bias gives 2.5+3.3=5.8 blocks.
                if(profile != null && ApocalypseConfig.VALUES.hordeAdaptiveTacticsEnabled.get() && profile.adaptationTier() >= 2 && profile.hasLastThreat()) {
                    double memoryBias = ApocalypseConfig.VALUES.hordeCombatMemoryEnabled.get() ? Math.max(profile.combatMemoryRangedBias(), profile.combatMemoryExplosiveBias()) * 3.0 : 0.0;
                    double offset = Math.min(11.0, 2.5 + profile.wariness() * 0.055 + memoryBias);
                    double side = stableSide(entity.m_20148_()) ? 1.0 : -1.0;
                    targetX += px * offset * side;
                    targetZ += pz * offset * side;
                    return spread(BlockPos.m_274561_(targetX, baseTarget.m_123342_(), targetZ), entity.m_20148_(), Math.min(defaultRadius, 4));
                }
                return spread(baseTarget, entity.m_20148_(), Math.min(defaultRadius, 5));
            }
            // This case is reached only with a null profile, because with a profile the code above
            // either returns or turns a breacher into CORE.
            case BREACHER -> {
                return spread(baseTarget, entity.m_20148_(), Math.min(defaultRadius, 3));
            }
        }

        // Scout, flank and support end up here, while the other roles return from inside their
        // cases.
        return BlockPos.m_274561_(targetX, baseTarget.m_123342_(), targetZ);
    }

    /**
     * Converts a committed per-horde siege pressure plan into a concrete individual target.
     * Scouts probe wide, flankers split into wings, Support and Core hang back behind the anchor,
     * and Breachers converge on the anchor itself.
     */
    public static BlockPos cooperativeTarget(AbstractInfected entity, BlockPos baseTarget, int defaultRadius, RoamingHordeRecord profile, HordeCooperationPlan plan) {
        // With no active plan, or with the feature off, placement is the same as tacticalTarget.
        if(plan == null || !plan.active() || !ApocalypseConfig.VALUES.cooperativeSiegeRolesEnabled.get()) {
            return tacticalTarget(entity, baseTarget, defaultRadius, profile);
        }

        HordeRole role = entity.effectiveHordeRole();
        BlockPos anchor = plan.anchor();
        // A per-entity pressure anchor from the plan takes precedence over the shared anchor, and
        // if both are null the plan is ignored.
        BlockPos personalAnchor = plan.pressureAnchor(entity.m_20148_(), role);
        anchor = personalAnchor == null ? anchor : personalAnchor;
        if(anchor == null) {
            return tacticalTarget(entity, baseTarget, defaultRadius, profile);
        }

        // Here the axis runs from the anchor toward the objective, so backing off means moving
        // away from the objective. If anchor and objective coincide, it uses the entity's bearing
        // to the objective, then the UUID angle.
        BlockPos objective = plan.objective() == null ? baseTarget : plan.objective();
        double dx = objective.m_123341_() + 0.5 - (anchor.m_123341_() + 0.5);
        double dz = objective.m_123343_() + 0.5 - (anchor.m_123343_() + 0.5);
        double length = Math.sqrt(dx * dx + dz * dz);
        if(length < 0.01) {
            dx = objective.m_123341_() + 0.5 - entity.m_20185_();
            dz = objective.m_123343_() + 0.5 - entity.m_20189_();
            length = Math.sqrt(dx * dx + dz * dz);
        }
        if(length < 0.01) {
            double angle = stableAngle(entity.m_20148_());
            dx = Math.cos(angle); dz = Math.sin(angle); length = 1.0;
        }
        double ux = dx / length;
        double uz = dz / length;
        double px = -uz;
        double pz = ux;
        double intensity = plan.intensity();
        // Intensity scales flank width from 0.72 of its base at intensity 0 to the full width at
        // 1, so 0.5 gives 0.86.
        double flank = ApocalypseConfig.VALUES.hordeTacticalFlankRadius.get() * ApocalypseConfig.VALUES.siegeFlankRadiusMultiplier.get() * (0.72 + 0.28 * intensity);
        int spread = ApocalypseConfig.VALUES.siegePressureSpread.get();
        double targetX = anchor.m_123341_();
        double targetZ = anchor.m_123343_();

        switch(role) {
            // Scouts probe wide to one side and edge past the anchor toward the objective, by 2
            // blocks at intensity 0 up to 5.5 at intensity 1.
            case SCOUT -> {
                double probe = flank * ApocalypseConfig.VALUES.siegeScoutProbeMultiplier.get();
                double side = stableSide(entity.m_20148_()) ? 1.0 : -1.0;
                targetX += px * probe * side;
                targetZ += pz * probe * side;
                targetX += ux * (2.0 + intensity * 3.5);
                targetZ += uz * (2.0 + intensity * 3.5);
            }
            case FLANK_LEFT -> {
                // Each wing sits flank to its side and presses 1.5 to 3.5 blocks forward as
                // intensity rises.
                targetX += px * flank;
                targetZ += pz * flank;
                targetX += ux * (1.5 + intensity * 2.0);
                targetZ += uz * (1.5 + intensity * 2.0);
            }
            case FLANK_RIGHT -> {
                targetX -= px * flank;
                targetZ -= pz * flank;
                targetX += ux * (1.5 + intensity * 2.0);
                targetZ += uz * (1.5 + intensity * 2.0);
            }
            case SUPPORT -> {
                double back = ApocalypseConfig.VALUES.siegeSupportBackoff.get();
                targetX -= ux * back;
                targetZ -= uz * back;
                double side = (stableUnit(entity.m_20148_(), null) - 0.5) * Math.min(8.0, flank * 0.55);
                targetX += px * side;
                targetZ += pz * side;
            }
            case VANGUARD -> {
                // Vanguard stands just behind the anchor, 3.1 blocks back at intensity 0 and 1.6
                // at intensity 1. Its sideways jitter band is at least 2 blocks wide.
                targetX -= ux * (1.6 + (1.0 - intensity) * 1.5);
                targetZ -= uz * (1.6 + (1.0 - intensity) * 1.5);
                double side = (stableUnit(entity.m_20148_(), null) - 0.5) * Math.max(2.0, spread);
                targetX += px * side;
                targetZ += pz * side;
            }
            case CORE -> {
                // Core backs off 4.2 blocks at intensity 0 and 2.2 at intensity 1, then spreads by
                // the siege spread.
                double back = 2.2 + (1.0 - intensity) * 2.0;
                targetX -= ux * back;
                targetZ -= uz * back;
                return spread(BlockPos.m_274561_(targetX, anchor.m_123342_(), targetZ), entity.m_20148_(), spread);
            }
            case BREACHER -> {
                // Breachers stay on the anchor with at most one block of jitter, and a spread of 0
                // or less returns the anchor exactly.
                return spread(anchor, entity.m_20148_(), Math.min(1, spread));
            }
        }

        return BlockPos.m_274561_(targetX, anchor.m_123342_(), targetZ);
    }

    /**
     * Picks a sideways offset from the current target. The side alternates with each attempt and
     * the offset widens after the second attempt, capped by role.
     */
    public static BlockPos probeTarget(AbstractInfected entity, BlockPos original, int attempt) {
        if(!ApocalypseConfig.VALUES.hordeTacticalFormationEnabled.get()) {
            return original;
        }

        // The sideways axis is perpendicular to the line from the entity to the original target.
        // If the entity stands on the target there is no such line, so the target is returned
        // unchanged.
        double dx = original.m_123341_() + 0.5 - entity.m_20185_();
        double dz = original.m_123343_() + 0.5 - entity.m_20189_();
        double length = Math.sqrt(dx * dx + dz * dz);
        if(length < 0.01) {
            return original;
        }

        double px = -dz / length;
        double pz = dx / length;
        // For an entity whose stableSide is true, even attempts go to the positive side and odd
        // attempts to the negative side; other entities do the reverse.
        boolean side = (attempt + (stableSide(entity.m_20148_()) ? 0 : 1)) % 2 == 0;
        double sign = side ? 1.0 : -1.0;
        HordeRole role = entity.effectiveHordeRole();
        double baseOffset = role == HordeRole.BREACHER ? 2.0 : role == HordeRole.VANGUARD ? 4.0 : 7.0;
        double maxOffset = role == HordeRole.BREACHER ? 5.0 : role == HordeRole.VANGUARD ? 10.0 : 18.0;
        // For a role other than breacher or vanguard, attempts 0 to 2 use 7 blocks and attempt 4
        // uses 12. Attempt 7 would reach 19.5 but is capped at 18.
        double offset = Math.min(maxOffset, baseOffset + Math.max(0, attempt - 2) * 2.5);

        return BlockPos.m_274561_(
            original.m_123341_() + px * offset * sign,
            original.m_123342_(),
            original.m_123343_() + pz * offset * sign
        );
    }

    /**
     * Gives each UUID a fixed offset in x and z within -radius..radius, so radius 3 gives span 7
     * and offsets from -3 to 3. floorMod keeps negative hashes in range, and z uses the hash
     * rotated 13 bits so x and z differ. A radius of 0 or less returns the target itself.
     */
    private static BlockPos spread(BlockPos target, UUID uuid, int radius) {
        if(radius <= 0) {
            return target;
        }
        int span = radius * 2 + 1;
        int hash = uuid.hashCode();
        int x = Math.floorMod(hash, span) - radius;
        int z = Math.floorMod(Integer.rotateLeft(hash, 13), span) - radius;
        return target.m_7918_(x, 0, z);
    }

    /**
     * Maps a UUID, optionally mixed with a second one, to a repeatable value from 0 to 1. The
     * shifts and multiply spread the input bits across the word, and masking the sign bit leaves
     * 0..Long.MAX_VALUE before the division.
     */
    private static double stableUnit(UUID uuid, UUID extra) {
        long bits = uuid.getMostSignificantBits() ^ Long.rotateLeft(uuid.getLeastSignificantBits(), 17);
        if(extra != null) {
            bits ^= Long.rotateLeft(extra.getMostSignificantBits(), 29) ^ extra.getLeastSignificantBits();
        }
        bits ^= bits >>> 33;
        bits *= 0xff51afd7ed558ccdL;
        bits ^= bits >>> 33;
        long positive = bits & Long.MAX_VALUE;
        return positive / (double) Long.MAX_VALUE;
    }

    /**
     * True when the UUID's lowest bit is 0. It is used wherever an entity must pick the same side
     * every time.
     */
    private static boolean stableSide(UUID uuid) {
        return (uuid.getLeastSignificantBits() & 1L) == 0L;
    }

    /**
     * A fixed heading from 0 to 2π, used when no direction can be computed.
     */
    private static double stableAngle(UUID uuid) {
        return stableUnit(uuid, null) * Math.PI * 2.0;
    }
}

/*
 * Picks which infected variant to spawn near a position. It builds six special weights (brute,
 * screamer, runner, lurker, armored, tracker). Each starts at its configured chance once day or
 * apocalypse level unlocks it. It is then multiplied by the global, roaming-horde, scout-wave,
 * local-threat, wound, hotspot, crisis and cave factors. Variants already at their local cap near
 * the origin are zeroed, and the total is scaled down to the special-fraction cap. One random roll
 * walks the cumulative weights, anything left over yields a walker, and the created entity is
 * returned without being placed.
 */
package com.obvalor.zombieapocalypse.director;

import com.obvalor.zombieapocalypse.apocalypse.ApocalypseSavedData;
import com.obvalor.zombieapocalypse.balance.BalanceTuningPolicy;
import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.core.ApocalypseGameRules;
import com.obvalor.zombieapocalypse.core.ModEntities;
import com.obvalor.zombieapocalypse.core.PlayerApocalypseRules;
import com.obvalor.zombieapocalypse.crisis.CrisisEventManager;
import com.obvalor.zombieapocalypse.entity.AbstractInfected;
import com.obvalor.zombieapocalypse.entity.ArmoredInfectedEntity;
import com.obvalor.zombieapocalypse.entity.BruteEntity;
import com.obvalor.zombieapocalypse.entity.LurkerEntity;
import com.obvalor.zombieapocalypse.entity.RunnerEntity;
import com.obvalor.zombieapocalypse.entity.ScreamerEntity;
import com.obvalor.zombieapocalypse.entity.TrackerEntity;
import com.obvalor.zombieapocalypse.infestation.InfestationHotspotManager;
import com.obvalor.zombieapocalypse.threat.LocalThreatManager;
import com.obvalor.zombieapocalypse.wound.PlayerWoundData;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

final class InfectedCompositionSelector {

  private InfectedCompositionSelector() {}

  /**
   * Returns whatever the chosen type's factory call gives, which the annotation allows to be null.
   * allowSpecial gates only brutes, screamers, lurkers and trackers, so runners and armored
   * infected can still appear when it is false. focus, when given, replaces origin for the threat,
   * wound, hotspot and crisis lookups, while cave detection and the local caps keep using origin.
   */
  @Nullable
  static AbstractInfected create(
      ServerLevel level,
      ApocalypseSavedData data,
      boolean allowSpecial,
      BlockPos origin,
      @Nullable BlockPos focus,
      @Nullable RoamingHordeRecord roamingProfile,
      boolean scoutWave) {
    // Progression ramp capped at 1.0: progression 7 at level id 0 gives 0.5, while level id 4 adds
    // 0.6 and saturates the cap. Brutes and screamers use scale directly; the other four floor it
    // at 0.25 to 0.32, so they stay possible early on.
    double scale = Math.min(1.0, data.progression() / 14.0 + data.level().id() * 0.15);
    boolean bruteUnlocked =
        data.day() >= ApocalypseConfig.VALUES.bruteMinimumDay.get()
            || data.level().id() >= 5;
    boolean screamerUnlocked = data.day() >= 8 || data.level().id() >= 3;
    boolean runnerUnlocked = data.day() >= 4 || data.level().id() >= 2;
    // Computed once and reused: it unlocks lurkers regardless of day or level and later reshapes
    // every weight.
    boolean caveEnvironment = DirectorSpawnLocator.isCavePosition(level, origin);
    boolean lurkerUnlocked =
        caveEnvironment
            || data.day() >= ApocalypseConfig.VALUES.lurkerMinimumDay.get()
            || data.level().id() >= 2;
    boolean armoredUnlocked =
        data.day() >= ApocalypseConfig.VALUES.armoredMinimumDay.get()
            || data.level().id() >= 3;
    boolean trackerUnlocked =
        data.day() >= ApocalypseConfig.VALUES.trackerMinimumDay.get()
            || data.level().id() >= 3;
    double brute =
        allowSpecial && ApocalypseGameRules.brutesEnabled() && bruteUnlocked
            ? ApocalypseConfig.VALUES.bruteSpawnChance.get() * scale
            : 0.0;
    double screamer =
        allowSpecial && ApocalypseGameRules.screamersEnabled() && screamerUnlocked
            ? ApocalypseConfig.VALUES.screamerSpawnChance.get() * scale
            : 0.0;
    double runner =
        ApocalypseGameRules.runnersEnabled() && runnerUnlocked
            ? ApocalypseConfig.VALUES.runnerSpawnChance.get() * Math.max(0.25, scale)
            : 0.0;
    double lurker =
        allowSpecial && ApocalypseGameRules.lurkersEnabled() && lurkerUnlocked
            ? ApocalypseConfig.VALUES.lurkerSpawnChance.get() * Math.max(0.32, scale)
            : 0.0;
    double armored =
        ApocalypseGameRules.armoredInfectedEnabled() && armoredUnlocked
            ? ApocalypseConfig.VALUES.armoredSpawnChance.get() * Math.max(0.30, scale)
            : 0.0;
    double tracker =
        allowSpecial && ApocalypseConfig.VALUES.enableTrackers.get() && trackerUnlocked
            ? ApocalypseConfig.VALUES.trackerSpawnChance.get() * Math.max(0.30, scale)
            : 0.0;
    // The global frequency multiplier hits all six weights before any situational factor,
    // including runners and armored that allowSpecial does not gate.
    double specialMultiplier =
        ApocalypseConfig.VALUES.specialSpawnFrequencyMultiplier.get();
    brute *= specialMultiplier;
    screamer *= specialMultiplier;
    runner *= specialMultiplier;
    lurker *= specialMultiplier;
    armored *= specialMultiplier;
    tracker *= specialMultiplier;
    // Roaming hordes apply their composition multipliers first, then a temperament tweak;
    // temperaments not listed leave the weights unchanged.
    if (roamingProfile != null) {
      HordeComposition composition = roamingProfile.composition();
      runner *= composition.runnerMultiplier();
      brute *= composition.bruteMultiplier();
      screamer *= composition.screamerMultiplier();
      lurker *= composition.lurkerMultiplier();
      armored *= composition.armoredMultiplier();
      tracker *= composition.trackerMultiplier();

      switch (roamingProfile.temperament()) {
        case DORMANT -> {
          runner *= 0.72;
          screamer *= 0.82;
          lurker *= 1.24;
        }
        case RESTLESS -> {
          runner *= 1.16;
          screamer *= 1.12;
        }
        case PREDATORY -> {
          runner *= 1.12;
          tracker *= 1.28;
          screamer *= 1.06;
        }
        case NOMADIC -> {
          runner *= 1.22;
          armored *= 0.92;
          lurker *= 0.82;
        }
        default -> {
        }
      }
    }

    // Scout waves favour fast variants: runners and trackers more than double, while the heavier
    // types drop to between 8% and 30% of their weight.
    if (scoutWave) {
      runner *= 2.35;
      tracker *= 2.75;
      screamer *= 0.30;
      brute *= 0.08;
      armored *= 0.25;
      lurker *= 0.12;
    }

    BlockPos pressurePos = focus != null ? focus : origin;
    LocalThreatManager pressureManager = LocalThreatManager.get(level);
    double threatHere = pressureManager.getThreat(level, pressurePos);
    // Threat normalised to 0..1, with the divisor floored at 1 so a zero or tiny config value
    // cannot divide by zero. Example: threat 50 with maxLocalThreat 200 gives 0.25, so runners get
    // 1.07 times (0.72 + 0.28 × territory), which is 1.07 overall when territory is 1.
    double threatNorm =
        Math.min(
            1.0, threatHere / Math.max(1.0D, ApocalypseConfig.VALUES.maxLocalThreat.get()));
    double territory = pressureManager.spawnPressureMultiplier(level, pressurePos);
    runner *= (1.0 + threatNorm * 0.28) * (0.72 + territory * 0.28);
    screamer *= (1.0 + threatNorm * 0.42) * (0.65 + territory * 0.35);
    brute *= (1.0 + threatNorm * 0.12) * (0.80 + territory * 0.20);
    armored *= (1.0 + threatNorm * 0.16) * (0.78 + territory * 0.22);
    // Lurkers ignore threat; the m_46462_ check picks 1.12 or 0.92 here and also boosts runners
    // and screamers again after the caps.
    lurker *= (level.m_46462_() ? 1.12 : 0.92) * (0.76 + territory * 0.24);
    // Checked only when injuries are enabled. Distance is compared squared against 112 squared,
    // which avoids a square root. A single bleeding, non-harmless player passing the m_6084_ check
    // lifts trackers to 1.65 times; otherwise they drop to 0.88.
    boolean bleedingSurvivorNearby =
        ApocalypseGameRules.injuriesMedicineEnabled()
            && level.m_6907_().stream()
                .anyMatch(player -> player.m_6084_()
                    && !PlayerApocalypseRules.isHarmless(player)
                    && player.m_20183_().m_123331_(pressurePos) <= 112.0D * 112.0D
                    && PlayerWoundData.read(player).bleedingSeverity() > 0);
    tracker *= (1.0 + threatNorm * 0.18) * (bleedingSurvivorNearby ? 1.65 : 0.88);
    lurker *= InfestationHotspotManager.lurkerWeightMultiplier(level, pressurePos);
    tracker *= InfestationHotspotManager.trackerWeightMultiplier(level, pressurePos);
    // The crisis factor scales all six weights alike, so it changes how often specials appear but
    // not their mix.
    double crisisSpecial = CrisisEventManager.specialWeightMultiplier(level, pressurePos);
    brute *= crisisSpecial;
    screamer *= crisisSpecial;
    runner *= crisisSpecial;
    lurker *= crisisSpecial;
    armored *= crisisSpecial;
    tracker *= crisisSpecial;

    // Counts infected in the box around origin grown by 72. Each entity counts once, under the
    // first class it matches in the chain, and infected of none of these classes are not counted.
    int localRunners = 0;
    int localScreamers = 0;
    int localBrutes = 0;
    int localLurkers = 0;
    int localArmored = 0;
    int localTrackers = 0;
    for (AbstractInfected nearby :
        level.m_45976_(AbstractInfected.class, new AABB(origin).m_82400_(72.0))) {
      if (nearby instanceof RunnerEntity) {
        localRunners++;
      } else if (nearby instanceof ScreamerEntity) {
        localScreamers++;
      } else if (nearby instanceof BruteEntity) {
        localBrutes++;
      } else if (nearby instanceof LurkerEntity) {
        localLurkers++;
      } else if (nearby instanceof ArmoredInfectedEntity) {
        localArmored++;
      } else if (nearby instanceof TrackerEntity) {
        localTrackers++;
      }
    }
    // Reaching a configured local cap zeroes that variant outright, so no later multiplier can
    // bring it back.
    if (localRunners >= ApocalypseConfig.VALUES.maxLocalRunners.get()) {
      runner = 0.0;
    }
    if (localScreamers >= ApocalypseConfig.VALUES.maxLocalScreamers.get()) {
      screamer = 0.0;
    }
    if (localBrutes >= ApocalypseConfig.VALUES.maxLocalBrutes.get()) {
      brute = 0.0;
    }
    if (localLurkers >= ApocalypseConfig.VALUES.maxLocalLurkers.get()) {
      lurker = 0.0;
    }
    if (localArmored >= ApocalypseConfig.VALUES.maxLocalArmored.get()) {
      armored = 0.0;
    }
    if (localTrackers >= ApocalypseConfig.VALUES.maxLocalTrackers.get()) {
      tracker = 0.0;
    }

    if (level.m_46462_()) {
      runner *= 1.25;
      screamer *= 1.10;
    }
    // Caves heavily favour lurkers and cut every other special to between 35% and 55%.
    if (caveEnvironment) {
      lurker *= 3.50;
      runner *= 0.38;
      screamer *= 0.35;
      brute *= 0.40;
      armored *= 0.55;
      tracker *= 0.45;
    }

    // Clamping at zero keeps a negative factor from a config value or helper from shifting the
    // cumulative roll below.
    brute = Math.max(0.0, brute);
    screamer = Math.max(0.0, screamer);
    runner = Math.max(0.0, runner);
    lurker = Math.max(0.0, lurker);
    armored = Math.max(0.0, armored);
    tracker = Math.max(0.0, tracker);
    double specialTotal = brute + screamer + runner + lurker + armored + tracker;
    // Scout waves use their own cap. When specialWeightScale returns below 1, all six weights
    // shrink by the same factor, so their ratios are kept.
    double maxSpecialFraction =
        BalanceTuningPolicy.specialFractionCap(
            scoutWave,
            ApocalypseConfig.VALUES.maxSpecialSpawnFraction.get(),
            ApocalypseConfig.VALUES.scoutWaveSpecialSpawnFraction.get());
    double scaleDown =
        BalanceTuningPolicy.specialWeightScale(specialTotal, maxSpecialFraction);
    if (scaleDown < 1.0) {
      brute *= scaleDown;
      screamer *= scaleDown;
      runner *= scaleDown;
      lurker *= scaleDown;
      armored *= scaleDown;
      tracker *= scaleDown;
    }

    // Cumulative selection: the roll is tested against each weight in turn, and that weight is
    // subtracted when it misses. Example: with brute 0.05 and screamer 0.03, a roll of 0.06 misses
    // brute, leaves 0.01, and picks screamer. Whatever part of the roll range the six weights
    // leave uncovered becomes a walker.
    double roll = level.m_213780_().m_188500_();
    EntityType<? extends AbstractInfected> type;
    if (roll < brute) {
      type = ModEntities.BRUTE.get();
    } else if ((roll -= brute) < screamer) {
      type = ModEntities.SCREAMER.get();
    } else if ((roll -= screamer) < runner) {
      type = ModEntities.RUNNER.get();
    } else if ((roll -= runner) < lurker) {
      type = ModEntities.LURKER.get();
    } else if ((roll -= lurker) < armored) {
      type = ModEntities.ARMORED_INFECTED.get();
    } else if ((roll -= armored) < tracker) {
      type = ModEntities.TRACKER.get();
    } else {
      type = ModEntities.WALKER.get();
    }
    return type.m_20615_(level);
  }
}

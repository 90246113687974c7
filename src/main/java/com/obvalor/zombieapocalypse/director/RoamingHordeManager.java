/*
 * Keeps persistent hordes as saved records on each server level and moves them as a coarse
 * simulation while no player is close enough to see them. A horde is created near a player by
 * taking bodies out of the regional population pool. On each simulation interval, `tick` moves the
 * horde, picks its next destination or rest, grows it by recruitment or splits it, may disperse it
 * back into the pool, and asks the director to spawn real entities once a participating player is
 * near. Noise events and combat callbacks from spawned members change a record's target, history
 * and retreat state. Radio and debug queries only read the records. Every change to a record is
 * saved only after `changed()` is called on the shared saved data, so each mutating path calls it.
 */
package com.obvalor.zombieapocalypse.director;

import com.obvalor.zombieapocalypse.apocalypse.ApocalypseSavedData;
import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.core.ApocalypseGameRules;
import com.obvalor.zombieapocalypse.core.PlayerApocalypseRules;
import com.obvalor.zombieapocalypse.entity.AbstractInfected;
import com.obvalor.zombieapocalypse.entity.BruteEntity;
import com.obvalor.zombieapocalypse.entity.ScreamerEntity;
import com.obvalor.zombieapocalypse.entity.TrackerEntity;
import com.obvalor.zombieapocalypse.infestation.RegionalActivitySavedData;
import com.obvalor.zombieapocalypse.infestation.RegionalInfestationManager;
import com.obvalor.zombieapocalypse.infestation.RegionalInfestationSavedData;
import com.obvalor.zombieapocalypse.infestation.RegionalPopulationSavedData;
import com.obvalor.zombieapocalypse.migration.HordeTrailSavedData;
import com.obvalor.zombieapocalypse.migration.MigrationCorridorSavedData;
import com.obvalor.zombieapocalypse.noise.NoiseEvent;
import com.obvalor.zombieapocalypse.survivor.SurvivorFootprintSavedData;
import com.obvalor.zombieapocalypse.territory.TerritorialDynamicsManager;
import com.obvalor.zombieapocalypse.worldevent.EmergentWorldEventManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.border.WorldBorder;

/**
 * Holds static entry points only. All horde state lives in the per-level saved data that these
 * methods read and write.
 */
public final class RoamingHordeManager {
  private RoamingHordeManager() {}

  /**
   * Returns false without side effects when the game rule is off, the horde cap is reached or the
   * regional pool cannot supply enough bodies. Otherwise it stores one new migrating record
   * somewhere on a ring around the player, aimed near the player.
   */
  public static boolean seedTowardPlayer(ServerPlayer player, ApocalypseSavedData apocalypse) {
    if (!ApocalypseGameRules.persistentHordesEnabled()) return false;
    ServerLevel level = player.m_284548_();
    RoamingHordeSavedData data = RoamingHordeSavedData.get(level);
    int max = ApocalypseConfig.VALUES.maxPersistentHordes.get();
    if (max <= 0 || data.size() >= max) return false;

    int min = ApocalypseConfig.VALUES.roamingHordeMinPopulation.get();
    int maxPop = Math.max(min, ApocalypseConfig.VALUES.roamingHordeMaxPopulation.get());
    int base = Mth.m_216271_(level.m_213780_(), min, maxPop);
    // Growth by day is zero on day one and grows linearly after that. Example: day 5 with a daily
    // growth of 2.0 gives a factor of max(0.1, 1.1) = 1.1, so floor(4 × 1.1) = 4 extra bodies.
    int dayGrowth = (int) Math.floor(Math.max(0, apocalypse.day() - 1) * Math.max(0.1D, ApocalypseConfig.VALUES.hordeDailyGrowth.get() * 0.55D));
    int levelGrowth = apocalypse.level().id();
    // Example: base 10 + day growth 4 + level id 2 = 16, times a size multiplier of 1.5, gives 24.
    // The result never drops below 2.
    int population = Math.max(2, (int) Math.round((base + dayGrowth + levelGrowth) * ApocalypseConfig.VALUES.hordeSizeMultiplier.get()));

    int materialize = ApocalypseConfig.VALUES.roamingHordeMaterializeDistance.get();
    // The inner radius is at least 128 blocks beyond the materialize distance, so a fresh horde
    // starts out of body range unless the border pulls it in. Example: materialize 96 gives min
    // max(224, 420) = 420 and max max(580, 432) = 580.
    double minDistance = Math.max(materialize + 128.0D, 420.0D);
    double maxDistance = Math.max(minDistance + 160.0D, materialize * 4.5D);
    double angle = level.m_213780_().m_188500_() * Math.PI * 2.0D;
    double distance = Mth.m_14139_(level.m_213780_().m_188500_(), minDistance, maxDistance);
    double x = player.m_20185_() + Math.cos(angle) * distance;
    double z = player.m_20189_() + Math.sin(angle) * distance;

    // The border bounds are pulled in by one block on each side. The `minX <= maxX` guards skip
    // the adjustment when the border is narrower than that inset.
    WorldBorder border = level.m_6857_();
    double minX = border.m_61955_() + 1.0D;
    double maxX = border.m_61957_() - 1.0D;
    double minZ = border.m_61956_() + 1.0D;
    double maxZ = border.m_61958_() - 1.0D;
    if (minX <= maxX) x = Mth.m_14008_(x, minX, maxX);
    if (minZ <= maxZ) z = Mth.m_14008_(z, minZ, maxZ);

    // The target is offset on each axis by (draw − 0.5) × 80 around the player. A draw of 0.9 adds
    // 32 blocks.
    double targetJitter = 80.0D;
    double tx = player.m_20185_() + (level.m_213780_().m_188500_() - 0.5D) * targetJitter;
    double tz = player.m_20189_() + (level.m_213780_().m_188500_() - 0.5D) * targetJitter;
    if (minX <= maxX) tx = Mth.m_14008_(tx, minX, maxX);
    if (minZ <= maxZ) tz = Mth.m_14008_(tz, minZ, maxZ);

    long now = level.m_46467_();
    // The seed position takes the player's height, because the record keeps only x and z.
    BlockPos seededAt = BlockPos.m_274561_(x, player.m_20183_().m_123342_(), z);
    // The withdrawal can return fewer bodies than requested, and the horde is built from the count
    // actually reserved.
    int reservedPopulation = RegionalPopulationSavedData.get(level).withdrawUpTo(level, seededAt, population);
    // A partial withdrawal below the configured minimum, or below the requested population when
    // that is smaller, is undone in full before giving up, so a failed seed leaves the regional
    // pool exactly as it was.
    if (reservedPopulation < Math.min(min, population)) {
      RegionalPopulationSavedData.get(level).returnBodies(level, seededAt, reservedPopulation);
      return false;
    }
    RoamingHordeRecord record = new RoamingHordeRecord(UUID.randomUUID(), x, z, tx, tz, reservedPopulation, RoamingHordeState.MIGRATING, now, now);
    data.put(record);
    // Infestation and territory are told about the reserved count, not the requested population.
    RegionalInfestationManager.recordHordePassage(level, seededAt, reservedPopulation);
    TerritorialDynamicsManager.recordHordePresence(level, seededAt, reservedPopulation, false);
    return true;
  }

  /**
   * World events are ticked before the game-rule check, so they still run when persistent hordes
   * are disabled. Per-record work is throttled by the simulation interval, and merging runs once
   * after the loop.
   */
  public static void tick(ServerLevel level, ZombieDirector director) {
    EmergentWorldEventManager.tick(level, director);
    if (!ApocalypseGameRules.persistentHordesEnabled()) return;
    RoamingHordeSavedData data = RoamingHordeSavedData.get(level);
    if (data.size() == 0) return;

    long now = level.m_46467_();
    // The config value is in seconds and is converted to game ticks at 20 per second.
    long interval = ApocalypseConfig.VALUES.roamingHordeSimulationIntervalSeconds.get() * 20L;
    double speed = ApocalypseConfig.VALUES.roamingHordeTravelBlocksPerMinute.get();
    boolean changed = false;

    for (RoamingHordeRecord horde : data.all()) {
      // Sanitizing and border clamping run on every record on every tick, even for records the
      // interval check below skips.
      if (horde.sanitizeHistoricalTimes(now)) changed = true;
      if (clampToWorldBorder(level, horde)) changed = true;
      boolean loadedIdentity = director.hasLoadedHorde(horde.id());
      // Empty records are skipped unless the director still has their entities loaded. Those still
      // need syncing, so a loaded horde whose abstract population is zero is not skipped.
      if ((horde.population() <= 0 && !loadedIdentity) || now - horde.lastUpdateGameTime() < interval) continue;
      // While its entities are loaded, the director owns the horde's position. The record is only
      // synced from it, reported to territory and checked for materializing its remaining abstract
      // bodies. Movement, ecology and dispersal are skipped.
      if (loadedIdentity) {
        if (director.syncRoamingRecordFromLoaded(level, horde, now)) changed = true;
        // Mass counts abstract and loaded bodies, with a floor of 1. Example: population 0 with 12
        // loaded members gives 12; both zero gives 1.
        int territorialMass = Math.max(1, horde.population() + director.loadedHordeMemberCount(horde.id()));
        TerritorialDynamicsManager.recordHordePresence(level, horde.approximatePos(level.m_5736_()), territorialMass, horde.resting(now));
        if (horde.population() > 0) maybeMaterialize(level, director, data, horde, now);
        continue;
      }

      // A new survivor lead can end a rest and retarget to INVESTIGATING, so this runs before the
      // rest check below.
      changed |= evaluateSurvivorFootprint(level, horde, now);
      // A horde still inside its rest window is simulated, counts as present and resting, and runs
      // ecology and materialization, but skips the movement, trail and dispersal steps that
      // follow.
      if (horde.state() == RoamingHordeState.RESTING) {
        if (horde.resting(now)) {
          horde.simulateTo(now, speed);
          TerritorialDynamicsManager.recordHordePresence(level, horde.approximatePos(level.m_5736_()), horde.population(), true);
          changed |= simulateEcology(level, director, data, horde, now);
          maybeMaterialize(level, director, data, horde, now);
          changed = true;
          continue;
        }
        // When the rest window has run out, the departure is recorded at the rest site before the
        // next destination is picked. The horde then falls through and moves in this same tick.
        BlockPos restPos = horde.approximatePos(level.m_5736_());
        TerritorialDynamicsManager.recordDeparture(level, restPos, horde.population());
        horde.endRest(now);
        chooseNextDestination(level, horde, now);
        changed = true;
      }

      // Region keys before and after the move detect a region crossing. The crossing alone drives
      // the infestation, corridor and territory updates.
      BlockPos beforeMove = horde.approximatePos(level.m_5736_());
      long beforeRegion = RegionalInfestationSavedData.regionKey(beforeMove);
      double behaviorSpeed = speed;
      if (ApocalypseConfig.VALUES.hordeBehaviorExpansionEnabled.get()) {
        // With behaviour expansion on, travel speed is scaled by a day or night multiplier chosen
        // by the level's time of day.
        behaviorSpeed *= HordeBehaviorPolicy.timeOfDayTravelMultiplier(
            level.m_46468_(),
            ApocalypseConfig.VALUES.roamingHordeDayTravelMultiplier.get(),
            ApocalypseConfig.VALUES.roamingHordeNightTravelMultiplier.get());
      }
      horde.simulateTo(now, behaviorSpeed);
      changed = true;
      BlockPos afterMove = horde.approximatePos(level.m_5736_());
      // The trail is recorded on every move, whether or not a region boundary was crossed.
      HordeTrailSavedData.get(level).recordPassage(level, beforeMove, afterMove, horde.population(), horde.id());
      if (beforeRegion != RegionalInfestationSavedData.regionKey(afterMove)) {
        RegionalInfestationManager.recordHordePassage(level, afterMove, horde.population());
        MigrationCorridorSavedData.get(level).recordPassage(level, beforeMove, afterMove, horde.population());
        TerritorialDynamicsManager.recordDeparture(level, beforeMove, horde.population());
        TerritorialDynamicsManager.recordHordePresence(level, afterMove, horde.population(), false);
      }
      // A horde within 18 blocks of its target (324 squared) picks a new destination. An
      // investigating horde with no stimulus for 1800 ticks (90 seconds) reverts to migrating.
      if (horde.targetDistanceSqr() <= 18.0D * 18.0D) {
        chooseNextDestination(level, horde, now);
      } else if (horde.state() == RoamingHordeState.INVESTIGATING && now - horde.lastStimulusGameTime() > 1800L) {
        horde.setState(RoamingHordeState.MIGRATING);
      }
      changed |= simulateEcology(level, director, data, horde, now);
      // Dispersal removes the record from the saved data, so the loop moves on rather than trying
      // to materialize a horde that no longer exists.
      if (tryDisperse(level, director, data, horde, now)) {
        changed = true;
        continue;
      }
      maybeMaterialize(level, director, data, horde, now);
    }

    // At most one pair is merged per tick, after every record has moved.
    changed |= mergeNearby(level, director, data, now);
    if (changed) data.changed();
  }


  /**
   * Applies the same one-block border inset used when seeding. Whatever the record's clamp reports
   * is passed back as a change flag for the caller.
   */
  private static boolean clampToWorldBorder(ServerLevel level, RoamingHordeRecord horde) {
    WorldBorder border = level.m_6857_();
    double minX = border.m_61955_() + 1.0D;
    double maxX = border.m_61957_() - 1.0D;
    double minZ = border.m_61956_() + 1.0D;
    double maxZ = border.m_61958_() - 1.0D;
    return horde.clampCoordinates(minX, maxX, minZ, maxZ);
  }

  /**
   * Destinations are tried in a fixed priority, and the first that applies wins: flight from the
   * last threat while recovering, a survivor lead, a rest site, an activity hotspot, a corridor
   * (taken only by chance), an infestation hotspot, and finally a random wander whose reach
   * depends on temperament.
   */
  private static void chooseNextDestination(ServerLevel level, RoamingHordeRecord horde, long now) {
    BlockPos here = horde.approximatePos(level.m_5736_());

    // A recovering horde moves away from its last threat, with some lateral variance.
    if (ApocalypseConfig.VALUES.hordeHistoryEnabled.get() && horde.recovering(now) && horde.hasLastThreat()) {
      double dx = horde.x() - horde.lastThreatX();
      double dz = horde.z() - horde.lastThreatZ();
      double length = Math.sqrt(dx * dx + dz * dz);
      // When the horde sits on its threat, the flight direction comes from the id's bits instead.
      // floorMod by 6283 then /1000 gives an angle between 0 and 6.282 radians that is the same
      // for that id on every call.
      if (length < 1.0D) {
        long bits = horde.id().getMostSignificantBits() ^ horde.id().getLeastSignificantBits();
        double angle = Math.floorMod(bits, 6283L) / 1000.0D;
        dx = Math.cos(angle);
        dz = Math.sin(angle);
        length = 1.0D;
      }
      dx /= length;
      dz /= length;
      // The horde flees 180–320 blocks, scaled by temperament, plus a sideways offset of (draw −
      // 0.5) × 110.
      double travel = Mth.m_14139_(level.m_213780_().m_188500_(), 180.0D, 320.0D)
          * horde.temperament().travelMultiplier();
      double lateral = (level.m_213780_().m_188500_() - 0.5D) * 110.0D;
      // The sideways offset runs along the perpendicular (−dz, dx). Example: heading (1, 0),
      // travel 200 and lateral 30 put the target 200 blocks further along x and 30 along z.
      horde.setTarget(
          horde.x() + dx * travel - dz * lateral,
          horde.z() + dz * travel + dx * lateral,
          RoamingHordeState.MIGRATING,
          now);
      return;
    }


    // An active survivor lead draws the horde toward it; once nearby, the horde
    // sweeps the area around the lead.
    if (ApocalypseConfig.VALUES.survivorFootprintEnabled.get()) {
      // Minutes are converted to ticks at 1200 per minute.
      long leadMemoryTicks = ApocalypseConfig.VALUES.survivorFootprintLeadMemoryMinutes.get() * 1200L;
      if (horde.survivorLeadActive(now, leadMemoryTicks)) {
        double dx = horde.survivorLeadX() - horde.x();
        double dz = horde.survivorLeadZ() - horde.z();
        double targetDistance = Math.hypot(dx, dz);
        // Beyond 52 blocks the horde heads for the lead, with jitter that shrinks as confidence
        // grows. Confidence 100 gives 18 blocks; confidence 50 gives 18 + 50 × 0.22 = 29.
        if (targetDistance > 52.0D) {
          BlockPos leadCenter = BlockPos.m_274561_(
              horde.survivorLeadX(), here.m_123342_(), horde.survivorLeadZ());
          double jitter = 18.0D + (100 - horde.survivorLeadConfidence()) * 0.22D;
          setTargetWithRegionalJitter(level, horde, leadCenter, RoamingHordeState.INVESTIGATING, now, jitter);
        } else {
          // Within 52 blocks it instead picks a point 28–82 blocks from the lead in a random
          // direction, so repeated arrivals circle the area.
          double angle = level.m_213780_().m_188500_() * Math.PI * 2.0D;
          double radius = Mth.m_14139_(level.m_213780_().m_188500_(), 28.0D, 82.0D);
          horde.setTarget(
              horde.survivorLeadX() + Math.cos(angle) * radius,
              horde.survivorLeadZ() + Math.sin(angle) * radius,
              RoamingHordeState.INVESTIGATING,
              now);
        }
        return;
      }
    }

    // A suitable rest site may make the horde settle for a while.
    if (ApocalypseConfig.VALUES.territorialDynamicsEnabled.get()
        && !horde.recovering(now)
        && TerritorialDynamicsManager.suitableRestSite(level, here)) {
      // A suitable site causes a rest only when a random draw falls below the site's rest chance
      // for this temperament. Otherwise the search goes on to hotspots.
      if (level.m_213780_().m_188500_() < TerritorialDynamicsManager.restChance(level, here, horde.temperament())) {
        double variance = Mth.m_14139_(level.m_213780_().m_188500_(), 0.72D, 1.28D);
        // Example: 10 rest minutes × 1200 × a variance of 1.0 = 12000 ticks. The variance ranges
        // from 0.72 to 1.28, and a rest never lasts less than 1200 ticks.
        long restTicks = Math.max(1200L, Math.round(ApocalypseConfig.VALUES.hordeRestMinutes.get() * 1200.0D * variance));
        horde.beginRest(now + restTicks, now);
        TerritorialDynamicsManager.recordRestStart(level, here, horde.population());
        return;
      }
    }

    int search = ApocalypseConfig.VALUES.hordeDestinationSearchRegions.get();
    // Example with a base of 4 regions: DORMANT 2, PREDATORY 7, NOMADIC 5, RESTLESS 4. DORMANT
    // never drops below 1.
    int searchRegions = switch (horde.temperament()) {
      case DORMANT -> Math.max(1, search - 2);
      case PREDATORY -> search + 3;
      case NOMADIC -> search + 1;
      case RESTLESS -> search;
    };

    // Regional activity hotspots take precedence over corridors and infestation.
    RegionalActivitySavedData.Hotspot activity = ApocalypseConfig.VALUES.hordeEcologyEnabled.get()
        ? RegionalActivitySavedData.get(level).hottestRegionCenterNear(level, here, searchRegions)
        : null;
    // A hotspot within 48 blocks is treated as already reached, and the search falls through to
    // the next source.
    if (activity != null && activity.center().m_123331_(here) > 48.0D * 48.0D) {
      setTargetWithRegionalJitter(level, horde, activity.center(), RoamingHordeState.MIGRATING, now, 42.0D);
      return;
    }

    // Corridors are consulted only when a draw falls under the route-influence setting, so lower
    // settings make hordes follow corridors less often.
    if (ApocalypseConfig.VALUES.migrationCorridorsEnabled.get()
        && level.m_213780_().m_188500_() < ApocalypseConfig.VALUES.migrationCorridorRouteInfluence.get()) {
      MigrationCorridorSavedData.Hotspot corridor = MigrationCorridorSavedData.get(level)
          .strongestNear(level, here, searchRegions);
      if (corridor != null && corridor.center().m_123331_(here) > 48.0D * 48.0D) {
        // The target is pushed past the corridor centre along its flow direction by 70% of a
        // region. With 256-block regions that is 179.2 blocks.
        double continuation = ApocalypseConfig.VALUES.infestationRegionSize.get() * 0.70D;
        BlockPos flowTarget = BlockPos.m_274561_(
            corridor.center().m_123341_() + corridor.dirX() * continuation,
            corridor.center().m_123342_(),
            corridor.center().m_123343_() + corridor.dirZ() * continuation);
        setTargetWithRegionalJitter(level, horde, flowTarget, RoamingHordeState.MIGRATING, now, 46.0D);
        return;
      }
    }

    BlockPos hot = RegionalInfestationSavedData.get(level).hottestRegionCenterNear(level, here, searchRegions);
    if (hot != null && hot.m_123331_(here) > 48.0D * 48.0D) {
      setTargetWithRegionalJitter(level, horde, hot, RoamingHordeState.MIGRATING, now, 56.0D);
      return;
    }

    // Wander distance is drawn between per-temperament bounds in a random direction. NOMADIC
    // hordes range furthest (360–920 blocks) and DORMANT hordes least (120–360).
    double angle = level.m_213780_().m_188500_() * Math.PI * 2.0D;
    double minWander = switch (horde.temperament()) {
      case DORMANT -> 120.0D;
      case PREDATORY -> 180.0D;
      case NOMADIC -> 360.0D;
      case RESTLESS -> 220.0D;
    };
    double maxWander = switch (horde.temperament()) {
      case DORMANT -> 360.0D;
      case PREDATORY -> 560.0D;
      case NOMADIC -> 920.0D;
      case RESTLESS -> 620.0D;
    };
    double distance = Mth.m_14139_(level.m_213780_().m_188500_(), minWander, maxWander);
    horde.setTarget(horde.x() + Math.cos(angle) * distance, horde.z() + Math.sin(angle) * distance, RoamingHordeState.WANDERING, now);
  }

  /**
   * Aims at the centre of the given block with an independent offset of (draw − 0.5) × 2 × jitter
   * on each axis. With jitter 42, a draw of 0.9 gives +33.6 blocks.
   */
  private static void setTargetWithRegionalJitter(ServerLevel level, RoamingHordeRecord horde, BlockPos center,
                                                  RoamingHordeState state, long now, double jitter) {
    double tx = center.m_123341_() + 0.5D + (level.m_213780_().m_188500_() - 0.5D) * jitter * 2.0D;
    double tz = center.m_123343_() + 0.5D + (level.m_213780_().m_188500_() - 0.5D) * jitter * 2.0D;
    horde.setTarget(tx, tz, state, now);
  }

  /**
   * Runs at most once per 2400 ticks, and never while entities are loaded. A cycle either splits
   * the horde and returns, or decays wariness and recruits from the region. Returns true whenever
   * the cycle ran, since its timestamp always moves.
   */
  private static boolean simulateEcology(ServerLevel level, ZombieDirector director, RoamingHordeSavedData data, RoamingHordeRecord horde, long now) {
    if (!ApocalypseConfig.VALUES.hordeEcologyEnabled.get() || director.hasLoadedHorde(horde.id())) return false;
    long ecologyCooldown = 2400L;
    if (now - horde.lastEcologyGameTime() < ecologyCooldown) return false;

    int splitAt = ApocalypseConfig.VALUES.hordeSplitPopulation.get();
    int maxHordes = ApocalypseConfig.VALUES.maxPersistentHordes.get();
    // Splitting requires the horde to be neither recovering nor resting and the horde count to be
    // below the cap. The cap check keeps a split from exceeding the configured maximum.
    if (!horde.recovering(now) && !horde.resting(now) && horde.population() >= splitAt && data.size() < maxHordes) {
      // Example: 40 bodies gives a child of floor(14) = 14, leaving 26. With 18 bodies the child
      // is 10 and only 8 would remain, so there is no split and the cycle goes on to recruitment.
      int childPopulation = Math.max(10, (int) Math.floor(horde.population() * 0.35D));
      if (horde.population() - childPopulation >= 10) {
        horde.reducePopulation(childPopulation);
        // The child starts 28–52 blocks from the parent. Its target is displaced 70–150 blocks
        // from the parent's target at right angles to that offset direction, so the two groups
        // diverge.
        double angle = level.m_213780_().m_188500_() * Math.PI * 2.0D;
        double offset = Mth.m_14139_(level.m_213780_().m_188500_(), 28.0D, 52.0D);
        double cx = horde.x() + Math.cos(angle) * offset;
        double cz = horde.z() + Math.sin(angle) * offset;
        double targetOffset = Mth.m_14139_(level.m_213780_().m_188500_(), 70.0D, 150.0D);
        // The child gets a freshly rolled temperament 18% of the time and otherwise copies its
        // parent's.
        HordeTemperament childTemperament = level.m_213780_().m_188500_() < 0.18D ? randomTemperament(level) : horde.temperament();
        // Split only redistributes the saved population between identities. It does
        // not mint a replacement horde when the cap has already been reached.
        RoamingHordeRecord child = new RoamingHordeRecord(UUID.randomUUID(), cx, cz,
            horde.targetX() + Math.cos(angle + Math.PI / 2.0D) * targetOffset,
            horde.targetZ() + Math.sin(angle + Math.PI / 2.0D) * targetOffset,
            childPopulation, RoamingHordeState.MIGRATING, now, now, childTemperament, horde.composition());
        child.inheritCautionFrom(horde);
        // Both child and parent get a fresh ecology time, so neither splits again nor merges for a
        // while. The child also has to wait the full rematerialize cooldown.
        child.setLastEcologyGameTime(now);
        child.setNextMaterializeGameTime(now + ApocalypseConfig.VALUES.roamingHordeRematerializeCooldownSeconds.get() * 20L);
        horde.setLastEcologyGameTime(now);
        data.put(child);
        RegionalInfestationManager.recordHordePassage(level, child.approximatePos(level.m_5736_()), childPopulation);
        return true;
      }
    }

    // Wariness decays only on cycles that do not split.
    horde.decayWariness(now);
    // Recovering and resting hordes recruit faster from sufficiently infested regions.
    double recoveryRecruitment = horde.recovering(now) ? 1.65D : 1.0D;
    double restRecruitment = horde.resting(now) ? 1.4D : 1.0D;
    // Example: a per-cycle maximum of 6 × temperament 1.0 × recovering 1.65 × not resting 1.0 =
    // 9.9, rounded to 10.
    int recruitMax = (int) Math.round(ApocalypseConfig.VALUES.hordeRecruitmentMaxPerCycle.get()
        * horde.temperament().recruitmentMultiplier() * recoveryRecruitment * restRecruitment);
    // A zero cap still uses up the cycle, so the next attempt waits the full cooldown.
    if (recruitMax <= 0) {
      horde.setLastEcologyGameTime(now);
      return true;
    }

    BlockPos here = horde.approximatePos(level.m_5736_());
    double infestation = RegionalInfestationManager.get(level, here);
    double threshold = ApocalypseConfig.VALUES.hordeRecruitmentInfestationThreshold.get();
    // Example: split at 60 with a max population of 40 gives min(4096, max(120, 120)) = 120.
    int populationCap = Math.min(4096, Math.max(splitAt * 2,
        ApocalypseConfig.VALUES.roamingHordeMaxPopulation.get() * 3));
    if (infestation >= threshold && horde.population() < populationCap) {
      double surplus = Math.max(0.0D, infestation - threshold);
      // One recruit plus one for every 12 points above the threshold. Example: infestation 50 with
      // threshold 20 gives 1 + 2 = 3, then limited by recruitMax and the room left under the cap.
      int recruits = Math.min(recruitMax, 1 + (int) Math.floor(surplus / 12.0D));
      recruits = Math.min(recruits, populationCap - horde.population());
      if (recruits > 0) {
        // Only bodies actually taken from the regional pool are added, so the totals held by the
        // pool and by the hordes move together.
        int withdrawn = RegionalPopulationSavedData.get(level).withdrawUpTo(level, here, recruits);
        if (withdrawn > 0) {
          horde.addPopulation(withdrawn);
          TerritorialDynamicsManager.recordRecruitment(level, here, withdrawn);
        }
      }
    }
    horde.setLastEcologyGameTime(now);
    return true;
  }


  /**
   * Drops a lead once it is older than the memory window. At each scout interval it may adopt the
   * strongest nearby footprint as a new lead and head toward it, ending any rest. Returns whether
   * the record changed.
   */
  private static boolean evaluateSurvivorFootprint(ServerLevel level, RoamingHordeRecord horde, long now) {
    if (!ApocalypseConfig.VALUES.survivorFootprintEnabled.get()) return false;
    boolean changed = false;
    long leadMemoryTicks = ApocalypseConfig.VALUES.survivorFootprintLeadMemoryMinutes.get() * 1200L;
    if (horde.hasSurvivorLead() && !horde.survivorLeadActive(now, leadMemoryTicks)) {
      horde.clearSurvivorLead();
      changed = true;
    }

    long scanInterval = ApocalypseConfig.VALUES.survivorFootprintScoutScanSeconds.get() * 20L;
    if (now - horde.lastFootprintScanGameTime() < scanInterval) return changed;
    // The scan time is stamped before the early returns, so a scan that finds nothing still waits
    // a full interval.
    horde.setLastFootprintScanGameTime(now);
    changed = true;

    // Recovering or very small hordes do not pick up survivor leads.
    if (horde.recovering(now) || horde.population() <= 2) return changed;

    BlockPos here = horde.approximatePos(level.m_5736_());
    int searchRegions = ApocalypseConfig.VALUES.survivorFootprintDiscoverySearchRegions.get();
    double threshold = ApocalypseConfig.VALUES.survivorFootprintDiscoveryThreshold.get();
    SurvivorFootprintSavedData.FootprintLead lead =
        SurvivorFootprintSavedData.get(level).strongestNear(level, here, searchRegions, threshold);
    if (lead == null) return changed;

    // Example: signature 70 with threshold 40 gives 30 / 60 = 0.5. The max(1, …) keeps the divisor
    // positive when the threshold is 99 or more.
    double normalized = Mth.m_14008_((lead.signature() - threshold)
        / Math.max(1.0D, 100.0D - threshold), 0.0D, 1.0D);
    // Example: 256-block regions and 3 search regions give a reach of 960. A lead 480 blocks away
    // then has proximity 0.5.
    double maxSearchDistance = ApocalypseConfig.VALUES.infestationRegionSize.get()
        * (searchRegions + 0.75D);
    double distance = Math.sqrt(lead.center().m_123331_(here));
    double proximity = 1.0D - Mth.m_14008_(distance / Math.max(1.0D, maxSearchDistance), 0.0D, 1.0D);
    double temperamentFactor = switch (horde.temperament()) {
      case DORMANT -> 0.66D;
      case PREDATORY -> 1.24D;
      case NOMADIC -> 0.92D;
      case RESTLESS -> 1.0D;
    };
    double compositionFactor = switch (horde.composition()) {
      case TRACKER_BAND -> 1.42D;
      case RUNNER_PACK -> 1.15D;
      case SHRIEKER_CLUSTER -> 1.08D;
      case MIXED -> 1.0D;
      case WALKER_MASS -> 0.9D;
      case HEAVY_COLUMN -> 0.82D;
    };
    // Example: base 0.3 × (0.30 + 0.35) × (0.72 + 0.225) × PREDATORY 1.24 × TRACKER_BAND 1.42 ≈
    // 0.32.
    double chance = ApocalypseConfig.VALUES.survivorFootprintDiscoveryChance.get()
        * (0.30D + normalized * 0.70D)
        * (0.72D + proximity * 0.45D)
        * temperamentFactor
        * compositionFactor;

    if (horde.hasSurvivorLead()) {
      double previousDistance = Math.hypot(
          horde.survivorLeadX() - lead.center().m_123341_(),
          horde.survivorLeadZ() - lead.center().m_123343_());
      // A footprint within 1.25 regions of the current lead counts as the same trail and gets an
      // 18% boost.
      if (previousDistance <= ApocalypseConfig.VALUES.infestationRegionSize.get() * 1.25D) chance *= 1.18D;
    }
    // The chance is held between 0.02 and 0.90. A draw above it means the lead is not picked up
    // this scan.
    chance = Mth.m_14008_(chance, 0.02D, 0.90D);
    if (level.m_213780_().m_188500_() > chance) return changed;

    // Example: signature 70 × 0.7 = 49, proximity 0.5 × 20 = 10, and min(10, score 50 × 0.12 = 6)
    // = 6, for a total of 65. Confidence is kept between 8 and 100.
    int confidence = Mth.m_14045_((int) Math.round(
        lead.signature() * 0.70D + proximity * 20.0D + Math.min(10.0D, lead.score() * 0.12D)), 8, 100);
    horde.recordSurvivorLead(
        lead.center().m_123341_() + 0.5D,
        lead.center().m_123343_() + 0.5D,
        confidence,
        now);
    if (horde.state() == RoamingHordeState.RESTING) {
      TerritorialDynamicsManager.recordDeparture(level, here, horde.population());
      horde.endRest(now);
    }
    // Example: confidence 65 gives 22 + 35 × 0.28 = 31.8 blocks of jitter.
    double jitter = 22.0D + (100 - confidence) * 0.28D;
    setTargetWithRegionalJitter(level, horde, lead.center(), RoamingHordeState.INVESTIGATING, now, jitter);
    return true;
  }

  /**
   * Picks the nearest participating player. Within body range the director spawns the horde on a
   * cooldown. Failing that, within scout range it sends scouts on their own cooldown. Both paths
   * push their cooldown forward after an attempt whether or not anything spawned.
   */
  private static void maybeMaterialize(ServerLevel level, ZombieDirector director, RoamingHordeSavedData data, RoamingHordeRecord horde, long now) {
    double bodyRange = ApocalypseConfig.VALUES.roamingHordeMaterializeDistance.get();
    ServerPlayer nearest = level.m_6907_().stream()
        .filter(PlayerApocalypseRules::participates)
        .min(Comparator.comparingDouble(p -> horde.distanceSqr(p.m_20185_(), p.m_20189_())))
        .orElse(null);
    if (nearest == null) return;

    double distanceSqr = horde.distanceSqr(nearest.m_20185_(), nearest.m_20189_());
    if (distanceSqr <= bodyRange * bodyRange) {
      // The materialize cooldown gates only the body path. The scout path below has its own timer.
      if (now < horde.nextMaterializeGameTime()) return;
      int scheduled = director.materializeRoamingHorde(level, nearest, horde);
      if (scheduled > 0) {
        horde.setNextMaterializeGameTime(now + ApocalypseConfig.VALUES.roamingHordeRematerializeCooldownSeconds.get() * 20L);
        data.changed();
      } else {
        // Retry shortly when nothing could be materialized.
        horde.setNextMaterializeGameTime(now + 100L);
        data.changed();
      }
      return;
    }

    // Outside body range, the horde may send scouts toward a nearby player.
    if (!ApocalypseConfig.VALUES.hordeScoutContactEnabled.get()) return;
    if (now < horde.nextScoutGameTime()) return;
    // Scout range always reaches at least 16 blocks past body range, even if the configured scout
    // distance is smaller.
    double scoutRange = Math.max(bodyRange + 16.0D, ApocalypseConfig.VALUES.hordeScoutDistance.get());
    if (distanceSqr > scoutRange * scoutRange) return;
    // Hordes of two or fewer never send scouts.
    if (horde.population() <= 2) return;

    int scheduled = director.materializeRoamingHordeScouts(level, nearest, horde);
    if (scheduled > 0) {
      horde.setLastScoutGameTime(now);
      horde.setNextScoutGameTime(now + ApocalypseConfig.VALUES.hordeScoutCooldownSeconds.get() * 20L);
      data.changed();
    } else {
      // A failed scout attempt is retried after 200 ticks instead of waiting the full cooldown.
      horde.setNextScoutGameTime(now + 200L);
      data.changed();
    }
  }


  /**
   * Skipped when either behaviour flag is off or the horde's entities are loaded. On dispersal all
   * abstract bodies go back to the regional pool and the record is removed, and the caller must
   * not use it afterwards.
   */
  private static boolean tryDisperse(ServerLevel level,
      ZombieDirector director,
      RoamingHordeSavedData data,
      RoamingHordeRecord horde,
      long now) {
    if (!ApocalypseConfig.VALUES.hordeBehaviorExpansionEnabled.get()
        || !ApocalypseConfig.VALUES.hordeDispersalEnabled.get()
        || director.hasLoadedHorde(horde.id())) {
      return false;
    }
    boolean disperse = HordeBehaviorPolicy.shouldDisperse(
        horde.population(),
        ApocalypseConfig.VALUES.hordeDispersalMaxPopulation.get(),
        horde.wariness(),
        ApocalypseConfig.VALUES.hordeDispersalMinimumWariness.get(),
        horde.retreatCount(),
        horde.lastContactGameTime(),
        now,
        ApocalypseConfig.VALUES.hordeDispersalQuietMinutes.get() * 1200L,
        horde.recovering(now),
        horde.resting(now),
        horde.state() == RoamingHordeState.INVESTIGATING);
    if (!disperse) return false;

    BlockPos pos = horde.approximatePos(level.m_5736_());
    int bodies = horde.population();
    RegionalPopulationSavedData.get(level).returnBodies(level, pos, bodies);
    // Departure is recorded with at least 1, even for an empty horde.
    TerritorialDynamicsManager.recordDeparture(level, pos, Math.max(1, bodies));
    data.remove(horde.id());
    return true;
  }

  /**
   * Compares pairs from a copy of the record list, because a merge removes a record. Returns right
   * after the first merge, so at most one pair merges per call.
   */
  private static boolean mergeNearby(ServerLevel level, ZombieDirector director, RoamingHordeSavedData data, long now) {
    double merge = ApocalypseConfig.VALUES.roamingHordeMergeDistance.get();
    if (merge <= 0.0D || data.size() < 2) return false;
    double mergeSqr = merge * merge;
    List<RoamingHordeRecord> records = new ArrayList<>(data.all());
    for (int i = 0; i < records.size(); i++) {
      RoamingHordeRecord a = records.get(i);
      // A horde is excluded if it is loaded, recovering, resting or had an ecology event in the
      // last 1200 ticks. That keeps a child fresh from a split from merging straight back into its
      // parent.
      if (data.get(a.id()) == null || director.hasLoadedHorde(a.id()) || a.recovering(now) || a.resting(now) || now - a.lastEcologyGameTime() < 1200L) continue;
      for (int j = i + 1; j < records.size(); j++) {
        RoamingHordeRecord b = records.get(j);
        if (data.get(b.id()) == null || director.hasLoadedHorde(b.id()) || b.recovering(now) || b.resting(now) || now - b.lastEcologyGameTime() < 1200L) continue;
        if (a.distanceSqr(b.x(), b.z()) > mergeSqr) continue;
        int hardCap = 320;
        // Pairs whose combined population would exceed 320 are never merged.
        if (a.population() + b.population() > hardCap) continue;
        if (!compatibleMigration(a, b)) continue;

        // The larger horde survives, and on a tie the earlier one in the list is kept.
        RoamingHordeRecord keep = a.population() >= b.population() ? a : b;
        RoamingHordeRecord absorb = keep == a ? b : a;
        keep.addPopulation(absorb.population());
        // Different compositions blend into MIXED, and a PREDATORY horde absorbed into a DORMANT
        // one makes the survivor RESTLESS.
        if (keep.composition() != absorb.composition()) keep.setComposition(HordeComposition.MIXED);
        if (absorb.temperament() == HordeTemperament.PREDATORY && keep.temperament() == HordeTemperament.DORMANT) keep.setTemperament(HordeTemperament.RESTLESS);
        // The survivor takes over the absorbed horde's target if that horde was investigating or
        // was stimulated more recently.
        if (absorb.state() == RoamingHordeState.INVESTIGATING || absorb.lastStimulusGameTime() > keep.lastStimulusGameTime()) {
          keep.setTarget(absorb.targetX(), absorb.targetZ(), absorb.state(), now);
        }
        keep.absorbLegacy(absorb);
        keep.setLastEcologyGameTime(now);
        int mergedPopulation = keep.population();
        BlockPos collisionPos = keep.approximatePos(level.m_5736_());
        data.remove(absorb.id());
        RegionalInfestationManager.recordHordePassage(level, collisionPos, mergedPopulation);
        // The merge is reported as a collision of two hordes at the survivor's position, using the
        // merged population.
        EmergentWorldEventManager.recordHordeCollision(level, collisionPos, mergedPopulation, 2);
        return true;
      }
    }
    return false;
  }

  /**
   * Resting hordes are never compatible. Two investigating hordes whose targets lie within 160
   * blocks of each other always are. Otherwise the cosine between their headings must be at least
   * 0.20: headings (1, 0) and (0.6, 0.8) give 0.6 and match, while perpendicular headings give 0
   * and do not. A horde almost on its target counts as heading anywhere.
   */
  private static boolean compatibleMigration(RoamingHordeRecord a, RoamingHordeRecord b) {
    if (a.state() == RoamingHordeState.RESTING || b.state() == RoamingHordeState.RESTING) return false;
    // Two investigating hordes with nearby targets are compatible regardless of heading.
    if (a.state() == RoamingHordeState.INVESTIGATING && b.state() == RoamingHordeState.INVESTIGATING) {
      double dtx = a.targetX() - b.targetX();
      double dtz = a.targetZ() - b.targetZ();
      if (dtx * dtx + dtz * dtz <= 160.0D * 160.0D) return true;
    }

    double ax = a.targetX() - a.x();
    double az = a.targetZ() - a.z();
    double bx = b.targetX() - b.x();
    double bz = b.targetZ() - b.z();
    double al = Math.sqrt(ax * ax + az * az);
    double bl = Math.sqrt(bx * bx + bz * bz);
    if (al < 1.0D || bl < 1.0D) return true;
    double dot = (ax * bx + az * bz) / (al * bl);
    return dot >= 0.20D;
  }

  public static void attractToNoise(ServerLevel level, NoiseEvent event) {
    if (!ApocalypseGameRules.persistentHordesEnabled()) return;
    double sourceMultiplier = switch (event.source()) {
      case GUNSHOT -> 7.0D;
      case SUPPRESSED_GUNSHOT -> 3.0D;
      case SCREAM -> 8.0D;
      case EXPLOSION -> 10.0D;
      case BLOCK_BREAK -> 2.2D;
      case BLOCK_PLACE, MELEE, JUMP -> 1.6D;
      case PLAYER_ACTIVITY -> 1.2D;
      case FOOTSTEP -> 0.75D;
      case NOISE_MAKER -> 7.5D;
      case EXTERNAL, DEBUG_COMMAND -> 6.0D;
    };
    // Thunder and rain shorten how far noise carries.
    double weather = level.m_46470_() ? 0.76D : level.m_46471_() ? 0.88D : 1.0D;
    // Example: radius 16, intensity 1.0, gunshot 7 and rain 0.88 give 98.56 blocks. Intensity
    // never counts below 0.15, and a range under 18 blocks attracts nothing.
    double range = event.radius() * Math.max(0.15D, event.intensity()) * sourceMultiplier * weather;
    if (range < 18.0D) return;

    long now = level.m_46467_();
    RoamingHordeSavedData data = RoamingHordeSavedData.get(level);
    boolean changed = false;
    for (RoamingHordeRecord horde : data.all()) {
      // Recovering hordes ignore noise below priority 5.
      if (ApocalypseConfig.VALUES.hordeHistoryEnabled.get() && horde.recovering(now) && event.priority() < 5) continue;
      double learned = ApocalypseConfig.VALUES.hordeHistoryEnabled.get() ? horde.learnedNoiseMultiplier() : 1.0D;
      // Each horde scales the range by its temperament's sensitivity and, when history is on, by
      // its learned noise multiplier.
      double effectiveRange = range * horde.temperament().noiseSensitivity() * learned;
      double distanceSqr = horde.distanceSqr(event.position().m_123341_() + 0.5D, event.position().m_123343_() + 0.5D);
      // On top of the range check, DORMANT hordes ignore noises of priority 2 or lower that are
      // more than 40 blocks away.
      if (distanceSqr > effectiveRange * effectiveRange || (horde.temperament() == HordeTemperament.DORMANT && event.priority() <= 2 && distanceSqr > 40.0D * 40.0D)) continue;
      if (ApocalypseConfig.VALUES.hordeBehaviorExpansionEnabled.get()) {
        long lockTicks = ApocalypseConfig.VALUES.hordeNoiseCommitSeconds.get() * 20L;
        int strategicPriority = ApocalypseConfig.VALUES.hordeStrategicNoisePriority.get();
        // The policy decides whether the new noise may replace one the horde is still committed
        // to, using the commit window and the strategic priority.
        if (!HordeBehaviorPolicy.shouldReplaceNoiseTarget(
            horde.lastNoisePriority(), horde.lastNoiseGameTime(), now,
            event.priority(), lockTicks, strategicPriority)) {
          continue;
        }
        horde.setNoiseTarget(event.position().m_123341_() + 0.5D, event.position().m_123343_() + 0.5D,
            RoamingHordeState.INVESTIGATING, now, event.priority());
      } else {
        horde.setTarget(event.position().m_123341_() + 0.5D, event.position().m_123343_() + 0.5D, RoamingHordeState.INVESTIGATING, now);
      }
      if (event.source() == NoiseEvent.Source.NOISE_MAKER
          && ApocalypseConfig.VALUES.noiseMakerCounterIntelEnabled.get()) {
        // Example: intensity 1.0 erodes 4 points and intensity 0.2 erodes 2. The intensity is
        // raised to 0.5 first, and erosion never drops below 2.
        int erosion = Math.max(2, (int) Math.round(4.0D * Math.max(0.5D, event.intensity())));
        horde.erodeSurvivorLead(erosion);
      }
      changed = true;
    }
    if (changed) data.changed();
  }

  /**
   * Records where a horde member is being pushed back, creating the record if the id is new. The
   * data is saved only when the record reports that the sample changed it.
   */
  public static void recordHordePressure(ServerLevel level, AbstractInfected infected, BlockPos position) {
    if (!ApocalypseConfig.VALUES.hordeAdaptiveTacticsEnabled.get() || infected.hordeId() == null) return;
    long now = level.m_46467_();
    RoamingHordeSavedData data = RoamingHordeSavedData.get(level);
    RoamingHordeRecord record = ensureHistoryRecord(data, infected, now);
    if (record.recordPressureSample(position.m_123341_() + 0.5D, position.m_123343_() + 0.5D, now)) {
      data.changed();
    }
  }

  public static void recordCoordinationSignal(ServerLevel level, AbstractInfected source) {
    if (!ApocalypseConfig.VALUES.hordeAdaptiveTacticsEnabled.get() || source.hordeId() == null) return;
    RoamingHordeSavedData data = RoamingHordeSavedData.get(level);
    RoamingHordeRecord record = ensureHistoryRecord(data, source, level.m_46467_());
    // A member's own signal counts as a pulse of strength 4.
    if (record.recordCoordinationPulse(level.m_46467_(), 4)) data.changed();
  }

  public static void observeLoadedCoordination(ServerLevel level,
      UUID hordeId,
      int screamers,
      int trackers,
      int members) {
    if (!ApocalypseConfig.VALUES.hordeAdaptiveTacticsEnabled.get() || hordeId == null || members <= 0) return;
    RoamingHordeSavedData data = RoamingHordeSavedData.get(level);
    RoamingHordeRecord record = data.get(hordeId);
    if (record == null) return;
    // Loaded screamers give a pulse of 2. Trackers give 1, but only once the horde has reached
    // adaptation tier 1. Otherwise nothing is recorded.
    int amount = screamers > 0 ? 2 : trackers > 0 && record.adaptationTier() >= 1 ? 1 : 0;
    if (amount > 0 && record.recordCoordinationPulse(level.m_46467_(), amount)) data.changed();
  }

  public static void recordHordeContact(ServerLevel level, AbstractInfected infected, BlockPos threatPosition) {
    if (!ApocalypseConfig.VALUES.hordeHistoryEnabled.get() || infected.hordeId() == null) return;
    long now = level.m_46467_();
    ZombieDirector director = ZombieDirector.get(level.m_7654_());
    RoamingHordeSavedData data = RoamingHordeSavedData.get(level);
    RoamingHordeRecord record = ensureHistoryRecord(data, infected, now);
    // Strength counts abstract plus loaded bodies, with a floor of 1, the same as in the loss and
    // downed-survivor paths.
    int strength = Math.max(1, record.population() + director.loadedHordeMemberCount(record.id()));
    record.recordContact(now, strength, threatPosition.m_123341_() + 0.5D, threatPosition.m_123343_() + 0.5D);
    data.changed();
  }

  /**
   * A threat position is needed both for recording contact and for retreating. Without one, only
   * the loss itself and any cohesion damage are recorded.
   */
  public static void recordHordeLoss(ServerLevel level, AbstractInfected infected, BlockPos threatPosition) {
    if (!ApocalypseConfig.VALUES.hordeHistoryEnabled.get() || infected.hordeId() == null) return;
    long now = level.m_46467_();
    ZombieDirector director = ZombieDirector.get(level.m_7654_());
    RoamingHordeSavedData data = RoamingHordeSavedData.get(level);
    RoamingHordeRecord record = ensureHistoryRecord(data, infected, now);
    int strength = Math.max(1, record.population() + director.loadedHordeMemberCount(record.id()));
    if (threatPosition != null) record.recordContact(now, strength, threatPosition.m_123341_() + 0.5D, threatPosition.m_123343_() + 0.5D);
    record.recordLoss(1);
    if (ApocalypseConfig.VALUES.hordeAdaptiveTacticsEnabled.get()) {
      // Losing a screamer hurts cohesion most (8), then a tracker (4), then a brute (2). Other
      // infected types cost no cohesion.
      if (infected instanceof ScreamerEntity) record.damageCohesion(8);
      else if (infected instanceof TrackerEntity) record.damageCohesion(4);
      else if (infected instanceof BruteEntity) record.damageCohesion(2);
    }

    if (threatPosition != null && ApocalypseConfig.VALUES.hordeRetreatEnabled.get()
        && record.shouldRetreat(now,
            ApocalypseConfig.VALUES.hordeRetreatMinimumLosses.get(),
            ApocalypseConfig.VALUES.hordeRetreatLossRatio.get())) {
      BlockPos retreat = retreatPoint(level, infected, threatPosition, record);
      // Recovery lasts the configured minutes, converted at 1200 ticks per minute. The abstract
      // target, the materialize block and the director's loaded-member redirect all use the same
      // end time.
      long until = now + ApocalypseConfig.VALUES.hordeRecoveryMinutes.get() * 1200L;
      record.beginRecovery(until);
      record.setTarget(retreat.m_123341_() + 0.5D, retreat.m_123343_() + 0.5D, RoamingHordeState.MIGRATING, now);
      // No materialization for the recovery interval while loaded members withdraw.
      record.setNextMaterializeGameTime(until);
      director.redirectLoadedHordeForRetreat(record.id(), retreat, until);
    }
    data.changed();
  }

  /**
   * Records a downed survivor as a contact at the victim's position before counting it.
   */
  public static void recordHordeSurvivorDown(ServerLevel level, AbstractInfected infected, BlockPos victimPosition) {
    if (!ApocalypseConfig.VALUES.hordeHistoryEnabled.get() || infected.hordeId() == null) return;
    long now = level.m_46467_();
    ZombieDirector director = ZombieDirector.get(level.m_7654_());
    RoamingHordeSavedData data = RoamingHordeSavedData.get(level);
    RoamingHordeRecord record = ensureHistoryRecord(data, infected, now);
    int strength = Math.max(1, record.population() + director.loadedHordeMemberCount(record.id()));
    record.recordContact(now, strength, victimPosition.m_123341_() + 0.5D, victimPosition.m_123343_() + 0.5D);
    record.recordSurvivorDown();
    data.changed();
  }

  /**
   * An id with no record gets a new migrating record with population 0. It starts at the member's
   * position and targets the member's horde target, or the member's own block when that is null.
   * The tick loop skips such a record unless the director has the horde loaded.
   */
  private static RoamingHordeRecord ensureHistoryRecord(RoamingHordeSavedData data, AbstractInfected infected, long now) {
    UUID id = infected.hordeId();
    RoamingHordeRecord record = data.get(id);
    if (record != null) return record;

    BlockPos target = infected.hordeTarget() == null ? infected.m_20183_() : infected.hordeTarget();
    // Unknown horde: start an empty record at the member's position.
    record = new RoamingHordeRecord(
        id,
        infected.m_20185_(),
        infected.m_20189_(),
        target.m_123341_() + 0.5D,
        target.m_123343_() + 0.5D,
        0,
        RoamingHordeState.MIGRATING,
        now,
        now);
    data.put(record);
    return record;
  }

  /**
   * Points away from the threat as seen from the member, with the same id-based fallback direction
   * as the recovery flight. Example: wariness 40 gives 170 + 46 = 216 blocks straight back, plus a
   * sideways offset of (draw − 0.5) × 72.
   */
  private static BlockPos retreatPoint(ServerLevel level,
      AbstractInfected infected,
      BlockPos threat,
      RoamingHordeRecord record) {
    double dx = infected.m_20185_() - (threat.m_123341_() + 0.5D);
    double dz = infected.m_20189_() - (threat.m_123343_() + 0.5D);
    double length = Math.sqrt(dx * dx + dz * dz);
    if (length < 1.0D) {
      // Use the stable save identity as a deterministic compass fallback.
      long bits = record.id().getMostSignificantBits() ^ record.id().getLeastSignificantBits();
      double angle = Math.floorMod(bits, 6283L) / 1000.0D;
      dx = Math.cos(angle);
      dz = Math.sin(angle);
      length = 1.0D;
    }
    dx /= length;
    dz /= length;
    double distance = 170.0D + record.wariness() * 1.15D;
    double lateral = (level.m_213780_().m_188500_() - 0.5D) * 72.0D;
    double tx = infected.m_20185_() + dx * distance - dz * lateral;
    double tz = infected.m_20189_() + dz * distance + dx * lateral;
    return BlockPos.m_274561_(tx, infected.m_20186_(), tz);
  }

  public static UUID createDebugHorde(ServerLevel level, BlockPos position, BlockPos target, int population) {
    // Population is held between 1 and 4096. Unlike seeding, nothing is withdrawn from the
    // regional pool.
    int safePopulation = Math.max(1, Math.min(4096, population));
    long now = level.m_46467_();
    UUID id = UUID.randomUUID();
    RoamingHordeRecord record = new RoamingHordeRecord(
        id, position.m_123341_() + 0.5D, position.m_123343_() + 0.5D,
        target.m_123341_() + 0.5D, target.m_123343_() + 0.5D, safePopulation,
        RoamingHordeState.MIGRATING, now, now);
    RoamingHordeSavedData.get(level).put(record);
    RegionalInfestationManager.recordHordePassage(level, position, safePopulation);
    TerritorialDynamicsManager.recordHordePresence(level, position, safePopulation, false);
    return id;
  }

  public static UUID redirectNearest(ServerLevel level, BlockPos origin, BlockPos target) {
    // An infinite limit makes the finite check below pass every horde through.
    return redirectNearestWithin(level, origin, target, Double.POSITIVE_INFINITY);
  }

  public static UUID redirectNearestWithin(ServerLevel level, BlockPos origin, BlockPos target,
                                           double maxDistance) {
    ZombieDirector director = ZombieDirector.get(level.m_7654_());
    long now = level.m_46467_();
    // A limit of zero or less leaves maxSqr at 0, so only a horde exactly at the origin column
    // qualifies.
    double maxSqr = maxDistance <= 0.0D ? 0.0D : maxDistance * maxDistance;
    // Hordes with loaded entities or in recovery are never redirected. The nearest remaining one
    // gets the new target and becomes INVESTIGATING.
    RoamingHordeRecord nearest = RoamingHordeSavedData.get(level).all().stream()
        .filter(h -> !director.hasLoadedHorde(h.id()))
        .filter(h -> !h.recovering(now))
        .filter(h -> !Double.isFinite(maxSqr)
            || h.distanceSqr(origin.m_123341_(), origin.m_123343_()) <= maxSqr)
        .min(Comparator.comparingDouble(h -> h.distanceSqr(origin.m_123341_(), origin.m_123343_())))
        .orElse(null);
    if (nearest == null) return null;
    nearest.setTarget(target.m_123341_() + 0.5D, target.m_123343_() + 0.5D, RoamingHordeState.INVESTIGATING, now);
    RoamingHordeSavedData.get(level).changed();
    return nearest.id();
  }

  public static DebugSnapshot debug(ServerLevel level, BlockPos origin) {
    RoamingHordeSavedData data = RoamingHordeSavedData.get(level);
    // Considers every record, loaded or recovering, and reports the nearest by horizontal
    // distance.
    RoamingHordeRecord nearest = data.all().stream()
        .min(Comparator.comparingDouble(h -> h.distanceSqr(origin.m_123341_(), origin.m_123343_())))
        .orElse(null);
    if (nearest == null) {
      // With no hordes, the nearest-horde fields are null or zero.
      return new DebugSnapshot(data.size(), data.totalPopulation(), null, 0.0D, 0, null);
    }
    return new DebugSnapshot(data.size(), data.totalPopulation(), nearest.id(),
        Math.sqrt(nearest.distanceSqr(origin.m_123341_(), origin.m_123343_())), nearest.population(), nearest.state());
  }

  /**
   * Returns a radio contact describing the nearest horde within range, or null
   * when no horde is in range.
   */
  public static RadioContact scanRadio(ServerLevel level, BlockPos origin, double range) {
    if (range <= 0.0D) return null;
    double rangeSqr = range * range;
    RoamingHordeSavedData data = RoamingHordeSavedData.get(level);
    ZombieDirector director = ZombieDirector.get(level.m_7654_());
    RoamingHordeRecord nearest = null;
    double best = Double.MAX_VALUE;
    int contacts = 0;
    // Every horde in range counts as a contact, including loaded ones. For the nearest, the first
    // found wins a tie.
    for (RoamingHordeRecord horde : data.all()) {
      double distanceSqr = horde.distanceSqr(origin.m_123341_() + 0.5D, origin.m_123343_() + 0.5D);
      if (distanceSqr > rangeSqr) continue;
      contacts++;
      if (distanceSqr < best) {
        best = distanceSqr;
        nearest = horde;
      }
    }
    if (nearest == null) return null;

    double dx = nearest.x() - (origin.m_123341_() + 0.5D);
    double dz = nearest.z() - (origin.m_123343_() + 0.5D);
    // A scout time of 0 means scouts were never sent. A value above 0 counts as scouting for 2400
    // ticks afterwards.
    boolean scouting = nearest.lastScoutGameTime() > 0L
        && level.m_46467_() - nearest.lastScoutGameTime() <= 2400L;
    // The reported population adds loaded members to the abstract count.
    int visiblePopulation = Math.max(0, nearest.population() + director.loadedHordeMemberCount(nearest.id()));
    long leadMemory = ApocalypseConfig.VALUES.survivorFootprintLeadMemoryMinutes.get() * 1200L;
    boolean survivorTracking = ApocalypseConfig.VALUES.survivorFootprintEnabled.get()
        && nearest.survivorLeadActive(level.m_46467_(), leadMemory);
    long pressureMemory = ApocalypseConfig.VALUES.hordePressurePointMemoryMinutes.get() * 1200L;
    boolean pressurePoint = ApocalypseConfig.VALUES.hordeAdaptiveTacticsEnabled.get()
        && nearest.pressurePointActive(level.m_46467_(), pressureMemory,
            ApocalypseConfig.VALUES.hordePressurePointConfirmations.get());
    String cohesionBand;
    // Example: cohesion 60 is "organized", 78 and up is "cohesive", and under 28 is "fragmented".
    if (nearest.cohesion() >= 78) cohesionBand = "cohesive";
    else if (nearest.cohesion() >= 52) cohesionBand = "organized";
    else if (nearest.cohesion() >= 28) cohesionBand = "shaken";
    else cohesionBand = "fragmented";
    return new RadioContact(radioSignature(nearest.id()), contacts, visiblePopulation,
        Math.sqrt(best), coarseDirection(dx, dz), nearest.state(), nearest.temperament(), nearest.composition(), scouting,
        nearest.encounterCount(), nearest.totalLosses(), nearest.survivorDowns(), nearest.retreatCount(),
        nearest.wariness(), nearest.recovering(level.m_46467_()), survivorTracking,
        survivorTracking ? nearest.survivorLeadConfidence() : 0,
        nearest.adaptationLabel().toLowerCase(Locale.ROOT), cohesionBand, pressurePoint,
        nearest.combatMemoryLabel(), nearest.combatMemoryConfidenceBand());
  }

  public static String radioSignature(UUID id) {
    // Example: an id starting "123e4567-" yields "H-123E".
    String compact = id.toString().replace("-", "").toUpperCase(Locale.ROOT);
    return "H-" + compact.substring(0, Math.min(4, compact.length()));
  }

  private static String coarseDirection(double dx, double dz) {
    // atan2(dx, −dz) puts north (−z) at 0° and east (+x) at 90°. Example: dx 10, dz −10 gives 45°,
    // floor(67.5 / 45) = 1, which is "northeast". At 350°, floor(8.28) = 8, and & 7 wraps it to 0,
    // "north".
    double angle = Math.toDegrees(Math.atan2(dx, -dz));
    if (angle < 0.0D) angle += 360.0D;
    String[] sectors = {"north", "northeast", "east", "southeast", "south", "southwest", "west", "northwest"};
    int index = (int) Math.floor((angle + 22.5D) / 45.0D) & 7;
    return sectors[index];
  }

  private static HordeTemperament randomTemperament(ServerLevel level) {
    // The draw splits into DORMANT 20%, RESTLESS 35%, PREDATORY 25% and NOMADIC 20%.
    double roll = level.m_213780_().m_188500_();
    if (roll < 0.20D) return HordeTemperament.DORMANT;
    if (roll < 0.55D) return HordeTemperament.RESTLESS;
    if (roll < 0.80D) return HordeTemperament.PREDATORY;
    return HordeTemperament.NOMADIC;
  }

  /**
   * Debug summary. The nearest-horde fields are null or zero when no hordes exist.
   */
  public record DebugSnapshot(int hordes, int abstractPopulation, UUID nearestId, double nearestDistance,
                              int nearestPopulation, RoamingHordeState nearestState) {}
  /**
   * Radio readout of the nearest horde in range. Lead confidence is 0 unless a survivor lead is
   * active.
   */
  public record RadioContact(String signature, int contacts, int population, double distance, String direction,
                             RoamingHordeState state, HordeTemperament temperament, HordeComposition composition, boolean scouting,
                             int encounters, int losses, int survivorDowns, int retreats,
                             int wariness, boolean recovering, boolean survivorTracking,
                             int survivorLeadConfidence, String adaptation, String cohesionBand,
                             boolean pressurePoint, String combatMemory,
                             String combatMemoryConfidence) {}
}

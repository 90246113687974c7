/*
 * Keeps a process-wide map from dimension key to the UUIDs of infected counted as active, so
 * callers can read global and per-dimension counts without scanning entities. Every method
 * synchronizes on the class. Each join or leave also invalidates the InfectedQueryCache of the
 * affected server level.
 */
package com.obvalor.zombieapocalypse.director;

import com.obvalor.zombieapocalypse.entity.AbstractInfected;
import com.obvalor.zombieapocalypse.query.InfectedQueryCache;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/** Tracks active infected per dimension. */
public final class InfectedPopulationTracker {

  /**
   * Sets make a repeated join of the same entity count only once.
   */
  private static final Map<ResourceKey<Level>, Set<UUID>> ACTIVE = new HashMap<>();

  private InfectedPopulationTracker() {}

  public static synchronized void joined(AbstractInfected infected) {
    ACTIVE
        .computeIfAbsent(infected.m_9236_().m_46472_(), ignored -> new HashSet<>())
        .add(infected.m_20148_());
    if (infected.m_9236_() instanceof ServerLevel serverLevel) {
      InfectedQueryCache.invalidate(serverLevel);
    }
  }

  public static synchronized void left(AbstractInfected infected) {
    left(infected, infected.m_9236_().m_46472_());
  }

  /** Removes a tracked entity from the given dimension's bucket. */
  public static synchronized void left(
      AbstractInfected infected, ResourceKey<Level> dimension) {
    // Empty buckets are removed, so the map holds only dimensions with members, and levelCount
    // reports 0 for a missing one.
    Set<UUID> set = ACTIVE.get(dimension);
    if (set != null) {
      set.remove(infected.m_20148_());
      if (set.isEmpty()) {
        ACTIVE.remove(dimension);
      }
    }
    // Invalidates the cache of the named dimension, resolved through the server rather than taken
    // from the entity's current level, which matters when the two differ.
    if (infected.m_9236_() instanceof ServerLevel serverLevel) {
      ServerLevel dimensionLevel = serverLevel.m_7654_().m_129880_(dimension);
      if (dimensionLevel != null) {
        InfectedQueryCache.invalidate(dimensionLevel);
      }
    }
  }

  public static synchronized int globalCount() {
    return ACTIVE.values().stream().mapToInt(Set::size).sum();
  }

  public static synchronized int levelCount(ResourceKey<Level> dimension) {
    Set<UUID> set = ACTIVE.get(dimension);
    return set == null ? 0 : set.size();
  }

  /**
   * Empties every dimension bucket and all cached queries together.
   */
  public static synchronized void clear() {
    ACTIVE.clear();
    InfectedQueryCache.clearAll();
  }
}

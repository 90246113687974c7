/*
 * Runs the server's per-tick work from one fixed, ordered task list. Each call to tick reads the
 * game time once and asks each task's cadence whether it is due at that time. Due tasks run in
 * list order, each inside a profiler section named after its id, so a later task sees any state an
 * earlier one changed in the same pass. The slowest cadence runs a maintenance pass that visits
 * every server level and applies decay, prune and rebalance steps to its caches and saved data.
 */
package com.obvalor.zombieapocalypse.events;

import com.obvalor.zombieapocalypse.atmosphere.WorldAtmosphereManager;
import com.obvalor.zombieapocalypse.combat.memory.HordeCombatMemoryManager;
import com.obvalor.zombieapocalypse.combat.sensory.SensoryWarfareManager;
import com.obvalor.zombieapocalypse.combat.signature.CombatSignatureManager;
import com.obvalor.zombieapocalypse.crisis.CrisisEventManager;
import com.obvalor.zombieapocalypse.director.ZombieDirector;
import com.obvalor.zombieapocalypse.discovery.DiscoveryManager;
import com.obvalor.zombieapocalypse.entity.ai.AggroBroadcastLimiter;
import com.obvalor.zombieapocalypse.human.encounter.HumanEncounterManager;
import com.obvalor.zombieapocalypse.human.faction.HumanFactionDiplomacySavedData;
import com.obvalor.zombieapocalypse.human.squad.HumanSquadService;
import com.obvalor.zombieapocalypse.infection.InfectionManager;
import com.obvalor.zombieapocalypse.infestation.InfestationHotspotManager;
import com.obvalor.zombieapocalypse.infestation.InfestationHotspotSavedData;
import com.obvalor.zombieapocalypse.infestation.RegionalActivitySavedData;
import com.obvalor.zombieapocalypse.infestation.RegionalInfestationSavedData;
import com.obvalor.zombieapocalypse.infestation.RegionalPopulationSavedData;
import com.obvalor.zombieapocalypse.migration.HordeTrailSavedData;
import com.obvalor.zombieapocalypse.migration.MigrationCorridorSavedData;
import com.obvalor.zombieapocalypse.migration.MigrationFieldManager;
import com.obvalor.zombieapocalypse.network.HudSyncManager;
import com.obvalor.zombieapocalypse.noise.NoiseManager;
import com.obvalor.zombieapocalypse.performance.PerformanceGovernor;
import com.obvalor.zombieapocalypse.performance.PerformanceProfiler;
import com.obvalor.zombieapocalypse.performance.RuntimeCadencePolicy;
import com.obvalor.zombieapocalypse.query.InfectedQueryCache;
import com.obvalor.zombieapocalypse.scent.ScentManager;
import com.obvalor.zombieapocalypse.scent.ScentSuppressionManager;
import com.obvalor.zombieapocalypse.sound.HordeAtmosphereManager;
import com.obvalor.zombieapocalypse.sound.InfectedSoundManager;
import com.obvalor.zombieapocalypse.survivor.SurvivorFootprintSavedData;
import com.obvalor.zombieapocalypse.territory.TerritorialPressureSavedData;
import com.obvalor.zombieapocalypse.threat.LocalThreatManager;
import com.obvalor.zombieapocalypse.wound.WoundManager;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public final class RuntimeScheduler {
    private RuntimeScheduler() {}

    /**
     * Fixed tick intervals. The due test is delegated to RuntimeCadencePolicy with the interval in
     * ticks, so all cadences share one rule for whether a game time triggers them.
     */
    public enum Cadence {
        EVERY_TICK(1L),
        TICKS_20(20L),
        TICKS_40(40L),
        TICKS_100(100L),
        TICKS_200(200L),
        TICKS_1200(1200L);

        private final long ticks;

        Cadence(long ticks) {
            this.ticks = ticks;
        }

        public long ticks() {
            return ticks;
        }

        /**
         * Receives the game time read once at the start of the scheduler pass, not a fresh clock
         * read per task.
         */
        public boolean due(long gameTime) {
            return RuntimeCadencePolicy.due(gameTime, ticks);
        }
    }

    /**
     * One shared signature lets tasks that need only the server sit in the same list as tasks that
     * also use the game time; each lambda ignores the argument it does not need.
     */
    @FunctionalInterface
    private interface RuntimeTask {
        void run(MinecraftServer server, long gameTime);
    }

    /**
     * The id becomes the suffix of the task's profiler section, and the cadence is checked before
     * the task runs.
     */
    private record ScheduledTask(String id, Cadence cadence, RuntimeTask task) {}

    /**
     * Immutable and iterated in declaration order, so an entry's position decides what runs before
     * what within a tick; there are 22 entries. A new task needs an entry here, and its id names
     * its profiler section.
     */
    private static final List<ScheduledTask> TASKS = List.of(
        task("performance", Cadence.EVERY_TICK, (s, t) -> PerformanceGovernor.tick(s)),
        task("infestation_hotspots", Cadence.EVERY_TICK, (s, t) -> InfestationHotspotManager.tick(s)),
        task("crisis", Cadence.EVERY_TICK, (s, t) -> CrisisEventManager.tick(s)),
        task("director", Cadence.EVERY_TICK, (s, t) -> ZombieDirector.get(s).tick()),
        task("human_encounters", Cadence.EVERY_TICK, (s, t) -> HumanEncounterManager.tick(s)),
        task("combat_signatures", Cadence.EVERY_TICK, (s, t) -> CombatSignatureManager.tick(s)),
        task("sensory_warfare", Cadence.EVERY_TICK, (s, t) -> SensoryWarfareManager.tick(s)),
        task("movement_noise", Cadence.EVERY_TICK, (s, t) -> ServerEvents.tickMovementNoise(s)),
        task("human_diplomacy_init", Cadence.TICKS_200, (s, t) -> HumanFactionDiplomacySavedData.get(s)),
        task("survivor_presence", Cadence.EVERY_TICK, (s, t) -> ServerEvents.tickSurvivorFootprintPresence(s, t)),
        task("infection", Cadence.TICKS_20, (s, t) -> InfectionManager.tickAll(s)),
        task("wounds", Cadence.TICKS_20, (s, t) -> WoundManager.tickAll(s)),
        task("scent_suppression", Cadence.TICKS_20, (s, t) -> ScentSuppressionManager.tickAll(s)),
        task("scent", Cadence.TICKS_20, (s, t) -> ScentManager.tickAll(s)),
        task("threat_feedback", Cadence.TICKS_20, (s, t) -> ServerEvents.tickThreatFeedback(s)),
        task("migration_players", Cadence.TICKS_100, (s, t) -> MigrationFieldManager.tickPlayers(s)),
        task("noise_processing", Cadence.TICKS_40, (s, t) -> { for (ServerLevel l : s.m_129785_()) NoiseManager.get(l).process(l); }),
        task("hud_sync", Cadence.EVERY_TICK, (s, t) -> HudSyncManager.tick(s)),
        task("horde_atmosphere", Cadence.EVERY_TICK, (s, t) -> HordeAtmosphereManager.tick(s)),
        task("world_atmosphere", Cadence.EVERY_TICK, (s, t) -> WorldAtmosphereManager.tick(s)),
        task("discovery", Cadence.TICKS_20, (s, t) -> DiscoveryManager.tick(s)),
        task("long_maintenance", Cadence.TICKS_1200, RuntimeScheduler::runLongMaintenance)
    );

    private static ScheduledTask task(String id, Cadence cadence, RuntimeTask task) {
        return new ScheduledTask(id, cadence, task);
    }

    public static void tick(MinecraftServer server) {
        // Read once so every task in this pass is tested and run against the same value; at time
        // 1200, for example, the 1-, 20-, 40-, 100-, 200- and 1200-tick cadences are all handed
        // 1200.
        long gameTime = server.m_129783_().m_46467_();
        for (ScheduledTask task : TASKS) {
            if (task.cadence().due(gameTime)) {
                // The lambda captures server and gameTime, so the task receives the same values
                // used for its due check, profiled under a name such as runtime.scent.
                PerformanceProfiler.profile("runtime." + task.id(), () -> task.task().run(server, gameTime));
            }
        }
    }

    /**
     * Runs on the 1200-tick cadence. For each server level it applies the whole sequence of decay,
     * prune and rebalance calls before moving on to the next level.
     */
    private static void runLongMaintenance(MinecraftServer server, long gameTime) {
        for (ServerLevel level : server.m_129785_()) {
            HordeCombatMemoryManager.tickDecay(level);
            LocalThreatManager.get(level).prune(level);
            InfectedQueryCache.pruneExpired(level);
            InfectedSoundManager.pruneExpired(level);
            AggroBroadcastLimiter.pruneExpired(level);
            HumanSquadService.pruneExpiredCaches(level);
            RegionalInfestationSavedData.get(level).prune(level);
            InfestationHotspotSavedData.get(level).prune(level);
            RegionalPopulationSavedData.get(level).rebalance(level);
            RegionalActivitySavedData.get(level).prune(level);
            MigrationCorridorSavedData.get(level).prune(level);
            HordeTrailSavedData.get(level).prune(level);
            TerritorialPressureSavedData.get(level).prune(level);
            SurvivorFootprintSavedData.get(level).prune(level);
        }
    }

    /**
     * Reads the size straight from the list, so the count changes whenever an entry is added or
     * removed.
     */
    static int taskCount() {
        return TASKS.size();
    }
}

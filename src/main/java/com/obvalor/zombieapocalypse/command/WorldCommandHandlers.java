/*
 * Debug and QA handlers for world-simulation commands, each of which reads or changes persistent
 * state for the command source's level and position and then reports back with a single formatted
 * chat line. Nearly every handler first takes the source's level and turns its position into a
 * BlockPos, which selects the region, chunk or cell that a manager or saved-data class acts on.
 * Read handlers gather snapshots from one or more systems (threat, infestation, hotspots, crises,
 * activity, population, survivor footprint, migration, territory, roaming hordes, world events,
 * scent). Write handlers apply a delta or a forced state and echo the value that the system
 * returned. Each handler returns its Brigadier result: 1 on success, 0 on a reported failure, or
 * the full entry count for the list commands.
 */
package com.obvalor.zombieapocalypse.command;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.crisis.CrisisEventManager;
import com.obvalor.zombieapocalypse.crisis.CrisisEventSavedData;
import com.obvalor.zombieapocalypse.director.RoamingHordeManager;
import com.obvalor.zombieapocalypse.director.RoamingHordeRecord;
import com.obvalor.zombieapocalypse.director.RoamingHordeSavedData;
import com.obvalor.zombieapocalypse.director.ZombieDirector;
import com.obvalor.zombieapocalypse.infestation.HotspotPressureState;
import com.obvalor.zombieapocalypse.infestation.InfestationHotspotManager;
import com.obvalor.zombieapocalypse.infestation.InfestationHotspotSavedData;
import com.obvalor.zombieapocalypse.infestation.InfestationStage;
import com.obvalor.zombieapocalypse.infestation.RegionalActivitySavedData;
import com.obvalor.zombieapocalypse.infestation.RegionalInfestationSavedData;
import com.obvalor.zombieapocalypse.infestation.RegionalPopulationSavedData;
import com.obvalor.zombieapocalypse.migration.HordeTrailSavedData;
import com.obvalor.zombieapocalypse.migration.MigrationCorridorSavedData;
import com.obvalor.zombieapocalypse.scent.ScentManager;
import com.obvalor.zombieapocalypse.scent.ScentSuppressionManager;
import com.obvalor.zombieapocalypse.siege.SiegeSnapshot;
import com.obvalor.zombieapocalypse.survivor.SurvivorFootprintSavedData;
import com.obvalor.zombieapocalypse.territory.TerritorialDynamicsManager;
import com.obvalor.zombieapocalypse.threat.LocalThreatManager;
import com.obvalor.zombieapocalypse.worldevent.EmergentWorldEventManager;
import com.obvalor.zombieapocalypse.worldevent.EmergentWorldEventRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Static-only holder for the command bodies; the private constructor keeps it from being
 * instantiated.
 */
final class WorldCommandHandlers {
    private WorldCommandHandlers() {
    }

    /**
     * Reports the local threat snapshot around the source block, including the cumulative total
     * and the most recent addition together with its reason string.
     */
    static int threatGet(CommandSourceStack source) {
        ServerLevel level = source.m_81372_();
        BlockPos pos = BlockPos.m_274446_(source.m_81371_());
        LocalThreatManager.DebugSnapshot snapshot = LocalThreatManager.get(level).debug(level, pos);
        source.m_288197_(() -> Component.m_237113_(String.format(
                Locale.ROOT,
                "Local threat: %.1f | active chunks=%d | accumulated total=%.1f | last +%.2f (%s)",
                snapshot.localThreat(),
                snapshot.trackedChunks(),
                snapshot.totalAdded(),
                snapshot.lastAdded(),
                snapshot.lastReason())), false);
        return 1;
    }

    static int threatAdd(CommandSourceStack source, double amount) {
        ServerLevel level = source.m_81372_();
        BlockPos pos = BlockPos.m_274446_(source.m_81371_());
        // Tags the addition with a fixed reason, so a later threat query lists this command as the
        // last source of threat.
        LocalThreatManager.get(level).add(level, pos, amount, "DEBUG_COMMAND");
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT, "Added %.1f local threat points at %s.", amount, pos)), false);
        return 1;
    }

    static int threatClear(CommandSourceStack source) {
        ServerLevel level = source.m_81372_();
        BlockPos pos = BlockPos.m_274446_(source.m_81371_());
        // Clears threat around the position rather than at one block; how far the clearing reaches
        // is set inside LocalThreatManager.
        LocalThreatManager.get(level).clearAround(level, pos);
        source.m_288197_(() -> Component.m_237113_("Local threat in nearby chunks was cleared."), false);
        return 1;
    }

    /**
     * Pulls the regional score from RegionalInfestationSavedData and the stage and cleanup
     * progress from the hotspot system, so a single line reports both views of the same region.
     */
    static int infestationGet(CommandSourceStack source) {
        ServerLevel level = source.m_81372_();
        BlockPos pos = BlockPos.m_274446_(source.m_81371_());
        RegionalInfestationSavedData.DebugSnapshot snapshot = RegionalInfestationSavedData.get(level).debug(level, pos);
        InfestationHotspotSavedData.Snapshot hotspot = InfestationHotspotManager.snapshot(level, pos);
        source.m_288197_(() -> Component.m_237113_(String.format(
                Locale.ROOT,
                "Regional infestation: %.1f/100 | stage=%s cleanup=%d%% | region=%d,%d | tracked regions=%d",
                snapshot.infestation(),
                hotspot.stage().name(),
                Math.max(0, Math.min(100, (int) Math.round(hotspot.cleanupProgress() * 100.0D))),
                snapshot.regionX(),
                snapshot.regionZ(),
                snapshot.trackedRegions())), false);
        return 1;
    }

    static int infestationAdd(CommandSourceStack source, double amount) {
        ServerLevel level = source.m_81372_();
        BlockPos pos = BlockPos.m_274446_(source.m_81371_());
        // Sends the echoed value from adjust's return rather than from current plus amount, so any
        // bounds that adjust applies show up in the message.
        double result = RegionalInfestationSavedData.get(level).adjust(level, pos, amount);
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT, "Regional infestation adjusted by %.1f -> %.1f/100", amount, result)), false);
        return 1;
    }

    /**
     * Turns an absolute target into a delta against the current value, because the saved data is
     * changed through adjust. For example, a current value of 30 and a requested 75 give an
     * adjustment of +45.
     */
    static int infestationSet(CommandSourceStack source, double value) {
        ServerLevel level = source.m_81372_();
        BlockPos pos = BlockPos.m_274446_(source.m_81371_());
        RegionalInfestationSavedData data = RegionalInfestationSavedData.get(level);
        double current = data.get(level, pos);
        double result = data.adjust(level, pos, value - current);
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT, "Regional infestation set to %.1f/100", result)), false);
        return 1;
    }

    /**
     * Brings together five independent readings for the position (hotspot snapshot, raw
     * infestation, raw activity, pressure state and pressure score) in a single report.
     */
    static int hotspotGet(CommandSourceStack source) {
        ServerLevel level = source.m_81372_();
        BlockPos pos = BlockPos.m_274446_(source.m_81371_());
        InfestationHotspotSavedData.Snapshot snapshot = InfestationHotspotManager.snapshot(level, pos);
        double infestation = RegionalInfestationSavedData.get(level).get(level, pos);
        double activity = RegionalActivitySavedData.get(level).get(level, pos);
        HotspotPressureState pressure = InfestationHotspotManager.pressureState(level, pos);
        double pressureScore = InfestationHotspotManager.pressureScore(level, pos);
        source.m_288197_(() -> Component.m_237113_(String.format(
                Locale.ROOT,
                "Hotspot: %s | pressure=%s %.0f/100 | infestation=%.1f activity=%.1f cleanup=%d%% | region=%d,%d",
                snapshot.stage().name(),
                pressure.name(),
                pressureScore,
                infestation,
                activity,
                Math.max(0, Math.min(100, (int) Math.round(snapshot.cleanupProgress() * 100.0D))),
                snapshot.regionX(),
                snapshot.regionZ())), false);
        return 1;
    }

    /**
     * Sends one of two messages, picked by whether the region's crisis snapshot is active. Tick
     * counts become whole seconds at 20 ticks per second with truncation, so 1234 ticks shows as
     * 61s.
     */
    static int crisisGet(CommandSourceStack source) {
        ServerLevel level = source.m_81372_();
        BlockPos pos = BlockPos.m_274446_(source.m_81371_());
        CrisisEventSavedData.Snapshot snapshot = CrisisEventManager.snapshot(level, pos);
        // Phase, kills and progress are only meaningful for a running crisis. When none is
        // running, the cooldown alone is shown.
        if (snapshot.active()) {
            source.m_288197_(() -> Component.m_237113_(String.format(
                    Locale.ROOT,
                    "Crisis: %s | kills=%d/%d progress=%d%% | age=%ds phaseAge=%ds",
                    snapshot.phase().name(),
                    snapshot.kills(),
                    snapshot.targetKills(),
                    Math.max(0, Math.min(100, (int) Math.round(snapshot.progress() * 100.0D))),
                    snapshot.ageTicks() / 20L,
                    snapshot.phaseAgeTicks() / 20L)), false);
        } else {
            source.m_288197_(() -> Component.m_237113_(String.format(
                    Locale.ROOT,
                    "Crisis: none | cooldown=%ds",
                    snapshot.cooldownTicks() / 20L)), false);
        }
        return 1;
    }

    static int crisisStart(CommandSourceStack source) {
        // forceStart needs a ServerPlayer rather than a position, so console or non-player sources
        // are turned away with result 0.
        if (source.m_81373_() instanceof ServerPlayer player) {
            // A false return is reported as failure with result 0 and no success message.
            if (!CrisisEventManager.forceStart(player)) {
                source.m_81352_(Component.m_237113_("Could not start a crisis here (feature disabled or one is already active)."));
                return 0;
            }
            source.m_288197_(() -> Component.m_237113_("Last Stand crisis started in the current region."), false);
            return 1;
        }
        source.m_81352_(Component.m_237113_("This QA command must be run by a player."));
        return 0;
    }

    /**
     * Fails with result 0 when the manager reports that there was no active crisis to clear in the
     * source's region.
     */
    static int crisisClear(CommandSourceStack source) {
        ServerLevel level = source.m_81372_();
        BlockPos pos = BlockPos.m_274446_(source.m_81371_());
        if (!CrisisEventManager.clear(level, pos)) {
            source.m_81352_(Component.m_237113_("No active crisis exists in this region."));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Current regional crisis cleared."), false);
        return 1;
    }

    /**
     * Accepts the stage name in any case by upper-casing it with Locale.ROOT, so "active" resolves
     * to ACTIVE. An unknown name causes valueOf to throw, and that becomes a failure message with
     * result 0.
     */
    static int hotspotSet(CommandSourceStack source, String rawStage) {
        final InfestationStage stage;
        try {
            stage = InfestationStage.valueOf(rawStage.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
            source.m_81352_(Component.m_237113_("Unknown hotspot stage: " + rawStage));
            return 0;
        }
        ServerLevel level = source.m_81372_();
        BlockPos pos = BlockPos.m_274446_(source.m_81371_());
        // Place the region's infestation just above the configured threshold of the requested stage.
        double threshold = switch (stage) {
            case DORMANT -> 0.0D;
            case ACTIVE -> ApocalypseConfig.VALUES.hotspotActiveThreshold.get() + 1.0D;
            case ESTABLISHED -> ApocalypseConfig.VALUES.hotspotEstablishedThreshold.get() + 1.0D;
            case OVERRUN -> ApocalypseConfig.VALUES.hotspotOverrunThreshold.get() + 1.0D;
        };
        RegionalInfestationSavedData infestation = RegionalInfestationSavedData.get(level);
        double current = infestation.get(level, pos);
        // Moves the infestation to the chosen threshold through a delta, for example 10 up to 26
        // gives +16. Only after that is the stage forced on the hotspot data, so both records
        // agree for the region.
        infestation.adjust(level, pos, threshold - current);
        InfestationHotspotSavedData.get(level).forceStage(level, pos, stage);
        source.m_288197_(() -> Component.m_237113_("Hotspot stage set to " + stage.name() + " (infestation "
                + String.format(Locale.ROOT, "%.1f", threshold) + ")"), false);
        return 1;
    }

    /**
     * Resets the region by zeroing its infestation and then clearing the hotspot record.
     */
    static int hotspotClear(CommandSourceStack source) {
        ServerLevel level = source.m_81372_();
        BlockPos pos = BlockPos.m_274446_(source.m_81371_());
        RegionalInfestationSavedData infestation = RegionalInfestationSavedData.get(level);
        double current = infestation.get(level, pos);
        // Only positive values are cancelled. A zero or negative reading is left as it is rather
        // than adjusted by its own negation.
        if (current > 0.0D) {
            infestation.adjust(level, pos, -current);
        }
        InfestationHotspotSavedData.get(level).clearRegion(level, pos);
        source.m_288197_(() -> Component.m_237113_("Current infestation region cleared for QA."), false);
        return 1;
    }

    /**
     * The region coordinates come from RegionalInfestationSavedData's helpers, so activity is
     * reported on the same region grid that infestation uses.
     */
    static int activityGet(CommandSourceStack source) {
        ServerLevel level = source.m_81372_();
        BlockPos pos = BlockPos.m_274446_(source.m_81371_());
        RegionalActivitySavedData data = RegionalActivitySavedData.get(level);
        double value = data.get(level, pos);
        source.m_288197_(() -> Component.m_237113_(String.format(
                Locale.ROOT,
                "Recent regional activity: %.1f/100 | region=%d,%d | tracked regions=%d",
                value,
                RegionalInfestationSavedData.regionX(pos),
                RegionalInfestationSavedData.regionZ(pos),
                data.trackedRegions())), false);
        return 1;
    }

    static int activityAdd(CommandSourceStack source, double amount) {
        ServerLevel level = source.m_81372_();
        BlockPos pos = BlockPos.m_274446_(source.m_81371_());
        // As with infestation, the message shows the value that adjust returned and not the
        // requested sum.
        double result = RegionalActivitySavedData.get(level).adjust(level, pos, amount);
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT, "Recent regional activity adjusted by %.1f -> %.1f/100", amount, result)), false);
        return 1;
    }

    /**
     * Absolute set done through adjust with the difference from the current value, for example
     * current 40 and requested 10 give -30.
     */
    static int activitySet(CommandSourceStack source, double value) {
        ServerLevel level = source.m_81372_();
        BlockPos pos = BlockPos.m_274446_(source.m_81371_());
        RegionalActivitySavedData data = RegionalActivitySavedData.get(level);
        double current = data.get(level, pos);
        double result = data.adjust(level, pos, value - current);
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT, "Recent regional activity set to %.1f/100", result)), false);
        return 1;
    }

    /**
     * The reserve is reported against the region's capacity together with its density band. Spawn
     * suppression is counted in ticks and shown in 24000-tick days, so 36000 ticks prints "1.50
     * days", while zero or less prints "inactive".
     */
    static int populationGet(CommandSourceStack source) {
        ServerLevel level = source.m_81372_();
        BlockPos pos = BlockPos.m_274446_(source.m_81371_());
        RegionalPopulationSavedData population = RegionalPopulationSavedData.get(level);
        RegionalPopulationSavedData.Snapshot snapshot = population.snapshot(level, pos);
        long suppression = population.suppressionTicksRemaining(level, pos);
        source.m_288197_(() -> Component.m_237113_(String.format(
                Locale.ROOT,
                "Regional population: %.1f/%.1f | density=%s | region=%d,%d | tracked=%d | spawn suppression=%s",
                snapshot.reserve(),
                snapshot.capacity(),
                snapshot.densityBand(),
                snapshot.regionX(),
                snapshot.regionZ(),
                snapshot.trackedRegions(),
                suppression > 0L ? String.format(Locale.ROOT, "%.2f days", suppression / 24000.0D) : "inactive")), false);
        return 1;
    }

    static int populationAdd(CommandSourceStack source, double amount) {
        ServerLevel level = source.m_81372_();
        BlockPos pos = BlockPos.m_274446_(source.m_81371_());
        RegionalPopulationSavedData data = RegionalPopulationSavedData.get(level);
        double result = data.adjust(level, pos, amount);
        // The snapshot is taken after the adjustment, so the capacity and density band it reports
        // reflect the new reserve.
        RegionalPopulationSavedData.Snapshot snapshot = data.snapshot(level, pos);
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                "Regional population adjusted by %.1f -> %.1f/%.1f (%s)", amount, result, snapshot.capacity(), snapshot.densityBand())), false);
        return 1;
    }

    static int populationSet(CommandSourceStack source, double value) {
        ServerLevel level = source.m_81372_();
        BlockPos pos = BlockPos.m_274446_(source.m_81371_());
        RegionalPopulationSavedData data = RegionalPopulationSavedData.get(level);
        // The current reserve is read from a snapshot, because this data is set through the delta
        // from the snapshot's reserve.
        double current = data.snapshot(level, pos).reserve();
        double result = data.adjust(level, pos, value - current);
        // Re-read after the adjustment so the band shown matches the value just set.
        RegionalPopulationSavedData.Snapshot snapshot = data.snapshot(level, pos);
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                "Regional population set to %.1f/%.1f (%s)", result, snapshot.capacity(), snapshot.densityBand())), false);
        return 1;
    }

    /**
     * Runs a level-wide rebalance first, and only afterwards reads the reserve at the source
     * position, so the report shows the local result of the diffusion.
     */
    static int populationRebalance(CommandSourceStack source) {
        ServerLevel level = source.m_81372_();
        RegionalPopulationSavedData data = RegionalPopulationSavedData.get(level);
        data.forceRebalance(level);
        RegionalPopulationSavedData.Snapshot snapshot = data.snapshot(level, BlockPos.m_274446_(source.m_81371_()));
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                "Population diffusion checked. Local reserve %.1f/%.1f (%s).", snapshot.reserve(), snapshot.capacity(), snapshot.densityBand())), false);
        return 1;
    }

    static int footprintGet(CommandSourceStack source) {
        ServerLevel level = source.m_81372_();
        BlockPos pos = BlockPos.m_274446_(source.m_81371_());
        SurvivorFootprintSavedData data = SurvivorFootprintSavedData.get(level);
        SurvivorFootprintSavedData.FootprintSnapshot snapshot = data.snapshot(level, pos);
        // Long.MAX_VALUE marks that no strong evidence has been recorded, and it prints as "none".
        // Any other age is shown in minutes at 1200 ticks each, so 3600 ticks is "3.0 min".
        String age = snapshot.lastStrongEvidenceAgeTicks() == Long.MAX_VALUE
                ? "none"
                : String.format(Locale.ROOT, "%.1f min", snapshot.lastStrongEvidenceAgeTicks() / 1200.0D);
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                "Survivor footprint: %.1f/100 | exposure=%s | region=%d,%d | strongEvidenceAge=%s | observations=%d | trackedRegions=%d",
                snapshot.signature(),
                snapshot.exposureBand(),
                snapshot.regionX(),
                snapshot.regionZ(),
                age,
                snapshot.observations(),
                data.trackedRegions())), false);
        return 1;
    }

    static int footprintAdd(CommandSourceStack source, double amount) {
        ServerLevel level = source.m_81372_();
        BlockPos pos = BlockPos.m_274446_(source.m_81371_());
        // Passes true as the final flag of add. The score it returns is echoed against a scale of
        // 100.
        double result = SurvivorFootprintSavedData.get(level).add(level, pos, amount, true);
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                "Added %.1f survivor-footprint points -> %.1f/100 in this region.", amount, result)), false);
        return 1;
    }

    static int footprintClear(CommandSourceStack source) {
        ServerLevel level = source.m_81372_();
        BlockPos pos = BlockPos.m_274446_(source.m_81371_());
        // Returns 1 whether or not anything was cleared. The boolean only picks which message is
        // sent.
        boolean cleared = SurvivorFootprintSavedData.get(level).clearRegion(pos);
        source.m_288197_(() -> Component.m_237113_(cleared
                ? "Cleared survivor footprint in this region."
                : "This region had no survivor footprint to clear."), false);
        return 1;
    }

    static int corridorGet(CommandSourceStack source) {
        ServerLevel level = source.m_81372_();
        BlockPos pos = BlockPos.m_274446_(source.m_81371_());
        MigrationCorridorSavedData.Snapshot snapshot = MigrationCorridorSavedData.get(level).snapshot(level, pos);
        // A missing corridor still counts as a successful query (result 1), with a message in
        // place of the stats.
        if (!snapshot.present()) {
            source.m_288197_(() -> Component.m_237113_("Migration corridor: no meaningful persistent passage evidence in this region."), false);
            return 1;
        }
        // Converts the corridor age from ticks to minutes at 1200 ticks per minute, for example
        // 6000 ticks becomes 5.0 min.
        double ageMinutes = snapshot.ageTicks() / 1200.0D;
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                "Migration corridor: %.1f/100 | flow=%s | age=%.1f min | passages=%d | peak mass=%d",
                snapshot.pressure(),
                snapshot.direction(),
                ageMinutes,
                snapshot.passages(),
                snapshot.peakPopulation())), false);
        return 1;
    }

    /**
     * Trail data is looked up for the evidence cell at the position. The count of tracked cells
     * comes from the saved data and not from the snapshot.
     */
    static int trailGet(CommandSourceStack source) {
        ServerLevel level = source.m_81372_();
        BlockPos pos = BlockPos.m_274446_(source.m_81371_());
        HordeTrailSavedData data = HordeTrailSavedData.get(level);
        HordeTrailSavedData.Snapshot trail = data.snapshot(level, pos);
        // An absent trail is reported as a successful query, just as an absent corridor is.
        if (!trail.present()) {
            source.m_288197_(() -> Component.m_237113_("Horde trail: no readable recent passage in this local evidence cell."), false);
            return 1;
        }
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                "Horde trail: %.1f/100 | strength=%s | freshness=%s | heading=%s | peak=%d | observations=%d | trackedCells=%d",
                trail.strength(),
                trail.strengthBand(),
                trail.freshnessBand(),
                trail.direction(),
                trail.peakPopulation(),
                trail.observations(),
                data.trackedCells())), false);
        return 1;
    }

    /**
     * Records one synthetic passage ending at the source block, with the given population.
     */
    static int trailSeed(CommandSourceStack source, int population) {
        ServerLevel level = source.m_81372_();
        BlockPos to = BlockPos.m_274446_(source.m_81371_());
        // Synthetic passage arriving at the current position from a fixed offset.
        BlockPos from = to.m_7918_(-72, 0, -36);
        // A fresh random UUID is used on every call, so repeated seeds are recorded as separate
        // passages instead of as one repeated source.
        HordeTrailSavedData.get(level).recordPassage(level, from, to, population, UUID.randomUUID());
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                "Seeded synthetic QA horde trail into the current area (population=%d).", population)), false);
        return 1;
    }

    /**
     * Prints every field of the territory snapshot, covering the risk score, the raw inputs listed
     * beside it and the presence history, in a single line.
     */
    static int territoryGet(CommandSourceStack source) {
        ServerLevel level = source.m_81372_();
        BlockPos pos = BlockPos.m_274446_(source.m_81371_());
        TerritorialDynamicsManager.TerritorySnapshot snapshot = TerritorialDynamicsManager.snapshot(level, pos);
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                "Territory: %s | risk=%.1f/100 | presence=%.1f | depletion=%.1f | infestation=%.1f | activity=%.1f | corridor=%.1f | base=%s | rests=%d | peakMass=%d",
                snapshot.state(),
                snapshot.risk(),
                snapshot.presence(),
                snapshot.depletion(),
                snapshot.infestation(),
                snapshot.activity(),
                snapshot.corridor(),
                snapshot.baseOutlook(),
                snapshot.restStops(),
                snapshot.peakPresencePopulation())), false);
        return 1;
    }

    static int roamingHordeCreate(CommandSourceStack source, int population) {
        ServerLevel level = source.m_81372_();
        BlockPos target = BlockPos.m_274446_(source.m_81371_());
        // The spawn distance is at least 160 blocks: a configured materialize distance of 64 gives
        // max(160, 128) = 160, while 200 gives 264.
        int offset = Math.max(160, ApocalypseConfig.VALUES.roamingHordeMaterializeDistance.get() + 64);
        // Places the spawn straight along negative Z from the source, which is north in Minecraft
        // coordinates and matches the "m north" text in the message.
        BlockPos spawn = target.m_7918_(0, 0, -offset);
        UUID id = RoamingHordeManager.createDebugHorde(level, spawn, target, population);
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                "Created abstract roaming horde %s | pop=%d | %dm north | target=current position",
                id.toString().substring(0, 8), population, offset)), true);
        return 1;
    }

    /**
     * Passes the source position both as the search point and as the new target, so the horde
     * nearest to the source is redirected toward the source.
     */
    static int roamingHordeRedirect(CommandSourceStack source) {
        ServerLevel level = source.m_81372_();
        BlockPos target = BlockPos.m_274446_(source.m_81371_());
        UUID id = RoamingHordeManager.redirectNearest(level, target, target);
        // A null id means no horde qualified, and the command then fails with result 0.
        if (id == null) {
            source.m_81352_(Component.m_237113_("No fully abstract roaming horde is available to redirect."));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Redirected roaming horde " + id.toString().substring(0, 8) + " toward this position."), true);
        return 1;
    }

    static int roamingHordeList(CommandSourceStack source) {
        ServerLevel level = source.m_81372_();
        // Copies the saved records into a new list, so the count and the stream below work from
        // the same snapshot.
        List<RoamingHordeRecord> records = new ArrayList<>(RoamingHordeSavedData.get(level).all());
        source.m_288197_(() -> Component.m_237113_("Persistent roaming hordes in "
                + level.m_46472_().m_135782_() + ": " + records.size()), false);
        // At most 12 hordes are printed, but the command returns the full record count, so a list
        // of 20 prints 12 lines and returns 20.
        records.stream().limit(12L).forEach(horde -> {
            // The distance is the square root of the horde's own distanceSqr, computed on the
            // source's X and Z only, so height plays no part.
            double distance = Math.sqrt(horde.distanceSqr(source.m_81371_().f_82479_, source.m_81371_().f_82481_));
            // The director is looked up from the server for each horde and provides runtime
            // details that are not in the saved record: whether the horde is loaded, its siege
            // state, roles, weak points and breaches.
            ZombieDirector director = ZombieDirector.get(source.m_81377_());
            boolean loaded = director.hasLoadedHorde(horde.id());
            SiegeSnapshot siege = director.siegeSnapshot(horde.id());
            // The E/L/D/R field prints the encounter count, total losses, survivor downs and
            // retreat count. The bracketed memory values print the ranged, heavy-fire, explosive
            // and close resistance evidence, in that order.
            source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                    "- %s | abstractPop=%d | %s | %s/%s | loaded=%s | siege=%s | roles=%s | weak=%s | breach=%s | distance=%.0fm | target=(%.0f, %.0f) | E/L/D/R=%d/%d/%d/%d | wary=%d | tactic=%s | cohesion=%d | pressure=%s/%d | memory=%s[%d/%d/%d/%d] | recovering=%s | survivorLead=%s/%d | ecologyAge=%ds",
                    RoamingHordeManager.radioSignature(horde.id()),
                    horde.population(),
                    horde.state(),
                    horde.temperament(),
                    horde.composition(),
                    loaded,
                    siege.state(),
                    director.cooperativeRoleSummary(horde.id()),
                    director.weakPointSummary(horde.id()),
                    director.breachSummary(horde.id()),
                    distance,
                    horde.targetX(),
                    horde.targetZ(),
                    horde.encounterCount(),
                    horde.totalLosses(),
                    horde.survivorDowns(),
                    horde.retreatCount(),
                    horde.wariness(),
                    horde.adaptationLabel(),
                    horde.cohesion(),
                    horde.hasPressurePoint(),
                    horde.pressurePointEvidence(),
                    horde.combatMemoryLabel(),
                    horde.rangedResistanceEvidence(),
                    horde.heavyFireEvidence(),
                    horde.explosiveResistanceEvidence(),
                    horde.closeResistanceEvidence(),
                    horde.recovering(level.m_46467_()),
                    horde.hasSurvivorLead(),
                    horde.survivorLeadConfidence(),
                    Math.max(0L, (level.m_46467_() - horde.lastEcologyGameTime()) / 20L))), false);
        });
        return records.size();
    }

    /**
     * Uses the manager's debug snapshot, where a null nearest id means the dimension has no hordes
     * and the command fails with result 0.
     */
    static int roamingHordeNearest(CommandSourceStack source) {
        ServerLevel level = source.m_81372_();
        BlockPos pos = BlockPos.m_274446_(source.m_81371_());
        RoamingHordeManager.DebugSnapshot snapshot = RoamingHordeManager.debug(level, pos);
        if (snapshot.nearestId() == null) {
            source.m_81352_(Component.m_237113_("No persistent roaming hordes exist in this dimension."));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                "Nearest roaming horde: %s | pop=%d | %s | %.0fm away",
                RoamingHordeManager.radioSignature(snapshot.nearestId()),
                snapshot.nearestPopulation(),
                snapshot.nearestState(),
                snapshot.nearestDistance())), false);
        return 1;
    }

    /**
     * Follows the same pattern as the horde list: a header with the total count, up to 12 detail
     * lines, and the total count as the result.
     */
    static int worldEventsList(CommandSourceStack source) {
        ServerLevel level = source.m_81372_();
        List<EmergentWorldEventRecord> events = EmergentWorldEventManager.debugEvents(level);
        source.m_288197_(() -> Component.m_237113_("Emergent world events in "
                + level.m_46472_().m_135782_() + ": " + events.size()), false);
        events.stream().limit(12L).forEach(event -> {
            double distance = Math.sqrt(event.distanceSqr(source.m_81371_().f_82479_, source.m_81371_().f_82481_));
            source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                    "- %s | severity=%.0f%% | pop~%d | hordes=%d | distance=%.0fm | age=%ds | expires=%ds",
                    event.type(),
                    event.severity() * 100.0D,
                    event.combinedPopulation(),
                    event.hordeCount(),
                    distance,
                    Math.max(0L, (level.m_46467_() - event.startedGameTime()) / 20L),
                    Math.max(0L, (event.expiresGameTime() - level.m_46467_()) / 20L))), false);
        });
        return events.size();
    }

    /**
     * Clears world events for the source's whole dimension, not just near the source. This
     * feedback passes true, as the roaming-horde create and redirect messages do.
     */
    static int worldEventsClear(CommandSourceStack source) {
        EmergentWorldEventManager.clearDebugEvents(source.m_81372_());
        source.m_288197_(() -> Component.m_237113_("Cleared active emergent world events in this dimension."), true);
        return 1;
    }

    static int scentDebug(CommandSourceStack source) {
        ServerLevel level = source.m_81372_();
        BlockPos pos = BlockPos.m_274446_(source.m_81371_());
        // The nearby counts are taken within a 64-block radius of the source block, which matches
        // the "within 64m" label.
        ScentManager.DebugSnapshot snapshot = ScentManager.get(level).debug(level, pos, 64.0D);
        // Odor suppression is tracked per player, so a source that is not a player shows 0
        // seconds.
        int odorSeconds = source.m_81373_() instanceof ServerPlayer player
                ? ScentSuppressionManager.remainingSeconds(player)
                : 0;
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                "Scent: total=%d [blood=%d bait=%d corpse=%d] | within 64m=%d [blood=%d bait=%d corpse=%d] | best=%s/%s score=%.2f | odorSuppressant=%ds",
                snapshot.totalNodes(), snapshot.bloodNodes(), snapshot.baitNodes(), snapshot.corpseNodes(),
                snapshot.nearbyNodes(), snapshot.nearbyBlood(), snapshot.nearbyBait(), snapshot.nearbyCorpse(),
                snapshot.bestKind() == null ? "none" : snapshot.bestKind(),
                snapshot.bestTarget() == null ? "none" : snapshot.bestTarget().m_123344_(),
                snapshot.bestScore(), odorSeconds)), false);
        return 1;
    }
}

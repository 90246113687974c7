/*
 * Runs regional crisis events on the server. A throttled tick groups live, participating players
 * by dimension and region, then advances every persisted active event through WARNING, ASSAULT and
 * BREAKPOINT until it resolves, times out or is abandoned. For regions that pass the infestation,
 * pressure, activity and population gates, the same tick builds up hold time until one starts an
 * event. Kill credit arrives separately through recordInfectedKill, and spawning and siege code
 * read phase-based multipliers. Per-server runtime state lives in two weak maps that are dropped
 * when events are disabled or clearRuntime runs.
 */
package com.obvalor.zombieapocalypse.crisis;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.core.PlayerApocalypseRules;
import com.obvalor.zombieapocalypse.director.RoamingHordeManager;
import com.obvalor.zombieapocalypse.infestation.HotspotPressureState;
import com.obvalor.zombieapocalypse.infestation.InfestationHotspotManager;
import com.obvalor.zombieapocalypse.infestation.InfestationStage;
import com.obvalor.zombieapocalypse.infestation.RegionalActivitySavedData;
import com.obvalor.zombieapocalypse.infestation.RegionalInfestationSavedData;
import com.obvalor.zombieapocalypse.infestation.RegionalPopulationSavedData;
import com.obvalor.zombieapocalypse.query.InfectedQueryCache;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;

/**
 * Server-side authority for explicit regional crisis events.  The event phase is persisted, while candidate
 * progress is runtime-only and rebuilt from scratch after reloads.
 */
public final class CrisisEventManager {
    /**
     * Game time of the last full evaluation per server. Weak keys let an entry go once its server
     * object is otherwise unreachable.
     */
    private static final Map<MinecraftServer, Long> LAST_TICK = new WeakHashMap<>();
    /**
     * Hold progress per server for regions that have no event yet. It is never saved, so any
     * reload restarts every region from zero hold.
     */
    private static final Map<MinecraftServer, Map<RegionRef, Candidate>> CANDIDATES = new WeakHashMap<>();

    private CrisisEventManager() {}

    public static void tick(MinecraftServer server) {
        // Disabling events also wipes runtime state, so re-enabling starts every candidate's hold
        // from scratch.
        if (!ApocalypseConfig.VALUES.crisisEventsEnabled.get()) { CANDIDATES.remove(server); LAST_TICK.remove(server); return; }
        long now = server.m_129783_().m_46467_();
        int interval = Math.max(20, ApocalypseConfig.VALUES.crisisEvaluationIntervalTicks.get());
        long last = LAST_TICK.getOrDefault(server, Long.MIN_VALUE);
        // A stored time ahead of now means the clock moved backwards. Last is rebased one interval
        // back, clamped at 0, and candidates are dropped because their hold was measured on the
        // old timeline.
        if (last != Long.MIN_VALUE && last > now) { last = Math.max(0L, now - interval); CANDIDATES.remove(server); }
        if (last != Long.MIN_VALUE && now - last < interval) return;
        // The first evaluation counts one interval. Later gaps are clamped to between 1 and two
        // intervals, so with a 100-tick interval a 350-tick stall adds only 200 ticks of hold.
        long elapsed = last == Long.MIN_VALUE ? interval : Math.max(1L, Math.min(interval * 2L, now - last));
        LAST_TICK.put(server, now);

        // Region keys repeat across dimensions, so a region is identified by the dimension id
        // string paired with the region key.
        Map<RegionRef, java.util.List<ServerPlayer>> participants = new LinkedHashMap<>();
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (!player.m_6084_() || !PlayerApocalypseRules.participates(player)) continue;
            ServerLevel level = player.m_284548_();
            long regionKey = RegionalInfestationSavedData.regionKey(player.m_20183_());
            participants.computeIfAbsent(new RegionRef(level.m_46472_().m_135782_().toString(), regionKey), ignored -> new java.util.ArrayList<>()).add(player);
        }

        // Advance every active event, including those with no participants currently in the region.
        for (ServerLevel level : server.m_129785_()) {
            // Expired events and cooldowns are pruned before iteration, so only live events are
            // advanced.
            CrisisEventSavedData data = CrisisEventSavedData.get(level);
            data.prune(level.m_46467_(), cooldownTicks());
            for (CrisisEventSavedData.EventCell event : data.activeEvents()) {
                RegionRef ref = new RegionRef(level.m_46472_().m_135782_().toString(), event.regionKey());
                // Regions with no players get an empty list, which is what drives the abandonment
                // timer in updateActive.
                updateActive(level, data, event, participants.getOrDefault(ref, java.util.List.of()));
            }
        }

        Map<RegionRef, Candidate> map = CANDIDATES.computeIfAbsent(server, ignored -> new HashMap<>());
        Set<RegionRef> observed = new HashSet<>();
        for (Map.Entry<RegionRef, java.util.List<ServerPlayer>> entry : participants.entrySet()) {
            RegionRef ref = entry.getKey();
            observed.add(ref);
            java.util.List<ServerPlayer> inRegion = entry.getValue();
            if (inRegion.isEmpty()) continue;
            ServerLevel level = inRegion.get(0).m_284548_();
            CrisisEventSavedData data = CrisisEventSavedData.get(level);
            // An active or cooling region loses its candidate, so hold always restarts from zero
            // once the region frees up again.
            if (data.activeAt(ref.regionKey()) != null || data.cooldownRemaining(ref.regionKey(), level.m_46467_()) > 0L) { map.remove(ref); continue; }
            BlockPos center = CrisisEventSavedData.regionCenter(level, ref.regionKey());
            // Eligibility must hold on every evaluation: one failed check discards all accumulated
            // hold.
            if (!eligibleToBuild(level, center)) { map.remove(ref); continue; }
            Candidate candidate = map.computeIfAbsent(ref, ignored -> new Candidate(level.m_46467_(), 0L));
            // Capping at a quarter of Long.MAX_VALUE keeps repeated additions from overflowing.
            candidate.holdTicks = Math.min(Long.MAX_VALUE / 4L, candidate.holdTicks + elapsed);
            candidate.lastObservedGameTime = level.m_46467_();
            // Hold seconds become ticks at 20 per second, with a minimum of one second. For
            // example, 30 seconds is 600 ticks, which takes six evaluations at a 100-tick
            // interval.
            long hold = Math.max(20L, ApocalypseConfig.VALUES.crisisTriggerHoldSeconds.get() * 20L);
            // The candidate is kept only if start returns null, which for an unforced start
            // happens only while the region is cooling down.
            if (candidate.holdTicks >= hold && start(level, center, inRegion, false) != null) map.remove(ref);
        }
        // Regions with no participants in this pass lose their progress, so hold must be
        // continuous player presence.
        map.entrySet().removeIf(entry -> !observed.contains(entry.getKey()));
    }

    /**
     * Checks four gates in order: hotspot stage at least ESTABLISHED, pressure at least AGITATED,
     * and regional activity at the configured minimum. When regional population is on, alive
     * infected in the region plus the region's available finite pool must also meet the minimum.
     */
    private static boolean eligibleToBuild(ServerLevel level, BlockPos pos) {
        if (!InfestationHotspotManager.stage(level, pos).atLeast(InfestationStage.ESTABLISHED)) return false;
        if (!InfestationHotspotManager.pressureState(level, pos).atLeast(HotspotPressureState.AGITATED)) return false;
        if (RegionalActivitySavedData.get(level).get(level, pos) < ApocalypseConfig.VALUES.crisisTriggerActivity.get()) return false;
        if (ApocalypseConfig.VALUES.regionalPopulationEnabled.get()) {
            long regionKey = RegionalInfestationSavedData.regionKey(pos);
            int materialized = countRegionInfected(level, regionKey);
            int finite = RegionalPopulationSavedData.get(level).available(level, pos);
            return materialized + finite >= ApocalypseConfig.VALUES.crisisMinimumRegionalPopulation.get();
        }
        return true;
    }

    /**
     * Returns the existing active event untouched, with no new broadcast, if one already runs in
     * the region. A forced start skips the cooldown check but not that one.
     */
    private static CrisisEventSavedData.EventCell start(ServerLevel level, BlockPos pos, java.util.List<ServerPlayer> participants, boolean forced) {
        CrisisEventSavedData data = CrisisEventSavedData.get(level);
        long key = RegionalInfestationSavedData.regionKey(pos);
        if (data.activeAt(key) != null) return data.activeAt(key);
        long gameTime = level.m_46467_();
        if (!forced && data.cooldownRemaining(key, gameTime) > 0L) return null;
        int localAtStart = countRegionInfected(level, key);
        // Kill target example: base 20 and 5 extra per player with 3 players gives 20 + 2 × 5 =
        // 30. An OVERRUN bonus of 10 makes 40. With population on, 12 alive plus 15 finite caps it
        // at 27.
        int target = ApocalypseConfig.VALUES.crisisBaseKillTarget.get() + Math.max(0, participants.size() - 1) * ApocalypseConfig.VALUES.crisisExtraKillsPerPlayer.get();
        InfestationStage stage = InfestationHotspotManager.stage(level, pos);
        if (stage == InfestationStage.OVERRUN) target += ApocalypseConfig.VALUES.crisisOverrunBonusKills.get();
        if (ApocalypseConfig.VALUES.regionalPopulationEnabled.get()) {
            int finite = RegionalPopulationSavedData.get(level).available(level, pos);
            target = Math.min(target, Math.max(1, localAtStart + finite));
        }
        // Keeps a population cap of 0 or a negative config from producing an unwinnable or empty
        // target.
        target = Math.max(1, target);
        CrisisEventSavedData.EventCell event = data.start(level, pos, target, localAtStart);
        // When convergence is on, the roaming horde director is called with the event position and
        // the configured redirect range.
        if (ApocalypseConfig.VALUES.crisisConvergeRoamingHorde.get()) RoamingHordeManager.redirectNearestWithin(level, pos, pos, ApocalypseConfig.VALUES.crisisHordeRedirectRange.get());
        broadcastPhase(level, event, participants, true);
        return event;
    }

    /**
     * Abandonment finishes the event with a cooldown but sends no message. The timer counts from
     * the last tick on which any participant was present in the region.
     */
    private static void updateActive(ServerLevel level, CrisisEventSavedData data, CrisisEventSavedData.EventCell event, java.util.List<ServerPlayer> participants) {
        long now = level.m_46467_();
        BlockPos center = CrisisEventSavedData.regionCenter(level, event.regionKey());
        if (participants.isEmpty()) {
            long abandon = Math.max(20L, ApocalypseConfig.VALUES.crisisAbandonSeconds.get() * 20L);
            if (now - event.lastParticipantGameTime() >= abandon) data.finish(event.regionKey(), now, cooldownTicks());
            return;
        }
        // Presence is recorded first, so any pass with players resets the abandonment clock before
        // phases are checked.
        event.touchParticipant(now);
        int local = countRegionInfected(level, event.regionKey());
        event.observeLocal(local);
        long eventAge = Math.max(0L, now - event.startedGameTime());
        long phaseAge = Math.max(0L, now - event.phaseStartedGameTime());
        // The else-if allows at most one transition per call, so WARNING can never jump straight
        // to BREAKPOINT in one pass.
        if (event.phase() == CrisisPhase.WARNING && phaseAge >= ApocalypseConfig.VALUES.crisisWarningSeconds.get() * 20L) {
            event.setPhase(CrisisPhase.ASSAULT, now);
            broadcastPhase(level, event, participants, true);
        } else if (event.phase() == CrisisPhase.ASSAULT) {
            // Half the target is rounded up, so a target of 27 needs 14 kills. Reaching it or the
            // assault time limit opens BREAKPOINT, whichever comes first.
            int halfTarget = Math.max(1, (int) Math.ceil(event.targetKills() * 0.50D));
            if (phaseAge >= ApocalypseConfig.VALUES.crisisAssaultBeforeBreakpointSeconds.get() * 20L || event.kills() >= halfTarget) {
                event.setPhase(CrisisPhase.BREAKPOINT, now);
                broadcastPhase(level, event, participants, true);
            }
        }
        // Recomputed because setPhase restarts the phase clock. A freshly entered BREAKPOINT
        // therefore has age 0 and cannot resolve in the same pass unless its minimum is zero.
        phaseAge = Math.max(0L, now - event.phaseStartedGameTime());
        // Success needs the minimum breakpoint time, the full kill target and few enough infected
        // still alive in the region. On success, regional infestation is lowered by the configured
        // amount.
        if (event.phase() == CrisisPhase.BREAKPOINT && phaseAge >= ApocalypseConfig.VALUES.crisisMinimumBreakpointSeconds.get() * 20L
                && event.kills() >= event.targetKills() && local <= ApocalypseConfig.VALUES.crisisResolveMaxLocalInfected.get()) {
            double reduce = ApocalypseConfig.VALUES.crisisSuccessInfestationReduction.get();
            if (reduce > 0.0D) RegionalInfestationSavedData.get(level).adjust(level, center, -reduce);
            broadcastResolved(level, event, participants, true);
            data.finish(event.regionKey(), now, cooldownTicks());
            return;
        }
        long maxDuration = ApocalypseConfig.VALUES.crisisMaxDurationSeconds.get() * 20L;
        // Timeout is checked after success, so a pass that both qualifies and runs out of time
        // counts as resolved. The max duration runs from event start, not phase start.
        if (eventAge >= maxDuration) {
            broadcastResolved(level, event, participants, false);
            data.finish(event.regionKey(), now, cooldownTicks());
            return;
        }
        // Progress feedback (kills, target, local infected) goes to the action bar at most every
        // two seconds, along with a particle pulse.
        long interval = Math.max(40L, ApocalypseConfig.VALUES.crisisFeedbackIntervalSeconds.get() * 20L);
        if (now - event.lastFeedbackGameTime() >= interval) {
            event.markFeedback(now);
            for (ServerPlayer player : participants) player.m_5661_(Component.m_237110_("message.zombieapocalypse.crisis.progress", new Object[]{event.kills(), event.targetKills(), local}), true);
            ambientPulse(level, center, event.phase());
        }
    }

    private static void broadcastPhase(ServerLevel level, CrisisEventSavedData.EventCell event, java.util.List<ServerPlayer> participants, boolean sound) {
        // The message key comes from the lower-cased phase name, for example
        // message.zombieapocalypse.crisis.assault.
        String key = "message.zombieapocalypse.crisis." + event.phase().name().toLowerCase(Locale.ROOT);
        for (ServerPlayer player : participants) player.m_5661_(Component.m_237110_(key, new Object[]{event.kills(), event.targetKills()}), false);
        BlockPos center = CrisisEventSavedData.regionCenter(level, event.regionKey());
        // Pitch drops as the phase escalates. Every call shown passes sound true, so volume is
        // always 1.0.
        float pitch = switch (event.phase()) { case WARNING -> 0.72F; case ASSAULT -> 0.60F; case BREAKPOINT -> 0.48F; };
        level.m_5594_(null, center, SoundEvents.f_12598_, SoundSource.HOSTILE, sound ? 1.0F : 0.65F, pitch);
        ambientPulse(level, center, event.phase());
    }

    private static void broadcastResolved(ServerLevel level, CrisisEventSavedData.EventCell event, java.util.List<ServerPlayer> participants, boolean success) {
        // The exhausted message and the lower, harsher sound mark a timeout. Abandonment never
        // reaches this method.
        String key = success ? "message.zombieapocalypse.crisis.resolved" : "message.zombieapocalypse.crisis.exhausted";
        for (ServerPlayer player : participants) player.m_5661_(Component.m_237110_(key, new Object[]{event.kills(), event.targetKills()}), false);
        BlockPos center = CrisisEventSavedData.regionCenter(level, event.regionKey());
        level.m_5594_(null, center, success ? SoundEvents.f_12603_ : SoundEvents.f_12598_, SoundSource.HOSTILE, 0.85F, success ? 0.85F : 0.52F);
    }

    private static void ambientPulse(ServerLevel level, BlockPos center, CrisisPhase phase) {
        // Particle count grows with the phase and is spread over about 10 blocks horizontally
        // around the region center.
        int count = switch (phase) { case WARNING -> 5; case ASSAULT -> 9; case BREAKPOINT -> 14; };
        level.m_8767_(ParticleTypes.f_123783_, center.m_123341_() + 0.5D, center.m_123342_() + 1.0D, center.m_123343_() + 0.5D, count, 10.0D, 2.5D, 10.0D, 0.008D);
    }

    /**
     * Decodes the region key as a packed x/z pair and scales it by the region size into a
     * full-height block box. With size 256, region x = -1 spans blocks -256 to 0.
     */
    private static int countRegionInfected(ServerLevel level, long regionKey) {
        int size = Math.max(1, ApocalypseConfig.VALUES.infestationRegionSize.get());
        int regionX = ChunkPos.m_45592_(regionKey);
        int regionZ = ChunkPos.m_45602_(regionKey);
        double minX = regionX * (double) size;
        double minZ = regionZ * (double) size;
        AABB box = new AABB(minX, level.m_141937_(), minZ, minX + size, level.m_151558_(), minZ + size);
        return InfectedQueryCache.aliveCount(level, box);
    }

    /**
     * Converts minutes to ticks, so 10 minutes is 12000. Negative config is clamped to 0.
     */
    private static long cooldownTicks() { return Math.max(0L, ApocalypseConfig.VALUES.crisisCooldownMinutes.get() * 60L * 20L); }

    /**
     * A kill counts only when the death lies inside an active event's region and the killer stands
     * in that same region. Shooting into the region from outside earns nothing.
     */
    public static void recordInfectedKill(ServerLevel level, BlockPos deathPos, ServerPlayer killer) {
        if (!ApocalypseConfig.VALUES.crisisEventsEnabled.get() || killer == null || !PlayerApocalypseRules.participates(killer)) return;
        CrisisEventSavedData data = CrisisEventSavedData.get(level);
        CrisisEventSavedData.EventCell event = data.activeAt(deathPos);
        if (event == null) return;
        if (RegionalInfestationSavedData.regionKey(killer.m_20183_()) != event.regionKey()) return;
        event.recordKill();
    }

    public static CrisisEventSavedData.Snapshot snapshot(ServerLevel level, BlockPos pos) { return CrisisEventSavedData.get(level).snapshot(level, pos); }
    /**
     * Null means no active event covers pos.
     */
    public static CrisisPhase phase(ServerLevel level, BlockPos pos) { CrisisEventSavedData.EventCell event = CrisisEventSavedData.get(level).activeAt(pos); return event == null ? null : event.phase(); }

    /**
     * Every multiplier below is 1.0 outside an event or while events are disabled.
     */
    public static double spawnPressureMultiplier(ServerLevel level, BlockPos pos) {
        CrisisPhase phase = phase(level, pos);
        if (phase == null || !ApocalypseConfig.VALUES.crisisEventsEnabled.get()) return 1.0D;
        return switch (phase) { case WARNING -> 1.05D; case ASSAULT -> ApocalypseConfig.VALUES.crisisAssaultSpawnMultiplier.get(); case BREAKPOINT -> ApocalypseConfig.VALUES.crisisBreakpointSpawnMultiplier.get(); };
    }

    public static double groupSizeMultiplier(ServerLevel level, BlockPos pos) {
        CrisisPhase phase = phase(level, pos);
        if (phase == null || !ApocalypseConfig.VALUES.crisisEventsEnabled.get()) return 1.0D;
        return switch (phase) { case WARNING -> 1.0D; case ASSAULT -> ApocalypseConfig.VALUES.crisisAssaultGroupMultiplier.get(); case BREAKPOINT -> ApocalypseConfig.VALUES.crisisBreakpointGroupMultiplier.get(); };
    }

    /**
     * ASSAULT goes 45% of the way toward the breakpoint value, so 2.0 gives 1.45. Config below 1
     * is raised to 1, so specials are never reduced.
     */
    public static double specialWeightMultiplier(ServerLevel level, BlockPos pos) {
        CrisisPhase phase = phase(level, pos);
        if (phase == null || !ApocalypseConfig.VALUES.crisisEventsEnabled.get()) return 1.0D;
        double breakpoint = Math.max(1.0D, ApocalypseConfig.VALUES.crisisBreakpointSpecialMultiplier.get());
        return switch (phase) { case WARNING -> 1.0D; case ASSAULT -> 1.0D + ((breakpoint - 1.0D) * 0.45D); case BREAKPOINT -> breakpoint; };
    }

    /**
     * ASSAULT sits halfway to the breakpoint value, so 3.0 gives 2.0.
     */
    public static double siegeWorkMultiplier(ServerLevel level, BlockPos pos) {
        CrisisPhase phase = phase(level, pos);
        if (phase == null || !ApocalypseConfig.VALUES.crisisEventsEnabled.get()) return 1.0D;
        double breakpoint = Math.max(1.0D, ApocalypseConfig.VALUES.crisisBreakpointSiegeMultiplier.get());
        return switch (phase) { case WARNING -> 1.0D; case ASSAULT -> 1.0D + ((breakpoint - 1.0D) * 0.5D); case BREAKPOINT -> breakpoint; };
    }

    /**
     * Uses the same halfway ASSAULT rule as siege work, with its own breakpoint config.
     */
    public static double weakPointFocusMultiplier(ServerLevel level, BlockPos pos) {
        CrisisPhase phase = phase(level, pos);
        if (phase == null || !ApocalypseConfig.VALUES.crisisEventsEnabled.get()) return 1.0D;
        double breakpoint = Math.max(1.0D, ApocalypseConfig.VALUES.crisisBreakpointWeakPointMultiplier.get());
        return switch (phase) { case WARNING -> 1.0D; case ASSAULT -> 1.0D + ((breakpoint - 1.0D) * 0.5D); case BREAKPOINT -> breakpoint; };
    }

    /**
     * Skips the eligibility gates and any cooldown. A lone participant gets the base target plus
     * any overrun bonus, still capped by population.
     */
    public static boolean forceStart(ServerPlayer player) {
        if (player == null || !ApocalypseConfig.VALUES.crisisEventsEnabled.get()) return false;
        ServerLevel level = player.m_284548_();
        if (CrisisEventSavedData.get(level).activeAt(player.m_20183_()) != null) return false;
        return start(level, player.m_20183_(), java.util.List.of(player), true) != null;
    }

    /**
     * Ends the event at pos with a normal cooldown but sends no message or sound. Returns false
     * when no event covers pos.
     */
    public static boolean clear(ServerLevel level, BlockPos pos) {
        CrisisEventSavedData data = CrisisEventSavedData.get(level);
        CrisisEventSavedData.EventCell event = data.activeAt(pos);
        if (event == null) return false;
        data.finish(event.regionKey(), level.m_46467_(), cooldownTicks());
        return true;
    }

    /**
     * Drops only runtime candidates and throttling. Persisted events are unaffected.
     */
    public static void clearRuntime(MinecraftServer server) { LAST_TICK.remove(server); CANDIDATES.remove(server); }

    /**
     * Record equality on dimension and key makes it usable as a map key across passes.
     */
    private record RegionRef(String dimension, long regionKey) {}

    /**
     * Mutable hold state for one region. lastObservedGameTime records the most recent pass that
     * saw the region eligible.
     */
    private static final class Candidate {
        private long lastObservedGameTime;
        private long holdTicks;
        private Candidate(long lastObservedGameTime, long holdTicks) { this.lastObservedGameTime = lastObservedGameTime; this.holdTicks = holdTicks; }
    }
}

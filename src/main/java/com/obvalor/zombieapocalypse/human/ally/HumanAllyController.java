/*
 * Holds one survivor's command state (the commanding player's UUID, current order, fire policy,
 * anchor and patrol route), saves it to NBT, and turns it into per-tick movement and combat gates.
 * A caller claims the NPC for a player, and then setOrder, setFirePolicy, addPatrolPoint,
 * startPatrol or requestRegroup change that state. tickAuthority revokes the state when commands
 * are switched off or allied authority is lost. tickCommandMovement moves the NPC when
 * commandGoalActive allows the command goal to run. regroupTicks and repathTicks are shared
 * countdowns that are never saved, so a reload starts with no regroup and an immediate repath.
 */
package com.obvalor.zombieapocalypse.human.ally;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.human.performance.HumanAiPerformanceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Persistent ally-command authority owned by an individual survivor.
 */
public final class HumanAllyController {
    /**
     * NBT keys. A key that is missing on load falls back to its default, so renaming a key makes
     * older saved state load as an independent survivor.
     */
    private static final String NBT_COMMANDER = "Commander";
    private static final String NBT_ORDER = "Order";
    private static final String NBT_FIRE_POLICY = "FirePolicy";
    private static final String NBT_ANCHOR = "Anchor";
    private static final String NBT_PATROL = "Patrol";
    private static final String NBT_PATROL_INDEX = "PatrolIndex";

    /**
     * Null means the survivor is independent. Most command paths check this first, and release()
     * clears it together with every other command field.
     */
    @Nullable
    private UUID commanderId;
    private AllyOrder order = AllyOrder.NONE;
    private AllyFirePolicy firePolicy = AllyFirePolicy.FIRE_AT_WILL;
    @Nullable
    private BlockPos anchor;
    /**
     * Ordered patrol route, capped at humanAllyMaxPatrolPoints (at least 1) both when points are
     * added and when they are loaded.
     */
    private final List<BlockPos> patrolPoints = new ArrayList<>();
    private int patrolIndex;

    /**
     * Transient countdowns that save() does not write. patrolWaitTicks times the stop at a reached
     * point, regroupTicks keeps the regroup override alive, and repathTicks throttles path
     * requests in moveTo.
     */
    private int patrolWaitTicks;
    private int regroupTicks;
    private int repathTicks;
    /**
     * Human-readable status, surfaced only through debugSummary.
     */
    private String detail = "independent";

    /**
     * Commander and anchor are written only when set, and the route only when it is non-empty.
     * Each position is packed into a single long.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        if (commanderId != null) tag.m_128362_(NBT_COMMANDER, commanderId);
        tag.m_128359_(NBT_ORDER, order.name());
        tag.m_128359_(NBT_FIRE_POLICY, firePolicy.name());
        if (anchor != null) tag.m_128356_(NBT_ANCHOR, anchor.m_121878_());
        if (!patrolPoints.isEmpty()) {
            long[] encoded = new long[patrolPoints.size()];
            for (int i = 0; i < patrolPoints.size(); i++) encoded[i] = patrolPoints.get(i).m_121878_();
            tag.m_128388_(NBT_PATROL, encoded);
        }
        tag.m_128405_(NBT_PATROL_INDEX, patrolIndex);
        return tag;
    }

    /**
     * Restores state with defensive defaults. Unknown or blank enum names fall back through
     * parseOrder and parseFirePolicy. Points beyond the current config cap are dropped. The index
     * is wrapped into range, so a saved index of -1 with 3 loaded points becomes floorMod(-1, 3) =
     * 2.
     */
    public void load(CompoundTag tag) {
        commanderId = tag.m_128403_(NBT_COMMANDER) ? tag.m_128342_(NBT_COMMANDER) : null;
        order = parseOrder(tag.m_128461_(NBT_ORDER));
        firePolicy = parseFirePolicy(tag.m_128461_(NBT_FIRE_POLICY));
        anchor = tag.m_128441_(NBT_ANCHOR) ? BlockPos.m_122022_(tag.m_128454_(NBT_ANCHOR)) : null;
        patrolPoints.clear();
        int max = Math.max(1, ApocalypseConfig.VALUES.humanAllyMaxPatrolPoints.get());
        long[] encoded = tag.m_128467_(NBT_PATROL);
        for (int i = 0; i < encoded.length && patrolPoints.size() < max; i++) {
            patrolPoints.add(BlockPos.m_122022_(encoded[i]));
        }
        patrolIndex = patrolPoints.isEmpty() ? 0 : Math.floorMod(tag.m_128451_(NBT_PATROL_INDEX), patrolPoints.size());
        patrolWaitTicks = 0;
        regroupTicks = 0;
        repathTicks = 0;
        // An order has no meaning without a commander, so a loaded order is discarded when no
        // commander was stored.
        if (commanderId == null) order = AllyOrder.NONE;
        detail = commanderId == null ? "independent" : "loaded command state";
    }

    /**
     * Runs each tick to keep authority valid. It only revokes the claim or annotates it and never
     * moves the NPC. The regroup countdown ticks here, so a regroup expires even while the
     * movement goal is not running.
     */
    public void tickAuthority(HumanNpcEntity npc) {
        if (commanderId == null || !(npc.m_9236_() instanceof ServerLevel level)) return;
        if (!HumanAllyService.playerCommandsAvailable() || !ApocalypseConfig.VALUES.humanAlliesEnabled.get()) {
            release(npc, "ally commands parked");
            return;
        }
        if (regroupTicks > 0) regroupTicks--;

        // An offline commander keeps the claim but cancels any regroup, so the NPC is not left
        // combat-suppressed while it waits.
        ServerPlayer commander = level.m_7654_().m_6846_().m_11259_(commanderId);
        if (commander == null) {
            if (regroupTicks > 0) regroupTicks = 0;
            detail = "commander offline";
            return;
        }
        // Losing allied reputation or being provoked fully releases the NPC, unlike going offline.
        if (!HumanAllyService.hasAlliedAuthority(commander, npc)) {
            release(npc, "allied reputation lost or provoked");
            return;
        }
        // A commander in another dimension also keeps the claim with regroup cancelled.
        // loadedCommander returns null in this case, so movement only waits.
        if (commander.m_284548_() != level) {
            if (regroupTicks > 0) regroupTicks = 0;
            detail = "commander in another dimension";
        }
    }

    /**
     * Succeeds for an unclaimed NPC or for a re-claim by the same player, and refuses anyone else.
     * A fresh claim sets the order to FOLLOW, while an existing order is kept.
     */
    public boolean claim(HumanNpcEntity npc, ServerPlayer player) {
        if (npc == null || player == null) return false;
        if (commanderId != null && !commanderId.equals(player.m_20148_())) return false;
        commanderId = player.m_20148_();
        if (order == AllyOrder.NONE) order = AllyOrder.FOLLOW;
        detail = "commanded by " + player.m_36316_().getName();
        return true;
    }

    /**
     * Resets every command field, including the patrol route, to the independent defaults and
     * stops current navigation when an NPC is given. A null or blank reason is recorded as
     * "released".
     */
    public void release(HumanNpcEntity npc, String reason) {
        commanderId = null;
        order = AllyOrder.NONE;
        firePolicy = AllyFirePolicy.FIRE_AT_WILL;
        anchor = null;
        patrolPoints.clear();
        patrolIndex = 0;
        patrolWaitTicks = 0;
        regroupTicks = 0;
        repathTicks = 0;
        if (npc != null) npc.m_21573_().m_26573_();
        detail = reason == null || reason.isBlank() ? "released" : reason;
    }

    /**
     * STAY and GUARD always replace the anchor, using the NPC's own position when none is
     * requested, so npc must be non-null for those orders. PATROL keeps an existing anchor or else
     * takes the first patrol point. The wait and repath counters reset so the new order paths on
     * its next movement tick.
     */
    public void setOrder(HumanNpcEntity npc, AllyOrder next, @Nullable BlockPos requestedAnchor) {
        order = next == null ? AllyOrder.NONE : next;
        if (order == AllyOrder.STAY || order == AllyOrder.GUARD) {
            anchor = (requestedAnchor == null ? npc.m_20183_() : requestedAnchor).m_7949_();
        } else if (order == AllyOrder.PATROL && anchor == null && !patrolPoints.isEmpty()) {
            anchor = patrolPoints.get(0);
        }
        patrolWaitTicks = 0;
        repathTicks = 0;
        if (npc != null) npc.m_21573_().m_26573_();
        detail = "order=" + order.name().toLowerCase(Locale.ROOT);
    }

    public void setFirePolicy(HumanNpcEntity npc, AllyFirePolicy policy) {
        firePolicy = policy == null ? AllyFirePolicy.FIRE_AT_WILL : policy;
        // Holding fire acts on the NPC at once and forces a tactical replan, so the current
        // engagement is reconsidered immediately.
        if (firePolicy == AllyFirePolicy.HOLD_FIRE && npc != null) {
            npc.m_6858_(false);
            npc.combatController().forceTacticalReplan(npc);
        }
        detail = "fire=" + firePolicy.name().toLowerCase(Locale.ROOT);
    }

    /**
     * Rejects null, a full route, or a point within distance 1 of the last added point, so
     * clicking the same block twice adds it once. The first accepted point also becomes the
     * anchor.
     */
    public boolean addPatrolPoint(BlockPos point) {
        if (point == null) return false;
        int max = Math.max(1, ApocalypseConfig.VALUES.humanAllyMaxPatrolPoints.get());
        if (patrolPoints.size() >= max) return false;
        BlockPos immutable = point.m_7949_();
        if (!patrolPoints.isEmpty() && patrolPoints.get(patrolPoints.size() - 1).m_123333_(immutable) <= 1) return false;
        patrolPoints.add(immutable);
        if (patrolPoints.size() == 1) anchor = immutable;
        detail = "patrol point " + patrolPoints.size() + "/" + max;
        return true;
    }

    /**
     * A patrolling NPC switches to STAY at its current position so it does not keep walking an
     * empty route. npc is read only in that case.
     */
    public void clearPatrol(HumanNpcEntity npc) {
        patrolPoints.clear();
        patrolIndex = 0;
        patrolWaitTicks = 0;
        if (order == AllyOrder.PATROL) setOrder(npc, AllyOrder.STAY, npc.m_20183_());
        detail = "patrol cleared";
    }

    /**
     * Needs at least two points. It resumes from the wrapped current index rather than restarting
     * at the first point.
     */
    public boolean startPatrol(HumanNpcEntity npc) {
        if (patrolPoints.size() < 2) return false;
        patrolIndex = Math.floorMod(patrolIndex, patrolPoints.size());
        anchor = patrolPoints.get(patrolIndex);
        setOrder(npc, AllyOrder.PATROL, anchor);
        detail = "patrolling " + patrolPoints.size() + " points";
        return true;
    }

    /**
     * A regroup lasts humanAllyRegroupTicks but never fewer than 20 ticks. The target and
     * perception memory are cleared because commandGoalActive and allowsEngagement both treat a
     * positive regroupTicks as overriding combat.
     */
    public void requestRegroup(HumanNpcEntity npc) {
        regroupTicks = Math.max(20, ApocalypseConfig.VALUES.humanAllyRegroupTicks.get());
        repathTicks = 0;
        if (npc != null) {
            npc.m_6710_(null);
            npc.clearPerceptionMemory();
            npc.m_21573_().m_26573_();
        }
        detail = "regrouping";
    }

    /**
     * Regroup overrides everything, even order NONE. Otherwise movement runs for any order unless
     * the NPC has a target and is not holding fire.
     */
    public boolean commandGoalActive(HumanNpcEntity npc) {
        if (!HumanAllyService.playerCommandsAvailable() || !ApocalypseConfig.VALUES.humanAlliesEnabled.get()
                || commanderId == null) return false;
        if (regroupTicks > 0) return true;
        if (order == AllyOrder.NONE) return false;
        // Command movement yields to an active target unless fire is held.
        return npc.m_5448_() == null || holdFire();
    }

    /**
     * Regroup is handled before the order switch. The NPC heads to the commander with a higher
     * speed and a shorter repath interval until it is within the follow stop distance, which ends
     * the regroup early.
     */
    public void tickCommandMovement(HumanNpcEntity npc) {
        ServerPlayer commander = loadedCommander(npc);
        if (commander == null) {
            npc.m_21573_().m_26573_();
            detail = "waiting for commander";
            return;
        }
        if (regroupTicks > 0) {
            double stop = ApocalypseConfig.VALUES.humanAllyFollowStopDistance.get();
            // Squared distances avoid a square root: with a stop distance of 3, the regroup ends
            // once distanceSq is 9 or less.
            if (npc.m_20280_(commander) <= stop * stop) {
                regroupTicks = 0;
                npc.m_21573_().m_26573_();
                detail = "regroup complete";
                return;
            }
            moveTo(npc, commander.m_20185_(), commander.m_20186_(), commander.m_20189_(), 1.05, 5);
            npc.m_21563_().m_24960_(commander, 35.0F, 35.0F);
            detail = "regrouping to commander";
            return;
        }
        switch (order) {
            case FOLLOW -> tickFollow(npc, commander);
            case STAY -> tickAnchor(npc, anchor == null ? npc.m_20183_() : anchor, 1.5, 0.82, "staying");
            case GUARD -> tickAnchor(npc, anchor == null ? npc.m_20183_() : anchor, 2.25, 0.88, "guarding");
            case PATROL -> tickPatrol(npc);
            case NONE -> npc.m_21573_().m_26573_();
        }
    }

    /**
     * Uses a band between the stop and start distances. Inside stop the NPC halts. Between stop
     * and start a finished path is not renewed, so small commander movements do not trigger
     * re-pathing. Beyond start it keeps pathing toward the commander.
     */
    private void tickFollow(HumanNpcEntity npc, ServerPlayer commander) {
        double start = ApocalypseConfig.VALUES.humanAllyFollowStartDistance.get();
        double stop = ApocalypseConfig.VALUES.humanAllyFollowStopDistance.get();
        double distanceSq = npc.m_20280_(commander);
        npc.m_21563_().m_24960_(commander, 30.0F, 30.0F);
        if (distanceSq <= stop * stop) {
            npc.m_21573_().m_26573_();
            detail = "following/close";
            return;
        }
        if (distanceSq < start * start && npc.m_21573_().m_26571_()) return;
        moveTo(npc, commander.m_20185_(), commander.m_20186_(), commander.m_20189_(), 0.98, 8);
        detail = "following";
    }

    /**
     * An unloaded anchor halts the NPC instead of pathing toward it. The NPC targets the block
     * centre and looks one block above it. stopRange is 1.5 for STAY and 2.25 for GUARD.
     */
    private void tickAnchor(HumanNpcEntity npc, BlockPos point, double stopRange, double speed, String label) {
        if (!npc.m_9236_().m_46805_(point)) {
            npc.m_21573_().m_26573_();
            detail = label + "/anchor unloaded";
            return;
        }
        if (point.m_203195_(npc.m_20182_(), stopRange)) {
            npc.m_21573_().m_26573_();
            detail = label;
            return;
        }
        moveTo(npc, point.m_123341_() + 0.5, point.m_123342_(), point.m_123343_() + 0.5, speed, 10);
        npc.m_21563_().m_24950_(point.m_123341_() + 0.5, point.m_123342_() + 1.0, point.m_123343_() + 0.5, 24.0F, 24.0F);
        detail = label + "/returning";
    }

    /**
     * With fewer than two points the order falls back to STAY at the current position. Inside
     * humanAllyPatrolPointReach, the wait is loaded and then counted down once per tick. With a
     * 40-tick wait, the index advances on the 40th tick at the point and wraps from the last point
     * back to 0.
     */
    private void tickPatrol(HumanNpcEntity npc) {
        if (patrolPoints.size() < 2) {
            setOrder(npc, AllyOrder.STAY, npc.m_20183_());
            detail = "patrol needs 2 points";
            return;
        }
        patrolIndex = Math.floorMod(patrolIndex, patrolPoints.size());
        BlockPos point = patrolPoints.get(patrolIndex);
        if (!npc.m_9236_().m_46805_(point)) {
            npc.m_21573_().m_26573_();
            detail = "patrol point unloaded";
            return;
        }
        double reach = ApocalypseConfig.VALUES.humanAllyPatrolPointReach.get();
        if (point.m_203195_(npc.m_20182_(), reach)) {
            npc.m_21573_().m_26573_();
            if (patrolWaitTicks <= 0) patrolWaitTicks = ApocalypseConfig.VALUES.humanAllyPatrolWaitTicks.get();
            patrolWaitTicks--;
            if (patrolWaitTicks <= 0) {
                patrolIndex = (patrolIndex + 1) % patrolPoints.size();
                anchor = patrolPoints.get(patrolIndex);
                repathTicks = 0;
            }
            detail = "patrol wait " + Math.max(0, patrolWaitTicks) + "t";
            return;
        }
        // Leaving reach resets the wait, so an NPC pushed away restarts its full wait when it
        // returns.
        patrolWaitTicks = 0;
        moveTo(npc, point.m_123341_() + 0.5, point.m_123342_(), point.m_123343_() + 0.5, 0.86, 10);
        npc.m_21563_().m_24950_(point.m_123341_() + 0.5, point.m_123342_() + 1.0, point.m_123343_() + 0.5, 24.0F, 24.0F);
        detail = "patrol " + (patrolIndex + 1) + "/" + patrolPoints.size();
    }

    /**
     * Decrements repathTicks on each call and re-paths only when the counter has run out or the
     * navigator check passes. A budget from the performance manager is also required; without one
     * it retries 2 ticks later. The entity id staggers NPCs: an interval of 10 with id 7 gives 10
     * + floorMod(7, 4) = 13 ticks.
     */
    private void moveTo(HumanNpcEntity npc, double x, double y, double z, double speed, int repathInterval) {
        if (--repathTicks > 0 && !npc.m_21573_().m_26571_()) return;
        if (!HumanAiPerformanceManager.allowPath(npc, 1)) {
            repathTicks = 2;
            return;
        }
        repathTicks = Math.max(2, repathInterval + Math.floorMod(npc.m_19879_(), 4));
        npc.m_21573_().m_26519_(x, y, z, speed);
    }

    /**
     * Regroup blocks all engagement. With no commander, or under NONE, FOLLOW or PATROL, any
     * target is allowed. STAY and GUARD only allow targets within humanAllyGuardRadius of the
     * anchor's centre.
     */
    public boolean allowsEngagement(HumanNpcEntity npc, LivingEntity target) {
        if (target == null || regroupTicks > 0) return false;
        if (commanderId == null || order == AllyOrder.NONE || order == AllyOrder.FOLLOW || order == AllyOrder.PATROL) {
            return true;
        }
        BlockPos center = anchor;
        if (center == null) return true;
        double radius = ApocalypseConfig.VALUES.humanAllyGuardRadius.get();
        return target.m_20183_().m_203195_(center.m_252807_(), radius);
    }

    /**
     * Fire policy counts only while the NPC is commanded, so a loaded HOLD_FIRE on an independent
     * NPC has no effect.
     */
    public boolean holdFire() {
        return commanderId != null && firePolicy == AllyFirePolicy.HOLD_FIRE;
    }

    public boolean combatSuppressed() {
        return holdFire() || regroupTicks > 0;
    }

    public boolean hasCommander() {
        return commanderId != null;
    }

    @Nullable
    public UUID commanderId() {
        return commanderId;
    }

    public AllyOrder order() {
        return order;
    }

    public AllyFirePolicy firePolicy() {
        return firePolicy;
    }

    @Nullable
    public BlockPos anchor() {
        return anchor;
    }

    /**
     * Returns an unmodifiable copy, so callers cannot change the route past the cap and spacing
     * checks.
     */
    public List<BlockPos> patrolPoints() {
        return List.copyOf(patrolPoints);
    }

    public boolean regroupOverrideActive() {
        return regroupTicks > 0;
    }

    /**
     * Returns null unless the commander is online and in the same level as the NPC. Command
     * movement and the debug name both depend on this rule.
     */
    @Nullable
    public ServerPlayer loadedCommander(HumanNpcEntity npc) {
        if (commanderId == null || !(npc.m_9236_() instanceof ServerLevel level)) return null;
        ServerPlayer commander = level.m_7654_().m_6846_().m_11259_(commanderId);
        return commander != null && commander.m_284548_() == level ? commander : null;
    }

    /**
     * Shows the live name when the commander is loaded, otherwise the first 8 characters of the
     * UUID. The patrol field shows count/1-based index, for example 3/2 when patrolIndex is 1.
     */
    public String debugSummary(HumanNpcEntity npc) {
        ServerPlayer commander = loadedCommander(npc);
        String who = commander != null ? commander.m_36316_().getName()
                : commanderId == null ? "none" : commanderId.toString().substring(0, 8);
        return "commander=" + who + " order=" + order.name().toLowerCase(Locale.ROOT)
                + " fire=" + firePolicy.name().toLowerCase(Locale.ROOT)
                + " anchor=" + (anchor == null ? "none" : anchor.m_123344_())
                + " patrol=" + patrolPoints.size() + "/" + (patrolPoints.isEmpty() ? 0 : patrolIndex + 1)
                + " regroup=" + regroupTicks + "t detail=" + detail;
    }

    /**
     * Names are upper-cased before lookup. Null, blank and unknown names all give NONE instead of
     * throwing.
     */
    private static AllyOrder parseOrder(String raw) {
        try {
            return AllyOrder.valueOf(raw == null || raw.isBlank() ? "NONE" : raw.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return AllyOrder.NONE;
        }
    }

    /**
     * Same fallback as parseOrder, with FIRE_AT_WILL as the default.
     */
    private static AllyFirePolicy parseFirePolicy(String raw) {
        try {
            return AllyFirePolicy.valueOf(raw == null || raw.isBlank() ? "FIRE_AT_WILL" : raw.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return AllyFirePolicy.FIRE_AT_WILL;
        }
    }
}

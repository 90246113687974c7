/*
 * Drives the role-specific movement of one NPC and records the point it should move to. tick
 * routes by squad role: a SHOTGUNNER gets interception scans, any role that HumanRolePolicy lets
 * scavenge gets supply runs while the config allows them, and other roles have any run dropped. A
 * supply run picks one drop or container, waits for reachedScavengeDestination, then sets home as
 * the destination with returning set, and the next arrival call ends the run. scavengeDestination
 * and protectDestination, exposed through ownsMovement, are the state that movement code reads,
 * while scan countdowns and an abort cooldown pace the work.
 */
package com.obvalor.zombieapocalypse.human.role;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.entity.AbstractInfected;
import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.human.squad.HumanSquadService;
import com.obvalor.zombieapocalypse.human.squad.SquadRole;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

import org.jetbrains.annotations.Nullable;

/**
 * Role decisions layered on top of generic combat: a SCAVENGER runs for useful dropped supplies
 * and eligible loot containers while safe, and a SHOTGUNNER moves to intercept infected closing on
 * a more valuable ally. While a destination is set, this controller claims the NPC's movement.
 */
public final class HumanRoleBehaviorController {
    /**
     * The drop's block, the container's position, or home once returning is set; null when no run
     * is active.
     */
    @Nullable private BlockPos scavengeDestination;
    /**
     * At most one of targetDrop and targetContainer is set, because a found drop returns before
     * the container scan and a set destination stops further scans.
     */
    @Nullable private ItemEntity targetDrop;
    @Nullable private BlockPos targetContainer;
    @Nullable private BlockPos protectDestination;
    /**
     * Game time of this controller's last take from each container, compared with the revisit
     * cooldown so the same chest is not emptied again too soon.
     */
    private final Map<BlockPos, Long> visitedContainers = new HashMap<>();
    /**
     * Scan countdowns start at zero, so the first call that reaches each one scans at once.
     */
    private int dropScanTicks;
    private int containerScanTicks;
    private int protectionScanTicks;
    /**
     * Blocks new runs after an aborted expedition; it counts down once per tick whatever the role.
     */
    private int abortCooldownTicks;
    /**
     * True while walking home after a take; scans are skipped and the next arrival call ends the
     * run.
     */
    private boolean returning;
    /**
     * collectedStacks and interceptions only feed debugSummary.
     */
    private int collectedStacks;
    private int interceptions;
    private String detail = "idle";

    public void tick(HumanNpcEntity npc) {
        if (npc == null || npc.m_9236_().f_46443_) return;
        // Turning the feature off also drops both destinations, so ownsMovement stops claiming the
        // NPC.
        if (!ApocalypseConfig.VALUES.humanRoleBehaviorEnabled.get()) {
            clear(npc, "disabled");
            return;
        }
        if (abortCooldownTicks > 0) abortCooldownTicks--;
        SquadRole role = npc.squadRole();
        if (role == SquadRole.SHOTGUNNER) {
            // A shotgunner never keeps a supply run, even if its role changed mid-run.
            clearScavenge();
            tickProtection(npc, role);
        } else {
            // Only shotguns protect, so any other role forgets a leftover intercept point.
            protectDestination = null;
            if (HumanRolePolicy.canScavenge(role) && ApocalypseConfig.VALUES.humanNpcScavengingEnabled.get()) {
                tickScavenging(npc);
            } else {
                clearScavenge();
            }
        }
    }

    private void tickScavenging(HumanNpcEntity npc) {
        // The trip home is not aborted or rescanned; only reachedScavengeDestination finishes it.
        if (returning) {
            return;
        }
        // When the NPC is under threat or wounded, nothing is scanned; an active run is turned
        // homeward only when the expedition safety setting is on, and the cooldown then keeps new
        // runs away for a while.
        if (!safe(npc)) {
            if (scavengeDestination != null && ApocalypseConfig.VALUES.humanNpcExpeditionSafetyEnabled.get()) {
                abortCooldownTicks = ApocalypseConfig.VALUES.humanNpcScavengeAbortCooldownTicks.get();
                returnHome(npc, "expedition aborted: threat or wounds");
            }
            return;
        }
        // A drop picked up by someone else, or a container no longer eligible, ends the run.
        if (targetDrop != null && (!targetDrop.m_6084_() || targetDrop.m_32055_().m_41619_())) clearScavenge();
        // The container is rechecked each tick, so one emptied or replaced mid-run ends the run
        // here.
        if (targetContainer != null && !HumanContainerScavengePolicy.eligible(npc.m_9236_().m_7702_(targetContainer))) clearScavenge();
        // One run at a time: scans resume only after the destination clears and the abort cooldown
        // reaches zero.
        if (scavengeDestination != null || abortCooldownTicks > 0) return;

        // Entity ids spread the scans of several scavengers over different ticks.
        if (--dropScanTicks <= 0) {
            // floorMod keeps the offset in 0..6 even for negative ids; with a 40-tick interval and
            // id 23 the next scan is 40 + 2 = 42 ticks away.
            dropScanTicks = ApocalypseConfig.VALUES.humanNpcScavengeScanIntervalTicks.get() + Math.floorMod(npc.m_19879_(), 7);
            ItemEntity drop = nearestUsefulDrop(npc);
            if (drop != null) {
                targetDrop = drop;
                scavengeDestination = drop.m_20183_();
                detail = "heading to dropped supplies";
                return;
            }
        }
        // This countdown only moves while container scavenging is enabled, and is not reached on a
        // tick whose drop scan found something.
        if (ApocalypseConfig.VALUES.humanNpcContainerScavengingEnabled.get() && --containerScanTicks <= 0) {
            // The offset here ranges 0..10, so drop and container scans of one NPC drift apart as
            // well.
            containerScanTicks = ApocalypseConfig.VALUES.humanNpcContainerScanIntervalTicks.get() + Math.floorMod(npc.m_19879_(), 11);
            BlockPos container = nearestUsefulContainer(npc);
            if (container != null) {
                targetContainer = container;
                scavengeDestination = container;
                detail = "heading to loot container";
            }
        }
    }

    private static boolean safe(HumanNpcEntity npc) {
        // The divisor is floored at 1, so a tiny maximum cannot blow up the fraction; 8 of 20
        // gives 0.4, which fails the above-half test.
        double health = npc.m_21223_() / Math.max(1.0F, npc.m_21233_());
        // Every check must pass: no current threat or perception destination, both threat memories
        // expired, health above half and no bleeding.
        return npc.m_5448_() == null && npc.perceptionDestination() == null
                && npc.threatMemoryTicks() <= 0 && npc.hostileThreatMemoryTicks() <= 0
                && health > 0.5D && npc.lifecycleController().bleedingSeverity() <= 0;
    }

    @Nullable
    private static ItemEntity nearestUsefulDrop(HumanNpcEntity npc) {
        // The search is a box widened by the range on each side, so drops in its corners can lie
        // farther than the range itself.
        double range = ApocalypseConfig.VALUES.humanNpcScavengeRange.get();
        // Drops owned by players are never taken.
        List<ItemEntity> drops = npc.m_9236_().m_6443_(ItemEntity.class, npc.m_20191_().m_82400_(range),
                drop -> drop.m_6084_() && !drop.m_32055_().m_41619_() && !drop.m_32063_()
                        && !(drop.m_19749_() instanceof Player)
                        && npc.survivorInventory().canAcceptReserve(drop.m_32055_()));
        // Closest by squared distance; null when no drop passed the filter.
        return drops.stream().min(Comparator.comparingDouble(npc::m_20280_)).orElse(null);
    }

    @Nullable
    private BlockPos nearestUsefulContainer(HumanNpcEntity npc) {
        // Off a server level no chunks are scanned and null is returned.
        if (!(npc.m_9236_() instanceof ServerLevel level)) return null;
        double range = ApocalypseConfig.VALUES.humanNpcContainerScavengeRange.get();
        long now = level.m_46467_();
        BlockPos origin = npc.m_20183_();
        // Covers every chunk the range can reach: a range of 40 gives ceil(2.5) = 3, so a 7 by 7
        // chunk square.
        int chunkRadius = (int) Math.ceil(range / 16.0D);
        ChunkPos center = new ChunkPos(origin);
        BlockPos best = null;
        // Starting at range squared rejects anything beyond the range; an equal distance still
        // passes, so a later container at the same distance replaces an earlier one.
        double bestDistanceSq = range * range;
        for (int cx = center.f_45578_ - chunkRadius; cx <= center.f_45578_ + chunkRadius; cx++) {
            for (int cz = center.f_45579_ - chunkRadius; cz <= center.f_45579_ + chunkRadius; cz++) {
                // Only chunks that are already loaded are read; none is loaded by this scan.
                LevelChunk chunk = level.m_7726_().m_7131_(cx, cz);
                if (chunk == null) continue;
                // The loop walks a copy of the chunk's block entity map, so changes to that map
                // during the loop do not disturb it.
                for (BlockEntity blockEntity : new ArrayList<>(chunk.m_62954_().values())) {
                    BlockPos pos = blockEntity.m_58899_();
                    // Distance is measured to the block's centre.
                    double distanceSq = npc.m_20275_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D);
                    // The cheap distance test runs before the eligibility check.
                    if (distanceSq > bestDistanceSq || !HumanContainerScavengePolicy.eligible(blockEntity)) continue;
                    Long visited = visitedContainers.get(pos);
                    // Containers this controller took from within the revisit cooldown are
                    // skipped.
                    if (visited != null && now - visited < HumanContainerScavengePolicy.revisitCooldownTicks()) continue;
                    // A container counts only if it holds something the NPC's reserve can accept.
                    if (!HumanContainerScavengePolicy.useful((Container) blockEntity, npc.survivorInventory()::canAcceptReserve)) continue;
                    best = pos.m_7949_();
                    bestDistanceSq = distanceSq;
                }
            }
        }
        return best;
    }

    private void tickProtection(HumanNpcEntity npc, SquadRole role) {
        // Counts down between scans; the intercept point is kept in between.
        if (--protectionScanTicks > 0) return;
        // Adds 0..4 ticks by entity id so several shotgunners do not scan on the same tick.
        protectionScanTicks = HumanRolePolicy.protectionScanIntervalTicks(role) + Math.floorMod(npc.m_19879_(), 5);
        double radius = HumanRolePolicy.shotgunProtectionRadius();
        HumanNpcEntity bestAlly = null;
        AbstractInfected bestThreat = null;
        // A score must exceed zero to pick an ally, so a zero or negative score never triggers an
        // intercept.
        double bestScore = 0.0D;
        for (HumanNpcEntity ally : HumanSquadService.loadedMembers(npc)) {
            // Allies are skipped when they are this NPC, not alive, or beyond the protection
            // range.
            if (ally == npc || !ally.m_6084_() || ally.m_20270_(npc) > HumanRolePolicy.shotgunProtectionRange()) continue;
            // The box finds candidates; the distance filter then drops those in the box corners
            // beyond the radius.
            List<AbstractInfected> threats = npc.m_9236_().m_6443_(AbstractInfected.class, ally.m_20191_().m_82400_(radius),
                    infected -> infected.m_6084_() && infected.m_20270_(ally) <= radius);
            // Only the infected nearest to each ally is scored.
            AbstractInfected threat = threats.stream().min(Comparator.comparingDouble(ally::m_20280_)).orElse(null);
            if (threat == null) continue;
            // The score combines how close the infected is to the ally, how far the ally is from
            // this NPC and the ally's role priority.
            double score = HumanRolePolicy.interceptScore(threat.m_20270_(ally), ally.m_20270_(npc),
                    HumanRolePolicy.protectedRolePriority(ally.squadRole()));
            // Strict comparison keeps the first ally in the loop order on a tie.
            if (score > bestScore) {
                bestScore = score;
                bestAlly = ally;
                bestThreat = threat;
            }
        }
        // With no threat the point is cleared; the detail text changes only if a point was held.
        if (bestThreat == null) {
            if (protectDestination != null) detail = "no ally under threat";
            protectDestination = null;
            return;
        }
        // The intercept point sits between the ally and the infected closing on it.
        protectDestination = BlockPos.m_274561_((bestAlly.m_20185_() + bestThreat.m_20185_()) * 0.5D,
                bestAlly.m_20186_(), (bestAlly.m_20189_() + bestThreat.m_20189_()) * 0.5D);
        if (npc.m_5448_() == null) npc.m_6710_(bestThreat);
        // The NPC is sent to the centre of the point's block in x and z.
        npc.m_21573_().m_26519_(protectDestination.m_123341_() + 0.5D, protectDestination.m_123342_(),
                protectDestination.m_123343_() + 0.5D, 1.1D);
        // Counts every scan that picks a threat, not distinct threats.
        interceptions++;
        detail = "protecting " + bestAlly.squadRole().name().toLowerCase(java.util.Locale.ROOT);
    }

    /**
     * Called by the scavenge goal on arrival, or when the destination's chunk is unloaded: takes
     * the selected drop or up to the per-visit stack limit from the container, then heads home.
     */
    public void reachedScavengeDestination(HumanNpcEntity npc) {
        // Calls without an active run do nothing.
        if (npc == null || scavengeDestination == null) return;
        // A second arrival means home was reached, so the run ends here.
        if (returning) {
            returning = false;
            clearScavenge();
            detail = "returned from supply run";
            return;
        }
        int moved = 0;
        // The drop is taken only if it is still there and within the reach distance plus one block
        // of slack.
        if (targetDrop != null && targetDrop.m_6084_() && targetDrop.m_20270_(npc) <= scavengeReachDistance() + 1.0D) {
            ItemStack stack = targetDrop.m_32055_();
            ItemStack remaining = npc.survivorInventory().insertReserve(stack);
            // A partial take still counts as one collected stack.
            if (remaining.m_41613_() < stack.m_41613_()) moved++;
            // The drop is removed when fully taken; otherwise it keeps only what did not fit.
            if (remaining.m_41619_()) {
                targetDrop.m_146870_();
            } else {
                targetDrop.m_32045_(remaining);
            }
        } else if (targetContainer != null && npc.m_9236_().m_46805_(targetContainer)) {
            BlockEntity blockEntity = npc.m_9236_().m_7702_(targetContainer);
            if (HumanContainerScavengePolicy.eligible(blockEntity)) {
                Container container = (Container) blockEntity;
                // At most maxStacksPerVisit slots are taken, scanned in slot order.
                for (int i = 0; i < container.m_6643_() && moved < HumanContainerScavengePolicy.maxStacksPerVisit(); i++) {
                    ItemStack stack = container.m_8020_(i);
                    if (stack.m_41619_() || !npc.survivorInventory().canAcceptReserve(stack)) continue;
                    ItemStack remaining = npc.survivorInventory().insertReserve(stack);
                    // Shrinks the source by what was taken: 16 in the slot with 4 left over
                    // shrinks it by 12.
                    stack.m_41774_(stack.m_41613_() - remaining.m_41613_());
                    moved++;
                }
                // The visit is marked in the policy as well as in this controller's own map.
                HumanContainerScavengePolicy.markVisited(blockEntity);
                visitedContainers.put(targetContainer, npc.m_9236_().m_46467_());
            }
        }
        collectedStacks += moved;
        // Home is set either way, with a detail text telling whether anything was found.
        returnHome(npc, moved > 0 ? "collected " + moved + " supply stack(s)" : "supplies were gone");
    }

    /**
     * Targets are cleared first, so an aborted run leaves nothing to pick up on arrival at home.
     */
    private void returnHome(HumanNpcEntity npc, String reason) {
        targetDrop = null;
        targetContainer = null;
        BlockPos home = npc.routineController().home();
        detail = reason;
        // Without a home or with its position not loaded, the run ends where the NPC stands
        // instead of walking back.
        if (home == null || !npc.m_9236_().m_46805_(home)) {
            scavengeDestination = null;
            returning = false;
            return;
        }
        // With returning set, the reach distance switches to the home rest radius.
        scavengeDestination = home.m_7949_();
        returning = true;
    }

    private void clearScavenge() {
        scavengeDestination = null;
        targetDrop = null;
        targetContainer = null;
        returning = false;
    }

    private void clear(HumanNpcEntity npc, String reason) {
        // Navigation is halted only when this controller owned the movement, so movement set by
        // other code is left alone.
        if (ownsMovement() && npc.m_5448_() == null) npc.m_21573_().m_26573_();
        clearScavenge();
        protectDestination = null;
        detail = reason;
    }

    @Nullable public BlockPos scavengeDestination() { return scavengeDestination; }

    /** Containers are worked from the interaction range, drops from the pickup range, home from its rest radius. */
    public double scavengeReachDistance() {
        // The extra 0.75 lets the NPC count as home slightly past the rest radius.
        if (returning) return ApocalypseConfig.VALUES.humanNpcHomeRestRadius.get() + 0.75D;
        if (targetContainer != null) return ApocalypseConfig.VALUES.humanNpcContainerInteractionRange.get();
        return ApocalypseConfig.VALUES.humanNpcScavengePickupRange.get();
    }

    /**
     * True while either a scavenge or an intercept point is set.
     */
    public boolean ownsMovement() { return scavengeDestination != null || protectDestination != null; }

    /**
     * A single-line status string for debug output; "none" stands for a missing destination.
     */
    public String debugSummary() {
        return "scavenge=" + (scavengeDestination == null ? "none" : scavengeDestination.m_123344_())
                + " returning=" + returning
                + " protect=" + (protectDestination == null ? "none" : protectDestination.m_123344_())
                + " stacks=" + collectedStacks
                + " intercepts=" + interceptions
                + " cooldown=" + abortCooldownTicks
                + " detail=" + detail;
    }
}

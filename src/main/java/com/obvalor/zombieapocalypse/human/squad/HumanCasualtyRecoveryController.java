/*
 * Tracks one pending recovery of a fallen squadmate's dropped gear for a single NPC, with one
 * controller per member. onSquadLoss records the death site and opens a time window. tick counts
 * the window down and, on a staggered decision interval, either walks the assigned member to the
 * site, collects recoverable drops into its reserve inventory, or walks it home. Each member
 * reruns the same scoring over all loaded members, so the top scorer is the one that targets the
 * site. The destination field is what the movement goal reads, and clear resets the pending work
 * while keeping lifetime counters.
 */
package com.obvalor.zombieapocalypse.human.squad;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.human.combat.HumanMeleeController;
import com.obvalor.zombieapocalypse.human.loadout.HumanLoadoutManager;
import com.obvalor.zombieapocalypse.integration.tacz.npc.TaczNpcWeaponBridge;
import com.obvalor.zombieapocalypse.item.ArmorRepairKitItem;
import com.obvalor.zombieapocalypse.item.EmergencyRadioItem;
import com.obvalor.zombieapocalypse.item.FieldIntelligenceJournalItem;
import com.obvalor.zombieapocalypse.item.FieldSurveyKitItem;
import com.obvalor.zombieapocalypse.item.FortificationKitItem;
import com.obvalor.zombieapocalypse.item.MedicalItem;
import com.obvalor.zombieapocalypse.item.NoiseMakerItem;
import com.obvalor.zombieapocalypse.item.OdorSuppressantItem;
import com.obvalor.zombieapocalypse.item.ScentBaitItem;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

public final class HumanCasualtyRecoveryController {
    /**
     * Site of the latest squad death; null means there is nothing to recover.
     */
    @Nullable private BlockPos casualtyPosition;
    @Nullable private BlockPos destination;
    /**
     * Ticks left in the recovery window; reaching 0 inside tick clears all pending state.
     */
    private int recoveryTicks;
    /**
     * Countdown to the next decision, reset to 12..20 ticks after each decision.
     */
    private int decisionTicks;
    /**
     * Ticks spent at the site without finding drops, compared against the configured search limit.
     */
    private int searchTicks;
    /**
     * Lifetime counters that clear does not reset; debugSummary reports them.
     */
    private int recoveredStacks;
    private int recoveryTrips;
    /**
     * Set once gear is collected, which switches the target from the site to home.
     */
    private boolean returning;
    private String detail = "idle";

    public void onSquadLoss(HumanNpcEntity npc, BlockPos deathPosition) {
        if (npc == null || deathPosition == null || !ApocalypseConfig.VALUES.humanNpcCasualtyRecoveryEnabled.get()) return;
        if (!npc.m_9236_().m_46805_(deathPosition)) return;
        casualtyPosition = deathPosition.m_7949_();
        // Math.max keeps a longer remaining window when a second death arrives. The site still
        // moves to the newest death, and the search and route state restart.
        recoveryTicks = Math.max(recoveryTicks, ApocalypseConfig.VALUES.humanNpcCasualtyRecoveryWindowTicks.get());
        decisionTicks = 0;
        searchTicks = 0;
        returning = false;
        destination = null;
        detail = "squad casualty recorded";
    }

    public void tick(HumanNpcEntity npc) {
        if (npc == null || npc.m_9236_().f_46443_) return;
        if (!ApocalypseConfig.VALUES.humanNpcCasualtyRecoveryEnabled.get() || !npc.inSquad()) {
            clear(npc, "disabled/solo");
            return;
        }
        // The pre-decrement means a window of N expires on its Nth tick. A window already at 0 is
        // left untouched and falls to the return below.
        if (recoveryTicks > 0 && --recoveryTicks == 0) {
            clear(npc, "recovery window expired");
            return;
        }
        BlockPos casualty = casualtyPosition;
        if (casualty == null || recoveryTicks <= 0) return;
        if (decisionTicks > 0) {
            decisionTicks--;
            return;
        }
        // Staggered by entity id: id 13 waits 12 + 4 = 16 ticks. The interval is set before the
        // checks below, so ineligible or unassigned members also wait before retrying.
        decisionTicks = 12 + Math.floorMod(npc.m_19879_(), 9);
        // An ineligible member drops its route but keeps the casualty record, so it can resume if
        // it becomes eligible before the window ends.
        if (!eligible(npc)) {
            destination = null;
            return;
        }
        // Every member runs this choice itself; only the single best-scoring member keeps a
        // destination to the site, and a member already carrying gear home keeps its route.
        if (!returning && !assignedRecoverer(npc)) {
            destination = null;
            return;
        }
        if (returning) {
            BlockPos home = npc.routineController().home();
            if (home == null || !npc.m_9236_().m_46805_(home)) {
                clear(npc, "recovered gear; no loaded camp return");
                return;
            }
            destination = home.m_7949_();
            // The arrival radius is the home rest radius plus 0.75, but never less than 2.4; a
            // rest radius of 3 gives 3.75.
            double radius = Math.max(2.4, ApocalypseConfig.VALUES.humanNpcHomeRestRadius.get() + 0.75);
            if (home.m_203195_(npc.m_20182_(), radius)) {
                recoveryTrips++;
                clear(npc, "returned recovered gear to camp");
            }
            return;
        }
        if (!npc.m_9236_().m_46805_(casualty)) {
            clear(npc, "casualty chunk unloaded");
            return;
        }
        destination = casualty;
        double collectRadius = ApocalypseConfig.VALUES.humanNpcCasualtyRecoveryCollectRadius.get();
        // Until the NPC is within the collect radius (at least 2 blocks), nothing is collected and
        // the goal keeps walking toward destination.
        if (!casualty.m_203195_(npc.m_20182_(), Math.max(2.0, collectRadius))) return;
        int collected = collectNearby(npc, casualty, collectRadius, ApocalypseConfig.VALUES.humanNpcCasualtyRecoveryMaxStacks.get());
        if (collected > 0) {
            recoveredStacks += collected;
            returning = true;
            // home may be null here; the next decision's returning branch then clears with the
            // no-camp reason.
            destination = npc.routineController().home();
            detail = "recovered " + collected + " casualty drop stack(s)";
        } else {
            // decisionTicks was just reset to 12..20, so each empty search adds about one decision
            // interval. With 16-tick intervals and a limit of 60, the fourth empty search clears.
            searchTicks += Math.max(1, decisionTicks);
            if (searchTicks >= ApocalypseConfig.VALUES.humanNpcCasualtyRecoverySearchTicks.get()) {
                clear(npc, "no recoverable casualty drops remained");
            } else {
                detail = "searching casualty site";
            }
        }
    }

    /**
     * The highest score wins, and ties go to the larger UUID, so the pick does not depend on list
     * order. Members that are ineligible, out of max range, or at an unloaded site are excluded.
     * If none qualify, best is null and no member is assigned.
     */
    private boolean assignedRecoverer(HumanNpcEntity npc) {
        BlockPos casualty = casualtyPosition;
        if (casualty == null) return false;
        double maxRange = ApocalypseConfig.VALUES.humanNpcCasualtyRecoveryMaxRange.get();
        List<HumanNpcEntity> members = HumanSquadService.loadedMembers(npc);
        HumanNpcEntity best = members.stream()
                .filter(HumanCasualtyRecoveryController::eligible)
                .filter(member -> member.m_9236_().m_46805_(casualty) && casualty.m_203195_(member.m_20182_(), maxRange))
                .max(Comparator.comparingDouble((HumanNpcEntity member) -> {
                    // The square root turns the squared distance to the block centre into blocks
                    // for the score.
                    double distance = Math.sqrt(member.m_20275_(
                            casualty.m_123341_() + 0.5, casualty.m_123342_() + 0.5, casualty.m_123343_() + 0.5));
                    return HumanCasualtyRecoveryPolicy.assignmentScore(
                            member.squadRole(), distance, member.equipmentReadinessController().readinessScore());
                })
                        .thenComparing((Function<HumanNpcEntity, UUID>) Entity::m_20148_))
                .orElse(null);
        return best == npc;
    }

    private static boolean eligible(HumanNpcEntity npc) {
        // Any current target, perception destination or remaining threat memory counts as an
        // active threat.
        boolean threat = npc.m_5448_() != null || npc.perceptionDestination() != null
                || npc.threatMemoryTicks() > 0 || npc.hostileThreatMemoryTicks() > 0;
        // Max health is floored at 1 so the health fraction never divides by zero.
        double health = npc.m_21223_() / Math.max(1.0F, npc.m_21233_());
        return HumanCasualtyRecoveryPolicy.safeToRecover(health, npc.lifecycleController().bleedingSeverity(),
                npc.lifecycleController().traumaLevel(), threat, npc.medicalController().isBusy(),
                npc.moraleController().shouldRetreat(), npc.moraleController().surrendered(),
                npc.nutritionController().needsCampReturn(), npc.fatigueController().needsRecovery(),
                npc.equipmentReadinessController().readinessScore());
    }

    private static int collectNearby(HumanNpcEntity npc, BlockPos center, double radius, int maxStacks) {
        // The search box surrounds the site block and is sized by the radius, with a floor of 1.5.
        AABB area = new AABB(center).m_82400_(Math.max(1.5, radius));
        List<ItemEntity> drops = npc.m_9236_().m_6443_(ItemEntity.class, area,
                drop -> drop.m_6084_() && !drop.m_32055_().m_41619_() && !drop.m_32063_());
        // Nearest drops come first, so the stack cap favours items closest to the collector.
        drops.sort(Comparator.comparingDouble(npc::m_20280_));
        int movedStacks = 0;
        for (ItemEntity item : drops) {
            // The cap counts stacks that moved at least one item, even partially; a maxStacks
            // below 1 still allows one stack.
            if (movedStacks >= Math.max(1, maxStacks)) break;
            // Drops owned by players are never taken
            Entity owner = item.m_19749_();
            if (owner instanceof Player) continue;
            ItemStack stack = item.m_32055_();
            if (!recoverable(npc, stack)) continue;
            // insertReserve hands back what did not fit. On a partial insert the leftover stays in
            // the world entity and the stack still counts as moved.
            ItemStack remaining = npc.survivorInventory().insertReserve(stack);
            int inserted = stack.m_41613_() - remaining.m_41613_();
            if (inserted <= 0) continue;
            movedStacks++;
            if (remaining.m_41619_()) {
                item.m_146870_();
            } else {
                item.m_32045_(remaining);
            }
        }
        return movedStacks;
    }

    /**
     * Accepts guns while the weapon bridge is ready, melee weapons, items worn on the four armour
     * slots, the listed kit items, and stacks passing m_41614_.
     */
    private static boolean recoverable(HumanNpcEntity npc, ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        TaczNpcWeaponBridge bridge = TaczNpcWeaponBridge.bridge();
        if ((bridge.ready() && bridge.isGun(stack)) || HumanMeleeController.isMelee(stack)) return true;
        EquipmentSlot slot = Mob.m_147233_(stack);
        if (slot == EquipmentSlot.HEAD || slot == EquipmentSlot.CHEST
                || slot == EquipmentSlot.LEGS || slot == EquipmentSlot.FEET) return true;
        if (stack.m_41720_() instanceof ArmorRepairKitItem || stack.m_41720_() instanceof MedicalItem
                || stack.m_41720_() instanceof FortificationKitItem || stack.m_41720_() instanceof EmergencyRadioItem
                || stack.m_41720_() instanceof FieldIntelligenceJournalItem || stack.m_41720_() instanceof FieldSurveyKitItem
                || stack.m_41720_() instanceof NoiseMakerItem || stack.m_41720_() instanceof OdorSuppressantItem
                || stack.m_41720_() instanceof ScentBaitItem || stack.m_41614_()) {
            return true;
        }
        // Otherwise only ammo that some loaded squad member can use
        for (HumanNpcEntity member : HumanSquadService.loadedMembers(npc)) {
            if (HumanLoadoutManager.isCompatibleAmmo(member, stack)) return true;
        }
        return false;
    }

    private void clear(HumanNpcEntity npc, String reason) {
        // Navigation is stopped only if this controller held a route and nothing else is steering,
        // so clearing does not cancel combat or perception movement.
        if (npc != null && destination != null && npc.m_5448_() == null && npc.perceptionDestination() == null) {
            npc.m_21573_().m_26573_();
        }
        casualtyPosition = null;
        destination = null;
        recoveryTicks = 0;
        decisionTicks = 0;
        searchTicks = 0;
        returning = false;
        detail = reason;
    }

    public void reachedDestination(HumanNpcEntity npc, BlockPos reached) {
        if (reached == null || destination == null || !reached.equals(destination)) return;
        // Zeroing the countdown makes the next tick decide at once, so the NPC collects on arrival
        // instead of waiting out the interval.
        decisionTicks = 0;
    }

    @Nullable public BlockPos destination() { return destination; }
    /**
     * Any held destination, whether the site or home, means this controller claims movement.
     */
    public boolean ownsMovement() { return destination != null; }

    public String debugSummary() {
        return "destination=" + (destination == null ? "none" : destination.m_123344_())
                + " returning=" + returning
                + " window=" + recoveryTicks
                + " search=" + searchTicks
                + " stacks=" + recoveredStacks
                + " trips=" + recoveryTrips
                + " detail=" + detail;
    }
}

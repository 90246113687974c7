/*
 * Moves at most one item per decision between squad members who are resting at their camps. On
 * each controller's own countdown, tick gathers nearby members and lets only the lowest-UUID
 * member act for the group. That member picks the neediest recipient, and bestCandidate scans
 * every other member's inventory through evaluate to score each possible single-item gift.
 * transferOne then moves exactly one item and rolls back a partial insert. The countdown, the
 * per-kind counters and the last detail string are per-instance state, and debugSummary reports
 * them.
 */
package com.obvalor.zombieapocalypse.human.equipment;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.human.combat.HumanMeleeController;
import com.obvalor.zombieapocalypse.human.inventory.HumanInventory;
import com.obvalor.zombieapocalypse.human.squad.HumanSquadService;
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

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/** Periodically moves one spare weapon, armor piece, repair kit or role supply between squad members resting at camp. */
public final class HumanEquipmentSharingController {
    /**
     * Countdown until the next decision. It is reset to the interval plus a 0–22 tick offset taken
     * from m_19879_, so members of one squad do not all decide on the same tick.
     */
    private int decisionTicks;
    /**
     * Counts only transfers that transferOne reported as complete; the per-kind counters below
     * always sum to this value.
     */
    private int transfers;
    private int weaponTransfers;
    private int armorTransfers;
    private int repairKitTransfers;
    private int roleSupplyTransfers;
    /**
     * Text of the most recent successful transfer; it stays "idle" until one happens.
     */
    private String detail = "idle";

    public void tick(HumanNpcEntity owner) {
        if (owner == null || !owner.m_6084_() || owner.m_9236_().f_46443_
                || !ApocalypseConfig.VALUES.humanNpcEquipmentSharingEnabled.get() || !owner.inSquad()) return;
        // The countdown is spent before the camp checks, so a member that is not at camp still
        // waits a full interval before trying again.
        if (decisionTicks > 0) { decisionTicks--; return; }
        // With an interval of 10 and m_19879_ = -5, the delay is max(20, 10) + floorMod(-5, 23) =
        // 20 + 18 = 38 ticks. floorMod keeps the offset non-negative for negative values.
        decisionTicks = Math.max(20, ApocalypseConfig.VALUES.humanNpcEquipmentSharingIntervalTicks.get())
                + Math.floorMod(owner.m_19879_(), 23);
        if (!safeAtCamp(owner)) return;

        List<HumanNpcEntity> members = new ArrayList<>();
        // The range is never below 3 blocks and is compared squared against m_20280_, which avoids
        // a square root.
        double range = Math.max(3.0, ApocalypseConfig.VALUES.humanNpcEquipmentSharingRange.get());
        double rangeSqr = range * range;
        for (HumanNpcEntity member : HumanSquadService.loadedMembers(owner)) {
            if (member == null || !member.m_6084_() || !safeAtCamp(member)) continue;
            // A member outside the range is still included when its home and the owner's home
            // count as the same loaded camp.
            if (member.m_20280_(owner) > rangeSqr && !sameLoadedCamp(owner, member)) continue;
            members.add(member);
        }
        // Sharing needs at least two eligible members; a lone member has no one to give to.
        if (members.size() < 2) return;
        // Only the member with the lowest UUID runs the exchange for the group.
        members.sort(Comparator.comparing(Entity::m_20148_));
        // After sorting by m_20148_, only the first member continues. If the owner is not in the
        // list at all, it also stops here, so each group performs at most one exchange per
        // decision.
        if (members.get(0) != owner) return;

        double roleNeedFloor = ApocalypseConfig.VALUES.humanNpcRoleLoadoutMinimumAffinityGain.get();
        // A member qualifies when its readiness is not READY or its role need reaches the
        // configured floor. The one with the highest urgency plus role need wins; on equal totals,
        // thenComparing under max picks the greater UUID.
        HumanNpcEntity recipient = members.stream()
                .filter(member -> member.equipmentReadinessController().state()
                        != HumanEquipmentReadinessPolicy.ReadinessState.READY
                        || roleSpecializationNeed(member) >= roleNeedFloor)
                .max(Comparator.<HumanNpcEntity>comparingDouble(member -> HumanEquipmentSharingPolicy.recipientUrgency(member.squadRole(),
                                member.equipmentReadinessController().readinessScore(),
                                member.equipmentReadinessController().hasUsableWeapon(),
                                member.equipmentReadinessController().armorCondition())
                        + roleSpecializationNeed(member))
                        .thenComparing(Entity::m_20148_)).orElse(null);
        if (recipient == null) return;
        TransferCandidate candidate = bestCandidate(members, recipient);
        // A missing candidate or a failed transfer leaves the counters and detail unchanged.
        // Because the countdown was already reset, the next attempt waits a full interval.
        if (candidate == null || !transferOne(candidate, recipient)) return;
        transfers++;
        switch (candidate.kind()) {
            case WEAPON -> weaponTransfers++;
            case ARMOR -> armorTransfers++;
            case REPAIR_KIT -> repairKitTransfers++;
            case ROLE_SUPPLY -> roleSupplyTransfers++;
        }
        // Both sides are rechecked so that readiness state and score reflect the item that just
        // moved.
        recipient.equipmentReadinessController().forceRecheck();
        candidate.donor().equipmentReadinessController().forceRecheck();
        // The text takes the form "<kind in lower case> shared <donor> -> <recipient>", for
        // example "armor shared …".
        detail = candidate.kind().name().toLowerCase(Locale.ROOT) + " shared "
                + shortName(candidate.donor()) + " -> " + shortName(recipient);
    }

    @Nullable
    private TransferCandidate bestCandidate(List<HumanNpcEntity> members, HumanNpcEntity recipient) {
        TransferCandidate best = null;
        double donorFloor = ApocalypseConfig.VALUES.humanNpcEquipmentSharingDonorFloor.get();
        for (HumanNpcEntity donor : members) {
            if (donor == recipient || !safeAtCamp(donor)) continue;
            // Donors whose readiness score fails the donor floor are skipped entirely, so a poorly
            // equipped member never gives anything away.
            if (!HumanEquipmentSharingPolicy.donorCanSpare(donor.equipmentReadinessController().readinessScore(), donorFloor)) continue;
            HumanInventory inventory = donor.survivorInventory();
            for (int slot = HumanInventory.AMMO_START; slot <= HumanInventory.UTILITY_END; slot++) {
                ItemStack stack = inventory.getStackInSlot(slot);
                // Empty stacks and stacks for which m_41614_ holds are never offered.
                if (stack.m_41619_() || stack.m_41614_()) continue;
                TransferCandidate candidate = evaluate(donor, slot, stack, recipient);
                if (candidate != null && (best == null || candidate.score() > best.score()
                        || Math.abs(candidate.score() - best.score()) < 0.000001
                        && donor.m_20148_().compareTo(best.donor().m_20148_()) < 0)) best = candidate;
            }
        }
        return best;
    }

    @Nullable
    private TransferCandidate evaluate(HumanNpcEntity donor, int slot, ItemStack stack, HumanNpcEntity recipient) {
        TaczNpcWeaponBridge bridge = TaczNpcWeaponBridge.bridge();
        boolean specialization = ApocalypseConfig.VALUES.humanNpcRoleLoadoutSpecializationEnabled.get();
        double minimumAffinityGain = ApocalypseConfig.VALUES.humanNpcRoleLoadoutMinimumAffinityGain.get();
        HumanEquipmentSharingPolicy.ShareKind kind;
        double affinityUtility;
        if (specialization && bridge.ready() && bridge.isGun(stack)) {
            HumanRoleLoadoutPolicy.WeaponClass weaponClass = HumanRoleLoadoutPolicy.classifyGunId(bridge.gunId(stack));
            double donorCurrent = currentWeaponAffinity(donor);
            double recipientCurrent = currentWeaponAffinity(recipient);
            if (!HumanRoleLoadoutPolicy.canDonateRoleWeapon(donor.squadRole(), recipient.squadRole(), weaponClass,
                    donorCurrent, recipientCurrent, minimumAffinityGain)) return null;
            kind = HumanEquipmentSharingPolicy.ShareKind.WEAPON;
            double candidateAffinity = HumanRoleLoadoutPolicy.weaponAffinity(recipient.squadRole(), weaponClass);
            // Example: a candidate affinity of 30, a recipient affinity of 10 and a condition of
            // 0.5 give 20 × 1.05 + 0.5 × 12 = 27. A lower affinity contributes 0 rather than a
            // negative value.
            affinityUtility = Math.max(0, candidateAffinity - recipientCurrent) * 1.05 + condition(stack) * 12;
        } else if (HumanMeleeController.isMelee(stack)) {
            double candidateCondition = condition(stack);
            // The recipient's stowed weapon serves as the comparison baseline for whether this
            // melee item is worth sending.
            double backupCondition = condition(recipient.survivorInventory().stowedWeapon());
            if (!HumanEquipmentSharingPolicy.shouldShareWeapon(recipient.equipmentReadinessController().hasUsableWeapon(),
                    backupCondition, candidateCondition)) return null;
            kind = HumanEquipmentSharingPolicy.ShareKind.WEAPON;
            // Condition dominates here. A condition of 0.8 with a melee affinity of 50 scores 28 +
            // 6 = 34.
            affinityUtility = candidateCondition * 35 + HumanRoleLoadoutPolicy.weaponAffinity(recipient.squadRole(),
                    HumanRoleLoadoutPolicy.WeaponClass.MELEE) * 0.12;
        } else if (stack.m_41720_() instanceof ArmorRepairKitItem) {
            if (!HumanEquipmentSharingPolicy.shouldShareRepairKit(recipient.equipmentReadinessController().armorCondition(),
                    ApocalypseConfig.VALUES.humanNpcArmorRepairThreshold.get(),
                    carriesRepairKit(recipient))) return null;
            kind = HumanEquipmentSharingPolicy.ShareKind.REPAIR_KIT;
            // A repair kit that passes the need check always adds a flat 22.
            affinityUtility = 22.0;
        } else if (specialization && roleSupplyClass(stack) != HumanRoleLoadoutPolicy.SupplyClass.OTHER) {
            HumanRoleLoadoutPolicy.SupplyClass supplyClass = roleSupplyClass(stack);
            int target = HumanRoleLoadoutPolicy.supplyTarget(recipient.squadRole(), supplyClass);
            int current = supplyCount(recipient, supplyClass);
            // A gift is made only if the recipient is still below its target and the donor holds
            // more than its own target.
            if (target <= current || !donorCanSpareSupply(donor, supplyClass)) return null;
            kind = HumanEquipmentSharingPolicy.ShareKind.ROLE_SUPPLY;
            // Each missing unit adds 12. With a target of 3 and a current count of 1, the supply
            // affinity gains 24.
            affinityUtility = HumanRoleLoadoutPolicy.supplyAffinity(recipient.squadRole(), supplyClass)
                    + Math.max(0, target - current) * 12.0;
        } else {
            EquipmentSlot equipmentSlot = Mob.m_147233_(stack);
            if (!isArmorSlot(equipmentSlot)) return null;
            ItemStack current = recipient.m_6844_(equipmentSlot);
            double currentCondition = condition(current);
            double candidateCondition = condition(stack);
            double currentScore = armorPieceScore(current);
            double candidateScore = armorPieceScore(stack);
            double currentAffinity = armorAffinity(recipient, current);
            double candidateAffinity = armorAffinity(recipient, stack);
            boolean standardUpgrade = HumanEquipmentSharingPolicy.shouldShareArmor(
                    currentScore, candidateScore, currentCondition, candidateCondition);
            boolean roleUpgrade = specialization && HumanRoleLoadoutPolicy.shouldRoleSwapArmor(currentScore,
                    candidateScore, currentCondition, candidateCondition, currentAffinity, candidateAffinity, minimumAffinityGain);
            // Armor passes on either a plain upgrade or a role upgrade. The role path applies only
            // when specialization is enabled.
            if (!standardUpgrade && !roleUpgrade) return null;
            kind = HumanEquipmentSharingPolicy.ShareKind.ARMOR;
            // Example: piece scores of 2.0 and 3.0 with affinities of 10 and 20 give 1 × 18 + 10 ×
            // 0.8 = 26.
            affinityUtility = Math.max(0, candidateScore - currentScore) * 18
                    + Math.max(0, candidateAffinity - currentAffinity) * 0.8;
        }
        // Room is checked for a one-item copy, because only one item ever moves; the donor's real
        // stack is not touched here.
        ItemStack one = stack.m_41777_();
        one.m_41764_(1);
        if (!canFullyAccept(recipient.survivorInventory(), one)) return null;
        // The final score is the kind's base priority for this recipient plus the branch-specific
        // utility above.
        double score = HumanEquipmentSharingPolicy.kindPriority(recipient.squadRole(), kind,
                recipient.equipmentReadinessController().hasUsableWeapon(),
                recipient.equipmentReadinessController().armorCondition()) + affinityUtility;
        return new TransferCandidate(donor, slot, kind, score);
    }

    /**
     * Re-reads the donor slot, because the candidate stores only its index and the slot may have
     * changed since scoring. It returns true only when the recipient accepted the single item
     * completely.
     */
    private static boolean transferOne(TransferCandidate candidate, HumanNpcEntity recipient) {
        HumanInventory from = candidate.donor().survivorInventory();
        ItemStack source = from.getStackInSlot(candidate.slot());
        if (source.m_41619_()) return false;
        ItemStack probe = source.m_41777_();
        probe.m_41764_(1);
        // The room is re-probed before extracting, so an extraction is never made that cannot be
        // placed.
        if (!canFullyAccept(recipient.survivorInventory(), probe)) return false;
        ItemStack extracted = from.extractItem(candidate.slot(), 1, false);
        if (extracted.m_41619_()) return false;
        // The item is placed with insertReserve rather than the per-slot inserts used by
        // canFullyAccept, so a remainder is still possible here.
        ItemStack remainder = recipient.survivorInventory().insertReserve(extracted);
        if (remainder.m_41619_()) return true;
        // Put back what the recipient could not take; drop it if the donor slot is now full.
        ItemStack rollback = from.insertItem(candidate.slot(), remainder, false);
        // Anything the donor slot refuses is passed to the donor's m_19983_, so the item is not
        // silently deleted. The method still reports failure.
        if (!rollback.m_41619_()) candidate.donor().m_19983_(rollback);
        return false;
    }

    /**
     * Simulates inserting a copy slot by slot across the ammo-to-utility range, passing true to
     * insertItem, and reports whether nothing would be left over. An empty input passes
     * immediately.
     */
    private static boolean canFullyAccept(HumanInventory inventory, ItemStack input) {
        ItemStack remaining = input.m_41777_();
        for (int slot = HumanInventory.AMMO_START; slot <= HumanInventory.UTILITY_END && !remaining.m_41619_(); slot++) {
            remaining = inventory.insertItem(slot, remaining, true);
        }
        return remaining.m_41619_();
    }

    /**
     * Any repair kit in the scanned slots counts, whatever the stack size.
     */
    private static boolean carriesRepairKit(HumanNpcEntity npc) {
        HumanInventory inventory = npc.survivorInventory();
        for (int slot = HumanInventory.AMMO_START; slot <= HumanInventory.UTILITY_END; slot++) {
            if (inventory.getStackInSlot(slot).m_41720_() instanceof ArmorRepairKitItem) return true;
        }
        return false;
    }

    /**
     * Returns 0 when specialization is disabled. Otherwise it sums the shortfall over every supply
     * class except OTHER. For example, 2 missing medical items plus 0 missing fortification items
     * gives 2, which is passed on with the current weapon affinity.
     */
    private static double roleSpecializationNeed(HumanNpcEntity npc) {
        if (!ApocalypseConfig.VALUES.humanNpcRoleLoadoutSpecializationEnabled.get()) return 0.0;
        int missing = 0;
        for (HumanRoleLoadoutPolicy.SupplyClass supplyClass : HumanRoleLoadoutPolicy.SupplyClass.values()) {
            if (supplyClass == HumanRoleLoadoutPolicy.SupplyClass.OTHER) continue;
            int target = HumanRoleLoadoutPolicy.supplyTarget(npc.squadRole(), supplyClass);
            if (target > 0) missing += Math.max(0, target - supplyCount(npc, supplyClass));
        }
        return HumanRoleLoadoutPolicy.specializationNeed(npc.squadRole(), currentWeaponAffinity(npc), missing);
    }

    /**
     * Uses the better of the held weapon from m_21205_ and the stowed weapon, so a good backup
     * still counts as covered.
     */
    private static double currentWeaponAffinity(HumanNpcEntity npc) {
        return Math.max(weaponAffinity(npc, npc.m_21205_()),
                weaponAffinity(npc, npc.survivorInventory().stowedWeapon()));
    }

    private static double weaponAffinity(HumanNpcEntity npc, ItemStack stack) {
        if (stack == null || stack.m_41619_()) return 0.0;
        // Melee is tested first, so a stack that counts as both melee and a gun is scored as
        // MELEE.
        if (HumanMeleeController.isMelee(stack)) {
            return HumanRoleLoadoutPolicy.weaponAffinity(npc.squadRole(), HumanRoleLoadoutPolicy.WeaponClass.MELEE);
        }
        TaczNpcWeaponBridge bridge = TaczNpcWeaponBridge.bridge();
        if (bridge.ready() && bridge.isGun(stack)) {
            return HumanRoleLoadoutPolicy.weaponAffinity(npc.squadRole(),
                    HumanRoleLoadoutPolicy.classifyGunId(bridge.gunId(stack)));
        }
        // Items that are neither melee nor a recognised gun give no weapon affinity.
        return 0.0;
    }

    private static double armorAffinity(HumanNpcEntity npc, ItemStack stack) {
        // Armor is classified by its registry id; an empty stack classifies from the id "none".
        return HumanRoleLoadoutPolicy.armorAffinity(npc.squadRole(), HumanRoleLoadoutPolicy.classifyArmorId(itemId(stack)));
    }

    /**
     * The first matching item type decides the class. Anything unmatched, and any null or empty
     * stack, is OTHER.
     */
    private static HumanRoleLoadoutPolicy.SupplyClass roleSupplyClass(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return HumanRoleLoadoutPolicy.SupplyClass.OTHER;
        if (stack.m_41720_() instanceof MedicalItem) return HumanRoleLoadoutPolicy.SupplyClass.MEDICAL;
        if (stack.m_41720_() instanceof FortificationKitItem) return HumanRoleLoadoutPolicy.SupplyClass.FORTIFICATION;
        if (stack.m_41720_() instanceof FieldSurveyKitItem || stack.m_41720_() instanceof EmergencyRadioItem
                || stack.m_41720_() instanceof FieldIntelligenceJournalItem) {
            return HumanRoleLoadoutPolicy.SupplyClass.INTELLIGENCE;
        }
        if (stack.m_41720_() instanceof ScentBaitItem || stack.m_41720_() instanceof OdorSuppressantItem
                || stack.m_41720_() instanceof NoiseMakerItem) {
            return HumanRoleLoadoutPolicy.SupplyClass.FIELD_UTILITY;
        }
        if (stack.m_41720_() instanceof ArmorRepairKitItem) return HumanRoleLoadoutPolicy.SupplyClass.REPAIR;
        return HumanRoleLoadoutPolicy.SupplyClass.OTHER;
    }

    private static int supplyCount(HumanNpcEntity npc, HumanRoleLoadoutPolicy.SupplyClass supplyClass) {
        int count = 0;
        HumanInventory inventory = npc.survivorInventory();
        for (int slot = HumanInventory.AMMO_START; slot <= HumanInventory.UTILITY_END; slot++) {
            ItemStack stack = inventory.getStackInSlot(slot);
            // Counts items, not stacks, so one stack of 3 medical items counts as 3.
            if (!stack.m_41619_() && roleSupplyClass(stack) == supplyClass) count += stack.m_41613_();
        }
        return count;
    }

    private static boolean donorCanSpareSupply(HumanNpcEntity donor, HumanRoleLoadoutPolicy.SupplyClass supplyClass) {
        int current = supplyCount(donor, supplyClass);
        int target = HumanRoleLoadoutPolicy.supplyTarget(donor.squadRole(), supplyClass);
        // The donor must hold strictly more than its own target, with a negative target treated as
        // 0. With a target of 2, holding 3 allows one gift and holding 2 allows none.
        return current > Math.max(0, target);
    }

    private static boolean safeAtCamp(HumanNpcEntity npc) {
        // Any active target, destination, threat memory, medical task, rescue, surrender, combat
        // suppression, or hunger- or fatigue-driven movement rules the member out.
        if (npc.m_5448_() != null || npc.perceptionDestination() != null || npc.threatMemoryTicks() > 0
                || npc.medicalController().isBusy() || npc.squadController().rescueActive()
                || npc.moraleController().surrendered() || npc.allyController().combatSuppressed()
                || npc.nutritionController().ownsMovement() || npc.fatigueController().ownsMovement()) return false;
        BlockPos home = npc.routineController().home();
        if (home == null || !npc.m_9236_().m_46805_(home)) return false;
        // The camp radius is the rest radius plus 2, but never below 3. A rest radius of 6 gives
        // 8, and a rest radius of 0 gives 3.
        double radius = Math.max(3.0, ApocalypseConfig.VALUES.humanNpcHomeRestRadius.get() + 2.0);
        return home.m_203195_(npc.m_20182_(), radius);
    }

    private static boolean sameLoadedCamp(HumanNpcEntity npc, HumanNpcEntity other) {
        BlockPos first = npc.routineController().home();
        BlockPos second = other.routineController().home();
        // Both homes must exist, the m_123331_ value between them must be at most 16.0, and each
        // home must pass the m_46805_ check in its member's level.
        return first != null && second != null && first.m_123331_(second) <= 16.0
                && npc.m_9236_().m_46805_(first) && other.m_9236_().m_46805_(second);
    }

    private static double condition(ItemStack stack) {
        // Empty or null stacks count as condition 0, which lets a missing item be replaced by
        // almost anything.
        return stack == null || stack.m_41619_() ? 0.0 : HumanEquipmentReadinessPolicy.conditionFraction(
                stack.m_41773_(), stack.m_41776_(), stack.m_41763_());
    }

    private static double armorPieceScore(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return 0.0;
        // When m_41763_ holds, the bonus is log1p of m_41776_ (at least 1) times 0.16; for 240
        // that is about 0.88. Otherwise the bonus is a flat 0.55. Condition weighs three times as
        // much as this bonus.
        double durability = stack.m_41763_()
                ? Math.log1p(Math.max(1, stack.m_41776_())) * 0.16 : 0.55;
        return condition(stack) * 3.0 + durability;
    }

    private static String itemId(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return "none";
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // An item without a registry key is reported as "none", the same as an empty stack.
        return id == null ? "none" : id.toString();
    }

    private static boolean isArmorSlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.HEAD || slot == EquipmentSlot.CHEST
                || slot == EquipmentSlot.LEGS || slot == EquipmentSlot.FEET;
    }

    private static String shortName(HumanNpcEntity npc) {
        // Without an m_7770_ value, the first 8 characters of the UUID string are used.
        return npc.m_7770_() != null ? npc.m_7770_().getString() : npc.m_20148_().toString().substring(0, 8);
    }

    /**
     * Returns one line of cumulative counts per kind followed by the latest detail.
     */
    public String debugSummary() {
        return "transfers=" + transfers + " weapon=" + weaponTransfers + " armor=" + armorTransfers
                + " repairKit=" + repairKitTransfers + " roleSupply=" + roleSupplyTransfers
                + " detail=" + detail;
    }

    /**
     * Holds the donor, the slot index and the score rather than the stack itself, so transferOne
     * must re-read and re-validate the slot before moving anything.
     */
    private record TransferCandidate(HumanNpcEntity donor, int slot,
            HumanEquipmentSharingPolicy.ShareKind kind, double score) {}
}

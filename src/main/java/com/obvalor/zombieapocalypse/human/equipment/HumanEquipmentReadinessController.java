/*
 * Turns an NPC's held weapon, stowed backup, worn armor and ammo reserve into a readiness score.
 * When the NPC is safe and at camp, it does small maintenance actions such as weapon swaps,
 * reserve promotions, armor repairs and armor replacements. When readiness falls while the NPC is
 * away from home, it sets a return-to-camp destination. tick drives the cycle: countdowns first,
 * then assess and updateSnapshot, then at most one camp action, then the return decision. The
 * public getters read the fields cached by the last snapshot. The movement callbacks share
 * returnDestination with tick, and the counters and detail only feed debugSummary.
 */
package com.obvalor.zombieapocalypse.human.equipment;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.human.combat.HumanMeleeController;
import com.obvalor.zombieapocalypse.human.inventory.HumanInventory;
import com.obvalor.zombieapocalypse.human.loadout.HumanLoadoutManager;
import com.obvalor.zombieapocalypse.human.squad.SquadRole;
import com.obvalor.zombieapocalypse.integration.tacz.npc.TaczNpcWeaponBridge;
import com.obvalor.zombieapocalypse.item.ArmorRepairKitItem;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * All decision state lives in instance fields that tick and the movement callbacks change. The
 * getters return values cached from the latest assessment rather than looking at the NPC again.
 */
public final class HumanEquipmentReadinessController {
    /**
     * A melee reserve must beat the current backup's condition by at least this much to replace
     * it, e.g. a backup at 0.50 needs a candidate of 0.72 or more.
     */
    private static final double MELEE_UPGRADE_CONDITION_GAP = 0.22D;
    /**
     * Priorities from maintenanceSupplyPriority are offsets from this base: 54 for an armor
     * upgrade, 48 for role-only armor, 52 for melee and 66 or more for a role gun, while a needed
     * repair kit returns a fixed 78.
     */
    private static final double MAINTENANCE_SUPPLY_BASE = 54.0D;

    /**
     * Counts down once per tick; a decision pass runs only on a tick where it is already zero.
     */
    private int decisionTicks;
    /**
     * Set to 20 after a weapon swap and 30 after a camp action; while it is positive, no camp
     * maintenance runs.
     */
    private int maintenanceCooldownTicks;
    /**
     * A non-null value means this controller is steering the NPC home, as ownsMovement reports;
     * reachedDestination, onMovementFailed, a disabled config or recovered readiness clear it.
     */
    @Nullable
    private BlockPos returnDestination;
    /**
     * Copies of the latest snapshot. The defaults report a fully ready NPC until the first
     * decision runs.
     */
    private double readinessScore = 1.0D;
    private HumanEquipmentReadinessPolicy.ReadinessState state = HumanEquipmentReadinessPolicy.ReadinessState.READY;
    private boolean hasUsableWeapon = true;
    private double armorCondition = 1.0D;
    private double ammoRatio = 1.0D;
    /**
     * These counters are only read by debugSummary and are never reset.
     */
    private int weaponSwaps;
    private int armorRepairs;
    private int armorReplacements;
    private int reserveMeleePromotions;
    private int roleGunPromotions;
    private int rolePrimarySwaps;
    private int roleArmorSelections;
    private int returnTrips;
    /**
     * Short text about the most recent action or state, shown at the end of debugSummary.
     */
    private String detail = "ready";

    /**
     * Runs every tick but decides only when decisionTicks reaches zero. After the first decision,
     * the early-return checks on later ticks do not stop that countdown, yet
     * maintenanceCooldownTicks keeps ticking down in between.
     */
    public void tick(HumanNpcEntity npc) {
        // Does nothing for a null NPC, or when the entity's m_6084_ check fails or its level's
        // f_46443_ flag is set.
        if (npc == null || !npc.m_6084_() || npc.m_9236_().f_46443_) return;
        // Disabling the feature resets the cached view to fully ready and drops any return trip,
        // so callers see no restrictions. The counters are left as they are.
        if (!ApocalypseConfig.VALUES.humanNpcEquipmentReadinessEnabled.get()) {
            returnDestination = null;
            readinessScore = 1.0D;
            state = HumanEquipmentReadinessPolicy.ReadinessState.READY;
            hasUsableWeapon = true;
            detail = "equipment readiness disabled";
            return;
        }
        // The cooldown counts down even on ticks that skip the decision, so it is measured in real
        // ticks.
        if (maintenanceCooldownTicks > 0) maintenanceCooldownTicks--;
        // Example: an interval of 40 and an m_19879_ value of 35 give a wait of 40 + (35 mod 17) =
        // 41 ticks. Intervals below 12 are raised to 12.
        if (decisionTicks > 0) { decisionTicks--; return; }
        // Per-entity offset staggers decisions across NPCs.
        decisionTicks = Math.max(12, ApocalypseConfig.VALUES.humanNpcEquipmentDecisionIntervalTicks.get())
                + Math.floorMod(npc.m_19879_(), 17);
        // Cached so expeditionReady can use the role without an NPC argument.
        lastRole = npc.squadRole();
        ReadinessSnapshot snapshot = assess(npc);
        updateSnapshot(snapshot);
        // Safety is worked out once and reused for both the weapon swap and the camp maintenance
        // below.
        boolean safe = safeForMaintenance(npc);
        // swapWeapon is only called when both checks pass, and the swap counts only if it reports
        // success. The snapshot is rebuilt because the held and stowed weapons have traded places.
        if (safe && shouldSwapOwnedWeapon(npc, snapshot) && npc.swapWeapon()) {
            weaponSwaps++;
            // A cooldown of 20 also fails the "<= 0" test below, so a weapon swap and a camp
            // action never happen in the same pass.
            maintenanceCooldownTicks = 20;
            snapshot = assess(npc);
            updateSnapshot(snapshot);
            detail = "switched to healthier owned weapon";
        }
        boolean atCamp = atCamp(npc);
        // At most one camp action runs per pass, tried in this order: role firearm, melee backup,
        // armor repair, armor replacement. The first that returns true stops the chain and
        // re-assesses.
        if (safe && atCamp && maintenanceCooldownTicks <= 0) {
            boolean changed = tryPromoteReserveRoleFirearm(npc);
            if (!changed) changed = tryPromoteReserveMelee(npc);
            if (!changed) changed = tryRepairArmor(npc);
            if (!changed) changed = tryEquipBetterArmor(npc);
            if (changed) { maintenanceCooldownTicks = 30; snapshot = assess(npc); updateSnapshot(snapshot); }
        }
        BlockPos home = npc.routineController().home();
        // Without a home, awayFromCamp is false, so an NPC with no home is never sent back.
        boolean awayFromCamp = home != null && !atCamp;
        double returnThreshold = ApocalypseConfig.VALUES.humanNpcEquipmentReturnThreshold.get();
        if (HumanEquipmentReadinessPolicy.shouldReturn(readinessScore, returnThreshold, awayFromCamp)) {
            // The destination is set only when the level's m_46805_ check passes for home.
            // Otherwise readiness stays low, but no trip starts.
            if (home != null && npc.m_9236_().m_46805_(home)) {
                // A trip is counted only when a new one starts, not on each pass that renews an
                // existing destination.
                if (returnDestination == null) returnTrips++;
                returnDestination = home.m_7949_();
                detail = "returning to camp: equipment critical";
            }
        } else if (returnDestination != null && (atCamp || readinessScore >= returnThreshold)) {
            // Once readiness is back to the threshold, or the NPC is in camp radius, the trip ends
            // even if the NPC never reported reaching the destination.
            returnDestination = null;
            if (atCamp) detail = expeditionReady() ? "equipment checked at camp" : "holding camp: equipment degraded";
        } else if (atCamp && !expeditionReady()) {
            // Runs only when no return trip is active or ending, and refreshes the detail with the
            // current score to two decimals.
            detail = "holding camp: equipment readiness " + String.format(Locale.ROOT, "%.2f", readinessScore);
        }
    }

    /**
     * Every listed condition must hold. Any of these blocks both the owned-weapon swap and camp
     * maintenance: an m_5448_ target, a perception destination, threat memory, a medical or rescue
     * task, surrender, ally suppression or command goals, or nutrition or fatigue controlling
     * movement or rest.
     */
    private static boolean safeForMaintenance(HumanNpcEntity npc) {
        return npc.m_5448_() == null
                && npc.perceptionDestination() == null
                && npc.threatMemoryTicks() <= 0
                && npc.hostileThreatMemoryTicks() <= 0
                && !npc.medicalController().isBusy()
                && !npc.squadController().rescueActive()
                && !npc.moraleController().surrendered()
                && !npc.allyController().combatSuppressed()
                && !npc.allyController().commandGoalActive(npc)
                && !npc.nutritionController().ownsMovement()
                && !npc.fatigueController().ownsMovement()
                && !npc.fatigueController().resting();
    }

    /**
     * First checks whether a swap should even be considered, then lets the policy make the final
     * call with the same values and the critical threshold.
     */
    private boolean shouldSwapOwnedWeapon(HumanNpcEntity npc, ReadinessSnapshot snapshot) {
        ItemStack backup = npc.survivorInventory().stowedWeapon();
        boolean backupMelee = HumanMeleeController.isMelee(backup);
        boolean criticalDamageSwap = snapshot.activeCondition() <= ApocalypseConfig.VALUES.humanNpcCriticalWeaponCondition.get();
        // A dry gun only counts as a reason to swap when the backup is a melee weapon. An ammo
        // ratio of 0.01 or less counts as empty.
        boolean dryGunSwap = snapshot.activeFirearm() && snapshot.ammoRatio() <= 0.01D && backupMelee;
        // A usable held weapon that is neither critically damaged nor a dry gun is kept without
        // asking the policy. An unusable held weapon always goes to the policy.
        if (!criticalDamageSwap && !dryGunSwap && snapshot.activeUsable()) return false;
        return HumanEquipmentReadinessPolicy.shouldSwapWeapon(
                snapshot.activeUsable(),
                snapshot.activeCondition(),
                snapshot.backupUsable(),
                snapshot.backupCondition(),
                snapshot.activeFirearm(),
                snapshot.ammoRatio(),
                ApocalypseConfig.VALUES.humanNpcCriticalWeaponCondition.get());
    }

    /**
     * Looks through the reserve slots for a gun whose role affinity beats the stowed backup by the
     * minimum gain, and makes the best one the backup. Example: backup affinity 0.4 and minimum
     * gain 0.2 reject 0.5 and accept 0.7. A later 0.7 is ignored, so the first of equal bests
     * wins.
     */
    private boolean tryPromoteReserveRoleFirearm(HumanNpcEntity npc) {
        if (!ApocalypseConfig.VALUES.humanNpcRoleLoadoutSpecializationEnabled.get()) return false;
        TaczNpcWeaponBridge bridge = TaczNpcWeaponBridge.bridge();
        if (!bridge.ready()) return false;
        HumanInventory inventory = npc.survivorInventory();
        ItemStack currentBackup = inventory.stowedWeapon();
        double backupAffinity = roleWeaponAffinity(npc, currentBackup);
        double minGain = ApocalypseConfig.VALUES.humanNpcRoleLoadoutMinimumAffinityGain.get();
        int bestSlot = -1;
        double bestAffinity = backupAffinity;
        for (int slot = HumanInventory.AMMO_START; slot < HumanInventory.SLOTS; slot++) {
            ItemStack candidate = inventory.getStackInSlot(slot);
            if (candidate.m_41619_() || !bridge.isGun(candidate)) continue;
            double affinity = roleWeaponAffinity(npc, candidate);
            if (affinity < backupAffinity + minGain || affinity <= bestAffinity) continue;
            bestSlot = slot;
            bestAffinity = affinity;
        }
        if (bestSlot < 0) return false;
        // The old backup goes into the candidate's slot, so no item is lost; an empty backup
        // leaves that slot empty.
        ItemStack candidate = inventory.getStackInSlot(bestSlot).m_41777_();
        inventory.setStackInSlot(bestSlot, currentBackup.m_41777_());
        inventory.setStowedWeapon(candidate);
        roleGunPromotions++;
        detail = "promoted role-preferred reserve firearm";
        // If the NPC is also holding a gun, the promoted one is brought to hand only when it beats
        // the held gun by the minimum gain. The method reports a change either way.
        ItemStack active = npc.m_21205_();
        if (bridge.isGun(active)) {
            double activeAffinity = roleWeaponAffinity(npc, active);
            if (bestAffinity >= activeAffinity + minGain && npc.swapWeapon()) {
                rolePrimarySwaps++;
                detail = "equipped role-preferred firearm";
            }
        }
        return true;
    }

    /**
     * Picks a melee reserve that is in better condition as the stowed backup. A backup that is not
     * a usable weapon counts as condition 0, so any melee reserve at 0.22 or more can replace it.
     */
    private boolean tryPromoteReserveMelee(HumanNpcEntity npc) {
        HumanInventory inventory = npc.survivorInventory();
        ItemStack currentBackup = inventory.stowedWeapon();
        double currentCondition = usableWeapon(npc, currentBackup) ? condition(currentBackup) : 0.0D;
        int bestSlot = -1;
        double bestCondition = currentCondition;
        for (int slot = HumanInventory.AMMO_START; slot < HumanInventory.SLOTS; slot++) {
            ItemStack candidate = inventory.getStackInSlot(slot);
            if (candidate.m_41619_() || !HumanMeleeController.isMelee(candidate)) continue;
            double candidateCondition = condition(candidate);
            // With no backup at all, the first melee reserve above 0.10 is taken without the gap,
            // and later ones must beat it by the gap. Example: 0.30 is taken, then 0.60 replaces
            // it because 0.60 >= 0.52.
            if (bestSlot < 0 && currentBackup.m_41619_() && candidateCondition > 0.10D) {
                bestSlot = slot;
                bestCondition = candidateCondition;
            } else if (candidateCondition >= bestCondition + MELEE_UPGRADE_CONDITION_GAP) {
                bestSlot = slot;
                bestCondition = candidateCondition;
            }
        }
        if (bestSlot < 0) return false;
        ItemStack candidate = inventory.getStackInSlot(bestSlot).m_41777_();
        inventory.setStackInSlot(bestSlot, currentBackup.m_41777_());
        inventory.setStowedWeapon(candidate);
        reserveMeleePromotions++;
        detail = "promoted reserve melee backup";
        return true;
    }

    /**
     * For each carried repair kit, finds the most damaged worn piece that the kit can repair and
     * the policy says needs repair. The 2.0 start is above any condition fraction, so the first
     * match is always taken.
     */
    private boolean tryRepairArmor(HumanNpcEntity npc) {
        HumanInventory inventory = npc.survivorInventory();
        int bestKitSlot = -1;
        ArmorRepairKitItem bestKit = null;
        ItemStack bestTarget = ItemStack.f_41583_;
        double worstCondition = 2.0D;
        for (int slot = HumanInventory.AMMO_START; slot < HumanInventory.SLOTS; slot++) {
            ItemStack kitStack = inventory.getStackInSlot(slot);
            if (!(kitStack.m_41720_() instanceof ArmorRepairKitItem kit)) continue;
            for (EquipmentSlot equipmentSlot : armorSlots()) {
                ItemStack armor = npc.m_6844_(equipmentSlot);
                double condition = condition(armor);
                // worstCondition carries over from kit to kit, so a later kit takes over only when
                // it can fix a strictly worse piece.
                if (condition >= worstCondition || !kit.canRepairArmor(armor)) continue;
                if (!HumanEquipmentReadinessPolicy.shouldRepairArmor(condition, ApocalypseConfig.VALUES.humanNpcArmorRepairThreshold.get())) continue;
                bestKitSlot = slot;
                bestKit = kit;
                bestTarget = armor;
                worstCondition = condition;
            }
            // Stops scanning once an ADVANCED kit is chosen for a piece below 0.3.
            if (bestKit != null && bestKit.tier() == ArmorRepairKitItem.Tier.ADVANCED && worstCondition < 0.3D) break;
        }
        if (bestKitSlot < 0 || bestKit == null || bestTarget.m_41619_()) return false;
        int restored = bestKit.repairArmor(bestTarget);
        // A repair that restores nothing uses no kit and returns false, so tick can go on to armor
        // replacement.
        if (restored <= 0) return false;
        // Exactly one kit is taken from the chosen slot, and only after a successful repair.
        inventory.extractItem(bestKitSlot, 1, false);
        armorRepairs++;
        detail = "used carried armor repair kit";
        return true;
    }

    /**
     * Compares each reserve armor piece with what is worn in its slot, from m_147233_. It accepts
     * a standard upgrade or, when role specialization is on, a role-driven one, and equips the
     * candidate with the highest gain.
     */
    private boolean tryEquipBetterArmor(HumanNpcEntity npc) {
        HumanInventory inventory = npc.survivorInventory();
        int bestSlot = -1;
        EquipmentSlot bestEquipmentSlot = null;
        double bestGain = 0.0D;
        boolean bestRoleDriven = false;
        boolean specialization = ApocalypseConfig.VALUES.humanNpcRoleLoadoutSpecializationEnabled.get();
        double minGain = ApocalypseConfig.VALUES.humanNpcRoleLoadoutMinimumAffinityGain.get();
        for (int slot = HumanInventory.AMMO_START; slot < HumanInventory.SLOTS; slot++) {
            ItemStack candidate = inventory.getStackInSlot(slot);
            if (candidate.m_41619_()) continue;
            EquipmentSlot equipmentSlot = Mob.m_147233_(candidate);
            if (!isArmorSlot(equipmentSlot)) continue;
            ItemStack current = npc.m_6844_(equipmentSlot);
            double currentCondition = condition(current);
            double candidateCondition = condition(candidate);
            double currentScore = armorPieceScore(current);
            double candidateScore = armorPieceScore(candidate);
            boolean standardUpgrade = HumanEquipmentReadinessPolicy.candidateArmorUpgrade(
                    currentScore, candidateScore, currentCondition, candidateCondition);
            double currentAffinity = roleArmorAffinity(npc, current);
            double candidateAffinity = roleArmorAffinity(npc, candidate);
            boolean roleUpgrade = specialization && HumanRoleLoadoutPolicy.shouldRoleSwapArmor(
                    currentScore, candidateScore, currentCondition, candidateCondition,
                    currentAffinity, candidateAffinity, minGain);
            if (!standardUpgrade && !roleUpgrade) continue;
            // Example with specialization on: scores 1.5 to 2.4 and affinities 10 to 30 give 0.9 +
            // 20 * 0.012 = 1.14.
            double gain = candidateScore - currentScore + (candidateAffinity - currentAffinity) * (specialization ? 0.012D : 0.0D);
            // The gain must be positive and beat the best so far. A role swap that loses too much
            // score is skipped even though the policy approved it.
            if (gain <= bestGain) continue;
            bestGain = gain;
            bestSlot = slot;
            bestEquipmentSlot = equipmentSlot;
            // Counted as role-driven only when the standard upgrade test failed on its own.
            bestRoleDriven = roleUpgrade && !standardUpgrade;
        }
        if (bestSlot < 0 || bestEquipmentSlot == null) return false;
        ItemStack candidate = inventory.getStackInSlot(bestSlot).m_41777_();
        ItemStack old = npc.m_6844_(bestEquipmentSlot).m_41777_();
        // The piece that was worn goes into the reserve slot the candidate came from.
        inventory.setStackInSlot(bestSlot, old);
        npc.m_8061_(bestEquipmentSlot, candidate);
        armorReplacements++;
        if (bestRoleDriven) roleArmorSelections++;
        detail = bestRoleDriven ? "equipped role-preferred comparable armor" : "equipped healthier reserve armor";
        return true;
    }

    /**
     * Ranks how much a stack offered as supply helps maintenance; 0 means it is not wanted. Repair
     * kits return early. Armor that fails both armor tests still goes on to the gun and melee
     * checks.
     */
    public double maintenanceSupplyPriority(HumanNpcEntity npc, ItemStack stack) {
        if (npc == null || stack == null || stack.m_41619_()) return 0.0D;
        if (stack.m_41720_() instanceof ArmorRepairKitItem kit) {
            for (EquipmentSlot slot : armorSlots()) {
                ItemStack armor = npc.m_6844_(slot);
                if (kit.canRepairArmor(armor) && HumanEquipmentReadinessPolicy.shouldRepairArmor(
                        condition(armor), ApocalypseConfig.VALUES.humanNpcArmorRepairThreshold.get())) {
                    return 78.0D;
                }
            }
            return 0.0D;
        }
        EquipmentSlot slot = Mob.m_147233_(stack);
        if (isArmorSlot(slot)) {
            ItemStack current = npc.m_6844_(slot);
            if (HumanEquipmentReadinessPolicy.candidateArmorUpgrade(
                    armorPieceScore(current), armorPieceScore(stack), condition(current), condition(stack))) {
                return MAINTENANCE_SUPPLY_BASE;
            }
            if (ApocalypseConfig.VALUES.humanNpcRoleLoadoutSpecializationEnabled.get() && HumanRoleLoadoutPolicy.shouldRoleSwapArmor(
                    armorPieceScore(current), armorPieceScore(stack), condition(current), condition(stack),
                    roleArmorAffinity(npc, current), roleArmorAffinity(npc, stack),
                    ApocalypseConfig.VALUES.humanNpcRoleLoadoutMinimumAffinityGain.get())) {
                return MAINTENANCE_SUPPLY_BASE - 6.0D;
            }
        }
        TaczNpcWeaponBridge bridge = TaczNpcWeaponBridge.bridge();
        if (ApocalypseConfig.VALUES.humanNpcRoleLoadoutSpecializationEnabled.get() && bridge.ready() && bridge.isGun(stack)) {
            // A gun must beat the better of the held and stowed weapons. Example: affinities 0.5
            // to 0.9 with a minimum gain of 0.2 give 54 + 12 + 0.4 * 0.25 = 66.1.
            double currentAffinity = Math.max(roleWeaponAffinity(npc, npc.m_21205_()), roleWeaponAffinity(npc, npc.survivorInventory().stowedWeapon()));
            double candidateAffinity = roleWeaponAffinity(npc, stack);
            if (candidateAffinity >= currentAffinity + ApocalypseConfig.VALUES.humanNpcRoleLoadoutMinimumAffinityGain.get()) {
                return MAINTENANCE_SUPPLY_BASE + 12.0D + (candidateAffinity - currentAffinity) * 0.25D;
            }
        }
        if (HumanMeleeController.isMelee(stack)) {
            ItemStack backup = npc.survivorInventory().stowedWeapon();
            // Melee is wanted when there is no backup, or when it beats the backup's condition by
            // the upgrade gap.
            return backup.m_41619_() || condition(stack) >= condition(backup) + MELEE_UPGRADE_CONDITION_GAP
                    ? MAINTENANCE_SUPPLY_BASE - 2.0D : 0.0D;
        }
        return 0.0D;
    }

    /**
     * Builds a full snapshot from the current gear. The score and state come from the policy,
     * using the NPC's role, weapon conditions, average armor condition, the number of worn pieces
     * and the ammo ratio.
     */
    private ReadinessSnapshot assess(HumanNpcEntity npc) {
        ItemStack active = npc.m_21205_();
        ItemStack backup = npc.survivorInventory().stowedWeapon();
        boolean activeUsable = usableWeapon(npc, active);
        boolean backupUsable = usableWeapon(npc, backup);
        boolean activeFirearm = !active.m_41619_()
                && TaczNpcWeaponBridge.bridge().ready()
                && TaczNpcWeaponBridge.bridge().isGun(active);
        // Unusable weapons count as condition 0, whatever their actual wear.
        double activeCondition = activeUsable ? condition(active) : 0.0D;
        double backupCondition = backupUsable ? condition(backup) : 0.0D;
        int desiredAmmo = HumanLoadoutManager.desiredAmmoStock(npc);
        int ammoCount = HumanLoadoutManager.ammoReserveCount(npc);
        double ammo = HumanEquipmentReadinessPolicy.ammoRatio(ammoCount, desiredAmmo, activeFirearm);
        double armorSum = 0.0D;
        int armorSlots = 0;
        for (EquipmentSlot slot : armorSlots()) {
            ItemStack armor = npc.m_6844_(slot);
            if (armor.m_41619_()) continue;
            armorSlots++;
            armorSum += condition(armor);
        }
        // With no armor worn, the average is set to 0.55 and the count of 0 is passed to the
        // policy.
        double armorAverage = armorSlots <= 0 ? 0.55D : armorSum / armorSlots;
        boolean hasWeapon = activeUsable || backupUsable;
        double score = HumanEquipmentReadinessPolicy.readinessScore(
                npc.squadRole(), hasWeapon, activeCondition, backupCondition, armorAverage, armorSlots, ammo);
        HumanEquipmentReadinessPolicy.ReadinessState readinessState = HumanEquipmentReadinessPolicy.state(
                score, ApocalypseConfig.VALUES.humanNpcEquipmentReturnThreshold.get());
        return new ReadinessSnapshot(score, readinessState, hasWeapon, activeUsable, backupUsable,
                activeFirearm, activeCondition, backupCondition, armorAverage, armorSlots, ammo);
    }

    /**
     * Only caches the parts the getters need. The per-weapon fields are used only inside tick.
     */
    private void updateSnapshot(ReadinessSnapshot snapshot) {
        readinessScore = snapshot.score();
        state = snapshot.state();
        hasUsableWeapon = snapshot.hasUsableWeapon();
        armorCondition = snapshot.armorCondition();
        ammoRatio = snapshot.ammoRatio();
    }

    /**
     * Melee always counts as usable. Guns count only while the bridge is ready, so they all become
     * unusable while it is not.
     */
    private static boolean usableWeapon(HumanNpcEntity npc, ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        if (HumanMeleeController.isMelee(stack)) return true;
        TaczNpcWeaponBridge bridge = TaczNpcWeaponBridge.bridge();
        return bridge.ready() && bridge.isGun(stack);
    }

    /**
     * Melee gets its role affinity directly, guns are classed by the bridge's gun id, and any
     * other item gets 0.
     */
    private static double roleWeaponAffinity(HumanNpcEntity npc, ItemStack stack) {
        if (npc == null || stack == null || stack.m_41619_()) return 0.0D;
        if (HumanMeleeController.isMelee(stack)) return HumanRoleLoadoutPolicy.weaponAffinity(npc.squadRole(), HumanRoleLoadoutPolicy.WeaponClass.MELEE);
        TaczNpcWeaponBridge bridge = TaczNpcWeaponBridge.bridge();
        if (!bridge.ready() || !bridge.isGun(stack)) return 0.0D;
        return HumanRoleLoadoutPolicy.weaponAffinity(npc.squadRole(), HumanRoleLoadoutPolicy.classifyGunId(bridge.gunId(stack)));
    }

    private static double roleArmorAffinity(HumanNpcEntity npc, ItemStack stack) {
        if (npc == null || stack == null || stack.m_41619_()) return 0.0D;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // Armor is classed by its registry key as a string. An item with no key is classed as
        // "none".
        return HumanRoleLoadoutPolicy.armorAffinity(npc.squadRole(), HumanRoleLoadoutPolicy.classifyArmorId(id == null ? "none" : id.toString()));
    }

    /**
     * Empty or null stacks count as 0. Otherwise the policy works out the fraction from the
     * stack's m_41773_, m_41776_ and m_41763_ values.
     */
    private static double condition(ItemStack stack) {
        return stack == null || stack.m_41619_() ? 0.0D : HumanEquipmentReadinessPolicy.conditionFraction(
                stack.m_41773_(), stack.m_41776_(), stack.m_41763_());
    }

    /**
     * Condition counts three times as much as the durability term. Example: a damageable piece
     * with m_41776_ of 363 at full condition scores 3.0 + ln(364) * 0.16 ≈ 3.94, while a
     * non-damageable piece gets a fixed 0.55.
     */
    private static double armorPieceScore(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return 0.0D;
        double durability = stack.m_41763_() ? Math.log1p(Math.max(1, stack.m_41776_())) * 0.16D : 0.55D;
        return condition(stack) * 3.0D + durability;
    }

    private boolean atCamp(HumanNpcEntity npc) {
        BlockPos home = npc.routineController().home();
        if (home == null) return false;
        // Example: a rest radius of 3 gives 3.75; a rest radius of 1 is raised to the 2.4 minimum.
        double radius = Math.max(2.4D, ApocalypseConfig.VALUES.humanNpcHomeRestRadius.get() + 0.75D);
        return home.m_203195_(npc.m_20182_(), radius);
    }

    private static boolean isArmorSlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.HEAD || slot == EquipmentSlot.CHEST
                || slot == EquipmentSlot.LEGS || slot == EquipmentSlot.FEET;
    }

    /**
     * A new array is built on each call, so no caller shares or changes a common one.
     */
    private static EquipmentSlot[] armorSlots() {
        return new EquipmentSlot[] { EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET };
    }

    /**
     * Always true when the feature is off. Otherwise it uses the cached score and weapon flag with
     * the role recorded on the last decision pass.
     */
    public boolean expeditionReady() {
        if (!ApocalypseConfig.VALUES.humanNpcEquipmentReadinessEnabled.get()) return true;
        return HumanEquipmentReadinessPolicy.expeditionReady(
                nullSafeRole(), readinessScore, ApocalypseConfig.VALUES.humanNpcEquipmentExpeditionThreshold.get(), hasUsableWeapon);
    }
    private SquadRole nullSafeRole() { return lastRole; }
    /**
     * RIFLEMAN is used until the first decision pass records the real role.
     */
    private SquadRole lastRole = SquadRole.RIFLEMAN;
    /**
     * Critical state or an active return trip both mark the NPC as preferring the camp reserve.
     */
    public boolean prefersCampReserve() { return state == HumanEquipmentReadinessPolicy.ReadinessState.CRITICAL || returnDestination != null; }
    public boolean ownsMovement() { return returnDestination != null; }
    @Nullable public BlockPos returnDestination() { return returnDestination; }
    public double readinessScore() { return readinessScore; }
    public double armorCondition() { return armorCondition; }
    public double ammoRatio() { return ammoRatio; }
    public boolean hasUsableWeapon() { return hasUsableWeapon; }
    public HumanEquipmentReadinessPolicy.ReadinessState state() { return state; }
    /**
     * With the countdown at zero, the next tick runs a full decision pass.
     */
    public void forceRecheck() { decisionTicks = 0; }
    /**
     * Setting decisionTicks to 1 means the next tick only counts down, so the camp check runs the
     * tick after that.
     */
    public void reachedDestination(HumanNpcEntity npc) { returnDestination = null; if (npc != null) npc.m_21573_().m_26573_(); decisionTicks = 1; detail = "reached camp for equipment check"; }
    /**
     * Waits 40 ticks before trying again. If readiness is still low, the next pass sets a new
     * destination and counts another trip.
     */
    public void onMovementFailed(HumanNpcEntity npc) { returnDestination = null; decisionTicks = 40; if (npc != null) npc.m_21573_().m_26573_(); detail = "equipment return path failed"; }
    /**
     * Builds a single line of key=value pairs. Decimals use two places and the root locale, so the
     * output does not depend on the system locale.
     */
    public String debugSummary() { return "state=" + state.name().toLowerCase(Locale.ROOT)
            + " score=" + String.format(Locale.ROOT, "%.2f", readinessScore)
            + " armor=" + String.format(Locale.ROOT, "%.2f", armorCondition)
            + " ammo=" + String.format(Locale.ROOT, "%.2f", ammoRatio)
            + " usableWeapon=" + hasUsableWeapon
            + " return=" + (returnDestination == null ? "none" : returnDestination.m_123344_())
            + " swaps=" + weaponSwaps
            + " repairs=" + armorRepairs
            + " armorSwap=" + armorReplacements
            + " reserveMelee=" + reserveMeleePromotions
            + " roleGun=" + roleGunPromotions
            + " rolePrimary=" + rolePrimarySwaps
            + " roleArmor=" + roleArmorSelections
            + " returns=" + returnTrips
            + " detail=" + detail; }

    /**
     * The result of one assessment. Only some of these values are copied into fields, and the rest
     * serve the decision pass in progress.
     */
    private record ReadinessSnapshot(double score,
                                     HumanEquipmentReadinessPolicy.ReadinessState state,
                                     boolean hasUsableWeapon,
                                     boolean activeUsable,
                                     boolean backupUsable,
                                     boolean activeFirearm,
                                     double activeCondition,
                                     double backupCondition,
                                     double armorCondition,
                                     int armorSlots,
                                     double ammoRatio) {
    }
}

/*
 * Builds a camp assessment from its loaded members and pooled supplies, then turns the resulting
 * posture into task weights, station radii and patrol permission. assess walks each living member
 * once, tallying injuries, infection, medical items and ammo. It then picks one supply need in a
 * fixed priority and derives a posture from casualty fractions, the loss timer and empty supplies.
 * Every posture helper maps null to NORMAL and works from a non-negative base, so callers can pass
 * the assessment's posture straight through. The Item needBonus overload scores medical items
 * against the chosen need.
 */
package com.obvalor.zombieapocalypse.human.camp;

import com.obvalor.zombieapocalypse.core.ModItems;
import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.human.inventory.HumanInventory;
import com.obvalor.zombieapocalypse.human.loadout.HumanLoadoutManager;
import com.obvalor.zombieapocalypse.infection.InfectionStage;

import java.util.List;

import net.minecraft.world.item.Item;

/** Stateless needs model for a camp. */
public final class HumanCampNeedsPolicy {
    private static final int LOSS_RECOVERY_TICKS = 20 * 90;

    private HumanCampNeedsPolicy() {}

    public static int lossRecoveryTicks() {
        return LOSS_RECOVERY_TICKS;
    }

    public static HumanCampAssessment assess(List<HumanNpcEntity> loadedMembers, int recentLossTicks) {
        // Without pooled supplies, food and water are 0, so survivalEmpty holds and any wounded
        // member pushes the posture to at least RECOVERY.
        return assess(loadedMembers, recentLossTicks, 0, 0);
    }

    public static HumanCampAssessment assess(List<HumanNpcEntity> loadedMembers,
                                             int recentLossTicks,
                                             int pooledFoodUnits,
                                             int pooledWaterUnits) {
        // Null or empty input yields the solo fallback instead of a zero-member record, so the
        // fraction divisions below never see zero.
        if (loadedMembers == null || loadedMembers.isEmpty()) {
            return HumanCampAssessment.stableSolo();
        }
        int members = 0;
        int wounded = 0;
        int severe = 0;
        int bleeding = 0;
        int infected = 0;
        int bandages = 0;
        int medkits = 0;
        int antivirals = 0;
        int ammoRounds = 0;
        int ammoCriticalMembers = 0;
        for (HumanNpcEntity member : loadedMembers) {
            // Null members and those failing m_6084_ are skipped and not counted.
            if (member == null || !member.m_6084_()) {
                continue;
            }
            members++;
            // Max health is floored at 1 so the health fraction never divides by zero.
            float maxHealth = Math.max(1.0F, member.m_21233_());
            float healthFraction = member.m_21223_() / maxHealth;
            int bleedingSeverity = member.lifecycleController().bleedingSeverity();
            int traumaLevel = member.lifecycleController().traumaLevel();
            // Wounded means under 76% health or any bleeding or trauma, and severe means under 42%
            // or level 2 or more; every severe member is therefore also wounded.
            boolean isWounded = healthFraction < 0.76F || bleedingSeverity > 0 || traumaLevel > 0;
            boolean isSevere = healthFraction < 0.42F || bleedingSeverity >= 2 || traumaLevel >= 2;
            if (isWounded) wounded++;
            if (isSevere) severe++;
            if (bleedingSeverity > 0) bleeding++;
            // Any stage past STAGE_0 counts as infected.
            if (member.lifecycleController().stage().id() > InfectionStage.STAGE_0.id()) infected++;

            HumanInventory inventory = member.survivorInventory();
            // Only slots from AMMO_START through UTILITY_END inclusive are scanned, and bandages
            // and gauze pool into one count.
            for (int slot = HumanInventory.AMMO_START; slot <= HumanInventory.UTILITY_END; slot++) {
                var stack = inventory.getStackInSlot(slot);
                if (stack.m_41619_()) continue;
                var item = stack.m_41720_();
                if (item == ModItems.BANDAGE.get() || item == ModItems.MEDICAL_GAUZE.get()) {
                    bandages += stack.m_41613_();
                } else if (item == ModItems.MEDKIT.get()) {
                    medkits += stack.m_41613_();
                } else if (item == ModItems.ANTIVIRAL.get()) {
                    antivirals += stack.m_41613_();
                }
            }
            int desiredAmmo = HumanLoadoutManager.desiredAmmoStock(member);
            if (desiredAmmo > 0) {
                int currentAmmo = HumanLoadoutManager.ammoReserveCount(member);
                ammoRounds += currentAmmo;
                // A member who wants ammo is critical below a fifth of the desired stock, never
                // below 3: desired 40 gives 8, and desired 10 gives 3. Members wanting none add no
                // rounds.
                if (currentAmmo < Math.max(3, desiredAmmo / 5)) ammoCriticalMembers++;
            }
        }
        // Reached when every supplied member was null or failed the check.
        if (members <= 0) {
            return HumanCampAssessment.stableSolo();
        }

        // Four members want 3 bandages and 1 medkit, and five want 4 and 2; at least 2 bandages
        // are always wanted.
        int desiredBandages = Math.max(2, (int) Math.ceil(members * 0.75));
        int desiredMedkits = Math.max(1, (int) Math.ceil(members / 4.0));
        int foodUnits = Math.max(0, pooledFoodUnits);
        int waterUnits = Math.max(0, pooledWaterUnits);
        int desiredFoodUnits = HumanCampLogisticsPolicy.desiredFoodUnits(members);
        int desiredWaterUnits = HumanCampLogisticsPolicy.desiredWaterUnits(members);
        // Only the first matching need is kept, in the order antiviral, medkit, bandage, water,
        // ammo, food.
        HumanCampSupplyNeed need = HumanCampSupplyNeed.NONE;
        if (infected > 0 && antivirals < infected) {
            need = HumanCampSupplyNeed.ANTIVIRAL;
        } else if (severe > 0 && medkits < Math.max(desiredMedkits, severe)) {
            need = HumanCampSupplyNeed.MEDKIT;
        } else if ((bleeding > 0 && bandages < Math.max(desiredBandages, bleeding * 2))
                || bandages < Math.max(1, desiredBandages / 2)) {
            need = HumanCampSupplyNeed.BANDAGE;
        } else if (waterUnits < Math.max(1, desiredWaterUnits / 2)) {
            need = HumanCampSupplyNeed.WATER;
        } else if (ammoCriticalMembers > 0) {
            need = HumanCampSupplyNeed.AMMO;
        } else if (foodUnits < Math.max(1, desiredFoodUnits / 2)) {
            need = HumanCampSupplyNeed.FOOD;
        }

        double woundedFraction = (double) wounded / (double) members;
        double severeFraction = (double) severe / (double) members;
        boolean survivalEmpty = foodUnits <= 0 || waterUnits <= 0;
        HumanCampPosture posture;
        // For example, 4 members with 3 wounded (0.75) are CRITICAL; with 2 wounded (0.50) they
        // are CRITICAL only while the loss timer runs, and otherwise RECOVERY through the 0.38
        // threshold.
        if (severeFraction >= 0.50D || woundedFraction >= 0.72D || (recentLossTicks > 0 && woundedFraction >= 0.50D)) {
            posture = HumanCampPosture.CRITICAL;
        } else if (recentLossTicks > 0 || woundedFraction >= 0.38D || (survivalEmpty && wounded > 0)) {
            posture = HumanCampPosture.RECOVERY;
        } else if (need != HumanCampSupplyNeed.NONE) {
            posture = HumanCampPosture.CAUTIOUS;
        } else {
            posture = HumanCampPosture.NORMAL;
        }
        // A negative loss timer is stored as 0.
        return new HumanCampAssessment(members, wounded, severe, bleeding, infected, bandages, medkits, antivirals, foodUnits, waterUnits, ammoRounds, ammoCriticalMembers, Math.max(0, recentLossTicks), posture, need);
    }

    public static int patrolWeight(int ordinaryWeight, HumanCampPosture posture) {
        int base = Math.max(0, ordinaryWeight);
        return switch (posture == null ? HumanCampPosture.NORMAL : posture) {
            case NORMAL -> base;
            // Patrol weight shrinks with posture: base 10 gives 10, 8, 5 and 2 from NORMAL to
            // CRITICAL.
            case CAUTIOUS -> Math.max(0, (int) Math.round(base * 0.75D));
            case RECOVERY -> Math.max(0, (int) Math.round(base * 0.45D));
            case CRITICAL -> Math.max(0, (int) Math.round(base * 0.15D));
        };
    }

    public static int guardWeight(int ordinaryWeight, HumanCampPosture posture) {
        int base = Math.max(0, ordinaryWeight);
        return switch (posture == null ? HumanCampPosture.NORMAL : posture) {
            case NORMAL -> base;
            // Guard and rest weights grow by fixed steps instead, so even a zero base gains weight
            // outside NORMAL.
            case CAUTIOUS -> base + 2;
            case RECOVERY -> base + 4;
            case CRITICAL -> base + 6;
        };
    }

    public static int restWeight(int ordinaryWeight, HumanCampPosture posture) {
        int base = Math.max(0, ordinaryWeight);
        return switch (posture == null ? HumanCampPosture.NORMAL : posture) {
            case NORMAL -> base;
            case CAUTIOUS -> base + 1;
            case RECOVERY -> base + 4;
            case CRITICAL -> base + 7;
        };
    }

    public static double tightenStationRadius(double ordinaryRadius, HumanCampPosture posture) {
        // The radius is floored at 3 both before and after scaling: 10 becomes 9, 7.8 and 6.4,
        // while 4 under CRITICAL gives 2.56 and is lifted to 3.
        double base = Math.max(3.0D, ordinaryRadius);
        double multiplier = switch (posture == null ? HumanCampPosture.NORMAL : posture) {
            case NORMAL -> 1.0D;
            case CAUTIOUS -> 0.90D;
            case RECOVERY -> 0.78D;
            case CRITICAL -> 0.64D;
        };
        return Math.max(3.0D, base * multiplier);
    }

    public static boolean patrolAllowed(HumanCampPosture posture, long stableHash) {
        HumanCampPosture safe = posture == null ? HumanCampPosture.NORMAL : posture;
        // Folds the hash halves into one of 8 buckets, so a given hash always lands in the same
        // bucket; by posture, 8, 6, 4 or 2 of the 8 buckets may patrol.
        int bucket = Math.floorMod((int) (stableHash ^ (stableHash >>> 32)), 8);
        return switch (safe) {
            case NORMAL -> true;
            case CAUTIOUS -> bucket < 6;
            case RECOVERY -> bucket < 4;
            case CRITICAL -> bucket < 2;
        };
    }

    /**
     * Bonus for an item that addresses the camp's current medical need.
     */
    public static double needBonus(HumanCampSupplyNeed need, Item item) {
        // FOOD, WATER and AMMO also score 0 below; food and water stacks are scored by the
        // logistics policy.
        if (need == null || need == HumanCampSupplyNeed.NONE || item == null) {
            return 0.0D;
        }
        return switch (need) {
            // BANDAGE prefers bandages at 70 over gauze at 58 over medkits at 22.
            case BANDAGE -> item == ModItems.BANDAGE.get() ? 70.0D
                    : item == ModItems.MEDICAL_GAUZE.get() ? 58.0D
                    : item == ModItems.MEDKIT.get() ? 22.0D : 0.0D;
            case MEDKIT -> item == ModItems.MEDKIT.get() ? 90.0D
                    : item == ModItems.BANDAGE.get() ? 26.0D
                    : item == ModItems.MEDICAL_GAUZE.get() ? 18.0D : 0.0D;
            case ANTIVIRAL -> item == ModItems.ANTIVIRAL.get() ? 100.0D
                    : item == ModItems.MEDKIT.get() ? 12.0D : 0.0D;
            case FOOD, WATER, AMMO, NONE -> 0.0D;
        };
    }
}

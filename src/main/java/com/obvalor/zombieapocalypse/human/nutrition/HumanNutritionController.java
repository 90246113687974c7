/*
 * Tracks one NPC's hunger as a tick counter and decides, on a jittered cadence, how the NPC gets
 * fed. Each tick call ages foodTicks. When the decision countdown runs out and need is HUNGRY or
 * URGENT, the controller tries carried food, then camp rations from the squad leader, then an
 * emergency share from a nearby squadmate, and otherwise may request a camp return by setting
 * returnDestination. HumanNutritionGoal follows that destination and reports back through
 * reachedDestination or onMovementFailed, and any meal clears it. Only the initialized flag and
 * foodTicks go through save and load; the meal counters and detail exist for debugSummary.
 */
package com.obvalor.zombieapocalypse.human.nutrition;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.human.nutrition.HumanNutritionPolicy.FoodNeed;
import com.obvalor.zombieapocalypse.human.squad.HumanSquadService;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public final class HumanNutritionController {
    private static final String NBT_FOOD_TICKS = "FoodTicks";
    private static final String NBT_INITIALIZED = "Initialized";

    /**
     * Ticks since the last meal, capped at twice the meal interval; pressure is this value divided
     * by the interval.
     */
    private int foodTicks;
    /**
     * Countdown that throttles feeding decisions; onMeal, onMovementFailed and load raise it,
     * while reachedDestination zeroes it so the next tick decides at once.
     */
    private int decisionTicks;
    /**
     * Non-null only while a camp return is requested; the goal walks toward it and ownsMovement
     * reports it.
     */
    @Nullable private BlockPos returnDestination;
    private boolean initialized;
    private int mealsEaten;
    private int carriedMeals;
    private int campMeals;
    private int sharedMeals;
    private int mealsShared;
    private int returnTrips;
    private String detail = "uninitialized";

    public void tick(HumanNpcEntity npc) {
        // These guards return before the clock is aged, so hunger does not advance while any of
        // them hold.
        if (npc == null || !npc.m_6084_() || npc.m_9236_().f_46443_) return;
        if (!ApocalypseConfig.VALUES.humanNpcPersonalFoodEnabled.get()) {
            clearReturn(npc, "personal food disabled");
            return;
        }

        int interval = mealInterval();
        // The first tick seeds the clock from the UUID hash, so NPCs created together do not all
        // get hungry on the same tick.
        if (!initialized) {
            foodTicks = HumanNutritionPolicy.initialFoodAge(npc.m_20148_(), interval);
            initialized = true;
        }
        // With a 1200-tick interval, foodTicks stops at 2400, which is pressure 2.0.
        foodTicks = Math.min(HumanNutritionPolicy.maxTrackedTicks(interval), foodTicks + 1);

        if (decisionTicks > 0) {
            decisionTicks--;
            return;
        }
        // The wait is at least 10 ticks, plus 0 to 10 extra ticks from floorMod of m_19879_(),
        // which spreads decisions across NPCs.
        decisionTicks = Math.max(10, ApocalypseConfig.VALUES.humanNpcFoodDecisionIntervalTicks.get())
            + Math.floorMod(npc.m_19879_(), 11);

        FoodNeed need = need();
        // Below 0.72 pressure nothing is attempted, and any pending return is cancelled.
        if (need == FoodNeed.FED || need == FoodNeed.PECKISH) {
            clearReturn(npc, "fed");
            return;
        }
        // Own food comes first, then camp stock, then a squadmate's reserve; each path returns as
        // soon as a meal happens.
        if (safeToEat(npc) && consumeCarriedFood(npc)) return;
        if (safeToEat(npc) && atCamp(npc) && consumeCampFood(npc)) return;
        double emergency = ApocalypseConfig.VALUES.humanNpcFoodEmergencyThreshold.get();
        // Sharing needs pressure of at least 0.80, or the configured threshold if that is higher,
        // which is stricter than the 0.72 HUNGRY line.
        if (safeToEat(npc) && HumanNutritionPolicy.emergencyShareAllowed(foodTicks, interval, emergency)
            && receiveEmergencyFood(npc)) return;
        double returnThreshold = ApocalypseConfig.VALUES.humanNpcFoodReturnThreshold.get();
        if (HumanNutritionPolicy.shouldReturnToCamp(foodTicks, interval, returnThreshold)) requestCampReturn(npc);
    }

    private boolean consumeCarriedFood(HumanNpcEntity npc) {
        ItemStack meal = npc.survivorInventory().extractOneEdible(false);
        // An empty stack means nothing edible was extracted, and the clock is left unchanged.
        if (meal.m_41619_()) return false;
        onMeal(npc, "ate carried " + meal.m_41786_().getString());
        carriedMeals++;
        return true;
    }

    private boolean consumeCampFood(HumanNpcEntity npc) {
        if (!npc.inSquad()) return false;
        HumanNpcEntity leader = HumanSquadService.loadedLeader(npc);
        // If no leader is loaded, ensureLoadedLeader is tried; a null leader or a failed
        // consumeFoodUnits(1) means no meal.
        if (leader == null) leader = HumanSquadService.ensureLoadedLeader(npc);
        if (leader == null || !leader.squadController().consumeFoodUnits(1)) return false;
        onMeal(npc, "ate camp ration");
        campMeals++;
        return true;
    }

    private boolean receiveEmergencyFood(HumanNpcEntity npc) {
        if (!npc.inSquad()) return false;
        // Range is at least 1.5 and is squared for comparison with m_20280_.
        double range = Math.max(1.5, ApocalypseConfig.VALUES.humanNpcFoodShareRange.get());
        double rangeSqr = range * range;
        int interval = mealInterval();
        // Donors must be other squad members passing m_6084_ and m_142582_, within range, below
        // 0.66 pressure themselves, and holding edible reserve. Sorting by m_20280_ and then UUID
        // makes the pick deterministic when distances tie.
        List<HumanNpcEntity> donors = HumanSquadService.loadedMembers(npc).stream()
            .filter(candidate -> candidate != npc && candidate.m_6084_())
            .filter(candidate -> npc.m_20280_(candidate) <= rangeSqr && npc.m_142582_(candidate))
            .filter(candidate -> candidate.nutritionController().canShareFood(interval))
            .filter(candidate -> candidate.survivorInventory().edibleReserveCount() > 0)
            .sorted(Comparator.comparingDouble((HumanNpcEntity candidate) -> npc.m_20280_(candidate))
                .thenComparing(Entity::m_20148_))
            .toList();
        if (donors.isEmpty()) return false;
        HumanNpcEntity donor = donors.get(0);
        ItemStack shared = donor.survivorInventory().extractOneEdible(false);
        // If extraction returns empty, nobody eats and the donor's share count is unchanged.
        if (shared.m_41619_()) return false;
        donor.nutritionController().onFoodShared();
        onMeal(npc, "received emergency food from " + shortName(donor));
        sharedMeals++;
        return true;
    }

    private void requestCampReturn(HumanNpcEntity npc) {
        // A blocked NPC keeps its hunger, but any pending destination is dropped so the goal stops
        // steering it.
        if (!safeToReturn(npc)) {
            returnDestination = null;
            detail = "hungry; higher priority activity";
            return;
        }
        BlockPos home = npc.routineController().home();
        if (home == null || !npc.m_9236_().m_46805_(home)) {
            returnDestination = null;
            detail = "hungry; camp unavailable";
            return;
        }
        // Reach is at least 2.4; for example, a rest radius of 3.0 gives 3.75.
        double reach = Math.max(2.4, ApocalypseConfig.VALUES.humanNpcHomeRestRadius.get() + 0.75);
        if (home.m_203195_(npc.m_20182_(), reach)) {
            returnDestination = null;
            detail = "hungry at camp; no food available";
            return;
        }
        // returnTrips grows only when the request is new or points elsewhere, not on repeated
        // requests for the same home.
        if (returnDestination == null || !returnDestination.equals(home)) returnTrips++;
        returnDestination = home.m_7949_();
        detail = "returning to camp for food";
    }

    /**
     * Called by the goal on arrival; it rechecks the same reach, and zeroing decisionTicks lets
     * the very next tick retry, now within reach of camp rations.
     */
    public void reachedDestination(HumanNpcEntity npc) {
        BlockPos destination = returnDestination;
        if (destination == null) return;
        double reach = Math.max(2.4, ApocalypseConfig.VALUES.humanNpcHomeRestRadius.get() + 0.75);
        if (destination.m_203195_(npc.m_20182_(), reach)) {
            returnDestination = null;
            npc.m_21573_().m_26573_();
            decisionTicks = 0;
            detail = "reached camp for food";
        }
    }

    /**
     * Waits at least 30 ticks before another decision can request the return again; npc may be
     * null here.
     */
    public void onMovementFailed(HumanNpcEntity npc) {
        returnDestination = null;
        decisionTicks = Math.max(decisionTicks, 30);
        if (npc != null) npc.m_21573_().m_26573_();
        detail = "food return path failed";
    }

    /**
     * Looser than safeToReturn: rescue, command goals, resting and combat suppression block only
     * the walk home, not eating.
     */
    private boolean safeToEat(HumanNpcEntity npc) {
        return npc.m_5448_() == null
            && npc.perceptionDestination() == null
            && !npc.medicalController().isBusy()
            && !npc.moraleController().surrendered();
    }

    private boolean safeToReturn(HumanNpcEntity npc) {
        return npc.m_5448_() == null
            && npc.perceptionDestination() == null
            && !npc.medicalController().isBusy()
            && !npc.squadController().rescueActive()
            && !npc.moraleController().surrendered()
            && !npc.allyController().commandGoalActive(npc)
            && !npc.fatigueController().resting()
            && !npc.allyController().combatSuppressed();
    }

    private boolean atCamp(HumanNpcEntity npc) {
        BlockPos home = npc.routineController().home();
        if (home == null) return false;
        double reach = Math.max(2.4, ApocalypseConfig.VALUES.humanNpcHomeRestRadius.get() + 0.75);
        return home.m_203195_(npc.m_20182_(), reach);
    }

    private void onMeal(HumanNpcEntity npc, String reason) {
        // Every meal restarts the clock and cancels a pending return; decisionTicks becomes at
        // least 20 but keeps a longer countdown.
        foodTicks = 0;
        mealsEaten++;
        if (returnDestination != null && npc != null) npc.m_21573_().m_26573_();
        returnDestination = null;
        decisionTicks = Math.max(decisionTicks, 20);
        detail = reason;
    }

    /**
     * Called on the donor's controller by receiveEmergencyFood, which may reach private members
     * because it is the same class.
     */
    private void onFoodShared() {
        mealsShared++;
    }

    private boolean canShareFood(int interval) {
        return HumanNutritionPolicy.donorCanShare(foodTicks, interval);
    }

    private void clearReturn(HumanNpcEntity npc, String reason) {
        // Navigation is touched only when a return is pending and both m_5448_() and
        // perceptionDestination() are null.
        if (returnDestination != null && npc != null
            && npc.m_5448_() == null && npc.perceptionDestination() == null) npc.m_21573_().m_26573_();
        returnDestination = null;
        detail = reason;
    }

    private int mealInterval() {
        // The interval has a floor of 1200 ticks, whatever the configuration says.
        return Math.max(1200, ApocalypseConfig.VALUES.humanNpcMealIntervalTicks.get());
    }

    public FoodNeed need() { return HumanNutritionPolicy.need(foodTicks, mealInterval()); }
    public double pressure() { return HumanNutritionPolicy.pressure(foodTicks, mealInterval()); }
    @Nullable public BlockPos returnDestination() { return returnDestination; }
    public boolean ownsMovement() { return returnDestination != null; }
    public boolean needsCampReturn() {
        return HumanNutritionPolicy.shouldReturnToCamp(foodTicks, mealInterval(),
            ApocalypseConfig.VALUES.humanNpcFoodReturnThreshold.get());
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128379_(NBT_INITIALIZED, initialized);
        // foodTicks is written only once the clock has been seeded; returnDestination and the
        // counters are not saved.
        if (initialized) tag.m_128405_(NBT_FOOD_TICKS, Math.max(0, foodTicks));
        return tag;
    }

    public void load(CompoundTag tag) {
        // A null tag or an absent flag leaves initialized false, so the next tick reseeds from the
        // UUID; the 20-tick delay postpones the first decision after loading.
        initialized = tag != null && tag.m_128471_(NBT_INITIALIZED);
        foodTicks = initialized ? Math.max(0, tag.m_128451_(NBT_FOOD_TICKS)) : 0;
        decisionTicks = 20;
        returnDestination = null;
        detail = initialized ? "loaded meal clock" : "awaiting meal clock";
    }

    public String debugSummary() {
        return "need=" + need().name().toLowerCase(Locale.ROOT)
            + " pressure=" + String.format(Locale.ROOT, "%.2f", pressure())
            + " return=" + (returnDestination == null ? "none" : returnDestination.m_123344_())
            + " meals=" + mealsEaten
            + " carried=" + carriedMeals
            + " camp=" + campMeals
            + " sharedIn=" + sharedMeals
            + " sharedOut=" + mealsShared
            + " returns=" + returnTrips
            + " detail=" + detail;
    }

    private static String shortName(HumanNpcEntity npc) {
        if (npc == null) return "ally";
        // Falls back to the first 8 characters of the UUID string.
        return npc.m_7770_() == null ? npc.m_20148_().toString().substring(0, 8) : npc.m_7770_().getString();
    }
}

/*
 * Runs one human NPC's combat for each tick. tick() checks the pause, QA, morale and ally gates,
 * then chooses between firearm, melee and tactics-only handling, and returns a HumanCombatState.
 * Firearm use goes through a HumanWeaponDriver: reaction and aim-settle countdowns, then reload
 * supervision with a timeout, one retry and a quarantine, then terrain and friendly-corridor
 * checks, and finally a shot with role-based spread and burst pacing. Directives from
 * HumanTacticalController replace the plain result whenever they own movement or are suppressing,
 * and HumanMeleeController takes over while a melee weapon is in hand. Counters persist in fields
 * between ticks, a new target resets most of them, and disengage() clears them.
 */
package com.obvalor.zombieapocalypse.human.combat;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.diagnostic.ZaTrace;
import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.human.faction.HumanFactionService;
import com.obvalor.zombieapocalypse.human.loadout.HumanLoadoutManager;
import com.obvalor.zombieapocalypse.human.performance.HumanAiPerformanceManager;
import com.obvalor.zombieapocalypse.human.squad.SquadRole;
import com.obvalor.zombieapocalypse.integration.taczmagazines.NpcMagazineReloadCompat;
import com.obvalor.zombieapocalypse.item.MeleeWeaponItem;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Main combat autonomy layer for reacting NPCs. It drives TaCZ firearms
 * through the weapon driver where available and falls back to melee or
 * close-range unarmed defense otherwise.
 */
public final class HumanCombatController {
    /**
     * Tactical planner consulted on firearm ticks. It is reset whenever melee, a weapon swap or a
     * gate takes over, so its plan never carries across those changes.
     */
    private final HumanTacticalController tactics = new HumanTacticalController();
    private final HumanMeleeController melee = new HumanMeleeController();
    /**
     * UUID of the target currently engaged. When the target's UUID differs from this, the
     * per-target reset block in tick() runs.
     */
    private UUID engagedTarget;
    /**
     * Counts down before aim settling starts, and settling must also reach zero before any shot is
     * attempted.
     */
    private int reactionTicks;
    private int settleTicks;
    private int shotCooldownTicks;
    private int burstPauseTicks;
    private int burstShots;
    /**
     * Shots to fire before a burst pause. It stays 1 until chooseBurst sets it for the first
     * target.
     */
    private int desiredBurst = 1;

    /**
     * Bounds two waits: a reload showing no magazine progress, and a reload that keeps running
     * while rounds are already loaded.
     */
    private static final int MAX_RELOAD_WAIT_TICKS = 140;

    /**
     * Consecutive handleDryWeapon calls. Backup swaps are considered from the fifth call on; a
     * successful shot, bolting, or reload progress clears it.
     */
    private int reloadStallTicks;
    /**
     * Ticks since the current reload began being watched. Zero means no reload is being
     * supervised.
     */
    private int reloadWaitTicks;

    /**
     * Restarts already spent on the current reload; a stalled reload is restarted at most once.
     */
    private int reloadRetryCount;
    /**
     * Magazine count at the start of the watched reload. Any later count above it counts as
     * progress.
     */
    private int reloadStartAmmo;
    /**
     * While positive, reloads are neither watched nor requested, and an empty magazine goes
     * straight to handleDryWeapon.
     */
    private int reloadQuarantineTicks;
    /**
     * Consecutive ticks where the weapon reports reloading yet already has a round available.
     */
    private int readyMagazineTicks;
    private int lastUnarmedAttackTicks;
    private int shotsFired;
    private int friendlyFireHolds;
    private int blockedTerrainHolds;

    /** Limits actual finite-weapon probes after a firearm is already dry. */
    private int dryBackupGunSwaps;
    /**
     * Set when a dry firearm was swapped for melee. The melee branch then refuses to swap back to
     * the gun until reserve ammunition is above zero.
     */
    private boolean dryFirearmFallback;
    /**
     * Checked first in tick(); while true every call disengages and returns only the perception
     * fallback.
     */
    private boolean manuallyPaused;
    /**
     * Kept only for debugSummary.
     */
    private NpcShotResult lastShot = NpcShotResult.UNKNOWN_FAIL;
    private String detail = "idle";

    /**
     * The order of checks sets priority: pause/disable, QA cycle, surrender, ally suppression,
     * target validity, melee handling, bridge availability, weapon selection, and only then
     * aiming, reloading and shooting.
     */
    public HumanCombatState tick(HumanNpcEntity npc, HumanWeaponDriver driver) {
        if (manuallyPaused || !ApocalypseConfig.VALUES.humanCombatEnabled.get()) {
            disengage(npc, driver, manuallyPaused ? "paused" : "disabled");
            return perceptionFallback(npc);
        }
        // The QA cycle owns the weapon, so only tactics are reset. Engagement counters are left
        // untouched and ATTACK is reported.
        if (npc.weaponQaController().active()) {
            tactics.reset(npc);
            detail = "qa-cycle owns weapon";
            return HumanCombatState.ATTACK;
        }
        // Lowers the aim before disengage, because disengage only lowers it when a target was
        // engaged.
        if (npc.moraleController().surrendered()) {
            if (driver != null && driver.ready()) driver.aim(npc, false);
            disengage(npc, driver, "surrendered by morale");
            return HumanCombatState.SURRENDER;
        }
        // Unlike disengage, this keeps the reload and quarantine counters, so an in-progress
        // reload is still tracked when the order lifts.
        if (npc.allyController().combatSuppressed()) {
            if (driver != null && driver.ready()) driver.aim(npc, false);
            tactics.reset(npc);
            engagedTarget = null;
            reactionTicks = 0;
            settleTicks = 0;
            burstShots = 0;
            detail = npc.allyController().holdFire() ? "ally hold-fire order" : "ally regroup order";
            return perceptionFallback(npc);
        }

        // A missing, dead, non-hostile or ally-forbidden target ends the engagement and resets all
        // combat counters.
        LivingEntity target = npc.m_5448_();
        if (target == null || !target.m_6084_() || !HumanFactionService.validCombatTarget(npc, target)
                || !npc.allyController().allowsEngagement(npc, target)) {
            disengage(npc, driver, "no hostile live target");
            return perceptionFallback(npc);
        }

        // A target beyond the configured range counts as not visible even in clear sight, so no
        // shot is taken at it.
        double distance = npc.m_20270_(target);
        double maxRange = ApocalypseConfig.VALUES.humanCombatMaxRange.get();
        boolean visible = distance <= maxRange && npc.m_142582_(target);
        // New target: reaction delay, aim settle (at least 2 ticks), burst size, all reload
        // bookkeeping and dry-fallback flags restart. The shot cooldown and burst pause are kept
        // as they were.
        if (engagedTarget == null || !engagedTarget.equals(target.m_20148_())) {
            engagedTarget = target.m_20148_();
            reactionTicks = reactionDelay(npc);
            settleTicks = Math.max(2, ApocalypseConfig.VALUES.humanCombatAimSettleTicks.get());
            burstShots = 0;
            desiredBurst = chooseBurst(npc);
            reloadStallTicks = 0;
            reloadWaitTicks = 0;
            reloadRetryCount = 0;
            reloadQuarantineTicks = 0;
            readyMagazineTicks = 0;
            dryBackupGunSwaps = 0;
            dryFirearmFallback = false;
            tactics.reset(npc);
            // Only a gun in hand is initialized and drawn here. Other weapons are handled by the
            // branches below.
            if (driver != null && driver.ready() && driver.isGun(npc.m_21205_())) {
                driver.initialize(npc);
                driver.draw(npc);
            }
            detail = "reacting to new target";
        }

        // While melee is held, the gun returns only if it is stowed and usable, the target is
        // visible, the gun is not locked out by a dry fallback without resupply, and the target is
        // at least the category's switch-back range away.
        if (HumanMeleeController.isMelee(npc.m_21205_())) {
            MeleeWeaponItem activeMelee = HumanMeleeController.meleeWeapon(npc.m_21205_());
            boolean gunAvailable = driver != null && driver.ready() && driver.isGun(npc.survivorInventory().stowedWeapon());
            boolean firearmResupplied = HumanLoadoutManager.ammoReserveCount(npc) > 0;
            // A dry-melee fallback may not ping-pong back merely because a
            // zombie reappears.  It needs a real finite-weapon resupply first.
            if (gunAvailable && visible && (!dryFirearmFallback || firearmResupplied) && distance >= HumanMeleePolicy.switchBackToFirearmRange(activeMelee.profile().category())) {
                melee.reset(npc);
                tactics.reset(npc);
                npc.swapWeapon();
                dryFirearmFallback = false;
                driver.initialize(npc);
                driver.draw(npc);
                // A swap back settles for half the configured ticks, but at least 2. For example,
                // a setting of 6 gives 3 and a setting of 3 gives 2.
                settleTicks = Math.max(2, ApocalypseConfig.VALUES.humanCombatAimSettleTicks.get() / 2);
                detail = "switched from melee to firearm";
            } else {
                tactics.reset(npc);
                HumanCombatState meleeState = melee.tick(npc, target, visible);
                detail = melee.detail();
                return meleeState;
            }
        }

        // Without a ready driver, a stowed melee weapon is the only way to fight. Otherwise the
        // NPC gets tactical movement only.
        if (driver == null || !driver.ready()) {
            if (HumanMeleeController.isMelee(npc.survivorInventory().stowedWeapon()) && npc.swapWeapon()) {
                tactics.reset(npc);
                HumanCombatState meleeState = melee.tick(npc, target, visible);
                detail = "weapon bridge unavailable; " + melee.detail();
                return meleeState;
            }
            HumanTacticalController.TacticalDirective directive =
                    tactics.tick(npc, target, visible, NpcWeaponSnapshot.unavailable());
            detail = "weapon bridge unavailable; " + directive.detail();
            return directive.ownsMovement() ? directive.state() : HumanCombatState.ALERT;
        }

        // A visible target inside the stowed melee category's switch range triggers a melee swap.
        // If the swap fails, execution continues with the gun and the aim is raised again further
        // down.
        if (driver.isGun(npc.m_21205_()) && visible) {
            MeleeWeaponItem stowedMelee = HumanMeleeController.meleeWeapon(npc.survivorInventory().stowedWeapon());
            if (stowedMelee != null
                    && distance <= HumanMeleePolicy.switchToMeleeRange(stowedMelee.profile().category())) {
                driver.aim(npc, false);
                tactics.reset(npc);
                melee.reset(npc);
                if (npc.swapWeapon()) {
                    HumanCombatState meleeState = melee.tick(npc, target, true);
                    detail = "switched to melee; " + melee.detail();
                    return meleeState;
                }
            }
        }

        // The held item is not a gun, so one swap is tried. The result may be melee (handed to the
        // melee controller), a gun (initialized), or neither (tactics only).
        if (!driver.isGun(npc.m_21205_())) {
            if (!npc.swapWeapon()) {
                HumanTacticalController.TacticalDirective directive =
                        tactics.tick(npc, target, visible, NpcWeaponSnapshot.unavailable());
                detail = "no controllable weapon; " + directive.detail();
                return directive.ownsMovement() ? directive.state() : HumanCombatState.ALERT;
            }
            if (HumanMeleeController.isMelee(npc.m_21205_())) {
                tactics.reset(npc);
                HumanCombatState meleeState = melee.tick(npc, target, visible);
                detail = melee.detail();
                return meleeState;
            }
            if (!driver.isGun(npc.m_21205_())) {
                HumanTacticalController.TacticalDirective directive =
                        tactics.tick(npc, target, visible, NpcWeaponSnapshot.unavailable());
                detail = "no controllable firearm/melee; " + directive.detail();
                return directive.ownsMovement() ? directive.state() : HumanCombatState.ALERT;
            }
            driver.initialize(npc);
        }

        // This snapshot feeds the tactical directive. A second one is taken after the countdowns,
        // so the shooting checks see the current weapon state.
        NpcWeaponSnapshot snapshot = driver.inspect(npc);
        HumanTacticalController.TacticalDirective directive =
                tactics.tick(npc, target, visible, snapshot);
        // Without sight or range the aim is lowered, and movement is left to tactics or reported
        // as ALERT.
        if (!visible) {
            driver.aim(npc, false);
            detail = (distance > maxRange ? "target beyond combat range" : "target not visible")
                    + "; " + directive.detail();
            return directive.ownsMovement() ? directive.state() : HumanCombatState.ALERT;
        }

        // Facing, aiming and clearing sprint happen on every visible tick, including reaction and
        // settle ticks, so the aim is already up when the countdowns end.
        faceTarget(npc, target);
        driver.aim(npc, true);
        npc.m_6858_(false);

        // Example: reactionTicks 3 spends three ticks here returning ENGAGE, unless tactics
        // override. Settling then starts on the following tick.
        if (reactionTicks > 0) {
            reactionTicks--;
            detail = "reaction " + reactionTicks + "t; " + directive.detail();
            return tacticalOr(directive, HumanCombatState.ENGAGE);
        }
        if (settleTicks > 0) {
            settleTicks--;
            detail = "settling aim " + settleTicks + "t; " + directive.detail();
            return tacticalOr(directive, HumanCombatState.ENGAGE);
        }

        snapshot = driver.inspect(npc);
        if (!snapshot.bridgeReady() || !snapshot.holdingGun()) {
            detail = "weapon telemetry unavailable";
            return tacticalOr(directive, HumanCombatState.ALERT);
        }

        // The quarantine counts down only on ticks that reach this point, which requires a visible
        // target and a finished reaction and settle.
        if (reloadQuarantineTicks > 0) reloadQuarantineTicks--;
        boolean magazineReady = snapshot.magazineAmmo() > 0 || snapshot.bulletInBarrel();
        if (snapshot.reloadState().reloading() && magazineReady) {
            readyMagazineTicks++;
        } else {
            readyMagazineTicks = 0;
        }
        // A reload still running 140 ticks after a round became available is cancelled and the gun
        // redrawn. A short 50-tick quarantine then keeps it from being re-watched straight away.
        if (readyMagazineTicks > MAX_RELOAD_WAIT_TICKS && snapshot.reloadState().reloading()) {
            driver.cancelReload(npc);
            driver.draw(npc);
            reloadWaitTicks = 0;
            reloadRetryCount = 0;
            reloadQuarantineTicks = 50;
            readyMagazineTicks = 0;
            snapshot = driver.inspect(npc);
        }

        // A stalled TaCZ reload must not hold combat hostage: while the reload
        // is quarantined and the magazine is empty, fall back to a backup
        // weapon or self-defense instead of waiting on the reload.
        if (reloadQuarantineTicks > 0 && !magazineReady) {
            // The dry handler may swap weapons or switch to self-defense while the quarantine
            // runs.
            detail = "stalled TaCZ reload quarantined; seeking backup or safety";
            return handleDryWeapon(npc, driver, target, visible, directive);
        }

        // A reload is supervised either because this controller requested it (reloadWaitTicks
        // above zero) or because the weapon reports reloading outside quarantine.
        if (reloadWaitTicks > 0
                || (reloadQuarantineTicks == 0 && snapshot.reloadState().reloading())) {
            // The first supervised tick records the magazine count that later progress is measured
            // against.
            if (reloadWaitTicks == 0) {
                reloadWaitTicks = 1;
                reloadStartAmmo = snapshot.magazineAmmo();
            } else {
                reloadWaitTicks++;
            }
            // Any rise in the magazine count counts as progress and clears wait, retry and stall
            // counters.
            if (snapshot.magazineAmmo() > reloadStartAmmo) {
                reloadWaitTicks = 0;
                reloadRetryCount = 0;
                reloadStallTicks = 0;
            } else if (reloadWaitTicks >= MAX_RELOAD_WAIT_TICKS) {
                if (reloadRetryCount < 1
                        && HumanLoadoutManager.ammoReserveCount(npc) > 0) {
                    reloadRetryCount++;
                    driver.cancelReload(npc);
                    driver.initialize(npc);
                    if (NpcMagazineReloadCompat.prepareReload(npc)
                            && driver.reload(npc)) {
                        reloadWaitTicks = 1;
                        detail = "restarting stalled TaCZ reload once";
                        return HumanCombatState.RELOAD;
                    }
                }
                // Reached when the retry was already spent or failed. A 200-tick quarantine keeps
                // the next NO_AMMO from re-requesting the same reload.
                reloadWaitTicks = 0;
                driver.cancelReload(npc);
                reloadQuarantineTicks = 200;
                if (npc.m_9236_() instanceof ServerLevel timeoutLevel) {
                    ZaTrace.event(timeoutLevel, ZaTrace.Area.RELOAD,
                            "timeout_no_magazine_progress", npc.m_20183_());
                }
                detail = "TaCZ reload timeout; using fallback weapon/defense";
                return handleDryWeapon(npc, driver, target, visible, directive);
            }
            // Checked again because the progress branch may have cleared reloadWaitTicks. If the
            // weapon still reports reloading, RELOAD is still returned; otherwise execution falls
            // through to firing.
            if (reloadWaitTicks > 0
                    || (reloadQuarantineTicks == 0 && snapshot.reloadState().reloading())) {
                detail = "reloading " + snapshot.reloadState().name().toLowerCase(Locale.ROOT)
                        + " [" + reloadWaitTicks + "t]; " + directive.detail();
                // Only cover-seeking and retreat override RELOAD here; unlike tacticalOr, a
                // suppressing directive does not.
                return directive.state() == HumanCombatState.SEEK_COVER
                        || directive.state() == HumanCombatState.RETREAT
                        ? directive.state() : HumanCombatState.RELOAD;
            }
        }
        // Cycling a bolt is normal weapon progress, not a stall, so the stall count resets.
        if (snapshot.bolting()) {
            reloadStallTicks = 0;
            detail = "cycling bolt; " + directive.detail();
            return tacticalOr(directive, HumanCombatState.RELOAD);
        }
        // Burst pause and shot cooldown each use up a tick only when the checks above them did not
        // return first.
        if (burstPauseTicks > 0) {
            burstPauseTicks--;
            detail = "burst pause " + burstPauseTicks + "t; " + directive.detail();
            return tacticalOr(directive, HumanCombatState.ATTACK);
        }
        if (shotCooldownTicks > 0) {
            shotCooldownTicks--;
            return tacticalOr(directive, HumanCombatState.ATTACK);
        }

        // Same lowered aim point as faceTarget, so the look direction and the shot agree.
        Vec3 aimPoint = target.m_146892_().m_82520_(0.0, -0.22, 0.0);
        // The terrain test checks block colliders along the eye-to-aim-point segment and ignores
        // fluids.
        ClipContext terrainTest = new ClipContext(npc.m_146892_(), aimPoint,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, npc);
        if (npc.m_9236_().m_45547_(terrainTest).m_6662_() == HitResult.Type.BLOCK) {
            // Terrain holds are reported to tactics like friendly-fire holds. The 4-tick cooldown
            // spaces out the re-tests.
            blockedTerrainHolds++; tactics.noteFriendlyFireHold(); shotCooldownTicks = 4;
            if (npc.m_9236_() instanceof ServerLevel terrainLevel) {
                ZaTrace.event(terrainLevel, ZaTrace.Area.AI,
                        "aim_line_blocked_by_terrain", npc.m_20183_());
            }
            detail = "holding fire: terrain obstructs aim point; " + directive.detail();
            return tacticalOr(directive, HumanCombatState.ENGAGE);
        }
        // After noting the hold, tactics are ticked again with the fresh snapshot so the returned
        // directive reflects the blocked lane. Tactics therefore tick twice on this path.
        if (friendlyInCorridor(npc, aimPoint, target)) {
            friendlyFireHolds++; tactics.noteFriendlyFireHold(); shotCooldownTicks = 3;
            directive = tactics.tick(npc, target, true, snapshot);
            detail = "holding fire: friendly in corridor; " + directive.detail();
            return tacticalOr(directive, HumanCombatState.ENGAGE);
        }

        // Spread narrows as the snapshot's aiming progress rises; see imperfectAim.
        AimAngles aim = imperfectAim(npc, aimPoint, distance, snapshot.aimingProgress());
        NpcShotResult result = driver.shoot(npc, aim.pitch(), aim.yaw());
        lastShot = result;
        switch (result) {
            case SUCCESS -> {
                tactics.noteSuccessfulShot();
                shotsFired++;
                burstShots++;
                reloadStallTicks = 0;
                dryBackupGunSwaps = 0;
                dryFirearmFallback = false;
                // The next shot waits for the weapon's own cadence.
                shotCooldownTicks = cadenceTicks(snapshot.roundsPerMinute());
                // While suppressing, the burst is at least the tactics floor. For example, a
                // desired 2 with a floor of 5 fires 5.
                int burstGoal = directive.suppressing()
                        ? Math.max(desiredBurst, tactics.suppressionBurstFloor(npc))
                        : desiredBurst;
                detail = (directive.suppressing() ? "suppressive shot " : "fired shot ")
                        + shotsFired + "; " + directive.detail();
                // Finishing a burst draws a new size and a pause. The pause is halved under
                // suppression with a minimum of 2, so a sampled 9 becomes 4.
                if (burstShots >= burstGoal) {
                    burstShots = 0;
                    desiredBurst = chooseBurst(npc);
                    burstPauseTicks = directive.suppressing()
                            ? Math.max(2, chooseBurstPause(npc) / 2)
                            : chooseBurstPause(npc);
                }
                return tacticalOr(directive, directive.suppressing()
                        ? HumanCombatState.SUPPRESS : HumanCombatState.ATTACK);
            }
            // Transient refusals retry on the next tick.
            case COOL_DOWN, IS_DRAWING -> {
                shotCooldownTicks = 1;
                detail = result.name().toLowerCase(Locale.ROOT) + "; " + directive.detail();
                return tacticalOr(directive, HumanCombatState.ATTACK);
            }
            // The settle after a draw is half the configured ticks, at least 2, as with a swap
            // back from melee.
            case NOT_DRAW -> {
                driver.draw(npc);
                settleTicks = Math.max(2, ApocalypseConfig.VALUES.humanCombatAimSettleTicks.get() / 2);
                detail = "drawing weapon; " + directive.detail();
                return tacticalOr(directive, HumanCombatState.ENGAGE);
            }
            // The conditions short-circuit in order, so an NPC in quarantine or with an empty
            // reserve never reaches prepareReload and goes straight to the dry handler.
            case NO_AMMO -> {
                if (reloadQuarantineTicks <= 0
                        && HumanLoadoutManager.ammoReserveCount(npc) > 0
                        && NpcMagazineReloadCompat.prepareReload(npc)
                        && driver.reload(npc)) {
                    // Uses the pre-shot snapshot's count, which is the baseline that reload
                    // progress must exceed.
                    reloadStartAmmo = snapshot.magazineAmmo();
                    reloadWaitTicks = 1;
                    reloadStallTicks = 0;
                    if (npc.m_9236_() instanceof ServerLevel reloadLevel) {
                        ZaTrace.event(reloadLevel, ZaTrace.Area.RELOAD,
                                "requested_from_finite_reserve", npc.m_20183_());
                    }
                    detail = "TaCZ reload requested from finite reserve";
                    return HumanCombatState.RELOAD;
                }
                return handleDryWeapon(npc, driver, target, visible, directive);
            }
            case NEED_BOLT -> {
                if (driver.bolt(npc)) {
                    detail = "bolt requested";
                    return tacticalOr(directive, HumanCombatState.RELOAD);
                }
                detail = "bolt request failed";
                return tacticalOr(directive, HumanCombatState.ENGAGE);
            }
            case IS_RELOADING, IS_BOLTING -> {
                detail = result.name().toLowerCase(Locale.ROOT);
                return tacticalOr(directive, HumanCombatState.RELOAD);
            }
            // Sprint is cleared again and a 2-tick wait follows before the next shot attempt.
            case IS_SPRINTING -> {
                npc.m_6858_(false);
                shotCooldownTicks = 2;
                detail = "clearing sprint state";
                return tacticalOr(directive, HumanCombatState.ENGAGE);
            }
            // Overheating pauses for at least 20 ticks, or the configured maximum burst pause if
            // that is larger.
            case OVERHEATED -> {
                burstPauseTicks = Math.max(20, ApocalypseConfig.VALUES.humanCombatBurstPauseMaxTicks.get());
                detail = "weapon overheated";
                return tacticalOr(directive, HumanCombatState.ENGAGE);
            }
            // Any other failure holds fire for 4 ticks.
            default -> {
                detail = "shot failed: " + result.name().toLowerCase(Locale.ROOT);
                shotCooldownTicks = 4;
                return tacticalOr(directive, HumanCombatState.ENGAGE);
            }
        }
    }

    /**
     * Centralizes the dry-firearm policy: after a few stalled ticks a stowed
     * melee weapon is preferred, finite backup guns are tried only a bounded
     * number of times, and otherwise the NPC defends itself at close range or
     * seeks safety.
     */
    private HumanCombatState handleDryWeapon(HumanNpcEntity npc,
                                             HumanWeaponDriver driver,
                                             LivingEntity target,
                                             boolean visible,
                                             HumanTacticalController.TacticalDirective directive) {
        // Each dry call adds one stall. For example, the first four consecutive dry ticks skip
        // straight to self-defense or safety, and the fifth may swap.
        reloadStallTicks++;
        if (reloadStallTicks >= 5) {
            ItemStack stowed = npc.survivorInventory().stowedWeapon();
            boolean meleeBackup = HumanMeleeController.isMelee(stowed);
            // A backup gun needs a ready driver, and HumanCombatSafetyPolicy decides from the
            // number of dry swaps already made. That number resets only after a successful shot or
            // a disengage.
            boolean gunBackup = driver != null && driver.ready() && driver.isGun(stowed)
                    && HumanCombatSafetyPolicy.canTryBackupGun(dryBackupGunSwaps);
            // Melee is checked before the gun. A failed swap falls through to self-defense as if
            // there were no backup.
            if ((meleeBackup || gunBackup) && npc.swapWeapon()) {
                reloadStallTicks = 0;
                tactics.reset(npc);
                // Melee chosen because the gun ran dry locks out switching back until the reserve
                // is refilled.
                if (meleeBackup) {
                    dryFirearmFallback = true;
                    melee.reset(npc);
                    HumanCombatState state = melee.tick(npc, target, visible);
                    detail = "firearm dry; switched to melee; " + melee.detail();
                    return state;
                }
                dryBackupGunSwaps++;
                driver.initialize(npc);
                driver.draw(npc);
                // A backup gun settles for at least 3 ticks, longer than the minimum of 2 used
                // elsewhere.
                settleTicks = Math.max(3, ApocalypseConfig.VALUES.humanCombatAimSettleTicks.get());
                detail = "firearm dry; tried finite backup gun " + dryBackupGunSwaps;
                return HumanCombatState.ENGAGE;
            }
        }
        // Within 18.0 by this distance measure, a target beyond 5.0 is chased at speed 0.85 when
        // the performance manager grants a path. Otherwise a strike is thrown on every nineteenth
        // call: the post-increment passes 0 through 17 and strikes on 18.
        if (visible && target != null && target.m_6084_() && npc.m_20280_(target) <= 18.0) {
            if (npc.m_20280_(target) > 5.0 && HumanAiPerformanceManager.allowPath(npc, 2)) {
                npc.m_21573_().m_5624_(target, 0.85);
            } else if (lastUnarmedAttackTicks++ >= 18) {
                lastUnarmedAttackTicks = 0;
                npc.m_7327_(target);
            }
            detail = "out of rounds; close-range self-defense";
            return HumanCombatState.ATTACK;
        }
        // Reached on each dry tick without close-range defense, so the trace event and the
        // out-of-ammo notifications repeat every such tick.
        if (npc.m_9236_() instanceof ServerLevel dryLevel) {
            ZaTrace.event(dryLevel, ZaTrace.Area.RELOAD,
                    "no_usable_ammunition", npc.m_20183_());
        }
        detail = "out of usable ammunition; seeking safety or supplies";
        npc.tacticalCommunicationController().onOutOfAmmo(npc, target);
        npc.moraleController().onOutOfAmmo(npc);
        return tacticalOr(directive, HumanCombatState.RELOAD);
    }

    /**
     * The aim is lowered only if a target was engaged. Lifetime counters (shots, holds, desired
     * burst, last result) survive for debugging.
     */
    private void disengage(HumanNpcEntity npc, HumanWeaponDriver driver, String reason) {
        if (engagedTarget != null && driver != null && driver.ready()) driver.aim(npc, false);
        engagedTarget = null;
        reactionTicks = 0;
        settleTicks = 0;
        shotCooldownTicks = 0;
        burstPauseTicks = 0;
        burstShots = 0;
        reloadStallTicks = 0;
        reloadWaitTicks = 0;
        reloadRetryCount = 0;
        reloadQuarantineTicks = 0;
        readyMagazineTicks = 0;
        dryBackupGunSwaps = 0;
        dryFirearmFallback = false;
        lastUnarmedAttackTicks = 0;
        tactics.reset(npc);
        melee.reset(npc);
        detail = reason;
    }

    /**
     * Precedence: a missing directive gives the fallback, suppression always gives SUPPRESS, and a
     * movement-owning directive gives its own state; anything else gives the fallback.
     */
    private static HumanCombatState tacticalOr(HumanTacticalController.TacticalDirective directive,
                                               HumanCombatState fallback) {
        if (directive == null) return fallback;
        if (directive.suppressing()) return HumanCombatState.SUPPRESS;
        return directive.ownsMovement() ? directive.state() : fallback;
    }

    /**
     * Infected memory is checked before hostile memory, and both before an investigation. Each
     * needs a remembered position and remaining ticks.
     */
    private static HumanCombatState perceptionFallback(HumanNpcEntity npc) {
        if (npc.lastKnownInfectedPos() != null && npc.threatMemoryTicks() > 0) {
            return HumanCombatState.ALERT;
        }
        if (npc.lastKnownHostilePos() != null && npc.hostileThreatMemoryTicks() > 0) {
            return HumanCombatState.ALERT;
        }
        if (npc.investigationTarget() != null && npc.investigationTicks() > 0) {
            return HumanCombatState.INVESTIGATE;
        }
        return HumanCombatState.IDLE;
    }

    /**
     * Sum of base, role, temperament, social-memory offset and a random jitter term, never below
     * 1. For example, base 6 for a marksman with zero deltas and jitter 0 gives 4.
     */
    private static int reactionDelay(HumanNpcEntity npc) {
        int base = ApocalypseConfig.VALUES.humanCombatReactionTicks.get();
        int jitter = ApocalypseConfig.VALUES.humanCombatReactionJitterTicks.get();
        // This switch expression has no default, so it must cover every SquadRole.
        int roleDelta = switch (npc.squadRole()) {
            case MARKSMAN, LEADER -> -2;
            case RIFLEMAN -> -1;
            case SUPPORT, MEDIC -> 1;
            case SHOTGUNNER -> 0;
            case SCAVENGER -> 3;
        };
        int temperamentDelta = npc.temperament().reactionTicksDelta();
        int emotionDelta = npc.socialMemoryController().reactionTicksOffset(npc);
        return Math.max(1, base + roleDelta + temperamentDelta + emotionDelta
                + (jitter <= 0 ? 0 : npc.m_217043_().m_188503_(jitter + 1)));
    }

    /**
     * Marksmen and shotgunners always fire single shots. Other roles draw a random size starting
     * from 2, 4 or 1.
     */
    private static int chooseBurst(HumanNpcEntity npc) {
        return switch (npc.squadRole()) {
            case MARKSMAN, SHOTGUNNER -> 1;
            case LEADER, RIFLEMAN -> 2 + npc.m_217043_().m_188503_(3);
            case SUPPORT -> 4 + npc.m_217043_().m_188503_(4);
            case MEDIC, SCAVENGER -> 1 + npc.m_217043_().m_188503_(2);
        };
    }

    /**
     * The maximum is raised to the minimum if configured lower, and equal bounds skip the random
     * draw. For example, min 5 and max 5 for SUPPORT gives 5 - 2 = 3; the result is never below 1.
     */
    private static int chooseBurstPause(HumanNpcEntity npc) {
        int min = ApocalypseConfig.VALUES.humanCombatBurstPauseMinTicks.get();
        int max = Math.max(min, ApocalypseConfig.VALUES.humanCombatBurstPauseMaxTicks.get());
        int roleDelta = npc.squadRole() == SquadRole.SUPPORT ? -2
                : npc.squadRole() == SquadRole.MARKSMAN ? 4
                : 0;
        int sampled = min + (max == min ? 0 : npc.m_217043_().m_188503_(max - min + 1));
        return Math.max(1, sampled + roleDelta);
    }

    /**
     * Converts rounds per minute into ticks per shot as 1200 / rpm, with a floor of 1. For
     * example, 600 rpm gives 2 ticks, and a missing rate (0 or less) also gives 2.
     */
    private static int cadenceTicks(int rpm) {
        if (rpm <= 0) return 2;
        return Math.max(1, Mth.m_14167_(1200.0F / rpm));
    }

    /**
     * Passes 18.0 and 12.0 as the look-control limits, toward the same point the shot aims at.
     */
    private static void faceTarget(HumanNpcEntity npc, LivingEntity target) {
        Vec3 aimPoint = target.m_146892_().m_82520_(0.0, -0.22, 0.0);
        npc.m_21563_().m_24950_(aimPoint.f_82479_, aimPoint.f_82480_, aimPoint.f_82481_, 18.0F, 12.0F);
    }

    /**
     * Yaw comes from atan2 of the z and x offsets minus 90 degrees. Pitch is the negated angle of
     * the vertical offset over the horizontal one, and the 1e-5 floor keeps a target directly
     * above or below from dividing by zero.
     */
    private static AimAngles imperfectAim(HumanNpcEntity npc, Vec3 target, double distance, float aimingProgress) {
        Vec3 delta = target.m_82546_(npc.m_146892_());
        double horizontal = Math.sqrt(delta.f_82479_ * delta.f_82479_ + delta.f_82481_ * delta.f_82481_);
        float baseYaw = (float) (Math.toDegrees(Math.atan2(delta.f_82481_, delta.f_82479_)) - 90.0);
        float basePitch = (float) -Math.toDegrees(Math.atan2(delta.f_82480_, Math.max(1.0e-5, horizontal)));
        double roleSpread = switch (npc.squadRole()) {
            case MARKSMAN -> 0.45;
            case LEADER -> 1.20;
            case RIFLEMAN -> 1.10;
            case SUPPORT -> 2.00;
            case MEDIC -> 1.80;
            case SHOTGUNNER -> 2.30;
            case SCAVENGER -> 2.80;
        };
        // Each block beyond 8 adds 0.032, and moving faster than the 0.006 threshold adds 0.85.
        // Aim factor falls from 1.20 at no aiming progress to 0.75 at full.
        double distancePenalty = Math.max(0.0, distance - 8.0) * 0.032;
        double movementPenalty = npc.m_20184_().m_165925_() > 0.006 ? 0.85 : 0.0;
        double aimFactor = 1.20 - 0.45 * Mth.m_14036_(aimingProgress, 0.0F, 1.0F);
        // Example: a rifleman at distance 18, standing, fully aimed, with both multipliers at 1:
        // (1.10 + 0.32) * 0.75 = 1.065 degrees. The spread never drops below 0.15.
        double spread = Math.max(0.15,
                (roleSpread + distancePenalty + movementPenalty) * aimFactor
                        * ApocalypseConfig.VALUES.humanCombatAccuracySpreadMultiplier.get().doubleValue()
                        * npc.lifecycleController().accuracyPenaltyMultiplier());
        float yaw = Mth.m_14177_(baseYaw + (float) (npc.m_217043_().m_188583_() * spread));
        // Vertical noise is 0.72 of the horizontal spread, and pitch stays within ±89 degrees.
        float pitch = Mth.m_14036_(basePitch + (float) (npc.m_217043_().m_188583_() * spread * 0.72),
                -89.0F, 89.0F);
        return new AimAngles(pitch, yaw);
    }

    /**
     * The search box covers the aim segment grown by the corridor width plus 1, with a negative
     * width treated as 0. Candidates are live human NPCs or players other than the target.
     */
    private static boolean friendlyInCorridor(HumanNpcEntity npc, Vec3 targetPoint, Entity intendedTarget) {
        Vec3 start = npc.m_146892_();
        // An aim point almost at the eye gives a degenerate lane, so no friendly can block it.
        if (targetPoint.m_82557_(start) < 0.01) return false;
        double width = ApocalypseConfig.VALUES.humanCombatFriendlyFireCorridor.get();
        AABB search = new AABB(start, targetPoint).m_82400_(Math.max(0.0, width) + 1.0);
        List<net.minecraft.world.entity.Entity> candidates = npc.m_9236_().m_6249_(npc, search, e -> e.m_6084_()
                && e != intendedTarget && (e instanceof HumanNpcEntity || e instanceof Player));
        for (net.minecraft.world.entity.Entity candidate : candidates) {
            // Hostile candidates are not protected; only non-hostile humans
            // and players in the fire lane block the shot.
            if (candidate instanceof LivingEntity living && HumanFactionService.hostile(npc, living)) {
                continue;
            }
            AABB bounds = candidate.m_20191_();
            if (HumanCombatSafetyPolicy.intersectsProtectedBounds(
                    start.f_82479_, start.f_82480_, start.f_82481_,
                    targetPoint.f_82479_, targetPoint.f_82480_, targetPoint.f_82481_,
                    bounds.f_82288_, bounds.f_82289_, bounds.f_82290_,
                    bounds.f_82291_, bounds.f_82292_, bounds.f_82293_, width)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes effect on the next tick(), which disengages and keeps returning the perception
     * fallback until unpaused.
     */
    public void setManuallyPaused(boolean paused) { manuallyPaused = paused; }

    public boolean manuallyPaused() { return manuallyPaused; }

    public String tacticalSummary() { return tactics.debugSummary(); }

    /**
     * Resets only the tactical planner. Engagement and reload counters are kept.
     */
    public void forceTacticalReplan(HumanNpcEntity npc) { tactics.reset(npc); }

    /**
     * A UUID string is 36 characters, so the first eight always exist once a target is engaged.
     */
    public String debugSummary() {
        return "paused=" + manuallyPaused
                + " target=" + (engagedTarget == null ? "none" : engagedTarget.toString().substring(0, 8))
                + " reaction=" + reactionTicks
                + " settle=" + settleTicks
                + " burst=" + burstShots + "/" + desiredBurst
                + " pause=" + burstPauseTicks
                + " shots=" + shotsFired
                + " ffHolds=" + friendlyFireHolds
                + " blockedTerrain=" + blockedTerrainHolds
                + " dryBackupSwaps=" + dryBackupGunSwaps
                + " dryMelee=" + dryFirearmFallback
                + " last=" + lastShot.name().toLowerCase(Locale.ROOT)
                + " detail=" + detail
                + " meleeAttacks=" + melee.attacks()
                + " | tactics{" + tactics.debugSummary() + "}";
    }

    /**
     * Pitch comes first, the same order driver.shoot takes its angles.
     */
    private record AimAngles(float pitch, float yaw) {}
}

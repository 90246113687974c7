/*
 * Runs a scripted weapon test on one human NPC as a tick-driven state machine. start sets a target
 * point and shot count, then each tick call faces the target and moves PREPARING → AIMING →
 * FIRING, detouring through RELOADING or BOLTING as the driver's snapshot or shot result demands.
 * The run ends in COMPLETE when the requested shots land or in FAILED when a check fails. All
 * weapon work goes through the HumanWeaponDriver passed to each call, which the controller never
 * stores; detail and lastShotResult keep the latest reason for debugSummary.
 */
package com.obvalor.zombieapocalypse.human.combat;

import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.human.loadout.HumanLoadoutManager;
import com.obvalor.zombieapocalypse.integration.taczmagazines.NpcMagazineReloadCompat;

import java.util.Locale;

import net.minecraft.world.phys.Vec3;

public final class HumanWeaponQaController {
    /**
     * Ceiling for consecutive waiting ticks in waitOrFail; the reload and bolt timeout messages
     * quote it, though HumanCombatSafetyPolicy.operationTimedOut decides those timeouts.
     */
    private static final int MAX_STALLED_TICKS = 160;
    private static final int AIM_SETTLE_TICKS = 8;

    public enum State { IDLE, PREPARING, AIMING, FIRING, RELOADING, BOLTING, COMPLETE, FAILED }

    private State state = State.IDLE;
    private Vec3 target = Vec3.f_82478_;
    private int requestedShots;
    private int successfulShots;
    /**
     * Ticks spent in the current state, reset by every transition, complete and fail.
     */
    private int stateTicks;
    /**
     * Consecutive waiting ticks, reset only by a successful shot, transition, complete, start or
     * stop.
     */
    private int stalledTicks;
    private NpcShotResult lastShotResult = NpcShotResult.UNKNOWN_FAIL;
    private String detail = "idle";

    /**
     * Resets all counters and enters PREPARING, and a null target becomes the zero vector; tick
     * does nothing until this has been called.
     */
    public void start(Vec3 target, int requestedShots) {
        this.target = target == null ? Vec3.f_82478_ : target;
        // Clamps to 1..256, so 0 becomes 1 and 1000 becomes 256.
        this.requestedShots = Math.max(1, Math.min(256, requestedShots));
        this.successfulShots = 0;
        this.stateTicks = 0;
        this.stalledTicks = 0;
        this.lastShotResult = NpcShotResult.UNKNOWN_FAIL;
        this.detail = "starting";
        this.state = State.PREPARING;
    }

    /**
     * Releases aim only when the driver is ready, then returns to IDLE but keeps the shot counts
     * and lastShotResult for inspection; a null or blank reason reads "stopped".
     */
    public void stop(HumanNpcEntity npc, HumanWeaponDriver driver, String reason) {
        if (driver != null && driver.ready()) driver.aim(npc, false);
        this.state = State.IDLE;
        this.stateTicks = 0;
        this.stalledTicks = 0;
        this.detail = reason == null || reason.isBlank() ? "stopped" : reason;
    }

    /**
     * A missing or unready driver, or a main-hand item the driver does not call a gun, fails the
     * run before any state work. stateTicks is bumped before dispatch, so the first tick in a new
     * state sees 1.
     */
    public void tick(HumanNpcEntity npc, HumanWeaponDriver driver) {
        if (!active()) return;
        if (driver == null || !driver.ready()) {
            fail(npc, driver, "weapon bridge unavailable");
            return;
        }
        if (!driver.isGun(npc.m_21205_())) {
            fail(npc, driver, "main hand is not a TaCZ gun");
            return;
        }
        npc.m_21573_().m_26573_();
        npc.m_6858_(false);
        facePoint(npc, target);
        stateTicks++;
        switch (state) {
            case PREPARING -> {
                // A failed initialization aborts before draw and aim; otherwise both are issued in
                // this same tick and AIMING starts with stateTicks 0.
                if (!driver.initialize(npc)) {
                    fail(npc, driver, "operator initialization failed");
                    return;
                }
                driver.draw(npc);
                driver.aim(npc, true);
                transition(State.AIMING, "operator initialized; drawing/aiming");
            }
            case AIMING -> {
                driver.aim(npc, true);
                NpcWeaponSnapshot snapshot = driver.inspect(npc);
                if (!snapshot.bridgeReady()) {
                    fail(npc, driver, "weapon telemetry unavailable");
                    return;
                }
                // Either condition suffices: stateTicks reaches 8 on the eighth AIMING tick, or
                // aimingProgress of 0.55 or more moves on sooner.
                if (stateTicks >= AIM_SETTLE_TICKS || snapshot.aimingProgress() >= 0.55F) {
                    transition(State.FIRING, "aim settled");
                }
            }
            case FIRING -> fireTick(npc, driver);
            case RELOADING -> reloadTick(npc, driver);
            case BOLTING -> boltTick(npc, driver);
            case COMPLETE, FAILED, IDLE -> {
            }
        }
    }

    /**
     * Checks the quota first, so a FIRING state entered after the last shot completes instead of
     * shooting again, and it defers to a reload or bolt the snapshot already reports.
     */
    private void fireTick(HumanNpcEntity npc, HumanWeaponDriver driver) {
        if (successfulShots >= requestedShots) {
            complete(npc, driver);
            return;
        }
        driver.aim(npc, true);
        NpcWeaponSnapshot snapshot = driver.inspect(npc);
        if (snapshot.reloadState().reloading()) {
            transition(State.RELOADING, "TaCZ reload in progress");
            return;
        }
        if (snapshot.bolting()) {
            transition(State.BOLTING, "TaCZ bolt cycle in progress");
            return;
        }
        // Convert the eye-to-target direction into absolute yaw/pitch angles
        Vec3 delta = target.m_82546_(npc.m_146892_());
        double horizontal = Math.sqrt(delta.f_82479_ * delta.f_82479_ + delta.f_82481_ * delta.f_82481_);
        // atan2(z, x) minus 90 degrees: a target straight along +Z gives 90 - 90 = 0 yaw, and one
        // along +X gives 0 - 90 = -90.
        float absoluteYaw = (float) (Math.toDegrees(Math.atan2(delta.f_82481_, delta.f_82479_)) - 90.0D);
        // The pitch is negated, so a target above the eyes gives a negative pitch; the 1.0E-5
        // floor keeps the second atan2 argument positive when the target is directly above or
        // below.
        float absolutePitch = (float) -Math.toDegrees(Math.atan2(delta.f_82480_, Math.max(1.0E-5D, horizontal)));
        NpcShotResult result = driver.shoot(npc, absolutePitch, absoluteYaw);
        lastShotResult = result;
        switch (result) {
            case SUCCESS -> {
                successfulShots++;
                stalledTicks = 0;
                detail = "shot " + successfulShots + "/" + requestedShots;
                if (successfulShots >= requestedShots) complete(npc, driver);
            }
            // Waiting does not reset stalledTicks, so the 160-tick allowance spans all consecutive
            // waiting ticks.
            case COOL_DOWN, IS_DRAWING -> waitOrFail(npc, driver, result.name().toLowerCase(Locale.ROOT));
            case NOT_DRAW -> {
                driver.draw(npc);
                transition(State.AIMING, "weapon requested draw");
            }
            case NO_AMMO -> {
                // The reserve is checked before any reload request; prepareReload runs first and,
                // by short-circuiting, driver.reload is called only when it returns true.
                if (HumanLoadoutManager.ammoReserveCount(npc) <= 0) {
                    fail(npc, driver, "no finite TaCZ ammunition reserve for QA reload");
                    return;
                }
                if (!NpcMagazineReloadCompat.prepareReload(npc) || !driver.reload(npc)) {
                    fail(npc, driver, "TaCZ refused reload action");
                    return;
                }
                transition(State.RELOADING, "magazine empty; reload requested");
            }
            case NEED_BOLT -> {
                if (!driver.bolt(npc)) {
                    fail(npc, driver, "TaCZ refused bolt action");
                    return;
                }
                transition(State.BOLTING, "bolt requested");
            }
            case IS_RELOADING -> transition(State.RELOADING, "TaCZ reports reloading");
            case IS_BOLTING -> transition(State.BOLTING, "TaCZ reports bolting");
            case IS_SPRINTING -> {
                npc.m_6858_(false);
                waitOrFail(npc, driver, "sprint state clearing");
            }
            case OVERHEATED -> waitOrFail(npc, driver, "weapon overheated");
            default -> fail(npc, driver, "shot failed: " + result.name().toLowerCase(Locale.ROOT));
        }
    }

    /**
     * Keeps aiming while TaCZ reports reloading, and cancels and fails once the safety policy
     * reports a timeout. After reloading stops it waits until stateTicks exceeds 5, then needs a
     * round in the magazine or barrel; 20 empty checks in a row fail the run.
     */
    private void reloadTick(HumanNpcEntity npc, HumanWeaponDriver driver) {
        driver.aim(npc, true);
        NpcWeaponSnapshot snapshot = driver.inspect(npc);
        if (snapshot.reloadState().reloading()) {
            if (HumanCombatSafetyPolicy.operationTimedOut(stateTicks)) {
                driver.cancelReload(npc);
                fail(npc, driver, "TaCZ reload stayed active beyond " + MAX_STALLED_TICKS + " ticks");
                return;
            }
            detail = "reloading: " + snapshot.reloadState().name().toLowerCase(Locale.ROOT);
            return;
        }
        if (stateTicks <= 5) return;
        if (snapshot.magazineAmmo() <= 0 && !snapshot.bulletInBarrel()) {
            stalledTicks++;
            if (stalledTicks >= 20) fail(npc, driver, "reload did not obtain ammunition (copy compatible TaCZ ammo to reserve)");
            return;
        }
        stalledTicks = 0;
        transition(State.FIRING, "reload complete");
    }

    /**
     * Follows the same shape as reloadTick without aiming or ammo checks: it waits while bolting,
     * fails on the policy timeout, and returns to FIRING once stateTicks exceeds 3.
     */
    private void boltTick(HumanNpcEntity npc, HumanWeaponDriver driver) {
        NpcWeaponSnapshot snapshot = driver.inspect(npc);
        if (snapshot.bolting()) {
            if (HumanCombatSafetyPolicy.operationTimedOut(stateTicks)) {
                fail(npc, driver, "TaCZ bolt stayed active beyond " + MAX_STALLED_TICKS + " ticks");
                return;
            }
            detail = "bolting";
            return;
        }
        if (stateTicks <= 3) return;
        transition(State.FIRING, "bolt complete");
    }

    /**
     * stalledTicks must exceed 160, so the run fails on the 161st consecutive waiting tick.
     */
    private void waitOrFail(HumanNpcEntity npc, HumanWeaponDriver driver, String waitingFor) {
        stalledTicks++;
        detail = waitingFor;
        if (stalledTicks > MAX_STALLED_TICKS) fail(npc, driver, "stalled while " + waitingFor);
    }

    private void complete(HumanNpcEntity npc, HumanWeaponDriver driver) {
        driver.aim(npc, false);
        this.state = State.COMPLETE;
        this.stateTicks = 0;
        this.stalledTicks = 0;
        this.detail = "completed " + successfulShots + "/" + requestedShots + " shots";
    }

    /**
     * Unlike complete, this leaves stalledTicks as it was and accepts a null or unready driver,
     * since tick's guards call it in exactly those cases.
     */
    private void fail(HumanNpcEntity npc, HumanWeaponDriver driver, String reason) {
        if (driver != null && driver.ready()) driver.aim(npc, false);
        this.state = State.FAILED;
        this.detail = reason;
        this.stateTicks = 0;
    }

    private void transition(State next, String detail) {
        this.state = next;
        this.stateTicks = 0;
        this.stalledTicks = 0;
        this.detail = detail;
    }

    private static void facePoint(HumanNpcEntity npc, Vec3 point) {
        npc.m_21563_().m_24950_(point.f_82479_, point.f_82480_, point.f_82481_, 18.0F, 12.0F);
    }

    public boolean active() { return state != State.IDLE && state != State.COMPLETE && state != State.FAILED; }
    public State state() { return state; }
    public int requestedShots() { return requestedShots; }
    public int successfulShots() { return successfulShots; }
    public NpcShotResult lastShotResult() { return lastShotResult; }
    public String detail() { return detail; }
    public Vec3 target() { return target; }
    public String debugSummary() {
        return "state=" + state.name().toLowerCase(Locale.ROOT)
                + " shots=" + successfulShots + "/" + requestedShots
                + " last=" + lastShotResult.name().toLowerCase(Locale.ROOT)
                + " detail=" + detail;
    }
}

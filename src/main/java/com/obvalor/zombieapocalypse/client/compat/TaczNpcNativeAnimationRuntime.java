/*
 * Drives TaCZ's PlayerAnimator gun animations on a RemotePlayer proxy, calling both libraries only
 * through reflection. The constructor looks up every class, method and layer-id constant once, and
 * create() turns any lookup failure into a logged null. animate() runs on each render with a
 * per-NPC ProxyState. It picks looping lower- and upper-body keys from movement and combat, starts
 * one-shot reload or fire clips when the state changes, advances the animation stack by elapsed
 * NPC ticks, and reports whether an upper layer is playing. After the first runtime failure,
 * animate() and clear() do nothing.
 */
package com.obvalor.zombieapocalypse.client.compat;

import com.obvalor.zombieapocalypse.ZombieApocalypseMod;
import com.obvalor.zombieapocalypse.human.combat.HumanCombatState;
import com.obvalor.zombieapocalypse.human.combat.NpcWeaponSnapshot;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

final class TaczNpcNativeAnimationRuntime {
    private final Method getGunDisplay;
    private final Method getThirdPersonAsset;
    private final Method getAssetManager;
    private final Method containsAsset;
    private final Method playLoop;
    private final Method playOnce;
    private final Method stopAll;
    private final Method playerAnimationStack;
    private final Method stackTick;
    private final Method getAssociatedData;
    private final Method associatedGet;
    private final Method layerIsActive;
    /**
     * Layer ids read from TaCZ's compat constants: lower carries the leg loop, loopUpper the
     * upper-body loop, onceUpper the one-shot reload and fire clips.
     */
    private final ResourceLocation lower;
    private final ResourceLocation loopUpper;
    private final ResourceLocation onceUpper;
    /**
     * Set once on the first runtime failure and never cleared, so one error disables animation for
     * every proxy this instance serves.
     */
    private boolean failed;

    /**
     * Any missing class, method or field, or a changed parameter list, throws here, so a partly
     * working runtime is never built.
     */
    private TaczNpcNativeAnimationRuntime() throws ReflectiveOperationException {
        Class<?> display = Class.forName("com.tacz.guns.client.resource.GunDisplayInstance");
        Class<?> timeless = Class.forName("com.tacz.guns.api.TimelessAPI");
        Class<?> assetManager = Class.forName("com.tacz.guns.compat.playeranimator.animation.PlayerAnimatorAssetManager");
        Class<?> manager = Class.forName("com.tacz.guns.compat.playeranimator.animation.AnimationManager");
        Class<?> compat = Class.forName("com.tacz.guns.compat.playeranimator.PlayerAnimatorCompat");
        Class<?> access = Class.forName("dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess");
        Class<?> stack = Class.forName("dev.kosmx.playerAnim.api.layered.AnimationStack");
        Class<?> associated = Class.forName("dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess$PlayerAssociatedAnimationData");
        Class<?> layer = Class.forName("dev.kosmx.playerAnim.api.layered.IAnimation");
        this.getGunDisplay = timeless.getMethod("getGunDisplay", ItemStack.class);
        this.getThirdPersonAsset = display.getMethod("getPlayerAnimator3rd");
        this.getAssetManager = assetManager.getMethod("get");
        this.containsAsset = assetManager.getMethod("containsKey", ResourceLocation.class);
        this.playLoop = manager.getMethod("playLoopAnimation", AbstractClientPlayer.class, display,
                ResourceLocation.class, String.class);
        this.playOnce = manager.getMethod("playOnceAnimation", AbstractClientPlayer.class, display,
                ResourceLocation.class, String.class);
        this.stopAll = manager.getMethod("stopAllAnimation", AbstractClientPlayer.class);
        this.playerAnimationStack = access.getMethod("getPlayerAnimLayer", AbstractClientPlayer.class);
        this.stackTick = stack.getMethod("tick");
        this.getAssociatedData = access.getMethod("getPlayerAssociatedData", AbstractClientPlayer.class);
        this.associatedGet = associated.getMethod("get", ResourceLocation.class);
        this.layerIsActive = layer.getMethod("isActive");
        // The constants are static, so they are read with a null receiver.
        this.lower = (ResourceLocation) compat.getField("LOWER_ANIMATION").get(null);
        this.loopUpper = (ResourceLocation) compat.getField("LOOP_UPPER_ANIMATION").get(null);
        this.onceUpper = (ResourceLocation) compat.getField("ONCE_UPPER_ANIMATION").get(null);
    }

    /**
     * Callers must handle the null return; the third-person bridge then skips native animation and
     * keeps its fallback pose.
     */
    static TaczNpcNativeAnimationRuntime create() {
        try {
            return new TaczNpcNativeAnimationRuntime();
        } catch (ReflectiveOperationException | LinkageError | RuntimeException ex) {
            ZombieApocalypseMod.LOGGER.warn(
                    "Player Animator/TaCZ NPC render adapter unavailable; using safe gun poses: {}", ex.toString());
            return null;
        }
    }

    boolean animate(RemotePlayer proxy, ItemStack gun, NpcWeaponSnapshot snapshot, HumanCombatState combat,
                    boolean moving, boolean sprinting, boolean crouching, int npcTick,
                    TaczNpcThirdPersonAnimationBridge.ProxyState state) {
        if (this.failed) return false;
        try {
            @SuppressWarnings("unchecked")
            Optional<Object> maybeDisplay = (Optional<Object>) this.getGunDisplay.invoke(null, gun);
            if (maybeDisplay.isEmpty()) {
                clear(proxy, state);
                return false;
            }
            Object display = maybeDisplay.get();
            Object asset = this.getThirdPersonAsset.invoke(display);
            // The gun also needs a third-person asset id that the asset manager actually contains;
            // otherwise there is no animation to play.
            if (!(asset instanceof ResourceLocation id) || !Boolean.TRUE.equals(
                    this.containsAsset.invoke(this.getAssetManager.invoke(null), id))) {
                clear(proxy, state);
                return false;
            }
            String gunId = snapshot.gunId();
            // When the gun changes, old animations are stopped and edge tracking is reset, so the
            // new gun's lower ammo count is not taken for a shot.
            if (!gunId.equals(state.animatedGunId)) {
                this.stopAll.invoke(null, proxy);
                state.animatedGunId = gunId;
                state.wasReloading = false;
                state.previousAmmo = -1;
            }
            // Attack and suppress states count as aiming even when the snapshot's aim progress is
            // at or below 0.08.
            boolean aim = snapshot.aiming() || snapshot.aimingProgress() > 0.08F
                    || combat == HumanCombatState.ATTACK || combat == HumanCombatState.SUPPRESS;
            boolean reloading = combat == HumanCombatState.RELOAD
                    || (snapshot.reloadState() != null && snapshot.reloadState().reloading());
            // Crouching beats sprinting, and sprinting beats walking: crouch and move gives
            // crouch_walk_lower, sprint without crouching gives run_lower, and standing still
            // gives hold_lower.
            String lowerKey = crouching
                    ? moving ? "crouch_walk_lower" : "crouch_lower"
                    : sprinting ? "run_lower" : moving ? "walk_lower" : "hold_lower";
            // Aiming overrides movement on the upper body. Crouching while still falls through to
            // the later cases, so a still crouching NPC that is not aiming or sprinting gets
            // hold_upper.
            String upperKey = aim ? "aim_upper"
                    : crouching && moving ? "crouch_walk_upper"
                    : sprinting ? "run_upper" : moving ? "walk_upper" : "hold_upper";
            this.playLoop.invoke(null, proxy, display, this.lower, lowerKey);
            this.playLoop.invoke(null, proxy, display, this.loopUpper, upperKey);
            // Reload plays only on the call where reloading first becomes true. A shot is inferred
            // when ammo drops between two non-reload calls, e.g. 30 then 29 plays a fire clip.
            // previousAmmo of -1 after a reset blocks the first comparison, and the wasReloading
            // check skips the call right after a reload ends.
            if (reloading && !state.wasReloading) {
                this.playOnce.invoke(null, proxy, display, this.onceUpper, "reload_upper");
            } else if (!reloading && !state.wasReloading && state.previousAmmo >= 0
                    && snapshot.magazineAmmo() < state.previousAmmo) {
                this.playOnce.invoke(null, proxy, display, this.onceUpper, aim ? "aim_fire_upper" : "normal_fire_upper");
            }
            state.wasReloading = reloading;
            state.previousAmmo = snapshot.magazineAmmo();
            // The stack advances once per NPC tick, by the elapsed ticks clamped to 1–4: last tick
            // 10 and now 17 gives 4 ticks, and the first call gives 1.
            if (state.lastAnimationTick != npcTick) {
                int ticks = state.lastAnimationTick < 0 ? 1 : Math.min(4, Math.max(1, npcTick - state.lastAnimationTick));
                Object stack = this.playerAnimationStack.invoke(null, proxy);
                for (int i = 0; i < ticks; i++) this.stackTick.invoke(stack);
                state.lastAnimationTick = npcTick;
            }
            // The caller treats true as meaning the upper body is driven by a native layer.
            Object data = this.getAssociatedData.invoke(null, proxy);
            Object upper = this.associatedGet.invoke(data, this.loopUpper);
            Object once = this.associatedGet.invoke(data, this.onceUpper);
            return (upper != null && Boolean.TRUE.equals(this.layerIsActive.invoke(upper)))
                    || (once != null && Boolean.TRUE.equals(this.layerIsActive.invoke(once)));
        } catch (ReflectiveOperationException | LinkageError | RuntimeException ex) {
            // The flag is set before logging, so later calls return false at once instead of
            // failing again.
            this.failed = true;
            ZombieApocalypseMod.LOGGER.warn(
                    "Disabling native TaCZ NPC animations after adapter failure; humanoid fallback remains active", ex);
            return false;
        }
    }

    void clear(RemotePlayer proxy, TaczNpcThirdPersonAnimationBridge.ProxyState state) {
        // An empty animatedGunId means nothing was started for this proxy, so there is nothing to
        // stop.
        if (this.failed || state.animatedGunId.isEmpty()) return;
        try {
            this.stopAll.invoke(null, proxy);
        } catch (IllegalAccessException | InvocationTargetException | RuntimeException ignored) {
            // Proxy cleanup is best effort.
        }
        // Tracking is reset even if stopAll failed, so the next animate starts as though on a new
        // gun.
        state.animatedGunId = "";
        state.previousAmmo = -1;
        state.wasReloading = false;
    }
}

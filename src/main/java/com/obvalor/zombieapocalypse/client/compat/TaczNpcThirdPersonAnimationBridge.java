/*
 * Poses humanoid NPCs that hold TaCZ guns like players. apply() keeps a RemotePlayer proxy for
 * each NPC UUID, copies the NPC's position, rotation, pose and held items onto it, lets the native
 * runtime animate it, runs the player model's setup on the proxy, and copies the resulting part
 * poses onto the NPC's model. Proxies sit in an access-ordered map capped at 48 entries, so the
 * least recently used are dropped. Weapon snapshots are cached per proxy and refreshed every two
 * NPC ticks. Any runtime or linkage error sets a static flag that turns the bridge off for all
 * instances.
 */
package com.obvalor.zombieapocalypse.client.compat;

import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.human.combat.NpcWeaponSnapshot;
import com.obvalor.zombieapocalypse.integration.tacz.npc.TaczNpcWeaponBridge;
import com.mojang.authlib.GameProfile;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraftforge.fml.ModList;

/**
 * Optional third-person gun animation for humanoid NPCs.
 *
 * <p>When PlayerAnimator is present, we mirror the NPC state into a cached vanilla RemotePlayer proxy,
 * drive TaCZ's PlayerAnimator compatibility animation for that proxy, and copy the proxy's animated
 * ModelParts back to the NPC model.
 */
public final class TaczNpcThirdPersonAnimationBridge {
    /**
     * Above this many cached proxies, the least recently accessed ones are evicted.
     */
    private static final int MAX_PROXY_CACHE = 48;
    private static final boolean PLAYER_ANIMATOR_PRESENT = detectPlayerAnimator();
    /**
     * Static, so one failure disables every bridge instance; nothing shown ever resets it.
     */
    private static volatile boolean disabledAfterFailure;
    /**
     * Null when PlayerAnimator is absent or its reflective lookup fails; apply() still mirrors
     * poses, but nativeUpper is then always false.
     */
    private static final TaczNpcNativeAnimationRuntime NATIVE = PLAYER_ANIMATOR_PRESENT
            ? TaczNpcNativeAnimationRuntime.create() : null;

    private final PlayerModel<RemotePlayer> proxyModel;
    /**
     * The true flag selects access order, so each get() in stateFor moves that entry to the tail,
     * and trimCache evicts from the head.
     */
    private final Map<UUID, ProxyState> proxies = new LinkedHashMap<>(16, 0.75F, true);

    public TaczNpcThirdPersonAnimationBridge(ModelPart proxyRoot) {
        this.proxyModel = new PlayerModel<>(proxyRoot, false);
    }

    public boolean apply(HumanNpcEntity npc, PlayerModel<HumanNpcEntity> targetModel, float limbSwing,
                         float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch,
                         float attackTime, boolean riding, boolean young) {
        // Returning false tells the caller to keep its own pose.
        if (!PLAYER_ANIMATOR_PRESENT || disabledAfterFailure || npc == null || !(npc.m_9236_() instanceof ClientLevel level)) return false;
        TaczNpcWeaponBridge tacz = TaczNpcWeaponBridge.bridge();
        // For a non-gun item, any animation left on an existing proxy is stopped; the proxy itself
        // stays cached.
        if (!tacz.isGun(npc.m_21205_())) {
            ProxyState previous = this.proxies.get(npc.m_20148_());
            if (previous != null && NATIVE != null) NATIVE.clear(previous.player, previous);
            return false;
        }
        try {
            ProxyState state = stateFor(level, npc);
            RemotePlayer proxy = state.player;
            // The snapshot is refreshed when missing, when the tick counter went backwards, or
            // after two or more ticks: taken at 100, it is reused at 101 and replaced at 102.
            if (state.weaponSnapshot == null || npc.f_19797_ < state.weaponSnapshotTick
                    || npc.f_19797_ - state.weaponSnapshotTick >= 2) {
                state.weaponSnapshot = tacz.inspect(npc);
                state.weaponSnapshotTick = npc.f_19797_;
            }
            NpcWeaponSnapshot weapon = state.weaponSnapshot;
            if (!weapon.bridgeReady() || !weapon.holdingGun()) return false;
            mirror(npc, proxy);
            // The NPC counts as moving once limbSwingAmount exceeds 0.05.
            boolean nativeUpper = NATIVE != null && NATIVE.animate(proxy, npc.m_21205_(), weapon, npc.combatState(),
                    limbSwingAmount > 0.05F, npc.m_20142_(), npc.m_6047_(), npc.f_19797_, state);
            this.proxyModel.f_102608_ = attackTime;
            this.proxyModel.f_102609_ = riding;
            this.proxyModel.f_102610_ = young;
            this.proxyModel.m_6973_(proxy, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
            // Without a native upper layer, aiming, bolting or reloading keeps the target's own
            // poses for f_102808_, f_102811_ and f_102812_; only the other three parts come from
            // the proxy.
            boolean preserveLiveGunUpperBody = !nativeUpper
                    && (weapon.aiming() || weapon.aimingProgress() > 0.02F || weapon.bolting()
                    || (weapon.reloadState() != null && weapon.reloadState().reloading()));
            copy(this.proxyModel.f_102810_, targetModel.f_102810_);
            copy(this.proxyModel.f_102813_, targetModel.f_102813_);
            copy(this.proxyModel.f_102814_, targetModel.f_102814_);
            if (!preserveLiveGunUpperBody) {
                copy(this.proxyModel.f_102808_, targetModel.f_102808_);
                copy(this.proxyModel.f_102811_, targetModel.f_102811_);
                copy(this.proxyModel.f_102812_, targetModel.f_102812_);
            }
            // Each second part is synced to its counterpart after copying, so both sets agree
            // whether or not the upper parts were copied.
            targetModel.f_102809_.m_104315_(targetModel.f_102808_);
            targetModel.f_103378_.m_104315_(targetModel.f_102810_);
            targetModel.f_103375_.m_104315_(targetModel.f_102811_);
            targetModel.f_103374_.m_104315_(targetModel.f_102812_);
            targetModel.f_103377_.m_104315_(targetModel.f_102813_);
            targetModel.f_103376_.m_104315_(targetModel.f_102814_);
            // True only when a native upper layer is active, not merely when the proxy pose was
            // applied.
            return nativeUpper;
        } catch (RuntimeException | LinkageError ignored) {
            // The failure is swallowed and the flag set, so rendering falls back for the rest of
            // the run instead of failing each frame.
            disabledAfterFailure = true;
            return false;
        }
    }

    private ProxyState stateFor(ClientLevel level, HumanNpcEntity npc) {
        ProxyState current = this.proxies.get(npc.m_20148_());
        // A cached proxy is reused only if it was made for the same client level; after a level
        // change a new proxy replaces it under the same UUID.
        if (current != null && current.player.m_9236_() == level) {
            current.lastSeenTick = npc.f_19797_;
            return current;
        }
        // The profile reuses the NPC's UUID and builds a name from a fixed prefix and the entity
        // id printed as unsigned.
        RemotePlayer created = new RemotePlayer(level, new GameProfile(npc.m_20148_(),
                "za_anim_" + Integer.toUnsignedString(npc.m_19879_())));
        ProxyState state = new ProxyState(created, npc.f_19797_);
        this.proxies.put(npc.m_20148_(), state);
        // Trimming runs after the insert, and the new entry sits at the tail, so it is never the
        // one evicted.
        trimCache();
        return state;
    }

    private void trimCache() {
        while (this.proxies.size() > MAX_PROXY_CACHE) {
            UUID first = this.proxies.keySet().iterator().next();
            this.proxies.remove(first);
        }
    }

    private static void mirror(HumanNpcEntity source, RemotePlayer proxy) {
        proxy.m_6034_(source.m_20185_(), source.m_20186_(), source.m_20189_());
        proxy.m_146922_(source.m_146908_());
        proxy.m_146926_(source.m_146909_());
        proxy.f_20883_ = source.f_20883_;
        proxy.f_20884_ = source.f_20884_;
        proxy.f_20885_ = source.f_20885_;
        proxy.f_20886_ = source.f_20886_;
        proxy.m_20124_(source.m_20089_());
        proxy.m_6858_(source.m_20142_());
        proxy.m_20260_(source.m_6144_());
        // Both hands are mirrored so the TaCZ lookups see the same stacks as the NPC.
        proxy.m_8061_(EquipmentSlot.MAINHAND, source.m_21205_());
        proxy.m_8061_(EquipmentSlot.OFFHAND, source.m_21206_());
    }

    private static void copy(ModelPart from, ModelPart to) {
        to.m_104315_(from);
    }

    private static boolean detectPlayerAnimator() {
        try {
            // Both the mod-list check and a class load are needed; the class is loaded without
            // initializing it.
            if (!ModList.get().isLoaded("playeranimator")) return false;
            Class.forName("dev.kosmx.playerAnim.api.layered.AnimationStack", false,
                    TaczNpcThirdPersonAnimationBridge.class.getClassLoader());
            return true;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {
            return false;
        }
    }

    /**
     * The unqualified fields are written by the native runtime: an empty animatedGunId means no
     * gun is animated, and -1 marks unset ticks and ammo.
     */
    static final class ProxyState {
        private final RemotePlayer player;
        String animatedGunId = "";
        int lastAnimationTick = -1;
        int previousAmmo = -1;
        boolean wasReloading;
        private int lastSeenTick;
        /**
         * With weaponSnapshot still null, the first apply() always inspects the weapon, whatever
         * this tick value is.
         */
        private int weaponSnapshotTick = Integer.MIN_VALUE;
        private NpcWeaponSnapshot weaponSnapshot;

        private ProxyState(RemotePlayer player, int lastSeenTick) {
            this.player = player;
            this.lastSeenTick = lastSeenTick;
        }
    }
}

/*
 * Poses a player-shaped NPC model on each m_6973_ call: the PlayerModel pose runs first, then
 * animationBridge applies its own animation, and only when that reports false does applyGunPose
 * add an aim or reload arm pose. synchronizeClothingPose runs last in every case, so the overlay
 * parts take whichever pose won.
 */
package com.obvalor.zombieapocalypse.client.model;

import com.obvalor.zombieapocalypse.client.compat.TaczNpcThirdPersonAnimationBridge;
import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.human.combat.HumanCombatState;
import com.obvalor.zombieapocalypse.integration.tacz.npc.TaczNpcWeaponBridge;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/** Player-compatible model that lets the TACZ third-person animation bridge drive gun poses, with a fallback pose. */
public final class HumanNpcModel extends PlayerModel<HumanNpcEntity> {
    private final TaczNpcThirdPersonAnimationBridge animationBridge;

    public HumanNpcModel(ModelPart root, ModelPart taczProxy) {
        super(root, false);
        this.animationBridge = new TaczNpcThirdPersonAnimationBridge(taczProxy);
    }

    @Override
    public void m_6973_(HumanNpcEntity entity, float walkAnimation, float walkAmount, float ageInTicks,
                        float headY, float headX) {
        super.m_6973_(entity, walkAnimation, walkAmount, ageInTicks, headY, headX);
        boolean fpsNativeActive = animationBridge.apply(entity, this,
                walkAnimation, walkAmount, ageInTicks, headY, headX,
                this.f_102608_, this.f_102609_, this.f_102610_);
        if (!fpsNativeActive) applyGunPose(entity, walkAmount, ageInTicks);
        synchronizeClothingPose();
    }

    /** Copies the base part poses onto the hat, jacket, sleeve and pants layers. */
    private void synchronizeClothingPose() {
        this.f_102809_.m_104315_(this.f_102808_);
        this.f_103378_.m_104315_(this.f_102810_);
        this.f_103375_.m_104315_(this.f_102811_);
        this.f_103374_.m_104315_(this.f_102812_);
        this.f_103377_.m_104315_(this.f_102813_);
        this.f_103376_.m_104315_(this.f_102814_);
    }

    private void applyGunPose(HumanNpcEntity entity, float walkAmount, float ageInTicks) {
        var bridge = TaczNpcWeaponBridge.bridge();
        // Nothing changes unless the bridge is ready and the item from m_21205_() counts as a gun.
        if (!bridge.ready() || !bridge.isGun(entity.m_21205_())) return;
        var state = entity.combatState();
        var driver = bridge.inspect(entity);
        boolean aimingState = state == HumanCombatState.ENGAGE || state == HumanCombatState.ATTACK
                || state == HumanCombatState.SUPPRESS || state == HumanCombatState.RELOAD
                || state == HumanCombatState.SEEK_COVER || state == HumanCombatState.FLANK
                || state == HumanCombatState.REPOSITION;
        // Aiming holds in any of seven combat states, or when the driver reports aiming or an
        // aiming progress above 0.1; RELOAD is among those states, so a reload from combat state
        // always aims.
        boolean aiming = aimingState || driver.aiming() || driver.aimingProgress() > 0.1F;
        // A reload reported only by the driver marks reloading but does not by itself make the
        // pose aim.
        boolean reloading = state == HumanCombatState.RELOAD || (driver.reloadState() != null && driver.reloadState().reloading());
        if (!aiming || entity.m_20142_()) return;
        // Sway amplitude is walkAmount times 0.09 capped at 0.14, e.g. walkAmount 1 gives 0.09; it
        // is added to the right arm and subtracted from the left so the arms move opposite.
        float sway = Mth.m_14031_(ageInTicks * 0.16F) * Math.min(0.14F, walkAmount * 0.09F);
        float rightX = -1.34F + this.f_102808_.f_104203_ * 0.5F + sway;
        float leftX = -1.28F + this.f_102808_.f_104203_ * 0.5F - sway;
        float rightY = -0.16F + this.f_102808_.f_104204_ * 0.24F;
        float leftY = 0.40F + this.f_102808_.f_104204_ * 0.24F;
        // While reloading, the arms cycle around a lowered pose instead of following the head.
        if (reloading) {
            // Only rightX, leftX and leftY are replaced; rightY keeps its head-following value.
            float phase = Mth.m_14031_(ageInTicks * 0.24F);
            rightX = -0.95F + phase * 0.07F;
            leftX = -1.05F + phase * 0.27F;
            leftY = 0.55F + phase * 0.12F;
        }
        // Each arm value below becomes m_14179_ of this amount, its current value and the target,
        // with 0.86 while reloading and 0.78 otherwise; the third axis targets fixed values 0.02
        // and -0.05.
        float amount = reloading ? 0.86F : 0.78F;
        this.f_102811_.f_104203_ = Mth.m_14179_(amount, this.f_102811_.f_104203_, rightX);
        this.f_102811_.f_104204_ = Mth.m_14179_(amount, this.f_102811_.f_104204_, rightY);
        this.f_102811_.f_104205_ = Mth.m_14179_(amount, this.f_102811_.f_104205_, 0.02F);
        this.f_102812_.f_104203_ = Mth.m_14179_(amount, this.f_102812_.f_104203_, leftX);
        this.f_102812_.f_104204_ = Mth.m_14179_(amount, this.f_102812_.f_104204_, leftY);
        this.f_102812_.f_104205_ = Mth.m_14179_(amount, this.f_102812_.f_104205_, -0.05F);
    }
}

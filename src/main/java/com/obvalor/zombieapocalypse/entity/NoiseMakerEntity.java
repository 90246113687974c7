/*
 * A thrown noise maker that, instead of vanishing on impact, anchors at the hit point and becomes
 * a stationary emitter on the server. The hit handler records the deployment time and stops motion
 * and gravity. The per-tick update then emits a local noise event once every 20 game ticks until
 * the configured lifetime runs out, and also forwards the same event to strategic listeners
 * whenever the scent gameplay policy allows it. All four timing fields are saved and loaded, so a
 * deployed maker keeps pulsing after a reload.
 */
package com.obvalor.zombieapocalypse.entity;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.core.ModEntities;
import com.obvalor.zombieapocalypse.core.ModItems;
import com.obvalor.zombieapocalypse.noise.NoiseApi;
import com.obvalor.zombieapocalypse.noise.NoiseEvent;
import com.obvalor.zombieapocalypse.scent.NoiseScentGameplayPolicy;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class NoiseMakerEntity extends ThrowableItemProjectile {
    /**
     * Set on the first server-side hit and never cleared; it gates both the pulse loop and any
     * repeat hit.
     */
    private boolean deployed;
    /**
     * These three hold level game-time ticks; nextPulseAt starts equal to deployedAt, so the first
     * pulse fires on the first server update after landing.
     */
    private long deployedAt;
    private long nextPulseAt;
    private long lastStrategicPulseAt;

    public NoiseMakerEntity(EntityType<? extends NoiseMakerEntity> type, Level level) {
        super(type, level);
    }

    public NoiseMakerEntity(Level level, LivingEntity owner) {
        super(ModEntities.NOISE_MAKER_PROJECTILE.get(), owner, level);
    }

    @Override
    protected Item m_7881_() {
        return ModItems.NOISE_MAKER.get();
    }

    @Override
    protected void m_6532_(HitResult result) {
        // Anchors at the impact point and starts pulsing instead of being discarded.
        if (deployed || this.m_9236_().f_46443_) {
            return;
        }
        deployed = true;
        deployedAt = this.m_9236_().m_46467_();
        nextPulseAt = deployedAt;
        // Lifted 0.05 above the impact point; a hit at y=64.0 anchors at y=64.05.
        this.m_6034_(result.m_82450_().f_82479_, result.m_82450_().f_82480_ + 0.05D, result.m_82450_().f_82481_);
        this.m_20256_(Vec3.f_82478_);
        this.m_20242_(true);
        this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_12088_, SoundSource.PLAYERS, 0.7F, 1.45F);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_ || !deployed) {
            return;
        }
        // Velocity is zeroed again on every update after the superclass update has run, which
        // keeps the deployed maker pinned in place.
        this.m_20256_(Vec3.f_82478_);
        this.m_20242_(true);
        long now = this.m_9236_().m_46467_();
        // Config seconds are converted to ticks: a setting of 15 gives 300 ticks, after which the
        // entity is removed.
        long duration = ApocalypseConfig.VALUES.noiseMakerPulseSeconds.get() * 20L;
        if (now - deployedAt >= duration) {
            this.m_146870_();
            return;
        }
        // Returns between pulses; the ServerLevel pattern also binds the level that the emit calls
        // need.
        if (now < nextPulseAt || !(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        // The next pulse is scheduled from now, not from the old nextPulseAt, so a late update
        // pushes later pulses back instead of bunching them together.
        nextPulseAt = now + 20L;
        double radius = ApocalypseConfig.VALUES.noiseMakerRadius.get();
        NoiseEvent event = new NoiseEvent(this.m_20183_(), 0.92F, radius,
                NoiseEvent.Source.NOISE_MAKER, 32, 8, this.m_19749_() == null ? null : this.m_19749_().m_20148_());
        NoiseApi.emitLocal(serverLevel, event);
        // lastStrategicPulseAt changes only when the policy allows a pulse, so each check compares
        // against the last strategic pulse that was actually sent.
        if (NoiseScentGameplayPolicy.shouldEmitNoiseMakerStrategic(now, deployedAt, lastStrategicPulseAt)) {
            NoiseApi.emitStrategic(serverLevel, event, 1.0D);
            lastStrategicPulseAt = now;
        }
        serverLevel.m_5594_(null, this.m_20183_(), SoundEvents.f_12215_.get(), SoundSource.PLAYERS, 0.62F, 0.78F);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("ZADeployed", deployed);
        tag.m_128356_("ZADeployedAt", deployedAt);
        tag.m_128356_("ZANextPulse", nextPulseAt);
        tag.m_128356_("ZALastStrategicPulse", lastStrategicPulseAt);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        deployed = tag.m_128471_("ZADeployed");
        // Negative stored values are clamped to zero; missing keys read as false or 0, so a
        // projectile that was saved before landing loads undeployed.
        deployedAt = Math.max(0L, tag.m_128454_("ZADeployedAt"));
        nextPulseAt = Math.max(0L, tag.m_128454_("ZANextPulse"));
        lastStrategicPulseAt = Math.max(0L, tag.m_128454_("ZALastStrategicPulse"));
        if (deployed) {
            // Only gravity needs restoring here, because the next update zeroes velocity again.
            this.m_20242_(true);
        }
    }
}

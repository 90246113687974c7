/*
 * A thrown scent bait that, on impact, registers a bait at the landing spot with the level's scent
 * manager, plays a sound and particles, and then removes itself. Only the server does this; the
 * thrower's UUID, when present, goes along with the bait.
 */
package com.obvalor.zombieapocalypse.entity;

import com.obvalor.zombieapocalypse.core.ModEntities;
import com.obvalor.zombieapocalypse.core.ModItems;
import com.obvalor.zombieapocalypse.scent.ScentManager;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public final class ScentBaitEntity extends ThrowableItemProjectile {
    public ScentBaitEntity(EntityType<? extends ScentBaitEntity> type, Level level) {
        super(type, level);
    }

    public ScentBaitEntity(Level level, LivingEntity owner) {
        super(ModEntities.SCENT_BAIT_PROJECTILE.get(), owner, level);
    }

    @Override
    protected Item m_7881_() {
        return ModItems.SCENT_BAIT.get();
    }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        // After the superclass hit handling, the client side stops here.
        if (m_9236_().f_46443_ || !(m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        // Lifted 0.04 before the block position below is taken, so the bait is registered from the
        // lifted point.
        this.m_6034_(result.m_82450_().f_82479_, result.m_82450_().f_82480_ + 0.04D, result.m_82450_().f_82481_);
        ScentManager.get(serverLevel).addBait(serverLevel, m_20183_(), m_19749_() == null ? null : m_19749_().m_20148_());
        // Pitch varies randomly between 0.72 and 0.86.
        serverLevel.m_5594_(null, m_20183_(), SoundEvents.f_12470_, SoundSource.PLAYERS, 0.78F, 0.72F + f_19796_.m_188501_() * 0.14F);
        // Nine particles spread 0.22 horizontally and 0.08 vertically.
        serverLevel.m_8767_(ParticleTypes.f_123753_, m_20185_(), m_20186_() + 0.08D, m_20189_(), 9, 0.22D, 0.08D, 0.22D, 0.02D);
        m_146870_();
    }
}

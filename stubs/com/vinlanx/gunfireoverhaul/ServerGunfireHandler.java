// Stand-in for Gunfire Overhaul's com.vinlanx.gunfireoverhaul.ServerGunfireHandler: a plain stand-in.
package com.vinlanx.gunfireoverhaul;

import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Server side of a gunshot: its report is played where it was fired, louder for heavier calibers. */
public final class ServerGunfireHandler {
    private ServerGunfireHandler() {}

    public static void handleGunfireEvent(Level level, LivingEntity shooter, Vec3 position, String caliber) {
        float volume = caliber.startsWith("12") || caliber.startsWith(".308") ? 6.0F : 4.0F;
        level.m_6263_(null, position.f_82479_, position.f_82480_, position.f_82481_, GunfireOverhaulMod.GUNFIRE.get(),
                SoundSource.PLAYERS, volume, 1.0F);
    }
}

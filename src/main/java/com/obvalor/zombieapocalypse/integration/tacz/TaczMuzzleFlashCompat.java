/*
 * For a gunshot that a producer mod lets flash, onGunshot emits a light pulse for the visual
 * awareness system. It needs three config toggles to be on, then asks the TaCZ Additions bridge
 * and the Guns Lights bridge whether a flash is allowed. It computes a radius that shrinks for
 * dimmed shots and emits the pulse at a point 0.7 blocks ahead of the shooter's m_146892_ position
 * along m_20154_. Three static atomic counters record outcomes without locking, and status()
 * formats them.
 */
package com.obvalor.zombieapocalypse.integration.tacz;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.integration.taczadditions.TaczAdditionsIntegration;
import com.obvalor.zombieapocalypse.integration.taczlights.TaczGunsLightsIntegration;
import com.obvalor.zombieapocalypse.visual.VisualAwarenessManager;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Compatibility adapter for muzzle-flash producer mods.
 *
 * Records a world light-memory pulse at the shooter's muzzle when a producer
 * permits a visible flash, with a smaller radius and salience for dimmed shots.
 */
public final class TaczMuzzleFlashCompat {
    /**
     * Each counter is read separately in status(), so the three numbers need not come from the
     * same moment.
     */
    private static final AtomicLong PULSES = new AtomicLong();
    private static final AtomicLong SUPPRESSED_PULSES = new AtomicLong();
    private static final AtomicLong ADDITIONS_BLOCKED = new AtomicLong();

    private TaczMuzzleFlashCompat() {
    }

    public static void onGunshot(ServerLevel level,
                                 LivingEntity shooter,
                                 ItemStack gunStack,
                                 TaczAcousticProfile profile) {
        if (level == null
                || shooter == null
                || profile == null
                || !ApocalypseConfig.VALUES.visualAwarenessEnabled.get()
                || !ApocalypseConfig.VALUES.visualLightAttractionEnabled.get()
                || !ApocalypseConfig.VALUES.taczAddonMuzzleFlashAwarenessEnabled.get()) {
            return;
        }
        TaczAdditionsIntegration additions = TaczAdditionsIntegration.bridge();
        TaczGunsLightsIntegration lights = TaczGunsLightsIntegration.bridge();
        // A null gun id becomes "unknown", so both bridge queries always receive a non-null
        // string.
        String gunId = profile.gunId() == null ? "unknown" : profile.gunId();
        boolean additionsFlash = additions.allowsMuzzleFlash(gunId);
        boolean gunsLightsFlash = lights.visualPulseEnabled();
        // One producer allowing the flash is enough; a pulse is skipped only when both decline.
        if (!additionsFlash && !gunsLightsFlash) {
            // Counts a block only when TaCZ Additions is loaded, so setups without that mod do not
            // inflate the counter.
            if (additions.loaded()) {
                ADDITIONS_BLOCKED.incrementAndGet();
            }
            return;
        }

        // A shot counts as dimmed if the acoustic profile marks it as suppressed or if Additions
        // configures the gun as silenced.
        boolean dimmed = profile.suppressed() || additions.isConfiguredSilenced(gunId);
        double radius = ApocalypseConfig.VALUES.taczAddonMuzzleFlashRadius.get();
        if (dimmed) {
            radius *= ApocalypseConfig.VALUES.taczAddonSuppressedFlashRadiusMultiplier.get();
        }
        // Example: a configured radius of 16 with a multiplier of 0.5 gives 8, which is emitted; a
        // multiplier of 0.05 gives 0.8, which is below 1, so no pulse is sent and no counter
        // changes.
        if (radius < 1.0D) {
            return;
        }
        // The muzzle point is taken 0.7 blocks along the m_20154_ vector from the m_146892_
        // position, then converted to a block position.
        Vec3 muzzle = shooter.m_146892_().m_82549_(shooter.m_20154_().m_82490_(0.7D));
        BlockPos position = BlockPos.m_274446_(muzzle);
        // Dimmed flashes are less salient than open-muzzle flashes.
        double salience = dimmed ? 205.0D : 370.0D;
        VisualAwarenessManager.emitExternalLightPulse(
                level,
                position,
                radius,
                salience,
                ApocalypseConfig.VALUES.taczAddonMuzzleFlashMemoryTicks.get(),
                shooter.m_20148_());
        // Incremented only after the pulse is emitted, so early returns never count as pulses.
        PULSES.incrementAndGet();
        if (dimmed) {
            SUPPRESSED_PULSES.incrementAndGet();
        }
    }

    public static String status() {
        return String.format(Locale.ROOT,
                "pulses=%d dimmed=%d addon-blocked=%d",
                PULSES.get(),
                SUPPRESSED_PULSES.get(),
                ADDITIONS_BLOCKED.get());
    }
}

/*
 * Maps an infected's distance value from the local player to a detail tier and steps animation
 * time for farther tiers.
 */
package com.obvalor.zombieapocalypse.client.model;

import com.obvalor.zombieapocalypse.entity.AbstractInfected;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

/** Small LOD policy for infected-only secondary animation work. */
public final class InfectedAnimationLod {
    private InfectedAnimationLod() {}

    public static int tier(AbstractInfected entity) {
        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null) return 0;
        double distance = player.m_20280_(entity);
        // Tier 2 from 16384 upward, tier 1 from 5184, else 0; with no local player the tier is 0.
        return distance >= 16_384D ? 2 : distance >= 5_184D ? 1 : 0;
    }

    public static float age(float ageInTicks, int tier) {
        if (tier <= 0) return ageInTicks;
        float quantum = tier >= 2 ? 4F : 2F;
        // ageInTicks 15.5 becomes 14 at tier 1 and 12 at tier 2, so motion advances in steps.
        return (float) Math.floor(ageInTicks / quantum) * quantum;
    }

    public static boolean secondaryDetail(int tier) {
        return tier < 2;
    }
}

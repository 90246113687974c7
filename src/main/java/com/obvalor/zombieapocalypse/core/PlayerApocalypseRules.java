/*
 * Decides whether a player counts toward the apocalypse. Null players and those passing the
 * m_5833_ check are always harmless, while m_7500_ players are harmless only when
 * creativeModeHarmless is on. Participation also requires m_6084_.
 */
package com.obvalor.zombieapocalypse.core;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;

import net.minecraft.world.entity.player.Player;

public final class PlayerApocalypseRules {
    private PlayerApocalypseRules() {}

    public static boolean isHarmless(Player player) {
        if (player == null) return true;
        if (player.m_5833_()) return true;
        return player.m_7500_() && ApocalypseConfig.VALUES.creativeModeHarmless.get();
    }

    public static boolean participates(Player player) {
        return player != null && player.m_6084_() && !isHarmless(player);
    }
}

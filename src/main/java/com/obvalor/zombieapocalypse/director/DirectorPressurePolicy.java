/*
 * Supplies two pressure inputs for the director: a multiplier from the level's position in a
 * 24000-tick cycle, and a weighted random choice of which player to pressure. Each player's weight
 * blends local threat, territory, infestation and crisis multipliers taken at that player's block
 * position.
 */
package com.obvalor.zombieapocalypse.director;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.crisis.CrisisEventManager;
import com.obvalor.zombieapocalypse.infestation.InfestationHotspotManager;
import com.obvalor.zombieapocalypse.territory.TerritorialDynamicsManager;
import com.obvalor.zombieapocalypse.threat.LocalThreatManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;

final class DirectorPressurePolicy {
    private DirectorPressurePolicy() {}

    static double timePressureFactor(ServerLevel level) {
        // floorMod keeps time in 0..23999. The 13000..23000 band peaks at 1.5 at 18000 and falls
        // linearly to 1.18 at its edges, e.g. 15500 gives 1.18 + 0.5 × 0.32 = 1.34.
        long time = Math.floorMod(level.m_46468_(), 24000L);
        if (time >= 13000L && time <= 23000L) {
            double distance = Math.abs((double)time - 18000.0D) / 5000.0D;
            return 1.18D + (1.0D - Math.min(1.0D, distance)) * 0.32D;
        }
        if (time >= 11500L && time < 13000L) return 0.82D;
        // Only times below 13000 or above 23000 reach this line: 1000..11499 gives 0.62, while
        // 0..999 and 23001..23999 give 0.9.
        if (time <= 23000L && time >= 1000L) return 0.62D;
        return 0.9D;
    }

    static ServerPlayer selectPressureCandidate(MinecraftServer server, List<ServerPlayer> players) {
        if (players.isEmpty()) return null;
        ArrayList<Double> weights = new ArrayList<>(players.size());
        double total = 0.0D;
        for (ServerPlayer player : players) {
            ServerLevel level = player.m_284548_();
            double localThreat = LocalThreatManager.get(level).getThreat(level, player.m_20183_());
            // Threat is divided by the configured maximum (at least 1) and capped at 1, so threat
            // 30 with maximum 60 gives 0.5; it is 0 when local threat is disabled.
            double threatNormalized = ApocalypseConfig.VALUES.localThreatEnabled.get()
                    ? Math.min(1.0D, localThreat / Math.max(1.0D, ApocalypseConfig.VALUES.maxLocalThreat.get()))
                    : 0.0D;
            double pressureMultiplier = LocalThreatManager.get(level).spawnPressureMultiplier(level, player.m_20183_());
            double territoryPressureMultiplier = TerritorialDynamicsManager.spawnPressureMultiplier(level, player.m_20183_());
            double infestationPressureMultiplier = InfestationHotspotManager.spawnPressureMultiplier(level, player.m_20183_());
            double crisisPressureMultiplier = CrisisEventManager.spawnPressureMultiplier(level, player.m_20183_());
            // Normalized threat 0.5, the level flag false and all multipliers 1 give 2.2, or 2.4
            // on HARD; the pressure and territory multipliers are only partly blended in, while
            // infestation and crisis scale the weight fully.
            double weight = 1.0D + threatNormalized * 2.4D + (level.m_46462_() ? 0.45D : 0.0D);
            weight *= 0.55D + pressureMultiplier * 0.45D;
            weight *= 0.78D + territoryPressureMultiplier * 0.22D;
            weight *= infestationPressureMultiplier;
            weight *= crisisPressureMultiplier;
            if (level.m_46791_() == Difficulty.HARD) weight += 0.20D;
            double health = player.m_21223_() / Math.max(1.0F, player.m_21233_());
            if (health < 0.35D) weight *= ApocalypseConfig.VALUES.directorLowHealthPressureMultiplier.get();
            weights.add(weight);
            total += weight;
        }
        // Roulette pick: with weights 1 and 3 and a scaled draw of 2, subtracting 1 leaves 1 and
        // subtracting 3 reaches -2, so the second player wins; the final return covers a draw
        // never used up by the subtractions.
        double needle = server.m_129783_().m_213780_().m_188500_() * total;
        for (int i = 0; i < players.size(); i++) {
            needle -= weights.get(i);
            if (needle <= 0.0D) return players.get(i);
        }
        return players.get(players.size() - 1);
    }
}

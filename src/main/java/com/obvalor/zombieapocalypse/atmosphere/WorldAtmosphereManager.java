/*
 * Drives the ash ambience on the server: tick walks the player list and uses AtmospherePolicy.due
 * to pick each qualifying player's turn, and evaluate turns threat, infestation stage and pressure
 * at that player's position into a Profile and a particle burst. Each player's interval is the
 * configured base stretched by the performance governor's cadence multiplier for that player's
 * level.
 */
package com.obvalor.zombieapocalypse.atmosphere;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.core.PlayerApocalypseRules;
import com.obvalor.zombieapocalypse.infestation.HotspotPressureState;
import com.obvalor.zombieapocalypse.infestation.InfestationHotspotManager;
import com.obvalor.zombieapocalypse.infestation.InfestationStage;
import com.obvalor.zombieapocalypse.performance.AdaptiveSubsystemPolicy;
import com.obvalor.zombieapocalypse.performance.PerformanceGovernor;
import com.obvalor.zombieapocalypse.threat.LocalThreatManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;

/**
 * Sends ash particles to individual players standing under open sky in threatened areas.
 */
public final class WorldAtmosphereManager {
    private WorldAtmosphereManager() {}

    public static void tick(MinecraftServer server) {
        if (server == null || !ApocalypseConfig.VALUES.worldAtmosphereEnabled.get()) return;
        // One game-time read per call is shared by every player, so all due checks in this pass
        // see the same tick.
        long now = server.m_129783_().m_46467_();
        int baseInterval = Math.max(
            20, ApocalypseConfig.VALUES.worldAtmosphereTickIntervalTicks.get()
        );
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (!player.m_6084_() || PlayerApocalypseRules.isHarmless(player)) continue;
            ServerLevel level = player.m_284548_();
            int adaptive = PerformanceGovernor.cadenceMultiplier(
                level, AdaptiveSubsystemPolicy.Domain.OBSERVATION
            );
            // Example: base 40 with a governor multiplier of 3 gives 120 ticks; a zero or negative
            // multiplier counts as 1, and the result never drops below 20.
            int interval = Math.max(20, baseInterval * Math.max(1, adaptive));
            // Salting with the UUID's low bits spreads players over different ticks of the same
            // interval.
            if (!AtmospherePolicy.due(now, interval, player.m_20148_().getLeastSignificantBits()))
                continue;
            evaluate(player);
        }
    }

    private static void evaluate(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        BlockPos pos = player.m_20183_();
        BlockPos skyProbe = pos.m_7494_();
        boolean exposed = level.m_45527_(skyProbe);
        if (!exposed) return;

        double threat = LocalThreatManager.get(level).getThreat(level, pos);
        double maximumThreat = ApocalypseConfig.VALUES.maxLocalThreat.get();
        InfestationStage stage = InfestationHotspotManager.stage(level, pos);
        HotspotPressureState pressure = InfestationHotspotManager.pressureState(level, pos);
        AtmospherePolicy.Profile profile =
            AtmospherePolicy.profile(threat, maximumThreat, stage, pressure);
        // CALM profiles carry no particles, so evaluation stops before any weather or random
        // checks.
        if (profile.mood() == AtmospherePolicy.Mood.CALM) return;

        boolean raining = level.m_46758_(skyProbe);
        boolean night = !level.m_46461_();
        RandomSource random = level.f_46441_;
        // One random roll above the adjusted pulse chance skips this turn, so a HOSTILE profile in
        // clear daytime emits on about 68% of due turns.
        if (random.m_188500_()
            > AtmospherePolicy.effectivePulseChance(profile, night, raining)) return;

        double scale = ApocalypseConfig.VALUES.worldAtmosphereParticleScale.get();
        int ash = AtmospherePolicy.scaledParticleCount(
            profile.ashParticles(), scale, true, raining
        );
        // At night HOSTILE and OVERRUN add one extra white-ash particle to their base; UNEASY does
        // not, so its white ash stays at zero.
        int whiteAshBase = profile.whiteAshParticles()
            + (night && profile.mood() != AtmospherePolicy.Mood.UNEASY ? 1 : 0);
        int whiteAsh = AtmospherePolicy.scaledParticleCount(
            whiteAshBase, scale, true, raining
        );
        // Both counts can round to zero with a small scale, e.g. 2*0.2*0.48 = 0.19, in which case
        // nothing is sent.
        if (ash <= 0 && whiteAsh <= 0) return;

        // The burst center is jittered up to 2 blocks on each horizontal axis and sits 2.2 to 4.0
        // blocks above the player's y.
        double x = player.m_20185_() + (random.m_188500_() - 0.5D) * 4.0D;
        double y = player.m_20186_() + 2.2D + random.m_188500_() * 1.8D;
        double z = player.m_20189_() + (random.m_188500_() - 0.5D) * 4.0D;
        double horizontal = profile.horizontalSpread();
        double vertical = profile.verticalSpread();
        if (ash > 0) {
            level.m_8624_(player, ParticleTypes.f_123783_, false, x, y, z, ash,
                horizontal, vertical, horizontal, 0.0025D);
        }
        if (whiteAsh > 0) {
            // White ash is raised 0.7 above the ash layer, spread slightly narrower and given a
            // lower speed value.
            level.m_8624_(player, ParticleTypes.f_123790_, false, x, y + 0.7D, z, whiteAsh,
                horizontal * 0.85D, vertical * 0.9D, horizontal * 0.85D, 0.0015D);
        }
    }
}

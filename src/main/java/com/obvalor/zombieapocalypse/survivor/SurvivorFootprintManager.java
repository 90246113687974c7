/*
 * Converts noise events and player presence into weighted contributions to the level's survivor
 * footprint data, which is reached through its saved-data holder. A noise counts only if the
 * emitter is a live server player who passes the harmless check, or if there is no emitter and the
 * source is an explosion or an external source. Its gain is the product of a per-source weight, a
 * clamped acoustic scale, config multipliers and a clamped caller weight. Presence adds a fixed
 * configured gain at the player's position, and neither path does anything while the footprint
 * feature is disabled.
 */
package com.obvalor.zombieapocalypse.survivor;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.core.PlayerApocalypseRules;
import com.obvalor.zombieapocalypse.noise.NoiseEvent;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class SurvivorFootprintManager {
    private SurvivorFootprintManager() {}

    /**
     * Uses a neutral strategic weight of 1.0.
     */
    public static void recordNoise(ServerLevel level, NoiseEvent event) { recordNoise(level, event, 1.0); }

    public static void recordNoise(ServerLevel level, NoiseEvent event, double strategicWeight) {
        if (!ApocalypseConfig.VALUES.survivorFootprintEnabled.get()) return;
        if (!isSurvivorEvidence(level, event)) return;
        double sourceWeight = switch (event.source()) {
            case EXPLOSION -> 6.5;
            case GUNSHOT -> 4.6;
            case SUPPRESSED_GUNSHOT -> 1.35;
            case NOISE_MAKER -> 3.6;
            case BLOCK_BREAK -> 1.2;
            case BLOCK_PLACE -> 0.7;
            case MELEE -> 0.62;
            case PLAYER_ACTIVITY -> 0.34;
            case JUMP -> 0.15;
            case FOOTSTEP -> 0.055;
            case DEBUG_COMMAND, SCREAM -> 0.0;
            case EXTERNAL -> 1.6;
        };
        // Debug command and scream noises stop here with zero weight, although isSurvivorEvidence
        // has already rejected them.
        if (sourceWeight <= 0.0) return;
        // The intensity is floored at 0.05 and the radius at 1 before the clamp to the range 0.25
        // to 2.5. For example, intensity 3 with radius 16 gives 3*4/6 = 2.0.
        double acousticScale = Math.max(0.25, Math.min(2.5, Math.max(0.05, event.intensity())
                * Math.sqrt(Math.max(1.0, event.radius())) / 6.0));
        // The configured multiplier applies only to noise-maker events, and only while
        // counter-intel is enabled.
        double counterIntel = event.source() == NoiseEvent.Source.NOISE_MAKER
                && ApocalypseConfig.VALUES.noiseMakerCounterIntelEnabled.get()
                ? ApocalypseConfig.VALUES.noiseMakerCounterIntelFootprintMultiplier.get() : 1.0;
        // A NaN or infinite weight falls back to 1.0, and a finite weight is clamped to the range
        // 0.05 to 32.
        double weight = Double.isFinite(strategicWeight) ? Math.max(0.05, Math.min(32.0, strategicWeight)) : 1.0;
        double gain = sourceWeight * acousticScale * ApocalypseConfig.VALUES.survivorFootprintNoiseGain.get()
                * counterIntel * weight;
        // Suppressed gunshots are not marked strong, even though they carry a nonzero weight.
        boolean strong = event.source() == NoiseEvent.Source.GUNSHOT
                || event.source() == NoiseEvent.Source.EXPLOSION
                || event.source() == NoiseEvent.Source.NOISE_MAKER
                || event.source() == NoiseEvent.Source.BLOCK_BREAK;
        SurvivorFootprintSavedData.get(level).add(level, event.position(), gain, strong);
    }

    public static void recordPresence(ServerPlayer player) {
        if (!ApocalypseConfig.VALUES.survivorFootprintEnabled.get()
                || !player.m_6084_() || PlayerApocalypseRules.isHarmless(player)) return;
        SurvivorFootprintSavedData.get(player.m_284548_()).add(player.m_284548_(), player.m_20183_(),
                ApocalypseConfig.VALUES.survivorFootprintPresenceGain.get(), false);
    }

    private static boolean isSurvivorEvidence(ServerLevel level, NoiseEvent event) {
        if (event.source() == NoiseEvent.Source.DEBUG_COMMAND || event.source() == NoiseEvent.Source.SCREAM)
            return false;
        // Without an emitter there is no player to check, so only explosions and external noises
        // are accepted.
        if (event.emitter() == null) return event.source() == NoiseEvent.Source.EXPLOSION
                || event.source() == NoiseEvent.Source.EXTERNAL;
        Player found = level.m_46003_(event.emitter());
        // The emitter is resolved within this same level, so an emitter the level does not return
        // here is not counted.
        return found instanceof ServerPlayer player && player.m_6084_() && !PlayerApocalypseRules.isHarmless(player);
    }
}

/*
 * Static entry point that turns gameplay events into changes to two stores: regional infestation
 * and regional activity, each gated by its own config flag. Noise is weighted by its source,
 * intensity, radius and an optional strategic weight. Player kills lower infestation but raise
 * activity, and horde passages raise both. Each infestation increase is reported to
 * EmergentWorldEventManager with the values before and after.
 */
package com.obvalor.zombieapocalypse.infestation;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.noise.NoiseEvent;
import com.obvalor.zombieapocalypse.worldevent.EmergentWorldEventManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/** Public facade for reading/updating persistent regional infestation. */
public final class RegionalInfestationManager {
    private RegionalInfestationManager() {}

    public static double get(ServerLevel level, BlockPos pos) {
        return RegionalInfestationSavedData.get(level).get(level, pos);
    }

    public static void recordNoise(ServerLevel level, NoiseEvent event) {
        recordNoise(level, event, 1.0);
    }

    /**
     * Energy is intensity times the square root of the radius (treated as at least 1) times the
     * strategic weight, which is clamped to 0.05 through 32, or 1 if non-finite. A gunshot with
     * intensity 2 and radius 16 at weight 1 has energy 8, which becomes 10 after the 1.25 source
     * weight and before the config gain.
     */
    public static void recordNoise(ServerLevel level, NoiseEvent event, double strategicWeight) {
        double sourceWeight = switch (event.source()) {
            case GUNSHOT -> 1.25;
            case EXPLOSION -> 1.80;
            case SCREAM -> 1.45;
            case MELEE -> 0.18;
            case NOISE_MAKER -> 0.72;
            case BLOCK_BREAK -> 0.32;
            case BLOCK_PLACE -> 0.18;
            case FOOTSTEP -> 0.04;
            case JUMP -> 0.18;
            case SUPPRESSED_GUNSHOT -> 0.38;
            case DEBUG_COMMAND, EXTERNAL -> 1.0;
            case PLAYER_ACTIVITY -> 0.10;
        };

        double effectiveStrategicWeight = Double.isFinite(strategicWeight)
                ? Math.max(0.05, Math.min(32.0, strategicWeight))
                : 1.0;
        double energy = Math.max(0.0, event.intensity())
                * Math.sqrt(Math.max(1.0, event.radius()))
                * effectiveStrategicWeight;

        if (ApocalypseConfig.VALUES.regionalInfestationEnabled.get()) {
            double gain = energy * sourceWeight * ApocalypseConfig.VALUES.infestationNoiseGain.get();
            // Gains below 0.01 are skipped entirely, and no event is reported for them.
            if (gain >= 0.01) {
                RegionalInfestationSavedData data = RegionalInfestationSavedData.get(level);
                // The value is read before the adjustment so that the event manager receives the
                // value as it was before this gain.
                double before = data.get(level, event.position());
                double after = data.adjust(level, event.position(), gain);
                EmergentWorldEventManager.recordFreshInfestation(level, event.position(), before, after);
            }
        }

        if (ApocalypseConfig.VALUES.hordeEcologyEnabled.get()) {
            double activityGain = energy * sourceWeight * ApocalypseConfig.VALUES.regionalActivityNoiseGain.get();
            if (activityGain >= 0.01) {
                RegionalActivitySavedData.get(level).adjust(level, event.position(), activityGain);
            }
        }
    }

    public static void recordPlayerKill(ServerLevel level, BlockPos pos) {
        if (ApocalypseConfig.VALUES.regionalInfestationEnabled.get()) {
            // The configured reduction is negated here. Activity then gains a fixed 0.20, and the
            // kill is reported whether or not either flag is on.
            RegionalInfestationSavedData.get(level).adjust(level, pos, -ApocalypseConfig.VALUES.infestationKillReduction.get());
        }
        if (ApocalypseConfig.VALUES.hordeEcologyEnabled.get()) {
            RegionalActivitySavedData.get(level).adjust(level, pos, 0.20);
        }
        EmergentWorldEventManager.recordInfectedKill(level, pos);
    }

    public static void recordHordePassage(ServerLevel level, BlockPos pos, int population) {
        // A population of zero or less changes nothing and reports nothing.
        if (population <= 0) return;
        if (ApocalypseConfig.VALUES.regionalInfestationEnabled.get()) {
            RegionalInfestationSavedData data = RegionalInfestationSavedData.get(level);
            double before = data.get(level, pos);
            // Adds 0.035 per member, reaching the 3.5 cap at 100 members. Activity adds 0.010 per
            // member, reaching its 1.5 cap at 150.
            double after = data.adjust(level, pos, Math.min(3.5, population * 0.035));
            EmergentWorldEventManager.recordFreshInfestation(level, pos, before, after);
        }
        if (ApocalypseConfig.VALUES.hordeEcologyEnabled.get()) {
            RegionalActivitySavedData.get(level).adjust(level, pos, Math.min(1.5, population * 0.010));
        }
    }
}

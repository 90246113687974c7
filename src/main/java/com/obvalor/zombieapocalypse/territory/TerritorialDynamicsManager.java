/*
 * Scores a position's territory by blending the local horde-pressure cell with regional
 * infestation, regional activity and migration-corridor pressure into a 0–100 risk, a
 * TerritoryState and an outlook word. The rest-site test, rest chance and spawn multiplier all
 * start from that snapshot. The record methods feed horde events to TerritorialPressureSavedData,
 * whose decayed scores shape later snapshots. With territorialDynamicsEnabled off, snapshots are
 * quiet, rest sites are refused and the multiplier is 1.
 */
package com.obvalor.zombieapocalypse.territory;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.director.HordeTemperament;
import com.obvalor.zombieapocalypse.infestation.RegionalActivitySavedData;
import com.obvalor.zombieapocalypse.infestation.RegionalInfestationManager;
import com.obvalor.zombieapocalypse.infestation.RegionalPopulationSavedData;
import com.obvalor.zombieapocalypse.migration.MigrationCorridorSavedData;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;

public final class TerritorialDynamicsManager {
    private TerritorialDynamicsManager() {}

    public static TerritorySnapshot snapshot(ServerLevel level, BlockPos pos) {
        if (!ApocalypseConfig.VALUES.territorialDynamicsEnabled.get()) return TerritorySnapshot.quiet();
        TerritorialPressureSavedData.Snapshot local = TerritorialPressureSavedData.get(level).snapshot(level, pos);
        double infestation = RegionalInfestationManager.get(level, pos);
        double activity = RegionalActivitySavedData.get(level).get(level, pos);
        double corridor = MigrationCorridorSavedData.get(level).snapshot(level, pos).pressure();
        double presence = local.presence();
        double depletion = local.depletion();
        // Depletion is the only negative weight, and the sum is kept in 0..100. Example:
        // infestation 50, activity 20, corridor 10, presence 30 and depletion 10 give 17 + 4.8 + 2
        // + 8.4 − 1.6 = 30.6.
        double risk = clamp(infestation * .34 + activity * .24 + corridor * .20 + presence * .28 - depletion * .16);

        TerritoryState state;
        // The first matching rule wins, so presence 62 or more with infestation 45 or more is
        // HOT_ZONE even at low risk. The example above (presence 30, corridor 10, depletion 10)
        // falls through to QUIET.
        if (risk >= 67 || (presence >= 62 && infestation >= 45)) state = TerritoryState.HOT_ZONE;
        else if (presence >= 42 && activity < 38) state = TerritoryState.STAGING;
        else if (corridor >= 48) state = TerritoryState.CORRIDOR;
        else if (depletion >= 48 && infestation < 34 && presence < 28) state = TerritoryState.DEPLETED;
        else state = TerritoryState.QUIET;

        String outlook;
        // Outlook checks risk as well as state, so a QUIET cell is "exposed" at risk 30.6,
        // "favorable" at 19 and "poor" at 50.
        if (state == TerritoryState.HOT_ZONE || risk >= 72) outlook = "dangerous";
        else if (state == TerritoryState.CORRIDOR || state == TerritoryState.STAGING || risk >= 46) outlook = "poor";
        else if (state == TerritoryState.DEPLETED || risk < 20) outlook = "favorable";
        else outlook = "exposed";
        return new TerritorySnapshot(state, risk, infestation, activity, corridor, presence, depletion,
                local.ageSinceHordeTicks(), local.restStops(), local.peakPresencePopulation(), outlook);
    }

    public static boolean suitableRestSite(ServerLevel level, BlockPos pos) {
        if (!ApocalypseConfig.VALUES.territorialDynamicsEnabled.get()) return false;
        TerritorySnapshot s = snapshot(level, pos);
        // A rest site needs some infestation (24 or more) but little activity and no heavy
        // depletion, and it must not be a hot zone.
        return s.infestation() >= 24
                && s.activity() <= 34
                && s.depletion() <= 58
                && s.state() != TerritoryState.HOT_ZONE;
    }

    public static double restChance(ServerLevel level, BlockPos pos, HordeTemperament temperament) {
        // A disabled feature also returns 0 here, because suitableRestSite checks the config
        // itself.
        if (!suitableRestSite(level, pos)) return 0;
        TerritorySnapshot s = snapshot(level, pos);
        double base = ApocalypseConfig.VALUES.hordeRestChance.get();
        double profile = switch (temperament) {
            case DORMANT -> 1.45;
            case RESTLESS -> .90;
            case PREDATORY -> .65;
            case NOMADIC -> .38;
        };
        // The site factor runs from .70 to 1.45. Infestation adds up to .55, reached at 99, and
        // depletion adds up to .20, reached at 100. Example: infestation 90 and depletion 50 give
        // .70 + .50 + .10 = 1.30, so a base of .10 with a DORMANT horde gives .10 × 1.45 × 1.30 ≈
        // .19 before the Mth.m_14008_ call with 0 and .90.
        double site = .70 + Math.min(.55, s.infestation() / 180.0) + Math.min(.20, s.depletion() / 500.0);
        return Mth.m_14008_(base * profile * site, 0, .90);
    }

    public static double spawnPressureMultiplier(ServerLevel level, BlockPos pos) {
        if (!ApocalypseConfig.VALUES.territorialDynamicsEnabled.get()) return 1;
        TerritorySnapshot s = snapshot(level, pos);
        double influence = ApocalypseConfig.VALUES.territorySpawnPressureInfluence.get();
        double desired = switch (s.state()) {
            case QUIET -> .96;
            case DEPLETED -> .70;
            case CORRIDOR -> 1.13;
            case STAGING -> 1.20;
            case HOT_ZONE -> 1.32;
        };
        // Risk shifts the state's base value by (risk − 40) / 300: risk 100 adds .20, and risk 0
        // subtracts about .133.
        desired += (s.risk() - 40.0) / 300.0;
        desired = Mth.m_14008_(desired, .60, 1.45);
        if (ApocalypseConfig.VALUES.regionalPopulationEnabled.get()) {
            double reserveRatio = RegionalPopulationSavedData.get(level).snapshot(level, pos).ratio();
            // The reserve ratio scales the value by .42 + ratio × .78, so a ratio of 1 gives 1.20
            // and a ratio of 0 gives .42, before Mth.m_14008_ with .35 and 1.20.
            desired *= Mth.m_14008_(.42 + reserveRatio * .78, .35, 1.20);
        }
        desired = Mth.m_14008_(desired, .35, 1.45);
        return Mth.m_14139_(Mth.m_14008_(influence, 0, 1), 1, desired);
    }

    public static void recordHordePresence(ServerLevel level, BlockPos pos, int population, boolean resting) {
        TerritorialPressureSavedData.get(level).recordPresence(level, pos, population, resting);
    }

    public static void recordRestStart(ServerLevel level, BlockPos pos, int population) {
        TerritorialPressureSavedData.get(level).recordRestStart(level, pos, population);
    }

    public static void recordRecruitment(ServerLevel level, BlockPos pos, int recruits) {
        TerritorialPressureSavedData.get(level).recordRecruitment(level, pos, recruits);
    }

    public static void recordDeparture(ServerLevel level, BlockPos pos, int population) {
        TerritorialPressureSavedData.get(level).recordDeparture(level, pos, population);
    }

    /**
     * NaN is not mapped to 0 here, unlike the clamp in the saved data.
     */
    private static double clamp(double value) { return Math.max(0, Math.min(100, value)); }

    public record TerritorySnapshot(TerritoryState state, double risk, double infestation, double activity,
                                    double corridor, double presence, double depletion,
                                    long ageSinceHordeTicks, int restStops, int peakPresencePopulation,
                                    String baseOutlook) {
        /**
         * The neutral snapshot has every score at 0, state QUIET, outlook "favorable" and an age
         * of Long.MAX_VALUE, matching an empty saved-data snapshot.
         */
        public static TerritorySnapshot quiet() {
            return new TerritorySnapshot(TerritoryState.QUIET, 0, 0, 0, 0, 0, 0,
                    Long.MAX_VALUE, 0, 0, "favorable");
        }
    }
}

/*
 * Turns elapsed world time into an apocalypse day, level and intensity, and writes them into the
 * shared ApocalypseSavedData on each update call. Before reading elapsed time, update first fixes
 * a missing start time and then a start time that lies in the future. Those two steps must run
 * first because the day math depends on startGameTime.
 */
package com.obvalor.zombieapocalypse.apocalypse;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.config.ConfigSafetyPolicy;
import com.obvalor.zombieapocalypse.director.InfectedPopulationTracker;

import net.minecraft.server.MinecraftServer;

public final class ApocalypseManager {
    private ApocalypseManager() {
    }

    public static ApocalypseSavedData update(MinecraftServer server) {
        ApocalypseSavedData data = ApocalypseSavedData.get(server);
        long gameTime = server.m_129783_().m_46467_();
        data.ensureStarted(gameTime);
        double speed = ApocalypseConfig.VALUES.apocalypseProgressionSpeed.get();
        data.repairClockRollback(gameTime, speed);
        // Clamped at zero so a start time still ahead of gameTime gives day 1 instead of a
        // negative day.
        long elapsed = Math.max(0L, gameTime - data.startGameTime());
        // For example, 36000 elapsed ticks at speed 1.0 give 1.5 progressed days, and floor(1.5)+1
        // makes day 2.
        double progressedDays = elapsed / 24_000.0D * speed;
        int day = Math.max(1, (int) Math.floor(progressedDays) + 1);
        // A manual level of -1 means automatic; any value from 0 up overrides the day-based
        // schedule.
        ApocalypseLevel level = data.manualLevel() >= 0
                ? ApocalypseLevel.byId(data.manualLevel())
                : automaticLevel(day);
        // For example, 1.5 progressed days at a level with id 2 gives 0.08+0.0525+0.15 = 0.2825;
        // the result is capped at 1.0.
        double intensity = Math.min(1.0D, 0.08D + progressedDays * 0.035D + level.id() * 0.075D);
        data.updateProgress(day, level, intensity, progressedDays, InfectedPopulationTracker.globalCount());
        return data;
    }

    private static ApocalypseLevel automaticLevel(int day) {
        ConfigSafetyPolicy.ProgressionDays days = ConfigSafetyPolicy.progressionDays(
                ApocalypseConfig.VALUES.levelTwoStartDay.get(),
                ApocalypseConfig.VALUES.levelThreeStartDay.get(),
                ApocalypseConfig.VALUES.levelFourStartDay.get());
        int levelFourDay = days.levelFour();
        // Beyond the level-four day, the level rises by one every highLevelDaysPerStep days, up to
        // MAX_LEVEL.
        if (day >= levelFourDay) {
            int stepDays = ApocalypseConfig.VALUES.highLevelDaysPerStep.get();
            // Math.max(1, stepDays) prevents division by zero. For example, with the level-four
            // day at 20, a step of 5 and day 31, (31-20)/5 = 2 extra levels, giving id 6 before
            // the cap.
            int extraLevels = Math.max(0, (day - levelFourDay) / Math.max(1, stepDays));
            return ApocalypseLevel.byId(Math.min(ApocalypseLevel.MAX_LEVEL, 4 + extraLevels));
        }
        if (day >= days.levelThree()) return ApocalypseLevel.APOCALYPSE;
        if (day >= days.levelTwo()) return ApocalypseLevel.COLLAPSE;
        // Day 1 is always OUTBREAK, and from day 2 the level is at least SPREADING.
        if (day >= 2) return ApocalypseLevel.SPREADING;
        return ApocalypseLevel.OUTBREAK;
    }
}

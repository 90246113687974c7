/*
 * Checks the bleeding, clotting, treatment, infection and fracture rules of WoundManager and
 * InfectionManager against a server, level and player built fresh for each test. Each test sets
 * the game time, drives the managers through tickAll or their direct calls, and reads the result
 * back from PlayerWoundData, PlayerInfectionData or the player's health. Expected values are
 * worked out from ApocalypseConfig.VALUES, so the tests follow whatever numbers are configured.
 */
package com.obvalor.zombieapocalypse.wound;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvalor.zombieapocalypse.StandInWorld;
import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.core.ApocalypseGameRules;
import com.obvalor.zombieapocalypse.infection.ExposureType;
import com.obvalor.zombieapocalypse.infection.InfectionManager;
import com.obvalor.zombieapocalypse.infection.InfectionStage;
import com.obvalor.zombieapocalypse.infection.PlayerInfectionData;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WoundRulesTest {
    /**
     * Game time every test starts from; each deadline below is an offset from it.
     */
    private static final long START = 2_000L;

    @TempDir
    Path dir;
    private MinecraftServer server;
    private ServerLevel level;
    private ServerPlayer player;

    /**
     * JUnit gives each test its own temporary directory and reruns this method, so no wound or
     * infection data carries over between tests.
     */
    @BeforeEach
    void openWorld() {
        server = StandInWorld.server(dir);
        level = server.m_129783_();
        level.setGameTime(START);
        player = StandInWorld.player(server, "Wounded");
    }

    @Test
    void bleedingHurtsOnlyOnceItsIntervalHasPassed() {
        WoundManager.setBleedingForTest(player, 2);
        // The config gives seconds; times 20 turns them into game ticks, e.g. 5 seconds becomes
        // 100 ticks.
        long interval = ApocalypseConfig.VALUES.bleedingDamageIntervalSeconds.get() * 20L;
        float full = player.m_21223_();

        // One tick before the interval has passed health must be unchanged, while at exactly START
        // + interval the damage lands, so the boundary is inclusive.
        level.setGameTime(START + interval - 1L);
        WoundManager.tickAll(server);
        assertEquals(full, player.m_21223_(), 1.0E-6F);

        level.setGameTime(START + interval);
        WoundManager.tickAll(server);
        // Damage is the per-severity amount times the severity of 2 set above, e.g. 0.5 per level
        // takes 1.0 off full health.
        float expected = full - ApocalypseConfig.VALUES.bleedingDamagePerSeverity.get().floatValue() * 2.0F;
        assertEquals(expected, player.m_21223_(), 1.0E-4F);
    }

    @Test
    void naturalClottingLowersBleedingOneStepAndReschedules() {
        WoundManager.setBleedingForTest(player, 3);
        // The first clot deadline is read back from the data, so the test holds however
        // setBleedingForTest schedules it.
        long due = PlayerWoundData.read(player).nextClotGameTime();
        level.setGameTime(due);

        WoundManager.tickAll(server);

        PlayerWoundData data = PlayerWoundData.read(player);
        assertEquals(2, data.bleedingSeverity());
        long base = ApocalypseConfig.VALUES.clottingSecondsPerSeverity.get() * 20L;
        // After a clot the next deadline is the old one plus the per-severity clot time in ticks
        // times 1.35, truncated; e.g. 30 seconds is 600 ticks, so 810 ticks later.
        assertEquals(due + (long) (base * 1.35D), data.nextClotGameTime());
    }

    @Test
    void aFallThatOpensNoCutLeavesAnOpenLacerationAsItWas() {
        WoundManager.setTraumaForTest(player, "laceration", 2);
        long until = PlayerWoundData.read(player).lacerationUntilGameTime();

        WoundManager.processImpactTrauma(player, 2.0F, false, true);

        assertEquals(until, PlayerWoundData.read(player).lacerationUntilGameTime());
    }

    @Test
    void gauzeStopsOneLevelAndABandageTheConfiguredLevels() {
        WoundManager.setBleedingForTest(player, 3);
        // Gauze takes exactly one level, 3 to 2, while a bandage takes bandageSeverityReduction
        // levels, floored at zero as the Math.max in the expectation shows.
        assertTrue(WoundManager.applyGauze(player));
        assertEquals(2, PlayerWoundData.read(player).bleedingSeverity());

        WoundManager.setBleedingForTest(player, 3);
        assertTrue(WoundManager.applyBandage(player));
        int expected = Math.max(0, 3 - ApocalypseConfig.VALUES.bandageSeverityReduction.get());
        assertEquals(expected, PlayerWoundData.read(player).bleedingSeverity());
    }

    @Test
    void immunityBlocksInfectionAndAntisepticOnlyLowersIt() {
        // The untreated chance is taken before any treatment is saved and is the baseline for all
        // three checks below.
        double untreated = InfectionManager.infectionChance(player, null, ExposureType.SCRATCH);
        PlayerWoundData data = PlayerWoundData.read(player);
        data.setAntisepticUntilGameTime(START + 100L);
        data.save(player);
        assertEquals(untreated * ApocalypseConfig.VALUES.antisepticInfectionChanceMultiplier.get(),
                InfectionManager.infectionChance(player, null, ExposureType.SCRATCH), 1.0E-9);

        // With immunity and antiseptic both active the chance is zero, so immunity overrides the
        // antiseptic's reduction.
        data.setInfectionImmunityUntilGameTime(START + 100L);
        data.save(player);
        assertEquals(0.0D, InfectionManager.infectionChance(player, null, ExposureType.SCRATCH), 1.0E-12);

        // At START + 100 both end times are reached and the chance is back to the untreated value,
        // so an end time has lapsed on its own tick.
        level.setGameTime(START + 100L);
        assertEquals(untreated, InfectionManager.infectionChance(player, null, ExposureType.SCRATCH), 1.0E-9);
    }

    @Test
    void antibioticsSlowTheInfectionClock() {
        InfectionManager.setStage(player, InfectionStage.STAGE_1, false);
        PlayerWoundData data = PlayerWoundData.read(player);
        data.setAntibioticsUntilGameTime(START + 10_000L);
        data.save(player);

        // 200 ticks pass with antibiotics active, so progress should be 200 times
        // antibioticsProgressionMultiplier, e.g. 100 ticks for a multiplier of 0.5.
        level.setGameTime(START + 200L);
        InfectionManager.tickAll(server);

        assertEquals(200.0D * ApocalypseConfig.VALUES.antibioticsProgressionMultiplier.get(),
                PlayerInfectionData.read(player).stageProgressTicks(), 1.0E-6);
    }

    @Test
    void splintAndPainkillersEachTakeALevelOffTheFracturePenalty() {
        WoundManager.setTraumaForTest(player, "fracture", 3);
        PlayerWoundData data = PlayerWoundData.read(player);
        int splint = ApocalypseConfig.VALUES.splintPenaltyReduction.get();
        int pain = ApocalypseConfig.VALUES.painkillerPenaltyReduction.get();
        // Severity 3 with no splint and no painkillers counts in full.
        assertEquals(3, WoundManager.effectiveFractureSeverity(data, START));

        data.setFractureSplinted(true);
        assertEquals(Math.max(0, 3 - splint), WoundManager.effectiveFractureSeverity(data, START));

        // Pain relief stacks with the splint while active; at START + 50 it has lapsed and only
        // the splint's reduction remains, e.g. with 1 each the result goes 1 then 2.
        data.setPainReliefUntilGameTime(START + 50L);
        assertEquals(Math.max(0, 3 - splint - pain), WoundManager.effectiveFractureSeverity(data, START));
        assertEquals(Math.max(0, 3 - splint), WoundManager.effectiveFractureSeverity(data, START + 50L));
    }

    @Test
    void turningInjuriesOffLeavesNoWoundsBehind() {
        WoundManager.setBleedingForTest(player, 2);
        WoundManager.setTraumaForTest(player, "deep_wound", 2);

        // Turning the injuries game rule off and ticking once must remove the player's wound data
        // entirely, and reading it back afterwards gives zero bleeding.
        server.m_129900_().getRule(ApocalypseGameRules.ENABLE_INJURIES_MEDICINE).set(false);
        WoundManager.tickAll(server);

        assertFalse(PlayerWoundData.hasData(player));
        assertEquals(0, PlayerWoundData.read(player).bleedingSeverity());
    }
}

/*
 * Infection and wound test commands for a single target player. Each handler reads or sets state
 * through PlayerInfectionData, InfectionManager and WoundManager, then replies; invalid input or
 * an already infected player gets an error reply and result 0. Handlers that change state pass
 * true as the second feedback argument, read-only ones pass false.
 */
package com.obvalor.zombieapocalypse.command;

import com.obvalor.zombieapocalypse.infection.ExposureType;
import com.obvalor.zombieapocalypse.infection.InfectionManager;
import com.obvalor.zombieapocalypse.infection.InfectionStage;
import com.obvalor.zombieapocalypse.infection.PlayerInfectionData;
import com.obvalor.zombieapocalypse.wound.WoundManager;

import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

final class HealthCommandHandlers
{
    private HealthCommandHandlers()
    {
    }

    /**
     * The command result is the current stage's id rather than 1, so the numeric result carries
     * the stage.
     */
    static int infectionGet(CommandSourceStack source, ServerPlayer player)
    {
        InfectionStage stage = PlayerInfectionData.read(player).stage();
        source.m_288197_(() -> Component.m_237113_(player.m_36316_().getName() + ": " + InfectionManager.status(player)), false);
        return stage.id();
    }

    static int infectionRoll(CommandSourceStack source, ServerPlayer player)
    {
        // Rolls only from STAGE_0, so the roll tests a fresh infection rather than an existing
        // stage.
        if (PlayerInfectionData.read(player).stage() != InfectionStage.STAGE_0) {
            source.m_81352_(Component.m_237113_("The player is already infected. Use infection set ... STAGE_0 before testing."));
            return 0;
        }
        // The chance is read before tryInfect runs, so it comes from the pre-roll state; 0.125 is
        // shown as 12.5%.
        double chance = InfectionManager.infectionChance(player, null);
        boolean success = InfectionManager.tryInfect(player, null);
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                "Scratch roll for %s: %s (%.1f%% chance).", player.m_36316_().getName(),
                success ? "INFECTED" : "not infected", chance * 100.0D)), false);
        return success ? 1 : 0;
    }

    /**
     * The exposure name is matched case-insensitively, so bite and BITE both work; an unknown name
     * gets an error and 0 before the stage check runs.
     */
    static int infectionExpose(CommandSourceStack source, ServerPlayer player, String raw)
    {
        ExposureType exposure;
        try {
            exposure = ExposureType.valueOf(raw.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException exception) {
            source.m_81352_(Component.m_237113_("Invalid type. Use SCRATCH, BITE, or DEEP_BITE."));
            return 0;
        }
        if (PlayerInfectionData.read(player).stage() != InfectionStage.STAGE_0) {
            source.m_81352_(Component.m_237113_("The player is already infected. Cure/reset them before this test."));
            return 0;
        }
        // The exposure is recorded on the wound state first, and the chance and the roll then take
        // that same exposure.
        WoundManager.setExposureForTest(player, exposure);
        double chance = InfectionManager.infectionChance(player, null, exposure);
        boolean success = InfectionManager.tryInfect(player, null, exposure);
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                "Exposure %s on %s: %s (%.1f%% chance).", exposure.name(), player.m_36316_().getName(),
                success ? "INFECTED" : "not infected", chance * 100.0D)), false);
        return success ? 1 : 0;
    }

    /**
     * Resets the player to STAGE_0 first, so the armed hit starts from an uninfected state, then
     * arms the next infected hit.
     */
    static int infectionTestHit(CommandSourceStack source, ServerPlayer player)
    {
        InfectionManager.setStage(player, InfectionStage.STAGE_0, false);
        InfectionManager.forceNextInfectedHit(player);
        source.m_288197_(() -> Component.m_237113_("The next confirmed infected hit on " + player.m_36316_().getName()
                + " will cause STAGE_1. Use this to test the real attack path."), false);
        return 1;
    }

    /**
     * Clears both the stage and any forced test armed earlier, so a pending infectionTestHit does
     * not outlast the cure.
     */
    static int infectionCure(CommandSourceStack source, ServerPlayer player)
    {
        InfectionManager.setStage(player, InfectionStage.STAGE_0, false);
        InfectionManager.clearForcedTest(player);
        source.m_288197_(() -> Component.m_237113_("Infection for " + player.m_36316_().getName()
                + " cured/reset. Survival also has an antiviral for stage regression."), true);
        return 1;
    }

    static int infectionFatalTest(CommandSourceStack source, ServerPlayer player)
    {
        source.m_288197_(() -> Component.m_237113_("Forcing the real terminal infection path on "
                + player.m_36316_().getName() + ". Death should spawn the former player as an infected."), true);
        InfectionManager.forceFatalForTest(player);
        return 1;
    }

    /**
     * Stage names are matched case-insensitively. The catch also covers setStage and the reply, so
     * an IllegalArgumentException from either is reported as an invalid stage. Unlike the resets,
     * setStage gets true here.
     */
    static int infectionSet(CommandSourceStack source, ServerPlayer player, String raw)
    {
        try {
            InfectionStage stage = InfectionStage.valueOf(raw.toUpperCase(Locale.ROOT));
            InfectionManager.setStage(player, stage, true);
            source.m_288197_(() -> Component.m_237113_("Infection for " + player.m_36316_().getName()
                    + " set to " + stage.name() + "."), true);
            return 1;
        } catch (IllegalArgumentException exception) {
            source.m_81352_(Component.m_237113_("Invalid stage. Use STAGE_0, STAGE_1, STAGE_2, or STAGE_3."));
            return 0;
        }
    }

    static int woundsGet(CommandSourceStack source, ServerPlayer player)
    {
        source.m_288197_(() -> Component.m_237113_(player.m_36316_().getName() + ": " + WoundManager.status(player)), false);
        return 1;
    }

    /**
     * Severity is passed to WoundManager unchanged; no range check happens here.
     */
    static int woundsBleed(CommandSourceStack source, ServerPlayer player, int severity)
    {
        WoundManager.setBleedingForTest(player, severity);
        source.m_288197_(() -> Component.m_237113_("Bleeding for " + player.m_36316_().getName()
                + " set to severity " + severity + "."), true);
        return 1;
    }

    /**
     * The type is validated inside setTraumaForTest: an IllegalArgumentException from it becomes
     * the invalid-type reply, and the success message upper-cases the type as typed.
     */
    static int woundsTrauma(CommandSourceStack source, ServerPlayer player, String type, int severity)
    {
        try {
            WoundManager.setTraumaForTest(player, type, severity);
            source.m_288197_(() -> Component.m_237113_("Trauma " + type.toUpperCase(Locale.ROOT) + " for "
                    + player.m_36316_().getName() + " set to severity " + severity + "."), true);
            return 1;
        } catch (IllegalArgumentException exception) {
            source.m_81352_(Component.m_237113_("Invalid trauma type. Use LACERATION, DEEP_WOUND, FRACTURE, or SHOCK."));
            return 0;
        }
    }

    /**
     * Clears persistent wounds only; the infection stage is left as it is.
     */
    static int woundsClear(CommandSourceStack source, ServerPlayer player)
    {
        WoundManager.clear(player);
        source.m_288197_(() -> Component.m_237113_("Persistent wounds for " + player.m_36316_().getName() + " were cleared."), true);
        return 1;
    }
}

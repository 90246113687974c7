/*
 * Gathers into one call the per-player forget and clear hooks of the weapon integrations, scent,
 * infestation hotspots, field signs, horde atmosphere, HUD sync, world feedback, world events and
 * the director. A null player makes the call do nothing, and a null level only skips the combat
 * signature flush.
 */
package com.obvalor.zombieapocalypse.multiplayer;

import com.obvalor.zombieapocalypse.combat.signature.CombatSignatureManager;
import com.obvalor.zombieapocalypse.director.ZombieDirector;
import com.obvalor.zombieapocalypse.feedback.WorldFeedbackBus;
import com.obvalor.zombieapocalypse.infestation.InfestationHotspotManager;
import com.obvalor.zombieapocalypse.integration.gunfireoverhaul.GunfireOverhaulIntegration;
import com.obvalor.zombieapocalypse.integration.lrtactical.LrTacticalIntegration;
import com.obvalor.zombieapocalypse.integration.tacz.TaczIntegration;
import com.obvalor.zombieapocalypse.migration.MigrationFieldManager;
import com.obvalor.zombieapocalypse.network.HudSyncManager;
import com.obvalor.zombieapocalypse.scent.ScentManager;
import com.obvalor.zombieapocalypse.sound.HordeAtmosphereManager;
import com.obvalor.zombieapocalypse.worldevent.EmergentWorldEventManager;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Single cleanup call for a player's short-lived server-side state across all
 * subsystems. Pending combat signature state is flushed when a level is given.
 */
public final class MultiplayerSessionManager {
    private MultiplayerSessionManager() {
    }

    public static void clearTransient(ServerPlayer player, ServerLevel combatSignatureLevel) {
        if (player == null) {
            return;
        }
        UUID id = player.m_20148_();
        if (combatSignatureLevel != null) {
            // The flush runs before any other subsystem forgets the player; callers passing no
            // level leave that shooter's pending combat signature state unflushed.
            CombatSignatureManager.flushShooter(combatSignatureLevel, id);
        }
        LrTacticalIntegration.bridge().clearTransientMeleeState(id);
        TaczIntegration.forgetShooter(id);
        GunfireOverhaulIntegration.bridge().forget(id);
        ScentManager.forgetPlayer(id);
        InfestationHotspotManager.forgetPlayer(id);
        // Dropping the cooldown and last region makes a returning player's first tick count as a
        // region change.
        MigrationFieldManager.clearPlayer(id);
        HordeAtmosphereManager.forget(player);
        HudSyncManager.forget(player);
        WorldFeedbackBus.forget(id);
        EmergentWorldEventManager.forgetPlayer(id);
        // The director is looked up through the server reached from the player's current level.
        ZombieDirector.get(player.m_284548_().m_7654_()).forgetPlayer(id);
    }
}

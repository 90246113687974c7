/*
 * Decides whether a player may command a survivor and applies player commands to that NPC or to
 * its loaded squad. Authority requires the master switch plus an ALLIED relation, taken from the
 * player's reputation with the NPC's faction, and no provocation by that player. Each command
 * except release goes through apply. apply picks the targets, claims each NPC for the player and
 * runs an action on its HumanAllyController. The affected and skipped NPCs are counted in a
 * CommandResult.
 */
package com.obvalor.zombieapocalypse.human.ally;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.human.faction.FactionRelation;
import com.obvalor.zombieapocalypse.human.faction.HumanFactionService;
import com.obvalor.zombieapocalypse.human.faction.HumanReputationSavedData;
import com.obvalor.zombieapocalypse.human.squad.HumanSquadService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Rules for player command eligibility and targeting.
 */
public final class HumanAllyService {
    /** Master switch for player ally commands. */
    private static final boolean PLAYER_COMMANDS_AVAILABLE = false;

    /**
     * Static-only holder that is never instantiated.
     */
    private HumanAllyService() {
    }

    public static boolean playerCommandsAvailable() {
        return PLAYER_COMMANDS_AVAILABLE;
    }

    public static boolean commandable(ServerPlayer player, HumanNpcEntity npc) {
        return PLAYER_COMMANDS_AVAILABLE && hasAlliedAuthority(player, npc);
    }

    /**
     * Provocation is checked before reputation, so a provoking player is refused whatever their
     * standing. Unlike commandable, this method does not consult the master switch.
     */
    public static boolean hasAlliedAuthority(ServerPlayer player, HumanNpcEntity npc) {
        if (player == null || npc == null || npc.isProvokedBy(player.m_20148_())) return false;
        int value = HumanReputationSavedData.get(player.m_20194_())
                .get(player.m_20148_(), HumanFactionService.factionId(npc));
        return HumanFactionService.playerRelation(value) == FactionRelation.ALLIED;
    }

    /**
     * Raw reputation with the NPC's faction, or 0 for null arguments.
     */
    public static int commandReputation(ServerPlayer player, HumanNpcEntity npc) {
        if (player == null || npc == null) return 0;
        return HumanReputationSavedData.get(player.m_20194_())
                .get(player.m_20148_(), HumanFactionService.factionId(npc));
    }

    public static FactionRelation commandRelation(ServerPlayer player, HumanNpcEntity npc) {
        return HumanFactionService.playerRelation(commandReputation(player, npc));
    }

    /**
     * Counts live NPCs commanded by this player across every loaded level by scanning all loaded
     * entities on each call.
     */
    public static int loadedFollowerCount(ServerPlayer player) {
        if (player == null) return 0;
        int count = 0;
        UUID id = player.m_20148_();
        for (ServerLevel level : player.m_20194_().m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                if (entity instanceof HumanNpcEntity human && human.m_6084_()
                        && id.equals(human.allyController().commanderId())) count++;
            }
        }
        return count;
    }

    /**
     * Every target gets the same order and anchor, and each NPC's social controller acknowledges
     * the order on its own.
     */
    public static CommandResult order(ServerPlayer player, HumanNpcEntity seed, boolean squad,
                                      AllyOrder order, BlockPos anchor) {
        return apply(player, seed, squad, npc -> {
            npc.allyController().setOrder(npc, order, anchor);
            npc.socialController().acknowledgeOrder(npc, order);
            return true;
        }, "order " + order.name().toLowerCase());
    }

    public static CommandResult firePolicy(ServerPlayer player, HumanNpcEntity seed, boolean squad,
                                           AllyFirePolicy policy) {
        return apply(player, seed, squad, npc -> {
            npc.allyController().setFirePolicy(npc, policy);
            npc.socialController().acknowledgeFirePolicy(npc, policy);
            return true;
        }, policy == AllyFirePolicy.HOLD_FIRE ? "hold fire" : "fire at will");
    }

    public static CommandResult regroup(ServerPlayer player, HumanNpcEntity seed, boolean squad) {
        return apply(player, seed, squad, npc -> {
            npc.allyController().requestRegroup(npc);
            npc.socialController().acknowledgeRegroup(npc);
            return true;
        }, "regroup");
    }

    /**
     * addPatrolPoint returns false for a full route or a point that is too close, which counts
     * that NPC as skipped.
     */
    public static CommandResult patrolAdd(ServerPlayer player, HumanNpcEntity seed, boolean squad, BlockPos point) {
        return apply(player, seed, squad, npc -> npc.allyController().addPatrolPoint(point), "patrol point");
    }

    /**
     * The order is acknowledged only when the patrol actually starts, which needs at least two
     * points.
     */
    public static CommandResult patrolStart(ServerPlayer player, HumanNpcEntity seed, boolean squad) {
        return apply(player, seed, squad, npc -> {
            boolean started = npc.allyController().startPatrol(npc);
            if (started) npc.socialController().acknowledgeOrder(npc, AllyOrder.PATROL);
            return started;
        }, "patrol start");
    }

    public static CommandResult patrolClear(ServerPlayer player, HumanNpcEntity seed, boolean squad) {
        return apply(player, seed, squad, npc -> {
            npc.allyController().clearPatrol(npc);
            return true;
        }, "patrol clear");
    }

    /**
     * Release bypasses apply and commandable and only requires the player to be the current
     * commander. NPCs commanded by someone else or by no one are skipped.
     */
    public static CommandResult release(ServerPlayer player, HumanNpcEntity seed, boolean squad) {
        List<HumanNpcEntity> targets = targets(seed, squad);
        int affected = 0;
        int skipped = 0;
        for (HumanNpcEntity npc : targets) {
            UUID commander = npc.allyController().commanderId();
            if (commander == null || !commander.equals(player.m_20148_())) {
                skipped++;
                continue;
            }
            npc.allyController().release(npc, "released by commander");
            affected++;
        }
        return new CommandResult(affected, skipped, "release");
    }

    /**
     * For each target, the NPC is skipped when the player lacks authority or another player holds
     * the claim; otherwise it is claimed before the action runs. If the action fails on an NPC
     * that had no commander before, the fresh claim is undone so a failed command does not leave
     * the NPC following the player. An NPC already under this player keeps its claim.
     */
    private static CommandResult apply(ServerPlayer player, HumanNpcEntity seed, boolean squad,
                                       CommandAction action, String detail) {
        if (seed == null) return new CommandResult(0, 0, "no NPC");
        List<HumanNpcEntity> targets = targets(seed, squad);
        int affected = 0;
        int skipped = 0;
        for (HumanNpcEntity npc : targets) {
            UUID previousCommander = npc.allyController().commanderId();
            if (!commandable(player, npc) || !npc.allyController().claim(npc, player)) {
                skipped++;
                continue;
            }
            if (action.apply(npc)) {
                affected++;
            } else {
                if (previousCommander == null) npc.allyController().release(npc, "command action failed");
                skipped++;
            }
        }
        return new CommandResult(affected, skipped, detail);
    }

    /**
     * Squad commands need the squad flag, config permission and squad membership. An empty list of
     * loaded members falls back to the seed alone.
     */
    private static List<HumanNpcEntity> targets(HumanNpcEntity seed, boolean squad) {
        if (!squad || !ApocalypseConfig.VALUES.humanAllyAllowSquadCommands.get() || !seed.inSquad()) {
            return List.of(seed);
        }
        List<HumanNpcEntity> loaded = HumanSquadService.loadedAllMembers(seed);
        return loaded.isEmpty() ? List.of(seed) : new ArrayList<>(loaded);
    }

    @FunctionalInterface
    private interface CommandAction {
        boolean apply(HumanNpcEntity npc);
    }

    /**
     * success means at least one NPC was affected, however many were skipped.
     */
    public record CommandResult(int affected, int skipped, String detail) {
        public boolean success() {
            return affected > 0;
        }
    }
}

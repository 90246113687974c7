// Stand-in for the host's net.minecraft.server.players.PlayerList: a plain stand-in, not the real class.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    private final int maxPlayers;

    public PlayerList(int maxPlayers) {
        this.maxPlayers = maxPlayers;
    }

    public synchronized List<ServerPlayer> m_11314_() {
        // Hands out a snapshot copy, unlike Minecraft, which returns its live player list.
        return List.copyOf(players);
    }

    @Nullable
    public synchronized ServerPlayer m_11259_(@Nullable UUID id) {
        if (id == null) return null;
        for (ServerPlayer player : players) if (id.equals(player.m_20148_())) return player;
        return null;
    }

    public synchronized int m_11309_() {
        return players.size();
    }

    public int getMaxPlayers() {
        return maxPlayers;
    }

    // Plain login/logout bookkeeping for the launcher.
    public synchronized void addPlayer(ServerPlayer player) {
        if (!players.contains(player)) players.add(player);
    }

    public synchronized void removePlayer(ServerPlayer player) {
        players.remove(player);
    }
}

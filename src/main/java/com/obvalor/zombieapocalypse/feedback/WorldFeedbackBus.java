package com.obvalor.zombieapocalypse.feedback;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side admission control for short-lived player action-bar feedback.
 *
 * <p>Every signal shares the same quiet period. A higher-priority signal may
 * preempt a lower one at any time; a signal of equal or lower priority must
 * wait until the quiet period has passed.</p>
 */
public final class WorldFeedbackBus {
    /**
     * One quiet window shared by all signal kinds, not one per kind.
     */
    private static final long SHARED_QUIET_TICKS = 80L;
    /**
     * Keyed by player UUID; entries stay until forget or clearAll is called.
     */
    private static final Map<UUID, SignalState> LAST_SIGNAL = new HashMap<>();

    private WorldFeedbackBus() {
    }

    /**
     * Returns true only when the message was actually sent. At equal priority, a second message
     * within 80 ticks is dropped; a strictly higher priority gets through at once.
     */
    public static boolean actionBar(ServerPlayer player, Component message, int priority) {
        if (player == null || message == null) return false;
        long now = player.m_284548_().m_46467_();
        SignalState previous = LAST_SIGNAL.get(player.m_20148_());
        // State recorded at a game time well ahead of now is stale (e.g. the clock went back).
        if (previous != null && previous.gameTime() > now + SHARED_QUIET_TICKS) {
            LAST_SIGNAL.remove(player.m_20148_());
            previous = null;
        }
        if (previous != null && now - previous.gameTime() < SHARED_QUIET_TICKS && priority <= previous.priority()) {
            return false;
        }
        player.m_5661_(message, true);
        // The new state restarts the quiet window and raises or lowers the priority bar to this
        // message's priority.
        LAST_SIGNAL.put(player.m_20148_(), new SignalState(now, priority));
        return true;
    }

    public static void forget(UUID playerId) {
        if (playerId != null) LAST_SIGNAL.remove(playerId);
    }

    public static void clearAll() {
        LAST_SIGNAL.clear();
    }

    private record SignalState(long gameTime, int priority) {
    }
}

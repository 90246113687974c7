/*
 * Records which discovery topics a player has seen in a compound stored under the player's
 * persistent data. Each read parses the stored id list into a new EnumSet. Each new mark rewrites
 * the whole compound with a version number and the ids. copy carries the compound from one player
 * instance to another.
 */
package com.obvalor.zombieapocalypse.discovery;

import java.util.EnumSet;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerPlayer;

/**
 * Stores mechanics discovery state in the player's persistent data. The data is
 * small, versioned and can be copied from one player instance to another.
 */
public final class PlayerDiscoveryData {

    private static final String ROOT_KEY = "zombieapocalypse:discoveries";
    private static final String SEEN_KEY = "Seen";
    private static final String VERSION_KEY = "Version";
    /**
     * Written on every save; readSeen never checks it.
     */
    private static final int VERSION = 1;

    private PlayerDiscoveryData() {
    }

    public static boolean hasSeen(ServerPlayer player, DiscoveryTopic topic) {
        if (player == null || topic == null) {
            return false;
        }
        // Parses the stored list on every call instead of caching it.
        return readSeen(player).contains(topic);
    }

    public static EnumSet<DiscoveryTopic> readSeen(ServerPlayer player) {
        EnumSet<DiscoveryTopic> seen = EnumSet.noneOf(DiscoveryTopic.class);
        if (player == null) {
            return seen;
        }

        CompoundTag root = player.getPersistentData().m_128469_(ROOT_KEY);
        // 8 is the string tag type
        ListTag list = root.m_128437_(SEEN_KEY, 8);
        for (int index = 0; index < list.size(); index++) {
            // Ids that match no current topic are skipped instead of causing a failure.
            DiscoveryTopic topic = DiscoveryTopic.byId(list.m_128778_(index));
            if (topic != null) {
                seen.add(topic);
            }
        }
        return seen;
    }

    public static void markSeen(ServerPlayer player, DiscoveryTopic topic) {
        if (player == null || topic == null) {
            return;
        }

        EnumSet<DiscoveryTopic> seen = readSeen(player);
        // EnumSet.add returns false when the topic is already present, so marking a topic twice
        // writes nothing.
        if (!seen.add(topic)) {
            return;
        }
        save(player, seen);
    }

    private static void save(ServerPlayer player, EnumSet<DiscoveryTopic> seen) {
        // Built from scratch, so the stored compound ends up holding only Version and Seen.
        CompoundTag root = new CompoundTag();
        root.m_128405_(VERSION_KEY, VERSION);

        ListTag list = new ListTag();
        // Ids are written in enum declaration order.
        for (DiscoveryTopic topic : DiscoveryTopic.values()) {
            if (seen.contains(topic)) {
                list.add(StringTag.m_129297_(topic.id()));
            }
        }
        root.m_128365_(SEEN_KEY, list);
        player.getPersistentData().m_128365_(ROOT_KEY, root);
    }

    public static void copy(ServerPlayer original, ServerPlayer replacement) {
        if (original == null || replacement == null) {
            return;
        }

        // 10 is the compound tag type
        if (original.getPersistentData().m_128425_(ROOT_KEY, 10)) {
            // The compound is transferred only when the original holds one; otherwise the
            // replacement keeps what it already has.
            replacement.getPersistentData().m_128365_(ROOT_KEY, original.getPersistentData().m_128469_(ROOT_KEY).m_6426_());
        }
    }
}

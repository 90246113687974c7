/*
 * Stores a reputation score per player UUID and faction id, clamped to -100..100. Alongside it, it
 * records the tick of the player's last murder against that faction and a tick until which the
 * faction stays wary, and writes all of this as saved data. get(server) obtains the instance and
 * refreshes currentGameTick from m_46467_. Every time comparison in recordMurder, isWary and
 * recoverDue uses that stored tick. Reads through get and isWary first run recoverDue, and a
 * missing score falls back to the faction's default reputation.
 */
package com.obvalor.zombieapocalypse.human.faction;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class HumanReputationSavedData extends SavedData {
    private static final String DATA_NAME = "zombieapocalypse_human_reputation";

    private static final long FORGIVENESS_TICKS = 480_000L;
    private static final long WARINESS_TICKS = 720_000L;
    private final Map<UUID, Map<ResourceLocation, Integer>> values = new HashMap<>();
    private final Map<UUID, Map<ResourceLocation, Long>> seriousOffenses = new HashMap<>();
    private final Map<UUID, Map<ResourceLocation, Long>> waryUntil = new HashMap<>();
    /**
     * This tick is not saved. Until get(server) sets it, an instance made only by load sees tick
     * 0.
     */
    private long currentGameTick;

    public static HumanReputationSavedData get(MinecraftServer server) {
        HumanReputationSavedData data = server.m_129783_().m_8895_().m_164861_(
                HumanReputationSavedData::load, HumanReputationSavedData::new, DATA_NAME);
        data.currentGameTick = server.m_129783_().m_46467_();
        return data;
    }

    /**
     * Entries without a Player UUID, or whose faction Id fails to parse, are skipped. Stored
     * values are clamped on read.
     */
    public static HumanReputationSavedData load(CompoundTag tag) {
        HumanReputationSavedData data = new HumanReputationSavedData();
        // 10 = compound tag type, 4 = long tag type
        ListTag players = tag.m_128437_("Players", 10);
        for (int i = 0; i < players.size(); i++) {
            CompoundTag playerTag = players.m_128728_(i);
            if (!playerTag.m_128403_("Player")) continue;
            UUID player = playerTag.m_128342_("Player");
            Map<ResourceLocation, Integer> map = new HashMap<>();
            ListTag factions = playerTag.m_128437_("Factions", 10);
            for (int j = 0; j < factions.size(); j++) {
                CompoundTag factionTag = factions.m_128728_(j);
                ResourceLocation id = ResourceLocation.m_135820_(factionTag.m_128461_("Id"));
                if (id != null) {
                    map.put(id, clamp(factionTag.m_128451_("Value")));
                    if (factionTag.m_128425_("LastMurder", 4)) {
                        data.seriousOffenses.computeIfAbsent(player, ignored -> new HashMap<>())
                                .put(id, factionTag.m_128454_("LastMurder"));
                    }
                    if (factionTag.m_128425_("WaryUntil", 4)) {
                        data.waryUntil.computeIfAbsent(player, ignored -> new HashMap<>())
                                .put(id, factionTag.m_128454_("WaryUntil"));
                    }
                }
            }
            // A player with no parseable factions gets no score map. Offense and wariness times
            // already copied for that player stay in memory only.
            if (!map.isEmpty()) data.values.put(player, map);
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag players = new ListTag();
        for (Map.Entry<UUID, Map<ResourceLocation, Integer>> player : values.entrySet()) {
            CompoundTag playerTag = new CompoundTag();
            playerTag.m_128362_("Player", player.getKey());
            ListTag factions = new ListTag();
            for (Map.Entry<ResourceLocation, Integer> faction : player.getValue().entrySet()) {
                CompoundTag factionTag = new CompoundTag();
                factionTag.m_128359_("Id", faction.getKey().toString());
                factionTag.m_128405_("Value", clamp(faction.getValue()));
                Long last = seriousOffenses.getOrDefault(player.getKey(), Map.of()).get(faction.getKey());
                Long wary = waryUntil.getOrDefault(player.getKey(), Map.of()).get(faction.getKey());
                if (last != null) factionTag.m_128356_("LastMurder", last);
                if (wary != null) factionTag.m_128356_("WaryUntil", wary);
                factions.add(factionTag);
            }
            playerTag.m_128365_("Factions", factions);
            players.add(playerTag);
        }
        tag.m_128365_("Players", players);
        tag.m_128405_("DataVersion", 2);
        return tag;
    }

    /**
     * Runs recoverDue first, so a forgiven offense already shows as the restored value. An
     * unstored faction returns its default reputation without storing it.
     */
    public int get(UUID player, ResourceLocation faction) {
        recoverDue(player, faction);
        Map<ResourceLocation, Integer> map = values.get(player);
        if (map != null && map.containsKey(faction)) return clamp(map.get(faction));
        return HumanFactionManager.defaultPlayerReputation(faction);
    }

    public int recordMurder(UUID player, ResourceLocation faction, int penalty) {
        // Math.min(-1, penalty) forces a drop of at least one point. A penalty of 0 still
        // subtracts 1, while -45 subtracts 45.
        int result = adjust(player, faction, Math.min(-1, penalty));
        seriousOffenses.computeIfAbsent(player, ignored -> new HashMap<>()).put(faction, currentGameTick);
        waryUntil.computeIfAbsent(player, ignored -> new HashMap<>())
                .put(faction, currentGameTick + WARINESS_TICKS);
        m_77762_();
        return result;
    }

    /**
     * Wariness reports true only once the offense has been forgiven, and only until the wary time
     * expires. For example, a murder at tick 1000 sets wary-until to 721000. At tick 200000 this
     * returns false. At 500000 recoverDue clears the offense and it returns true. From 721000 on
     * the entry is removed and it returns false.
     */
    public boolean isWary(UUID player, ResourceLocation faction) {
        recoverDue(player, faction);
        Long until = waryUntil.getOrDefault(player, Map.of()).get(faction);
        if (until == null) return false;
        if (currentGameTick >= until) {
            waryUntil.get(player).remove(faction);
            m_77762_();
            return false;
        }

        Long offense = seriousOffenses.getOrDefault(player, Map.of()).get(faction);
        return offense == null || currentGameTick - offense >= FORGIVENESS_TICKS;
    }

    private void recoverDue(UUID player, ResourceLocation faction) {
        Long offense = seriousOffenses.getOrDefault(player, Map.of()).get(faction);
        // An offense stamped later than the current tick is kept rather than giving a negative
        // elapsed time.
        if (offense == null || currentGameTick < offense
                || currentGameTick - offense < FORGIVENESS_TICKS) return;
        seriousOffenses.get(player).remove(faction);
        Map<ResourceLocation, Integer> playerValues = values.get(player);
        if (playerValues != null) {
            int baseline = HumanFactionManager.defaultPlayerReputation(faction);
            // Only a score below the default is raised to it. A higher score, or a player with no
            // stored scores, is left untouched.
            if (playerValues.getOrDefault(faction, baseline) < baseline) {
                playerValues.put(faction, baseline);
            }
        }
        m_77762_();
    }

    /**
     * The stored value is clamped. For example, 150 is stored and returned as 100.
     */
    public int set(UUID player, ResourceLocation faction, int value) {
        int clamped = clamp(value);
        values.computeIfAbsent(player, ignored -> new HashMap<>()).put(faction, clamped);
        m_77762_(); return clamped;
    }

    public int adjust(UUID player, ResourceLocation faction, int delta) {
        // A zero delta returns the current value without storing anything. Otherwise get runs
        // first, so a forgiven offense restores the default before the delta applies. For example,
        // a stored -45 with default 0 plus 1 gives 1.
        if (delta == 0) return get(player, faction);
        return set(player, faction, get(player, faction) + delta);
    }

    public Map<ResourceLocation, Integer> snapshot(UUID player) {
        // Returns only stored scores, without defaults and without running recoverDue.
        Map<ResourceLocation, Integer> map = values.get(player); return map == null ? Map.of() : Map.copyOf(map);
    }

    private static int clamp(int value) { return Math.max(-100, Math.min(100, value)); }
}

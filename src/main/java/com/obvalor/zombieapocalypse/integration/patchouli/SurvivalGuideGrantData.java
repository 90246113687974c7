/*
 * Persists the set of player UUIDs that have already received the survival guide, as saved data
 * under a fixed name. get() loads or creates the instance through the server's data storage, and
 * load() rebuilds the set from the "Granted" list of compound entries. markGranted adds a UUID and
 * marks the data dirty only when it is new. m_7176_ writes the set back as that list with a
 * DataVersion of 1.
 */
package com.obvalor.zombieapocalypse.integration.patchouli;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class SurvivalGuideGrantData extends SavedData {
    private static final String DATA_NAME = "zombieapocalypse_survival_guide_grants";

    private final Set<UUID> granted = new HashSet<>();

    public static SurvivalGuideGrantData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(
                SurvivalGuideGrantData::load,
                SurvivalGuideGrantData::new,
                DATA_NAME);
    }

    public static SurvivalGuideGrantData load(CompoundTag tag) {
        SurvivalGuideGrantData result = new SurvivalGuideGrantData();
        // 10 is the compound tag type id
        ListTag list = tag.m_128437_("Granted", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            // Entries without a "Player" key are skipped rather than failing the load.
            if (entry.m_128403_("Player")) {
                result.granted.add(entry.m_128342_("Player"));
            }
        }
        return result;
    }

    public boolean wasGranted(UUID player) {
        return granted.contains(player);
    }

    public void markGranted(UUID player) {
        // add returns false for a duplicate UUID, so granting the same player twice does not mark
        // the data dirty again.
        if (granted.add(player)) {
            m_77762_();
        }
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        // HashSet order is unspecified, so the saved list order can differ between saves without
        // any change in content.
        for (UUID id : granted) {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("Player", id);
            list.add(entry);
        }
        tag.m_128365_("Granted", list);
        tag.m_128405_("DataVersion", 1);
        return tag;
    }
}

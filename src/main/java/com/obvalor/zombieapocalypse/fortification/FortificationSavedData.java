/*
 * Keeps a map from positions packed as longs to fortification entries (block id, tier, integrity
 * and two timestamps) and stores it in the level's saved data under one fixed name. get passes
 * load as the reader and the constructor as the factory for a fresh instance. load rebuilds the
 * map from the Fortifications list and normalises each field, while m_7176_ writes the same keys
 * back out. Other code in the package works on the map through entries().
 */
package com.obvalor.zombieapocalypse.fortification;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** Server-side fortification registry persisted with the level. */
public final class FortificationSavedData extends SavedData {
    private static final String DATA_NAME = "zombieapocalypse_fortifications";

    /**
     * When read back by load, tier lies within 1 to 3, integrity is above zero, and both longs are
     * clamped to be non-negative.
     */
    public record Entry(String blockId, int tier, double integrity, long fortifiedAt, long lastDamagedAt) {
    }

    private final Map<Long, Entry> entries = new HashMap<>();

    public static FortificationSavedData get(final ServerLevel level) {
        return level.m_8895_().m_164861_(
                FortificationSavedData::load,
                FortificationSavedData::new,
                DATA_NAME
        );
    }

    public static FortificationSavedData load(final CompoundTag tag) {
        final FortificationSavedData data = new FortificationSavedData();
        final ListTag list = tag.m_128437_("Fortifications", 10);

        for (int index = 0; index < list.size(); index++) {
            final CompoundTag saved = list.m_128728_(index);
            final long pos = saved.m_128454_("Pos");
            final String blockId = saved.m_128461_("Block");
            // A stored tier of zero or below becomes 1 and anything above 3 becomes 3, so a saved
            // 7 loads as 3.
            final int tier = Math.max(1, Math.min(3, saved.m_128451_("Tier")));
            final double rawIntegrity = saved.m_128459_("Integrity");
            // NaN or infinite integrity becomes 0, and so does any negative value, which makes the
            // entry fail the check below and drop out.
            final double integrity = Double.isFinite(rawIntegrity) ? Math.max(0.0D, rawIntegrity) : 0.0D;
            final long fortifiedAt = Math.max(0L, saved.m_128454_("FortifiedAt"));
            final long damagedAt = Math.max(0L, saved.m_128454_("DamagedAt"));

            // Entries with a blank block id or no integrity left are discarded; when a position
            // repeats in the list, the last entry read wins.
            if (!blockId.isBlank() && integrity > 0.0D) {
                data.entries.put(
                        pos,
                        new Entry(blockId, tier, integrity, fortifiedAt, damagedAt)
                );
            }
        }

        return data;
    }

    @Override
    public CompoundTag m_7176_(final CompoundTag tag) {
        final ListTag list = new ListTag();

        for (final Map.Entry<Long, Entry> mapEntry : this.entries.entrySet()) {
            final Entry value = mapEntry.getValue();
            final CompoundTag saved = new CompoundTag();

            saved.m_128356_("Pos", mapEntry.getKey());
            saved.m_128359_("Block", value.blockId());
            saved.m_128405_("Tier", value.tier());
            saved.m_128347_("Integrity", value.integrity());
            saved.m_128356_("FortifiedAt", value.fortifiedAt());
            saved.m_128356_("DamagedAt", value.lastDamagedAt());
            list.add(saved);
        }

        tag.m_128365_("Fortifications", list);
        // Written next to the list; load here never reads it back.
        tag.m_128405_("DataVersion", 1);
        return tag;
    }

    /**
     * Hands out the live map itself, not a copy, so package code that edits it changes what the
     * next m_7176_ call writes.
     */
    Map<Long, Entry> entries() {
        return this.entries;
    }
}

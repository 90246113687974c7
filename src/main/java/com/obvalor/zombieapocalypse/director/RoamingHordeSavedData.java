/*
 * Persists a level's roaming horde records as an NBT list under "Hordes", keyed by horde UUID. get
 * obtains the instance through the level's data storage, passing load for stored data and the
 * constructor otherwise. put, remove and changed call m_77762_ after a change.
 */
package com.obvalor.zombieapocalypse.director;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/** Server-persistent store of roaming horde records. */
public final class RoamingHordeSavedData extends SavedData {

  private static final String DATA_NAME = "zombieapocalypse_roaming_hordes";

  /**
   * Insertion order is kept, so records save and list in the order they were first added, and a
   * put with an existing id replaces that record in its original position.
   */
  private final Map<UUID, RoamingHordeRecord> hordes = new LinkedHashMap<>();

  public static RoamingHordeSavedData get(ServerLevel level) {
    return level.m_8895_()
        .m_164861_(RoamingHordeSavedData::load, RoamingHordeSavedData::new, DATA_NAME);
  }

  public static RoamingHordeSavedData load(CompoundTag tag) {
    RoamingHordeSavedData data = new RoamingHordeSavedData();
    ListTag list = tag.m_128437_("Hordes", Tag.TAG_COMPOUND);
    for (int i = 0; i < list.size(); i++) {
      // Records whose load returns null are skipped, and a duplicate id keeps the later entry.
      RoamingHordeRecord record = RoamingHordeRecord.load(list.m_128728_(i));
      if (record != null) {
        data.hordes.put(record.id(), record);
      }
    }
    return data;
  }

  @Override
  public CompoundTag m_7176_(CompoundTag tag) {
    ListTag list = new ListTag();
    for (RoamingHordeRecord horde : hordes.values()) {
      list.add(horde.save());
    }
    tag.m_128365_("Hordes", list);
    // The version number is written, but load never reads it.
    tag.m_128405_("DataVersion", 5);
    return tag;
  }

  public Collection<RoamingHordeRecord> all() {
    // Returns a copy, so callers can iterate while put or remove change the map.
    return new ArrayList<>(hordes.values());
  }

  public int size() {
    return hordes.size();
  }

  public int totalPopulation() {
    // Summed as a long and clamped, so a huge total saturates at Integer.MAX_VALUE instead of
    // wrapping.
    long total = 0L;
    for (RoamingHordeRecord horde : hordes.values()) {
      total += horde.population();
    }
    return (int) Math.min(Integer.MAX_VALUE, total);
  }

  @Nullable
  public RoamingHordeRecord get(UUID id) {
    return hordes.get(id);
  }

  public void put(RoamingHordeRecord horde) {
    hordes.put(horde.id(), horde);
    m_77762_();
  }

  public void remove(UUID id) {
    // Only an actual removal triggers the change call.
    if (hordes.remove(id) != null) {
      m_77762_();
    }
  }

  /**
   * Lets callers trigger the same change call without going through put or remove.
   */
  public void changed() {
    m_77762_();
  }
}

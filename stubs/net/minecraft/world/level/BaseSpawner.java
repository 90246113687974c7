// Stand-in for the host's net.minecraft.world.level.BaseSpawner: a plain stand-in, not the real class.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

// Keeps the spawner's definition (SpawnData, SpawnPotentials, delays) as data; mobs are not spawned by the stand-in.
public class BaseSpawner {
    private static final String[] KEYS = {"SpawnData", "SpawnPotentials", "Delay", "MinSpawnDelay", "MaxSpawnDelay", "SpawnCount", "MaxNearbyEntities", "RequiredPlayerRange", "SpawnRange"};
    private CompoundTag data = new CompoundTag();

    // Loads the spawner's definition from the tag.
    public void m_151328_(Level level, BlockPos pos, CompoundTag tag) {
        CompoundTag copy = tag.m_6426_();
        CompoundTag next = new CompoundTag();
        for (String key : KEYS) if (copy.m_128441_(key)) next.m_128365_(key, copy.m_128423_(key));
        this.data = next;
    }

    // Writes the spawner's definition into the tag and returns it.
    public CompoundTag m_186381_(CompoundTag tag) {
        CompoundTag copy = data.m_6426_();
        // Only loaded keys are written; Minecraft writes every key, with defaults.
        for (String key : KEYS) if (copy.m_128441_(key)) tag.m_128365_(key, copy.m_128423_(key));
        return tag;
    }
}

// Stand-in for the host's net.minecraft.world.level.NaturalSpawner: a plain stand-in, not the real class.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.ForgeEventFactory;

/**
 * Natural spawning reduced to the flat world's one hostile: once a second at night, a vanilla zombie
 * is tried on the surface 24 to 48 blocks from each living player, in a loaded chunk, while fewer
 * than 8 hostiles are within 128 blocks. Its spawn is finalized through FinalizeSpawn (NATURAL).
 */
public final class NaturalSpawner {
    private static final int MONSTER_CAP = 8;

    private NaturalSpawner() {}

    public static void spawnForTick(ServerLevel level) {
        // Vanilla tries hostile spawns every tick wherever it is dark enough, day or night; this
        // stub tries only at night, once a second.
        if (!level.m_46462_() || level.m_46791_() == Difficulty.PEACEFUL || level.m_46467_() % 20L != 0L) return;
        RandomSource random = level.m_213780_();
        for (ServerPlayer player : level.m_6907_()) {
            if (!player.m_6084_()) continue;
            if (level.m_6443_(Mob.class, player.m_20191_().m_82400_(128.0D), mob -> mob instanceof Enemy).size() >= MONSTER_CAP) continue;
            double angle = random.m_188500_() * Math.PI * 2.0D;
            double distance = 24.0D + random.m_188503_(25);
            int x = (int) Math.floor(player.m_20185_() + Math.cos(angle) * distance);
            int z = (int) Math.floor(player.m_20189_() + Math.sin(angle) * distance);
            if (!level.m_7232_(x >> 4, z >> 4)) continue;
            BlockPos pos = new BlockPos(x, level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z), z);
            if (level.m_46803_(pos) > 7) continue;
            Zombie zombie = EntityType.ZOMBIE.m_20615_(level);
            zombie.m_7678_(x + 0.5D, pos.m_123342_(), z + 0.5D, random.m_188501_() * 360.0F, 0.0F);
            if (ForgeEventFactory.finalizeSpawn(zombie, level, MobSpawnType.NATURAL, null)) level.m_7967_(zombie);
        }
    }
}

/*
 * Spawns a single infected near a chosen position. The composition selector builds the entity,
 * which is then placed either in a covered spot (lurkers outside caves) or by jittered retries
 * around the position, checked for physical safety, prepared and added to the level. Whether the
 * position counts as a cave decides how many retries are made and how the height is chosen.
 */
package com.obvalor.zombieapocalypse.director;

import com.obvalor.zombieapocalypse.apocalypse.ApocalypseSavedData;
import com.obvalor.zombieapocalypse.core.ModEntities;
import com.obvalor.zombieapocalypse.entity.AbstractInfected;
import com.obvalor.zombieapocalypse.entity.LurkerEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.MobSpawnType;

final class DirectorSpawnExecutor {
    private DirectorSpawnExecutor() {}

    @org.jetbrains.annotations.Nullable
    static AbstractInfected spawnOne(ServerLevel level, BlockPos pos, @org.jetbrains.annotations.Nullable BlockPos focus, ApocalypseSavedData data, boolean allowSpecial, @org.jetbrains.annotations.Nullable com.obvalor.zombieapocalypse.director.RoamingHordeRecord roamingProfile, boolean scoutWave) {
        AbstractInfected created = com.obvalor.zombieapocalypse.director.InfectedCompositionSelector.create(level, data, allowSpecial, pos, focus, roamingProfile, scoutWave);
        if (created == null) return null;
        boolean caveSpawn = DirectorSpawnLocator.isCavePosition(level, pos);
        // A lurker away from caves first tries a covered spot within ten blocks; if no spot is
        // found, the spot fails the safety check, or adding fails, the lurker is dropped and a
        // walker takes its place for the normal placement.
        if (created instanceof LurkerEntity && !caveSpawn) {
            net.minecraft.core.BlockPos covered = DirectorSpawnLocator.findCoveredLurkerSpawn(level, pos);
            if (covered != null) {
                created.m_7678_(covered.m_123341_() + 0.5D, covered.m_123342_(), covered.m_123343_() + 0.5D, level.m_213780_().m_188501_() * 360.0F, 0.0F);
                if (DirectorSpawnLocator.isPhysicallySafe(level, covered, created)) {
                    created.m_6518_(level, level.m_6436_(covered), MobSpawnType.EVENT, null, null);
                    created.m_6863_(false);
                    if (level.m_7967_(created)) return created;
                    // Adding failed, so the entity is reported to InfectedPopulationTracker.left
                    // before the walker fallback.
                    InfectedPopulationTracker.left(created, level.m_46472_());
                }
            }
            created = ModEntities.WALKER.get().m_20615_(level);
            if (created == null) return null;
        }
        // Caves get 18 tries with up to 3 blocks of vertical jitter, kept inside the level's
        // height limits; on the surface each jittered column uses its heightmap top instead.
        for (int tries = 0; tries < (caveSpawn ? 18 : 8); tries++) {
            int x = pos.m_123341_() + Mth.m_216271_(level.m_213780_(), -5, 5), z = pos.m_123343_() + Mth.m_216271_(level.m_213780_(), -5, 5);
            if (!level.m_7232_(x >> 4, z >> 4)) continue;
            int y;
            if (caveSpawn) {
                y = pos.m_123342_() + Mth.m_216271_(level.m_213780_(), -3, 3);
                if (y <= level.m_141937_() || y >= level.m_151558_() - 2) continue;
            } else y = level.m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos candidate = new BlockPos(x, y, z);
            if (caveSpawn && !DirectorSpawnLocator.isCaveSpawnSite(level, candidate)) continue;
            // The position is set before the safety check because that check's final test is made
            // against the entity itself.
            created.m_7678_(x + 0.5D, y, z + 0.5D, level.m_213780_().m_188501_() * 360.0F, 0.0F);
            if (DirectorSpawnLocator.isPhysicallySafe(level, candidate, created)) {
                created.m_6518_(level, level.m_6436_(candidate), MobSpawnType.EVENT, null, null);
                created.m_6863_(false);
                // The first safe candidate ends the search either way: a failed add reports the
                // entity to the tracker and returns null without trying further positions.
                if (level.m_7967_(created)) return created;
                InfectedPopulationTracker.left(created, level.m_46472_());
                return null;
            }
        }
        return null;
    }

}

/*
 * Finds spawn positions for the director around a player and provides the cave and physical-safety
 * predicates used when placing spawns. findSpawnPosition chooses between a surface search and
 * findCaveSpawnPosition depending on whether the player counts as underground;
 * findSpawnPositionToward aims surface picks at a target, and findCoveredLurkerSpawn searches
 * below the surface near a point. Each search samples random candidates a fixed number of times
 * and returns null when none passes.
 */
package com.obvalor.zombieapocalypse.director;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.entity.AbstractInfected;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

final class DirectorSpawnLocator {
    private DirectorSpawnLocator() {}

    /**
     * A player counts as underground when the level check on the block above their feet fails and
     * they stand at least 8 blocks below the heightmap top: with the surface at 70, y 62 qualifies
     * and y 63 does not.
     */
    static boolean isCaveEnvironment(ServerLevel level, ServerPlayer player) {
        BlockPos playerPos = player.m_20183_();
        if (level.m_45527_(playerPos.m_7494_())) return false;
        int surface = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, playerPos.m_123341_(), playerPos.m_123343_());
        return playerPos.m_123342_() <= surface - 8;
    }

    /**
     * Same rule as isCaveEnvironment, applied to the position itself.
     */
    static boolean isCavePosition(ServerLevel level, BlockPos pos) {
        if (level.m_45527_(pos)) return false;
        int surface = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.m_123341_(), pos.m_123343_());
        return pos.m_123342_() <= surface - 8;
    }

    /**
     * A cave site must be a cave position inside the border, with no fluid in it or in the cell
     * above. Its floor must pass the UP face check, both body cells must have empty collision
     * shapes, and block light must not exceed the configured limit.
     */
    static boolean isCaveSpawnSite(ServerLevel level, BlockPos pos) {
        return isCavePosition(level, pos)
                && level.m_6857_().m_61937_(pos)
                && level.m_6425_(pos).m_76178_()
                && level.m_6425_(pos.m_7494_()).m_76178_()
                && level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), net.minecraft.core.Direction.UP)
                && level.m_8055_(pos).m_60812_(level, pos).m_83281_()
                && level.m_8055_(pos.m_7494_()).m_60812_(level, pos.m_7494_()).m_83281_()
                && level.m_45517_(LightLayer.BLOCK, pos) <= ApocalypseConfig.VALUES.maxSpawnBlockLight.get();
    }

    @Nullable
    static BlockPos findCaveSpawnPosition(ServerLevel level, ServerPlayer player, int minimum, int maximum) {
        // The ring is forced into cave bounds: min to 24..32, and max to at least min+8 and
        // otherwise at most 56. For example, 16 and 80 become 24 and 56, while 40 and 30 become 32
        // and 40.
        int min = Math.max(24, Math.min(32, minimum));
        int max = Math.max(min + 8, Math.min(56, maximum));
        // The vertical window runs from 12 below to 10 above the player's y, clipped to stay
        // inside the level's height limits with a margin.
        int minY = Math.max(level.m_141937_() + 2, player.m_20183_().m_123342_() - 12);
        int maxY = Math.min(level.m_151558_() - 3, player.m_20183_().m_123342_() + 10);
        if (maxY < minY) return null;
        for (int attempt = 0; attempt < 28; attempt++) {
            double angle = level.m_213780_().m_188500_() * Math.PI * 2.0D;
            int distance = Mth.m_216271_(level.m_213780_(), min, max);
            int x = Mth.m_14107_(player.m_20185_() + Math.cos(angle) * distance);
            int z = Mth.m_14107_(player.m_20189_() + Math.sin(angle) * distance);
            if (!level.m_7232_(x >> 4, z >> 4)) continue;
            // Every height in the window is scanned once per column, starting at a random one and
            // wrapping, so a window of 50..72 with first 70 visits 70, 71, 72, 50, 51 and so on.
            int firstY = Mth.m_216271_(level.m_213780_(), minY, maxY);
            for (int scan = 0; scan <= maxY - minY; scan++) {
                int y = minY + Math.floorMod(firstY - minY + scan, maxY - minY + 1);
                BlockPos candidate = new BlockPos(x, y, z);
                if (!isCaveSpawnSite(level, candidate)) continue;
                // Reject cave spawns that are both in front of the player and in clear line of sight.
                Vec3 eye = player.m_146892_();
                Vec3 center = Vec3.m_82512_(candidate).m_82520_(0.0D, 0.8D, 0.0D);
                Vec3 spawnVector = center.m_82546_(eye).m_82541_();
                // A dot product above 0.15 (within about 81 degrees of the m_20154_ vector) counts
                // as in view; the ray stops at colliding blocks and ignores fluids, so only a MISS
                // means visible.
                boolean inPlayerView = player.m_20154_().m_82526_(spawnVector) > 0.15D;
                boolean visibleToPlayer = level.m_45547_(new ClipContext(eye, center,
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)).m_6662_() == HitResult.Type.MISS;
                if (!inPlayerView || !visibleToPlayer) return candidate;
            }
        }
        return null;
    }

    @Nullable
    static BlockPos findSpawnPosition(ServerLevel level, ServerPlayer player, int minimum, int maximum) {
        boolean caveMode = isCaveEnvironment(level, player);
        if (caveMode) return findCaveSpawnPosition(level, player, minimum, maximum);
        // max is kept above minimum; unlike the cave search, the radii are otherwise used as
        // given.
        int max = Math.max(minimum + 1, maximum);
        for (int attempt = 0; attempt < 16; attempt++) {
            double angle = level.m_213780_().m_188500_() * Math.PI * 2.0D;
            int distance = Mth.m_216271_(level.m_213780_(), minimum, max);
            int x = Mth.m_14107_(player.m_20185_() + Math.cos(angle) * distance);
            int z = Mth.m_14107_(player.m_20189_() + Math.sin(angle) * distance);
            if (!level.m_7232_(x >> 4, z >> 4)) continue;
            // Surface candidates take the heightmap top of the column, then must be inside the
            // border and under the block-light limit, stand on a floor passing the UP check, and
            // have two clear cells.
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos pos = new BlockPos(x, y, z);
            if (!level.m_6857_().m_61937_(pos) || level.m_45517_(LightLayer.BLOCK, pos) > ApocalypseConfig.VALUES.maxSpawnBlockLight.get()) continue;
            if (!level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), net.minecraft.core.Direction.UP)
                    || !level.m_8055_(pos).m_60812_(level, pos).m_83281_() || !level.m_8055_(pos.m_7494_()).m_60812_(level, pos.m_7494_()).m_83281_()) continue;
            Vec3 eye = player.m_146892_(); Vec3 spawnCenter = Vec3.m_82512_(pos).m_82520_(0.0D, 0.8D, 0.0D); Vec3 spawnVector = spawnCenter.m_82546_(eye).m_82541_();
            boolean inPlayerView = player.m_20154_().m_82526_(spawnVector) > 0.15D;
            boolean visibleToPlayer = level.m_45547_(new ClipContext(eye, spawnCenter, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)).m_6662_() == HitResult.Type.MISS;
            // Surface spawns that are both in view and unobstructed are skipped, which the toward
            // search does not do.
            if (inPlayerView && visibleToPlayer) continue;
            return pos;
        }
        return null;
    }

    @Nullable
    static BlockPos findSpawnPositionToward(ServerLevel level, ServerPlayer player, double targetX, double targetZ, int minimum, int maximum) {
        // Candidates cluster around the bearing from the player to the target, varying up to 0.425
        // radians (about 24 degrees) either side. No view or line-of-sight test follows, so these
        // spawns may be in plain sight.
        double centerAngle = Math.atan2(targetZ - player.m_20189_(), targetX - player.m_20185_());
        int max = Math.max(minimum + 1, maximum);
        for (int attempt = 0; attempt < 18; attempt++) {
            double angle = centerAngle + ((level.m_213780_().m_188500_() - 0.5D) * 0.85D);
            int distance = Mth.m_216271_(level.m_213780_(), minimum, max);
            int x = Mth.m_14107_(player.m_20185_() + Math.cos(angle) * distance);
            int z = Mth.m_14107_(player.m_20189_() + Math.sin(angle) * distance);
            if (!level.m_7232_(x >> 4, z >> 4)) continue;
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos pos = new BlockPos(x, y, z);
            if (!level.m_6857_().m_61937_(pos)
                    || level.m_45517_(LightLayer.BLOCK, pos) > ApocalypseConfig.VALUES.maxSpawnBlockLight.get()) continue;
            if (!level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), net.minecraft.core.Direction.UP)
                    || !level.m_8055_(pos).m_60812_(level, pos).m_83281_()
                    || !level.m_8055_(pos.m_7494_()).m_60812_(level, pos.m_7494_()).m_83281_()) continue;
            return pos;
        }
        return null;
    }

    @Nullable
    static BlockPos findCoveredLurkerSpawn(ServerLevel level, BlockPos center) {
        // Samples columns within 10 blocks of center and scans downward from one below the
        // heightmap top for at most 14 blocks, never below the level's lower limit plus 2.
        for (int attempt = 0; attempt < 18; attempt++) {
            int x = center.m_123341_() + Mth.m_216271_(level.m_213780_(), -10, 10);
            int z = center.m_123343_() + Mth.m_216271_(level.m_213780_(), -10, 10);
            if (!level.m_7232_(x >> 4, z >> 4)) continue;
            int surface = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            int minY = Math.max(level.m_141937_() + 2, surface - 14);
            for (int y = surface - 1; y >= minY; y--) {
                BlockPos pos = new BlockPos(x, y, z);
                if (!level.m_6857_().m_61937_(pos) || level.m_45527_(pos)) continue;
                // The light limit is the configured maximum plus 2, capped at 9, so config 7
                // allows 9 and config 3 allows 5; positions where the level's sky check passes
                // were already skipped above.
                if (level.m_45517_(LightLayer.BLOCK, pos) > Math.min(9, ApocalypseConfig.VALUES.maxSpawnBlockLight.get() + 2)) continue;
                if (level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), net.minecraft.core.Direction.UP)
                        && level.m_8055_(pos).m_60812_(level, pos).m_83281_()
                        && level.m_8055_(pos.m_7494_()).m_60812_(level, pos.m_7494_()).m_83281_()) return pos;
            }
        }
        return null;
    }

    /**
     * Requires the border, no fluid at the spawn and a floor passing the UP check, then a level
     * test on the entity with its m_20191_ value, which is why callers move the entity to the
     * spawn first.
     */
    static boolean isPhysicallySafe(ServerLevel level, BlockPos spawn, AbstractInfected created) {
        return level.m_6857_().m_61937_(spawn) && level.m_6425_(spawn).m_76178_() && level.m_8055_(spawn.m_7495_()).m_60783_(level, spawn.m_7495_(), net.minecraft.core.Direction.UP) && level.m_45756_(created, created.m_20191_());
    }
}

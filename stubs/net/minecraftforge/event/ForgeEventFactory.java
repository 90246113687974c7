// Stand-in for the host's net.minecraftforge.event.ForgeEventFactory: a plain stand-in, not the real class.
package net.minecraftforge.event;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDestroyBlockEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;

public final class ForgeEventFactory {
    private ForgeEventFactory() {}

    /** Whether the entity may grief blocks in the level: the server's mobGriefing game rule. */
    public static boolean getMobGriefingEvent(Level level, Entity entity) {
        // Forge first posts EntityMobGriefingEvent, whose result can override the game rule; this
        // stub posts no event.
        return !(level instanceof ServerLevel server) || server.m_7654_().m_129900_().m_46207_(GameRules.MOB_GRIEFING);
    }

    /**
     * The host's finalizing of a spawn it makes (spawn egg, natural spawn): posts FinalizeSpawn, runs the mob's
     * finalizeSpawn unless the event is cancelled, and returns false when a listener cancelled the spawn itself.
     */
    public static boolean finalizeSpawn(Mob mob, ServerLevelAccessor level, MobSpawnType spawnType, @Nullable CompoundTag spawnTag) {
        MobSpawnEvent.FinalizeSpawn event = new MobSpawnEvent.FinalizeSpawn(mob, level, spawnType);
        if (!MinecraftForge.EVENT_BUS.post(event)) {
            mob.m_6518_(level, level.m_6018_().m_6436_(mob.m_20183_()), spawnType, null, spawnTag);
        }
        return !event.isSpawnCancelled();
    }

    /** Posts LivingDestroyBlockEvent; the entity may destroy the block unless a listener cancels it. */
    public static boolean onEntityDestroyBlock(LivingEntity entity, BlockPos pos, BlockState state) {
        return !MinecraftForge.EVENT_BUS.post(new LivingDestroyBlockEvent(entity, pos, state));
    }
}

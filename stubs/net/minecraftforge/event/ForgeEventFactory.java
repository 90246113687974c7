// Stand-in for the host's net.minecraftforge.event.ForgeEventFactory: a plain stand-in, not the real class.
package net.minecraftforge.event;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDestroyBlockEvent;

public final class ForgeEventFactory {
    /** The stand-in has no vanilla mobGriefing game rule; it starts on, as in a new world, and the launcher may turn it off. */
    public static volatile boolean mobGriefing = true;

    private ForgeEventFactory() {}

    /** Whether the entity may grief blocks in the level. */
    public static boolean getMobGriefingEvent(Level level, Entity entity) {
        return mobGriefing;
    }

    /** Posts LivingDestroyBlockEvent; the entity may destroy the block unless a listener cancels it. */
    public static boolean onEntityDestroyBlock(LivingEntity entity, BlockPos pos, BlockState state) {
        return !MinecraftForge.EVENT_BUS.post(new LivingDestroyBlockEvent(entity, pos, state));
    }
}

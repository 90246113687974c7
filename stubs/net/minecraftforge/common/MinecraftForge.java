// Stand-in for the host's net.minecraftforge.common.MinecraftForge: a plain stand-in, not the real class.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.api.BusBuilder;
import net.minecraftforge.eventbus.api.IEventBus;

public final class MinecraftForge {
    /** The game bus: world, entity, player, server and tick events. */
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();

    private MinecraftForge() {}
}

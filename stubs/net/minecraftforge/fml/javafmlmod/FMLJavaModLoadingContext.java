// Stand-in for the host's net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext: a plain stand-in, not the real class.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.BusBuilder;
import net.minecraftforge.eventbus.api.IEventBus;

public final class FMLJavaModLoadingContext {
    private static final FMLJavaModLoadingContext INSTANCE = new FMLJavaModLoadingContext();

    private final IEventBus modEventBus = BusBuilder.builder().build();

    private FMLJavaModLoadingContext() {}

    public static FMLJavaModLoadingContext get() { return INSTANCE; }

    /** The one mod bus: registries, attributes, config and setup events are posted here. */
    public IEventBus getModEventBus() { return modEventBus; }
}
